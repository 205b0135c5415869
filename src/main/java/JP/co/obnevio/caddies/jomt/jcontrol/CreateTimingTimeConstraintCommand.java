/*
 * Attaches a time constraint to an anchor on a timing diagram, where the anchor is a state line or
 * a timing message. The lifeline is resolved from the anchor, going through the message's server
 * at serverIndex when the anchor is a message. A second constraint at the same anchor and index is
 * refused with a message. A UTimeConstraint named "t" is created for the lifeline's role and the
 * anchor's model, and the presentation is linked to the anchor with the given index, location and
 * depth. The constraint is then checked for well-formedness, and a semantic failure is shown as a
 * message and the transaction aborted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingTimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimeConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimeConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateTimingTimeConstraintCommand extends BaseCommand {
    private IJomtPresentation anchorPresentation;
    /**
     * This index picks the message end used to find the lifeline. It is also stored on the
     * presentation and compared in the duplicate check.
     */
    private int serverIndex;
    private Pnt2d location;
    private ITimingTimeConstraintPresentation timeConstraintPresentation;
    private boolean repaint;

    @Override
    public void execute() {
        // A null lifeline means the anchor is neither a state line nor a message whose chosen end
        // leads to one.
        ILifelinePresentation lifelineAnchor = findLifeline(anchorPresentation, serverIndex);
        if (lifelineAnchor == null || timeConstraintPresentation == null) {
            return;
        }

        // Duplicates are checked per index. For example, with a constraint already at index 0 on a
        // message, a new one at index 1 is allowed but another at index 0 is refused.
        if (hasConstraintAt(anchorPresentation, serverIndex)) {
            ErrorReporter.showMessage("uml", "has_timing_time_constraint_already.message");
            return;
        }

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            try {
                if (useTransaction) {
                    doc.beginTransaction();
                }

                // The presentation is added to the store before the constraint model is created
                // and linked to it.
                doc.add(timeConstraintPresentation);

                SimpleTimeConstraint constraintCreator = new SimpleTimeConstraint(doc);
                UTimeConstraint constraint = constraintCreator.createTimingTimeConstraint(
                        lifelineAnchor.getClassifierRole(), anchorPresentation.getModel());
                constraintCreator.setName("t");

                SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(anchorPresentation.getDiagram());
                sd.addPresentation(timeConstraintPresentation, constraint);

                // Adding the anchor as a server puts this presentation among the anchor's clients,
                // which is what hasConstraintAt inspects.
                timeConstraintPresentation.addServer(anchorPresentation);
                timeConstraintPresentation.setServerIndex(serverIndex);
                timeConstraintPresentation.setLocation(location);
                // The constraint's depth is one less than its anchor's depth.
                timeConstraintPresentation.setDepth(anchorPresentation.getDepth() - 1);
                timeConstraintPresentation.setDefaultColor();
                // The well-formedness check runs last, after all links are made. A
                // UMLSemanticsException from it is shown as a message and the transaction is
                // aborted.
                constraint.ensureWellFormed();

                if (useTransaction) {
                    doc.commitTransaction();
                }
                if (AppContext.viewManager != null) {
                    AppContext.viewManager.refresh(AppContext.projectManager.getCurrentProject());
                }
            } catch (UMLSemanticsException ex) {
                ErrorReporter.showMessage("uml", ex.getMessage());
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            } catch (Exception ex) {
                if (useTransaction) {
                    doc.abortTransaction();
                }
                // Other exceptions are rethrown after the abort, so the outer catch reports them.
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * For a message, this follows the server at targetIndex and recurses with the same index. It
     * stops at a state line's lifeline, and returns null for any other kind of presentation.
     */
    private ILifelinePresentation findLifeline(IUPresentation anchor, int targetIndex) {
        if (anchor instanceof IStateLinePresentation) {
            return ((IStateLinePresentation) anchor).getLifelinePresentation();
        }

        if (anchor instanceof ITimingMessagePresentation) {
            return findLifeline(anchor.getServer(targetIndex), targetIndex);
        }

        return null;
    }

    /**
     * Returns true if any client of the anchor is a time constraint presentation whose server
     * index equals targetIndex.
     */
    private boolean hasConstraintAt(IUPresentation anchor, final int targetIndex) {
        return anchor.getClients().stream()
                .filter(ITimingTimeConstraintPresentation.class::isInstance)
                .map(ITimingTimeConstraintPresentation.class::cast)
                .filter(pres -> pres.getServerIndex() == targetIndex)
                .count() > 0;
    }

    public void setAnchorPresentation(IJomtPresentation anchorPresentation) {
        this.anchorPresentation = anchorPresentation;
    }

    public void setRepaint(boolean repaint) {
        this.repaint = repaint;
    }

    public void setTimeConstraintPresentation(ITimingTimeConstraintPresentation timeConstraintPresentation) {
        this.timeConstraintPresentation = timeConstraintPresentation;
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }
}
