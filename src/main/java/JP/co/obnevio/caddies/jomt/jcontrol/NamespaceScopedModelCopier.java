/*
 * Restricts model copying to the contents of one namespace. For classifiers, use cases and
 * packages found anywhere under that namespace, it copies their dependencies, generalizations,
 * associations and, by element kind, usages, extends and includes, in addition to what ModelCopier
 * copies; other elements get only the base copy. The shouldCopy overrides are the filters for
 * those relation copies: each requires the related elements to be nested in the owner (or, for
 * associations, in its copy) before deferring to the superclass rule.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NamespaceScopedModelCopier extends ModelCopier {

    /**
     * The scoping namespace; relation copying happens only when this is a UNamespace, and every
     * shouldCopy test looks for it among an element's namespaces.
     */
    private final UModelElement owner;
    /**
     * Store used to build the SimpleDependency, SimpleUsage and SimpleGeneralization wrappers that
     * expose supplier, client, parent and child.
     */
    private final EntityStore entityStore2;

    public NamespaceScopedModelCopier(UModelElement namespace, EntityStore entityStore) {
        owner = namespace;
        entityStore2 = entityStore;
    }

    @Override
    public void copyClassifier(UClassifier s, UClassifier t, boolean copy) {
        // collectOwnedElements walks the whole owner tree on every call, so each copied classifier
        // costs a full traversal.
        if (owner instanceof UNamespace && collectOwnedElements((UNamespace) owner).contains(s)) {
            super.copyClassifier(s, t, copy);
            copyDependencies(s, t);
            copyGeneralizations(s, t);
            copyClientUsages(s, t);
            copyAssociations(s, t, copy);
        } else {
            super.copyClassifier(s, t, copy);
        }
    }

    @Override
    public void copyUseCase(UUseCase s, UUseCase t, boolean copy) {
        // Use cases additionally copy extends and includes; client usages are not copied for them.
        if (owner instanceof UNamespace && collectOwnedElements((UNamespace) owner).contains(s)) {
            super.copyUseCase(s, t, copy);
            copyDependencies(s, t);
            copyGeneralizations(s, t);
            copyAssociations(s, t, copy);
            copyExtends(s, t);
            copyIncludes(s, t);
        } else {
            super.copyUseCase(s, t, copy);
        }
    }

    @Override
    public void copyPackage(UPackage s, UPackage t) {
        // The base package copy runs first and unconditionally; relations are added only for
        // packages inside the owner.
        super.copyPackage(s, t);

        if (owner instanceof UNamespace && collectOwnedElements((UNamespace) owner).contains(s)) {
            copyDependencies(s, t);
            copyGeneralizations(s, t);
        }
    }

    @Override
    public boolean shouldCopyAssociation(UAssociation association) {
        List endList = association.getConnections();
        // Only binary associations can pass; an association with any other number of ends returns
        // false.
        if (endList.size() == 2) {
            UAssociationEnd end1 = (UAssociationEnd) endList.get(0);
            UAssociationEnd end2 = (UAssociationEnd) endList.get(1);
            UClassifier type1 = end1.getType();
            UClassifier type2 = end2.getType();
            // A self-association, where both ends share one type, is always copied without any
            // namespace check.
            if (type1 == type2) {
                return true;
            }
            // Ends are accepted if nested either in the owner or in the owner's copy, since an end
            // type may already refer to the copied namespace.
            Object cpCObject = getCopyMap().get(owner);
            if (type1.getAllNamespaces().contains(owner) || type1.getAllNamespaces().contains(cpCObject)) {
                if (type2.getAllNamespaces().contains(owner) || type2.getAllNamespaces().contains(cpCObject)) {
                    // An association class must itself also lie under the owner or its copy, not
                    // just its two end types.
                    if (association instanceof UAssociationClass) {
                        UAssociationClass ac = (UAssociationClass) association;
                        return ac.getAllNamespaces().contains(owner) || ac.getAllNamespaces().contains(cpCObject);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean shouldCopyDependency(UDependency dep) {
        // The supplier must be nested in the owner; otherwise the dependency is rejected before
        // the client is examined.
        SimpleDependency dep2 = new SimpleDependency(entityStore2, dep);
        if (!dep2.getSupplier().getAllNamespaces().contains(owner)) {
            return false;
        }
        UModelElement client = dep2.getClient();
        // A client port without an owner, or an association end typed inside the owner, is
        // accepted at once, bypassing the superclass rule.
        if (client instanceof UPort) {
            UPort p = (UPort)client;
            if (p.getOwner() == null) {
                return true;
            }
        }
        if ((client instanceof UAssociationEnd)) {
            UAssociationEnd cEnd = (UAssociationEnd)client;
            UClassifier cType = cEnd.getType();
            if (cType != null) {
                if (cType.getAllNamespaces().contains(owner)) {
                    return true;
                }
            }
        }
        // Any other client must be nested in the owner before the superclass gets the final say.
        if (!client.getAllNamespaces().contains(owner)) {
            return false;
        }
        return super.shouldCopyDependency(dep);
    }

    @Override
    public boolean shouldCopyUsage(UUsage dep) {
        // Same rules as shouldCopyDependency, applied through a SimpleUsage wrapper.
        SimpleUsage dep2 = new SimpleUsage(entityStore2, dep);
        if (!dep2.getSupplier().getAllNamespaces().contains(owner)) {
            return false;
        }
        UModelElement client = dep2.getClient();
        if (client instanceof UPort) {
            UPort p = (UPort)client;
            if (p.getOwner() == null) {
                return true;
            }
        }
        if ((client instanceof UAssociationEnd)) {
            UAssociationEnd cEnd = (UAssociationEnd)client;
            UClassifier cType = cEnd.getType();
            if (cType != null) {
                if (cType.getAllNamespaces().contains(owner)) {
                    return true;
                }
            }
        }
        if (!client.getAllNamespaces().contains(owner)) {
            return false;
        }
        return super.shouldCopyUsage(dep);
    }

    @Override
    public boolean shouldCopyGeneralization(UGeneralization generalization) {
    	SimpleGeneralization gene2 = new SimpleGeneralization(entityStore2, generalization);
        // Parent and child must both be nested in the owner.
        if (!gene2.getParent().getAllNamespaces().contains(owner)) {
            return false;
        }
    	if (!gene2.getChild().getAllNamespaces().contains(owner)) {
            return false;
        }
        return super.shouldCopyGeneralization(generalization);
    }

    @Override
    public boolean shouldCopyExtend(UExtend ext) {
        // Only the base use case is checked; the extension side is left to the superclass.
        UModelElement basement = ext.getBase();
        if (!basement.getAllNamespaces().contains(owner)) {
            return false;
        }
        return super.shouldCopyExtend(ext);
    }

    @Override
    public boolean shouldCopyInclude(UInclude include) {
        // As with extends, only the base is tested against the owner.
        UModelElement base = include.getBase();
        if (!base.getAllNamespaces().contains(owner)) {
            return false;
        }
        return super.shouldCopyInclude(include);
    }

    /**
     * Returns every element under namespace in depth-first order, each parent before its
     * descendants; an empty namespace yields an empty list.
     */
    public List collectOwnedElements(UNamespace namespace) {
        List list = new ArrayList();
        Iterator it = namespace.getAllOwnedElements().iterator();
        while (it.hasNext()) {
            Object child = it.next();
            list.add(child);
            // Recursion descends into each nested namespace, so a class inside a package inside
            // the owner is found as well.
            if (child instanceof UNamespace) {
                list.addAll(collectOwnedElements((UNamespace) child));
            }
        }

        return list;
    }

}
