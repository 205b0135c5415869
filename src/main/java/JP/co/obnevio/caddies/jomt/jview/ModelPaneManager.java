/*
 * Picks the class of the property pane that should display a given model element. getPaneClass
 * first passes the element through resolveElement, which swaps a stereotype or an attached
 * constraint for the one element it applies to. It then walks a chain of instanceof tests, always
 * checking subtypes before their supertypes, and refines some answers with the ModelKindUtil,
 * SwimlaneUtil and DataFlowUtil helpers, the diagram type string, or the element's first
 * presentation. A few branches also read the current diagram editor from AppContext and look at
 * what is selected in it, so the same element can map to different panes depending on the
 * selection. A null result means no pane applies.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UDurationConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimeConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.judebiz.model.SwimlaneUtil;

import java.util.List;

import unnamed.ActionStatePane;
import unnamed.ActivityDiagramPane;
import unnamed.ArtifactPane;
import unnamed.AssociationClassPane;
import unnamed.AssociationClassPathPane;
import unnamed.AssociationPane;
import unnamed.AssociationRolePane;
import unnamed.AttributePane;
import unnamed.ClassDiagramPane;
import unnamed.ClassPane;
import unnamed.ClassifierRolePane;
import unnamed.CollaborationDiagramPane;
import unnamed.CombinedFragmentPane;
import unnamed.CommentPane;
import unnamed.ComponentInstancePane;
import unnamed.ComponentPane;
import unnamed.CompositeStatePane;
import unnamed.ConnectorPane;
import unnamed.ControlFlowPane;
import unnamed.DataFlowDiagramPane;
import unnamed.DataFlowPane;
import unnamed.DataStorePane;
import unnamed.DefinitionCommentPane;
import unnamed.DependencyPane;
import unnamed.DiagramPane;
import unnamed.ERAttributePane;
import unnamed.ERDiagramPane;
import unnamed.ERDomainPane;
import unnamed.EREntityPane;
import unnamed.ERModelPane;
import unnamed.ERMultiToMultiRelationshipPane;
import unnamed.ERRelationshipPane;
import unnamed.ERSubtypeRelationshipPane;
import unnamed.ExtendPane;
import unnamed.ExternalEntityPane;
import unnamed.FinalStatePane;
import unnamed.GeneralizationPane;
import unnamed.IncludePane;
import unnamed.InteractionDiagramPane;
import unnamed.InteractionUsePane;
import unnamed.LinkPane;
import unnamed.MatrixPane;
import unnamed.MessagePane;
import unnamed.MindMapDiagramPane;
import unnamed.NodeInstancePane;
import unnamed.NodePane;
import unnamed.ObjectFlowStatePane;
import unnamed.ObjectPane;
import unnamed.OperationPane;
import unnamed.PackagePane;
import unnamed.ParameterPane;
import unnamed.PartitionPane;
import unnamed.PinPane;
import unnamed.PortPane;
import unnamed.ProcessBoxPane;
import unnamed.PseudostatePane;
import unnamed.QualifiedAssociationEndPane;
import unnamed.QualifierPane;
import unnamed.RequirementDependencyPane;
import unnamed.RequirementDiagramPane;
import unnamed.RequirementPane;
import unnamed.RequirementTablePane;
import unnamed.ReturnMessagePane;
import unnamed.RootModelPane;
import unnamed.SequenceDiagramPane;
import unnamed.SequenceMessagePane;
import unnamed.StandaloneConstraintPane;
import unnamed.StateChartDiagramPane;
import unnamed.StateInvariantPane;
import unnamed.StatePane;
import unnamed.StubStatePane;
import unnamed.SubactivityStatePane;
import unnamed.SubmachineStatePane;
import unnamed.SubsystemPane;
import unnamed.SwimlaneActionStatePane;
import unnamed.SwimlaneDiagramPane;
import unnamed.SwimlaneTransitionPane;
import unnamed.TemplateBindingPane;
import unnamed.TemplateParameterPane;
import unnamed.TestCasePane;
import unnamed.TimingDiagramPane;
import unnamed.TransitionPane;
import unnamed.TreeMindMapDiagramPane;
import unnamed.UseCasePane;

/**
 * ModelPaneを管理するManagerのObjectです。
 */
public class ModelPaneManager {
	/**
	 * Returns the pane class for elm after resolving it. The result is null when no branch
	 * matches. That covers messages with no presentation or a termination presentation, actions
	 * tied to an action state, effect or message, and pseudostates of an unlisted kind. It also
	 * covers state machines that are not the first selected item, unmatched interaction fragments,
	 * and constraints that are not standalone.
	 */
	public Class getPaneClass(UModelElement elm) {
		UModelElement modelElm = elm;
		// Resolution happens once. If the stereotype or constraint is replaced, the new element is
		// not resolved again.
		modelElm = resolveElement(modelElm);
		// USubsystem and UModel are packages, so they are tested inside this branch before falling
		// back to PackagePane.
		if (modelElm instanceof UPackage) {
			if (modelElm instanceof USubsystem) {
				return SubsystemPane.class;
			} else if (modelElm instanceof UModel) {
				SimpleModel simpleModel = (SimpleModel) SimpleUmlUtil
						.getSimpleUml(modelElm);
				// The root is found by identity against ModelUtil.getModel(). The SimpleModel
				// wrapper above is only consulted for non-root models, to tell ER and ER domain
				// models apart.
				if (modelElm == ModelUtil.getModel()) {
					return RootModelPane.class;
				} else if (simpleModel.isERModel() || simpleModel.isERDomainModel()) {
					return ERModelPane.class;
				} else {
					return PackagePane.class;
				}
			} else {
				return PackagePane.class;
			}
		} else if (modelElm instanceof UClassifier) {
			// Concrete classifier subtypes are tested first. A use case, role, component, artifact
			// or node never reaches the kind helpers below.
			if (modelElm instanceof UUseCase) {
				return UseCasePane.class;
			} else if (modelElm instanceof UClassifierRole) {
				return ClassifierRolePane.class;
			} else if (modelElm instanceof UComponent) {
				return ComponentPane.class;
			} else if (modelElm instanceof UArtifact) {
				return ArtifactPane.class;
			} else if (modelElm instanceof UNode) {
				return NodePane.class;
			} if (modelElm instanceof UClassifierInState) {
				List list = ((UClassifier) modelElm).getTypeInv();
				// If the classifier-in-state has no typed element, or its first one is not an
				// object flow state, it falls back to ObjectFlowStatePane. For example, an empty
				// getTypeInv() list gives ObjectFlowStatePane without any pin check.
				if (0 == list.size() || !(list.get(0) instanceof UObjectFlowState)) {
					return ObjectFlowStatePane.class;
				}
				UObjectFlowState objectFlowState = (UObjectFlowState) list.get(0);
				// Only the first object flow state in the list decides whether the element shows
				// as a pin.
				if (ModelKindUtil.isInputPin(objectFlowState) ||
						ModelKindUtil.isOutputPin(objectFlowState)) {
					return PinPane.class;
				}
				return ObjectFlowStatePane.class;

			} else if (ModelKindUtil.isExternalEntity((UClassifier) modelElm)) {
				return ExternalEntityPane.class;

			} else if (ModelKindUtil.isDataStore((UClassifier) modelElm)) {
				return DataStorePane.class;

			} else if (modelElm instanceof UAssociationClass) {
				// With no open editor the flag stays true and the element shows as a class. With
				// an editor, the flag is reset and set again only if one of the element's class
				// presentations is selected.
				boolean hasAssociationClass = true;
				boolean hasAssociationPath = false;
				List list = null;
				DiagramEditor diagramEditor = AppContext.applicationContext.getCurrentEditor();
				if (null != diagramEditor) {
					hasAssociationClass = false;
					UPresentation[] selectedPresentations = diagramEditor
							.getSelectedPresentations();
					if (null != selectedPresentations) {
						// Scans every presentation of the element against every selected
						// presentation. A match on the class box ends the outer loop at once. A
						// match on the path only sets its flag and keeps scanning, so a later
						// class match still wins.
						list = modelElm.getPresentations();
						for (int i = 0; i < list.size(); i++) {
							IJomtPresentation obj = (IJomtPresentation) list.get(i);
							if (obj instanceof AssociationClassPresentation) {
								AssociationClassPresentation presentation = (AssociationClassPresentation) obj;
								for (int j = 0; j < selectedPresentations.length; j++) {
									if (presentation.equals(selectedPresentations[j])) {
										hasAssociationClass = true;
										break;
									}
								}
							} else if (obj instanceof AssociationPathPresentation) {
								IPathPresentation presentation = (IPathPresentation) obj;
								for (int j = 0; j < selectedPresentations.length; j++) {
									// The path counts as selected when the path itself, its name
									// label, one of its stereotype labels or one of its constraint
									// labels is selected. Because && binds tighter than ||, the
									// null check guards only the constraint list test.
									if (presentation.equals(selectedPresentations[j])
											|| presentation.getNamePresentation().equals(
													selectedPresentations[j])
											|| presentation.getStereotypePresentations()
													.contains(selectedPresentations[j])
											|| presentation.getConstraintPresentations() != null
											&& presentation.getConstraintPresentations()
													.contains(selectedPresentations[j])) {
										hasAssociationPath = true;
										break;
									}
								}
							}
							if (hasAssociationClass) {
								break;
							}
						}
					}
				}
				// Class box selected gives AssociationClassPane. Only the path or its labels
				// selected gives AssociationClassPathPane. Neither, including a null selection
				// array, falls back to AssociationClassPane.
				if (hasAssociationClass) {
					return AssociationClassPane.class;
				} else if (hasAssociationPath) {
					return AssociationClassPathPane.class;
				} else {
					return AssociationClassPane.class;
				}
			}

			// ER entities are matched before the template, domain, requirement and test case
			// checks, so those helpers never see an entity.
			if (modelElm instanceof EREntity) {
				return EREntityPane.class;
			}
			if (modelElm instanceof UParameterableElement) {
				UParameterableElement uparameterableElement = (UParameterableElement) modelElm;
				// A classifier owned by a template parameter shows the template parameter pane
				// instead of a class pane.
				if (uparameterableElement.getOwningParameter() != null) {
					return TemplateParameterPane.class;
				}
			}
			if (ModelKindUtil.isDomain((UClassifier) modelElm)) {
				return ERDomainPane.class;
			}
			if (ModelKindUtil.isRequirement((UClassifier) modelElm)) {
				return RequirementPane.class;
			}
			if (ModelKindUtil.isTestCase((UClassifier) modelElm)) {
				return TestCasePane.class;
			}
			// Any classifier left unmatched by the checks above is shown as a plain class.
			return ClassPane.class;
		} else if (modelElm instanceof UObject) {
			return ObjectPane.class;
		} else if (modelElm instanceof UNodeInstance) {
			return NodeInstancePane.class;
		} else if (modelElm instanceof UComponentInstance) {
			return ComponentInstancePane.class;
		} else if (modelElm instanceof ULink) {
			return LinkPane.class;
		} else if (modelElm instanceof UComment) {
			// SimpleComment decides between the definition comment pane and the ordinary one.
			if (SimpleComment.isDefinitionComment(modelElm)) {
				return DefinitionCommentPane.class;
			} else {
				return CommentPane.class;
			}
		} else if (modelElm instanceof ULinkEnd) {
			// A link end shares the pane of its link.
			return LinkPane.class;
		} else if (modelElm instanceof UAttribute) {
			if (modelElm instanceof ERAttribute) {
				return ERAttributePane.class;
			}
			// An attribute with no owning classifier is shown with QualifierPane. ER attributes
			// are excluded before this check.
			if (((UAttribute) modelElm).getOwner() == null) {
				return QualifierPane.class;
			}
			return AttributePane.class;
		} else if(modelElm instanceof UPort) {
			return PortPane.class;
		} else if (modelElm instanceof UAttributeLink) {
			return ObjectPane.class;
		} else if (modelElm instanceof UOperation) {
			return OperationPane.class;
		} else if (modelElm instanceof UAssociation) {
			// Connectors, association roles and ER relationships are association subtypes, so they
			// are tested before the generic AssociationPane.
			if (modelElm instanceof UConnector) {
				return ConnectorPane.class;
			} else if (modelElm instanceof UAssociationRole) {
				return AssociationRolePane.class;
			} else if (modelElm instanceof ERRelationship) {
				// ER relationships split by whether they are many-to-many.
				if (((ERRelationship) modelElm).isMultiToMulti()) {
					return ERMultiToMultiRelationshipPane.class;
				} else {
					return ERRelationshipPane.class;
				}
			} else {
				return AssociationPane.class;
			}
		} else if (modelElm instanceof UAssociationEnd) {
			// A qualified end shows the association pane only when exactly one presentation is
			// selected and it is the association line. Every other case, including no editor,
			// shows QualifiedAssociationEndPane. This branch reads selectedPresentations.length
			// without a null check.
			if (!((UAssociationEnd) modelElm).getQualifiers().isEmpty()) {
				DiagramEditor diagramEditor = AppContext.applicationContext.getCurrentEditor();
				if (null != diagramEditor) {
					UPresentation[] selectedPresentations = diagramEditor
							.getSelectedPresentations();
					if (selectedPresentations.length == 1) {
						if (selectedPresentations[0] instanceof IAssociationPresentation) {
							return AssociationPane.class;
						}
						return QualifiedAssociationEndPane.class;
					} else {
						return  QualifiedAssociationEndPane.class;
					}
				} else {
					return QualifiedAssociationEndPane.class;
				}				
			} else {
				// Unqualified ends use the pane of the kind of connection they belong to.
				if (modelElm instanceof UConnectorEnd) {
					return ConnectorPane.class;
				} else if (modelElm instanceof ERRelationshipEnd) {
					// The owning association is cast to ERRelationship, so an ERRelationshipEnd is
					// expected to belong to an ER relationship.
					if (((ERRelationship)
							((ERRelationshipEnd) modelElm).getAssociation()).
							isMultiToMulti()) {
						return ERMultiToMultiRelationshipPane.class;
					}
					return ERRelationshipPane.class;
				}
				return AssociationPane.class;
			}		
		} else if (modelElm instanceof UDependency) {
			if (StereotypeUtil.isRequirementDependency((UDependency)modelElm)) {
				return RequirementDependencyPane.class;
			}
			return DependencyPane.class;
		} else if(modelElm instanceof UTemplateBinding) {
			return TemplateBindingPane.class;
		} else if (modelElm instanceof UGeneralization) {
			if (modelElm instanceof ERSubtypeRelationship) {
				return ERSubtypeRelationshipPane.class;
			}
			return GeneralizationPane.class;
		} else if (modelElm instanceof UDiagram) {
			if (modelElm instanceof UStateChartDiagram) {
				// Activity diagrams are tested inside the state chart branch because they are a
				// subtype of it. Swimlane diagrams are checked before data flow diagrams, so a
				// diagram matching both shows the swimlane pane.
				if (modelElm instanceof UActivityDiagram) {
					if (SwimlaneUtil.isSwimlaneDiagram((UDiagram)modelElm)) {
						return SwimlaneDiagramPane.class;
					}else if(DataFlowUtil.isDataFlowDiagram((UDiagram)modelElm)) {
						return DataFlowDiagramPane.class;
					}
					return ActivityDiagramPane.class;
				} else {
					return StateChartDiagramPane.class;
				}
			} else if(modelElm instanceof UInteractionDiagram) {
				if (modelElm instanceof USequenceDiagram) {
					return SequenceDiagramPane.class;
				} else if (modelElm instanceof UCollaborationDiagram) {
					return CollaborationDiagramPane.class;	
				} else if (modelElm instanceof UTimingDiagram) {
					return TimingDiagramPane.class;
				} else {
					return InteractionDiagramPane.class;
				}
			} else if (modelElm instanceof UMindMapDiagram) {
				// Mind maps flagged as templates by ModelKindUtil use the tree layout pane.
				if (ModelKindUtil.isMindMapTemplate((UMindMapDiagram) modelElm)) {
					return TreeMindMapDiagramPane.class;
				} else {
					return MindMapDiagramPane.class;
				}					
			} else if ("ER Diagram".equals(((UDiagram) modelElm).getDiagramType())) {
				return ERDiagramPane.class;
			} else if ("Matrix".equals(((UDiagram) modelElm).getDiagramType())) {
				return MatrixPane.class;
			} else if ("Class Diagram".equals(((UDiagram) modelElm).getDiagramType())) {
				return ClassDiagramPane.class;
			} else if ("Requirement Table".equals(((UDiagram) modelElm).getDiagramType())) {
				return RequirementTablePane.class;
			} else if ("Requirement Diagram".equals(((UDiagram) modelElm).getDiagramType())) {
				return RequirementDiagramPane.class;
			}


			return DiagramPane.class;
		} else if (modelElm instanceof UExtend) {
			return ExtendPane.class;
		} else if (modelElm instanceof UInclude) {
			return IncludePane.class;
		} else if (modelElm instanceof UTransition) {
			// A transition that is the internal transition of a state is shown through that
			// state's CompositeStatePane.
			if (((UTransition) modelElm).getInternalTransitionInv() != null) {
				return CompositeStatePane.class;
			}
			// Only the first presentation decides whether the transition sits in an activity
			// diagram. It is cast to ITransitionPresentation, and a transition with no
			// presentation goes straight to TransitionPane.
			if (!modelElm.getPresentations().isEmpty() 
					&& ((ITransitionPresentation) modelElm.getPresentations().get(0))
							.getDiagram() instanceof UActivityDiagram) {
				// In activity diagrams, swimlane flows win over data flows, and everything else is
				// a control flow.
				if (SwimlaneUtil.isSwimlaneElement(modelElm)) {
					return SwimlaneTransitionPane.class;
				}
				if (ModelKindUtil.isDataFlow((UTransition) modelElm)) {
					return DataFlowPane.class;
				}
				return ControlFlowPane.class;
			} else {
				return TransitionPane.class;
			}
		} else if (modelElm instanceof USimpleState) {
			// Action states split on whether SwimlaneUtil treats them as swimlane elements.
			if (modelElm instanceof UActionState) {
				if (SwimlaneUtil.isSwimlaneElement(modelElm)) {
					return SwimlaneActionStatePane.class;
				} else {
					return ActionStatePane.class;
				}
			} else if (modelElm instanceof UObjectFlowState) {
				// Object flow states are tested as external entity first, then data store, then
				// input or output pin, and only then shown as a plain object flow state.
				if (ModelKindUtil.isExternalEntity((UModelElement) modelElm)) {
					return ExternalEntityPane.class;
				} else if(ModelKindUtil.isDataStore((UModelElement)modelElm)) {
					return DataStorePane.class;
				} else if(ModelKindUtil.isInputPin((UObjectFlowState) modelElm) ||
						ModelKindUtil.isOutputPin((UObjectFlowState) modelElm)) {
					return PinPane.class;
				} else {
					return ObjectFlowStatePane.class;
				}
			} else {
				return StatePane.class;
			}				
		} else if (modelElm instanceof UCompositeState) {
			// USubactivityState is a submachine state, so it is tested inside that branch. Process
			// boxes identified by DataFlowUtil get their own pane.
			if (modelElm instanceof USubmachineState) {
				if (modelElm instanceof USubactivityState) {
					if (DataFlowUtil.isProcessBox((USubactivityState)modelElm)) {
						return ProcessBoxPane.class;
					} else {
						return SubactivityStatePane.class;
					}
				} else {
					return SubmachineStatePane.class;
				}
			} else {
				return CompositeStatePane.class;
			}
		} else if (modelElm instanceof UPseudostate) {
			// Each of the nine listed kinds maps to PseudostatePane. Any other kind leaves this
			// branch and reaches the final return null.
			UPseudostateKind key = ((UPseudostate) modelElm).getKind();
			if (key.equals(UPseudostateKind.SHALLOW_HISTORY)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.DEEP_HISTORY)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.FORK)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.JOIN)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.JUNCTION)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.CHOICE)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.INITIAL)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.ENTRY_POINT)) {
				return PseudostatePane.class;
			} else if (key.equals(UPseudostateKind.EXIT_POINT)) {
				return PseudostatePane.class;
			}
		} else if (modelElm instanceof UFinalState) {
			return FinalStatePane.class;
		} else if (modelElm instanceof UStateMachine) {
			// A state machine gets a pane only when an editor is open and its first selected item
			// holds this very machine. Otherwise the method falls through to null. The first item
			// is cast to PresentationHolder.
			DiagramEditor diagramEditor = AppContext.applicationContext.getCurrentEditor();			
			if (diagramEditor != null) {
				Object[] presentations = diagramEditor.getSelectedItems();
				if (presentations.length > 0 && ((UModelElement) ((PresentationHolder) presentations[0])
						.getElement()) == modelElm) {
					// CompositeState diagramでStateMachine自体を選択した場合.
					return SubmachineStatePane.class;
				}
			}
		} else if (modelElm instanceof UPartition) {
			return PartitionPane.class;
		} else if (modelElm instanceof UStubState) {
			return StubStatePane.class;
		} else if (modelElm instanceof UMessage) {
			UMessage message = (UMessage) modelElm;
			// The message's first presentation decides the pane. A message with no presentation,
			// or whose first presentation is a TerminationPresentation, gets no pane.
			if (!message.getPresentations().isEmpty()) {
				Object obj = message.getPresentations().get(0);
				if (obj instanceof TerminationPresentation) {
					return null;
				}
				UDiagram diagram = ((UPresentation) message.
						getPresentations().get(0)).getDiagram();
				// Sequence and timing diagrams choose the same way: return messages get
				// ReturnMessagePane and others SequenceMessagePane. Every other diagram gets
				// MessagePane.
				if (diagram instanceof USequenceDiagram) {
					if (message.isReturnMsg()) {
						return ReturnMessagePane.class;
					}
					return SequenceMessagePane.class;
				} else if(diagram instanceof UTimingDiagram) {
					if (message.isReturnMsg()) {
						return ReturnMessagePane.class;
					}
					return SequenceMessagePane.class;
				} else {
					return MessagePane.class;
				}
			} else {
				return null;
			}
		} else if (modelElm instanceof UParameter) {
			return ParameterPane.class;
		} else if (modelElm instanceof UAction) {
			UAction action = (UAction) modelElm;
			// An action that is not the entry of an action state, not a transition effect and not
			// attached to a message is shown through CompositeStatePane. Any action with one of
			// those links gets null.
			if (!(action.getEntryInv() instanceof UActionState) 
					&& action.getEffectInv() == null 
					&& action.getMessage() == null) {
				return CompositeStatePane.class;
			} else {
				return null;
			}
		} else if (modelElm instanceof UInteractionFragment) {
			// Combined fragments and interaction uses map directly. Other fragments return null
			// unless they are state invariants.
			if (modelElm instanceof UCombinedFragment) {
                return CombinedFragmentPane.class;
            } else if (modelElm instanceof UInteractionUse) {
                return InteractionUsePane.class;
            } else if (modelElm instanceof UStateInvariant) {
                UStateInvariant stateInvariant = 
                    (UStateInvariant) modelElm;
                // A state invariant gets its pane only when the diagram of its enclosing
                // interaction's context is a sequence diagram. The getter chain expects each link
                // to be non-null.
                if (stateInvariant.getEnclosingInteraction().getContext()
                        .getDiagram() instanceof USequenceDiagram) {
                    return StateInvariantPane.class;
                }
            }
		} else if (modelElm instanceof UConstraint) {
            // Only standalone constraints reach a pane here. Time and duration constraints, and
            // constraints with no single constrained element, are left unresolved and get null
            // unless ModelKindUtil marks them standalone.
            if (ModelKindUtil
                    .isStandaloneConstraint((UConstraint) modelElm)) {
                return StandaloneConstraintPane.class;
            }
		}	
		return null;
	}
	/**
	 * Swaps an annotation for the element it decorates so the pane shows the target rather than
	 * the annotation. A stereotype with exactly one extended element becomes that element. With
	 * zero or several it is returned unchanged. Standalone, time and duration constraints are
	 * kept. Any other constraint becomes its single constrained element, or is kept when it has
	 * zero or several. For example, a constraint on one attribute resolves to that attribute, and
	 * getPaneClass then returns AttributePane.
	 */
	protected static UModelElement resolveElement(UModelElement modelElm) {
		if (modelElm instanceof UStereotype) {
			List extendedElements = 
				((UStereotype) modelElm).getExtendedElements();
			if (extendedElements.size() == 1) {
				modelElm = (UModelElement) extendedElements.get(0);
			}
		} else if(modelElm instanceof UConstraint) {
			if (ModelKindUtil.isStandaloneConstraint((UConstraint) modelElm) 
					|| modelElm instanceof UTimeConstraint
						|| modelElm instanceof UDurationConstraint) {
				return modelElm;
			} else {
				List constrainedElements = 
					((UConstraint) modelElm).getConstrainedElements();
				if (constrainedElements.size() == 1) {
					modelElm = (UModelElement) constrainedElements.get(0);
					// A constraint on an interaction operand resolves to the operand's enclosing
					// fragment. That fragment is then matched by the UInteractionFragment branch,
					// usually as a combined fragment.
					if (modelElm instanceof UInteractionOperand) {
                        modelElm = 
							((UInteractionOperand)modelElm).getEnclosingFragment();
                    }
				}
			}
		}
		return modelElm;
	}
}
