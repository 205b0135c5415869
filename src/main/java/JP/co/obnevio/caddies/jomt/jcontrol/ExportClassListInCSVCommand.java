/*
 * Gathers the classes in the given packages for CSV export under the "_Class" suffix, with class,
 * namespace and definition columns. collectElements walks each package's owned elements and hands
 * them to collectClassesRecursively, which filters them and descends only into classifiers it
 * accepts. Results go into one shared list in pre-order, so an enclosing class comes before the
 * classes nested in it.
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

/** ClassをCSVにエクスポートするコマンド */
public class ExportClassListInCSVCommand extends ExportElementListInCSVCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuffix() {
        return "_Class";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected StringBuilder getHeader() {
        // Three localized column labels are joined by commas and the row ends with a newline.
        // Their order fixes the column layout: class, namespace, definition.
        StringBuilder header = new StringBuilder();
        header.append(SystemSettings.getInstance().getString("projectview.item.class.label") + ",");
        header.append(SystemSettings.getInstance().getString("projectview.item.namespace.label") + ",");
        header.append(SystemSettings.getInstance().getString("projectview.item.definition.label") + "\n");
        return header;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List collectElements(List umlPackages) {
        // One list collects classes from every package in turn, so classes from the first package
        // come first.
        List ret = new ArrayList();
        for (Iterator iterator = umlPackages.iterator(); iterator.hasNext(); ) {
            UPackage umlPackage = (UPackage) iterator.next();
            List ownedElements = umlPackage.getAllOwnedElements();
            collectClassesRecursively(ownedElements, ret);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private List collectClassesRecursively(List ownedElements, List ret) {
        for (Iterator elementIterator = ownedElements.iterator(); elementIterator.hasNext(); ) {
            UModelElement umlElement = (UModelElement) elementIterator.next();

            // An element is kept only if it is a non-package classifier namespace. It must also
            // not be any of the listed specialized kinds, such as use case, artifact, data type,
            // component, node, signal or collaboration. On top of that, ModelKindUtil must not
            // report it as model-only, system, hidden or external. The casts to UClassifier are
            // reached only after the instanceof UClassifier check has passed.
            if (umlElement instanceof UNamespace
                    && !(umlElement instanceof UPackage)
                    && umlElement instanceof UClassifier
                    && (!(umlElement instanceof UUseCase))
                    && (!(umlElement instanceof UArtifact))
                    && (!(umlElement instanceof UClassifierInState))
                    && (!(umlElement instanceof UClassifierRole))
                    && (!(umlElement instanceof UDataType))
                    && (!(umlElement instanceof UComponent))
                    && (!(umlElement instanceof UNode))
                    && (!(umlElement instanceof USignal))
                    && (!(umlElement instanceof UCollaboration))
                    && (!ModelKindUtil.isModelOnlyClassifier((UClassifier) umlElement))
                    && (!ModelKindUtil.isSystemClassifier((UClassifier) umlElement))
                    && (!ModelKindUtil.isHiddenClassifier((UClassifier) umlElement))
                    && (!ModelKindUtil.isExternalClassifier((UClassifier) umlElement))) {
                // The class is added before its children are visited. For an Outer owning Inner,
                // the list becomes [Outer, Inner].
                ret.add(umlElement);
                // Rejected elements are never descended into, so classes nested inside them are
                // not listed. A null children list simply ends the recursion at this class.
                List children = ((UClassifier) umlElement).getAllOwnedElements();
                if (children != null) {
                    collectClassesRecursively(children, ret);
                }
            }
        }
        return ret;
    }
}
