package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

/**
 * モデル要素の種類の判定。データフロー図 (DFD) の要素は "jude.dfd.kind.*" のタグ付き値が "true" の
 * ものとして見分ける。
 */
public class ModelKindUtil {

    /** DFD のプロセスを表すタグ. */
    public static final String DFD_PROCESS_TAG = "jude.dfd.kind.processbox";

    /** DFD の外部エンティティを表すタグ. */
    public static final String DFD_EXTERNAL_ENTITY_TAG = "jude.dfd.kind.external_entity";

    /** DFD のデータストアを表すタグ. */
    public static final String DFD_DATASTORE_TAG = "jude.dfd.kind.datastore";

    /** DFD のデータフローを表すタグ. */
    public static final String DFD_DATAFLOW_TAG = "jude.dfd.kind.dataflow";

    /** DFD の端点を表すタグ. */
    public static final String DFD_ANCHOR_TAG = "jude.dfd.kind.anchor";

    private static final String[] DFD_KIND_TAGS = {
        DFD_PROCESS_TAG, DFD_EXTERNAL_ENTITY_TAG, DFD_DATASTORE_TAG, DFD_DATAFLOW_TAG, DFD_ANCHOR_TAG
    };

    private ModelKindUtil() {
    }

    /**
     * element のタグ付き値のうち tag のもの。無ければ null。
     */
    public static UTaggedValue findTaggedValue(UModelElement element, String tag) {
        return element == null ? null : element.getTaggedValue(tag);
    }

    private static boolean isTagTrue(UModelElement element, String tag) {
        UTaggedValue tv = findTaggedValue(element, tag);
        return tv != null && tv.getValue() != null && "true".equals(tv.getValue().getBody());
    }

    /** トレーサビリティマップ (マインドマップ) を表すタグ. */
    public static final String TRACEABILITY_MAP_TAG = "jude.traceability_map";

    /**
     * トレーサビリティマップ (タグ "jude.traceability_map" が "true" の図) なら true。
     */
    public static boolean isTraceabilityMap(UDiagram diagram) {
        return isTagTrue(diagram, TRACEABILITY_MAP_TAG);
    }

    /** 状態条件 (タイミング図) を表すタグ. */
    public static final String STATE_CONDITION_TAG = "jude.uml.state_condition";

    /**
     * タイミング図の状態条件 (タグ "jude.uml.state_condition" が "true" の制約) なら true。
     */
    public static boolean isStateCondition(UConstraint constraint) {
        return isTagTrue(constraint, STATE_CONDITION_TAG);
    }

    /**
     * 型が状態付き分類子 (UClassifierInState) のオブジェクトフロー状態なら true。
     */
    public static boolean isClassifierInStateType(UModelElement element) {
        return element instanceof UObjectFlowState
                && ((UObjectFlowState) element).getType() instanceof UClassifierInState;
    }

    /**
     * タグ付き値なら true。
     */
    public static boolean isTaggedValue(UElement element) {
        return element instanceof UTaggedValue;
    }

    /**
     * DFD の要素 (プロセス、外部エンティティ、データストア、データフロー、端点) なら true。
     */
    public static boolean isDataFlowElement(UModelElement element) {
        for (int i = 0; i < DFD_KIND_TAGS.length; i++) {
            if (isTagTrue(element, DFD_KIND_TAGS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * DFD のプロセスなら true。
     */
    public static boolean isDataFlowProcess(UModelElement element) {
        return isTagTrue(element, DFD_PROCESS_TAG);
    }

    /**
     * DFD の外部エンティティの種類なら true。
     */
    public static boolean isDfdEntityKind(UModelElement element) {
        return isTagTrue(element, DFD_EXTERNAL_ENTITY_TAG);
    }

    /**
     * DFD のデータストアの種類なら true。
     */
    public static boolean isDfdStoreKind(UModelElement element) {
        return isTagTrue(element, DFD_DATASTORE_TAG);
    }

    /**
     * 外部エンティティ (分類子または図上のノード) なら true。
     */
    public static boolean isExternalEntity(UModelElement element) {
        return isDfdEntityKind(element);
    }

    /**
     * 外部エンティティの分類子なら true。
     */
    public static boolean isExternalEntityClassifier(UModelElement element) {
        return element instanceof UClassifier && isDfdEntityKind(element);
    }

    /**
     * 外部エンティティの図上のノード (オブジェクトフロー状態) なら true。
     */
    public static boolean isExternalEntityNode(UModelElement element) {
        return element instanceof UObjectFlowState && isDfdEntityKind(element);
    }

    /**
     * データストア (分類子または図上のノード) なら true。
     */
    public static boolean isDataStore(UModelElement element) {
        return isDfdStoreKind(element);
    }

    /**
     * データストアの分類子なら true。
     */
    public static boolean isDataStoreClassifier(UModelElement element) {
        return element instanceof UClassifier && isDfdStoreKind(element);
    }

    /**
     * データストアの図上のノード (オブジェクトフロー状態) なら true。
     */
    public static boolean isDataStoreNode(UModelElement element) {
        return element instanceof UObjectFlowState && isDfdStoreKind(element);
    }

    /**
     * 要求 (SysML のステレオタイプ "requirement" を持つ分類子) なら true。
     */
    public static boolean isRequirement(UModelElement element) {
        return element != null && element.hasStereotype("requirement");
    }

    /**
     * テストケース (SysML のステレオタイプ "testCase" を持つ分類子) なら true。
     */
    public static boolean isTestCase(UModelElement element) {
        return element instanceof UClassifier && element.hasStereotype("testCase");
    }

    /**
     * 木や一覧に出さない分類子なら true: 状態付き分類子 (UClassifierInState) はオブジェクトフロー
     * 状態の型として作られるもので、利用者の分類子ではありません。
     */
    public static boolean isHiddenClassifier(UClassifier classifier) {
        return classifier instanceof UClassifierInState;
    }

    /**
     * ブロック (SysML のステレオタイプ "block" を持つ分類子) なら true。
     */
    public static boolean isBlock(UModelElement element) {
        return element != null && element.hasStereotype("block");
    }

    /**
     * 制約ブロック (SysML のステレオタイプ "constraint" を持つ分類子) なら true。
     */
    public static boolean isConstraintBlock(UModelElement element) {
        return element instanceof UClassifier && element.hasStereotype("constraint");
    }

    /** マインドマップのテンプレートを表すタグ. */
    public static final String MINDMAP_TEMPLATE_TAG = "jude.mindmap_template";

    /**
     * マインドマップのテンプレート (タグ "jude.mindmap_template" が "true" の図) なら true。
     */
    public static boolean isMindMapTemplate(UDiagram diagram) {
        return isTagTrue(diagram, MINDMAP_TEMPLATE_TAG);
    }

    /**
     * マインドマップ図なら true。
     */
    public static boolean isMindMapDiagram(UDiagram diagram) {
        return diagram instanceof UMindMapDiagram;
    }

    /**
     * 入力ピン (入力ピンの図要素で描かれたオブジェクトフロー状態) なら true。
     */
    public static boolean isInputPin(UObjectFlowState state) {
        return hasPresentation(state, IInputPinPresentation.class);
    }

    /**
     * 出力ピン (出力ピンの図要素で描かれたオブジェクトフロー状態) なら true。
     */
    public static boolean isOutputPin(UObjectFlowState state) {
        return hasPresentation(state, IOutputPinPresentation.class);
    }

    private static boolean hasPresentation(UModelElement element, Class type) {
        if (element == null || element.getPresentations() == null) {
            return false;
        }
        for (Object p : element.getPresentations()) {
            if (type.isInstance(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DFD の図上のノード (外部エンティティまたはデータストアのオブジェクトフロー状態) なら true。
     */
    public static boolean isDataFlowNode(UModelElement element) {
        return isExternalEntityNode(element) || isDataStoreNode(element);
    }

    /**
     * アクティビティ図のオブジェクトノード (型が状態付き分類子で、DFD の要素でないオブジェクトフロー状態)
     * なら true。
     */
    public static boolean isObjectNode(UModelElement element) {
        return isClassifierInStateType(element) && !isDataFlowElement(element);
    }

    /**
     * 図要素がスタイル "refer.id" でモデル要素を指す図 (トレーサビリティマップ) なら true。
     */
    public static boolean isReferringDiagram(UDiagram diagram) {
        return isTraceabilityMap(diagram);
    }

    /**
     * 要求インターフェイス (ステレオタイプ "use" の使用依存の供給者であるインターフェイス) なら true。
     */
    public static boolean isRequiredInterface(UClassifier classifier) {
        if (classifier == null || !classifier.hasStereotype("interface")) {
            return false;
        }
        for (Object o : classifier.getSupplierDependencys()) {
            if (o instanceof UUsage && StereotypeUtil.isUsage(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ビジネスアクター (ステレオタイプ "actor" と "business" を持つ分類子) なら true。
     */
    public static boolean isBusinessActor(UClassifier classifier) {
        return classifier != null && classifier.hasStereotype("actor")
                && classifier.hasStereotype("business");
    }

    /**
     * ER のエンティティの型名 (エンティティに付けた最初のステレオタイプの名前)。
     * 型の色 (er.entity.type.name.N / er.entity.type.color.N) を選ぶのに使います。
     *
     * @param entity エンティティ (null 可)
     * @return 型名。型 (ステレオタイプ) が無ければ null
     */
    public static String getEntityTypeName(JP.co.obnevio.caddies.er.EREntity entity) {
        if (entity == null || entity.getStereotypes().isEmpty()) {
            return null;
        }
        Object first = entity.getStereotypes().get(0);
        return ((JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype) first).getNameString();
    }
}
