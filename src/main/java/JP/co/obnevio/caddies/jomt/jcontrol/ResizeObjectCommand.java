/*
 * Resizes a classifier-role presentation and updates what depends on it. The target comes from
 * setClassifierRolePresentation, or else from a single selected classifier role. A width and
 * height of both zero, or a lifeline length of zero, mean "keep the current value". After applying
 * size, location and lifeline length, it adjusts the termination and the presentations on the
 * role. It then recomputes the covered roles of combined fragments and interaction uses that lie
 * over the role's centre, moves all classifiers, and turns off auto-resize. A transaction is used
 * only when useTransaction is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionFragment;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ResizeObjectCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory
        .getLogger(ResizeObjectCommand.class);

    // 配置対象
    protected IClassifierRolePresentation classifierRolePresentation =
        null;
    // サイズ
    protected double width = 0.0;
    protected double height = 0.0;
    // 配置
    protected Pnt2d location = null;
    // 線の長さ
    protected double lifelineLength = 0.0;

    /** constructor */
    public ResizeObjectCommand() {
        super();
    }

    /**
     * 
     * @param classifierRolePresentation
     *            IClassifierRolePresentation を classifierRolePresentation にセットします。
     */
    public void setClassifierRolePresentation(IClassifierRolePresentation classifierRolePresentation) {
        this.classifierRolePresentation = classifierRolePresentation;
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
     * @param lifelineLength
     *            線の長さ
     */
    public void setLifelineLength(double lifelineLength) {
        this.lifelineLength = lifelineLength;
    }

    @Override
    public void execute() {

        EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        if (store == null) {
            return;
        }
        try {
            // The selection is consulted only when no target was preset, and exactly one selected
            // classifier role is required. With no current view the target stays null and the
            // check below returns.
            if (classifierRolePresentation == null) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    UPresentation[] presentations = view.getSelectedPresentations();
                    if (presentations == null || presentations.length != 1) {
                        return;
                    }
                    if (!(presentations[0] instanceof IClassifierRolePresentation)) {
                        return;
                    }
                    classifierRolePresentation =
                        (IClassifierRolePresentation) presentations[0];
                }
            }
            if (classifierRolePresentation == null) {
                return;
            }

            // Only when both values are zero is the current size used. If either is non-zero both
            // are taken as given, so setSize(0, 40) keeps width 0 and the width check below then
            // stops the command.
            if (width != 0.0 || height != 0.0) {
                //何もしない
            } else {
                width = classifierRolePresentation.getWidth();
                height = classifierRolePresentation.getHeight();
            }

            if (lifelineLength == 0.0) {
                lifelineLength = classifierRolePresentation.getLifelineLength();
            }

            // Widths under 20 are rejected before any transaction is opened.
            if (width < 20.0) {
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
                // When useTransaction is false, no transaction is begun, committed or aborted
                // here.
                if (useTransaction) {
                    store.beginTransaction();
                }

                classifierRolePresentation.setWidth(width);
                // The height never drops below the default height. For example, a requested 10
                // with a default of 30 becomes 30.
                classifierRolePresentation.setHeight(Math.max(height, classifierRolePresentation.getDefaultHeight()));

                if (location != null) {
                    classifierRolePresentation.setLocation(location);
                }

                classifierRolePresentation.setLifelineLength(lifelineLength);

                // 終端の調整
                classifierRolePresentation.updateTermination();

                // 要素の移動
                classifierRolePresentation.movePresentationsOnClassifierRole();

                // Scans every presentation on the diagram for combined fragments and interaction
                // uses.
                Iterator itr = classifierRolePresentation.getDiagram().getPresentations().iterator();
                while (itr.hasNext()) {
                    Object obj = itr.next();
                    if ((obj instanceof ICombinedFragmentPresentation)
                        || (obj instanceof IInteractionUsePresentation)) {

                        // 組み合わせの被覆の設定
                        ILabelPresentation labelPresen =
                            ILabelPresentation.class.cast(obj);
                        UInteractionFragment modelElement =
                            UInteractionFragment.class.cast(labelPresen.getModel());
                        UClassifierRole classifierRole =
                            classifierRolePresentation.getClassifierRole();
                        Pnt2d plineLocation = labelPresen.getLocation();
                        double x = classifierRolePresentation.getCenterX();
                        // Only fragments whose horizontal span contains the role's centre x are
                        // updated; all others keep their covered roles.
                        if (x >= plineLocation.x
                            && x <= plineLocation.x + labelPresen.getWidth()) {
                            SimpleInteractionFragment simpleInteractionFragment =
                                new SimpleInteractionFragment(store, modelElement);

                            double rpLocationY =
                                classifierRolePresentation.getLocation().y;
                            double pLineY =
                                plineLocation.y + labelPresen.getHeight();
                            // The lifeline end is computed from the length set above, so coverage
                            // follows the new length.
                            double rpLifelineLocY =
                                classifierRolePresentation.getLifelineLocY();
                            double rpLifelineLength =
                                rpLifelineLocY
                                    + classifierRolePresentation.getLifelineLength();
                            double pLocationY = plineLocation.y;
                            // The role is covered when its top is at or above the fragment's
                            // bottom and its lifeline end is at or below the fragment's top. For
                            // example, a fragment at y 100 with height 50 and a role at top 40
                            // whose lifeline starts at 80 with length 60 (ending at 140) gives 40
                            // ≤ 150 and 140 ≥ 100, so the role is covered.
                            if (rpLocationY <= pLineY
                                && rpLifelineLength >= pLocationY) {

                                simpleInteractionFragment.addCovered(classifierRole);
                            } else {
                                simpleInteractionFragment.removeCovered(classifierRole);
                            }
                        }
                    }
                }
                // Runs after the covered roles have been updated.
                classifierRolePresentation.moveAllClassifier();

                // 線長の自動調整
                IClassifierRolePresentation cdp =
                    classifierRolePresentation;
                cdp.setAutoResize(false);
                // The preference decides whether the lifeline lengths are refitted after the
                // resize.
                if (AppContext.preferences.getBoolean("lifeline.self_adjustment")) {
                    cdp.fitAllLifelineLengthOfMine();
                }

                if (useTransaction) {
                    store.commitTransaction();
                }

            } catch (BadTransactionException ex) {
                logger.error("error has occurred", ex);
                ErrorReporter.showException(ex);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                // The exception is rethrown so the outer catch logs and reports it.
                throw e;
            }
        } catch (Exception ex) {
            logger.error("error has occurred", ex);
            ErrorReporter.showException(ex);
        } finally {}
    }
}
