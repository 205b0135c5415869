/*
 * Classifies activity-diagram models and their presentations as data flow diagram parts by reading
 * string tagged values through ModelKindUtil.findTaggedValue. A tag counts as set only when its
 * body is exactly "true". Diagram-level checks read the diagram's own tags, while element checks
 * first test the Java type of the model or presentation and then its kind tag. Nesting is followed
 * upward through the state machine's getSubmahinceInvs list, whose first entry is taken as the
 * process box that owns a child diagram, and getRootDataFlowDgm repeats that step until no parent
 * is found.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * データフローダイアグラムのユーティリティクラス。<BR>
 *
 * 
 */
public class DataFlowUtil {

    /**
     * Compared by isDeMarcoNotation with the body of the diagram's "jude.dfd.notation" tag; the
     * match is exact and case-sensitive.
     */
    public static final String DATA_FLOW_DIAGRAM_NOTATION_DEMARCO			= "DeMarco";
    public static final String DATA_FLOW_DIAGRAM_NOTATION_GANE_SARSON		= "Gane/Sarson";
    /**
     * Tag read by isDataFlowDiagram; a diagram without it, or with any body other than "true", is
     * not treated as a data flow diagram.
     */
    public static final String DATA_FLOW_DIAGRAM_TAG						= "jude.dfd.diagram" ;

    public static final String DATA_FLOW_ARROW_TYPE_END						= "endarrow";
    public static final String DATA_FLOW_ARROW_TYPE_BOTH					= "botharrow";
    public static final String DATA_FLOW_ARROW_TYPE_TAG						= "jude.dfd.arrow.type";

	/**
	 * 指定されたダイアグラムがデータフローダイアグラムかどうか。<BR>
	 *
	 * @param uDiagram 検査対象のダイアグラム
	 * @return trueの場合データフローダイアグラム。
	 */
	public static boolean isDataFlowDiagram(UDiagram uDiagram){
		// A null diagram is reported as not a data flow diagram instead of being passed to the tag
		// lookup.
		if (uDiagram == null) {
			return false;
		}
		UTaggedValue taggedValue	= ModelKindUtil.findTaggedValue(uDiagram, DATA_FLOW_DIAGRAM_TAG);
		if (taggedValue != null) {
			return taggedValue.getValue().getBody().equals("true");
		}
		return false;
	}

	/**
	 * 指定されたプレゼンテーションがデータフローダイアグラムに属するかどうか。<BR>
	 *
	 * @param uPresentation 検査対象のプレゼンテーション。
	 * @return trueの場合データフローダイアグラムのプレゼンテーション。
	 */
	public static boolean isOnDataFLowDiagram(IUPresentation uPresentation ){
		// Delegates to the diagram check, so a presentation whose getDiagram returns null yields
		// false.
		return isDataFlowDiagram(uPresentation.getDiagram());
	}

	/**
	 * 指定されたユーザエレメントがデータフローダイアグラムのプレゼンテーションを所有しているかどうか。<BR>
	 *
	 * @param mModelElement 所有検査対象のユーザエレメント。
	 * @return trueの場合データフローダイアグラムのプレゼンテーションを所有しているかどうか。
	 */
	public static boolean isOnDataFLowDiagram(UModelElement mModelElement ){

		List presentations = mModelElement.getPresentations();
		UPresentation uPresentation ;
		// Only the first presentation whose shouldBeTail() is false decides the answer, and later
		// presentations are never examined; an empty list, or one holding only tail presentations,
		// gives false.
		for(int i=0 ;i<presentations.size();i++){
			uPresentation = (UPresentation)presentations.get(i);
			if(!uPresentation.shouldBeTail()){
				return isOnDataFLowDiagram(uPresentation);
			}
		}
		return false;
	}

	/**
	 * 指定されたモデルがプロセスボックスかどうか。<BR>
	 *
	 * @param mElement　検査対象メデル。
	 * @return trueの場合プロセスボックス。
	 */
	public static boolean isProcessBox(UElement mElement){
		// Only subactivity states can be process boxes; any other element, including null, returns
		// false without a tag lookup.
		if(mElement instanceof USubactivityState){
			UTaggedValue taggedValue = ModelKindUtil.findTaggedValue((UModelElement)mElement,"jude.dfd.kind.processbox");
			if (taggedValue != null) {
				return taggedValue.getValue().getBody().equals("true");
			}
		}
		return false;
	}

	/**
	 * 指定されたプレゼンテーションがプロセスボックスかどうか。<BR>
	 *
	 * @param uPresentation 検査対象プレゼンテーション。
	 * @return trueの場合プロセスボックス。
	 */
	public static boolean isProcessBox(IUPresentation uPresentation){
		// The model of a subactivity state presentation is cast to USubactivityState, so such a
		// presentation must carry that model type or the cast throws ClassCastException.
		if(uPresentation instanceof ISubactivityStatePresentation){
			UTaggedValue taggedValue =
				ModelKindUtil.findTaggedValue((USubactivityState)uPresentation.getModel(),"jude.dfd.kind.processbox");
			if (taggedValue != null) {
				return taggedValue.getValue().getBody().equals("true");
			}
		}
		return false;
	}

	/**
	 * 指定されたダイアグラムのNotationが　デマルコ表示かどうか。<BR>
	 *
	 * @param uDiagram　検査対象ダイアグラム。
	 * @return trueの場合デマルコ表示。
	 */
	public static boolean isDeMarcoNotation(UDiagram uDiagram) {
		// A missing notation tag counts as not DeMarco, so an untagged diagram is never reported
		// as DeMarco.
		UTaggedValue taggedValue = ModelKindUtil.findTaggedValue(uDiagram, "jude.dfd.notation");
		if (taggedValue != null) {
			return taggedValue.getValue().getBody().equals(DATA_FLOW_DIAGRAM_NOTATION_DEMARCO);
		}
		return false;
	}


	/**
	 * 指定されたダイアグラムは　親データフローダイアグラムが存在するかどうか。<BR>
	 *
	 * @param uActivityDiagram　検査対象ダイアグラム。
	 * @return trueの場合親データフローダイアグラムあり。
	 */
	public static boolean hasParentDataFlowDiagram(UActivityDiagram uActivityDiagram){
		UStateMachine uStateMachine	= uActivityDiagram.getStateMachine();
		java.util.List list = uStateMachine.getSubmahinceInvs();
		// Any entry in the list counts as a parent, even when getParentDataFlowDiagram would find
		// no SubactivityStatePresentation for it and return null.
		if(list.isEmpty()){
			return false;
		}
		return true;
	}

	/**
	 * 指定されたダイアグラムは　の親データフローダイアグラムを戻す。<BR>
	 *
	 * @param uActivityDiagram　検査対象ダイアグラム。
	 * @return 親データフローダイアグラム。なければnull。
	 */
	public static UActivityDiagram getParentDataFlowDiagram(UActivityDiagram uActivityDiagram) {

		UStateMachine uStateMachine = uActivityDiagram.getStateMachine();
		java.util.List list = uStateMachine.getSubmahinceInvs();
		if(list.isEmpty()){
			return null;
		}
		// Only the first entry is used; when the state machine is referenced from several
		// subactivity states, the others are ignored.
		USubactivityState uSSState = (USubactivityState)list.get(0);
		List presentations = uSSState.getPresentations();
		IUPresentation uPresentation;
		for(int i =0;i< presentations.size();i++){
			uPresentation = (IUPresentation)presentations.get(i);
			// The concrete SubactivityStatePresentation class is tested here rather than an
			// interface, and the diagram of the first matching presentation is returned.
			if(uPresentation instanceof SubactivityStatePresentation){
				return (UActivityDiagram)uPresentation.getDiagram();
			}
		}
		return null;
	}

	/**
	 * 指定されたダイアグラムが属しているプロセスボックス　を戻す。
	 * 複数属してることもあるかもしれないが、<BR>
	 * 一つの場合のみ想定。
	 *
	 * @param uActivityDiagram　検査対象ダイアグラム。
	 * @return プロセスボックス。なければnull。
	 */
	public static USubactivityState getParentProcessBox(UActivityDiagram uActivityDiagram){

		UStateMachine uStateMachine = uActivityDiagram.getStateMachine();
		java.util.List list = uStateMachine.getSubmahinceInvs();
		if(list.isEmpty()){
			return null;
		}
		USubactivityState uSSState = (USubactivityState)list.get(0);
		List presentations = uSSState.getPresentations();
		IUPresentation uPresentation;
		for(int i =0;i< presentations.size();i++){
			uPresentation = (IUPresentation)presentations.get(i);
			if(uPresentation instanceof SubactivityStatePresentation){
				// Same lookup as getParentDataFlowDiagram, but the matched presentation's model is
				// returned instead of its diagram.
				return (USubactivityState)uPresentation.getModel();
			}
		}
		return null;
	}

	/**
	 * 指定されたプレゼンテーションがデータフローかどうか。<BR>
	 *
	 * @param uPresentation 検査対象のプレゼンテーション。
	 * @return trueの場合のみデータフロー。
	 */
	public static boolean isDataFlow(IUPresentation uPresentation){
		// Non-transition presentations, including null, are rejected before the model is
		// inspected.
		if(!(uPresentation instanceof ITransitionPresentation))return false;
		return ModelKindUtil.isDataFlowModel(uPresentation.getModel());

	}

	/**
	 * 指定されたModelが含有する　imputState/outputStateを含め整合性確保<BR>
	 *
	 * @param uTransition 検査対象のモデル。
	 */
	public static void ensureWellFormed(UTransition uTransition){

		// Source and target go through the private helper, which may skip them, while the state
		// that owns this transition as an internal transition is always checked when present.
		UStateVertex source = uTransition.getSource();
		if(source != null) {
			ensureWellFormed(source);
		}

		UStateVertex target = uTransition.getTarget();
		if(target != null) {
			ensureWellFormed(target);
		}

		UState inner = uTransition.getInternalTransitionInv();
		if(inner != null) {
			inner.ensureWellFormed();
		}
	}

	private static void ensureWellFormed(UStateVertex uStateVertex){
		// Skips a vertex only when it is both a UFinalState and an anchor according to
		// ModelKindUtil.isAnchor; a final state that is not an anchor, for example, is still
		// checked.
		if(!(uStateVertex instanceof UFinalState)||!ModelKindUtil.isAnchor(uStateVertex)){
			uStateVertex.ensureWellFormed();
		}
	}

	/**
	 * 指定されたダイアグラムに含有するすべプロセスボックスを戻す<BR>
	 *
	 * @param uActivityDiagram プロセスボックスを検査するデータフローダイアグラム。
	 * @return プロセスボックスのリスト。
	 */
	public static List getAllProcessBox(UActivityDiagram uActivityDiagram){
		List processBoxList		= new ArrayList();

		UStateMachine machine	= uActivityDiagram.getStateMachine();
		// The top state is cast to UCompositeState, so a state machine with another kind of top
		// state throws ClassCastException.
		UCompositeState top		= (UCompositeState)machine.getTop();

		// Only direct subvertices of the top state are scanned, so process boxes nested inside
		// other composite states are not collected; the result keeps the subvertex order.
		java.util.List elementes	= top.getSubvertexes();
		for(int i=0;i<elementes.size();i++){
			if(isProcessBox((UModelElement)elementes.get(i))){
				processBoxList.add(elementes.get(i));
			}
		}

		return processBoxList;
	}

	/**
	 * 指定されたダイアグラムに含有するすべプロセスボックスをID順に戻す<BR>
	 *
	 * @param dfd プロセスボックスを検査するデータフローダイアグラム。
	 * @return プロセスボックスのリスト。
	 */
	public static List getSortedProcessBoxesByID(UActivityDiagram dfd){
		Comparator comp 	= new ProcessBoxIdComparator();
		List	allPBoxes	= getAllProcessBox(dfd);
		// Sorts the new list built by getAllProcessBox in place, so the state machine's own
		// subvertex list keeps its order.
		Collections.sort(allPBoxes,comp);
		return allPBoxes;
	}

	/**
	 * 指定されたダイアグラムの最上位のデータフローダイアグラムを戻す<BR>
	 *
	 * @param activityDiagram 検査対象のダイアグラム。
	 * @return 最上位のデータフローダイアグラム。
	 */
	public static UActivityDiagram getRootDataFlowDgm(UActivityDiagram activityDiagram){
		UActivityDiagram dfdDgm = getParentDataFlowDiagram(activityDiagram);
		UActivityDiagram buffer = activityDiagram;
		// Climbs one parent per step; with no parent the loop never runs and the given diagram
		// itself is returned, and for a chain A inside B inside C, starting at A yields C.
		while(dfdDgm != null){
			buffer	= dfdDgm;
			dfdDgm 	= getParentDataFlowDiagram(buffer);
		}
		return buffer;
	}

	/**
	 * 指定されたプレゼンテーションが外部エンテティプレゼンテーションかどうか。<BR>
	 *
	 * @param uPresentation 検査対象のプレゼンテーション。
	 * @return trueの場合のみ外部エンテティプレゼンテーションか。
	 */
	public static boolean isExternalEntity(IUPresentation uPresentation){
		// Same pattern as isDataStore but with the external-entity kind tag; the presentation's
		// model must be a UObjectFlowState for the cast to succeed.
		if(uPresentation instanceof IObjectFlowStatePresentation){
			UTaggedValue taggedValue =
				ModelKindUtil.findTaggedValue(((UObjectFlowState)uPresentation.getModel()), "jude.dfd.kind.external_entity");
			if (taggedValue != null) {
				return taggedValue.getValue().getBody().equals("true");
			}
		}
		return false;
	}

	/**
	 * 指定されたプレゼンテーションがデータストアプレゼンテーションかどうか。<BR>
	 *
	 * @param uPresentation 検査対象のプレゼンテーション。
	 * @return trueの場合のみデータストアプレゼンテーション。
	 */
	public static boolean isDataStore(IUPresentation uPresentation){
		if(uPresentation instanceof IObjectFlowStatePresentation){
			UTaggedValue taggedValue =
				ModelKindUtil.findTaggedValue(((UObjectFlowState)uPresentation.getModel()), "jude.dfd.kind.datastore");
			if (taggedValue != null) {
				return taggedValue.getValue().getBody().equals("true");
			}
		}
		return false;
	}

	/**
	 * True only for a final state presentation whose model carries "jude.dfd.kind.anchor" with
	 * body "true".
	 */
	public static boolean isAnchor(IUPresentation uPresentation){
		if(uPresentation instanceof IFinalStatePresentation){
			UTaggedValue taggedValue =
				ModelKindUtil.findTaggedValue(((UFinalState)uPresentation.getModel()), "jude.dfd.kind.anchor");
			if (taggedValue != null) {
				return taggedValue.getValue().getBody().equals("true");
			}
		}
		return false;
	}
}
