/*
 * Picks a default body color for a diagram shape by walking a chain of instanceof checks over its
 * presentation type and reading the matching color key through ProjectPropertyUtil. In several
 * branches a stereotype color or an entity-type color overrides that base color. The public
 * setStereotypeColor entry points work the other way. From a model element they find the
 * stereotype that governs it (its own, or that of its classifier, base or type), look up that
 * stereotype's color and repaint the element's shapes, recursing through associations and
 * dependent elements. The static fields at the end hold default body, line and font colors and
 * their apply flags, and the flags are loaded lazily from AppContext.preferences on first read.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import com.fenralia.judebiz.model.BizDiagramUtil;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import unnamed.AwtColorValue;
import unnamed.ColorFactory;
import unnamed.ColorValue;

/**
 * 図形のデフォルト色やステレオタイプの色を扱うクラス
 */
public class ColorUtil {
	/**
	 * 選択された図形に対応する、デフォルトの色を取得します。
	 * 
	 * @param uPres デフォルトの色を取得する図形。
	 * @return デフォルトの色。
	 */
	public static ColorValue getDefaultColor(
		IRectPresentation uPres) {
		// Stays null when no branch matches, so callers get null for presentation types not listed
		// here.
		ColorValue color = null;
		if (uPres instanceof IClassifierPresentation) {
			color =
				getClassifierDefaultColor(
					(IClassifierPresentation) uPres);
		} else if (uPres instanceof IPackagePresentation) {
			color = getPackageDefaultColor((IPackagePresentation) uPres);
		} else if (uPres instanceof IInstancePresentation) {
			color = getInstanceDefaultColor((IInstancePresentation) uPres);
		} else if (uPres instanceof IStateVertexPresentation) {
			color = getStateVertexDefaultColor((IStateVertexPresentation) uPres);
		} else if (uPres instanceof IObjectPresentation) {
			// Classifier-role shapes are tested first because they are also object presentations;
			// they take the sequence lifeline color, while other object presentations take the
			// communication lifeline color.
			if (uPres instanceof IClassifierRolePresentation) {
				color = ProjectPropertyUtil.getColorValue("uml.color.seq_lifeline");
			} else if (uPres instanceof IObjectPresentation) {
				color = ProjectPropertyUtil.getColorValue("uml.color.com_lifeline");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.role");
			}
		} else if (uPres instanceof INotePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.note");
		} else if (uPres instanceof IPartPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.part");
		} else if (uPres instanceof IPortPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.port");
		} else if (uPres instanceof ISwimlanePresentation) {
			// The same swimlane shape takes the lane color on a business diagram and the partition
			// color elsewhere.
			if (BizDiagramUtil.isBizDiagram(uPres.getDiagram())) {
				color = ProjectPropertyUtil.getColorValue("uml.color.lane");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.partition");
			}
		} else if (uPres instanceof IInteractionUsePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.interaction_use");
		} else if (uPres instanceof IStateInvariantPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.state_invariant");
		} else if (uPres instanceof ITextPresentation || uPres.getClass().equals(RectPresentation.class)) {
			color = ProjectPropertyUtil.getColorValue("other.color.common");
		}

		return color;
	}

	private static ColorValue getStateVertexDefaultColor(IStateVertexPresentation uPres) {
		ColorValue color = null;

		// Pseudo-states and states each go to their own helper; any other vertex yields null.
		if (uPres instanceof IPseudoStatePresentation) {
			color = getPseudoStateDefaultColor((IPseudoStatePresentation) uPres);
		} else if (uPres instanceof IStatePresentation) {
			color = getStateDefaultColor((IStatePresentation) uPres);
		}
		return color;
	}

	private static ColorValue getStateDefaultColor(IStatePresentation uPres) {
		ColorValue color = null;

		if (uPres instanceof ICompositeStatePresentation) {
			
			// Subactivity is checked before submachine and the generic composite case. A
			// subactivity whose model is a data-flow process takes the DFD process-box color
			// instead of the subactivity color.
			if (uPres instanceof ISubactivityStatePresentation) {
				if (ModelKindUtil.isDataFlowProcess((USubactivityState) uPres.getModel())) {
					color = ProjectPropertyUtil.getColorValue("dfd.color.processbox");
				} else {
					color = ProjectPropertyUtil.getColorValue("uml.color.sub_activity");
				}
			} else if (uPres instanceof ISubmachineStatePresentation) {
				color = ProjectPropertyUtil.getColorValue("uml.color.submachine_state");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.composite_state");
			}
		} else if (uPres instanceof IActionStatePresentation) {

			// Stereotype strings are compared with the double angle brackets included. A flow
			// final node or an internal connector overrides the action-state color on any diagram
			// type.
			if ("<<flow_final_node>>".equals(uPres.getStereotypeString())) {
				color = ProjectPropertyUtil.getColorValue("uml.color.flow_final_node");
			} else if ("<<internal_connector>>".equals(uPres.getStereotypeString())) {
				color = ProjectPropertyUtil.getColorValue("uml.color.connector");
			} else if (!BizDiagramUtil.isBizDiagram(uPres.getDiagram())) {
				color = ProjectPropertyUtil.getColorValue("uml.color.action_state");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.flow_element");
			}
		} else if (uPres instanceof IActivityParameterNodePresentaion) {
			color = ProjectPropertyUtil.getColorValue("uml.color.activity_parameter_node");
		}
		else if (uPres instanceof IObjectFlowStatePresentation) {
			// External entity is tested before data store; an object flow state that is neither
			// keeps the UML object-flow color.
			if (ModelKindUtil.isExternalEntity((UObjectFlowState) uPres
					.getModel())) {
				color = ProjectPropertyUtil.getColorValue("dfd.color.external_entity");
			} else if (ModelKindUtil.isDataStore((UObjectFlowState) uPres
					.getModel())) {
				color = ProjectPropertyUtil.getColorValue("dfd.color.datastore");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.object_flow_state");
			}
		}

		return color;
	}

	private static ColorValue getPseudoStateDefaultColor(IPseudoStatePresentation uPres) {
		ColorValue color = null;
		if (uPres instanceof IDecisionPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.decision");
		} else if (uPres instanceof IMergePresentation) {
			// On a business diagram a merge takes the condition-judgement color instead of the
			// merge color.
			if (!BizDiagramUtil.isBizDiagram(uPres.getDiagram())) {
				color = ProjectPropertyUtil.getColorValue("uml.color.merge");
			} else {
				color = ProjectPropertyUtil.getColorValue("uml.color.condition_judgement");
			}
		} else if (uPres instanceof IShallowHistoryPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.shallow_history");
		} else if (uPres instanceof IDeepHistoryPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.deep_history");
		} else if (uPres instanceof IChoicePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.choice");
		} else if (uPres instanceof IEntryPointPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.entrypoint");
		} else if (uPres instanceof IExitPointPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.exitpoint");
		}
		return color;
	}

	private static ColorValue getInstanceDefaultColor(IInstancePresentation uPres) {
		ColorValue color = null;

		if (uPres instanceof IObjectClassPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.role");
		} else if (uPres instanceof INodeInstancePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.node_instance");
		} else if (uPres instanceof IComponentInstancePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.component_instance");
		}

		return color;
	}

	private static ColorValue getPackageDefaultColor(IPackagePresentation uPres) {
		// The package color is only the fallback. A stereotype with a configured color wins over
		// it and over the model and subsystem colors below, so a model whose stereotype has a
		// color returns that color, not uml.color.model.
		ColorValue color = ProjectPropertyUtil.getColorValue("uml.color.package");
		String stereoType = uPres.getStereotype();
		ColorValue stereoColor = null;
		if (stereoType != null) {
			stereoColor = ProjectPropertyUtil.getStereotypeColor(stereoType);
			if (stereoColor != null) {
				return stereoColor;
			}
		}

		if (uPres instanceof IModelPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.model");
		} else if (uPres instanceof ISubsystemPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.subsystem");
		}

		return color;
	}

	private static ColorValue getClassifierDefaultColor(IClassifierPresentation uPres) {
		// Starting from the class color means branches that change nothing further, or whose
		// lookups find no override, still return a value.
		ColorValue color = ProjectPropertyUtil.getColorValue("uml.color.class"); // general
		
		if (uPres instanceof INodePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.node");
		} else if (uPres instanceof IComponentPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.component");
		} else if (uPres instanceof IArtifactPresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.artifact");
		} else if (uPres instanceof IUseCasePresentation) {
			color = ProjectPropertyUtil.getColorValue("uml.color.usecase");

			// For use cases, a null or empty stereotype returns the use-case color; otherwise a
			// configured stereotype color replaces it, and an unconfigured one leaves the use-case
			// color.
			String stereotype = uPres.getStereotype();
			if (stereotype == null || stereotype.equals("")) {
				return (color);
			}
			ColorValue stereotypeColor = ProjectPropertyUtil.getStereotypeColor(stereotype);
			return (stereotypeColor == null ? color : stereotypeColor);
		}else if(uPres instanceof IEREntityPresentation){
			//エンティティ
			color = ProjectPropertyUtil.getColorValue("er.color.entity");
			
			// The entity's type name is compared with the names stored under er.entity.type.name.0
			// to .8, and the first match picks the color with the same index. For indices 3 to 8,
			// an empty type name is skipped.
			if (uPres.getModel() instanceof EREntity) {
				EREntity entity = (EREntity)uPres.getModel();
				String etype = ModelKindUtil.getEntityTypeName(entity);
				ColorValue c = null;
				if(etype != null){
					if(etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.0"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.0");
					}else if(etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.1"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.1");
					}else if(etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.2"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.2");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.3"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.3");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.4"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.4");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.5"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.5");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.6"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.6");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.7"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.7");
					}else if(!etype.equals("") && etype.equals(ProjectPropertyUtil.getTextValue("er.entity.type.name.8"))){
						c = ProjectPropertyUtil.getColorValue("er.entity.type.color.8");
					}
				}
				//エンティティ型の色が存在した場合
				if (c != null && true) {
					// A found type color returns here; if no name matched or the color is unset,
					// the generic er.color.entity set above is returned at the end.
					return (c);
				}
			}
		}else if (uPres instanceof IRequirementPresentation){
			color = ProjectPropertyUtil.getColorValue("sysml.color.requirement");
			// For requirements and test cases, the stereotype color is consulted only when the
			// SysML color is null or pure white; any other SysML color is kept.
			ColorValue stereotypeColor = getStereotypeColor(uPres, color);
			if(stereotypeColor != null){
				return (stereotypeColor);
			}
		}else if (uPres instanceof ITestCasePresentation){
			
			color = ProjectPropertyUtil.getColorValue("sysml.color.testcase");
			ColorValue stereotypeColor = getStereotypeColor(uPres, color);
			if(stereotypeColor != null){
				return (stereotypeColor);
			}
		}else { // class
			// For plain classes, a missing stereotype rereads and returns the class color, and a
			// stereotype without a configured color keeps it.
			String stereotype = uPres.getStereotype();
			if (stereotype == null || stereotype.equals("")) {
				color = ProjectPropertyUtil.getColorValue("uml.color.class");
				return (color);
			}
			ColorValue stereotypeColor = ProjectPropertyUtil.getStereotypeColor(stereotype);
			return (stereotypeColor == null ? color : stereotypeColor);
		}

		return color;
	}

	/**
	 * スレトオタイプの色を設定します。
	 *
	 * @param ster スレトオタイプ
	 */
	public static void setStereotypeColor(
		UStereotype ster) {
		// The stereotype must extend at least one element, because only the first one is passed on
		// and get(0) throws on an empty list.
		List list = ster.getExtendedElements();
		UModelElement element = (UModelElement) list.get(0);
		setStereotypeColor(element);
	}

	/**
	 * 要素のスレトオタイプの色を設定します。
	 *
	 * @param element スレトオタイプを設定する要素
	 */
	public static void setStereotypeColor(
		UModelElement element) {
		if (element == null) {
			return;
		}

		// The element's own stereotype is the default. Objects, classifier roles, node instances
		// and object flow states replace it with the stereotype of the classifier, base or type
		// they stand for, when one exists.
		UStereotype ster = element.getStereotype();
		UModelElement base = null;
		if (element instanceof UObject) {
			// Only the first classifier of the object counts.
			List list = ((UObject) element).getAllClassifiers();
			if (!list.isEmpty()) {
				base = (UModelElement) list.get(0);
				if (base != null) {
					ster = base.getStereotype();
				}
			}
		} else if (element instanceof UClassifierRole) {
			base = ((UClassifierRole) element).getBase();
			if (base != null) {
				ster = base.getStereotype();
			}
		} else if (element instanceof UNodeInstance) {
			List list = ((UNodeInstance) element).getAllClassifiers();
			if (!list.isEmpty()) {
				base = (UModelElement) list.get(0);
				if (base != null) {
					ster = base.getStereotype();
				}
			}
		} else if (element instanceof UObjectFlowState) {
			UObjectFlowState state = (UObjectFlowState) element;
			// The object flow state's type is cast to a classifier-in-state, and the stereotype is
			// taken from the type that the classifier-in-state wraps.
			UClassifierInState classifyer =
				(UClassifierInState) state.getType();
			if (classifyer != null) {
				UModelElement type = classifyer.getType();
				if (type != null) {
					ster = type.getStereotype();
				}
			}
		} else if (element instanceof UProperty) {
			// A property that belongs to an association recolors that association first, then
			// continues with its own stereotype.
			UProperty property = (UProperty) element;
			UAssociation asso = property.getAssociation();
			if (asso != null) {
				setStereotypeColor(asso);
			}
		}
		// Nothing is repainted when no stereotype applies or the stereotype has no configured
		// color.
		if (ster == null) {
			return;
		}
		String sterString = ster.getNameString();
		ColorValue color =
			ProjectPropertyUtil.getStereotypeColor(sterString);
		if (color == null) {
			return;
		}
		// An association passes the color to the label shapes of each of its ends.
		if (element instanceof UAssociation) {
			UAssociation asso = (UAssociation) element;
			List connections = asso.getConnections();
			for (Iterator iter = connections.iterator(); iter.hasNext();) {
				UAssociationEnd end = (UAssociationEnd) iter.next();
				setStereotypeColor(end, color);
			}
		}
		// Rectangle shapes of a classifier are reset with setBodyColorWithDefault instead of
		// receiving the color directly, and its other presentations are skipped. Elements based on
		// or typed by the classifier are then recolored.
		if (element instanceof UClassifier) {
			UClassifier classifier = (UClassifier) element;
			List presentations = classifier.getPresentations();
			if (presentations.size() != 0) {
				IUPresentation presentation; 
				for (int i = 0; i < presentations.size(); i++) {
					presentation = (IUPresentation) presentations.get(i);
					if (presentation instanceof IRectPresentation) {
						((IRectPresentation) presentation).setBodyColorWithDefault();
					}
				}
			}
			
			updateBaseInvColor(classifier);
		}
		if (element instanceof UPackage) {
			UPackage pkg = (UPackage) element;
			// Every package presentation is cast to a rectangle shape, so each one must be one.
			List presentations = pkg.getPresentations();
			if (presentations.size() != 0) {
				for (int i = 0; i < presentations.size(); i++) {
					IRectPresentation presentation =
						(IRectPresentation) presentations.get(i);
					presentation.setBodyColorWithDefault();
				}
			}
		}
		// For these element kinds the stereotype color goes straight to their label shapes.
		if (   element instanceof UComment
			|| element instanceof UNode
			|| element instanceof UPort
			|| element instanceof UObject
			|| element instanceof UArtifact
			|| element instanceof UComponent
			|| element instanceof UActionState
			|| element instanceof UNodeInstance
			|| element instanceof UClassifierRole
			|| element instanceof UCompositeState
			|| element instanceof UObjectFlowState
			|| element instanceof USubactivityState
			|| element instanceof UComponentInstance) {
			setStereotypeColor(element, color);
		}
		// Nodes also recolor the elements that are based on or typed by them.
		if (element instanceof UNode) {
			updateBaseInvColor((UNode) element);
		}
	}

	/**
	 * エンティティのタイプに従って、色を設定します。
	 *
	 * @param entity　タイプに色を設定する実体。
	 * @param typeNew 設定の対象となる実体のタイプ。
	 */
	public static void setColorForType(
		EREntity entity,
		String typeNew) {
		// Returns early when the type is unchanged; typeNew must not be null because equals is
		// called on it.
		String typeTemp = ModelKindUtil.getEntityTypeName(entity);
		if (typeNew.equals(typeTemp)) {
			return;
		}

		ColorValue defaultColor =
			ProjectPropertyUtil.getColorValue("er.color.entity");

		// The old and new per-type colors come from preferences, and a null or empty type name
		// gives no color.
		ColorValue oldDefaultColor = null;
		if (typeTemp != null && !"".equals(typeTemp)) {
			oldDefaultColor = getDefaultColorForEntityType(typeTemp);
		}
		ColorValue newDefaultColor = null;
		if (typeNew != null && !"".equals(typeNew)) {
			newDefaultColor = getDefaultColorForEntityType(typeNew);
		}

		IUPresentation uPres;
		IRectPresentation rectPres;
		Iterator it = entity.getPresentations().iterator();
		while (it.hasNext()) {
			uPres = (IUPresentation) it.next();
			if (!(uPres instanceof IRectPresentation)) {
				continue;
			}
			rectPres = (IRectPresentation) uPres;

			// When the new type has a color, every rectangle shape takes it. Otherwise a shape
			// keeps its body color unless that color is null or equals the old type's color by
			// string form, in which case it falls back to er.color.entity. For example, with old
			// type color X and a shape still at X, a new type without a color turns the shape to
			// the generic entity color, while a shape set to Y keeps Y.
			if (newDefaultColor != null) {
				rectPres.setBodyColor(newDefaultColor);
			} else {
				ColorValue color = rectPres.getBodyColor();
				boolean isDefault = color != null
					&& !(oldDefaultColor != null
						&& color.toString().equals(
							oldDefaultColor.toString()));
				rectPres.setBodyColor(isDefault ? color : defaultColor);
			}
		}
	}

	/**
	 * エンティティのタイプに対応する色を図形に設定します。
	 *
	 * @param presentation 色を設定する図形
	 * @param typeNew エンティティのタイプ
	 */
	public static void setColorByType(
		IEREntityPresentation presentation,
		String typeNew) {
		// The type color is applied exactly as preferences return it, with no fallback to the
		// generic entity color.
		ColorValue defaultColor = getDefaultColorForEntityType(typeNew);
		presentation.setBodyColor(defaultColor);
	}

	private static ColorValue getDefaultColorForEntityType(String typeTemp) {
		// Per-type color lookup in the application preferences, keyed by the entity type name.
		return AppContext.preferences.getEntityTypeColor(typeTemp);
	}

	// 要素のラベル図形に色を設定します。
	private static void setStereotypeColor(UModelElement element, ColorValue color) {
		// Only label presentations receive the color; the element's other presentations are left
		// unchanged.
		List presentations = element.getPresentations();
		IUPresentation upres = null;
		for (Iterator iter2 = presentations.iterator(); iter2.hasNext();) {
			upres = (IUPresentation) iter2.next();
			if (upres instanceof ILabelPresentation) {
				((ILabelPresentation) upres).setBodyColor(color);
			}
		}
	}

	private static void updateBaseInvColor(UClassifier classifier) {
		// Recolors every element whose base, classifier or type is this classifier by rerunning
		// the public setStereotypeColor on it. When a type reference is a classifier-in-state
		// wrapper, the elements typed by that wrapper are recolored instead of the wrapper itself.
		List list = classifier.getBaseInv();
		UModelElement element1 = null;
		for (Iterator iter1 = list.iterator(); iter1.hasNext();) {
			element1 = (UModelElement) iter1.next();
			setStereotypeColor(element1);
		}
		list = classifier.getClassifierInv();
		for (Iterator iter1 = list.iterator(); iter1.hasNext();) {
			element1 = (UModelElement) iter1.next();
			setStereotypeColor(element1);
		}
		list = classifier.getTypeInv();
		UModelElement element2 = null;
		for (Iterator iter1 = list.iterator(); iter1.hasNext();) {
			element1 = (UModelElement) iter1.next();
			if (element1 instanceof UClassifierInState) {
				UClassifierInState classInum =
					(UClassifierInState) element1;
				List classInumInvList = classInum.getTypeInv();
				for (Iterator iter = classInumInvList.iterator();
					iter.hasNext();
					) {
					element2 = (UModelElement) iter.next();
					setStereotypeColor(element2);
				}
			} else {
				setStereotypeColor(element1);
			}
		}
	}

	private static ColorValue getStereotypeColor(
		IClassifierPresentation uPres,
		ColorValue color) {
        // A stereotype color is offered only when the given color is null or pure white; any other
        // color returns null, so the caller keeps its own color.
        if (color == null || Color.WHITE.equals(((AwtColorValue)color).getColor())) {
			String stereoType = uPres.getStereotype();
			return ProjectPropertyUtil.getStereotypeColor(stereoType);
		}
		return null;
	}
    
    /**
     * 
     * @return 変更色
     */
    public static ColorValue createHighlightColor() {
        // Reads the RGB components from the application property file. If a key is missing or a
        // value is not numeric, Integer.parseInt throws, and the fixed fallback components are
        // used instead.
        try {
            Resources prop = SystemSettings.getJudeProperties();
            int r = Integer.parseInt(prop.getProperty("jude.highlight_color.r"));
            int g = Integer.parseInt(prop.getProperty("jude.highlight_color.g"));
            int b = Integer.parseInt(prop.getProperty("jude.highlight_color.b"));
            return ColorFactory.getInstance().createColor(r, g, b);
        } catch (Exception e) {
            return ColorFactory.getInstance().createColor(181, 255, 20);
        }
    }

	/** 現在の既定のボディ色、線の色、文字の色。未設定なら設定から読みます。 */
	private static ColorValue defaultBodyColor;
	/**
	 * Of these three colors, only the font color has a getter here, and it falls back to the
	 * stored value; body and line colors are only written by the setters below.
	 */
	private static ColorValue defaultLineColor;
	private static ColorValue defaultFontColor;

	/** 新しい図要素に既定の色を適用するかどうか。未設定なら設定から読みます。 */
	private static Boolean applyDefaultBodyColor;
	private static Boolean applyDefaultLineColor;
	private static Boolean applyDefaultFontColor;

	/**
	 * @return 既定の色を設定に保存できるなら (設定があるなら) true
	 */
	public static boolean shouldStoreDefaultColor() {
		return AppContext.preferences != null;
	}

	/**
	 * @return 既定の色を適用するかどうかを設定に保存できるなら true
	 */
	public static boolean shouldStoreApplyDefaultColor() {
		return AppContext.preferences != null;
	}

	/** @return 設定に保存された既定のボディ色、なければ null */
	public static ColorValue getStoredDefaultBodyColor() {
		return getStoredColor("default_body_color");
	}

	/** @return 設定に保存された既定の線の色、なければ null */
	public static ColorValue getStoredDefaultLineColor() {
		return getStoredColor("default_line_color");
	}

	/** @return 設定に保存された既定の文字の色、なければ null */
	public static ColorValue getStoredDefaultFontColor() {
		return getStoredColor("default_font_color");
	}

	private static ColorValue getStoredColor(String key) {
		// Without preferences, every stored color reads as null.
		return AppContext.preferences != null ? AppContext.preferences.getColorValue(key) : null;
	}

	/** @param color 既定のボディ色 */
	public static void setDefaultBodyColor(ColorValue color) {
		defaultBodyColor = color;
	}

	/** @param color 既定の線の色 */
	public static void setDefaultLineColor(ColorValue color) {
		defaultLineColor = color;
	}

	/** @return 既定の文字の色 (設定されていなければ保存された色) */
	public static ColorValue getDefaultFontColor() {
		// A value set in this session wins; otherwise preferences are read on every call, with no
		// caching.
		return defaultFontColor != null ? defaultFontColor : getStoredDefaultFontColor();
	}

	/** @return 既定のボディ色を適用するなら true */
	public static boolean shouldApplyDefaultBodyColor() {
		// The first call reads the stored flag and caches it, so later changes to preferences are
		// not seen unless the setter overwrites the cache; with no preferences the flag is false.
		if (applyDefaultBodyColor == null) {
			applyDefaultBodyColor = getStoredFlag("apply_default_body_color");
		}
		return applyDefaultBodyColor;
	}

	/** @return 既定の線の色を適用するなら true */
	public static boolean shouldApplyDefaultLineColor() {
		if (applyDefaultLineColor == null) {
			applyDefaultLineColor = getStoredFlag("apply_default_line_color");
		}
		return applyDefaultLineColor;
	}

	/** @return 既定の文字の色を適用するなら true */
	public static boolean shouldApplyDefaultFontColor() {
		if (applyDefaultFontColor == null) {
			applyDefaultFontColor = getStoredFlag("apply_default_font_color");
		}
		return applyDefaultFontColor;
	}

	/** @param apply 既定のボディ色を適用するなら true */
	public static void setApplyDefaultBodyColor(boolean apply) {
		// Replaces the cached flag for this session; nothing is written to preferences here.
		applyDefaultBodyColor = apply;
	}

	/** @param apply 既定の線の色を適用するなら true */
	public static void setApplyDefaultLineColor(boolean apply) {
		applyDefaultLineColor = apply;
	}

	/** @param apply 既定の文字の色を適用するなら true */
	public static void setApplyDefaultFontColor(boolean apply) {
		applyDefaultFontColor = apply;
	}

	private static boolean getStoredFlag(String key) {
		// Missing preferences read as false.
		return AppContext.preferences != null && AppContext.preferences.getBoolean(key);
	}
}
