/*
 * Clones an ER package while dropping relations that reach outside it. The constructor installs an
 * ERPackageWithoutRelationCopier. The cloneable checks and addPresentationToDiagram read the
 * copied package from the copier's copy map, keyed by the target element. They filter association
 * ends, binary relation presentations and diagram presentations against that package, partly
 * through ModelCopier methods.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

public class CloneERPackageWithoutRelationFromPrjCommand extends
        CloneERPackageFromPrjCommand {

    public CloneERPackageWithoutRelationFromPrjCommand() {
        // The copier is replaced after super(), so every copy step uses the relation-filtering
        // copier.
        super();
        this.elementCopier = new ERPackageWithoutRelationCopier(this);
    }

    @Override
    public void execute() {
        super.execute();
    }

    /**
     * An end whose type lies outside both the package and its copy is rejected here; any other end
     * is left to the parent's rule.
     */
    @Override
    protected boolean isAssociationEndCloneable(UAssociationEnd end) {
        UModelElement targetElement = this.getTargetElement();
        Object copy = this.elementCopier.getCopyMap().get(targetElement);
        if (end != null) {
            UClassifier type = end.getType();
            if (type != null && !type.getAllNamespaces().contains(copy)
                    && !type.getAllNamespaces().contains(targetElement)) {
                return false;
            }
        }
        return super.isAssociationEndCloneable(end);
    }

    @Override
    protected boolean isPresentationCloneable(IBinaryRelationPresentation presentation) {
        UModelElement targetElement = this.getTargetElement();
        Object copy = this.elementCopier.getCopyMap().get(targetElement);
        // A binary relation presentation passes only if ModelCopier finds both ends in the copied
        // package; otherwise the parent's rule is never consulted.
        if (!((ModelCopier)this.elementCopier).areBothEndsInNamespace((UPackage)copy, presentation)) {
            return false;
        }
        return super.isPresentationCloneable(presentation);
    }


   /**
    * The presentation is added, then passed to removeForeignPresentation with the copied package.
    */
   @Override
   protected void addPresentationToDiagram(
           UDiagram diagram, IUPresentation presentation) {
       UModelElement pkg = (UModelElement) this.elementCopier.getCopyMap().get(this.getTargetElement());
       super.addPresentationToDiagram(diagram, presentation);
       ((ModelCopier)this.elementCopier).removeForeignPresentation((UPackage) pkg, diagram, presentation);
   }
   
}
