/*
 * Creates a lifeline on a timing diagram and fits it into the diagram's linked order of lifelines.
 * Callers set the diagram, and optionally a prepared presentation and a preceding lifeline, before
 * calling execute; without an entity store or a timing diagram, execute returns at once. execute
 * makes a default presentation if none was given, then adds a new classifier role and the lifeline
 * to the store and diagram. Helper steps then add a state condition, size the label and place the
 * lifeline, all inside one transaction when useTransaction is set. Failures are reported and abort
 * that transaction, and the view refresh at the end runs whether or not creation succeeded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import javax.swing.SwingUtilities;

/**
 * ライフラインを生成するクラスです。
 *
 */
public class CreateLifelineCommand extends BaseCommand {

    /**
     * ライフラインの表現を設定します。
     *
     * @param p ライフラインの表現
     */
    public void setLifeline(ILifelinePresentation p) {
        lifeline = p;
    }

    /**
     * 新しく生成したライフラインを挿入する直前のライフライン表現を設定します。
     *
     * @param p 直前のライフライン表現
     */
    public void setPreviousLifeline(ILifelinePresentation p) {
        previousLifeline = p;
    }

    /**
     * タイミング図を設定します。
     *
     * @param diagram タイミング図
     */
    public void setTimingDiagram(UTimingDiagram diagram) {
        timingDiagram = diagram;
    }

    /**
     * 生成後に更新を通知するかどうかを設定します。
     *
     * @param sw true の場合通知する
     */
    public void setNotifyOnComplete(boolean sw) {
        notifyOnComplete = sw;
    }

    /**
     * 生成後に現在の図でライフラインを選択するかどうかを設定します。
     *
     * @param selectOnCreate true の場合選択する
     */
    public void setSelectOnCreate(boolean selectOnCreate) {
        this.selectOnCreate = selectOnCreate;
    }

    /**
     * Command の実行。
     */
    @Override
    public void execute() {

        EntityStore es = AppContext.projectManager.getCurrentProject().doc;
        if (es == null || timingDiagram == null) {
            return;
        }
        if (lifeline == null) {
            // Only reached when no presentation was supplied. The depth is one less than the
            // diagram's minimum, so if the shallowest element has depth 5 the new lifeline gets 4.
            lifeline = new LifelinePresentation();
            // 図中の最小の深さより手前に表示する
            lifeline.setDepth(PresentationUtil.getMinDepth(timingDiagram) - 1);
            PresentationInitializer.initialize(lifeline);
        }
        // In interactive mode, any in-place edit in the current view is stopped first, but only
        // when running on the Swing event dispatch thread.
        if (!AppContext.isBatchMode()) {
            if (SwingUtilities.isEventDispatchThread()) {
                DiagramView view
                        = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    view.stopEditing();
                }
            }
        }
        int trials = 100;
        if (trials-- > 0) {
            try {
                if (useTransaction) {
                    es.beginTransaction();
                }
                // The store is registered with SimpleUmlUtil before the role is created and before
                // getSimpleUml wraps the timing diagram.
                SimpleUmlUtil.setEntityStore(es);
                UClassifierRole role = createRole(es);
                SimpleDiagram d = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(timingDiagram);
                // The lifeline must be in the store before addPresentation ties it to the new role
                // in the diagram.
                es.add(lifeline);
                d.addPresentation(lifeline, role);
                lifeline.setDefaultColor();
                // The order matters: resizing comes before positioning because positionLifeline
                // pushes the following lifeline down by this lifeline's height.
                createStateCondition();
                resizeLabel(lifeline);
                positionLifeline();
                if (useTransaction) {
                    es.commitTransaction();
                }
                // Selection happens only after a successful commit, and only when an application
                // context exists.
                if (selectOnCreate && AppContext.applicationContext != null) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    if (view != null) {
                        view.selectPresentation(lifeline);
                    }
                }
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    es.abortTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    es.abortTransaction();
                }
            } catch (Exception ex) {
                // No exception escapes execute, so the refresh below runs after a failure as well.
                if (useTransaction) {
                    es.abortTransaction();
                }
                ErrorReporter.showException(ex);
            }
        }

        // This is skipped when no diagram updater is registered; notifyOnComplete is passed
        // through unchanged.
        if (AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(notifyOnComplete);
        }
    }

    /**
     * The nested command runs with its own transaction turned off, so the state condition it
     * creates joins this command's transaction.
     */
    private void createStateCondition() {
        CreateStateConditionCommand cmd = new CreateStateConditionCommand();
        cmd.setLifelinePresentation(lifeline);
        cmd.setUseTransaction(false);
        this.executeCommand(cmd);
    }

    //ライフラインの位置を決める
    protected void positionLifeline() {
        // With a predecessor, the lifeline is linked right after it and placed at x 10 on its
        // bottom edge. For example, a predecessor whose maxY is 120 puts the new lifeline at (10,
        // 120).
        if (previousLifeline != null) {
            previousLifeline.insertNext(lifeline);
            lifeline.setLocation(new Pnt2d(
                    10.0, previousLifeline.getMaxY()));
        } else {
            // Without a predecessor, the lifeline is linked before the current first one (unless
            // it already is that one) and placed at (10, 50).
            ILifelinePresentation first
                    = timingDiagram.getFirstLifelinePresentation();
            if (first != null && first != lifeline) {
                first.insertPrevious(lifeline);
            }
            lifeline.setLocation(new Pnt2d(10.0, 50.0));
        }

        // Only the lifeline now directly after this one is moved, shifted down by this lifeline's
        // height; a height of 80 moves it 80 down.
        if (lifeline.getNext() != null) {
            lifeline.getNext().move(new Vec2d(0.0, lifeline.getHeight()));
        }

    }

    /**
     * The role is created in the timing diagram's collaboration with no base classifier, and
     * roleName is applied only when it is non-null.
     */
    private UClassifierRole createRole(EntityStore es) {
        UClassifierRole role
                = PresentationInitializer.createClassifierRole(es,
                timingDiagram.getCollaboration(),
                (UClassifier) null);
        if (roleName != null) {
            role.setNameString(roleName);
        }
        return role;
    }

    /**
     * A fixed size from LabelSizeSetting turns auto resize off and sets the body to that size. Otherwise
     * the label resizes itself.
     */
    private void resizeLabel(ILabelPresentation p) {
        LabelSizeSetting size = new LabelSizeSetting(p);
        if (size.isFixedSize()) {
            p.setAutoResize(false);
            p.setBodySize(size.getWidth(), size.getHeight());
        } else {
            p.setAutoResize(true);
            p.resize();
        }
    }

    /**
     * This holds either the presentation given through setLifeline or the one execute creates;
     * after execute it refers to the lifeline that was added.
     */
    protected ILifelinePresentation lifeline;
    /**
     * When this is null, the new lifeline becomes the first in the diagram's order.
     */
    private ILifelinePresentation previousLifeline;
    private UTimingDiagram timingDiagram;
    private boolean notifyOnComplete;
    private boolean selectOnCreate;
    private String roleName;
}
