/*
 * Shows, hides or toggles the definition notes attached to presentations of the current diagram,
 * for the selected presentations or for all of them when nothing is selected. execute fetches the
 * project's entity store, marks the view busy, optionally wraps attachNotes in one transaction and
 * always re-enables the editor afterwards. attachNotes builds the target list and, for each
 * presentation, resolves the definition element and calls updateNoteVisibility.
 * updateNoteVisibility finds an existing note through the presentation's anchor clients, or
 * creates one with CreateNoteCommand and CreateNoteAnchorCommand and places it with
 * calcNoteLocation, then sets its visibility with SetNoteVisibleCommand. noteVisible and
 * visibilityOverridden, set by setArgument, decide between an explicit state and a toggle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingDurationConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 定義ノート表示コマンド
 */
public class ShowDefinitionNoteCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(ShowDefinitionNoteCommand.class);

    /**
     * モデル
     */
    private EntityStore entityStore;

    /**
     * 定義ノートの表示状態
     */
    protected boolean noteVisible = true;

    /**
     * 表示状態が上書きされているかどうかを表すフラグ
     */
    protected boolean visibilityOverridden = false;

    /**
     * 定義ノートに表示するかどうかを設定
     */
    @Override
    public void setArgument(String key) {
        // Boolean.valueOf gives true only for "true", ignoring case, so any other key, including
        // null, requests hiding; once called, updateNoteVisibility uses this value instead of
        // toggling.
        noteVisible = Boolean.valueOf(key);
        visibilityOverridden = true;
    }

    /**
     * 定義ノート表示の設定を定義ノートに反映する
     */
    @Override
    public void execute() {
        entityStore = AppContext.projectManager.getCurrentProject().doc;
        if (entityStore == null) {
            return;
        }
        // The store is registered with SimpleUmlUtil before attachNotes runs, and it is kept in
        // the field because createDefinitionNote wraps each new comment with it.
        SimpleUmlUtil.setEntityStore(entityStore);
        try {
            // Busy is set only after a project document exists. The finally block always turns it
            // off again and gives the editor its input back, even when attachNotes throws.
            DiagramView.setBusy(true);
            // With useTransaction set, all note creation and visibility changes form one
            // transaction; the nested commands are told not to open their own.
            if (useTransaction) {
                entityStore.beginTransaction();
            }
            attachNotes();
            if (useTransaction) {
                entityStore.commitTransaction();
            }
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            ErrorReporter.showException(e);
            if (useTransaction) {
                entityStore.abortTransaction();
            }
        } finally {
            DiagramView.setBusy(false);
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.getModeManager().setEnabled(true);
            }
        }
    }

    protected void attachNotes() {
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        // Editing modes stay disabled while notes are placed; the finally block in execute enables
        // them again.
        editor.getModeManager().setEnabled(false);
        //選択されていなかった場合は、全部を対象とする。
        List<IUPresentation> selected = new ArrayList<IUPresentation>(Arrays.asList(editor.getSelectedPresentations()));
        if (selected.size() == 0) {
            selected = new ArrayList<IUPresentation>(Arrays.asList(editor.getPresentations()));
        }
        List<IUPresentation> added = new ArrayList<IUPresentation>();
        List<IUPresentation> remove = new ArrayList<IUPresentation>();
        // cancelAll is true only for an explicit hide request; then hidden presentations and
        // non-centre classifier presentations stay in the list as well.
        boolean cancelAll = visibilityOverridden && !noteVisible;
        for (IUPresentation pre : selected) {
            // A presentation that is not an IJomtPresentation counts as not visible and, outside
            // cancelAll, is dropped.
            boolean visible = pre instanceof IJomtPresentation && ((IJomtPresentation) pre).isVisible();
            if (!cancelAll && !visible) {
                remove.add(pre);
            }
            // A classifier presentation is replaced by its centre partner: it is dropped unless it
            // is its own partner, and the partner is added when it is not already in the list. For
            // example, selecting only a copy whose partner is unselected leaves the partner in the
            // list instead of the copy.
            IClassifierPresentation partner = findClassifierPartner(pre);
            if (partner != null) {
                if (!cancelAll && partner != pre) {
                    remove.add(pre);
                }
                if (!selected.contains(partner)) {
                    added.add(partner);
                }
            }
        }
        // Removals and additions wait until after the loop because the loop iterates over
        // selected, and changing an ArrayList during that iteration throws
        // ConcurrentModificationException.
        selected.removeAll(remove);
        selected.addAll(added);
        for (IUPresentation pre : selected) {
            if (!shouldAttachNote(pre)) {
                continue;
            }

            updateNoteVisibility(pre, resolveDefinitionElement(pre));
        }
    }

    /**
     * Time constraint presentations never qualify; on a UTimingDiagram only lifelines, timing
     * messages and timing duration constraints do, and on any other diagram every remaining
     * presentation does.
     */
    private boolean shouldAttachNote(IUPresentation pre) {
        if (pre instanceof ITimeConstraintPresentation) {
            return false;
        }

        if (!(pre.getDiagram() instanceof UTimingDiagram)) {
            return true;
        }

        return pre instanceof ILifelinePresentation ||
                pre instanceof ITimingMessagePresentation ||
                pre instanceof ITimingDurationConstraintPresentation;
    }

    /**
     * External entities and data stores take their note from the classifier returned by
     * DataFlowUtil; every other presentation uses its own model element.
     */
    private UModelElement resolveDefinitionElement(IUPresentation pre) {
        if (DataFlowUtil.isExternalEntity(pre) || DataFlowUtil.isDataStore(pre)) {
            return DataFlowUtil.getDFDClassifier(pre);
        }
        return pre.getModel();
    }

    /**
     * Works out the wanted note state, creates a missing note only when it must be shown, and
     * changes visibility only when the current and wanted states differ.
     */
    protected void updateNoteVisibility(IUPresentation pre, UElement element) {
        // A null or non-UModelElement element, such as a feature lookup with no match, leaves the
        // diagram unchanged.
        if (!(element instanceof UModelElement)) {
            return;
        }

        // ノートプレゼンテーション自体にはノートを追従させない。
        if (pre instanceof INotePresentation) {
            return;
        }

        UModelElement definitionElement = (UModelElement) element;
        INotePresentation note = findDefinitionNote(pre, definitionElement);
        // A note that is found but hidden counts as absent here, so it is shown again rather than
        // created twice.
        boolean existsNote = note == null ? false : note.getVisibility();
        // Without an argument the state toggles: a visible note is hidden, and a hidden or missing
        // one is shown. After setArgument("true") an already visible note stays as it is.
        boolean shouldExistNote = visibilityOverridden ? noteVisible : !existsNote;

        try {
            // A missing note is created only when it should be shown; if hiding is requested, both
            // states are false and nothing is done.
            if (note == null && shouldExistNote) {
                note = createDefinitionNote(pre, definitionElement);
                if (note == null) {
                    logger.warn("definition note could not be created.");
                    return;
                }
            }
        } catch (IllegalModelTypeException e) {
            // The checked model exception is rethrown unchecked, so the catch in execute shows it
            // and aborts the transaction.
            throw new IllegalStateException(e);
        }

        // A newly created note starts with existsNote false, so this branch makes it visible.
        // Example: no argument and a visible note give existsNote true and shouldExistNote false,
        // so the note is hidden.
        if (existsNote != shouldExistNote) {
            SetNoteVisibleCommand visibleComm = new SetNoteVisibleCommand();
            visibleComm.setPresentations(new IUPresentation[] { note });
            visibleComm.setVisible(shouldExistNote);
            // The nested command joins the surrounding transaction instead of opening its own.
            visibleComm.setUseTransaction(false);
            executeCommand(visibleComm);
        }
    }

    /**
     * Only classifier presentations have a centre partner; every other presentation yields null
     * and keeps its place in the list.
     */
    private IClassifierPresentation findClassifierPartner(IUPresentation presentation) {
        if (presentation instanceof IClassifierPresentation) {
            return ((IClassifierPresentation) presentation).getCenterPartner();
        }
        return null;
    }

    /**
     * Scans the presentation's clients for note anchors and returns the note whose comment has
     * exactly definitionElem as its definition model; a note defined for another element, such as
     * a different feature of the same class, is skipped.
     */
    private INotePresentation findDefinitionNote(IUPresentation pre, UModelElement definitionElem) {
        for (Object cli : pre.getClients()) {
            if (!(cli instanceof INoteAnchorPresentation)) {
                continue;
            }
            IUPresentation client = ((INoteAnchorPresentation) cli).getNotePresentation();
            UModelElement noteElem = client.getModel();

            if (client instanceof INotePresentation &&
                noteElem instanceof UComment) {
                // 同じ定義ノート要素のコメントが存在
                if (SimpleComment.getDefinitionModel((UComment) noteElem) == definitionElem) {
                    return (INotePresentation) client;
                }
            }
        }

        return null;
    }

    private INotePresentation createDefinitionNote(IUPresentation pre, UModelElement definitionElem) throws
        IllegalModelTypeException {
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        UDiagram diagram = editor.getDiagram();

        INotePresentation note = new NotePresentation();
        // The note and its anchor get a depth one below the smallest depth currently in the
        // diagram.
        int depth = PresentationUtil.getMinDepth(editor.getDiagram());
        note.setDepth(depth - 1);

        CreateNoteCommand comm = new CreateNoteCommand();
        comm.setDiagram(diagram);
        comm.setPresentation(note);
        comm.setUseTransaction(false);
        executeCommand(comm);
        UComment comment = comm.getComment();

        // A non-zero status or a missing comment means creation failed; returning null makes
        // updateNoteVisibility log a warning and stop.
        if (comm.getStatus() != 0 || comment == null) {
            return null;
        }

        SimpleComment simpleComment = new SimpleComment(entityStore, comment);
        // Linking the comment to definitionElem is what findDefinitionNote checks through
        // SimpleComment.getDefinitionModel on later runs.
        simpleComment.setDefinitionCommentAttributes(definitionElem);

        note.setDefaultColor();
        note.resize();
        // The location is computed after resize because some placements subtract the note's width
        // or height.
        note.setLocation(calcNoteLocation(pre, definitionElem, note));

        INoteAnchorPresentation noteAnchor = new NoteAnchorPresentation();
        noteAnchor.setDepth(depth - 1);
        noteAnchor.setDefaultColor();

        // The anchor connects the new note to the anchored presentation and carries the definition
        // element; it also runs without a transaction of its own.
        CreateNoteAnchorCommand ancComm = new CreateNoteAnchorCommand();
        ancComm.setDiagram(diagram);
        ancComm.setAnchorPresentation(noteAnchor);
        ancComm.setNotePresentation(note);
        ancComm.setAnchoredPresentation((JomtPresentation) pre);
        ancComm.setDefinitionElement(definitionElem);
        ancComm.setUseAnchorTransaction(false);
        executeCommand(ancComm);

        return note;
    }

    /**
     * noteOffset is the gap between a presentation and its note; pathOffset is the shift on both
     * axes from a path's midpoint.
     */
    protected static double noteOffset = 50.0;
    private static double pathOffset = 30.0;

    /**
     * The branches are tried in order, so the ER attribute and classifier feature cases win over
     * the generic rectangle case; a presentation that matches none gets (0, 0).
     */
    protected Pnt2d calcNoteLocation(IUPresentation pre, UModelElement element, INotePresentation note) {
        Pnt2d loc = new Pnt2d(0.0, 0.0);
        if (pre instanceof ISwimlanePresentation) {
            ISwimlanePresentation swimlane = (ISwimlanePresentation) pre;
            if (swimlane.isHorizontal()) {
                loc = calcRectNoteLocation(swimlane, note);
            } else {
                // A vertical swimlane puts the note above it, aligned left: minY 20 and note
                // height 40 give y = 20 - 50 - 40 = -70.
                loc.x = swimlane.getMinX();
                loc.y = swimlane.getMinY() - noteOffset - note.getHeight();
            }
        } else if (pre instanceof ILifelinePresentation) {
            loc = calcRectNoteLocation((ILifelinePresentation) pre, note);
        } else if (pre instanceof IEREntityPresentation && element instanceof ERAttribute) {
            IEREntityPresentation entity = (IEREntityPresentation) pre;
            // The note sits to the right of the entity, level with the row of that attribute.
            loc.x = entity.getMaxX() + noteOffset;
            loc.y = EREntityPresentationUtil.getFeatureRect(entity, (ERAttribute) element).getMinY();
        } else if (pre instanceof IClassifierPresentation && element instanceof UFeature) {
            IClassifierPresentation classifier = (IClassifierPresentation) pre;
            loc.x = classifier.getMaxX() + noteOffset;
            loc.y = ClassifierPresentationUtil.getFeatureRect(classifier, (UFeature) element).getMinY();
        } else if (pre instanceof IRectPresentation) {
            IRectPresentation rect = (IRectPresentation) pre;
            IFramePresentation frame = PresentationUtil.getFramePresentationFromClient(pre);

            if (frame != null) {
                Rectangle2d bounds = rect.getRect();

                // Inside a frame the note moves away from the frame edge that the rectangle
                // touches: touching the top with bounds maxY 140 gives y = 190, and touching the
                // bottom with minY 300 and note height 40 gives y = 210; otherwise it lines up
                // with the rectangle's top.
                if (frame.getTopLine().intersects(bounds)) {
                    // 上
                    loc.y = bounds.getMaxY() + noteOffset;
                } else if (frame.getBottomLine().intersects(bounds)) {
                    // 下
                    loc.y = (bounds.getMinY() - noteOffset) - note.getHeight();
                } else {
                    // 中（基本）
                    loc.y = bounds.getMinY();
                }

                // Horizontally the same rule applies: touching the left line puts the note on the
                // right, touching the right line puts it on the left, otherwise it lines up with
                // the left edge.
                if (frame.getLeftLine().intersects(bounds)) {
                    // 左
                    loc.x = bounds.getMaxX() + noteOffset;
                } else if (frame.getRightLine().intersects(bounds)) {
                    // 右
                    loc.x = (bounds.getMinX() - noteOffset) - note.getWidth();
                } else {
                    // 中（基本）
                    loc.x = bounds.getMinX();
                }
            } else {
                // Without a frame the note goes to the right of the rectangle, aligned with its
                // top.
                loc.x = rect.getMaxX() + noteOffset;
                loc.y = rect.getMinY();
            }
        } else if (pre instanceof IPathPresentation) {
            // A path places the note 30 to the right of and 30 below its middle point.
            Pnt2d mid = ((IPathPresentation) pre).getMiddlePnt();
            loc = mid;
            loc.x += pathOffset;
            loc.y += pathOffset;
        }
        return loc;
    }

    private Pnt2d calcRectNoteLocation(IRectPresentation swimlane, INotePresentation note) {
        Pnt2d loc = new Pnt2d(0.0, 0.0);
        // Places the note to the left of the rectangle, aligned with its top: minX 200 and note
        // width 80 give x = 200 - 50 - 80 = 70.
        loc.x = (swimlane.getMinX() - noteOffset) - note.getWidth();
        loc.y = swimlane.getMinY();
        return loc;
    }
}
