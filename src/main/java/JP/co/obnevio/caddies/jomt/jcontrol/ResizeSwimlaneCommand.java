/*
 * Resizes a swimlane presentation in the current activity diagram, aligns the other swimlanes with
 * it through PartitionUtil, and then lets the swimlane resize itself. The target comes from
 * setSwimlanePresentation, or else from a single selected swimlane. Width and height must both be
 * non-zero, so setSize must be called first. A transaction is begun and committed only when
 * useTransaction is set. Errors are logged and reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ResizeSwimlaneCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory
        .getLogger(ResizeSwimlaneCommand.class);

    // 配置対象
    private ISwimlanePresentation swimlanePresentation = null;
    // サイズ
    protected double width = 0.0;
    protected double height = 0.0;
    // 配置
    protected Pnt2d location = null;
    // 移動ベクトル
    protected Vec2d moveVector = null;

    /** constructor */
    public ResizeSwimlaneCommand() {
        super();
    }

    /**
     * 
     * @param swimlanePresentation
     *            ISwimlanePresentation をswimlanePresentation にセットします。
     */
    public void setSwimlanePresentation(ISwimlanePresentation swimlanePresentation) {
        this.swimlanePresentation = swimlanePresentation;
    }

    /**
     * 
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 
     * @param location
     *            場所
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void setMoveVector(Vec2d moveVector) {
        this.moveVector = moveVector;
    }

    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        if (store == null) {
            return;
        }

        UActivityDiagram diagram;
        DiagramView view;

        try {

            view = AppContext.applicationContext.getCurrentDiagramView();
            // Without a preset target, exactly one selected swimlane presentation is required. It
            // is then used as the swimlane.
            if (swimlanePresentation == null && view != null) {
                UPresentation[] presentations = view.getSelectedPresentations();
                if (presentations.length != 1) {
                    return;
                }
                if (!(presentations[0] instanceof ISwimlanePresentation)) {
                    return;
                }
                swimlanePresentation = (ISwimlanePresentation) presentations[0];
            }
            // A preset swimlane still needs a current view, because the diagram is taken from it.
            if (view == null) {
                return;
            }
            
            // If the view's diagram is not an activity diagram, this cast throws. The catch below
            // logs and reports the error, and nothing changes.
            diagram = (UActivityDiagram) view.getDiagram();

            if (swimlanePresentation == null) {
                return;
            }

            // Unlike ResizeObjectCommand, zero does not mean "keep the current size": setSize(120,
            // 0) makes the command do nothing.
            if (width == 0 || height == 0) {
                return;
            }
        } catch (Exception ex) {
            logger.error("error has occurred", ex);
            ErrorReporter.showException(ex);
            return;
        }

        // サイズ変更
        try {
            try {

                if (useTransaction) {
                    store.beginTransaction();
                }

                // Size and the optional location are applied before alignLengthOfSwimlanes, which
                // is passed the changed presentation.
                swimlanePresentation.setSize(width, height);

                if (location != null) {
                    swimlanePresentation.setLocation(location);
                }

                PartitionUtil.alignLengthOfSwimlanes(diagram, swimlanePresentation);

                // resize runs last, after the other swimlanes have been aligned.
                swimlanePresentation.resize();

                if (useTransaction) {
                    store.commitTransaction();
                }

            } catch (BadTransactionException ex) {
                logger.error("error has occurred", ex);
                ErrorReporter.showException(ex);
                // The error is logged, reported and aborted, but not rethrown.
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                // Rethrown after the abort so the outer catch logs and reports it.
                throw e;
            }
        } catch (Exception ex) {
            logger.error("error has occurred", ex);
            ErrorReporter.showException(ex);
        } finally {}
    }
}
