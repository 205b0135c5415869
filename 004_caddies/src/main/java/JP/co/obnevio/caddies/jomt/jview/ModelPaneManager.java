/*
 * Maps a model element to the Class of the pane that should show it, or to null when no pane
 * applies. resolveViewClass first passes the element through unwrapElement, so a stereotype or
 * constraint attached to exactly one element is resolved as that element. It then walks one long
 * instanceof chain in which the first matching branch wins, so a subtype test must stay ahead of
 * any broader test it overlaps. For association classes, qualified association ends and state
 * machines, it also reads the current diagram view's selection through AppContext, so the result
 * can change with what is selected. The class holds no fields, and each call works from its
 * argument, the project model and the current view.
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
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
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
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

import com.fenralia.judebiz.model.BizModelUtil;

import unnamed.StubStatePane;
import unnamed.SubactivityStatePane;
import unnamed.SubmachineStatePane;
import unnamed.ReturnMessagePane;
import unnamed.SequenceDiagramPane;
import unnamed.StatePane;
import unnamed.StateChartDiagramPane;
import unnamed.StateInvariantPane;
import unnamed.ActivityTransitionPane;
import unnamed.TransitionPane;
import unnamed.UseCasePane;
import unnamed.SubsystemPane;
import unnamed.PartitionPane;
import unnamed.TemplateBindingPane;
import unnamed.TemplateParameterPane;
import unnamed.TestCasePane;
import unnamed.MindMapTemplatePane;
import unnamed.BizTransitionPane;

/**
 * ModelPaneManager<br>
 *         -< モデル要素に対応するモデルペインのクラスを決定するクラスです。
 *
 */
public class ModelPaneManager {
    /**
     * モデル要素に対応するペインのクラスを返す。対応するものがない場合はnullを返す。
     */
    public Class resolveViewClass(UModelElement MM_target) {

        // ueType stays null unless a branch sets it, so an element that matches no branch, or a
        // branch with no matching inner case, returns null to the caller.
        Class ueType = null;
        // Unwrapping first means every test below sees the element that a single stereotype or
        // constraint points at. For example, a stereotype extending exactly one plain class
        // resolves as that class and ends in ClassPane.
        MM_target = unwrapElement(MM_target);

        // Within packages, USubsystem is tested before UModel, and any other package ends in
        // PackagePane.
        if (MM_target instanceof UPackage) {
            if (MM_target instanceof USubsystem) {
                ueType = SubsystemPane.class;
            } else if (MM_target instanceof UModel) {
                // The SimpleModel view of the model supplies the ER flags tested below.
                SimpleModel simpleUml = (SimpleModel) SimpleUmlUtil
                        .getSimpleUml(MM_target);
                // The project root model is matched by identity before the ER flags are checked,
                // so the root always gets ProjectModelPane. A non-root model that is neither an ER
                // model nor an ER domain model falls back to PackagePane.
                if (MM_target == ModelUtil.getModel()) {
                    ueType = unnamed.ProjectModelPane.class;
                } else if (simpleUml.isERModel() || simpleUml.isERDomainModel()) {
                    ueType = unnamed.ERModelPane.class;
                } else {
                    ueType = unnamed.PackagePane.class;
                }
            } else {
                ueType = unnamed.PackagePane.class;
            }
        } else if (MM_target instanceof UClassifier) {
            // Classifier tests run in a fixed order and the first hit wins; for example, a
            // component that is also a pin type resolves as ComponentPane. A new subtype check
            // must go before any broader test it overlaps.
            if (MM_target instanceof UUseCase) {
                ueType = UseCasePane.class;
            } else if (MM_target instanceof UClassifierRole) {
                ueType = unnamed.ClassifierRolePane.class;
            } else if (MM_target instanceof UComponent) {
                ueType = unnamed.ComponentPane.class;
            } else if (MM_target instanceof UArtifact) {
                ueType = unnamed.ArtifactPane.class;
            } else if (MM_target instanceof UNode) {
                ueType = unnamed.NodePane.class;
            } else if (MM_target instanceof UClassifierInState) {
                // The first entry of the type inverse decides between an object node and a pin. An
                // empty list, or a first entry that is not a UObjectFlowState, falls back to
                // ObjectNodePane.
                List typeInvs = ((UClassifier) MM_target).getTypeInv();
                if (typeInvs.size() == 0
                        || typeInvs.get(0) instanceof UObjectFlowState == false) {
                    ueType = unnamed.ObjectNodePane.class;
                } else {
                    UObjectFlowState objectFlowState = (UObjectFlowState) typeInvs
                            .get(0);
                    // Only an object flow state that ModelKindUtil classifies as an input or
                    // output pin gives PinPane; every other object flow state gives
                    // ObjectNodePane.
                    if (ModelKindUtil.isInputPin(objectFlowState)
                            || ModelKindUtil.isOutputPin(objectFlowState)) {
                        ueType = unnamed.PinPane.class;
                    } else {
                        ueType = unnamed.ObjectNodePane.class;
                    }
                }
            } else if (ModelKindUtil
                    .isExpansionNodeType((UClassifier) MM_target)) {
                // Expansion node and region types are recognised by ModelKindUtil rather than by
                // Java type, and they are checked ahead of the association class, ER, template,
                // pin type, requirement and test case tests.
                ueType = unnamed.ExpansionNodePane.class;
            } else if (ModelKindUtil
                    .isExpansionRegionType((UClassifier) MM_target)) {
                ueType = unnamed.ExpansionRegionPane.class;
            } else if (MM_target instanceof UAssociationClass) {
                // 選択中のプレゼンテーションにクラス表示とパス表示のどちらが含まれるかで判定する
                boolean clsShown = true;
                // clsShown starts true so that, when there is no current diagram view, an
                // association class opens in its class pane. Because this test sits in the
                // classifier branch, an element caught here never reaches the UAssociation branch
                // further down.
                boolean assoPathShown = false;

                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                Object[] selectedNode = null;

                if (view != null) {
                    // Once a view exists, the decision rests on the selection, so clsShown is
                    // reset and set again only if a class-style presentation of this element is
                    // selected. A null selection array leaves both flags false, which ends in
                    // AssociationClassPane.
                    clsShown = false;
                    UPresentation[] presentations = view.getSelectedPresentations();
                    if (presentations != null) {
                        List list = MM_target
                                .getPresentations();
                        // Each presentation of the model element is compared against every
                        // selected presentation. A class-style match ends the outer loop at once,
                        // while a path match only sets assoPathShown and the scan continues,
                        // because a later class match must still win.
                        for (int i = 0; i < list.size(); i++) {
                            IJomtPresentation presentation = (IJomtPresentation) list.get(
                                    i);
                            if (presentation instanceof AssociationClassPresentation) {
                                for (int j = 0; j < presentations.length; j++) {
                                    if (presentation.equals(presentations[j])) {
                                        clsShown = true;
                                        break;
                                    }
                                }
                            } else if (presentation instanceof AssociationPathPresentation) {
                                // A path counts as shown when the selection holds the path itself,
                                // its name label, one of its stereotype labels, or one of its
                                // constraint labels; the constraint list is checked for null
                                // before it is searched.
                                IPathPresentation path = (IPathPresentation) presentation;
                                for (int j = 0; j < presentations.length; j++) {
                                    if (path.equals(presentations[j])
                                            || path.getNamePresentation()
                                                    .equals(
                                                            presentations[j])
                                            || path
                                                    .getStereotypePresentations()
                                                    .contains(
                                                        presentations[j])
                                            || (path
                                                    .getConstraintPresentations() != null && path
                                                    .getConstraintPresentations()
                                                    .contains(
                                                        presentations[j]))) {
                                        assoPathShown = true;
                                        break;
                                    }
                                }
                            }
                            if (clsShown) {
                                break;
                            }
                        }
                    }
                }

                // Class presentation takes precedence over path presentation. For example,
                // selecting both the class box and the path's name label gives
                // AssociationClassPane, while selecting only the name label gives
                // AssociationClassPathPane.
                if (clsShown) {
                    ueType = unnamed.AssociationClassPane.class;
                } else if (assoPathShown) {
                    ueType = unnamed.AssociationClassPathPane.class;
                } else {
                    // When neither kind of presentation is selected, the class pane is the
                    // default.
                    ueType = unnamed.AssociationClassPane.class;
                }

                // ER関係
            } else if (MM_target instanceof EREntity) {
                // EREntity is checked after the association class test and before the template,
                // pin type, requirement and test case tests; ER relationships are handled in the
                // association branches below.
                ueType = unnamed.EREntityPane.class;
            } else if (MM_target instanceof UParameterableElement
                    && ((UParameterableElement) MM_target)
                            .getOwningParameter() != null) {
                // A parameterable classifier gets TemplateParameterPane only while it is owned by
                // a template parameter. Without an owning parameter it falls through to the
                // remaining pin type, requirement and test case tests.
                ueType = TemplateParameterPane.class;
            } else if (ModelKindUtil
                    .isPinType((UClassifier) MM_target)) {
                ueType = unnamed.PinTypePane.class;

            } else if (ModelKindUtil
                    .isRequirement((UClassifier) MM_target)) {
                ueType = unnamed.RequirementPane.class;
            } else if (ModelKindUtil
                    .isTestCase((UClassifier) MM_target)) {
                ueType = TestCasePane.class;
            } else {
                // Any classifier not caught above, including a plain class, ends in ClassPane.
                ueType = unnamed.ClassPane.class;
            }
        } else if (MM_target instanceof UObject) {
            // The instance-level types that follow each map straight to one pane. ULink and
            // ULinkEnd share LinkPane, and UAttributeLink shares ObjectPane with UObject.
            ueType = unnamed.ObjectPane.class;
        } else if (MM_target instanceof UNodeInstance) {
            ueType = unnamed.NodeInstancePane.class;
        } else if (MM_target instanceof UComponentInstance) {
            ueType = unnamed.ComponentInstancePane.class;
        } else if (MM_target instanceof ULink) {
            ueType = unnamed.LinkPane.class;
        } else if (MM_target instanceof UComment) {
            ueType = unnamed.CommentPane.class;
        } else if (MM_target instanceof ULinkEnd) {
            ueType = unnamed.LinkPane.class;
        } else if (MM_target instanceof UAttribute) {
            // ER attributes are checked first. An ordinary attribute with no owner gets
            // OwnerlessAttributePane, and one with an owner gets AttributePane.
            if (MM_target instanceof ERAttribute) {
                ueType = unnamed.ERAttributePane.class;

            } else if (((UAttribute) MM_target).getOwner() == null) {
                ueType = unnamed.OwnerlessAttributePane.class;

            } else {
                ueType = unnamed.AttributePane.class;
            }
        } else if (MM_target instanceof UPort) {
            ueType = unnamed.PortPane.class;
        } else if (MM_target instanceof UAttributeLink) {
            ueType = unnamed.ObjectPane.class;
        } else if (MM_target instanceof UOperation) {
            ueType = unnamed.OperationPane.class;
        } else if (MM_target instanceof UAssociation) {
            // Association subtypes are tested in this order: connector, association role, ER
            // relationship, then plain association.
            if (MM_target instanceof UConnector) {
                ueType = unnamed.ConnectorPane.class;
            } else if (MM_target instanceof UAssociationRole) {
                ueType = unnamed.AssociationRolePane.class;
            } else if (MM_target instanceof ERRelationship) {
                // An ER relationship is split by cardinality: many-to-many gets
                // ERManyToManyRelationshipPane, and anything else gets ERRelationshipPane.
                if (((ERRelationship) MM_target).isMultiToMulti()) {
                    ueType = unnamed.ERManyToManyRelationshipPane.class;
                } else {
                    ueType = unnamed.ERRelationshipPane.class;
                }
            } else {
                ueType = unnamed.AssociationPane.class;
            }
        } else if (MM_target instanceof UAssociationEnd) {
            // A qualified end normally opens the qualifier pane. Only when the current view has
            // exactly one selected presentation, and it is an association presentation, does the
            // whole association's pane open instead.
            if (!((UAssociationEnd) MM_target).getQualifiers().isEmpty()) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                Object[] selectedNode = null;
                if (view != null) {
                    UPresentation[] presentations = view.getSelectedPresentations();
                    // Example: a qualified end with two presentations selected, or with a single
                    // non-association presentation selected, gives QualifierPane; a lone selected
                    // association presentation gives AssociationPane.
                    if (presentations.length == 1) {
                        if (presentations[0] instanceof IAssociationPresentation) {
                            ueType = unnamed.AssociationPane.class;
                        } else {
                            ueType = unnamed.QualifierPane.class;
                        }
                    } else {
                        ueType = unnamed.QualifierPane.class;
                    }
                } else {
                    ueType = unnamed.QualifierPane.class;
                }
            } else if (MM_target instanceof UConnectorEnd) {
                // Ends without qualifiers resolve like their association: connector ends go to
                // ConnectorPane, ER ends go to the ER relationship panes, and all others go to
                // AssociationPane.
                ueType = unnamed.ConnectorPane.class;
            } else if (MM_target instanceof ERRelationshipEnd) {
                // The end's association is cast to ERRelationship so that the same many-to-many
                // split used for the relationship itself also applies to its ends.
                if (((ERRelationship) ((ERRelationshipEnd) MM_target)
                        .getAssociation()).isMultiToMulti()) {
                    ueType = unnamed.ERManyToManyRelationshipPane.class;
                } else {
                    ueType = unnamed.ERRelationshipPane.class;
                }
            } else {
                ueType = unnamed.AssociationPane.class;
            }
        } else if (MM_target instanceof UDependency) {
            // Dependencies that StereotypeUtil marks as requirement dependencies get their own
            // pane; all other dependencies use DependencyPane.
            if (StereotypeUtil.isRequirementDependency((UDependency) MM_target)) {
                ueType = unnamed.RequirementDependencyPane.class;
            } else {
                ueType = unnamed.DependencyPane.class;
            }
        } else if (MM_target instanceof UTemplateBinding) {
            ueType = TemplateBindingPane.class;
        } else if (MM_target instanceof UGeneralization) {
            // ER subtype relationships are generalizations as well, so they are tested first
            // inside this branch.
            if (MM_target instanceof ERSubtypeRelationship) {
                ueType = unnamed.ERSubtypeRelationshipPane.class;
            } else {
                ueType = unnamed.GeneralizationPane.class;
            }

        } else if (MM_target instanceof UDiagram) {
            // Diagram kinds are distinguished first by Java type and then by the diagram type
            // string.
            if (MM_target instanceof UStateChartDiagram) {
                // UActivityDiagram is tested inside the UStateChartDiagram test, so an activity
                // diagram never reaches StateChartDiagramPane. Among activity diagrams, the
                // business check comes before the data flow check.
                if (MM_target instanceof UActivityDiagram) {
                    if (BizModelUtil
                            .isBizDiagram((UDiagram) MM_target)) {
                        ueType = unnamed.BizActivityDiagramPane.class;
                    } else if (DataFlowUtil
                            .isDataFlowDiagram((UDiagram) MM_target)) {
                        ueType = unnamed.DataFlowDiagramPane.class;
                    } else {
                        ueType = unnamed.ActivityDiagramPane.class;
                    }
                } else {
                    ueType = StateChartDiagramPane.class;
                }
            } else if (MM_target instanceof UInteractionDiagram) {
                // Interaction diagrams other than sequence and collaboration diagrams use
                // InteractionDiagramPane.
                if (MM_target instanceof USequenceDiagram) {
                    ueType = SequenceDiagramPane.class;
                } else if (MM_target instanceof UCollaborationDiagram) {
                    ueType = unnamed.CollaborationDiagramPane.class;
                } else {
                    ueType = unnamed.InteractionDiagramPane.class;
                }
            } else if (MM_target instanceof UMindMapDiagram) {
                // Mind map diagrams that ModelKindUtil flags as templates get MindMapTemplatePane;
                // all others get MindMapDiagramPane.
                if (ModelKindUtil.isMindMapTemplate((UMindMapDiagram) MM_target)) {
                    ueType = MindMapTemplatePane.class;
                } else {
                    ueType = unnamed.MindMapDiagramPane.class;
                }
            } else if (("ER Diagram").equals(((UDiagram) MM_target)
                    .getDiagramType())) {
                // The remaining diagrams are told apart by their type string. The literal is the
                // receiver of equals, so a null diagram type matches none of these strings and
                // falls through to DiagramPane.
                ueType = unnamed.ERDiagramPane.class;

            } else if (("Matrix").equals(((UDiagram) MM_target)
                    .getDiagramType())) {
                ueType = unnamed.MatrixPane.class;
            } else if ("Class Diagram".equals(((UDiagram) MM_target)
                    .getDiagramType())) {
                ueType = unnamed.ClassDiagramPane.class;
            } else if ("Requirement Table".equals(((UDiagram) MM_target)
                    .getDiagramType())) {
                // 要求Table
                ueType = unnamed.RequirementTablePane.class;
            } else if ("Requirement Diagram".equals(((UDiagram) MM_target)
                    .getDiagramType())) {
                ueType = unnamed.RequirementDiagramPane.class;
            } else {
                // Any other diagram, including one with an unrecognised type string, uses the
                // generic DiagramPane.
                ueType = unnamed.DiagramPane.class;
            }
        } else if (MM_target instanceof UExtend) {
            ueType = unnamed.ExtendPane.class;
        } else if (MM_target instanceof UInclude) {
            ueType = unnamed.IncludePane.class;
        } else if (MM_target instanceof UTransition) {
            // An internal transition opens the pane of its composite state, and this check runs
            // before any presentation is read.
            if (((UTransition) MM_target).getInternalTransitionInv() != null) {
                ueType = unnamed.CompositeStatePane.class;
            } else if (!MM_target.getPresentations().isEmpty()
                    && ((ITransitionPresentation) MM_target.getPresentations()
                            .get(0)).getDiagram() instanceof UActivityDiagram) {
                // Only the first presentation's diagram is consulted. When it is an activity
                // diagram, the transition is classed as business, then data flow, then ordinary
                // activity transition, and the first match wins.
                if (BizModelUtil.isBizElement(MM_target)) {
                    ueType = BizTransitionPane.class;
                } else if (ModelKindUtil
                        .isDataFlow((UTransition) MM_target)) {
                    ueType = unnamed.DataFlowPane.class;
                } else {
                    ueType = ActivityTransitionPane.class;
                }
            } else {
                // A transition with no presentations, or whose first presentation is not on an
                // activity diagram, uses TransitionPane.
                ueType = TransitionPane.class;
            }
        } else if (MM_target instanceof USimpleState) {
            // Inside simple states, action states and object flow states are handled before the
            // plain StatePane default.
            if (MM_target instanceof UActionState) {
                if (com.fenralia.judebiz.model.BizModelUtil.isBizElement(MM_target)) {
                    ueType = unnamed.BizActionStatePane.class;
                } else {
                    ueType = unnamed.ActionStatePane.class;
                }
            } else if (MM_target instanceof UObjectFlowState) {
                // For an object flow state, the expansion node and region checks come before the
                // pin check. Only a state that is neither an input pin nor an output pin becomes
                // ObjectNodePane.
                if (ModelKindUtil
                        .isExpansionNode((UModelElement) MM_target)) {
                    ueType = unnamed.ExpansionNodePane.class;
                } else if (ModelKindUtil
                        .isExpansionRegion((UModelElement) MM_target)) {
                    ueType = unnamed.ExpansionRegionPane.class;

                } else if (!ModelKindUtil
                        .isInputPin((UObjectFlowState) MM_target)
                        && !ModelKindUtil
                                .isOutputPin((UObjectFlowState) MM_target)) {
                    ueType = unnamed.ObjectNodePane.class;
                } else {
                    ueType = unnamed.PinPane.class;
                }
            } else {
                ueType = StatePane.class;
            }
        } else if (MM_target instanceof UCompositeState) {
            // Subactivity states are tested inside the submachine branch. A data flow process box
            // takes ProcessBoxPane ahead of SubactivityStatePane, and any other submachine state
            // gets SubmachineStatePane.
            if (MM_target instanceof USubmachineState) {
                if (MM_target instanceof USubactivityState) {
                    if (DataFlowUtil
                            .isProcessBox((USubactivityState) MM_target)) {
                        ueType = unnamed.ProcessBoxPane.class; // データ・フロー
                    } else {
                        ueType = SubactivityStatePane.class;
                    }
                } else {
                    ueType = SubmachineStatePane.class;
                }
            } else {
                ueType = unnamed.CompositeStatePane.class;
            }
        } else if (MM_target instanceof UPseudostate) {
            // Every kind listed below gets PseudostatePane. A kind not in the list leaves ueType
            // null, so no pane opens for that pseudostate.
            final UPseudostateKind kind = ((UPseudostate) MM_target).getKind();
            if (kind.equals(UPseudostateKind.SHALLOW_HISTORY)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.DEEP_HISTORY)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.FORK)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.JOIN)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.JUNCTION)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.CHOICE)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.INITIAL)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.ENTRY_POINT)) {
                ueType = unnamed.PseudostatePane.class;
            } else if (kind.equals(UPseudostateKind.EXIT_POINT)) {
                ueType = unnamed.PseudostatePane.class;
            }
        } else if (MM_target instanceof UFinalState) {
            // Final states are checked only after composite states and pseudostates fail to match.
            ueType = unnamed.FinalStatePane.class;
        } else if (MM_target instanceof UStateMachine) {
            // 選択中の先頭モデルがこのステートマシン自身の場合のみ対応する
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            Object[] selectedNode = null;
            if (view != null) {

                // The first selected entry must be a PresentationHolder. If the selection is empty,
                // starts with another model, or there is no view, ueType stays null.
                selectedNode = view.getSelectedHolders();

                // SubmachineStatePane opens only when the first selected holder wraps this very
                // state machine, compared by identity.
                if (selectedNode.length > 0
                        && ((UModelElement) ((PresentationHolder) selectedNode[0])
                                .getElement()) == MM_target) {
                    ueType = SubmachineStatePane.class;
                }
            }
        } else if (MM_target instanceof UPartition) {
            // Partitions and stub states each map directly to a single pane.
            ueType = PartitionPane.class;
        } else if (MM_target instanceof UStubState) {
            ueType = StubStatePane.class;
        } else if (MM_target instanceof UMessage) {
            // A message's pane is decided from its first presentation only.
            UMessage mes = (UMessage) MM_target;
            if (!(mes.getPresentations().isEmpty())) {
                // A termination presentation returns null at once, skipping the diagram check.
                if (mes.getPresentations().get(
                        0) instanceof TerminationPresentation) {
                    return null;
                }
                // On a sequence diagram, return messages get ReturnMessagePane and other messages
                // get SequenceMessagePane; messages on any other diagram share MessagePane.
                if (((UPresentation) mes.getPresentations().get(
                        0)).getDiagram() instanceof USequenceDiagram) {
                    final UMessage message = mes;
                    if (message.isReturnMsg()) {
                        ueType = ReturnMessagePane.class;
                    } else {
                        ueType = unnamed.SequenceMessagePane.class;
                    }
                } else {
                    ueType = unnamed.MessagePane.class;
                }
            } else {
                // A message with no presentations has no pane, so the method returns null early.
                return null;
            }
        } else if (MM_target instanceof UParameter) {
            ueType = unnamed.ParameterPane.class;

        } else if (MM_target instanceof UAction) {
            // Example: an action whose entry inverse is an action state, or that is used as an
            // effect or by a message, returns null. An action with none of these links opens
            // CompositeStatePane.
            UAction action = (UAction) MM_target;
            // アクション状態・エフェクト・メッセージのいずれにも属さないアクションのみ対象とする
            if (action.getEntryInv() instanceof UActionState
                    || action.getEffectInv() != null
                    || action.getMessage() != null) {
                ueType = null;
            } else {
                ueType = unnamed.CompositeStatePane.class;
            }

        } else if (MM_target instanceof UInteractionFragment) {
            // Fragments other than combined fragments, interaction uses and state invariants leave
            // ueType null.
            if (MM_target instanceof UCombinedFragment) {
                ueType = unnamed.CombinedFragmentPane.class;
            } else if (MM_target instanceof UInteractionUse) {
                ueType = unnamed.InteractionUsePane.class;
            } else if (MM_target instanceof UStateInvariant) {
                ueType = StateInvariantPane.class;
            }
        }

        // This is the single exit for every branch that does not return early, so callers must be
        // ready for a null result.
        return ueType;
    }

    /**
     * StereotypeやConstraintが単一の要素に付いている場合、その要素を返す。
     *
     * @param target
     *            選択したモデル
     * @return 対象となるモデル
     */
    protected static UModelElement unwrapElement(UModelElement target) {
        // The input is returned unchanged unless it is a stereotype or a constraint that points at
        // exactly one element.
        UModelElement returnMM = target;
        if (target instanceof UStereotype) {
            List me = ((UStereotype) target).getExtendedElements();
            // With zero or several extended elements there is no single target, so the stereotype
            // itself is returned.
            if (me.size() == 1) {
                returnMM = (UModelElement) me.get(0);
            }
        } else if (target instanceof UConstraint) {
            // Constraints follow the same single-target rule, using their constrained elements.
            List me = ((UConstraint) target).getConstrainedElements();
            if (me.size() == 1) {
                returnMM = (UModelElement) me.get(0);
                // A constraint on a single interaction operand is redirected to the operand's
                // enclosing fragment. For example, a constraint on an operand of a combined
                // fragment resolves to CombinedFragmentPane in resolveViewClass.
                if (returnMM instanceof UInteractionOperand) {
                    returnMM = ((UInteractionOperand) returnMM)
                            .getEnclosingFragment();
                }
            }
        }
        // A null target fails both instanceof tests and comes back as null, and resolveViewClass
        // then returns null as well.
        return returnMM;
    }
}
