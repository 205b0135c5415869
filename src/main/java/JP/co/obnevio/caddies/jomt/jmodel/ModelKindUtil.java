package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jview.IconResourceUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import javax.swing.Icon;
import javax.swing.ImageIcon;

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
     * 型が (状態付きでない) 分類子を指すオブジェクトフロー状態なら true。
     */
    public static boolean isObjectFlowRef(UModelElement element) {
        return element instanceof UObjectFlowState
                && ((UObjectFlowState) element).getType() != null
                && !(((UObjectFlowState) element).getType() instanceof UClassifierInState);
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
     * どの要素にも付いていない (制約される要素を持たない) 制約なら true。
     */
    public static boolean isStandaloneConstraint(UConstraint constraint) {
        return constraint.getConstrainedElements().isEmpty();
    }

    /**
     * 隠蔽された依存関係 (同じ要素の図要素どうしを結ぶ、線を描かない依存関係) なら true。
     */
    public static boolean isHiddenDependency(UDependency dependency) {
        return SimpleDependency.isHideDependency(dependency);
    }

    /**
     * 要素の複製で複製してよい依存関係なら true: 隠蔽された依存関係は、図要素どうしの結び付きで
     * あって別の要素へ写せないので複製しません。
     */
    public static boolean isCopyableDependency(UDependency dependency) {
        return dependency != null && !SimpleDependency.isHideDependency(dependency);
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
     * 利用者の図として扱わない図なら true: マインドマップのテンプレート (その上のトピックには
     * スタイルも当てない) は、比較やマージの対象から外す。
     */
    public static boolean isExcluded(UDiagram diagram) {
        return isMindMapTemplate(diagram);
    }

    /**
     * 参照モデルの一覧から外すパッケージなら true: ER のデータ型モデルはプログラムが ER モデルの下に
     * 作るもので、構造ツリーにも出さない。中のデータ型はそれぞれの ID で参照する。
     */
    public static boolean isExcludedPackage(UPackage pkg) {
        return SimpleModel.isERDataTypeModel(pkg);
    }

    /**
     * 利用者の図として一覧に出すマインドマップ (テンプレートでないもの) なら true。
     */
    public static boolean isTargetDiagram(UMindMapDiagram diagram) {
        return !isExcluded(diagram);
    }

    /**
     * モデルから切り離された図 (どの名前空間にも属さない図) なら true。
     */
    public static boolean isSeparated(UDiagram diagram) {
        return diagram.getNamespace() == null;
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

    /** 要求の ID を持つタグ (要求テーブルの取り込みが書く). */
    public static final String REQUIREMENT_ID_TAG = "jude.require.id";

    /** 要求のテキストを持つタグ (要求テーブルの取り込みが書く). */
    public static final String REQUIREMENT_TEXT_TAG = "jude.require.text";

    /** 遷移の重みを持つタグ (図には "{weight=値}" と出る). */
    public static final String WEIGHT_TAG = "weight";

    private static String getTaggedValueString(UModelElement element, String tag) {
        UTaggedValue tv = findTaggedValue(element, tag);
        if (tv == null || tv.getValue() == null || tv.getValue().getBody() == null) {
            return "";
        }
        return tv.getValue().getBody();
    }

    /**
     * 要求の ID (タグ "jude.require.id" の値)。無ければ空文字列。
     */
    public static String getRequirementId(UModelElement element) {
        return getTaggedValueString(element, REQUIREMENT_ID_TAG);
    }

    /**
     * 要求のテキスト (タグ "jude.require.text" の値)。無ければ空文字列。
     */
    public static String getRequirementText(UModelElement element) {
        return getTaggedValueString(element, REQUIREMENT_TEXT_TAG);
    }

    /**
     * タグ付き値の値だけを出すラベル (キーがタグ名: DFD の ID "jude.dfd.id" と担当 "jude.dfd.operation"、
     * 要求の ID とテキスト) なら true。
     */
    public static boolean isTaggedValueLabel(PresentationHolder holder) {
        Object key = holder.getLabelKey();
        return "jude.dfd.id".equals(key) || "jude.dfd.operation".equals(key)
                || REQUIREMENT_ID_TAG.equals(key) || REQUIREMENT_TEXT_TAG.equals(key);
    }

    /**
     * タグ付き値をキーと値で ("{weight=値}" の形で) 出すラベル (キーが遷移の重みのタグ) なら true。
     */
    public static boolean isTaggedValueKeyLabel(PresentationHolder holder) {
        return WEIGHT_TAG.equals(holder.getLabelKey());
    }

    /**
     * 遷移の重みを表すタグ付き値 (タグ "weight")。無ければ null。
     */
    public static UTaggedValue getWeight(UTransition transition) {
        return findTaggedValue(transition, WEIGHT_TAG);
    }

    /**
     * DFD のデータフロー (タグ "jude.dfd.kind.dataflow" が "true" の遷移) なら true。
     */
    public static boolean isDataFlow(UTransition transition) {
        return isTagTrue(transition, DFD_DATAFLOW_TAG);
    }

    /**
     * タイミング図の状態の線を、次の時間単位の同じ状態まで斜めにつなぐなら true。
     */
    public static boolean isContinuous(UStateInvariant invariant) {
        return invariant != null && invariant.isContinuous();
    }

    /**
     * テンプレート (テンプレート引数を持つ分類子) なら true。
     */
    public static boolean isTemplate(UClassifier classifier) {
        return classifier != null && classifier.getOwnedTemplateSignature() != null
                && !classifier.getOwnedTemplateSignature().getOwnedParameters().isEmpty();
    }

    private static UClassifierInState getClassifierInStateType(UModelElement element) {
        if (element instanceof UObjectFlowState
                && ((UObjectFlowState) element).getType() instanceof UClassifierInState) {
            return (UClassifierInState) ((UObjectFlowState) element).getType();
        }
        return null;
    }

    /**
     * 型が分類子を持つ状態付き分類子 (UClassifierInState) のオブジェクトフロー状態なら true。
     */
    public static boolean isTypedByClassifier(UModelElement element) {
        UClassifierInState type = getClassifierInStateType(element);
        return type != null && type.getType() != null;
    }

    /**
     * 型が状態を指定しない状態付き分類子のオブジェクトフロー状態 (クラスのオブジェクトノード) なら true。
     */
    public static boolean isTypedByClassifierInState(UModelElement element) {
        UClassifierInState type = getClassifierInStateType(element);
        return type != null && type.getInStates().isEmpty();
    }

    /**
     * 型が状態を一つ以上指定した状態付き分類子のオブジェクトフロー状態なら true。
     */
    public static boolean isTypedByClassifierInStates(UModelElement element) {
        UClassifierInState type = getClassifierInStateType(element);
        return type != null && !type.getInStates().isEmpty();
    }

    /**
     * 編集を限る図 (今開いているプロジェクトの外の、比較などで一時に読んだ図) なら true。
     * プロジェクトが開いていなければ false。
     */
    public static boolean isRestrictedDiagram(UDiagram diagram) {
        if (diagram == null || AppContext.projectManager == null
                || AppContext.projectManager.getCurrentProject() == null
                || AppContext.projectManager.getCurrentProject().doc == null) {
            return false;
        }
        return !AppContext.projectManager.getCurrentProject().doc.contains(diagram);
    }

    /**
     * 遷移の名前の文字列から中括弧 "{...}" の部分を除くなら true。重み (タグ "weight") を持つ遷移は、
     * 重みを名前とは別のラベルで "{weight=値}" と描くので、名前の側からは除く。
     */
    public static boolean shouldRemoveMiddleBracket(UTransition transition) {
        return getWeight(transition) != null;
    }

    /** 種類: 下のどれでもない分類子. */
    public static final int KIND_OTHER = 0;

    /** 種類: 要求. */
    public static final int KIND_REQUIREMENT = 1;

    /** 種類: 制約ブロック. */
    public static final int KIND_CONSTRAINT_BLOCK = 2;

    /** 種類: ブロック. */
    public static final int KIND_BLOCK = 3;

    /** 種類: ER のエンティティ. */
    public static final int KIND_ER_ENTITY = 4;

    /**
     * 分類子の種類 (KIND_*)。汎化は同じ種類の分類子の間にだけ引ける。
     */
    public static int getModelKind(UClassifier classifier) {
        if (isRequirement(classifier)) {
            return KIND_REQUIREMENT;
        }
        if (isConstraintBlock(classifier)) {
            return KIND_CONSTRAINT_BLOCK;
        }
        if (isBlock(classifier)) {
            return KIND_BLOCK;
        }
        if (classifier instanceof JP.co.obnevio.caddies.er.EREntity) {
            return KIND_ER_ENTITY;
        }
        return KIND_OTHER;
    }

    /**
     * 値型 (SysML のステレオタイプ "valueType" を持つ分類子) なら true。
     */
    public static boolean isValueType(UClassifier classifier) {
        return classifier != null && classifier.hasStereotype("valueType");
    }

    /**
     * フロー仕様 (SysML のステレオタイプ "flowSpecification" を持つ分類子) なら true。
     */
    public static boolean isFlowSpecification(UClassifier classifier) {
        return classifier != null && classifier.hasStereotype("flowSpecification");
    }

    /**
     * 列挙型 (ステレオタイプ "enumeration" を持つ分類子) なら true。
     */
    public static boolean isEnumeration(UElement element) {
        return element instanceof UClassifier && ((UClassifier) element).hasStereotype("enumeration");
    }

    /**
     * 列挙リテラル (列挙型の構造的特徴のうち、属性でも関連端でもないもの) なら true。
     */
    public static boolean isEnumerationLiteral(UElement element) {
        return element instanceof UStructuralFeature && !(element instanceof UAttribute)
                && !(element instanceof UAssociationEnd)
                && isEnumeration(((UStructuralFeature) element).getOwner());
    }

    /**
     * ER モデルだけのための分類子 (ER のエンティティ) なら true。クラスの一覧には出さず、
     * ER 図と SQL の書き出しが扱います。
     */
    public static boolean isModelOnlyClassifier(UClassifier classifier) {
        return classifier instanceof JP.co.obnevio.caddies.er.EREntity;
    }

    /**
     * 要求図の分類子 (要求、テストケース) なら true。クラスの一覧には出さず、要求テーブルが扱います。
     */
    public static boolean isSystemClassifier(UClassifier classifier) {
        return isRequirement(classifier) || isTestCase(classifier);
    }

    /**
     * DFD の分類子 (外部エンティティ、データストア) なら true。クラスの一覧には出しません。
     */
    public static boolean isExternalClassifier(UClassifier classifier) {
        return isExternalEntityClassifier(classifier) || isDataStoreClassifier(classifier);
    }

    /** ER のドメインを表すタグ. */
    public static final String ER_DOMAIN_TAG = "jude.er.domain";

    /**
     * ER のドメイン (タグ付き値 "jude.er.domain" が "true" の分類子) なら true。
     */
    public static boolean isDomain(UClassifier classifier) {
        UTaggedValue tv = findTaggedValue(classifier, ER_DOMAIN_TAG);
        return tv != null && tv.getValue() != null && "true".equals(tv.getValue().getBody());
    }

    /**
     * ER モデルの要素 (ER エンティティか、ER モデルの下にあるドメイン・データ型などの分類子) なら true。
     */
    public static boolean isERElement(UClassifier classifier) {
        if (classifier instanceof EREntity) {
            return true;
        }
        for (UNamespace ns = classifier == null ? null : classifier.getNamespace(); ns != null; ns = ns.getNamespace()) {
            if (SimpleModel.isERModel(ns)) {
                return true;
            }
        }
        return false;
    }

    /**
     * どれかの図に表示されている (プレゼンテーションを持つ) サブアクティビティ状態なら true。
     * 表示されていないものは補正で循環や包含の判定から外す。
     */
    public static boolean isActiveSubactivity(UModelElement element) {
        return element instanceof USubactivityState && !element.getPresentations().isEmpty();
    }

    /**
     * 要求の関係 (deriveReqt, copy, satisfy, verify, refine, trace のステレオタイプを持つ依存関係)
     * なら true。利用者が引いた関係なので、補正で名前空間を移したり取り除いたりしない。
     */
    public static boolean isSpecialDependency(UDependency dependency) {
        return StereotypeUtil.isDeriveReqt(dependency) || StereotypeUtil.isCopy(dependency)
                || StereotypeUtil.isSatisfy(dependency) || StereotypeUtil.isVerify(dependency)
                || StereotypeUtil.isRefine(dependency) || StereotypeUtil.isTrace(dependency);
    }

    /**
     * 要素の種類のアイコン (構造ツリーに出すもの) の画像のパス ("/JP/.../icons/class.png" など)。
     * モデル要素でないもの、アイコンの無いものは null。
     */
    public static String getIconPath(Object item) {
        if (!(item instanceof UElement)) {
            return null;
        }
        Icon icon = new IconResourceUtil().getIcon((UElement) item, false, false);
        String url = icon instanceof ImageIcon ? ((ImageIcon) icon).getDescription() : null;
        if (url == null) {
            return null;
        }
        int i = url.indexOf(JomtUtilities2.ICON_PATH);
        return i < 0 ? url : url.substring(i);
    }
}
