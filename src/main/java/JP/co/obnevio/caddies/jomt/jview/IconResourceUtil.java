/*
 * Picks the icon for a model element by testing its runtime type in a fixed order, narrowing each
 * match with helper predicates, stereotype names, diagram type strings or state kinds, and
 * fetching the result from static IconSet getters. Element icons take isPlugin, while diagram
 * icons come from getters without it. The first matching branch returns. When no branch matches,
 * the method returns null, so callers must accept a missing icon. A separate static method checks
 * whether a file path ends in one of the listed image or archive extensions.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.BizDiagramUtil;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;

import java.util.List;

import javax.swing.Icon;

import org.apache.commons.io.FilenameUtils;

import unnamed.AtelierDiagramUtil;

/**
 * 
 * アイコンリソースを取得するユーティリティ。
 * 
 */
public class IconResourceUtil {

    /** 使用できる拡張子 */
    public static final String[] SUPPORTED_EXTENSIONS = {"jpg", "jpeg", "gif", "png", "svg", "zip"};

    /**
     * UMLのオブジェクトから対応するアイコンを取得する。
     * 
     * @param obj
     *                図形要素
     * @param isRef
     *                参照か否か
     * @param isPlugin
     *                プラグインか否か
     * @return 対応するアイコン
     */
    public Icon getIcon(UElement obj, boolean isRef, boolean isPlugin) {

        // Packages are tested first. Within them UModel comes before USubsystem, and a generic
        // package is the fallback.
        if (obj instanceof UPackage) {
            if (obj instanceof UModel) {
                // A model's icon comes from its SimpleModel wrapper: an ER model first, then an ER
                // domain model, else a plain model icon.
                SimpleModel m = (SimpleModel) SimpleUmlUtil.getSimpleUml(obj);
                if (m.isERModel()) {
                    return IconSet
                            .getERModelIcon(isPlugin);
                } else if (m.isERDomainModel()) {
                    return IconSet
                            .getERDomainModelIcon(isPlugin);
                } else {
                    return IconSet.getModelIcon(isPlugin);
                }
            } else if (obj instanceof USubsystem) {
                return IconSet.getSubsystemIcon(isPlugin);
            } else {
                return IconSet.getPackageIcon(isPlugin);
            }
        } else if (obj instanceof UClassifier) {
            // For classifiers the predicate chain runs before any subtype test. A classifier that
            // some predicate reports as, say, a requirement gets the requirement icon even if it
            // is also a use case or a class with a stereotype.
            if (AtelierDiagramUtil.isAtelierClass(((UClassifier) obj))) {
                return IconSet.getAtelierClassIcon(isPlugin);
            } else if (AtelierDiagramUtil.isAtelierType(((UClassifier) obj))) {
                return IconSet.getAtelierTypeIcon(isPlugin);
            } else if (ModelKindUtil.isRequirement((UClassifier) obj)) {
                return IconSet.getRequirementIcon(isPlugin);
            } else if (ModelKindUtil.isDataStore((UClassifier) obj)) {
                return IconSet.getDataStoreIcon(isPlugin);
            } else if (ModelKindUtil.isExternalEntity((UClassifier) obj)) {
                return IconSet.getExternalEntityIcon(isPlugin);
            } else if (ModelKindUtil.isBlock((UClassifier) obj)) {
                return IconSet.getBlockIcon(isPlugin);
            } else if (ModelKindUtil.isConstraintBlock((UClassifier) obj)) {
                return IconSet.getConstraintBlockIcon(isPlugin);
            } else if (obj instanceof UParameterableElement
                    && ((UParameterableElement) obj).getOwningParameter() != null) {
                return IconSet.getParameterIcon(isPlugin);
            } else {
                // stereo is the primary stereotype and may be null. It is read once and shared by
                // the use case check and the stereotype branches below.
                UStereotype stereo = ((UModelElement) obj).getStereotype();
                if (obj instanceof UUseCase) {
                    // The constant comes first in equals, so a stereotype with a null name still
                    // falls to the plain use case icon.
                    if (stereo != null && "business".equals(stereo.getNameString())) {
                        return IconSet.getBusinessUseCaseIcon(isPlugin);
                    } else {
                        return IconSet.getUseCaseIcon(isPlugin);
                    }
                } else if (obj instanceof UClassifierRole) {
                    // The role's namespace is cast to UCollaboration. A role whose collaboration's
                    // diagram is a timing diagram is drawn as a timing lifeline.
                    UCollaboration col = (UCollaboration)((UClassifierRole) obj).getNamespace();
                    UDiagram diagram = col.getDiagram();
                    if (diagram instanceof UTimingDiagram) {
                        return IconSet.getTimingLifelineIcon(isPlugin);                        
                    } else {
                        return IconSet.getClassifierRoleIcon(isPlugin);
                    }
                } else if (obj instanceof UNode) {
                    return IconSet.getNodeIcon(isPlugin);
                } else if (obj instanceof UComponent) {
                    return IconSet.getComponentIcon(isPlugin);
                } else if (obj instanceof UArtifact) {
                    return IconSet.getArtifactIcon(isPlugin);
                } else if (obj instanceof UAssociationClass) {
                    return IconSet.getAssociationClassIcon(isPlugin);
                } else if (obj instanceof EREntity) {
                    return IconSet.getEREntityIcon(isPlugin);
                } else if (stereo != null) {
                    if (stereo.toString().equals("interface")) {
                        return IconSet.getInterfaceIcon(isPlugin);
                    } else if (stereo.toString().equals("actor")) {
                        if (hasBusinessStereotype(((UModelElement) obj).getStereotypes())) {
                            return IconSet.getBusinessActorIcon(isPlugin);
                        }
                        return IconSet.getActorIcon(isPlugin);
                    } else if (stereo.toString().equals("control")) {
                        if (hasBusinessStereotype(((UModelElement) obj).getStereotypes())) {
                            return IconSet.getBusinessControlIcon(isPlugin);
                        }
                        return IconSet.getControlIcon(isPlugin);
                    } else if (stereo.toString().equals("entity")) {
                        if (hasBusinessStereotype(((UModelElement) obj).getStereotypes())) {
                            return IconSet.getBusinessEntityIcon(isPlugin);
                        }
                        return IconSet.getEntityIcon(isPlugin);
                    } else if (stereo.toString().equals("boundary")) {
                        // Boundary has no business variant, and any other stereotype name falls
                        // back to the class icon.
                        return IconSet.getBoundaryIcon(isPlugin);
                    } else {
                        return IconSet
                        		.getClassIcon(isPlugin);
                    }
                } else {
                    return IconSet
                    		.getClassIcon(isPlugin);
                }
            }
        } else if (obj instanceof UAttribute) {
            // ER attributes are split by primary key, and all other attributes share one icon.
            if (obj instanceof ERAttribute) {
                if (((ERAttribute) obj).isPrimaryKey()) {
                    return IconSet.getPrimaryKeyAttributeIcon(isPlugin);
                } else {
                    return IconSet.getERAttributeIcon(isPlugin);
                }
            } else {
                return IconSet.getAttributeIcon(isPlugin);
            }
        } else if (obj instanceof UPort) {
            return IconSet.getPortIcon(isPlugin);
        } else if (obj instanceof UAssociationEnd) {
            // An ER relationship end takes its icon from the kind of its relationship:
            // identifying, then non-identifying, then many-to-many. If none of the three is true,
            // control leaves the chain and the method ends up returning null.
            if (obj instanceof ERRelationshipEnd) {
                ERRelationship rel = (ERRelationship) ((ERRelationshipEnd) obj)
                        .getAssociation();
                if (rel.isIdentifying()) {
                    return IconSet.getIdentifyingRelationshipIcon(isPlugin);
                } else if (rel.isNonIdentifying()) {
                    return IconSet.getNonIdentifyingRelationshipIcon(isPlugin);
                } else if (rel.isMultiToMulti()) {
                    return IconSet.getMultiToMultiRelationshipIcon(isPlugin);
                }
            } else {
                return IconSet.getAssociationEndIcon(isPlugin);
            }
        } else if (obj instanceof UOperation) {
            // Atelier operation is tested before Atelier function, and ordinary operations get the
            // operation icon.
            if (AtelierDiagramUtil.isAtelierOperation(((UOperation) obj))) {
                return IconSet.getAtelierOperationIcon(isPlugin);
            } else if (AtelierDiagramUtil.isAtelierFunction((UOperation) obj)) {
                return IconSet.getAtelierFunctionIcon(isPlugin);
            } else {
                return IconSet.getOperationIcon(isPlugin);
            }
        } else if (obj instanceof UDiagram) {
            // For diagrams the diagram type string chooses the icon. A null type returns null at
            // once, and a string not listed below falls through to the final null.
            String s = ((UDiagram) obj).getDiagramType();
            if (s == null) {
            	return null;
            }
            if (s.equals("UseCase Diagram")) {
                return IconSet.getUseCaseDiagramIcon();
            } else if (s.equals("Class Diagram")) {
                // Class diagrams are checked for the Atelier variant, which has its own icon.
                if (AtelierDiagramUtil.isAtelierClassDiagram((UDiagram) obj)) {
                    return IconSet.getAtelierClassDiagramIcon();
                } else {
                    return IconSet.getClassDiagramIcon();
                }
            } else if (s.equals("Component Diagram")) {
                return IconSet.getComponentDiagramIcon();
            } else if (s.equals("Deployment Diagram")) {
                return IconSet.getDeploymentDiagramIcon();
            } else if (s.equals("StateChart Diagram")) {
                return IconSet.getStatechartDiagramIcon();
            } else if (s.equals("Activity Diagram")) {
                // Activity diagrams are tested in order: business flow, data flow, Atelier, then a
                // plain activity diagram. The first predicate that holds wins.
                if (BizDiagramUtil.isBizDiagram((UDiagram) obj)) {
                    return IconSet.getBusinessFlowDiagramIcon();
                } else if (DataFlowUtil.isDataFlowDiagram((UDiagram) obj)) {
                    return IconSet.getDataFlowDiagramIcon();
                } else if (AtelierDiagramUtil.isAtelierActivityDiagram((UDiagram) obj)) {
                    return IconSet.getAtelierActivityDiagramIcon();
                } else {
                    return IconSet.getActivityDiagramIcon();
                }
            } else if (s.equals("Sequence Diagram")) {
                return IconSet.getSequenceDiagramIcon();
            } else if (s.equals("Collaboration Diagram")) {
                return IconSet.getCollaborationDiagramIcon();
            } else if (s.equals("Timing Diagram")) {
                return IconSet.getTimingDiagramIcon();
            } else if (s.equals("CompositeStructure Diagram")) {
                return IconSet.getCompositeStructureDiagramIcon();
            } else if (s.equals("ER Diagram")) {
                return IconSet.getERDiagramIcon();
            } else if (s.equals("MindMap")) {
                // A mind map that ModelKindUtil reports as a template gets the template icon.
                if (ModelKindUtil.isMindMapTemplate((UDiagram) obj)) {
                    return IconSet.getMindMapTemplateIcon();
                } else {
                    return IconSet.getMindMapIcon();
                }
            } else if (s.equals("Matrix")) {
                return IconSet.getMatrixIcon();
            } else if (s.equals("Requirement Table")) {
                return IconSet.getRequirementTableIcon();
            } else if (s.equals("Requirement Diagram")) {
                return IconSet.getRequirementDiagramIcon();
            }
        } else if (obj instanceof URelationship) {
            // ER subtype relationships are tested before generalizations, so an element matching
            // both gets the subtype icon.
            if (obj instanceof ERSubtypeRelationship) {
                return IconSet.getSubtypeRelationshipIcon(isPlugin);
            } else if (obj instanceof UGeneralization) {
                return IconSet
                        .getGeneralizationIcon(isPlugin);
            } else if (obj instanceof UAssociation) {
                // A connector reaches this point only as an association, and it gets the connector
                // icon instead of the association icon.
                if (obj instanceof UConnector) {
                    return IconSet.getConnectorIcon(isPlugin);
                }
                return IconSet.getAssociationIcon(isPlugin);
            } else if (obj instanceof UDependency) {
                // Realization is tested before usage, and both require a UUsage. The stereotype
                // predicates then run in order: derive, copy, satisfy, verify, refine, trace. The
                // first true one picks the icon, and a dependency matching none gets the plain
                // dependency icon.
                if (obj instanceof UUsage && StereotypeUtil.isRealization((UUsage) obj)) {
                    return IconSet.getRealizationIcon(isPlugin);
                } else if (obj instanceof UUsage && StereotypeUtil.isUsage((UUsage) obj)) {
                    return IconSet.getUsageIcon(isPlugin);
                } else if (StereotypeUtil.isDeriveReqt((UDependency) obj)) {
                    return IconSet
                            .getDeriveReqtIcon(isPlugin);
                } else if (StereotypeUtil.isCopy((UDependency) obj)) {
                    return IconSet
                            .getCopyIcon(isPlugin);

                } else if (StereotypeUtil.isSatisfy((UDependency) obj)) {
                    return IconSet
                            .getSatisfyIcon(isPlugin);
                } else if (StereotypeUtil.isVerify((UDependency) obj)) {
                    return IconSet
                            .getVerifyIcon(isPlugin);

                } else if (StereotypeUtil.isRefine((UDependency) obj)) {
                    return IconSet
                            .getRefineIcon(isPlugin);
                } else if (StereotypeUtil.isTrace((UDependency) obj)) {
                    return IconSet
                            .getTraceIcon(isPlugin);
                } else {
                    return IconSet
                            .getDependencyIcon(isPlugin);
                }
            } else if (obj instanceof UExtend) {
                return IconSet
                        .getExtendIcon(isPlugin);
            } else if (obj instanceof UInclude) {
                return IconSet.getIncludeIcon(isPlugin);
            }
        } else {
            // This branch covers every element that failed the package, classifier, attribute,
            // port, association end, operation, diagram and relationship tests above.
            if (obj instanceof ULink) {
                return IconSet.getLinkIcon(isPlugin);
            } else if (obj instanceof ULinkEnd) {
                return IconSet.getLinkEndIcon(isPlugin);
            } else if (obj instanceof UObject) {
                return IconSet.getObjectIcon(isPlugin);
            } else if (obj instanceof UComment) {
                return IconSet.getCommentIcon(isPlugin);
            } else if (obj instanceof UState) {
                // Composite states are narrowed from the outside in: submachine, then subactivity,
                // then a data flow process check. A composite state that is not a submachine gets
                // the plain state icon.
                if (obj instanceof UCompositeState) {
                    if (obj instanceof USubmachineState) {
                        if (obj instanceof USubactivityState) {
                            if (ModelKindUtil.isDataFlowProcess((USubactivityState) obj)) {
                                return IconSet.getDataFlowProcessIcon(isPlugin);
                            }
                            return IconSet.getSubactivityStateIcon(isPlugin);
                        } else {
                            return IconSet.getSubmachineStateIcon(isPlugin);
                        }
                    } else {
                        return IconSet.getStateIcon(isPlugin);
                    }
                } else if (obj instanceof UFinalState) {
                    return IconSet.getFinalStateIcon(isPlugin);
                } else if (obj instanceof UObjectFlowState) {
                    
                    // Object flow states are tested in order: data store node, external entity
                    // node, input pin, output pin. If none matches, the generic object flow state
                    // icon is used.
                    if (ModelKindUtil.isDataStoreNode((UModelElement) obj)) {
                        return IconSet.getDataStoreIcon(isPlugin);
                    } else if (ModelKindUtil.isExternalEntityNode((UModelElement) obj)) {
                        return IconSet.getExternalEntityIcon(isPlugin);
                    } else if (ModelKindUtil.isInputPin((UObjectFlowState) obj)) {
                        return IconSet
                                .getInputPinIcon(isPlugin);
                    } else if (ModelKindUtil.isOutputPin((UObjectFlowState) obj)) {
                        return IconSet
                                .getOutputPinIcon(isPlugin);
                    } else {
                        return IconSet.getObjectFlowStateIcon(isPlugin);
                    }
                } else if (obj instanceof UActionState) {
                    // A null stereotype becomes an empty name, which matches none of the listed
                    // names. Action states with no stereotype or an unlisted one drop to the state
                    // icon after this chain.
                    UStereotype s = ((UActionState) obj).getStereotype();
                    String stereo = ((s == null) ? "" : s.getNameString());
                    if ("signal receipt".equals(stereo)) {
                        return IconSet.getSignalReceiptIcon(isPlugin);
                    } else if ("signal sending".equals(stereo)) {
                        return IconSet.getSignalSendingIcon(isPlugin);
                    } else if ("process".equals(stereo)) {
                        return IconSet.getProcessIcon(isPlugin);
                    } else if ("internal_connector".equals(stereo)) {
                        return IconSet.getInternalConnectorIcon(isPlugin);
                    } else if ("flow_final_node".equals(stereo)) {
                        return IconSet.getFlowFinalNodeIcon(isPlugin);
                    } else if ("accept_time_event".equals(stereo)) {
                        return IconSet.getAcceptTimeEventIcon(isPlugin);
                    }
                } else if (obj instanceof USubactivityState) {
                    if (ModelKindUtil.isDataFlowProcess((USubactivityState) obj)) {
                        return IconSet.getDataFlowProcessIcon(isPlugin);
                    }
                }
                // Every state not returned above gets the generic state icon, so the state branch
                // never yields null.
                return IconSet.getStateIcon(isPlugin);
            } else if (obj instanceof UTransition) {
                return IconSet.getTransitionIcon(isPlugin);
            } else if (obj instanceof UPseudostate) {
                // getKind must not return null for the equals calls. Pseudostate kinds not listed
                // here skip every return and end at the final null.
                UPseudostateKind pk = ((UPseudostate) obj).getKind();
                if (pk.equals(UPseudostateKind.SHALLOW_HISTORY)) {
                    return IconSet.getShallowHistoryIcon(
                            isPlugin);
                } else if (pk.equals(UPseudostateKind.DEEP_HISTORY)) {
                    return IconSet.getDeepHistoryIcon(
                            isPlugin);
                } else if (pk.equals(UPseudostateKind.FORK)) {
                    return IconSet.getForkIcon(
                            isPlugin);
                } else if (pk.equals(UPseudostateKind.JOIN)) {
                    return IconSet.getJoinIcon(
                            isPlugin);
                } else if (pk.equals(UPseudostateKind.JUNCTION)) {
                    return IconSet.getJunctionIcon(isPlugin);
                } else if (pk.equals(UPseudostateKind.CHOICE)) {
                    return IconSet.getChoiceIcon(isPlugin);
                } else if (pk.equals(UPseudostateKind.INITIAL)) {
                    return IconSet.getInitialStateIcon(isPlugin);
                }
            } else if (obj instanceof UPartition) {
                return IconSet.getPartitionIcon(isPlugin);
            } else if (obj instanceof UMessage) {
                UMessage message = (UMessage) obj;
                // Create, destroy and return flags are checked before the action is read. Any
                // other message needs a non-null action for the asynchronous and action type
                // tests.
                if (message.isCreateMsg()) {
                    return IconSet.getCreateMessageIcon(isPlugin);
                } else if (message.isDestroyMsg()) {
                    return IconSet.getDestroyMessageIcon(isPlugin);
                } else if (message.isReturnMsg()) {
                    return IconSet.getReturnMessageIcon(isPlugin);
                } else if (message.getAction().isAsynchronous()) {
                    return IconSet.getAsyncMessageIcon(isPlugin);
                } else if (message.getAction().getActionType() == 4) {
                    return IconSet.getSendActionMessageIcon(isPlugin);
                } else {
                    return IconSet.getMessageIcon(isPlugin);
                }
            } else if (obj instanceof UStubState) {
                return IconSet.getStubStateIcon(isPlugin);
            } else if (obj instanceof UNodeInstance) {
                return IconSet.getNodeInstanceIcon(isPlugin);
            } else if (obj instanceof UComponentInstance) {
                return IconSet.getComponentInstanceIcon(isPlugin);
            } else if (obj instanceof UExtensionPoint) {
                return IconSet.getExtensionPointIcon(isPlugin);
            } else if (obj instanceof UParameter) {
                return IconSet.getParameterIcon(isPlugin);
            } else if (obj instanceof UAssociationEnd) {
                return IconSet.getAssociationEndElementIcon(isPlugin);
            } else if (obj instanceof Organization) {
                return IconSet
                        .getPackageIcon(isPlugin);
            } else if (obj instanceof Business) {
                return IconSet
                		.getClassIcon(isPlugin);
            } else if (obj instanceof RiskControlMatrix) {
                return IconSet
                		.getClassIcon(isPlugin);
            }
        }
        // Reached when no branch returned an icon, for example an unknown diagram type or an
        // unmatched pseudostate kind.
        return null;
    }

    /**
     * Scans a raw list whose every entry must be a UStereotype and returns true at the first one
     * named "business". An empty list gives false, and a null entry throws on getNameString.
     */
    private boolean hasBusinessStereotype(List list) {
        UStereotype stereo;
        for (int nStereotype = 0; nStereotype < list.size(); nStereotype += 1) {
            stereo = (UStereotype) list.get(nStereotype);
            if ("business".equals(stereo.getNameString())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 拡張子の確認
     * 
     * @param filePath
     * @return boolean
     */
    public static boolean isSupportedExtension(String filePath) {
        // The whole path is lower-cased so that "Photo.PNG" becomes "photo.png" and its extension
        // "png" matches the array. FilenameUtils.isExtension compares only the text after the last
        // dot, and a null path throws on toLowerCase.
        String extension = filePath.toLowerCase();
        return FilenameUtils.isExtension(extension, SUPPORTED_EXTENSIONS);
    }

}
