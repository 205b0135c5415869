/*
 * Gives a classifier presentation a partner presentation of the same model in another notation and
 * links the two with hidden dependencies. execute resolves the partners from the classifier's
 * notation type: type 1 gets a partner of type 3, type 3 gets type 1, and other types get none. A
 * missing partner is created through CreateModelPresentationCommand near the relation's points,
 * and each partner is linked by a CreateHiddenDependencyCommand. Both run as sub-commands, after
 * which the classifier is told to update its partner.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CreatePartnerCommand extends BaseCommand {

    private UDiagram diagram;
    private IBinaryRelationPresentation relationPresentation;
    private IClassifierPresentation classifierPresentation;
    private List partners = new ArrayList();
    private boolean hidden = false;

    @Override
    public void execute() {

        // The command continues when partners were preset even without a relation, because a
        // relation is only needed to place a newly created partner.
        if ((partners == null || partners.isEmpty()) && relationPresentation == null) {
            return;
        }

        try {

            // The result replaces the field, so for a notation type other than 1 or 3 the partner
            // list becomes null.
            partners = resolvePartners();

            // A null classifier presentation fails on the first use inside resolvePartners, and
            // the resulting exception is reported.
            classifierPresentation.updatePartner();

        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    private List resolvePartners() {

        List partners = null;

        if (classifierPresentation.getNotationType() == 1) {
            partners = ensurePartners(3);
        } else if (classifierPresentation.getNotationType() == 3) {
            partners = ensurePartners(1);
        }

        return partners;
    }

    /**
     * Creates the partner if there is none yet and links the partners by hidden dependencies.
     */
    public List ensurePartners(int partnerType) {

        // A partner is created only when none exists, so preset partners are reused as they stand.
        if (partners == null || partners.isEmpty()) {
            IClassifierPresentation partnerP = createPartner(partnerType);
            if (partners == null) {
                partners = new ArrayList();
            }
            partners.add(partnerP);
        }

        // Dependencies are created for every partner on each call, preset ones included.
        createDependencies();

        return partners;
    }

    private void createDependencies() {
        Iterator i = partners.iterator();
        while (i.hasNext()) {
            // Each partner gets its own new dependency presentation, with both ends at (0.5, 0.5)
            // and hidden from view.
            IDependencyPresentation dependencyP = new DependencyPresentation();
            dependencyP.setSourceEnd(0.5, 0.5);
            dependencyP.setTargetEnd(0.5, 0.5);
            dependencyP.setVisibility(false);
            IClassifierPresentation partnerP = (IClassifierPresentation) i.next();
            CreateHiddenDependencyCommand cmd = new CreateHiddenDependencyCommand();
            cmd.setRefreshView(false);
            cmd.setDependency(dependencyP);
            cmd.setSource(classifierPresentation);
            cmd.setTarget(partnerP);
            cmd.setDiagram(diagram);
            cmd.setHidden(hidden);
            // The dependency is executed as a sub-command without a view refresh, taking the
            // command's hidden flag.
            executeCommand(cmd);
            // Only when both sides are association class presentations can each carry an anchor,
            // so only then are duplicates checked.
            if (partnerP instanceof IAssociationClassPresentation && classifierPresentation instanceof IAssociationClassPresentation) {
                removeDuplicateAnchors((IAssociationClassPresentation) partnerP,
                                       (IAssociationClassPresentation) classifierPresentation);
            }
        }
        return;
    }

    private IClassifierPresentation createPartner(int partnerType) {

        // The set holds just the classifier's model, so the new presentation shows the same model
        // element.
        Set entities = new HashSet();
        entities.add(classifierPresentation.getModel());
        boolean imported = false;

        CreateModelPresentationCommand cmd = new CreateModelPresentationCommand();
        cmd.setImported(imported);
        cmd.setModels(entities);
        cmd.setDiagram(diagram);
        // The location is computed from the relation's points, so the relation presentation must
        // be set whenever a partner has to be created.
        cmd.setLocation(classifierPresentation.getPartnerLoc(relationPresentation.getAllPoints()));
        cmd.setContainer(classifierPresentation.getContainer());
        cmd.setRefreshView(false);
        executeCommand(cmd);

        // The first presentation made by the sub-command is taken as the partner.
        IClassifierPresentation partnerP = (IClassifierPresentation) cmd.getPresentations().get(0);
        partnerP.setNotationType(partnerType);
        partnerP.setBodyColor(ColorUtil.getDefaultColor(partnerP));

        PresentationInitializer.initialize(partnerP);

        return partnerP;

    }

    /**
     * @param diagram Sets the diagram.
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @param cp Sets the classifier presentation.
     */
    public void setClassifierPresentation(IClassifierPresentation cp) {
        this.classifierPresentation = cp;
    }

    /**
     * @param r Sets the binary relation presentation.
     */
    public void setRelationPresentation(IBinaryRelationPresentation r) {
        this.relationPresentation = r;
    }

    /**
     * @return Returns the partners.
     */
    public List getPartners() {
        return partners;
    }

    /**
     * @param partners The partners to set.
     */
    public void setPartners(List partners) {
        this.partners = partners;
    }

    // when both have an association class anchor, the second one is removed
    private void removeDuplicateAnchors(IAssociationClassPresentation anchor, IAssociationClassPresentation assc) {
        // The anchor of the second argument, the classifier, is removed, and only when the partner
        // also has one.
        IAssociationClassAnchorPresentation ps1 = JomtUtilities.getAnchorPs(anchor);
        IAssociationClassAnchorPresentation ps2 = JomtUtilities.getAnchorPs(assc);
        if (ps1 != null && ps2 != null) {
            ps2.remove();
        }
    }

    public void setHidden(boolean b) {
        this.hidden = b;
    }

}
