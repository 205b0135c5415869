/*
 * Runs automatic layout on one diagram and refreshes the view that shows it. execute takes the
 * diagram from the current view when none was set, collects every presentation except message
 * lines, and checks that layout is allowed. It then picks one of three paths: mind maps go to
 * ReLayoutCommand, sequence diagrams go to AutoLayoutSequenceDiagramCommand, and all other
 * diagrams go to JomtLayout followed by several clean-up steps. The fields diagram, view,
 * presentations, targetPresentations and layoutMode carry state between these steps, and an empty
 * target list stands for the whole diagram. Each sub-command runs with its own transaction turned
 * off, so all changes commit or abort together in execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.extension.layout.JomtLayout;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.judebiz.model.BizDiagramUtil;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * 自動レイアウトを行いたい場合に使用するコマンド。
 */
public class AutoLayoutDiagramCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(AutoLayoutDiagramCommand.class);
    
    /**
     * When false, showMessage drops every warning, including the precondition and error messages
     * from execute. Defaults to true.
     */
    private boolean messagesEnabled = true;
    
    public void setMessagesEnabled(boolean enabled) {
        messagesEnabled = enabled;
    }

    /**
     * If this is still null when execute starts, it is taken from the current diagram view.
     * setDiagram lets a caller lay out a diagram that no view is showing.
     */
    protected UDiagram diagram;
    
    protected DiagramView view;
    
    /**
     * Rebuilt by collectPresentations on each execute, so it holds the diagram's current
     * presentations minus message lines.
     */
    protected List presentations;
    
    /**
     * The subset to lay out. An empty list means all of presentations, as getActivePresentations
     * shows.
     */
    protected List targetPresentations;
    
    /**
     * Passed unchanged to JomtLayout and to the sequence-diagram command. It is set through
     * setArgument.
     */
    protected String layoutMode;

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    @Override
    public void setArgument(String s) {
        this.layoutMode = s;
    }

    @Override
    public void execute() {
        // view is assigned only in this branch. When a diagram was given, execute looks up the
        // view again after layout to decide whether to refresh it.
        if (diagram == null) {
            view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                showMessage("confirm_auto_layout.message"); //$NON-NLS-1$
                return;
            }
            diagram = view.getDiagram();
        }
        presentations = collectPresentations();
        // A list that was already set is kept. Otherwise newTargetList supplies one, which is
        // empty by default and so targets the whole diagram.
        if (targetPresentations == null) {
            targetPresentations = newTargetList();
        }
        if (!checkLayoutPreconditions()) {
            return;
        }
        // Set before any change is made and cleared in finally, so the flag is reset on success
        // and on failure alike.
        DiagramView.setAdjustingLayout(true);
        // Saves the static flag here and restores it in finally. The false written after layout
        // therefore lasts only through commit and view refresh.
        boolean resized = FramePresentation.NEED_UPDATED;
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            // Every sub-command below is started with setUseTransaction(false), so its changes
            // join this one transaction and roll back with it.
            if (useTransaction) {
                doc.beginTransaction();
            }
            AppContext.applicationContext.beginBusy();
            // The mind map check comes first. Mind maps and sequence diagrams skip the label,
            // dependency, subtype and frame steps of the general path.
            if (isMindMapDiagram(diagram)) {
                relayoutMindMap();    // オートレイアウト
                initPositions();
            } else if (isSequenceDiagram(diagram)) {
                layoutSequenceDiagram();
            } else {
                // Order matters: nodes are placed first, then hidden dependency lines and labels
                // are updated to match them, then positions are reset. Subtype relationships are
                // placed after that, and the frame is adjusted last, after everything else has
                // moved.
                layoutDiagram(diagram, targetPresentations, presentations);
                updateHiddenDependencies();
                resizeLabels();
                initPositions();
                moveSubtypeRelationships();
                adjustFrameSize();
            }
            FramePresentation.NEED_UPDATED = false;
            if (useTransaction) {
                doc.commitTransaction();
            }
            // The sequence path copies its sub-command's status into this one, so a nonzero status
            // there skips the refresh and scroll.
            if (getStatus() == 0) {
                if (view == null && AppContext.applicationContext != null) {
                    view = AppContext.applicationContext.getCurrentDiagramView();
                }
                // Refreshes only when the current view shows this same diagram. A diagram passed
                // through setDiagram that is not displayed gets no repaint.
                if (view != null && view.getDiagram() == diagram) {
                    view.refresh();
                    fitDiagramBounds();
                    view.repaint();
                }
            }
        } catch (Exception | Error ex) {
            // Both Exception and Error are caught: the transaction is aborted, a warning is shown
            // and the error is logged. Nothing is rethrown to the caller.
            if (useTransaction) {
                doc.abortTransaction();
            }
            showMessage("error_while_layouting.message"); //$NON-NLS-1$
            logger.error(ex.getMessage(), ex);
        } finally {
            FramePresentation.NEED_UPDATED = resized;
            AppContext.applicationContext.endBusy();
            DiagramView.setAdjustingLayout(false);
        }
    }

    /**
     * シーケンスダイアグラムならtrue
     */
    protected boolean isSequenceDiagram(UDiagram diagram) {
        return diagram instanceof USequenceDiagram;
    }

    /**
     * マインドマップダイアグラムならtrue
     */
    private boolean isMindMapDiagram(UDiagram diagram) {
        return diagram instanceof UMindMapDiagram;
    }

    /**
     * 対象プレゼンテーションを取得する。
     * 対象リストが空の場合は全プレゼンテーションが対象となる。
     */
    private List getActivePresentations() {
        // Example: if the target list is empty and collectPresentations found 12 presentations,
        // all 12 are processed.
        return CollectionUtils.isEmpty(targetPresentations) ? presentations
                : targetPresentations;
    }

    public void layoutDiagram(UDiagram diagram, List targetPresentations,
            List presentations) {

        // 共有スタイルとなるプレゼンテーションを、独立させる。
        separateSharedStyles(CollectionUtils.isEmpty(targetPresentations) ? presentations : targetPresentations);

        // The style separation uses the active list, but JomtLayout gets both lists as they are,
        // so it can tell the targets apart from the full set.
        new JomtLayout().layout(layoutMode, diagram, targetPresentations,
                presentations);
    }

    /**
     * マインドマップの再レイアウトを行う。
     */
    private void relayoutMindMap() {

        // Without a view, there is no selection to work from, so nothing is laid out. execute
        // still calls initPositions afterwards.
        if (view == null) {
            return;
        }

        Object[] elements = view.getSelection();
        if (elements == null || elements.length == 0) {
            // With nothing selected, the root topic is selected, so the relayout command sees a
            // non-empty selection.
            view.select((MMTopicPresentation) ((UMindMapDiagram) diagram)
                    .getRoot());
        }

        BaseCommand command = new ReLayoutCommand();
        command.setUseTransaction(false);
        executeCommand(command);
    }

    /**
     * プレゼンテーションのスタイルを単独化する。
     */
    private void separateSharedStyles(List list) {

        // 共有スタイルを持つものだけを取り出す
        List targetList = (List) list.stream()
                .filter(o -> PresentationUtil.isSharablePresentation(o))
                .collect(Collectors.toList());

        // Only presentations with sharable styles are passed. The command still runs when that
        // filtered list is empty.
        SeparateStyleCommand command = new SeparateStyleCommand();
        command.setSelectedPresentations(targetList);
        command.setDiagram(diagram);
        command.setUseTransaction(false);
        executeCommand(command);
    }

    /**
     * ラベルのリサイズを行う。
     */
    private void resizeLabels() {

        // This local variable shadows the field and holds either the target list or all
        // presentations.
        List presentations = getActivePresentations();
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            IUPresentation presentation = (IUPresentation) iter.next();

            if (!PresentationUtil.isLabelPresentation(presentation)) {
                continue;
            }
            ((ILabelPresentation) presentation).resize();

            // Interface models must have a presentation that is also an IClassifierPresentation.
            // Otherwise the cast throws, and execute catches the exception and aborts the
            // transaction.
            if (StereotypeUtil.isInterface(presentation.getModel())) {
                ((IClassifierPresentation) presentation).updatePartner();
            }

        }
    }
    
    /**
     * 移動前の状態に戻す。
     */
    protected void initPositions() {
        InitPositionCommand command = new InitPositionCommand();
        // Presentations that are not IJomtPresentation are dropped before the list reaches
        // InitPositionCommand.
        List<IJomtPresentation> jomtPresentations = (List<IJomtPresentation>) getActivePresentations().stream()
                .filter(IJomtPresentation.class::isInstance)
                .map(IJomtPresentation.class::cast)
                .collect(Collectors.toList());
        command.setPresentations(jomtPresentations);
        command.setUseTransaction(false);
        executeCommand(command);
    }
    
    /**
     * サブタイプ関係の中心をサブタイプのRect上に置く
     */
    private void moveSubtypeRelationships() {
        // Reads the active list, so with an empty target list every relationship in the diagram is
        // moved.
        getActivePresentations().stream()
                .filter(IERSubtypeRelationshipPresentation.class::isInstance)
                .map(IERSubtypeRelationshipPresentation.class::cast)
                .forEach(presentation -> ((IERSubtypeRelationshipPresentation) presentation).updatePointsForRect());
    }

    /**
     * フレームを基準に、フレームのサイズを調整する。
     */
    protected void adjustFrameSize() {
        IFramePresentation framePresentation = findFramePresentation();
        if (framePresentation == null) {
            return;
        }

        //targetPresentationsにFramePresentationが含まれている場合のみ、サイズ変更する。
        if (!CollectionUtils.isEmpty(targetPresentations) && !targetPresentations.contains(framePresentation)) {
            resetFrameToResizeRect();
            return;
        }
        
        AdjustFrameSizeCommand command = new AdjustFrameSizeCommand();
        command.setArgument("selected"); //$NON-NLS-1$
        command.setUseTransaction(false);
        executeCommand(command);
    }

    /**
     * IFramePresentation インスタンスを見つける
     */
    protected IFramePresentation findFramePresentation() {
        // Searches the diagram's full presentation list, not the collected one, and returns the
        // first frame found or null.
        return (IFramePresentation) diagram.getPresentations().stream()
                .filter(o -> o instanceof IFramePresentation).map(o -> (IFramePresentation) o)
                .findFirst().orElse(null);
    }
    
    /**
     * フレームのサイズを更新前の状態にする
     */
    private void resetFrameToResizeRect() {
        IFramePresentation framePresentation = findFramePresentation();
        if (framePresentation == null) {
            return;
        }
        // Location, width and height are all taken from the frame's stored resize rectangle.
        Rectangle2D resizeRect = framePresentation.getResizeRect();
        framePresentation.setLocation(new Pnt2d(resizeRect.getX(), resizeRect.getY()));
        framePresentation.setWidth(resizeRect.getWidth());
        framePresentation.setHeight(resizeRect.getHeight());

    }

    /**
     * レイアウトした範囲がビューに見えていなければ表示位置を移動する。
     */
    private void fitDiagramBounds() {

        if (view == null) {
            return;
        }

        // Measures only the active presentations, so with a non-empty target list, just the
        // laid-out part has to be visible.
        Rectangle2D boundsRect = PresentationUtil.getBoundsRect(getActivePresentations(), true);

        if (view.getViewRect().contains(boundsRect)) {
            return;
        }

        // boundRectの左上が見えるように表示する
        view.scrollTo(new Vec2d(boundsRect.getMinX() - 10, boundsRect.getMinY() - 10));
    }

    /**
     * 自動レイアウトの対象となるプレゼンテーションを取得する。
     */
    private List collectPresentations() {
        // Keeps objects that are presentations and not message lines, so presentations is never
        // null after execute sets it.
        return (List) diagram.getPresentations().stream()
                .filter(o -> PresentationUtil.isPresentation(o) && isLayoutable(o))
                .map(IUPresentation.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * オートレイアウトできるならtrueを返す。
     * 次の場合にオートレイアウト不可となる。
     * ・ダイアグラムが読み取り専用状態
     * ・ダイアグラムが独立状態
     * ・ミガチャクチ＋ダイアグラムがER、事業プロセス、データフロー、要求図
     * ・タイミング図
     */
    private boolean canAutoLayout(UDiagram diagram) {
        // The checks run in order: read-only, separated, limited edition with a business-process,
        // data-flow, ER or requirement diagram, and then timing diagram. The first check that
        // fails returns false.
        if (diagram.isReadOnly()) {
            return false;
        }
        if (ModelKindUtil.isSeparated(diagram)) {
            return false;
        }
        if (SystemSettings.isLimitedEdition()) {
            if (BizDiagramUtil.isBizDiagram(diagram)
                    || DataFlowUtil.isDataFlowDiagram(diagram)
                    || diagram.getDiagramType().equals("ER Diagram")  //$NON-NLS-1$
                    || diagram.getDiagramType().equals("Requirement Diagram")) {
                return false;
            }
        }
        if (diagram instanceof UTimingDiagram) {
            return false;
        }
        return true;
    }

    /**
     * 自動レイアウト対象のプレゼンテーションのリストを生成する。
     */
    protected List newTargetList() {
        // Subclasses can override this to supply a pre-filled target list. The base version
        // returns an empty list, which means the whole diagram.
        return new ArrayList();
    }

    protected boolean checkLayoutPreconditions() {
        // Each failed check shows its own message key and stops execute before any transaction is
        // started.
        if (!canAutoLayout(diagram)) {
            showMessage("confirm_auto_layout.message"); //$NON-NLS-1$
            return false;
        }

        if (!hasLayoutTargets()) {
            showMessage("no_layout_target.message"); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * 自動レイアウトを行うプレゼンテーションがあるときにtrueを返す。
     * 自動レイアウトを行うプレゼンテーションがない時は、次の条件を満たす場合である。
     * ・プレゼンテーションリストが空
     * ・フレームプレゼンテーションのみ
     */
    private boolean hasLayoutTargets() {
        // Checks the collected presentations, not the target list. A diagram whose only
        // presentation is a frame counts as having nothing to lay out.
        if (CollectionUtils.isEmpty(presentations) || isSingleFrame(presentations)) {
            return false;
        }
        return true;
    }

    private boolean isSingleFrame(List presentations) {
        return presentations.size() == 1
                && PresentationUtil.isFramePresentation(presentations.get(0));
    }

    /**
     * レイアウトの対象ならtrueを返す。
     * メッセージ線のプレゼンテーションはレイアウトしない
     */
    protected boolean isLayoutable(Object o) {
        return !PresentationUtil.isMessageCLPresentation(o);
    }

    /**
     * メッセージを表示する。
     */
    protected void showMessage(String messageKey) {
        // Warnings are dropped, not queued, when messages are turned off or when the call is not
        // on the Swing event thread.
        if (!messagesEnabled) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            ErrorReporter.showWarning("app", messageKey); //$NON-NLS-1$
        }
    }

    /**
     * 隠れる依存線の形状を更新する
     */
    private void updateHiddenDependencies() {
        // Runs after layout so the hidden dependency lines take their shape from the nodes' new
        // positions.
        getActivePresentations().stream()
            .filter(PresentationUtil::isHiddenDependency)
            .forEach(presentation -> ((IDependencyPresentation) presentation).updatePoints());
    }

    /**
     * シーケンスダイアグラムのレイアウトを行う
     */
    private void layoutSequenceDiagram() {
        // Passes this command's state to the sub-command through its fields and leaves
        // targetPresentations out. The sub-command's status is copied back so execute can decide
        // whether to refresh.
        AutoLayoutSequenceDiagramCommand command = new AutoLayoutSequenceDiagramCommand();
        command.diagram = this.diagram;
        command.view = this.view;
        command.presentations = this.presentations;
        command.layoutMode = this.layoutMode;
        command.setUseTransaction(false);
        executeCommand(command);
        setStatus(command.getStatus());

    }
}
