package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * 画面に出すモデル要素、図、操作のアイコン。アイコンフォルダ (JomtUtilities2.ICON_PATH) の画像を一度だけ読みます。
 */
public final class IconSet {

    /** 読んだアイコン (ファイル名から)。 */
    private static final Map cache = new HashMap();

    private IconSet() {
    }

    /**
     * アイコンを読みます。一度読んだものは覚えておきます。
     *
     * @param name ファイル名
     * @return アイコン。画像がなければ null
     */
    private static synchronized Icon load(String name) {
        if (!cache.containsKey(name)) {
            cache.put(name, JomtUtilities2.getIcon(name));
        }
        return (Icon) cache.get(name);
    }

    /**
     * @param tag タグ付き値
     * @return タグ付き値のアイコン
     */
    public static Icon getIcon(UTaggedValue tag) {
        return load("tagged_value.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return accept time event のアイコン
     */
    public static Icon getAcceptTimeEventIcon(boolean isPlugin) {
        return load("accept_time_event.png");
    }

    /**
     * @return activity diagram のアイコン
     */
    public static Icon getActivityDiagramIcon() {
        return load("activity_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return actor のアイコン
     */
    public static Icon getActorIcon(boolean isPlugin) {
        return load("actor.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return artifact のアイコン
     */
    public static Icon getArtifactIcon(boolean isPlugin) {
        return load("artifact.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return association class のアイコン
     */
    public static Icon getAssociationClassIcon(boolean isPlugin) {
        return load("association_class.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return association end element のアイコン
     */
    public static Icon getAssociationEndElementIcon(boolean isPlugin) {
        return load("association_end_element.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return association end のアイコン
     */
    public static Icon getAssociationEndIcon(boolean isPlugin) {
        return load("association_end.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return association のアイコン
     */
    public static Icon getAssociationIcon(boolean isPlugin) {
        return load("association.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return async message のアイコン
     */
    public static Icon getAsyncMessageIcon(boolean isPlugin) {
        return load("async_message.png");
    }

    /**
     * @return atelier activity diagram のアイコン
     */
    public static Icon getAtelierActivityDiagramIcon() {
        return load("atelier_activity_diagram.png");
    }

    /**
     * @return atelier class diagram のアイコン
     */
    public static Icon getAtelierClassDiagramIcon() {
        return load("atelier_class_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return atelier class のアイコン
     */
    public static Icon getAtelierClassIcon(boolean isPlugin) {
        return load("atelier_class.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return atelier function のアイコン
     */
    public static Icon getAtelierFunctionIcon(boolean isPlugin) {
        return load("atelier_function.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return atelier operation のアイコン
     */
    public static Icon getAtelierOperationIcon(boolean isPlugin) {
        return load("atelier_operation.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return atelier type のアイコン
     */
    public static Icon getAtelierTypeIcon(boolean isPlugin) {
        return load("atelier_type.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return attribute のアイコン
     */
    public static Icon getAttributeIcon(boolean isPlugin) {
        return load("attribute.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return block のアイコン
     */
    public static Icon getBlockIcon(boolean isPlugin) {
        return load("block.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return boundary のアイコン
     */
    public static Icon getBoundaryIcon(boolean isPlugin) {
        return load("boundary.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return business actor のアイコン
     */
    public static Icon getBusinessActorIcon(boolean isPlugin) {
        return load("business_actor.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return business control のアイコン
     */
    public static Icon getBusinessControlIcon(boolean isPlugin) {
        return load("business_control.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return business entity のアイコン
     */
    public static Icon getBusinessEntityIcon(boolean isPlugin) {
        return load("business_entity.png");
    }

    /**
     * @return business flow diagram のアイコン
     */
    public static Icon getBusinessFlowDiagramIcon() {
        return load("business_flow_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return business use case のアイコン
     */
    public static Icon getBusinessUseCaseIcon(boolean isPlugin) {
        return load("business_use_case.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return choice のアイコン
     */
    public static Icon getChoiceIcon(boolean isPlugin) {
        return load("choice.png");
    }

    /**
     * @return class diagram のアイコン
     */
    public static Icon getClassDiagramIcon() {
        return load("class_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return classifier role のアイコン
     */
    public static Icon getClassifierRoleIcon(boolean isPlugin) {
        return load("classifier_role.png");
    }

    /**
     * @return close のアイコン
     */
    public static Icon getCloseIcon() {
        return load("close.png");
    }

    /**
     * @return collaboration diagram のアイコン
     */
    public static Icon getCollaborationDiagramIcon() {
        return load("collaboration_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return comment のアイコン
     */
    public static Icon getCommentIcon(boolean isPlugin) {
        return load("comment.png");
    }

    /**
     * @return component diagram のアイコン
     */
    public static Icon getComponentDiagramIcon() {
        return load("component_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return component のアイコン
     */
    public static Icon getComponentIcon(boolean isPlugin) {
        return load("component.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return component instance のアイコン
     */
    public static Icon getComponentInstanceIcon(boolean isPlugin) {
        return load("component_instance.png");
    }

    /**
     * @return composite structure diagram のアイコン
     */
    public static Icon getCompositeStructureDiagramIcon() {
        return load("composite_structure_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return connector のアイコン
     */
    public static Icon getConnectorIcon(boolean isPlugin) {
        return load("connector.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return constraint block のアイコン
     */
    public static Icon getConstraintBlockIcon(boolean isPlugin) {
        return load("constraint_block.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return control のアイコン
     */
    public static Icon getControlIcon(boolean isPlugin) {
        return load("control.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return create message のアイコン
     */
    public static Icon getCreateMessageIcon(boolean isPlugin) {
        return load("create_message.png");
    }

    /**
     * @return data flow diagram のアイコン
     */
    public static Icon getDataFlowDiagramIcon() {
        return load("data_flow_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return data flow process のアイコン
     */
    public static Icon getDataFlowProcessIcon(boolean isPlugin) {
        return load("data_flow_process.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return data store のアイコン
     */
    public static Icon getDataStoreIcon(boolean isPlugin) {
        return load("data_store.png");
    }

    /**
     * @return deployment diagram のアイコン
     */
    public static Icon getDeploymentDiagramIcon() {
        return load("deployment_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return destroy message のアイコン
     */
    public static Icon getDestroyMessageIcon(boolean isPlugin) {
        return load("destroy_message.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return erattribute のアイコン
     */
    public static Icon getERAttributeIcon(boolean isPlugin) {
        return load("er_attribute.png");
    }

    /**
     * @return erdiagram のアイコン
     */
    public static Icon getERDiagramIcon() {
        return load("er_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return erentity のアイコン
     */
    public static Icon getEREntityIcon(boolean isPlugin) {
        return load("er_entity.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return entity のアイコン
     */
    public static Icon getEntityIcon(boolean isPlugin) {
        return load("entity.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return extension point のアイコン
     */
    public static Icon getExtensionPointIcon(boolean isPlugin) {
        return load("extension_point.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return external entity のアイコン
     */
    public static Icon getExternalEntityIcon(boolean isPlugin) {
        return load("external_entity.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return final state のアイコン
     */
    public static Icon getFinalStateIcon(boolean isPlugin) {
        return load("final_state.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return flow final node のアイコン
     */
    public static Icon getFlowFinalNodeIcon(boolean isPlugin) {
        return load("flow_final_node.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return identifying relationship のアイコン
     */
    public static Icon getIdentifyingRelationshipIcon(boolean isPlugin) {
        return load("identifying_relationship.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return include のアイコン
     */
    public static Icon getIncludeIcon(boolean isPlugin) {
        return load("include.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return initial state のアイコン
     */
    public static Icon getInitialStateIcon(boolean isPlugin) {
        return load("initial_state.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return interface のアイコン
     */
    public static Icon getInterfaceIcon(boolean isPlugin) {
        return load("interface.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return internal connector のアイコン
     */
    public static Icon getInternalConnectorIcon(boolean isPlugin) {
        return load("internal_connector.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return junction のアイコン
     */
    public static Icon getJunctionIcon(boolean isPlugin) {
        return load("junction.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return link end のアイコン
     */
    public static Icon getLinkEndIcon(boolean isPlugin) {
        return load("link_end.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return link のアイコン
     */
    public static Icon getLinkIcon(boolean isPlugin) {
        return load("link.png");
    }

    /**
     * @return matrix のアイコン
     */
    public static Icon getMatrixIcon() {
        return load("matrix.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return message のアイコン
     */
    public static Icon getMessageIcon(boolean isPlugin) {
        return load("message.png");
    }

    /**
     * @return mind map のアイコン
     */
    public static Icon getMindMapIcon() {
        return load("mind_map.png");
    }

    /**
     * @return mind map template のアイコン
     */
    public static Icon getMindMapTemplateIcon() {
        return load("mind_map_template.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return model のアイコン
     */
    public static Icon getModelIcon(boolean isPlugin) {
        return load("model.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return multi to multi relationship のアイコン
     */
    public static Icon getMultiToMultiRelationshipIcon(boolean isPlugin) {
        return load("multi_to_multi_relationship.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return node のアイコン
     */
    public static Icon getNodeIcon(boolean isPlugin) {
        return load("node.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return node instance のアイコン
     */
    public static Icon getNodeInstanceIcon(boolean isPlugin) {
        return load("node_instance.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return non identifying relationship のアイコン
     */
    public static Icon getNonIdentifyingRelationshipIcon(boolean isPlugin) {
        return load("non_identifying_relationship.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return object flow state のアイコン
     */
    public static Icon getObjectFlowStateIcon(boolean isPlugin) {
        return load("object_flow_state.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return object のアイコン
     */
    public static Icon getObjectIcon(boolean isPlugin) {
        return load("object.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return operation のアイコン
     */
    public static Icon getOperationIcon(boolean isPlugin) {
        return load("operation.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return package のアイコン
     */
    public static Icon getPackageIcon(boolean isPlugin) {
        return load("package.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return parameter のアイコン
     */
    public static Icon getParameterIcon(boolean isPlugin) {
        return load("parameter.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return partition のアイコン
     */
    public static Icon getPartitionIcon(boolean isPlugin) {
        return load("partition.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return port のアイコン
     */
    public static Icon getPortIcon(boolean isPlugin) {
        return load("port.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return primary key attribute のアイコン
     */
    public static Icon getPrimaryKeyAttributeIcon(boolean isPlugin) {
        return load("primary_key_attribute.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return process のアイコン
     */
    public static Icon getProcessIcon(boolean isPlugin) {
        return load("process.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return realization のアイコン
     */
    public static Icon getRealizationIcon(boolean isPlugin) {
        return load("realization.png");
    }

    /**
     * @return requirement diagram のアイコン
     */
    public static Icon getRequirementDiagramIcon() {
        return load("requirement_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return requirement のアイコン
     */
    public static Icon getRequirementIcon(boolean isPlugin) {
        return load("requirement.png");
    }

    /**
     * @return requirement table のアイコン
     */
    public static Icon getRequirementTableIcon() {
        return load("requirement_table.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return return message のアイコン
     */
    public static Icon getReturnMessageIcon(boolean isPlugin) {
        return load("return_message.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return send action message のアイコン
     */
    public static Icon getSendActionMessageIcon(boolean isPlugin) {
        return load("send_action_message.png");
    }

    /**
     * @return sequence diagram のアイコン
     */
    public static Icon getSequenceDiagramIcon() {
        return load("sequence_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return signal receipt のアイコン
     */
    public static Icon getSignalReceiptIcon(boolean isPlugin) {
        return load("signal_receipt.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return signal sending のアイコン
     */
    public static Icon getSignalSendingIcon(boolean isPlugin) {
        return load("signal_sending.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return state のアイコン
     */
    public static Icon getStateIcon(boolean isPlugin) {
        return load("state.png");
    }

    /**
     * @return statechart diagram のアイコン
     */
    public static Icon getStatechartDiagramIcon() {
        return load("statechart_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return stub state のアイコン
     */
    public static Icon getStubStateIcon(boolean isPlugin) {
        return load("stub_state.png");
    }

    /**
     * @return stub state mode のアイコン
     */
    public static Icon getStubStateModeIcon() {
        return load("stub_state_mode.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return subactivity state のアイコン
     */
    public static Icon getSubactivityStateIcon(boolean isPlugin) {
        return load("subactivity_state.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return submachine state のアイコン
     */
    public static Icon getSubmachineStateIcon(boolean isPlugin) {
        return load("submachine_state.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return subsystem のアイコン
     */
    public static Icon getSubsystemIcon(boolean isPlugin) {
        return load("subsystem.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return subtype relationship のアイコン
     */
    public static Icon getSubtypeRelationshipIcon(boolean isPlugin) {
        return load("subtype_relationship.png");
    }

    /**
     * @return timing diagram のアイコン
     */
    public static Icon getTimingDiagramIcon() {
        return load("timing_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return timing lifeline のアイコン
     */
    public static Icon getTimingLifelineIcon(boolean isPlugin) {
        return load("timing_lifeline.png");
    }

    /**
     * @return timing message のアイコン
     */
    public static Icon getTimingMessageIcon() {
        return load("timing_message.png");
    }

    /**
     * @return topic のアイコン
     */
    public static Icon getTopicIcon() {
        return load("topic.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return transition のアイコン
     */
    public static Icon getTransitionIcon(boolean isPlugin) {
        return load("transition.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return usage のアイコン
     */
    public static Icon getUsageIcon(boolean isPlugin) {
        return load("usage.png");
    }

    /**
     * @return use case diagram のアイコン
     */
    public static Icon getUseCaseDiagramIcon() {
        return load("use_case_diagram.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return use case のアイコン
     */
    public static Icon getUseCaseIcon(boolean isPlugin) {
        return load("use_case.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return class のアイコン
     */
    public static Icon getClassIcon(boolean isPlugin) {
        return load("class.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return copy のアイコン
     */
    public static Icon getCopyIcon(boolean isPlugin) {
        return load("copy.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return deep history のアイコン
     */
    public static Icon getDeepHistoryIcon(boolean isPlugin) {
        return load("deep_history.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return dependency のアイコン
     */
    public static Icon getDependencyIcon(boolean isPlugin) {
        return load("dependency.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return derive reqt のアイコン
     */
    public static Icon getDeriveReqtIcon(boolean isPlugin) {
        return load("derive_reqt.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return er domain model のアイコン
     */
    public static Icon getERDomainModelIcon(boolean isPlugin) {
        return load("er_domain_model.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return er model のアイコン
     */
    public static Icon getERModelIcon(boolean isPlugin) {
        return load("er_model.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return extend のアイコン
     */
    public static Icon getExtendIcon(boolean isPlugin) {
        return load("extend.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return fork のアイコン
     */
    public static Icon getForkIcon(boolean isPlugin) {
        return load("fork.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return generalization のアイコン
     */
    public static Icon getGeneralizationIcon(boolean isPlugin) {
        return load("generalization.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return input pin のアイコン
     */
    public static Icon getInputPinIcon(boolean isPlugin) {
        return load("input_pin.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return join のアイコン
     */
    public static Icon getJoinIcon(boolean isPlugin) {
        return load("join.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return output pin のアイコン
     */
    public static Icon getOutputPinIcon(boolean isPlugin) {
        return load("output_pin.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return refine のアイコン
     */
    public static Icon getRefineIcon(boolean isPlugin) {
        return load("refine.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return satisfy のアイコン
     */
    public static Icon getSatisfyIcon(boolean isPlugin) {
        return load("satisfy.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return shallow history のアイコン
     */
    public static Icon getShallowHistoryIcon(boolean isPlugin) {
        return load("shallow_history.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return trace のアイコン
     */
    public static Icon getTraceIcon(boolean isPlugin) {
        return load("trace.png");
    }

    /**
     * @param isPlugin プラグイン API から求められたとき true (同じ画像を返します)
     * @return verify のアイコン
     */
    public static Icon getVerifyIcon(boolean isPlugin) {
        return load("verify.png");
    }
}
