/*
 * Copies a package subtree and then re-creates the relations of the copied classifiers.
 * cloneElement builds the copy tree through clonePackage, which records each original-to-copy pair
 * in the copier's maps. cloneRelations reads those maps, so it must run after the whole tree
 * exists, and postProcess runs last on the top copy. Ends that were copied are rewired to their
 * copies through substitute, and other ends keep the original element. isRelatedElementCloneable
 * and isAssociationEndCloneable decide which ends qualify.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * プロジェクトツリーで選択したパッケージを、中のパッケージと分類子ごと複製するコマンド。
 * 複製した要素どうしの関係 (関連、汎化、依存) は複製どうしを結び直して複製し、
 * 複製しなかった要素との関係はその要素とのまま複製する。
 */
public class ClonePackageFromPrjCommand extends CloneModelFromPrjCommand {

    public ClonePackageFromPrjCommand() {
        // Each command instance gets its own ModelCopier, whose maps collect the pairs read later
        // by cloneRelations and substitute.
        elementCopier = new ModelCopier();
    }

    /**
     * パッケージなら中身ごと複製し、それ以外は {@link CloneModelFromPrjCommand} に任せます。
     */
    @Override
    protected UModelElement cloneElement(UModelElement original)
            throws IllegalModelTypeException {
        // An element that is both a UPackage and a UClassifier goes to the superclass; only plain
        // packages take the subtree path.
        if (!(original instanceof UPackage) || original instanceof UClassifier) {
            return super.cloneElement(original);
        }
        // Only the top package passes rename as true to uniqueName; nested copies pass false.
        UPackage copy = clonePackage((UPackage) original, original.getNamespace(), true);
        // Relations wait until the tree is complete so substitute finds copies at both ends, e.g.
        // an association between classes in two different subpackages.
        cloneRelations();
        postProcess(copy);
        return copy;
    }

    /**
     * Creates the copy in namespace, registers the pair in the copier's maps, then recurses into
     * nested packages and classifiers.
     */
    private UPackage clonePackage(UPackage original, UNamespace namespace, boolean rename) {
        UPackage copy = new SimplePackage(entityStore).createPackage(namespace,
                uniqueName(original, rename));
        ElementCopier.copyElementDetails(copy, original);
        elementCopier.copyPackage(original, copy);
        // Registering the pair lets substitute redirect an association owned by this package to
        // the copy.
        elementCopier.getSubstitutes().put(original, copy);
        elementCopier.getOriginals().put(copy, original);
        elementCopier.getCopyMap().put(original, copy);
        elementCopier.getReverseCopies().put(copy, original);

        // Iterates a snapshot list, so ownership changes made while copying do not disturb the
        // loop.
        List owned = new ArrayList(original.getAllOwnedElements());
        for (Iterator it = owned.iterator(); it.hasNext();) {
            Object element = it.next();
            // Owned associations are skipped here; cloneAssociation re-creates them from the
            // classifiers' ends.
            if (element instanceof UAssociation) {
                continue;
            }
            if (element instanceof UPackage && !(element instanceof UClassifier)) {
                clonePackage((UPackage) element, copy, false);
            } else if (element instanceof UClassifier) {
                UClassifier classifierCopy = cloneClassifier((UClassifier) element, copy, false);
                // A copy outside the new package is moved into it; a null result is left alone.
                if (classifierCopy != null && classifierCopy.getNamespace() != copy) {
                    new SimplePackage(entityStore).setNamespace(copy, classifierCopy);
                }
            }
        }
        return copy;
    }

    /**
     * 関連の端を複製してよければ true。型の無い端の関連は複製しません (関連クラスも複製しません)。
     */
    protected boolean isAssociationEndCloneable(UAssociationEnd end) {
        // False for any one end makes cloneAssociation drop the whole association.
        return end != null && end.getType() != null && isRelatedElementCloneable(end.getType());
    }

    /**
     * 複製した分類子と element との関係 (関連、汎化、依存) を複製してよければ true。
     * ここではパッケージの外の要素との関係も複製します。
     */
    protected boolean isRelatedElementCloneable(UModelElement element) {
        // Returns true, so relations to outside elements are copied and keep pointing at those
        // originals through substitute.
        return true;
    }

    /**
     * 複製した分類子の関連、汎化、依存を複製します。端が複製されていればその複製を、
     * されていなければ元の要素を結びます。
     */
    private void cloneRelations() {
        Map substitutes = elementCopier.getSubstitutes();
        // Shared with cloneDependencies, so an association reached from both ends, e.g. A–B with
        // both classes copied, is created once.
        Set done = new HashSet();
        // Walks a copy of the key set; entries that are not classifiers are skipped.
        for (Iterator it = new ArrayList(substitutes.keySet()).iterator(); it.hasNext();) {
            Object key = it.next();
            if (!(key instanceof UClassifier)) {
                continue;
            }
            UClassifier original = (UClassifier) key;
            UClassifier copy = (UClassifier) substitutes.get(original);
            for (Iterator ends = original.getAssociationEnds().iterator(); ends.hasNext();) {
                UAssociation association = ((UAssociationEnd) ends.next()).getAssociation();
                if (done.add(association)) {
                    cloneAssociation(association);
                }
            }
            // Each supertype is swapped for its copy when one exists: B extends A inside the
            // package gives B' extends A', while A outside gives B' extends A.
            for (Iterator gs = original.getGeneralizations().iterator(); gs.hasNext();) {
                UGeneralization generalization = (UGeneralization) gs.next();
                if (!isRelatedElementCloneable(generalization.getSupertype())) {
                    continue;
                }
                UGeneralizableElement parent = (UGeneralizableElement) substitute(
                        generalization.getSupertype());
                UGeneralization newGeneralization = new SimpleGeneralization(entityStore)
                        .createGeneralization(parent, copy);
                newGeneralization.setNameString(generalization.getNameString());
                ElementCopier.copyElementDetails(newGeneralization, generalization);
            }
            cloneDependencies(original, copy, done);
        }
    }

    /**
     * Copies dependencies as client first, then as supplier for clients that were not copied.
     */
    private void cloneDependencies(UClassifier original, UClassifier copy, Set done) {
        for (Iterator it = new ArrayList(original.getClientDependencys()).iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            if (dependency instanceof UUsage || !elementCopier.shouldCopyDependency(dependency)) {
                continue;
            }
            // If A depends on B and A is processed first, the dependency goes into done and A'→B'
            // is created; when B comes later, the supplier pass skips it. If B comes first, A is
            // in substitutes and is skipped there instead.
            done.add(dependency);
            // Several suppliers yield one new dependency each.
            for (Iterator ss = dependency.getSupplier().iterator(); ss.hasNext();) {
                UModelElement related = (UModelElement) ss.next();
                if (!isRelatedElementCloneable(related)) {
                    continue;
                }
                UModelElement supplier = substitute(related);
                UDependency newDependency = new SimpleDependency(entityStore)
                        .createDependency(copy, supplier);
                newDependency.setNameString(dependency.getNameString());
                ElementCopier.copyElementDetails(newDependency, dependency);
            }
        }
        // Covers an outside client, e.g. C depends on A gives C→A'.
        for (Iterator it = new ArrayList(original.getSupplierDependencys()).iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            if (dependency instanceof UUsage || done.contains(dependency)
                    || !elementCopier.shouldCopyDependency(dependency)) {
                continue;
            }
            for (Iterator cs = dependency.getClient().iterator(); cs.hasNext();) {
                UModelElement client = (UModelElement) cs.next();
                if (elementCopier.getSubstitutes().containsKey(client)
                        || !isRelatedElementCloneable(client)) {
                    continue; // 複製したクライアントの側で複製する、または複製しない
                }
                UDependency newDependency = new SimpleDependency(entityStore)
                        .createDependency(client, copy);
                newDependency.setNameString(dependency.getNameString());
                ElementCopier.copyElementDetails(newDependency, dependency);
            }
        }
    }

    private void cloneAssociation(UAssociation association) {
        List ends = association.getConnections();
        // Only binary associations that are not association classes are copied.
        if (ends.size() != 2 || association instanceof UAssociationClass) {
            return;
        }
        UClassifier[] types = new UClassifier[ends.size()];
        for (int i = 0; i < ends.size(); i++) {
            UAssociationEnd end = (UAssociationEnd) ends.get(i);
            if (!isAssociationEndCloneable(end)) {
                return;
            }
            types[i] = (UClassifier) substitute(end.getType());
        }
        SimpleAssociation simple = new SimpleAssociation(entityStore);
        // The copy goes into the copy of the owning package if it was copied, otherwise into the
        // original owner if that is a package, otherwise it is created without a namespace.
        UModelElement namespace = substitute(association.getNamespace());
        UAssociation copy = namespace instanceof UPackage
                ? simple.createAssociation((UPackage) namespace, types)
                : simple.createAssociation(types);
        copy.setNameString(association.getNameString());
        ElementCopier.copyElementDetails(copy, association);
        elementCopier.getCopyMap().put(association, copy);
        elementCopier.getReverseCopies().put(copy, association);
        // Ends are copied by index, matching the order of types.
        for (int i = 0; i < ends.size(); i++) {
            elementCopier.copyAssociationEnd((UAssociationEnd) ends.get(i), copy.getConnection(i));
        }
    }

    /**
     * 複製した要素ならその複製、そうでなければ element のまま。
     */
    private UModelElement substitute(UModelElement element) {
        // A miss, or a value that is not a model element, returns element itself.
        Object copy = elementCopier.getSubstitutes().get(element);
        return copy instanceof UModelElement ? (UModelElement) copy : element;
    }
}
