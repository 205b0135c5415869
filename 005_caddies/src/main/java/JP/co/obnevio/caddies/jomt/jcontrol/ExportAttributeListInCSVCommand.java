/*
 * Gathers the attributes (structural features) of classifiers found under a list of packages, for
 * a CSV export whose header has attribute, class and definition columns read from localized
 * settings. collectElements hands each package's owned elements to collectAttributes, which walks
 * them depth first, keeps only classifiers not of the excluded kinds, appends their features and
 * then descends into their own owned elements. One list is created per collectElements call and is
 * filled in place through every level of the walk.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;

public class ExportAttributeListInCSVCommand extends ExportElementListInCSVCommand {

    /**
     * Sets this export apart from the class export, which returns "_Class".
     */
    protected String getFileSuffix() {
        return "_Attribute";
    }

	/**
	 * Header row of three localized labels in attribute, class, definition order, joined by commas
	 * and ended by a newline.
	 */
	@Override
    protected StringBuilder createHeader() {
    	// 項目行
    	StringBuilder result = new StringBuilder();
		result.append(SystemSettings.getInstance().getString(
    			"projectview.item.attribute.label") + ","); //$NON-NLS-1$
		result.append(SystemSettings.getInstance().getString(
    			"projectview.item.class.label") + ","); //$NON-NLS-1$
		result.append(SystemSettings.getInstance().getString(
				"projectview.item.definition.label") + "\n"); //$NON-NLS-1$
		return result;
    }

	@Override
    protected boolean usesRecursiveCollection() {
    	return true;
    }

    /**
     * Each entry must be a UPackage, or the cast throws ClassCastException; for two packages
     * holding one class each, with two and three attributes, the result holds five features.
     */
    protected List collectElements(List allAttribute) {
		List packageList = new ArrayList();
        for (UPackage up : (List<UPackage>)allAttribute) {
        	packageList = collectAttributes(up.getAllOwnedElements(), packageList);
        }
        return packageList;
    }

	private List collectAttributes(List allAttribute, List packageList) {
	    for (UModelElement um : (List<UModelElement>)allAttribute) {
	    	// An element passes only if it is both a UNamespace and a UClassifier and none of the
	    	// listed kinds; a skipped element's owned elements are never visited, so a classifier
	    	// inside a UUseCase, for example, is not reached.
	    	if (!(um instanceof UNamespace)
	    			|| (um instanceof UPackage)
	    			|| !(um instanceof UClassifier)
	                || (um instanceof UUseCase)
                    || (um instanceof UArtifact)
                    || (um instanceof UClassifierInState)
                    || (um instanceof UClassifierRole)
                    || (um instanceof UDataType)
                    || (um instanceof UComponent)
                    || (um instanceof UNode)
                    || (um instanceof USignal)
                    || (um instanceof UCollaboration)) {
	            continue;
	        }
	    	// Features are added before descending, so a class's attributes come before those of
	    	// the classes nested in it.
	    	packageList.addAll(((UClassifier) um).getStructuralFeatures());
            List ownedElements = ((UClassifier) um).getAllOwnedElements();
            if (ownedElements != null) {
                collectAttributes(ownedElements, packageList);
            }
	    }
		return packageList;
    }
}
