/*
 * Collects the attributes of the classifiers in the given packages so they can be written out as
 * CSV rows under the "_Attribute" suffix. collectElements walks each package's owned elements, and
 * collectFromElements recurses depth-first into nested classifiers. All results go into one shared
 * list, with each classifier's attributes added before those of the classifiers it owns.
 * isPlainClassifier decides which classifiers count, and getAttributesOf drops enumeration
 * literals.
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AttributeをCSVにエクスポートするコマンド
 */
public class ExportAttributeListInCSVCommand extends ExportElementListInCSVCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuffix() {
        return "_Attribute";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected StringBuilder getHeader() {
        // Builds the header row from localized labels in a fixed order: attribute, owning class,
        // definition. The row ends with a newline so data rows start on a fresh line.
        StringBuilder header = new StringBuilder();
        header.append(SystemSettings.getInstance().getString("projectview.item.attribute.label") + ",");
        header.append(SystemSettings.getInstance().getString("projectview.item.class.label") + ",");
        header.append(SystemSettings.getInstance().getString("projectview.item.definition.label") + "\n");
        return header;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldIncludeOwned() {
        // Returning true opts this export into the base command's handling of owned elements.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List collectElements(List umlPackages) {

        // A single accumulator is shared across all packages, so attributes from every package end
        // up in one flat list.
        List ret = new ArrayList();
        for (Iterator iterator = umlPackages.iterator(); iterator.hasNext(); ) {
            UPackage umlPackage = (UPackage) iterator.next();
            List ownedElements = umlPackage.getAllOwnedElements();
            collectFromElements(ownedElements, ret);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private List collectFromElements(List elements, List ret) {
        // 属性のリストを取得
        for (UClassifier umlClass : (Iterable<UClassifier>) (Iterable) Iterables.filter(elements, UClassifier.class)) {
            // A rejected classifier is skipped together with everything it owns, because the
            // recursion below is never reached for it.
            if (!isPlainClassifier(umlClass)) continue;

            // Features are appended in the order getStructuralFeatures returns them.
            ret.addAll(getAttributesOf(umlClass));
            // Nested classifiers are visited only through a classifier that passed the filter.
            // Non-classifier elements are neither collected nor descended into.
            List children = umlClass.getAllOwnedElements();
            if (children != null) {
                collectFromElements(children, ret);
            }
        }
        return ret;
    }

    /**
     * Returns false for use cases, artifacts, classifiers-in-state, classifier roles, data types,
     * components, nodes, signals and collaborations. Only the classifiers that remain contribute
     * attributes.
     */
    private boolean isPlainClassifier(UClassifier umlClass) {
        return !(umlClass instanceof UUseCase)
                && !(umlClass instanceof UArtifact)
                && !(umlClass instanceof UClassifierInState)
                && !(umlClass instanceof UClassifierRole)
                && !(umlClass instanceof UDataType)
                && !(umlClass instanceof UComponent)
                && !(umlClass instanceof UNode)
                && !(umlClass instanceof USignal)
                && !(umlClass instanceof UCollaboration);
    }

    private List getAttributesOf(UClassifier umlClass) {
        List<UStructuralFeature> features = umlClass.getStructuralFeatures();

        // 対象外の属性を除外する
        if (ModelKindUtil.isEnumeration(umlClass)) {
            // For an enumeration owning literals A and B plus a feature x, only x is returned.
            // toList gives an unmodifiable list, which is fine because the caller only copies it
            // with addAll.
            return features.stream().filter(v -> !ModelKindUtil.isEnumerationLiteral(v)).toList();
        }

        return features;
    }

}
