/*
 * Edits classifiers: creating them in a namespace, listing attributes and enumeration literals,
 * setting visibility on the namespace ownership, and reordering attributes and operations by
 * swapping neighbours and rewriting the whole feature list. Removal cascades through associations
 * typed by the classifier, generalizations in both directions and owned features before the base
 * removal runs. Static helpers walk generalization trees to find instance slots and call actions
 * that would lose their attribute or operation when a generalization is removed or re-targeted.
 * Other static helpers find classifiers bound through templates. ER domain settings are kept as
 * tagged values.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.List;

/**
 * 分類子のエディタ。属性と操作の並び、可視性を編集し、取り除くときは関連・汎化・特性も合わせて取り除く。
 */
public class SimpleClassifier extends SimpleNamespace {

    public SimpleClassifier() {
    }

    public SimpleClassifier(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleClassifier(EntityStore entityStore, UClassifier classifier) {
        super(entityStore, classifier);
    }

    public UClassifier getClassifier() {
        return (UClassifier) uElement;
    }

    /**
     * namespace に名前 name のクラスを作る。同じ名前のクラスがあれば UMLSemanticsException。
     */
    public UClassifier createClassifier(UNamespace namespace, String name) {
        // The name is set before checkName so it can be compared. If checkName throws, nothing has
        // yet been stored or added to the namespace.
        UClassifier classifier = new UClassImp();
        classifier.setNameString(name == null ? "" : name);
        checkName(namespace, classifier);
        addToStore(classifier);
        setElement(classifier);
        setNamespace(namespace, classifier);
        return classifier;
    }

    /**
     * 名前 (文字列)。
     */
    public String getName() {
        return getClassifier().getNameString();
    }

    /**
     * 属性 (UAttribute) の一覧。関連端などの他の構造的特性は含まない。
     */
    public List getAttributes() {
        List result = new ArrayList();
        // Filters only the direct structural features, in their stored order; inherited attributes
        // are not included here.
        for (Iterator it = getClassifier().getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (feature instanceof UAttribute) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * 列挙リテラルの一覧: 構造的特性のうち属性 (UAttribute) でも関連端でもないもの。
     */
    public List getEnumerationLiterals() {
        List result = new ArrayList();
        for (Iterator it = getClassifier().getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            // Everything that is neither an attribute nor an association end counts, so any other
            // structural feature kind also appears here.
            if (!(feature instanceof UAttribute) && !(feature instanceof UAssociationEnd)) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * 属性の一覧。汎化の親から受け継ぐ属性も (親の側を後に) 含む。
     */
    public List getAllAttributes() {
        List result = new ArrayList();
        // Example: C has [c1] and generalizes to B with [b1], which generalizes to A with [a1];
        // the result is [c1, b1, a1].
        collectAttributes(getClassifier(), result, new ArrayList());
        return result;
    }

    private static void collectAttributes(UClassifier classifier, List result, List visited) {
        // The visited list stops the walk on cyclic generalizations. In a diamond, it also
        // collects a shared ancestor's attributes only once, on the first depth-first visit.
        if (visited.contains(classifier)) {
            return;
        }
        visited.add(classifier);
        for (Iterator it = classifier.getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (feature instanceof UAttribute) {
                result.add(feature);
            }
        }
        // Parents are walked depth-first in generalization order, after this classifier's own
        // attributes. Supertypes that are not classifiers are skipped.
        for (Iterator it = classifier.getGeneralizations().iterator(); it.hasNext();) {
            Object parent = ((UGeneralization) it.next()).getSupertype();
            if (parent instanceof UClassifier) {
                collectAttributes((UClassifier) parent, result, visited);
            }
        }
    }

    /**
     * 名前空間の中での可視性。名前空間に属していなければ null。
     */
    public UVisibilityKind getVisibility() {
        UElementOwnership ownership = getClassifier().getNamespaceOwnership();
        // Visibility is stored on the ownership link, not on the classifier.
        return ownership == null ? null : ownership.getVisibility();
    }

    /**
     * 名前空間の中での可視性を設定する。名前空間に属していなければ何もしない。
     */
    public void setVisibility(UVisibilityKind visibility) {
        UElementOwnership ownership = getClassifier().getNamespaceOwnership();
        if (ownership != null) {
            ownership.setVisibility(visibility);
        }
    }

    /**
     * 属性を一つ前に移す。先頭なら何もしない。
     */
    public void upAttribute(UAttribute attribute) {
        moveStructuralFeature(attribute, -1);
    }

    /**
     * 属性を一つ後に移す。末尾なら何もしない。
     */
    public void downAttribute(UAttribute attribute) {
        moveStructuralFeature(attribute, 1);
    }

    /**
     * 操作を一つ前に移す。先頭なら何もしない。
     */
    public void upOperation(UOperation operation) {
        moveBehavioralFeature(operation, -1);
    }

    /**
     * 操作を一つ後に移す。末尾なら何もしない。
     */
    public void downOperation(UOperation operation) {
        moveBehavioralFeature(operation, 1);
    }

    private void moveStructuralFeature(UFeature feature, int step) {
        // Structural and behavioral features are kept in separate lists. An attribute therefore
        // swaps only with its structural neighbour, whether that is an attribute, an end or a
        // literal, and an operation swaps only with behavioral ones.
        List order = reorder(getClassifier().getStructuralFeatures(), feature, step);
        if (order == null) {
            return;
        }
        UClassifier classifier = getClassifier();
        // The new order is applied by clearing the list and re-adding every feature from the
        // reordered copy.
        classifier.removeAllStructuralFeatures();
        for (Iterator it = order.iterator(); it.hasNext();) {
            classifier.addStructuralFeature(
                    (JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature) it.next());
        }
    }

    private void moveBehavioralFeature(UFeature feature, int step) {
        List order = reorder(getClassifier().getBehavioralFeatures(), feature, step);
        if (order == null) {
            return;
        }
        UClassifier classifier = getClassifier();
        classifier.removeAllBehavioralFeatures();
        for (Iterator it = order.iterator(); it.hasNext();) {
            classifier.addBehavioralFeature(
                    (JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature) it.next());
        }
    }

    /**
     * features の中で feature を step だけ動かした並び。動かせなければ null。
     */
    private static List reorder(List features, Object feature, int step) {
        // Example: with features [p, q, r], moving r by step 1 gives index 2 and target 3, which
        // is past the end, so the method returns null and nothing moves. Moving r by step -1 gives
        // [p, r, q]. A feature not in the list gives index -1 and null.
        int index = features.indexOf(feature);
        int target = index + step;
        if (index < 0 || target < 0 || target >= features.size()) {
            return null;
        }
        List order = new ArrayList(features);
        order.set(index, order.get(target));
        order.set(target, feature);
        return order;
    }

    /**
     * 分類子を取り除く。この分類子を端の型に持つ関連、汎化、属性と操作を取り除いてから、
     * 所有する要素とこの分類子を取り除く。
     */
    public void remove() {
        UClassifier classifier = getClassifier();
        // Associations are gathered first, without duplicates, because removing one can detach its
        // ends from this classifier and change the list being walked. An association with several
        // ends typed by this classifier appears only once.
        List associations = new ArrayList();
        for (Iterator it = classifier.getAssociationEnds().iterator(); it.hasNext();) {
            UAssociation association = ((UAssociationEnd) it.next()).getAssociation();
            if (association != null && !associations.contains(association)) {
                associations.add(association);
            }
        }
        for (Iterator it = associations.iterator(); it.hasNext();) {
            SimpleUmlUtil.createSimpleUml(entityStore, (UAssociation) it.next()).remove();
        }
        // Generalizations where this classifier is the child and where it is the parent are both
        // removed, from a copy taken before any removal.
        List generalizations = new ArrayList(classifier.getGeneralizations());
        generalizations.addAll(classifier.getSpecializations());
        for (Iterator it = generalizations.iterator(); it.hasNext();) {
            SimpleUmlUtil.createSimpleUml(entityStore, (UGeneralization) it.next()).remove();
        }
        // Features are copied first and each is removed through its own editor. If a feature still
        // names this classifier as its owner afterwards, it is detached here so none stays behind.
        List features = new ArrayList(classifier.getStructuralFeatures());
        features.addAll(classifier.getBehavioralFeatures());
        for (Iterator it = features.iterator(); it.hasNext();) {
            UFeature feature = (UFeature) it.next();
            SimpleUml editor = SimpleUmlUtil.createSimpleUml(entityStore, feature);
            editor.remove();
            if (feature.getOwner() == classifier) {
                classifier.removeFeature(feature);
                feature.setOwner(null);
            }
        }
        // This runs last, so the namespace-level removal sees a classifier already stripped of its
        // relations and features.
        super.remove();
    }

    /**
     * テンプレート template を束縛した分類子 (template のシグニチャの束縛の、束縛された側の分類子)。
     * テンプレートでなければ空。
     */
    public static List<UClassifier> getBoundClassifiers(UClassifier template) {
        List<UClassifier> result = new ArrayList<UClassifier>();
        // A null template, or one without a signature, yields an empty list rather than null.
        // Bound elements that are not classifiers are skipped, and each classifier is listed once.
        if (template == null || template.getOwnedTemplateSignature() == null) {
            return result;
        }
        for (Iterator it = template.getOwnedTemplateSignature().getTemplateBindings().iterator(); it.hasNext();) {
            Object bound = ((UTemplateBinding) it.next()).getBoundElement();
            if (bound instanceof UClassifier && !result.contains(bound)) {
                result.add((UClassifier) bound);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- ER domains

    /**
     * ER のドメインなら true (ModelKindUtil.isDomain)。
     */
    public boolean isDomain() {
        return ModelKindUtil.isDomain(getClassifier());
    }

    /**
     * ER のドメインであるかを設定する (タグ付き値 "jude.er.domain")。
     */
    public void setIsDomain(boolean domain) {
        if (domain) {
            // Turning the flag off removes the tag instead of storing false.
            setTaggedValue(ModelKindUtil.ER_DOMAIN_TAG, "true");
        } else {
            removeTaggedValue(ModelKindUtil.ER_DOMAIN_TAG);
        }
    }

    /**
     * ドメインの型 (ER データ型の名前)。設定されていなければ null。
     */
    public String getERDomainType() {
        UTaggedValue tv = getTaggedValue(ER_DOMAIN_TYPE_TAG);
        // A missing tag and a tag without a value both give null.
        return tv == null || tv.getValue() == null ? null : tv.getValue().getBody();
    }

    /**
     * ドメインの型 (ER データ型の名前) を設定する。null か "" なら取り除く。
     */
    public void setERDomainType(String type) {
        setOrRemoveTaggedValue(ER_DOMAIN_TYPE_TAG, type);
    }

    /**
     * ER データ型の長さの指定 (ERUtilities.OPTIONAL など) を設定する。
     */
    public void setERDataTypeLength(String length) {
        setOrRemoveTaggedValue(ER_DATATYPE_LENGTH_TAG, length);
    }

    /**
     * ER データ型の精度の指定 (ERUtilities.OPTIONAL など) を設定する。
     */
    public void setERDataTypePrcision(String precision) {
        setOrRemoveTaggedValue(ER_DATATYPE_PRECISION_TAG, precision);
    }

    /** ドメインの型を持つタグ. */
    public static final String ER_DOMAIN_TYPE_TAG = "jude.er.domain.type";

    /** ER データ型の長さの指定を持つタグ. */
    public static final String ER_DATATYPE_LENGTH_TAG = "jude.er.datatype.length";

    /** ER データ型の精度の指定を持つタグ. */
    public static final String ER_DATATYPE_PRECISION_TAG = "jude.er.datatype.precision";

    // ---------------------------------------------------------------- references through inheritance

    /**
     * elements にある汎化を取り除くと参照先を失うモデル要素。汎化の子とその子孫のインスタンスの
     * スロット (UAttributeLink) のうち、親とその先祖の属性を指すものと、子とその子孫を基底に持つ
     * 分類子ロールが受けるメッセージのアクション (UAction) のうち、親とその先祖の操作を呼ぶもの。
     * 子が同じ特性を別の汎化でも受け継ぐ場合は数えない。
     */
    public static List<UModelElement> getModelsWithReferenceRemovedByInheritanceRemoval(Collection elements) {
        // Example: child C generalizes to P (being removed) and to Q. P holds x, Q holds y, and
        // both generalize to R, which holds z. lost starts as {x, z} from P's chain. Q's chain {y,
        // z} is then subtracted, leaving {x}. Only slots and call actions of C and its descendants
        // that point at x are reported.
        List<UModelElement> result = new ArrayList<UModelElement>();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object o = it.next();
            if (!(o instanceof UGeneralization)) {
                continue;
            }
            UGeneralization generalization = (UGeneralization) o;
            // Non-generalization elements are skipped, as are generalizations whose ends are not
            // both classifiers.
            if (!(generalization.getSubtype() instanceof UClassifier)
                    || !(generalization.getSupertype() instanceof UClassifier)) {
                continue;
            }
            UClassifier child = (UClassifier) generalization.getSubtype();
            Set lost = new HashSet();
            collectFeatures((UClassifier) generalization.getSupertype(), lost, new HashSet());
            // 残る汎化で受け継ぐ特性は失われない
            removeKeptThroughOthers(child, generalization, elements, lost);
            // All generalizations add to one shared list, and collectReferencesTo adds each slot
            // or action only once.
            collectReferencesTo(child, lost, result);
        }
        return result;
    }

    /**
     * child とその子孫のインスタンスのスロットと、それらを基底に持つ分類子ロールが受けるメッセージの
     * アクションのうち、features の属性・操作を指すものを result に加える。
     */
    static void collectReferencesTo(UClassifier child, Set features, List result) {
        // When nothing can be lost, the walk over instances and messages is skipped.
        if (features.isEmpty()) {
            return;
        }
        // An insertion-ordered set holds the child first, then its descendants depth-first, so the
        // result order follows the hierarchy.
        Set subtypes = new LinkedHashSet();
        collectSubtypes(child, subtypes);
        for (Iterator cs = subtypes.iterator(); cs.hasNext();) {
            UClassifier classifier = (UClassifier) cs.next();
            // Looks at the instances classified by each classifier and reports every slot whose
            // attribute is in features.
            for (Iterator is = classifier.getClassifierInv().iterator(); is.hasNext();) {
                UInstance instance = (UInstance) is.next();
                for (Iterator ss = instance.getAllSlots().iterator(); ss.hasNext();) {
                    UAttributeLink slot = (UAttributeLink) ss.next();
                    if (features.contains(slot.getAttribute()) && !result.contains(slot)) {
                        result.add(slot);
                    }
                }
            }
            for (Iterator rs = classifier.getBaseInv().iterator(); rs.hasNext();) {
                Object role = rs.next();
                // Only base-referring elements that are message ends are considered. The actions
                // of the messages they receive are checked against the operations in features.
                if (!(role instanceof UMessageEnd)) {
                    continue;
                }
                for (Iterator ms = ((UMessageEnd) role).getReceiverInvs().iterator(); ms.hasNext();) {
                    UAction action = ((UMessage) ms.next()).getAction();
                    // An action with no operation, or one that calls an operation outside
                    // features, is not reported.
                    if (action != null && features.contains(action.getOperation()) && !result.contains(action)) {
                        result.add(action);
                    }
                }
            }
        }
    }

    /**
     * 汎化 relationship の親を parent に替えると、子とその子孫のスロットやアクションが受け継いだ
     * 属性・操作を失うなら true (前の親から受け継ぎ、parent からも残る汎化からも受け継がないもの)。
     */
    public static boolean willDeleteReferenceWithReplaceParentOfInherited(URelationship relationship, UClassifier parent) {
        if (!(relationship instanceof UGeneralization)) {
            return false;
        }
        UGeneralization generalization = (UGeneralization) relationship;
        if (!(generalization.getSubtype() instanceof UClassifier)
                || !(generalization.getSupertype() instanceof UClassifier)) {
            return false;
        }
        UClassifier child = (UClassifier) generalization.getSubtype();
        Set lost = new HashSet();
        // lost is everything reachable from the current parent, minus everything reachable from
        // the new parent, minus what the child's other generalizations still supply. Example: an
        // old parent P with {x, z} and a new parent Q with {z} leave only x lost. A null parent
        // subtracts nothing, just as for plain removal.
        collectFeatures((UClassifier) generalization.getSupertype(), lost, new HashSet());
        if (parent != null) {
            Set kept = new HashSet();
            collectFeatures(parent, kept, new HashSet());
            lost.removeAll(kept);
        }
        // An empty removed set means every other generalization of the child is treated as kept.
        removeKeptThroughOthers(child, generalization, Collections.EMPTY_SET, lost);
        List result = new ArrayList();
        collectReferencesTo(child, lost, result);
        return !result.isEmpty();
    }

    /**
     * 汎化 relationship の子を child に替えると、前の子とその子孫のスロットやアクションが受け継いだ
     * 属性・操作を失うなら true。
     */
    public static boolean willDeleteReferenceWithReplaceChildOfInherited(URelationship relationship, UClassifier child) {
        // Keeping the same child changes nothing. Otherwise the old child loses the link just as
        // if the generalization were removed, so the removal check is reused.
        if (!(relationship instanceof UGeneralization)
                || ((UGeneralization) relationship).getSubtype() == child) {
            return false;
        }
        return !getModelsWithReferenceRemovedByInheritanceRemoval(Collections.singleton(relationship)).isEmpty();
    }

    private static void removeKeptThroughOthers(UClassifier child, UGeneralization generalization, Collection removed, Set lost) {
        // Another generalization keeps its features only if it is not itself being removed. Its
        // supertype's whole chain is then subtracted from lost.
        for (Iterator gs = child.getGeneralizations().iterator(); gs.hasNext();) {
            UGeneralization other = (UGeneralization) gs.next();
            if (other != generalization && !removed.contains(other)
                    && other.getSupertype() instanceof UClassifier) {
                Set kept = new HashSet();
                collectFeatures((UClassifier) other.getSupertype(), kept, new HashSet());
                lost.removeAll(kept);
            }
        }
    }

    private static void collectFeatures(UClassifier classifier, Set features, Set visited) {
        // Set.add returns false for a classifier already seen, which ends the walk on cycles and
        // at shared ancestors.
        if (!visited.add(classifier)) {
            return;
        }
        // Structural and behavioral features are gathered together, so attributes and operations
        // are tracked in one set.
        features.addAll(classifier.getStructuralFeatures());
        features.addAll(classifier.getBehavioralFeatures());
        for (Iterator it = classifier.getGeneralizations().iterator(); it.hasNext();) {
            Object parent = ((UGeneralization) it.next()).getSupertype();
            if (parent instanceof UClassifier) {
                collectFeatures((UClassifier) parent, features, visited);
            }
        }
    }

    private static void collectSubtypes(UClassifier classifier, Set subtypes) {
        // The start classifier is added as well, so collectReferencesTo covers the child itself
        // and not only its descendants.
        if (!subtypes.add(classifier)) {
            return;
        }
        for (Iterator it = classifier.getSpecializations().iterator(); it.hasNext();) {
            Object child = ((UGeneralization) it.next()).getSubtype();
            if (child instanceof UClassifier) {
                collectSubtypes((UClassifier) child, subtypes);
            }
        }
    }

    /**
     * テンプレートの引数として classifier を使っている分類子 (束縛の実引数に classifier がある、
     * 束縛された側の分類子)。
     */
    public static List<UClassifier> collectTemplateInvClassfiers(UClassifier classifier) {
        List<UClassifier> result = new ArrayList<UClassifier>();
        // Because the method is static, it scans every entity in the shared store from
        // SimpleUmlUtil, not this editor's store. A missing store or a null classifier gives an
        // empty list.
        EntityStore store = SimpleUmlUtil.getEntityStore();
        if (store == null || classifier == null) {
            return result;
        }
        for (Iterator it = store.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (!(entity instanceof UTemplateBinding)) {
                continue;
            }
            UTemplateBinding binding = (UTemplateBinding) entity;
            for (Iterator ps = binding.getParameterSubstition().iterator(); ps.hasNext();) {
                UTemplateParameterSubstition substitution = (UTemplateParameterSubstition) ps.next();
                // A binding contributes its bound classifier when any of its substitutions lists
                // classifier among its actual arguments. The result holds each classifier once.
                if (substitution.getActual().contains(classifier)
                        && binding.getBoundElement() instanceof UClassifier
                        && !result.contains(binding.getBoundElement())) {
                    result.add((UClassifier) binding.getBoundElement());
                }
            }
        }
        return result;
    }
}
