/*
 * Moves a duration-constraint presentation by an offset and attaches its constraint to the
 * lifeline it now lies on. The caller sets the presentation, the lifeline and the offset. A
 * missing presentation does nothing, and a missing lifeline shows a message instead of moving. In
 * one transaction the presentation moves, the constraint's namespace changes to the lifeline's
 * classifier role when it differs, and the lifeline is resized; any failure aborts and is shown to
 * the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingDurationConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 時間制約移動コマンド。
 *
 */
public class MoveTimingDurationConstraintCommand extends BaseCommand {

    private Vec2d offset;

    private ITimingDurationConstraintPresentation durationPresentation;

    /**
     * Lifeline for the new position. When it is null, execute refuses the move with a message.
     */
    private ILifelinePresentation lifelinePresentation;

    /**
     * 時間制約プレゼンテーションを設定します。
     *
     * @param duration duration
     */
    public void setDurationPresentation(ITimingDurationConstraintPresentation duration) {
        this.durationPresentation = duration;
    }

    /**
     * ライフラインプレゼンテーションを設定します。
     *
     * @param lifelinePresentation lifelinePresentation
     */
    public void setLifelinePresentation(ILifelinePresentation lifelinePresentation) {
        this.lifelinePresentation = lifelinePresentation;
    }

    /**
     * <p>オフセットを設定します。</p>
     *
     * @param offset offset
     */
    public void setOffset(Vec2d offset) {
        this.offset = offset;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        if (durationPresentation == null) {
            return;
        }
        if (lifelinePresentation == null) {
            ErrorReporter.showMessage("uml", "duration_constraint_out_of_lifeline_detected.message");
            return;
        }
        try {
            EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
            UModelElement modelElement = durationPresentation.getModel();
            UClassifierRole classifierRole = lifelinePresentation.getClassifierRole();
            try {
                entityStore.beginTransaction();
                durationPresentation.move(offset);

                // Reference comparison: the namespace changes only when the constraint now sits on
                // a different classifier role, so a move along the same lifeline leaves the
                // namespace alone.
                if (classifierRole != modelElement.getNamespace()) {
                    SimpleConstraint modelElemSim = (SimpleConstraint) SimpleUmlUtil.getSimpleUml(modelElement);
                    modelElemSim.setNamespace(classifierRole, modelElement);
                }

                // Runs after both the move and any namespace change, inside the same transaction.
                lifelinePresentation.resize();

                entityStore.commitTransaction();
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                entityStore.abortTransaction();
            } catch (Exception exc) {
                // Other exceptions abort here and are rethrown to the outer catch, which shows
                // them. A BadTransactionException is shown here and never reaches it.
                entityStore.abortTransaction();
                throw exc;
            }
        } catch (Exception exc) {
            // Also catches failures before the transaction starts, such as getting the project,
            // the model or the classifier role; these are shown without an abort.
            ErrorReporter.showException(exc);
        }
    }
}
