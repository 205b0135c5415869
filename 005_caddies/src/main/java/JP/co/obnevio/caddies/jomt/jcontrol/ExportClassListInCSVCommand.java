/*
 * Builds the list of classifiers under a list of packages for a CSV export with class, namespace
 * and definition columns. collectElements passes each package's owned elements to collectClasses,
 * which walks them depth first. The walk drops packages, non-classifiers, the excluded classifier
 * kinds, and classifiers that ModelKindUtil flags as model-only, system, hidden or external. It
 * then adds each remaining classifier and descends into its owned elements. Every level fills the
 * one list created per collectElements call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExportClassListInCSVCommand extends ExportElementListInCSVCommand {

    /**
     * Sets this export apart from the attribute export, which returns "_Attribute".
     */
    protected String getFileSuffix() {
        return "_Class";
    }

	/**
	 * Header row of three localized labels, separated by commas and ended by a newline.
	 */
	@Override
    protected StringBuilder createHeader() {
    	// 項目行
    	StringBuilder result = new StringBuilder();
		result.append(SystemSettings.getInstance().getString(
    			"projectview.item.class.label") + ","); //$NON-NLS-1$
		result.append(SystemSettings.getInstance().getString(
				"projectview.item.namespace.label") + ","); //$NON-NLS-1$
		result.append(SystemSettings.getInstance().getString(
				"projectview.item.definition.label") + "\n"); //$NON-NLS-1$
		return result;
    }

    /**
     * Every entry is cast to UPackage, so a non-package element throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected List collectElements(List allOwendElements) {
		List packageList = new ArrayList();
        for (Iterator iterator = allOwendElements.iterator(); iterator.hasNext();) {
            UPackage up = (UPackage) iterator.next();
            packageList = collectClasses(up.getAllOwnedElements(), packageList);
        }
        return packageList;
    }

    @SuppressWarnings("unchecked")
	private List collectClasses(List allOwendElements, List packageList) {
	    for (Iterator iterator = allOwendElements.iterator(); iterator.hasNext();) {
	        UModelElement um = (UModelElement) iterator.next();
	        // The ModelKindUtil checks come last, so short-circuiting reaches their UClassifier
	        // casts only after the !(um instanceof UClassifier) test has failed, which keeps those
	        // casts from throwing. A skipped classifier's nested elements are not visited either.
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
                    || (um instanceof UCollaboration)
                    || ModelKindUtil.isModelOnlyClassifier((UClassifier) um)
                    || ModelKindUtil.isSystemClassifier((UClassifier) um)
                    || ModelKindUtil.isHiddenClassifier((UClassifier) um)
                    || ModelKindUtil.isExternalClassifier((UClassifier) um)) { //NOPMD
	            continue;
	        }
	        // Pre-order: a class A owning a class B yields [A, B], because A is added before its
	        // owned elements are walked.
	        packageList.add(um);
            List ownedElements = ((UClassifier) um).getAllOwnedElements();
            if (ownedElements != null) {
                collectClasses(ownedElements, packageList);
            }
	    }
		return packageList;
    }
}
