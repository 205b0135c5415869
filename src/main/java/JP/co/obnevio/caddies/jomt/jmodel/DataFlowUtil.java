/*
 * Classifies activity-diagram elements as data flow diagram parts by reading tagged values through
 * ModelKindUtil. A diagram counts as a data flow diagram, and a subactivity state, object flow
 * state or final state counts as a process box, external entity, data store or anchor, only when
 * the matching tag's body equals "true". Nested data flow diagrams are linked through a state
 * machine's submachine-inverse list, which the parent, parent process box and root lookups follow.
 * The remaining helpers collect and sort process boxes, keep transition ends well formed and
 * resolve the classifier behind an entity or store.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * データフロー図関連のユーティリティクラスです。
 *
 */
public class DataFlowUtil {

    /**
     * デマルコ記法を表すクラス定数です。
     */
    public static final String DATA_FLOW_DIAGRAM_NOTATION_DEMARCO = "DeMarco";

    /**
     * ゲーン・サーソン記法を表すクラス定数です。
     */
    public static final String DATA_FLOW_DIAGRAM_NOTATION_GANE_SARSON = "Gane/Sarson";

    /**
     * データフロー図であることを表すクラス定数です。
     */
    public static final String DATA_FLOW_DIAGRAM_TAG = "jude.dfd.diagram";

    /**
     * データフローが終点のみ矢印であることを表すクラス定数です。
     */
    public static final String DATA_FLOW_ARROW_TYPE_END = "endarrow";

    /**
     * データフローが両端に矢印であることを表すクラス定数です。
     */
    public static final String DATA_FLOW_ARROW_TYPE_BOTH = "botharrow";

    /**
     * データフローの種別を表すタグ値です。
     */
    public static final String DATA_FLOW_ARROW_TYPE_TAG = "jude.dfd.arrow.type";

    /**
     * 指定されたダイアグラムがデータフロー図かどうか調査します。
     * @param d UDiagram
     * @return ダイアグラムがデータフロー図の場合は true。
     */
    public static boolean isDataFlowDiagram(UDiagram d) {
        // A null diagram and a diagram without the tag both give false. Only the exact body "true"
        // gives true, so "TRUE" or "yes" do not.
        if (d == null) return false;
        UTaggedValue tag = ModelKindUtil.findTaggedValue(d, DATA_FLOW_DIAGRAM_TAG);
        if (tag != null) {
            return tag.getValue().getBody().equals("true");
        }
        return false;
    }

    /**
     * データフロー図に配置されている要素かを判別します。
     * @param p IUPresentation
     * @return p が配置されたダイアグラムがデータフロー図の場合は true。
     */
    public static boolean isOnDataFLowDiagram(IUPresentation p) {
        // p must not be null; its diagram may be null, and isDataFlowDiagram maps that to false.
        return isDataFlowDiagram(p.getDiagram());
    }

    /**
     * データフロー図に配置されている要素かを判別します。
     * @param me UModelElement
     * @return me が配置されたダイアグラムがデータフロー図の場合は true。
     */
    public static boolean isOnDataFLowDiagram(UModelElement me) {
        // Only the first presentation whose shouldBeTail is false decides the result, and later
        // ones are not checked. An element with no such presentation gives false.
        List pList = me.getPresentations();
        for (int i = 0; i < pList.size(); i++) {
            UPresentation p = (UPresentation) pList.get(i);
            if (!p.shouldBeTail()) return isOnDataFLowDiagram(p);
        }
        return false;
    }

    /**
     * プロセスマークを表すかどかを判別します。
     * @param e IElement
     * @return e が プロセスマークとして機能している場合は true。
     */
    public static boolean isProcessBox(UElement e) {
        // Only subactivity states can be process boxes; other elements give false without a tag
        // lookup.
        if (e instanceof USubactivityState) {
            UTaggedValue tag = ModelKindUtil.findTaggedValue((UModelElement) e,"jude.dfd.kind.processbox");
            if (tag != null) {
                return tag.getValue().getBody().equals("true");
            }
        }
        return false;
    }

    /**
     * プロセスマークを表すかどかを判別します。
     * @param p IUPresentation
     * @return p がプロセスマークである場合は true。
     */
    public static boolean isProcessBox(IUPresentation p) {
        if (p instanceof ISubactivityStatePresentation) {
            // The model of a subactivity state presentation is cast to USubactivityState, so that
            // presentation's model must be one.
            UTaggedValue tag = ModelKindUtil.findTaggedValue((USubactivityState)p.getModel(),"jude.dfd.kind.processbox");
            if (tag != null) {
                return tag.getValue().getBody().equals("true");
            }
        }
        return false;
    }

    /**
     * データフロー図がデマルコ記法かを判別します。
     * @param d UDiagram
     * @return デマルコ記法の場合は true。
     */
    public static boolean isDeMarcoNotation(UDiagram d) {
        // A missing tag or any other notation body, such as Gane/Sarson, gives false; d itself is
        // not checked for null here.
        UTaggedValue tag = ModelKindUtil.findTaggedValue(d,"jude.dfd.notation");
        if (tag != null) {
            return tag.getValue().getBody().equals(DATA_FLOW_DIAGRAM_NOTATION_DEMARCO);
        }
        return false;
    }

    /**
     *
     * @param d d
     * @return 親の budflowdiagramがある
     */
    public static boolean hasParentDataFlowDiagram(UActivityDiagram d) {
        // A diagram counts as nested when its state machine is referenced by at least one
        // subactivity state.
        if (d.getStateMachine().getSubmahinceInvs().isEmpty()) return false;
        return true;
    }

    /**
     *
     * @param d d
     * @return 親のDiagram
     */
    public static UActivityDiagram getParentDataFlowDiagram(UActivityDiagram d) {
        List<USubactivityState> l = d.getStateMachine().getSubmahinceInvs();

        if (l.isEmpty()) return null;

        // Only the first referencing subactivity state is used. Its first presentation of
        // subactivity-state type supplies the parent diagram, and null is returned when there is
        // none.
        List pList = l.get(0).getPresentations();
        for (int i = 0; i < pList.size(); i++) {
            IUPresentation p = (IUPresentation) pList.get(i);
            if (p instanceof ISubactivityStatePresentation) {
               return (UActivityDiagram) p.getDiagram();
            }
        }
        return null;
    }

    /**
     *
     * @param d d
     * @return 親のプロセスボックス
     */
    public static USubactivityState getParentProcessBox(UActivityDiagram d) {
        List<USubactivityState> l = d.getStateMachine().getSubmahinceInvs();

        if (l.isEmpty()) return null;

        // Follows the same path as getParentDataFlowDiagram but returns that presentation's model
        // instead of its diagram.
        List pList = l.get(0).getPresentations();
        for (int i = 0; i < pList.size(); i++) {
            IUPresentation p = (IUPresentation) pList.get(i);
            if (p instanceof ISubactivityStatePresentation) {
               return (USubactivityState) p.getModel();
            }
        }
        return null;
    }

    /**
     * 引数がデータフローIFかを判定します。
     * @param p 判定対象
     * @return データフローIFである場合はtrue。
     */
    public static boolean isDataFlow(IUPresentation p) {
        // Both checks must hold: the presentation is a transition presentation, and its model is a
        // data flow element.
        if (!(p instanceof ITransitionPresentation)) return false;
        return ModelKindUtil.isDataFlowElement(p.getModel());
    }

    /**
     * トランジションが関係する全ての要素のWell Formedを担保します。
     * @param t UTransition
     */
    public static void ensureWellFormed(UTransition t) {
        // Each end goes through the private overload, while the state that holds the transition as
        // an internal one is made well formed directly.
        UStateVertex source = t.getSource();
        if (source != null) DataFlowUtil.ensureWellFormed(source);
        UStateVertex target = t.getTarget();
        if (target != null) DataFlowUtil.ensureWellFormed(target);
        UState inner = t.getInternalTransitionInv();
        if (inner != null) inner.ensureWellFormed();
    }

    /**
     * 状態遷移の始点もしくは終点に与えられた状態をWell Formedにします。
     * @param v UStateVertex
     */
    private static void ensureWellFormed(UStateVertex v) {
        // A final state of the DFD entity kind is left as it is; every other vertex is asked to
        // make itself well formed.
        if (v instanceof UFinalState && ModelKindUtil.isDfdEntityKind(v)) {
            return;
        }
        v.ensureWellFormed();
    }

    /**
     *
     * @param d UActivityDiagram
     * @return List
     */
    public static List getAllProcessBox(UActivityDiagram d) {
        List list = new ArrayList();

        // Only direct subvertexes of the top state are scanned, so process boxes nested inside
        // composite states are not collected.
        UCompositeState state = d.getStateMachine().getTop();
        List sub = state.getSubvertexes();
        for (int i = 0; i < sub.size(); i++) {
            // Each subvertex is cast to UModelElement before the tag check.
            if (isProcessBox((UModelElement)sub.get(i))) {
                list.add(sub.get(i));
            }
        }

        return list;
    }

    /**
     *
     * @param d UActivityDiagram
     * @return 子プロセスボックスがIDの順番に並んだリスト
     */
	public static List getSortedProcessBoxesByID(UActivityDiagram d) {
		// The list is freshly built by getAllProcessBox, so sorting it in place with
		// ProcessBoxIdComparator changes no model list.
		ProcessBoxIdComparator comparator = new ProcessBoxIdComparator();
        List list = getAllProcessBox(d);
        Collections.sort(list, comparator);

        return list;
	}

    /**
     * 指定されたデータフロー図の最上位階層のデータフロー図を取得します
     * @param diagram
     * @return データフロー図の一番親
     */
    public static UActivityDiagram getRootDataFlowDgm(UActivityDiagram diagram) {
        // Climbs one parent at a time until no parent diagram is found; a diagram without a parent
        // is returned itself.
        UActivityDiagram actDgm = DataFlowUtil.getParentDataFlowDiagram(diagram);
        while (actDgm != null) {
            diagram = actDgm;
            actDgm = DataFlowUtil.getParentDataFlowDiagram(diagram);
        }
        return diagram;
    }

    /**
     * 引数が外部主体IFかを判定します。
     * @param p 判定対象のIUPresentation
     * @return 外部主体の場合はTrue
     */
    public static boolean isExternalEntity(IUPresentation p) {
        // External entities and data stores are both object flow state presentations and differ
        // only in which tag is set to "true".
        if (!(p instanceof IObjectFlowStatePresentation)) return false;

        UTaggedValue tag = ModelKindUtil.findTaggedValue((UObjectFlowState)p.getModel(), "jude.dfd.kind.external_entity");
        if (tag != null) {
            return tag.getValue().getBody().equals("true");
        }

        return false;
    }

    /**
     * 引数がデータストアかを判定します。
     * @param p 判定対象のIUPresentation
     * @return データストアの場合はtrue。
     */
    public static boolean isDataStore(IUPresentation p) {
        if (!(p instanceof IObjectFlowStatePresentation)) return false;

        UTaggedValue tag = ModelKindUtil.findTaggedValue(((UObjectFlowState)p.getModel()), "jude.dfd.kind.datastore");
        if (tag != null) {
            return tag.getValue().getBody().equals("true");
        }

        return false;
    }

    /**
     * 引数がアンカーかを判定します。
     * @param p 判定対象のIUPresentation
     * @return アンカーの場合はtrue。
     */
    public static boolean isAnchor(IUPresentation p) {
        // Anchors are final state presentations marked by their own tag.
        if (!(p instanceof IFinalStatePresentation)) return false;

        UTaggedValue tag = ModelKindUtil.findTaggedValue((UFinalState)p.getModel(), "jude.dfd.kind.anchor");
        if (tag != null) {
            return tag.getValue().getBody().equals("true");
        }

        return false;
    }

    /**
     * 引数UModelElementがデータフロー図に登場するClassifierかを判定する。
     * @param me 判定対象
     * @return 判定結果。
     */
	public static boolean isDFDClassifier(UElement me) {
		if (me instanceof UClassifier) {
			UClassifier c = (UClassifier) me;
			// A classifier qualifies when it is of the DFD entity kind or the DFD store kind.
			return ModelKindUtil.isDfdEntityKind(c) || ModelKindUtil.isDfdStoreKind(c);
		}
		return false;
	}

    /**
     * データフローに関わるclassifierを取得する。
     * 引数 p はモデルを前提とするが 引数 p がモデル直結でない場合だと
     * 正常に取得できない場合がある。
     * @param p IUPresentation
     * @return 引数 p に対応する Classifier
     */
    public static UClassifier getDFDClassifier(IUPresentation p) {
        return getDFDClassifier(p.getModel());
    }

    /**
     * データフローに関わるclassifierを取得する。
     * @param me UElement
     * @return 引数 ObjectFlowState に対応する Classifier
     */
    public static UClassifier getDFDClassifier(UModelElement me) {
        // Anything that is neither an external entity classifier nor a data store classifier gives
        // null.
        if (!(ModelKindUtil.isExternalEntityClassifier(me)
                || ModelKindUtil.isDataStoreClassifier(me))) return null;

        // me must be an object flow state whose type is a UClassifierInState, and the result is
        // that classifier-in-state's own type. Optional.get throws NoSuchElementException when the
        // type is null, not a UClassifierInState, or has a null type.
        return Optional.of((UObjectFlowState) me)
            .map(state -> state.getType())
            .filter(UClassifierInState.class::isInstance)
            .map(classifier -> ((UClassifierInState) classifier).getType())
            .get();

    }
}
