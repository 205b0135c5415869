/*
 * Applies or removes the bundled shared style on selected generalization and containment
 * presentations of a diagram. When the argument is "none", the chosen list is handed to
 * SeparateStyleCommand. Otherwise, if neither list was set, both lists are filled from the current
 * diagram selection. ER subtype relationships are then checked for agreement, and
 * SharedStyleGeneralizationCommand and SharedStyleContainmentCommand run under one transaction
 * opened here, each told not to open its own. A null direction is taken from the first element's
 * existing group, and the groups returned by both sub-commands gather in results, read through
 * getResults after execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SharedStyleCommand extends BaseCommand {

    /**
     * Generalization presentations to bundle; when both this and containments are null at execute,
     * both are filled from the current view's selection.
     */
    private List generalizations = null;

    private List containments = null;

    /**
     * Passed unchanged to both sub-commands; the containment command reads true as a request to
     * move every containment under the parent of the first one.
     */
    private boolean sharedStyle = false;

    private UDiagram diagram;

    /**
     * Group presentations returned by the sub-commands; execute appends to it and never clears it.
     */
    private List results = new ArrayList();
    
    /**
     * Bundling argument: "none" separates instead of bundling, null means take the orientation
     * from an existing group, and any other value goes unchanged to the sub-commands.
     */
    private String direction = null;

    public SharedStyleCommand() {
    }

    public void setGeneralizations(List generalizations) {
        this.generalizations = generalizations;
    }

    public void setContainments(List containments) {
        this.containments = containments;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setSharedStyle(boolean sharedStyle) {
        this.sharedStyle = sharedStyle;
    }

    @Override
    public void setArgument(String direction) {
        this.direction = direction;
    }

    @Override
    public void execute() {
        // On the separate path generalizations win when both lists are set, so the containment
        // list is ignored in that case.
        if ("none".equals(direction)) {
            SeparateStyleCommand command = new SeparateStyleCommand();
            if (this.generalizations != null) {
                command.setSelectedPresentations(this.generalizations);
            } else if (this.containments != null) {
                command.setSelectedPresentations(this.containments);
            }
            command.setDiagram(diagram);
            command.setUseTransaction(useTransaction);
            executeCommand(command);
        } else {
            EntityStore doc = AppContext.projectManager.
                getCurrentProject().doc;
            // Records whether this command opened the transaction, so the catch block aborts only
            // a transaction it began.
            boolean transactionStarted = false;
            try {
                // The selection is read only when the caller set neither list; after collection
                // both lists are non-null, possibly empty.
                if (this.generalizations == null && this.containments == null) {
                    collectGeneralizations();
                    collectContainments();
                }
                // Falls back to the current view's diagram, so the sub-commands have a diagram to
                // add and remove group presentations on.
                if ((this.diagram == null) && (AppContext.applicationContext != null)) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    diagram = view.getDiagram();
                }
                // Stops early only when one list was left null and the other is empty; when both
                // lists are present, empty ones are skipped by the checks further down.
                if ((this.generalizations == null && this.containments.isEmpty())
                    || (this.containments == null && this.generalizations.isEmpty())) {
                    return;
                }
                // A subtype mismatch ends the command here, after the error was shown, before any
                // transaction is opened.
                if (!checkSubtypeConsistency()) {
                    return;
                }
                // One transaction spans both sub-commands, which run with setUseTransaction(false)
                // so they neither begin nor end one of their own.
                if (useTransaction) {
                    doc.beginTransaction();
                    transactionStarted = true;
                }
                if (this.generalizations != null && !this.generalizations.isEmpty()) {
                    SharedStyleGeneralizationCommand command = new SharedStyleGeneralizationCommand();
                    command.setUseTransaction(false);
                    command.setGeneralizations(this.generalizations);
                    command.setSharedStyle(this.sharedStyle);
                    command.setDiagram(this.diagram);
                    // Resolved before setArgument, so a null direction takes the orientation of
                    // the first generalization's group.
                    resolveDirectionFromGeneralization();
                    command.setArgument(direction);
                    executeCommand(command);
                    results.addAll(command.getResults());
                }
                if (this.containments != null && !this.containments.isEmpty()) {
                    SharedStyleContainmentCommand command = new SharedStyleContainmentCommand();
                    command.setUseTransaction(false);
                    command.setContainments(this.containments);
                    command.setSharedStyle(this.sharedStyle);
                    command.setDiagram(this.diagram);
                    // Has no effect when the generalization step already set direction, so both
                    // sub-commands then bundle the same way.
                    resolveDirectionFromContainment();
                    command.setArgument(direction);
                    executeCommand(command);
                    this.results.addAll(command.getResults());
                }
                if (useTransaction) {
                    doc.commitTransaction();
                }
            } catch (Exception e) {
                if (transactionStarted) {
                    doc.abortTransaction();
                }
                ErrorReporter.showException(e);
            }
        }
    }

    /**
     * Sets direction only when it is null and the first generalization already belongs to a shared
     * group; a bundled direction of 1 maps to "horizontal" and any other value to "vertical", so a
     * group with direction 0 yields "vertical".
     */
    private void resolveDirectionFromGeneralization() {
        if (this.direction != null) {
            return;
        }
        Object obj = this.generalizations.get(0);
        if (!(obj instanceof IGeneralizationPresentation)) {
            return;
        }
        IGeneralizationPresentation pres = (IGeneralizationPresentation) obj;
        IGeneralizationGroupPresentation group = pres.getSharedGroup();
        if (group == null) {
            return;
        }
        this.direction = (group.getBundledDirection() == 1) ? "horizontal" : "vertical";
    }

    /**
     * Same rule as for generalizations, read from the first containment's shared group.
     */
    private void resolveDirectionFromContainment() {
        if (this.direction != null) {
            return;
        }
        Object obj = this.containments.get(0);
        if (!(obj instanceof IContainmentPresentation)) {
            return;
        }
        IContainmentPresentation pres = (IContainmentPresentation) obj;
        IContainmentGroupPresentation group = pres.getSharedGroup();
        if (group == null) {
            return;
        }
        this.direction = (group.getBundledDirection() == 1) ? "horizontal" : "vertical";
    }

    /**
     * Replaces the list with the selected IGeneralizationPresentation items of the current view,
     * casting each selected holder to PresentationHolder; it stays empty when there is no
     * application context or view.
     */
    private void collectGeneralizations() {
        this.generalizations = new ArrayList();

        if (AppContext.applicationContext == null) {
            return;
        }
        final DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }
        Object[] holders = view.getSelectedHolders();
        for (int i = 0; i < holders.length; i++) {
            PresentationHolder holder = (PresentationHolder)holders[i];
            IUPresentation pres = holder.getPresentation();
            if (pres instanceof IGeneralizationPresentation) {
                this.generalizations.add(pres);
            }
        }
    }

    /**
     * Counterpart for containments, filtering the same selection by IContainmentPresentation.
     */
    private void collectContainments() {
        this.containments = new ArrayList();
        if (AppContext.applicationContext == null) {
            return;
        }
        final DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }
        Object[] holders = view.getSelectedHolders();
        for (int i = 0; i < holders.length; i++) {
            PresentationHolder holder = (PresentationHolder)holders[i] ;
            IUPresentation pres = holder.getPresentation() ;
            if (pres instanceof IContainmentPresentation) {
                this.containments.add(pres);
            }
        }
    }

    /**
     * The first ER subtype relationship found becomes the reference, and each subtype one, the
     * first included, is compared with it; plain generalizations are skipped, but every element is
     * cast to IGeneralizationPresentation. A null list counts as consistent.
     */
    private boolean checkSubtypeConsistency() {
        IERSubtypeRelationshipPresentation subtype = null;
        
        if (generalizations == null) return true;

        for (int i = 0; i < generalizations.size(); i++) {
            IGeneralizationPresentation pres =
                (IGeneralizationPresentation) generalizations.get(i);
            if (pres instanceof IERSubtypeRelationshipPresentation) {
                if (subtype == null) {
                    subtype = (IERSubtypeRelationshipPresentation) pres;
                }
                if (!checkSameSubtypeStyle(subtype, (IERSubtypeRelationshipPresentation) pres)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two relationships match only when their conclusive flags are equal and they hold the very
     * same discriminator attribute object, compared by reference; the first mismatch shows an "er"
     * error message and returns false.
     */
    private boolean checkSameSubtypeStyle(IERSubtypeRelationshipPresentation val1,
                                          IERSubtypeRelationshipPresentation val2) {
        ERSubtypeRelationship relation1 = (ERSubtypeRelationship)val1.getModel();
        ERSubtypeRelationship relation2 = (ERSubtypeRelationship)val2.getModel();
        if (relation1.isConclusive() != relation2.isConclusive()) {
            ErrorReporter.showError("er",
                            "different_er_subtype_type_error.message");
            return false;
        }
        if (relation1.getDiscriminatorAttribute() != relation2.getDiscriminatorAttribute()) {
            ErrorReporter.showError("er",
                            "different_er_subtype_discriminator_error.message");
            return false;
        }
        return true;
    }    

    /**
     * Returns the live list, so later executions keep adding to what the caller holds.
     */
    public List getResults() {
        return this.results;
    }

}
