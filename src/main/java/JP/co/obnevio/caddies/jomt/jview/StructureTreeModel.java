/*
 * Keeps a Swing tree of model elements, diagrams, mind-map topics and use-case description tags in
 * step with the model. initTreeModel builds nodes recursively from the root model, then reorders
 * each namespace's children, and listens to preference changes until clear is called. update
 * applies one batch of edit units: adds and removes run in batch order, while modifications are
 * gathered and replayed afterwards, features before classifiers before the rest. The inherited
 * table maps each object to one node or a list of nodes and backs getTreeNode and the
 * removeTreeNode methods; restoreFeatureOrderMap holds deferred features only while one update
 * call runs.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ProjectPropertyUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RegionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalAssociationEndException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 構造ツリーのツリーモデルです。
 * モデルの変更を受け取り、ツリーノードの追加・削除・更新を行います。
 */
public class StructureTreeModel extends BaseTreeModel {

    private static final long serialVersionUID = 1672720282898952002L;
    /**
     * ロガー
     */
    private static final Logger logger = LoggerFactory.getLogger(StructureTreeModel.class);
    /**
     * When true, update and modifyTreeNode skip their reload calls on mind-map diagram and topic
     * nodes; it starts false and changes only through setInvalidReloadMMTopoicNode.
     */
    private boolean isInvalidReloadMMTopoicNode = false;

    // classifier -> 延迟添加的 feature 列表
    private Map restoreFeatureOrderMap = null;

    /**
     * Create a <code>StructureTreeModel</code>.
     *
     * @param root the root node
     */
    public StructureTreeModel(TreeNode root) {
        // Only hands the root to the base model; no nodes are built until initTreeModel runs.
        super(root);
    }

    /**
     * ツリーモデルを構築します。
     *
     * @param store エンティティーストア
     */
    @Override
    public void initTreeModel(EntityStore store) {

        // The root UModel of the store is the starting point for both the node build and the
        // ordering pass.
        UModel model = ModelUtil.getModel(store);
        // Every node must exist before initOrder runs, because modifyTreeNodeForModel returns
        // without doing anything for an element that has no node yet.
        createTreeNodes(model);
        // Reorders children that createTreeNodes inserted one by one, so feature children follow
        // model order and other children their sorted position.
        initOrder(model);

        // From here on, each preference change reaches propertyChange; clear removes this listener
        // again.
        AppContext.preferences.addPropertyChangeListener(this);
    }

    /**
     * propertyChange
     *
     * @param event PropertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only events from the preference store get the tree-specific handling below;
        // super.propertyChange and the filter refresh run for every event source.
        if (event.getSource() instanceof PreferenceStore) {
            // These three keys change which association ends appear, so refreshPartOnTree
            // re-evaluates every association end in the project.
            if (event.getPropertyName().equals("basic.show_role_icons_on_the_tree")
                    || event.getPropertyName().equals("basic.only_show_navigatable_associationend_on_the_tree")
                    || event.getPropertyName().equals("basic.er_show_relation_on_tree")) {
                // For each end, modifyTreeNodeForModel adds or removes its node according to
                // isShowAssociaitonEnd under the new setting.
                refreshPartOnTree();

            } else if (event.getPropertyName().equals("basic.structure_tree_statemachine_state")) {
                // Walks all diagrams and, for each plain state-chart diagram, adds its state nodes
                // when the new value is true or removes them when it is false.
                Iterator it = ModelUtil.getAllDiagrams().iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    // Activity diagrams are excluded here, because they are handled by the next
                    // key.
                    if (isStateChartDgm(element)) {
                        refreshTreeNodeForStateChartDgm(
                                (UStateChartDiagram) element,
                                AppContext.preferences.getBoolean(event.getPropertyName()));
                    }
                }

            } else if (event.getPropertyName().equals("basic.structure_tree_activity_action")) {
                // Same walk as above, for the activity-action key; only diagrams accepted by
                // isActivityDgm are refreshed.
                Iterator it = ModelUtil.getAllDiagrams().iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    if (isActivityDgm(element)) {
                        // The cast compiles only because UActivityDiagram is a kind of
                        // UStateChartDiagram, so one refresher serves both diagram kinds.
                        refreshTreeNodeForStateChartDgm(
                                (UActivityDiagram) element,
                                AppContext.preferences.getBoolean(event.getPropertyName()));
                    }
                }
            }
        }
        // The base handling runs after the tree changes above, so it sees the refreshed nodes.
        super.propertyChange(event);

        // A node filter, when one is set, is re-applied so the new or removed nodes are filtered
        // the same way as the rest.
        NodeFilter filter = getFilter();
        if (filter != null) {
            filter.refresh();
        }
    }

    /**
     * An activity diagram is also a UStateChartDiagram, so it must be excluded explicitly; null
     * gives false.
     */
    private boolean isStateChartDgm(Object element) {
        return element instanceof UStateChartDiagram
                && !(element instanceof UActivityDiagram);
    }

    /**
     * True only for activity diagrams that BizDiagramUtil.isBizDiagram and
     * DataFlowUtil.isDataFlowDiagram both reject; null gives false, because instanceof fails
     * before either call.
     */
    private boolean isActivityDgm(Object element) {
        return element instanceof UActivityDiagram
                && !com.fenralia.judebiz.model.BizDiagramUtil.isBizDiagram(
                (UDiagram) element)
                && !DataFlowUtil.isDataFlowDiagram(
                (UDiagram) element);
    }

    /**
     * Callers can switch off mind-map reloads while they make many topic changes; the flag stays
     * set until they reset it.
     */
    public void setInvalidReloadMMTopoicNode(boolean isInvalidReloadMMTopoicNode) {
        this.isInvalidReloadMMTopoicNode = isInvalidReloadMMTopoicNode;
    }

    @Override
    public void clear() {
        // Unregisters before the base clear, so a preference event arriving during or after
        // clearing does not touch a cleared tree.
        AppContext.preferences.removePropertyChangeListener(this);
        super.clear();
    }

    /**
     * ネームスペース配下のノードの順番を初期化します。
     *
     * @param namespace 指定したネームスペース
     */
    private void initOrder(UNamespace namespace) {
        // Depth-first walk over all owned elements: each nested namespace is reordered before its
        // own contents are visited.
        try {
            List<UModelElement> list = namespace.getAllOwnedElements();

            // Non-namespace elements are not reordered here; they only reach the
            // initOrderForOtherModels hook.
            for (UModelElement elem : list) {
                if (elem instanceof UNamespace) {
                    // For a classifier this rebuilds the feature children; for any node it may
                    // move the node to its sorted place among its siblings.
                    modifyTreeNodeForModel(elem);
                    initOrder((UNamespace) elem);
                }
                // The hook is called for every element, namespaces included, after that
                // namespace's subtree has been walked.
                initOrderForOtherModels(elem);
            }
        } catch (IllegalAssociationEndException e) {
            // An association end without an association stops the rest of the walk; one error
            // message is shown for the whole pass.
            ErrorReporter.showError(
                    "uml", "associationend_must_have_association.message");
        }
    }

    /**
     * Empty here; the walk does nothing extra for other element kinds unless a subclass overrides
     * this hook.
     */
    protected void initOrderForOtherModels(UModelElement elem)
            throws IllegalAssociationEndException {
    }

    /**
     * モデルの変更をツリーに反映します。
     *
     * @param change モデルの変更
     */
    @Override
    protected void update(EntityEditUnit[] change) {

        // The expansion state is captured before any node is moved or removed, so
        // restoreExpandedNodes at the end can reopen it; it is captured even when the batch is
        // null.
        List expandedNodes = getExpandedNodes();
        // addModHash records targets added in this batch, so a later modify edit for the same
        // target is skipped; modModHash collects targets to refresh once after the loop. Both are
        // created only when first needed.
        HashSet addModHash = null;
        HashSet modModHash = null;

        // A null batch only returns; nothing else runs, and the expansion state taken above is not
        // restored.
        if (change == null) {
            return;
        }

        // Moves edits of primary-key, non-foreign-key ER attributes to the end. Example: [A, P1,
        // B, P2] becomes [A, B, P2, P1].
        change = adjustOrderForRelatedErEntiryAttrbutes(change);

        // Only classifiers that are direct add targets count; a classifier that reaches the batch
        // only through an ownership edit is not included.
        Set newlyAddedClassifiers = collectClassifiersAddedInBatch(change);
        // Non-null only when the batch adds a classifier together with at least one attribute or
        // operation owned by it; those features wait until flushDeferredFeatureAdds. The field is
        // reset to null at the end of update.
        restoreFeatureOrderMap = buildRestoreFeatureOrderMap(change, newlyAddedClassifiers);

        for (int i = 0; i < change.length; i++) {
            EntityEditUnit modelChange = change[i];
            StateEditable stateEdit = modelChange.getTarget();
            // Edit type 0 is handled as an add, 1 as a modify and 2 as a remove; any other value
            // is only logged.
            switch (modelChange.getEditType()) {
                case 0: {
                    if (stateEdit instanceof UModelElement) {
                        UModelElement elem = (UModelElement) stateEdit;

                        // Elements that isValidModel rejects, such as hidden classifiers or region
                        // states, get no node at all.
                        if (!isValidModel(elem)) {
                            continue;
                        }

                        // A feature of a classifier added in this batch is skipped here and
                        // inserted later in model order by flushDeferredFeatureAdds.
                        if (isDeferredFeatureAdd(elem)) {
                            continue;
                        }

                        // addTreeNode returns early when a node already exists, so adding the same
                        // element twice in one batch creates only one node.
                        addTreeNode(elem);
                        if (addModHash == null) {
                            addModHash = new HashSet();
                        }
                        addModHash.add(elem);

                    } else if (stateEdit instanceof IMMTopicPresentation) {
                        // addTopicTreeNode receives modModHash, so a topic that already has a node
                        // and is already queued for modification is removed and rebuilt.
                        IMMTopicPresentation pre = (IMMTopicPresentation) stateEdit;
                        addTopicTreeNode(pre, modModHash);
                        // Descendant topics are added after their parent, so each child finds its
                        // parent's node through getMMParentNode.
                        addChildrenNodes(pre, modModHash);
                        if (addModHash == null) {
                            addModHash = new HashSet();
                        }
                        addModHash.add(pre);

                    } else if (stateEdit instanceof UTaggedValue) {
                        UTaggedValue tagValue = (UTaggedValue) stateEdit;
                        // Only a tagged value whose value string is "create_description" gets a
                        // description node, and never in a HierarchyTreeModel.
                        if (tagValue.getValue().toString().equals("create_description") && !(this instanceof HierarchyTreeModel)) {
                            addDescriptionTreeNode(tagValue);
                        }

                    } else if (stateEdit instanceof UElementOwnership) {
                        // An ownership edit covers an attribute or operation being attached to an
                        // owner; any other owned element goes to the hook.
                        UElementOwnership elemOwner = (UElementOwnership) stateEdit;
                        UModelElement modelElement = elemOwner.getOwnedElement();
                        if (modelElement instanceof UAttribute
                                || modelElement instanceof UOperation) {
                            // The deferral check comes first, so a deferred feature is skipped
                            // even when it would also fail isValidModel.
                            if (isDeferredFeatureAdd(modelElement)) {
                                continue;
                            }
                            if (!isValidModel(modelElement)) {
                                continue;
                            }
                            addTreeNode(modelElement);
                            if (addModHash == null) {
                                addModHash = new HashSet();
                            }
                            addModHash.add(modelElement);
                        } else {
                            // addModHash may still be null here; the hook gets it as it is.
                            addOtherKindTreeNodes(addModHash, stateEdit);
                        }
                    } else {
                        addOtherKindTreeNodes(addModHash, stateEdit);
                    }
                    break;
                }
                case 1: {
                    // Only the types listed in isModifyableObject are refreshed; modify edits of
                    // any other target are dropped.
                    if (!isModifyableObject(stateEdit)) {
                        continue;
                    }
                    // A target added earlier in this batch already has a node built from its
                    // current state, so it is not refreshed again.
                    if (addModHash != null && addModHash.contains(stateEdit)) {
                        continue;
                    }
                    if (modModHash == null) {
                        modModHash = new HashSet();
                    }
                    modModHash.add(stateEdit);
                    // Empty here; subclasses can queue objects that depend on the modified one.
                    addRelatedObjToModHash(modModHash, stateEdit);
                    break;
                }
                case 2: {
                    // The node and its table entry go away at once, and a queued refresh is
                    // dropped so the post-loop pass does not handle a removed element.
                    if (stateEdit instanceof UModelElement) {
                        removeTreeNode((UModelElement) stateEdit);
                        // Only a modify queued earlier in the batch is cleared; a modify edit that
                        // comes after this remove queues the target again.
                        if (modModHash != null && modModHash.contains(stateEdit)) {
                            modModHash.remove(stateEdit);
                        }

                    } else if (stateEdit instanceof IMMTopicPresentation) {
                        removeTreeNode((IMMTopicPresentation) stateEdit);
                        if (modModHash != null && modModHash.contains(stateEdit)) {
                            modModHash.remove(stateEdit);
                        }

                    } else if (stateEdit instanceof UTaggedValue) {
                        // A tagged value is only detached from the tree; no queued refresh is
                        // cleared for it.
                        removeTreeNode((UTaggedValue) stateEdit);

                    } else if (stateEdit instanceof UElementOwnership) {
                        // Detaching an attribute or operation from its owner removes that
                        // feature's node; any other owned element goes to removeOtherKindTreeNode
                        // with the ownership object itself.
                        UElementOwnership elemOwner = (UElementOwnership) stateEdit;
                        UModelElement modelElement = elemOwner.getOwnedElement();
                        if (modelElement instanceof UAttribute
                                || modelElement instanceof UOperation) {
                            removeTreeNode(modelElement);
                            if (modModHash != null && modModHash.contains(modelElement)) {
                                modModHash.remove(modelElement);
                            }
                        } else {
                            // For other owned elements the ownership edit object, not the owned
                            // element, is passed to the hook and cleared from the queue.
                            removeOtherKindTreeNode(stateEdit);
                            if (modModHash != null && modModHash.contains(stateEdit)) {
                                modModHash.remove(stateEdit);
                            }
                        }
                    } else {
                        removeOtherKindTreeNode(stateEdit);
                        if (modModHash != null && modModHash.contains(stateEdit)) {
                            modModHash.remove(stateEdit);
                        }
                    }
                    break;
                }
                default: {
                    // An unknown edit type changes nothing in the tree.
                    DebugLog.logUnexpected();
                    break;
                }
            }
        }

        // Runs after the whole loop, so every feature of a new classifier exists in the model
        // before they are sorted and inserted.
        flushDeferredFeatureAdds(addModHash);
        // Diagrams whose parent node was missing when they were first seen, for example one under
        // a deferred operation, are added now that the features have nodes.
        retryDiagramTreeNodesAfterDeferredFeatureFlush(change);

        // For each EREntity that received deferred features, the feature children are rebuilt so
        // primary-key attributes come first.
        if (restoreFeatureOrderMap != null) {
            try {
                Set<UClassifier> affectedClassifiers = restoreFeatureOrderMap.keySet();
                for (UClassifier classifier : affectedClassifiers) {
                    // Other classifiers are not rebuilt here; their deferred features already went
                    // in at model positions during the flush.
                    if (classifier instanceof EREntity) {
                        modifyTreeNodeForModel(classifier);
                    }
                }
            } catch (Exception e) {
                logger.error("error has occurred.", e);
                ErrorReporter.showException(e);
            }
        }

        if (modModHash != null) {
            try {
                // feature -> classifier -> その他 の順に処理する
                List<Object> modModList = (List) modModHash.stream().sorted((o1, o2) -> {
                    if (o1 == o2) {
                        return 0;
                    }
                    // Each feature's own node is refreshed before any classifier rebuilds its
                    // feature children.
                    int o1P = o1 instanceof UFeature ? 1
                            : (o1 instanceof UClassifier ? 2 : 3);
                    int o2P = o2 instanceof UFeature ? 1
                            : (o2 instanceof UClassifier ? 2 : 3);
                    return Integer.compare(o1P, o2P);
                }).collect(Collectors.toList());

                // One exception stops the rest of the list; it is logged and shown, and the tree
                // keeps whatever was already updated.
                for (Object object : modModList) {
                    if (object instanceof UModelElement) {

                        // 延迟添加的 feature 由 owner 统一处理
                        if (restoreFeatureOrderMap != null && object instanceof UFeature) {
                            // Features of classifiers with deferred features are skipped; their
                            // place was set by the flush or by the rebuild above.
                            UClassifier ownerClass = ((UFeature) object).getOwner();
                            if (ownerClass != null && restoreFeatureOrderMap.containsKey(ownerClass)) {
                                continue;
                            }
                        }

                        modifyTreeNodeForModel((UModelElement) object);
                    } else if (object instanceof IMMTopicPresentation) {
                        modifyTreeNode((IMMTopicPresentation) object);
                    } else {
                        // Empty here; non-model objects are refreshed only by a subclass override.
                        modifyTreeNodeForOtherModel(object);
                    }
                }
            } catch (Exception e) {
                // The mind-map reload below still runs after an exception here.
                logger.error("error has occurred.", e);
                ErrorReporter.showException(e);
            }

            // Each mind map containing a modified topic is reloaded once, because the set removes
            // duplicates; the flag can suppress this.
            if (!isInvalidReloadMMTopoicNode) {
                // Only topic presentations contribute; the cast assumes every topic's diagram is a
                // UMindMapDiagram.
                Set<UMindMapDiagram> updatedMindmpas = getAllUpdatedMindmaps(modModHash);
                for (UMindMapDiagram mindmap : updatedMindmpas) {
                    DefaultMutableTreeNode node = getTreeNode(mindmap);
                    reload(node);
                }
            }
        }
        // Fires a change on the root so views repaint after the whole batch.
        nodeChanged(root);
        // Reopens the paths that were expanded before the batch; node moves and reloads may have
        // collapsed them.
        restoreExpandedNodes(expandedNodes);

        // Clearing the map lets isDeferredFeatureAdd and buildNewFeatureListForClassifier behave
        // normally outside a batch.
        restoreFeatureOrderMap = null;
    }

    /**
     * 在批量变更中收集新添加的 UClassifier 对象。
     *
     * @param change 模型变更数组
     * @return 新添加的 UClassifier 集合
     */
    private Set collectClassifiersAddedInBatch(EntityEditUnit[] change) {
        // Only add edits (type 0) whose target is itself a UClassifier are collected; modify and
        // remove edits never count.
        Set newClassifiers = new HashSet();
        for (int i = 0; i < change.length; i++) {
            // Edits other than adds cannot introduce a new classifier.
            if (change[i].getEditType() != 0) {
                continue;
            }
            StateEditable stateEdit = change[i].getTarget();
            // An EREntity counts as well, since it is handled below as a UClassifier.
            if (stateEdit instanceof UClassifier) {
                newClassifiers.add((UClassifier) stateEdit);
            }
        }
        return newClassifiers;
    }

    /**
     * 构建 {classifier -> [features]} 映射：
     * 键为新添加的 classifier，值为同一批中添加到该 classifier 的 Attribute/Operation。
     * 这些 feature 的树节点会延迟添加。
     *
     * @param change 模型变更数组
     * @param newClassifiers 新添加的 classifier 集合
     * @return {classifier -> [features]} 映射，若为空则返回 null
     */
    private Map buildRestoreFeatureOrderMap(EntityEditUnit[] change, Set newClassifiers) {
        // Without new classifiers nothing is deferred, and returning null keeps every later check
        // cheap.
        if (newClassifiers.isEmpty()) {
            return null;
        }

        // LinkedHashMap keeps owners in the order their first feature appears in the batch; each
        // list keeps batch order.
        LinkedHashMap map = new LinkedHashMap();

        // Example: adds of class C, attribute a (owner C), operation o (owner C) and attribute x
        // (owner an existing class D) give {C: [a, o]}; x is added right away.
        for (int i = 0; i < change.length; i++) {
            if (change[i].getEditType() != 0) {
                continue;
            }
            StateEditable stateEdit = change[i].getTarget();
            if (stateEdit instanceof UAttribute) {
                UClassifier owner = ((UAttribute) stateEdit).getOwner();
                if (owner != null && newClassifiers.contains(owner)) {
                    // A feature reached both as a direct target and through its ownership edit is
                    // listed twice; the second addTreeNode in the flush returns at its duplicate
                    // check.
                    List features = (List) map.computeIfAbsent(owner, k -> new ArrayList());
                    features.add((UFeature) stateEdit);
                }
            } else if (stateEdit instanceof UOperation) {
                UClassifier owner = ((UOperation) stateEdit).getOwner();
                if (owner != null && newClassifiers.contains(owner)) {
                    List features = (List) map.computeIfAbsent(owner, k -> new ArrayList());
                    features.add((UFeature) stateEdit);
                }
            } else if (stateEdit instanceof UElementOwnership) {
                // Ownership edits are searched too, because a feature can reach the batch only as
                // the owned side of an ownership.
                UModelElement modelElement = ((UElementOwnership) stateEdit).getOwnedElement();
                if ((modelElement instanceof UAttribute)) {
                    UClassifier owner = ((UAttribute) modelElement).getOwner();
                    if (owner != null && newClassifiers.contains(owner)) {
                        List features = (List) map.computeIfAbsent(owner, k -> new ArrayList());
                        features.add((UFeature) modelElement);
                    }
                } else if (modelElement instanceof UOperation) {
                    UClassifier owner = ((UOperation) modelElement).getOwner();
                    if (owner != null && newClassifiers.contains(owner)) {
                        List features = (List) map.computeIfAbsent(owner, k -> new ArrayList());
                        features.add((UFeature) modelElement);
                    }
                }
            }
        }

        // Null, not an empty map, means that no deferral happens in this update.
        if (map.isEmpty()) {
            return null;
        }

        return map;
    }

    /**
     * 检查 UModelElement 是否应该延迟添加到树中
     * 如果 element 是需要恢复顺序的 classifier 的 attribute/operation，则延迟。
     *
     * @param element 要检查的 UModelElement
     * @return 如果应该延迟添加则返回 true
     */
    private boolean isDeferredFeatureAdd(UModelElement element) {
        // Outside update, or in a batch without deferrals, nothing is deferred.
        if (restoreFeatureOrderMap == null) {
            return false;
        }
        UClassifier owner = null;
        // Only attributes and operations are deferred; other features, such as enumeration
        // literals, are added immediately.
        if (element instanceof UAttribute) {
            owner = ((UAttribute) element).getOwner();
        } else if (element instanceof UOperation) {
            owner = ((UOperation) element).getOwner();
        }
        // An unowned feature is never deferred.
        return owner != null && restoreFeatureOrderMap.containsKey(owner);
    }

    /**
     * 延迟的 feature 添加到树后，再次添加尚未加入树的图，
     * 包括本批中新增的图和延迟 classifier 的 operation 所关联的图。
     *
     * @param change 模型变更数组
     */
    private void retryDiagramTreeNodesAfterDeferredFeatureFlush(EntityEditUnit[] change) {
        // First pass: every diagram added in this batch that still has no node is tried again now
        // that deferred features have nodes.
        for (int i = 0; i < change.length; i++) {
            if (change[i].getEditType() != 0) {
                continue;
            }
            Object stateEdit = change[i].getTarget();
            // Non-diagram add targets are ignored in this pass.
            if (stateEdit instanceof UDiagram) {
                UDiagram diagram = (UDiagram) stateEdit;
                // getTreeNode guards against a second node for diagrams that were placed during
                // the main loop.
                if (getTreeNode(diagram) == null && isValidModel(diagram)) {
                    addTreeNode(diagram);
                }
            }
        }

        // The second pass is needed only when features were deferred.
        if (restoreFeatureOrderMap == null) {
            return;
        }

        // For each deferred classifier, diagrams tied to its operations are added, because those
        // diagrams would hang under the operation node.
        Set<UClassifier> classifiers = restoreFeatureOrderMap.keySet();
        for (UClassifier classifier : classifiers) {
            List behavioralFeatures = classifier.getBehavioralFeatures();
            if (behavioralFeatures == null) {
                continue;
            }
            for (Object obj : behavioralFeatures) {
                if (!(obj instanceof UOperation)) {
                    continue;
                }
                // Operations with no SimpleModelElement view are skipped.
                SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml((UOperation) obj);
                if (!(simpleUml instanceof SimpleModelElement)) {
                    continue;
                }
                SimpleModelElement smeTmp = (SimpleModelElement) simpleUml;
                // getDiagrams(false) supplies the diagrams related to the operation; each one gets
                // a node only when it has none yet and passes isValidModel.
                List<UDiagram> diagramList = smeTmp.getDiagrams(false);
                for (Object diagObj : diagramList) {
                    if (!(diagObj instanceof UDiagram)) {
                        continue;
                    }
                    UDiagram diagram = (UDiagram) diagObj;
                    // Both checks keep the retry from creating duplicates or showing hidden
                    // diagrams.
                    if (getTreeNode(diagram) == null && isValidModel(diagram)) {
                        addTreeNode(diagram);
                    }
                }
            }
        }
    }

    /**
     * 将延迟的 attribute/operation 按排序后的顺序添加到树中。
     *
     * @param addModHash 已添加元素的集合，可为 null
     */
    private void flushDeferredFeatureAdds(HashSet addModHash) {
        // Nothing to flush outside a batch with deferrals.
        if (restoreFeatureOrderMap == null) {
            return;
        }

        // Owners are visited in map order, which is the order their first feature appeared in the
        // batch.
        Set<UClassifier> classifiers = restoreFeatureOrderMap.keySet();
        for (UClassifier classifier : classifiers) {
            List features = (List) restoreFeatureOrderMap.get(classifier);
            List attributes = new ArrayList();
            List operations = new ArrayList();
            // The list is split by type because attributes and operations are ordered against
            // different model lists.
            for (int i = 0; i < features.size(); i++) {
                UFeature feat = (UFeature) features.get(i);
                if (feat instanceof UAttribute) {
                    attributes.add((UAttribute) feat);
                } else if (feat instanceof UOperation) {
                    operations.add((UOperation) feat);
                }
            }
            //排序
            List sortedFeatures = buildSortedFeaturesForDeferredFlush(classifier, attributes, operations);
            // Inserting in ascending model order lets each feature find its earlier siblings
            // already present. Example: new attributes at model indexes 0, 1, 2 go in at child
            // positions 0, 1, 2.
            for (Object obj : sortedFeatures) {
                UFeature featureObj = (UFeature) obj;
                // An invalid feature is left out, and later features shift up to fill its place.
                if (isValidModel(featureObj)) {
                    addTreeNode(featureObj);
                    if (addModHash != null) {
                        addModHash.add(featureObj);
                    }
                }
            }
        }
    }

    /**
     * 对延迟添加的 attribute/operation 排序。
     * EREntity 只使用 attribute；其他 classifier 将 attribute 和 operation 按模型顺序逆序排列。
     *
     * @param classifier UClassifier
     * @param attributes 延迟添加的 Attribute 列表
     * @param operations 延迟添加的 Operation 列表
     * @return 排序后的 feature 列表
     */
    private List buildSortedFeaturesForDeferredFlush(
            UClassifier classifier, List attributes, List operations) {
        // Result order: all attributes, then all operations, each in ascending model position.
        List sorted = new ArrayList();
        // For an EREntity only attributes are returned; its deferred operations get no node here.
        if (classifier instanceof EREntity) {
            sortEREntityAttributesForUndoRestore(classifier, attributes);
            sorted.addAll(attributes);
        } else {
            // After this call both lists are in descending model order.
            sortFeaturesByModelOrder(classifier, attributes, operations);
            // Walking from the end turns the descending sort into ascending order. Example: a at
            // 2, b at 0, c at 1 sorts to [a, c, b] and is emitted as b, c, a.
            for (int i = attributes.size() - 1; i >= 0; i--) {
                sorted.add((UFeature) attributes.get(i));
            }
            // Operations follow all attributes, again lowest model index first.
            for (int i = operations.size() - 1; i >= 0; i--) {
                sorted.add((UFeature) operations.get(i));
            }
        }
        return sorted;
    }

    /**
     * 按 {@link UClassifier#getStructuralFeatures()} 和
     * {@link UClassifier#getBehavioralFeatures()} 中的位置对
     * attribute 和 operation 列表就地降序排序。
     *
     * @param classifier UClassifier
     * @param attributes 要排序的 Attribute 列表
     * @param operations 要排序的 Operation 列表
     */
    private void sortFeaturesByModelOrder(UClassifier classifier, List attributes, List operations) {
        // The live feature lists are read once and used as the main position source during
        // sorting.
        List currentAttributes = classifier.getStructuralFeatures();
        List currentOperations = classifier.getBehavioralFeatures();
        // 获取 ownedElementOwnerships，供 fallback 使用
        List ownerships = classifier.getOwnedElementOwnerships();

        // Comparing indexB with indexA sorts descending; features found in neither list get
        // Integer.MAX_VALUE and sort first.
        attributes.sort((Comparator<UAttribute>) (a, b) -> {
            int indexA = indexInOwnership(ownerships, a, currentAttributes);
            int indexB = indexInOwnership(ownerships, b, currentAttributes);
            return Integer.compare(indexB, indexA); // 降序排列
        });
        // 对于operations也是
        operations.sort((Comparator<UOperation>) (a, b) -> {
            // The same rule applies to operations against the behavioral feature list.
            int indexA = indexInOwnership(ownerships, a, currentOperations);
            int indexB = indexInOwnership(ownerships, b, currentOperations);
            return Integer.compare(indexB, indexA);
        });
    }

    /**
     * 返回元素在 UClassifier 中的索引。
     * 优先使用 feature 列表；当元素不存在时，回退到
     * ownedElementOwnerships 列表。
     *
     * @param ownerships UClassifier 的 ownedElementOwnerships（fallback用）
     * @param element 要定位的 UModelElement
     * @param featureList UClassifier 中的当前 feature 列表
     * @return 元素索引，若未找到则返回 Integer.MAX_VALUE
     */
    private int indexInOwnership(List ownerships, UModelElement element, List featureList) {
        // 在特征列表（structuralFeatures/behavioralFeatures）中优先查找
        int fIdx = featureList.indexOf(element);
        // Found in the feature list: that position is used.
        if (fIdx >= 0) {
            return fIdx;
        }
        // 在 ownerships 列表中查找
        for (int i = 0; i < ownerships.size(); i++) {
            // Otherwise the position of the ownership entry whose owned element is this exact
            // object, by identity, is used.
            Object obj = ownerships.get(i);
            if (obj instanceof UElementOwnership) {
                // The comparison uses ==, so only the very same instance matches.
                if (((UElementOwnership) obj).getOwnedElement() == element) {
                    return i;
                }
            }
        }
        //特征和ownership列表中都没有找到：放到最后
        return Integer.MAX_VALUE;
    }

    /**
     * 对 EREntity 的 attribute 按模型顺序排序：先降序排列，再反转为升序。
     *
     * @param classifier EREntity
     * @param attributes 原地排序的 ERAttribute 列表
     */
    private void sortEREntityAttributesForUndoRestore(
            UClassifier classifier, List attributes) {
        // Used both by the deferred flush and by the classifier rebuild, so both put ER attributes
        // in the same order.
        List currentAttributes = classifier.getStructuralFeatures();
        // 当属性不在 structuralFeatures 中时回退到 ownedElementOwnerships
        List ownerships = classifier.getOwnedElementOwnerships();
        // First sorted descending, with features found in neither list (Integer.MAX_VALUE) first.
        attributes.sort((Comparator<UAttribute>) (a, b) -> {
            int indexA = indexInOwnership(ownerships, a, currentAttributes);
            int indexB = indexInOwnership(ownerships, b, currentAttributes);
            return Integer.compare(indexB, indexA);
        });
        // Reversing gives ascending model order, with unfound attributes last, in reverse batch
        // order because the descending sort kept ties stable.
        Collections.reverse(attributes);
    }


    /**
     * 构建 classifier 的有序 feature 列表。
     * 当 classifier 在 restoreFeatureOrderMap 中时：先放入排序后的延迟 feature，
     * 再追加 {@link #getAllNewFeatures(UClassifier)} 中其余的 feature。
     * 否则直接返回 {@link #getAllNewFeatures(UClassifier)}。
     *
     * @param classifier UClassifier
     * @return 有序的 feature 列表
     * @throws IllegalAssociationEndException 关联端不属于关联时
     */
    private List buildNewFeatureListForClassifier(UClassifier classifier)
            throws IllegalAssociationEndException {
        // Only during an update, and only for a classifier with deferred features, does the order
        // differ from getAllNewFeatures.
        if (restoreFeatureOrderMap != null && restoreFeatureOrderMap.containsKey(classifier)) {
            List result = new ArrayList();

            List attributes = new ArrayList();
            List operations = new ArrayList();
            List deferredFeatures = (List) restoreFeatureOrderMap.get(classifier);
            // The set lets the tail loop skip deferred features in constant time.
            Set deferredSet = new HashSet(deferredFeatures);
            for (int i = 0; i < deferredFeatures.size(); i++) {
                UFeature feat = (UFeature) deferredFeatures.get(i);
                if (feat instanceof UAttribute) {
                    attributes.add((UAttribute) feat);
                } else if (feat instanceof UOperation) {
                    operations.add((UOperation) feat);
                }
            }

            // Mirrors buildSortedFeaturesForDeferredFlush, so the rebuilt children match the flush
            // order.
            if (classifier instanceof EREntity) {
                sortEREntityAttributesForUndoRestore(classifier, attributes);
                for (int i = 0; i < attributes.size(); i++) {
                    result.add((UFeature) attributes.get(i));
                }
            } else {
                // After this both lists are descending, so the loops below read them from the end.
                sortFeaturesByModelOrder(classifier, attributes, operations);
                for (int i = attributes.size() - 1; i >= 0; i--) {
                    result.add((UFeature) attributes.get(i));
                }
                for (int i = operations.size() - 1; i >= 0; i--) {
                    result.add((UFeature) operations.get(i));
                }
            }

            // Remaining features keep their getAllNewFeatures order. Example: deferred [a, o] and
            // all features [a, b, o, end1] give [a, o, b, end1].
            List allFeatures = getAllNewFeatures(classifier);
            for (int i = 0; i < allFeatures.size(); i++) {
                Object obj = allFeatures.get(i);
                if (obj instanceof UFeature) {
                    UFeature feat = (UFeature) obj;
                    // Non-feature entries in the full list are skipped, as are the deferred ones
                    // already placed.
                    if (!deferredSet.contains(feat)) {
                        result.add(feat);
                    }
                }
            }
            // This list is compared with the current children by isEquals, so its order decides
            // whether the children are rebuilt.
            return result;
        }
        // Without deferrals the plain model order is used.
        return getAllNewFeatures(classifier);
    }

    /**
     * Collects the diagrams of modified topics; the set makes each mind map appear once however
     * many of its topics changed.
     */
    private Set getAllUpdatedMindmaps(Set changedObjects) {
        Set result = new HashSet();
        // Non-topic objects are ignored.
        for (Object object : changedObjects) {
            if (object instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) object;
                result.add((UMindMapDiagram) topic.getDiagram());
            }
        }
        return result;
    }

    /**
     * 他の変更を整理します。
     *
     * @param modModHash modModHash
     * @param object object
     */
    protected void removeRelatedObjToModHash(HashSet modModHash, UModelElement object) {
    }

    /**
     * 他の種類のモデルのツリーノードを更新します。
     *
     * @param modelChanged 変更されたオブジェクト
     */
    protected void modifyTreeNodeForOtherModel(Object modelChanged) throws IllegalAssociationEndException {
    }

    /**
     * 関連するオブジェクトを変更リストに追加します。
     *
     * @param modModHash modModHash
     * @param stateEdit object
     */
    protected void addRelatedObjToModHash(HashSet modModHash, Object stateEdit) {
    }

    /**
     * Empty here; removals of other object kinds do nothing unless a subclass overrides this.
     */
    protected void removeOtherKindTreeNode(Object stateEdit) {
    }

    /**
     * Empty here; additions of other object kinds do nothing unless a subclass overrides this.
     */
    protected void addOtherKindTreeNodes(HashSet addModHash, Object stateEdit) {
    }

    /**
     * 指定したオブジェクトがツリーを表示すべきモデルか判別します。
     *
     * @param object
     * @return true:モデルを表示すべき、false:モデルを表示の必要なし。
     */
    protected boolean isValidModel(UModelElement object) {
        // An association end whose owner has no node cannot be placed, so it is not shown.
        if (object instanceof UAssociationEnd && getParentNode((UAssociationEnd) object) == null) {
            return false;
        } else if (object instanceof UClassifier && ModelKindUtil.isHiddenClassifier((UClassifier) object)) {
            return false;
        } else if (object instanceof UModel && SimpleModel.isERDataTypeModel((UModel) object)) {
            return false;
        } else if (object instanceof UCompositeState
                && (((UCompositeState) object).getContainer() == null
                || RegionUtil.isRegion((UCompositeState) object))) {
            // Top states, which have no container, and composite states acting as regions are
            // rejected; their children are placed elsewhere by getParentNode.
            return false;
        } else if (StereotypeUtil.isFlowFinalNode(object)) {
            // Flow-final nodes never get a tree node.
            return false;
        } else if (object instanceof UStateVertex && !object.getPresentations().isEmpty()) {
            // Only the first presentation's diagram decides; a state vertex without presentations
            // falls through to the final branch and is accepted.
            IUPresentation pre = (IUPresentation) object.getPresentations().get(0);
            // A state is shown only when the preference for its diagram kind is on, so switching a
            // preference off hides all states of that kind.
            if ((AppContext.preferences.getBoolean("basic.structure_tree_statemachine_state")
                    && isStateChartDgm(pre.getDiagram()))
                    || (AppContext.preferences.getBoolean("basic.structure_tree_activity_action")
                    && isActivityDgm(pre.getDiagram()))) {
                return true;
            }
            // The preference for this diagram kind is off, so the state stays hidden.
            return false;
        } else {
            // Every other element is shown.
            return true;
        }
    }

    // 主キーで外部キーでない ERAttribute の変更を末尾に移動する
    private EntityEditUnit[] adjustOrderForRelatedErEntiryAttrbutes(EntityEditUnit[] changes) {
        // Stable partition into a new array of the same length; the selected edits fill it from
        // the end backwards.
        int len = changes.length;
        int cnt = 0;
        EntityEditUnit[] modChanges = new EntityEditUnit[len];
        for (int i = 0; i < len; i++) {
            StateEditable obj = changes[i].getTarget();
            // Only primary-key attributes that are not also foreign keys are moved.
            if (obj instanceof ERAttribute
                    && ((ERAttribute) obj).isPrimaryKey()
                    && !((ERAttribute) obj).isForeignKey()) {
                // cnt counts moved edits, so len - cnt is the next free slot from the end.
                cnt++;
                // Each moved edit lands before the previous one, which reverses their relative
                // order.
                modChanges[len - cnt] = changes[i];
            } else {
                // Kept edits shift left by the number of edits moved so far, so they stay in order
                // with no gaps.
                modChanges[i - cnt] = changes[i];
            }
        }
        // The returned array has no null slots, since every edit fills exactly one position.
        return modChanges;
    }

    public void refreshPartOnTree() {
        // Any exception during the walk, not only an association-end error, shows the
        // association-end message and stops the walk.
        try {
            // Iterates every entity of the current project's document, not only elements that
            // already have nodes.
            for (Iterator ite = AppContext.projectManager.getCurrentProject().doc.getRoot().entityIterator(); ite.hasNext(); ) {
                Object obj = ite.next();
                // Only association ends are re-evaluated; other entities are skipped.
                if (obj instanceof UAssociationEnd) {
                    // modifyTreeNodeForModel adds a missing end node, or removes one that should
                    // no longer be visible.
                    modifyTreeNodeForModel((UModelElement) obj);
                }
            }
        } catch (Exception e) {
            // The message is the same as for an association end without an association, whatever
            // the actual failure was.
            ErrorReporter.showError(
                    "uml", "associationend_must_have_association.message");
        }
    }

    /**
     * topic を整理します。
     *
     * @param pre マインドマップTopic
     */
    protected void modifyTreeNode(IMMTopicPresentation pre) {
        // Topics without a node are left alone; addTopicTreeNode is the path that creates them.
        JomtTreeNode node = getTreeNode(pre);
        if (node == null) {
            return;
        }
        // The node's parent now may differ from the one the model implies, for example after the
        // topic was dragged under another topic.
        JomtTreeNode oldParent = (JomtTreeNode) node.getParent();
        // The expected parent is the parent topic's node or, for a top topic, the diagram's node.
        JomtTreeNode newParent = getMMParentNode(pre);

        // Sibling order is checked only for a node that currently sits in the tree.
        if (oldParent != null) {
            // 現時点での兄弟順のTopicを取得し、insertする。
            IMMTopicPresentation parentTopic = pre.getParent();
            // Snapshot of the children, taken before any removal changes the indexes.
            JomtTreeNode[] modes = new JomtTreeNode[oldParent.getChildCount()];
            JomtTreeNode child = null;
            for (int i = 0; i < oldParent.getChildCount(); i++) {
                child = (JomtTreeNode) getChild(oldParent, i);
                modes[i] = child;
            }

            // TreeNodesが変わっているかチェック
            List oldList = new ArrayList();
            // Only topic children are compared; other children of the same node do not count.
            for (int i = 0; i < modes.length; i++) {
                IUPresentation presen = ((PresentationHolder) modes[i].getUserObject()).getPresentation();
                if (presen instanceof IMMTopicPresentation) {
                    oldList.add(presen);
                }
            }

            // 今の兄弟順を取得
            List currentList = new ArrayList();
            // isUnderChildTopic guards against a parent that lies below this topic, which would
            // make the sibling list circular.
            if (parentTopic != null && !isUnderChildTopic(parentTopic, pre)) {
                currentList.addAll(parentTopic.getChildren());
            } else if (pre.isTop()) {
                // ルートTopic or フローティングTopic
                UMindMapDiagram umap = (UMindMapDiagram) pre.getDiagram();
                // Top-level siblings are the root topic followed by the floating topics, in model
                // order.
                currentList.add(umap.getRoot());
                currentList.addAll(umap.getFloatingTopics());
            }

            // 変更された場合 (新しい親の節が無ければ入れ直す先が無いので、今の節はそのまま)
            if (newParent != null && !oldList.equals(currentList)) {
                // removeを行う。
                if (modes != null) {
                    // Every topic child is detached first, then the current siblings are
                    // reinserted in model order.
                    for (int i = 0; i < modes.length; i++) {
                        if (((PresentationHolder) modes[i].getUserObject()).getPresentation()
                                instanceof IMMTopicPresentation) {
                            // Topicを持っている場合
                            if (modes[i].getParent() != null) {
                                // Detaching fires removal events, so views drop the old positions.
                                removeNodeFromParent(modes[i]);
                            }
                        }
                    }
                }

                // insertNodeInto
                int index = 0;
                // index counts only nodes that were inserted, so siblings without nodes leave no
                // gaps.
                JomtTreeNode temp = null;
                // Siblings without a node are skipped rather than created here.
                for (IMMTopicPresentation preTemp : (List<IMMTopicPresentation>) currentList) {
                    temp = getTreeNode(preTemp);
                    if (temp != null) {
                        // Reinserts at the next free position under the expected parent, which may
                        // differ from the old one.
                        insertNodeInto(temp, newParent, index);
                        index++;
                    }
                }
            }
            // UI描画
            nodeChanged(node);
            // Reloads are skipped while the flag is set; nodeChanged alone still repaints the
            // node.
            if (!isInvalidReloadMMTopoicNode) {
                reload(node);
                // The new parent is reloaded only when it differs from the old one.
                if (newParent != null && newParent != oldParent) {
                    reload(newParent);
                }
            }
        }

        // Moves the node itself when it still sits under a different parent than the model
        // implies.
        if (oldParent != null && oldParent != newParent) {
            // The reorder above may already have detached it.
            if (node.getParent() != null) {
                removeNodeFromParent(node);
            }
            // Looked up again because the reorder above may have changed the tree.
            newParent = getMMParentNode(pre);
            if (newParent != null) {
                // Appending keeps a moved topic after its existing siblings.
                int insertIndex = newParent.getAppendIndex();
                JTree tree = null;
                TreePath path = null;
                List booleanList = new ArrayList();
                // Expansion is recorded only when a tree view exists; without one the insert
                // happens and no expansion state is recorded.
                TreeView view = AppContext.applicationContext.getTreeView();
                if (view != null) {
                    tree = getTree(view);
                    insertIndex = newParent.getAppendIndex();
                    // Element 0 of booleanList is the new parent's state, then each ancestor up to
                    // the root.
                    path = new TreePath(newParent.getPath());
                    // Inserting can expand paths in the view, so their earlier state is restored
                    // below.
                    booleanList.add(tree.isExpanded(path) ? Boolean.TRUE : Boolean.FALSE);
                    TreePath parentPath = path.getParentPath();
                    while (parentPath != null) {
                        booleanList.add(tree.isExpanded(parentPath) ? Boolean.TRUE : Boolean.FALSE);
                        parentPath = parentPath.getParentPath();
                    }
                }
                // Inserted at the append index, after the node's new siblings.
                insertNodeInto(node, newParent, insertIndex);

                // 需要恢复原来的开合状态
                if (tree != null) {
                    // Walks the same path upward; each path that was closed before the insert is
                    // collapsed again. Example: with new parent closed and grandparent open, only
                    // the new parent is collapsed.
                    for (int i = 0; i < booleanList.size(); i++) {
                        // Paths that were open are left as they are.
                        if (!((Boolean) booleanList.get(i)).booleanValue()) {
                            tree.collapsePath(path);
                        }
                        path = path.getParentPath();
                    }
                }
            }
        } else if (oldParent == null && newParent != null) {
            // A node that had no parent is simply appended under its expected parent.
            insertNodeInto(node, newParent, newParent.getAppendIndex());
            if (!isInvalidReloadMMTopoicNode) {
                reload(node);
                reload(newParent);
            }
        }
        // Final repaint of the topic itself, whichever branch ran.
        nodeChanged(node);
    }

    /**
     * Returns true when childTopic is an ancestor of topic; the walk ends at a topic with no
     * parent.
     */
    private boolean isUnderChildTopic(IMMTopicPresentation topic, IMMTopicPresentation childTopic) {
        IMMTopicPresentation parent = topic.getParent();
        if (parent == null) {
            return false;
        }
        // equals, not identity, decides the match.
        if (parent.equals(childTopic)) {
            return true;
        }
        // One recursive call per ancestor, so the depth equals the topic's nesting level.
        return isUnderChildTopic(parent, childTopic);
    }

    /**
     * サブクラスでオーバライドする、ツリーを取得します。
     *
     * @param view
     * @return tree ツリー
     */
    @Override
    protected JTree getTree(TreeView view) {
        // The tree of this model is the one held by the view's panel.
        return view.getPanel().getTree();
    }

    /**
     * 修正できるオブジェクトか
     *
     * @param stateEdit StateEditable
     * @return true:できる false:できない
     */
    protected boolean isModifyableObject(Object stateEdit) {
        // Update queues refreshes only for these types; modify edits of any other target are
        // dropped.
        if (stateEdit instanceof UClassifier
                || stateEdit instanceof UPackage
                || stateEdit instanceof UAttribute
                || stateEdit instanceof UOperation
                || stateEdit instanceof UDiagram
                || stateEdit instanceof IMMTopicPresentation
                || stateEdit instanceof UAssociationEnd
                || stateEdit instanceof UCompositeState
                || stateEdit instanceof UActionState) {
            return true;
        }
        return false;
    }

    /**
     * 指定された要素とその子要素、関連する図のツリーノードを再帰的に作成します。
     *
     * @param object UModelElement
     */
    public void createTreeNodes(UModelElement object) {
        // Only elements that getTreeUtil accepts as tree targets get their own node; their
        // children are walked anyway.
        if (getTreeUtil().isTreeTarget(object)) {
            addTreeNode(object);
        }

        // getSubModels returns children in node order: owned elements, then features and opposite
        // association ends, or state subvertexes.
        for (Object subModel : getSubModels(object)) {
            if (subModel != null) {
                createTreeNodes((UModelElement) subModel);
            }
        }
        // Sequence and state-machine diagrams tied to the element are added under it.
        for (UDiagram diagram : (List<UDiagram>) getDiagrams(object)) {
            addTreeNode(diagram);
            // Alias tree-table models never show states under diagrams.
            if (!(this instanceof AliasTreeTableModel)) {
                // addTreeNode already expands a newly inserted diagram in the same way; calling
                // again only repeats addTreeNode's duplicate checks.
                if ((AppContext.preferences.getBoolean("basic.structure_tree_statemachine_state")
                        && isStateChartDgm(diagram))
                        || (AppContext.preferences.getBoolean("basic.structure_tree_activity_action")
                        && isActivityDgm(diagram))) {
                    // The cast holds for both kinds, since an activity diagram is also a
                    // state-chart diagram.
                    createTreeNodesForStateChartDgm((UStateChartDiagram) diagram);
                }
            }

        }

        // Mind-map diagrams also get their topics as child nodes.
        if ((object instanceof UDiagram)
                && JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil.isMindMapDiagram(
                (UDiagram) object)) {
            addMindMapTopics((UMindMapDiagram) object);
        }
    }

    /**
     * Presentations reach the tree here; connector-like ones may be placed under several parents.
     */
    public void addTreeNode(IUPresentation obj, JomtTreeNode parentNode) {
        IUPresentation e = obj;
        // A null node, for example for a classifier-in-state, means nothing is added.
        JomtTreeNode me = createTreeNode(e);
        if (me == null) {
            return;
        }
        // The type name decides the insert position and must be non-null for the node to be
        // inserted.
        String id = me.getTypeName();

        Object parentNodes = null;
        // With no parent given, the parent is looked up; a list of parents leads to one
        // addTreeNode call per parent.
        if (parentNode == null) {
            // The result is a single node, a list of nodes, or null; with null nothing is
            // inserted.
            parentNodes = getParentNodes(e);
            if (parentNodes instanceof JomtTreeNode) {
                parentNode = (JomtTreeNode) parentNodes;
            } else if (parentNodes instanceof List) {
                // An empty list means none of the related nodes exist, so the presentation is not
                // shown.
                if (((List) parentNodes).size() == 0) {
                    return;
                }
                // Each recursive call builds its own node, so the node created above is discarded.
                addTreeNodes(obj, (List) parentNodes);
                return;
            }
        }

        // Both a type name and a parent are required.
        if (id != null && parentNode != null) {
            // A presentation already shown under this parent is not shown twice.
            if (parentNode.findChild(obj) != null) {
                return;
            }
            // Inserted directly rather than through insertNodeInto, so the reload below is what
            // notifies the view.
            parentNode.insert(me,
                    parentNode.getInsertIndex(obj.getModel(), id));
            addToTable(obj, me);
            // Reloading the parent also saves and restores expansion, as the overridden reload
            // does.
            reload(parentNode);
        }
    }

    /**
     * A table value is either one node or a list of nodes. Example: n1 is stored alone, adding n2
     * turns the value into [n1, n2], and n3 is appended to that list.
     */
    protected void addToTable(Object obj, JomtTreeNode node) {
        // getTreeNodeList returns the raw entry for presentations, because isShowModelUnderDiagram
        // accepts them.
        Object listobj = getTreeNodeList(obj);
        if (listobj == null) {
            // First node for the object: stored directly.
            table.put(obj, node);
        } else if (listobj instanceof List) {
            // A node already in the list is not added twice, so repeated calls keep the list
            // unique.
            if (!((List) listobj).contains(node)) {
                ((List) listobj).add(node);
            }
            table.put(obj, listobj);
        } else if (listobj instanceof JomtTreeNode) {
            // Re-adding the same single node leaves the entry untouched.
            if (listobj != node) {
                List list = new ArrayList();
                list.add(listobj);
                list.add(node);
                table.put(obj, list);
            }
        }
    }

    /**
     * Returns the nodes a presentation should appear under, or null when it should not appear at
     * all.
     */
    public Object getParentNodes(IUPresentation e) {
        List nodes = new ArrayList();

        // For relationship-like presentations, the parents are the nodes of each presentation they
        // connect to.
        if ((e instanceof IGeneralizationPresentation)
                || (e instanceof IUsagePresentation)
                || (e instanceof IDependencyPresentation)
                || (e instanceof IAssociationPresentation)
                || (e instanceof IExtendPresentation)
                || (e instanceof IIncludePresentation)
                || (e instanceof IObjectLinkPresentation)
                || (e instanceof IPartPresentation)
                || (e instanceof IPortPresentation)) {
            // Server presentations without a node are skipped; a server with several nodes
            // contributes all of them.
            List s = e.getServers();
            for (IUPresentation server1 : (List<IUPresentation>) s) {
                // A table value may be a single node or a list, and both are flattened into nodes.
                Object server = table.get(server1);
                if (server != null) {
                    if (server instanceof List) {
                        nodes.addAll((List) server);
                    } else {
                        nodes.add(server);
                    }
                }
            }
            // A part is also shown under its container's node.
            if (e instanceof IPartPresentation) {
                Object server = table.get(((IPartPresentation) e).getContainer());
                if (server != null) {
                    if (server instanceof List) {
                        nodes.addAll((List) server);
                    } else {
                        nodes.add(server);
                    }
                }
            }
            // Plain associations return null and so get no node; connectors keep the collected
            // list.
            if (e instanceof IAssociationPresentation
                    && !(e instanceof IConnectorPresentation)) {
                return null;
            }
            return nodes;
        }
        // Any other presentation goes under its diagram's node or nodes.
        return getTreeNodeList(e.getDiagram());
    }

    /**
     * The default leaves out nodes sitting directly under a diagram, for types outside
     * isShowModelUnderDiagram.
     */
    public Object getTreeNodeList(Object object) {
        return getTreeNodeList(object, false);
    }

    /**
     * With useAll, or for types that may sit under diagrams, the raw table value is returned.
     */
    public Object getTreeNodeList(Object object, boolean useAll) {
        if (useAll) {
            return table.get(object);
        }
        // isShowModelUnderDiagram decides whether nodes directly under a diagram are kept.
        if (isShowModelUnderDiagram(object)) {
            return table.get(object);
        } else {
            // For other types, nodes directly under a diagram are filtered out.
            Object oo = table.get(object);
            if (oo instanceof JomtTreeNode) {
                // A single node directly under a diagram gives null.
                return getNoOneLevelModelUnderDiagram((JomtTreeNode) oo);
            } else if (oo != null) {
                // Filtered entries are dropped from the list, so the result may be an empty list.
                List<Object> resultList = new ArrayList<Object>();
                List lo = (List) oo;
                for (int i = 0; i < lo.size(); i++) {
                    Object temp = getNoOneLevelModelUnderDiagram((JomtTreeNode) lo.get(i));
                    if (temp != null) {
                        resultList.add(temp);
                    }
                }
                return resultList;
            } else {
                return null;
            }
        }
    }

    /**
     * 図の下に表示するモデルか判断します。
     *
     * @param object 指定オブジェクト
     * @return 図の下に表示するモデルの場合：true, そうではない場合：false
     */
    protected boolean isShowModelUnderDiagram(Object object) {
        // Presentations, classifiers, features and relationship types may appear under diagram
        // nodes; for them the raw table value is used.
        if ((object instanceof IUPresentation)
                || (object instanceof UClassifier)
                || (object instanceof UAttribute)
                || (object instanceof UOperation)
                || (object instanceof UParameter)
                || (object instanceof UDiagram)
                || (object instanceof UAssociation)
                || (object instanceof UAssociationEnd)
                || (object instanceof UGeneralization)
                || (object instanceof UUsage)
                || (object instanceof UDependency)
                || (object instanceof INotePresentation)
                || (object instanceof ITextPresentation)
                || (object instanceof UExtensionPoint)
                || (object instanceof UExtend)
                || (object instanceof UInclude)
                || (object instanceof UObject)
                || (object instanceof ULink)
                || (object instanceof ULinkEnd)
                ) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a node whose parent holds a diagram element; otherwise returns the node
     * itself.
     */
    protected Object getNoOneLevelModelUnderDiagram(JomtTreeNode node) {
        JomtTreeNode parentNode = (JomtTreeNode) node.getParent();
        if (parentNode != null) {
            // Assumes every parent's user object is a PresentationHolder.
            if ((((PresentationHolder) parentNode.getUserObject()).getElement()
                    instanceof UDiagram)) {
                return null;
            }
            return node;
        }
        return node;
    }

    /**
     * Adds the presentation once under each given parent; addTreeNode skips parents that already
     * show it.
     */
    protected void addTreeNodes(IUPresentation obj, List parentList) {
        for (Iterator ite = parentList.iterator(); ite.hasNext(); ) {
            JomtTreeNode node = (JomtTreeNode) ite.next();
            addTreeNode(obj, node);
        }
    }

    /**
     * Builds the ordered list of children that createTreeNodes recurses into; elements of any
     * other kind give an empty list.
     */
    private List getSubModels(UModelElement object) {
        List subList = new ArrayList();

        // Namespaces contribute their owned elements first; the copy keeps the model list
        // unchanged when features are appended.
        if (object instanceof UNamespace) {
            List subModels = new ArrayList(((UNamespace) object).getAllOwnedElements());
            // A classifier's features and its association ends are kept apart from its owned
            // elements; they follow them, in getAllNewFeatures order.
            if (object instanceof UClassifier) {
                // Features come after owned elements, in getAllBasicFeatures order.
                subModels.addAll(getAllBasicFeatures((UClassifier) object));
                subModels.addAll(((UClassifier) object).getAssociationEnds());
            }
            // Entries that are not model elements are dropped.
            for (Object obj : subModels) {
                if (obj instanceof UModelElement) {
                    // An association end shown under a classifier is the opposite end, the one
                    // pointing away from it.
                    if (obj instanceof UAssociationEnd) {
                        // The opposite end may be null; createTreeNodes skips null entries.
                        subList.add(
                                SimpleAssociationEnd.getOppositeAssociationEnd(
                                        (UAssociationEnd) obj));
                    } else {
                        subList.add(obj);
                    }
                }
            }
        } else if (object instanceof UCompositeState) {

            // Composite states contribute their subvertexes.
            UCompositeState com = (UCompositeState) object;
            // Orthogonal states hold regions; region contents are flattened one level so they
            // appear directly under the state.
            if (com.isOrthogonal()) {
                // Subvertexes of an orthogonal state are expected to be regions, which are
                // composite states.
                List<UStateVertex> vertexs = com.getSubvertexes();
                for (UStateVertex vertex : vertexs) {
                    // Region contents are lifted; regions themselves never get a node.
                    if (vertex instanceof UCompositeState) {
                        subList.addAll(((UCompositeState) vertex).getSubvertexes());
                    } else {
                        subList.add(vertex);
                    }
                }
            } else {
                // Non-orthogonal states keep their subvertexes, except flow-final action states.
                List<UStateVertex> vertexs = com.getSubvertexes();
                for (UStateVertex vertex : vertexs) {
                    // Flow-final nodes never get a tree node.
                    if (vertex instanceof UActionState
                            && StereotypeUtil.isFlowFinalNode((UActionState) vertex)) {
                        continue;
                    }
                    subList.add(vertex);
                }
            }
        }
        return subList;
    }

    /**
     * Each top-level topic is added with its descendants, depth-first.
     */
    protected void addMindMapTopics(UMindMapDiagram umap) {
        List setList = new ArrayList();
        // The root topic comes first, then floating topics in model order.
        setList.add(umap.getRoot());
        setList.addAll(umap.getFloatingTopics());
        for (IMMTopicPresentation presentation : (List<IMMTopicPresentation>) setList) {
            if (presentation != null) {
                addTopicTreeNode(presentation, null);
                addChildrenNodes(presentation, null);
            }
        }
    }

    /**
     * Pre-order recursion: a topic's node exists before its children look for it as their parent.
     */
    protected void addChildrenNodes(IMMTopicPresentation pre, HashSet modModHash) {
        List children = pre.getChildren();
        // A null or empty child list ends the recursion.
        if (children != null && children.size() != 0) {
            for (int i = 0; i < children.size(); i++) {
                IMMTopicPresentation topic = (IMMTopicPresentation) children.get(i);
                addTopicTreeNode(topic, modModHash);
                addChildrenNodes(topic, modModHash);
            }
        }
    }

    /**
     * Adds one topic node under its parent topic's node or the diagram's node, appended after
     * existing children.
     */
    protected void addTopicTreeNode(IMMTopicPresentation pre, HashSet modModHash) {
        // With the edition string "J", no topic nodes are created at all.
        if (SystemSettings.getEdition().equals("J")) {
            return;
        }
        // An existing node is kept, unless the topic is queued in modModHash; then it is removed
        // and rebuilt at the end of its parent.
        if (table.containsKey(pre)) {
            if (modModHash == null) {
                return;
            } else if (modModHash.contains(pre)) {
                // Removing first lets the rebuilt node pick up the topic's current parent and
                // state.
                removeTreeNode(pre);
            } else {
                return;
            }
        }

        // The node gets the type name "topic" from createTreeNode.
        JomtTreeNode topic = createTreeNode(pre);
        if (topic == null) {
            return;
        }
        // Without a parent node the topic is neither inserted nor put into the table.
        JomtTreeNode mmNode = getMMParentNode(pre);
        if (mmNode != null) {
            JTree tree = null;
            TreePath path = null;
            List booleanList = null;
            // Expansion is recorded only when a view exists and is not loading.
            TreeView view = AppContext.applicationContext.getTreeView();
            // During loading the whole tree is being built, so this per-node bookkeeping is
            // skipped.
            if (view != null && view.loading == false) {
                tree = getTree(view);
                path = new TreePath(mmNode.getPath());
                booleanList = new ArrayList();
                booleanList.add(tree.isExpanded(path) ? Boolean.TRUE : Boolean.FALSE);
                TreePath parentPath = path.getParentPath();
                while (parentPath != null) {
                    booleanList.add(tree.isExpanded(parentPath) ? Boolean.TRUE : Boolean.FALSE);
                    parentPath = parentPath.getParentPath();
                }
            }
            // Topics are always appended, so siblings keep the order in which they are added.
            insertNodeInto(topic, mmNode, mmNode.getAppendIndex());

            // The entry is written after the insert; the table holds a single node for the topic.
            table.put(pre, topic);

            // 需要恢复原来的开合状态
            if (tree != null && booleanList != null
                    && view.loading == false && view.isUpdating() == false) {
                // Paths that were closed before the insert are collapsed again, from the parent
                // upward; nothing is restored while the view is updating.
                for (int i = 0; i < booleanList.size(); i++) {
                    if (!((Boolean) booleanList.get(i)).booleanValue()) {
                        tree.collapsePath(path);
                    }
                    path = path.getParentPath();
                }
            }
        }
    }

    /**
     * Parent node lookup: the parent topic's node, or the diagram's node for root and floating
     * topics.
     */
    private JomtTreeNode getMMParentNode(IMMTopicPresentation pre) {
        IMMTopicPresentation parentPre = pre.getParent();
        if (parentPre != null) {
            return getTreeNode(parentPre);
        } else {
            return getTreeNode(pre.getDiagram());
        }
    }

    /**
     * Description nodes carry the tagged value and the type name "usecase description".
     */
    protected JomtTreeNode createTreeNode(UTaggedValue tag) {
        PresentationHolder wrapper = new PresentationHolder(tag);
        JomtTreeNode me = new JomtTreeNode(wrapper);
        me.setTypeName("usecase description");
        return me;
    }

    /**
     * 図の要素用のツリーノードを作り、種別の文字列を入れます。
     *
     * @param pre 図の要素
     * @return ツリーノード
     */
    protected JomtTreeNode createTreeNode(IUPresentation pre) {
        // The presentation kind sets a first type name, which the model element kind below may
        // override.
        PresentationHolder wrapper = new PresentationHolder(pre);
        JomtTreeNode me = new JomtTreeNode(wrapper);
        // Presentation kinds outside these groups leave the type name unset here.
        if (pre instanceof IMMTopicPresentation) {
            me.setTypeName("topic");
        } else if (pre instanceof ISimpleStatePresentation
                || pre instanceof IActionStatePresentation
                || pre instanceof ISubactivityStatePresentation) {
            me.setTypeName("action");
        } else if (pre instanceof ICompositeStatePresentation
                || pre instanceof ISubmachineStatePresentation) {
            me.setTypeName("state");
        } else if (pre instanceof INotePresentation
                || pre instanceof ITextPresentation
                || pre instanceof IImagePresentation) {
            me.setTypeName("other");
        }

        // instanceof is false for null, so the checks above are harmless; a null presentation
        // still yields no node.
        if (pre == null) {
            return null;
        }
        // Without a model element, the presentation-kind name, possibly null, is the result.
        UModelElement object = pre.getModel();
        if (object == null) {
            // A null type name later keeps addTreeNode from inserting the node.
            return me;
        } else if (object instanceof UPackage) {
            me.setTypeName("package");
        } else if (object instanceof UModel) {
            me.setTypeName("model");
        } else if (object instanceof UClassifier) {
            // The classifier subtypes are tested in this order, and the first match wins.
            if (object instanceof UArtifact) {
                me.setTypeName("artifact");
            } else if (object instanceof UComponent) {
                me.setTypeName("component");
            } else if (object instanceof UNode) {
                me.setTypeName("node");
            } else if (object instanceof USubsystem) {
                me.setTypeName("subsystem");
            } else if (object instanceof UUseCase) {
                me.setTypeName("usecase");
            } else if (object instanceof UClassifierInState) {
                // Classifier-in-state elements get no node.
                return null;
            } else if (((object instanceof UParameterableElement))
                    && (((UParameterableElement) object).getOwningParameter() != null)) {
                // Template parameters are classifiers owned by a template parameter.
                me.setTypeName("template parameter");

            } else {
                // "class" is the default; the stereotype may change it, and the ModelKindUtil
                // checks override both. Example: an interface-stereotyped classifier that
                // isExternalEntity accepts ends as "external entity".
                me.setTypeName("class");
                // Only the stereotype names "actor" and "interface" change the type; other
                // stereotypes keep "class".
                UStereotype stereo = ((UClassifier) object).getStereotype();
                if (stereo != null) {
                    String stereoStr = stereo.getNameString();
                    if (stereoStr.equals("actor")) {
                        me.setTypeName("actor");
                    } else if (stereoStr.equals("interface")) {
                        me.setTypeName("interface");
                    }
                }
                // These checks are exclusive in this order: the first match sets the name.
                if (ModelKindUtil.isExternalEntity((UClassifier) object)) {
                    me.setTypeName("external entity");
                } else if (ModelKindUtil.isDataStore((UClassifier) object)) {
                    me.setTypeName("datastore");
                } else if (ModelKindUtil.isRequirement((UClassifier) object)) {
                    me.setTypeName("requirement");
                } else if (ModelKindUtil.isTestCase((UClassifier) object)) {
                    me.setTypeName("test case");
                }
            }
        } else if (object instanceof UAttribute) {
            // An attribute with no owner gets no node.
            if (((UAttribute) object).getOwner() == null) {
                return null;
            }
            me.setTypeName("attribute");
        } else if (object instanceof UOperation) {
            me.setTypeName("method");
        } else if (object instanceof UObject) {
            me.setTypeName("object");
        }
        return me;
    }

    /**
     * 指定したエレメントに関連するツリーノードを取得します。存在しない場合は null を返します。
     *
     * @param elem 図の要素
     * @return ツリーノード
     */
    public JomtTreeNode getTreeNode(IUPresentation elem) {
        // Returns the table value cast to a node, or null when the presentation has no entry.
        return (JomtTreeNode) table.get(elem);
    }

    /**
     * 指定したエレメントに関連するツリーノードを取得します。存在しない場合は null を返します。
     *
     * @param tag UTaggedValue
     * @return ツリーノード
     */
    public JomtTreeNode getTreeNode(UTaggedValue tag) {
        // Description nodes are stored under the tagged value itself.
        return (JomtTreeNode) table.get(tag);
    }

    /**
     * 指定したエレメントをもつ{@link TreeNode}をツリーから削除します。
     * 対象外の型の場合は何もしません。
     *
     * @param object Object
     */
    public void removeTreeNode(Object object) {
        // UModelElement is tested first, so an object that is both a model element and a
        // presentation is removed as a model element.
        if (object instanceof UModelElement) {
            removeTreeNode((UModelElement) object);
        } else if (object instanceof IUPresentation) {
            removeTreeNode((IUPresentation) object);
        } else if (object instanceof UTaggedValue) {
            removeTreeNode((UTaggedValue) object);
        }
    }

    /**
     * Detaches the node when it has a parent, then drops the table entry; a missing node is
     * ignored.
     */
    public void removeTreeNode(IUPresentation pre) {
        JomtTreeNode node = getTreeNode(pre);
        if (node != null) {
            // A node already detached is only dropped from the table.
            if (node.getParent() != null) {
                removeNodeFromParent(node);
            }
            // Only this presentation's entry is removed; descendants keep their table entries.
            table.remove(pre);
        }
    }

    public void removeTreeNode(UTaggedValue tag) {
        JomtTreeNode node = (JomtTreeNode) table.get(tag);
        if (node != null) {
            if (node.getParent() != null) {
                removeNodeFromParent(node);
            }
            table.remove(tag);
        }
    }


    /**
     * 要素に関連づいたシーケンス図とステートマシン図のリストを取得します。
     *
     * @param object 要素
     * @return 図のリスト
     */
    protected List getDiagrams(UModelElement object) {
        // Sequence diagrams come first, then state-machine diagrams; the list is empty for
        // elements with neither.
        ArrayList diagramList = new ArrayList();
        // Only classifiers and operations have sequence diagrams here, through the collaborations
        // that represent them.
        addSequenceDiagram(object, diagramList);
        addStateDiagram(object, diagramList);

        return diagramList;
    }

    private void addStateDiagram(UModelElement modelObject, List diagramList) {
        // Every behavior is cast to UStateMachine, and machines without a diagram are skipped.
        List behavior = modelObject.getBehavior();
        if (!behavior.isEmpty()) {
            for (UStateMachine stateMachine : (List<UStateMachine>) behavior) {
                if (stateMachine.getDiagram() != null) {
                    diagramList.add(stateMachine.getDiagram());
                }
            }
        }
    }

    /**
     * Collaborations without a diagram are skipped.
     */
    private void addSequenceDiagram(UModelElement object, List diagramList) {
        List list = null;
        if (object instanceof UClassifier) {
            UClassifier classifier = (UClassifier) object;
            list = classifier.getRepresentedClassifierInv();
        } else if (object instanceof UOperation) {
            UOperation operation = (UOperation) object;
            list = operation.getRepresentedOperationInv();
        }
        if (list != null) {
            for (UCollaboration collabo : (List<UCollaboration>) list) {
                if (collabo.getDiagram() != null) {
                    diagramList.add(collabo.getDiagram());
                }
            }
        }
    }

    /**
     * Nothing is shown while the description preference is off.
     */
    private void addDescriptionTreeNode(UTaggedValue tagValue) {
        if (!isShowUCDescription()) {
            return;
        }
        JomtTreeNode descNode = createTreeNode(tagValue);
        // The description goes under the node of the element that holds the tag.
        JomtTreeNode usecaseNode = getTreeNode(tagValue.getInvTaggedValue());
        // The table check keeps one description node per tag; it is inserted first, at index 0.
        if (!table.containsKey(tagValue)) {
            insertNodeInto(descNode, usecaseNode, 0);
            table.put(tagValue, descNode);
        }
    }

    protected boolean isShowUCDescription() {
        // Read each time, so a change to this preference applies to the next node added.
        return AppContext.preferences.getBoolean("jude.usecaseDescritpion.support");
    }

    /**
     * モデル要素のツリーノードを作成し、親ノードに追加します。
     *
     * @param object モデル要素
     */
    public void addTreeNode(UModelElement object) {
        // 重複チェック
        if (getTreeNode(object) != null) {
            // Returns at once when the element already has a node, so repeated adds are harmless.
            return;
        }

        // Unless the edition string is "P" or "V", ER entities, ER attributes and the ER domain
        // model get no node.
        if (!SystemSettings.getEdition().equals("P") && !SystemSettings.getEdition().equals("V")) {
            if (object instanceof EREntity
                    || object instanceof ERAttribute) {
                return;
            }
            // The ER domain model is skipped in the same editions.
            if (object instanceof UModel && SimpleModel.isERDomainModel((UModel) object)) {
                return;
            }
        }

        // 表示しない分類子、データ型モデルをスキップ
        if ((object instanceof UClassifier
                && ModelKindUtil.isHiddenClassifier((UClassifier) object))
                || (object instanceof UModel
                && SimpleModel.isERDataTypeModel((UModel) object))) {
            // Hidden classifiers and the ER data-type model are skipped, the same as in
            // isValidModel.
            return;
        }

        // Templateのparameterをスキップ
        if (object instanceof UParameterableElement
                && ((UParameterableElement) object).getOwningParameter() != null) {
            // Elements owned by a template parameter get no node of their own.
            return;
        }

        // 識別される属性を持つERAttributeをスキップ
        if ((object instanceof ERAttribute) && ((ERAttribute) object).getIdentifiedAttribute() != null) {
            // ER attributes with an identified attribute are skipped; modifyTreeNodeForModel
            // removes them too.
            return;
        }

        // Everything after this point deals with an element that passed every skip check above.
        UModelElement element = object;
        // createTreeNode may return null, and then nothing is added.
        JomtTreeNode me = createTreeNode(element);
        if (me == null) {
            return;
        }

        // The global element filter has the last word on whether the element appears.
        if (!JP.co.obnevio.caddies.jomt.jutil.TreeElementFilter.getInstance().accept(object)) {
            return;
        }

        // Diagram nodes carry view info with a fresh coordinate converter.
        if (object instanceof UDiagram) {
            ((PresentationHolder) me.getUserObject()).setDiagramViewInfo(
                    new DiagramViewInfo((UDiagram) object, new unnamed.CoordinateConverter()));
        }

        // The type name decides the sorted insert position.
        String id = me.getTypeName();
        // getParentNode follows namespaces, schemas, diagram parents and state containers.
        JomtTreeNode parentNode = getParentNode(element);

        // Without a parent node or type name, the element stays out of the tree and out of the
        // table.
        if (id != null && parentNode != null) {
            // Attributes and operations go to their model position; other elements go to their
            // sorted position.
            int addInd = getAddIndexForTreeNode(object, id, parentNode);//gets the index
            // insertNodeInto fires the insert event itself.
            insertNodeInto(me, parentNode, addInd);
            // The table entry is written after the insert; for model elements it is a single node.
            table.put(object, me);

            // A use case that already carries a description tag gets its description node right
            // away.
            if (object instanceof UUseCase) {
                UUseCase uc = (UUseCase) object;
                // Looks up the tag named "create_description" on the use case.
                UTaggedValue descTag = SimpleModelElement.getTaggedValue(uc, "create_description");
                if (descTag != null) {
                    addDescriptionTreeNode(descTag);
                }
            }

            // Newly added state-chart and activity diagrams get their state nodes when the
            // matching preference is on.
            if (!(this instanceof AliasTreeTableModel)
                    && object instanceof UStateChartDiagram) {
                UStateChartDiagram stateDgm = (UStateChartDiagram) object;
                if ((AppContext.preferences.getBoolean("basic.structure_tree_statemachine_state")
                        && isStateChartDgm(stateDgm))
                        || (AppContext.preferences.getBoolean("basic.structure_tree_activity_action")
                        && isActivityDgm(stateDgm))) {
                    // States are created after the diagram node exists, since top states are
                    // placed under it.
                    createTreeNodesForStateChartDgm(stateDgm);
                }
            }
        }
    }

    /**
     * Shows or hides the state nodes under one diagram; a diagram without a node is ignored.
     */
    private void refreshTreeNodeForStateChartDgm(UStateChartDiagram dgm, boolean isInRefresh) {
        // The diagram's own node is the parent of its top-level state nodes.
        JomtTreeNode parentNode = getTreeNode(dgm);
        if (parentNode == null) {
            return;
        }

        // Off: every child is removed through its element, so each table entry goes too.
        if (!isInRefresh) {
            // Walking backwards keeps the lower indexes valid while children are removed.
            for (int i = parentNode.getChildCount() - 1; i >= 0; i--) {
                JomtTreeNode obj = (JomtTreeNode) parentNode.getChildAt(i);
                // Removal goes by element, so only nodes the table knows are removed; their
                // subtrees leave with them.
                removeTreeNode(((PresentationHolder) obj.getUserObject()).getElement());
            }
        } else {
            // On: nodes are created for the top-level states and their children.
            createTreeNodesForStateChartDgm(dgm);
        }
    }

    /**
     * Only the top state's direct subvertexes are visited; createTreeNodes reaches nested states.
     */
    private void createTreeNodesForStateChartDgm(UStateChartDiagram dgm) {
        // Assumes the diagram has a state machine with a top state.
        List<UStateVertex> vertexes = dgm.getStateMachine().getTop().getSubvertexes();
        for (UStateVertex vertex : vertexes) {
            // Action states other than flow-final nodes and composite states are added; other
            // vertices such as pseudostates are not.
            if ((vertex instanceof UActionState
                    && !StereotypeUtil.isFlowFinalNode((UActionState) vertex))
                    || (vertex instanceof UCompositeState)) {
                // Recurses through getSubModels, so region contents and nested states follow.
                createTreeNodes(vertex);
            }
        }
    }

    /**
     * UMLモデルが持つ要素に変更があった時に、ツリーモデルのノードを更新します。
     *
     * @param object モデル要素
     */
    protected void modifyTreeNodeForModel(UModelElement object) throws IllegalAssociationEndException {
        // Brings one element's node in line with the model: visibility, feature child order and
        // position among siblings.
        JomtTreeNode node = getTreeNode(object);

        // ER attributes can appear or disappear according to their identified attribute.
        if (object instanceof ERAttribute) {
            // Once an attribute becomes identified its node is removed; with no node there is
            // nothing to do and processing goes on.
            if (((ERAttribute) object).getIdentifiedAttribute() != null) {
                if (node != null) {
                    removeTreeNode(object);
                    return;
                }
            } else if (node == null) {
                // An unidentified ER attribute without a node is added.
                addTreeNode(object);
                return;
            }
        }

        // An association end that should no longer be shown loses its node.
        if (node != null
                && object instanceof UAssociationEnd
                && !isShowAssociaitonEnd((UAssociationEnd) object)) {
            removeTreeNode((UAssociationEnd) object);
            return;
        } else if (node == null
                && object instanceof UAssociationEnd) {
            // An association end without a node is added; addTreeNode applies its own checks.
            addTreeNode(object);
            return;
        } else if (node == null) {
            // Any other element without a node is not created here.
            return;
        }

        // The current parent is compared with the parent the model implies.
        JomtTreeNode oldParentNode = (JomtTreeNode) node.getParent();

        // May be null when the new owner has no node; the node then stays detached.
        JomtTreeNode newParentNode = getParentNode(object);

        // Classifiers also get their feature children rebuilt in model order.
        if (object instanceof UClassifier) {
            // 現在の子ノード
            JomtTreeNode child = null;
            // Snapshot of the children before any are detached.
            JomtTreeNode[] modes = new JomtTreeNode[node.getChildCount()];
            for (int i = 0; i < node.getChildCount(); i++) {
                child = (JomtTreeNode) getChild(node, i);
                modes[i] = child;
            }

            // Only feature children take part in the comparison; non-feature children stay where
            // they are.
            List oldFeatures = getAllOldFeatures(modes);

            // During an update with deferrals this puts the deferred features first, in sorted
            // order.
            List allFeatures = buildNewFeatureListForClassifier((UClassifier) object);

            // EREntity は主キー属性、その他の属性、残りの順に並べる
            if (object instanceof EREntity) {
                // For an EREntity: primary-key attributes first, then other ER attributes, then
                // all remaining features. Example: [x, p(pk), op1] becomes [p, x, op1].
                List attrbutes = new ArrayList(0);
                List primaryKeyAttrbutes = new ArrayList(0);

                // Non-ER features are left for the tail.
                for (Iterator iter = allFeatures.iterator(); iter.hasNext(); ) {
                    Object obj = iter.next();
                    if (obj instanceof ERAttribute) {
                        if (((ERAttribute) obj).isPrimaryKey()) {
                            primaryKeyAttrbutes.add(obj);
                        } else {
                            attrbutes.add(obj);
                        }
                    }
                }
                // The tail keeps its original relative order.
                List beforeAttrbutes = new ArrayList(allFeatures);

                // removeAll relies on equals; the two attribute lists hold the entries being
                // moved.
                beforeAttrbutes.removeAll(primaryKeyAttrbutes);
                beforeAttrbutes.removeAll(attrbutes);

                // Clearing in place keeps the same list object.
                allFeatures.removeAll(allFeatures);
                // Primary keys first, then the other ER attributes.
                allFeatures.addAll(primaryKeyAttrbutes);
                allFeatures.addAll(attrbutes);
                if (!beforeAttrbutes.isEmpty()) {
                    allFeatures.addAll(beforeAttrbutes);
                }
            }

            // isEquals compares by position, so the same features in a new order count as a
            // change.
            boolean isEqual = isEquals(object, allFeatures, oldFeatures);

            // A mismatch triggers a full rebuild of the feature children.
            if (!isEqual) {
                // Feature children are detached with node.remove, which fires no events; the
                // reload below informs the view.
                for (int i = 0; i < modes.length; i++) {
                    UElement elem = ((PresentationHolder) modes[i].getUserObject()).getElement();
                    if (elem instanceof UFeature) {
                        if (modes[i].getParent() != null) {
                            // Non-feature children stay, so features end up after them.
                            node.remove(modes[i]);
                        }
                    }
                }

                // The expansion state is captured before the features are reattached.
                List expandedNodes = getExpandedNodes();
                // Existing feature nodes are reattached in new order; features without a node are
                // skipped rather than created.
                Iterator iterator = allFeatures.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    // Cast to UModelElement assumes every entry is a model element.
                    JomtTreeNode elementNode = getTreeNode((UModelElement) element);
                    if (elementNode != null) {
                        // add appends, so the final order follows allFeatures.
                        node.add(elementNode);
                        // The classifier node is recorded as expanded, so it is reopened after the
                        // reload below.
                        expandedNodes.add(node);
                    }
                }
                // Reopens the recorded paths, including the classifier node.
                restoreExpandedNodes(expandedNodes);
            }

            // Needed because node.remove and node.add fire no model events.
            nodeChanged(node);
            reload(node);
        }

        // Reparenting: the node is detached and reinserted at its sorted place under the new
        // parent.
        if (oldParentNode != null && oldParentNode != newParentNode) {
            if (node.getParent() != null) {
                removeNodeFromParent(node);
            }

            if (newParentNode != null) {
                // Sorted by type name and display name among the new siblings.
                int insertIndex = newParentNode.getSortedInsertIndex(object, node.getTypeName());
                // getTreeNode(object) is this same node, which the table still holds.
                insertNodeInto(this.getTreeNode(object), newParentNode, insertIndex);
            }
        } else if (oldParentNode == null && newParentNode != null) {
            // A detached node is reinserted when its parent node now exists.
            insertNodeInto(this.getTreeNode(object),
                    newParentNode, newParentNode.getSortedInsertIndex(object, node.getTypeName()));
            reload(node);
            reload(newParentNode);
        } else if ((oldParentNode != null && oldParentNode == newParentNode)) {
            // Same parent: the node is moved only when its name is out of order with its
            // neighbours.
            String id = node.getTypeName();
            // Features and association ends never re-sort, so they keep model order.
            boolean needToSort = doesNeedToSort(object, node, newParentNode, id);
            if (needToSort) {
                // Removed without an event, then reinserted with one, so the reload keeps the view
                // right.
                newParentNode.remove(node);
                insertNodeInto(this.getTreeNode(object),
                        newParentNode, newParentNode.getSortedInsertIndex(object, id));
                reload(newParentNode);
            }
        }
        nodeChanged(node);
    }

    /**
     * Returns whether an association end may have a node; ER relationship ends follow their
     * preference only.
     */
    private boolean isShowAssociaitonEnd(UAssociationEnd oldAssocaitonEnd) {
        // The preference is the only rule for ER relationship ends.
        if (oldAssocaitonEnd instanceof ERRelationshipEnd) {
            return AppContext.preferences.getBoolean("basic.er_show_relation_on_tree");
        } else {
            // The tree util must first accept the end as visible.
            if (!getTreeUtil().isVisibleEnd(oldAssocaitonEnd)) {
                return false;
            }
            // The type of the opposite end decides; an end whose other side has no type is hidden.
            UAssociationEnd oppositeEnd = SimpleAssociationEnd.getOppositeAssociationEnd(oldAssocaitonEnd);
            SimpleAssociationEnd simpleAE = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(oppositeEnd);
            // An end whose owner has no node is also hidden.
            if (simpleAE.isTypeUndefined()
                    || getParentNode(oldAssocaitonEnd) == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * 子ノードが持つFeatureの集合を取得する
     *
     * @param treeNode 子ノード
     * @return Featureのリスト
     */
    protected List getAllOldFeatures(JomtTreeNode[] treeNode) {
        // Feature elements of the given child nodes, in child order; non-feature children are
        // dropped.
        List features = new ArrayList();
        for (int i = 0; i < treeNode.length; i++) {
            UElement feature = ((PresentationHolder) treeNode[i].getUserObject()).getElement();
            if (feature instanceof UFeature) {
                features.add(feature);
            }
        }
        return features;
    }


    /**
     * いま現在の、該当クラスに参照されている新しいFeatureの集合を取得する
     *
     * @param object UClassifier
     * @return newFeatureList
     */
    protected List getAllNewFeatures(UClassifier object) throws IllegalAssociationEndException {
        // Basic features first, then visible opposite association ends; this order sets feature
        // child positions.
        List newFeatureList = getAllBasicFeatures(object);
        List newAELList = getAllChildAssociaitonEnds(object);
        newFeatureList.addAll(newAELList);
        return newFeatureList;
    }

    /**
     * 基本的なFeature（属性、操作、列挙リテラル）の集合を取得する
     *
     * @param object UClassifier
     * @return newFeatureList
     */
    protected List getAllBasicFeatures(UClassifier object) {
        // A subsystem contributes only its behavioral features.
        if (object instanceof USubsystem) {
            return new ArrayList(object.getBehavioralFeatures());
        } else {
            // Otherwise attributes, then behavioral features, then enumeration literals; a new
            // list is returned, so callers may append to it.
            SimpleClassifier sc = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(object);
            List<Object> features = new ArrayList<Object>();
            features.addAll(sc.getAttributes());
            features.addAll(object.getBehavioralFeatures());
            features.addAll(sc.getEnumerationLiterals());
            return features;
        }
    }

    /**
     * 該当クラスに参照されている子供の新しいAssociationEndの集合を取得する
     *
     * @param object UClassifier
     * @return newAELList
     */
    private List getAllChildAssociaitonEnds(UClassifier object) throws IllegalAssociationEndException {
        // Collects the opposite end of each association end of the classifier, when that opposite
        // end passes isShowAssociaitonEnd.
        List newAELList = new ArrayList();
        List aEndList = object.getAssociationEnds();
        Iterator iterator = aEndList.iterator();
        while (iterator.hasNext()) {
            UAssociationEnd ae = (UAssociationEnd) iterator.next();

            // Associationに属してないと、IllegalAssociationEndExceptionを発生させる
            if (ae.getAssociation() == null) {
                // One end without an association aborts the whole list; callers report or fall
                // back.
                throw new IllegalAssociationEndException();
            } else {
                // 反対側のAssociationEndを追加
                UAssociationEnd oppositeAssociationEnd
                        = SimpleAssociationEnd.getOppositeAssociationEnd(ae);

                // The opposite end is tested, because it is the one shown under this classifier.
                if (isShowAssociaitonEnd(oppositeAssociationEnd)) {
                    newAELList.add(oppositeAssociationEnd);
                }
            }
        }
        return newAELList;
    }

    /**
     * 入替が必要かどうかチェックする
     *
     * @param object
     * @param node
     * @param parentNode
     * @param id
     * @return
     */
    protected boolean doesNeedToSort(UModelElement object, JomtTreeNode node, JomtTreeNode parentNode, String id) {
        /** ソート対象外のモデルはソートしない */
        if (!isSortedModel(object)) {
            // Unsorted kinds keep model order and never move here.
            return false;
        }

        // True when a neighbour of the same type is out of alphabetical order.
        boolean insertNode = false;
        // Position of the node among its parent's children.
        int sameObjectIndex = parentNode.getIndex(node);
        // The previous sibling is checked only when one exists.
        if (sameObjectIndex > 0) {
            DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) parentNode.getChildAt(sameObjectIndex - 1);
            String lastName = getNameStringForNode(lastNode);
            if (((JomtTreeNode) lastNode).isSameType(id)) {
                // Case-insensitive: a previous same-type name greater than this one means the node
                // must move.
                if (lastName.compareToIgnoreCase(getModelName(object)) > 0) {
                    insertNode = true;
                }
            }
        }

        // The next sibling is checked only when one exists. Example: siblings [Alpha, Zed, Beta]
        // with node Zed gives next Beta < Zed, so it moves.
        if (sameObjectIndex < parentNode.getChildCount() - 1) {
            DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) parentNode.getChildAt(sameObjectIndex + 1);
            String nextName = getNameStringForNode(nextNode);
            // ER model nodes, and an ER domain model following an ER package, are not compared.
            if (!isERModelNode(nextNode)
                    && !(SimplePackage.isERPackage(object)
                    && SimpleModel.isERDomainModel(((PresentationHolder) nextNode.getUserObject()).getElement()))) {
                if (((JomtTreeNode) nextNode).isSameType(id)) {
                    // A next same-type name smaller than this one means the node must move.
                    if (nextName.compareToIgnoreCase(getModelName(object)) < 0) {
                        insertNode = true;
                    }
                }
            }
        }

        // False means both neighbours are in order.
        if (!insertNode) {
            return false;
        }
        return true;
    }

    /**
     * Names used for sorting: display name for model elements, toString otherwise.
     */
    protected String getNameStringForNode(DefaultMutableTreeNode defaultNode) {
        Object object = defaultNode.getUserObject();
        if (object instanceof PresentationHolder) {
            UElement element = ((PresentationHolder) object).getElement();
            if (element instanceof UModelElement) {
                // Same display name source as getModelName, so comparisons are consistent.
                return JomtEntityStore.getDisplayName(element);
            } else {
                return defaultNode.toString();
            }
        } else {
            return defaultNode.toString();
        }
    }

    /**
     * ノードを表示用の名前を取得
     *
     * @param element UModelElement
     * @return ノードの文字列
     */
    protected String getModelName(UModelElement element) {
        // Display name from the entity store.
        return JomtEntityStore.getDisplayName(element);
    }

    /** ソート対象のモデルか */
    protected boolean isSortedModel(UModelElement object) {
        // Attributes, operations and association ends are ordered by model position, not by name.
        if (object instanceof UAttribute
                || object instanceof UOperation
                || object instanceof UAssociationEnd) {
            return false;
        }
        return true;
    }

    /**
     * 计算树节点的添加位置
     */
    private int getAddIndexForTreeNode(UModelElement object, String id, JomtTreeNode parentNode) {
        // Features are placed at their model index; other elements go to their sorted position.
        if (object instanceof UAttribute) {
            UClassifier owner = ((UAttribute) object).getOwner();
            if (owner != null) {
                // 查找该属性在 owner 的 feature 列表中的位置
                int judeIndex = getFeatureIndexInOwner(object, owner);
                // -1 means no usable model index, so the sorted position is used.
                if (judeIndex >= 0) {
                    // Clamped so the index never exceeds the child count. Example: index 5 under a
                    // node with 3 children gives 3, an append.
                    return Math.min(judeIndex, parentNode.getChildCount());
                }
            }
        } else if (object instanceof UOperation) {
            UClassifier owner = ((UOperation) object).getOwner();
            if (owner != null) {
                int judeIndex = getFeatureIndexInOwner(object, owner);
                if (judeIndex >= 0) {
                    return Math.min(judeIndex, parentNode.getChildCount());
                }
            }
        }
        // Sorted position among siblings of the same type.
        return parentNode.getSortedInsertIndex(object, id);
    }

    /**
     * Index in getAllNewFeatures, or -1 when the feature is not listed.
     */
    private int getFeatureIndexInOwner(UModelElement object, UClassifier owner) {
        // getAllNewFeatures may throw for an association end without an association.
        try {
            // 返回该对象在 getAllNewFeatures 结果中的索引
            return getAllNewFeatures(owner).indexOf(object);
        } catch (IllegalAssociationEndException e) {
            // An association error falls back to the sorted insert instead of propagating.
            return -1;
        }
    }

    /**
     * True only for nodes holding an ER model; used to keep neighbour comparisons away from it.
     */
    private boolean isERModelNode(DefaultMutableTreeNode nextNode) {
        if (nextNode.getUserObject() instanceof PresentationHolder) {
            PresentationHolder elem = (PresentationHolder) nextNode.getUserObject();
            if (elem.getElement() instanceof UModel
                    && SimpleModel.isERModel((UModel) elem.getElement())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the node an element belongs under; returns null when no such node exists.
     */
    public JomtTreeNode getParentNode(UModelElement object) {
        JomtTreeNode parentNode = null;
        // Association ends go under the node of the owner element the tree util reports.
        if (object instanceof UAssociationEnd) {
            return getTreeNode(getTreeUtil().getOwnerElement((UAssociationEnd) object));
        } else if (object instanceof UDiagram) {
            // An ER diagram in a default schema goes under the schema's parent, so the schema
            // level is not shown.
            if ("ER Diagram".equals(((UDiagram) object).getDiagramType())) {
                UModelElement parentObject = ((UDiagram) object).getNamespace();
                // Assumes the diagram's namespace maps to a SimplePackage.
                if (((SimplePackage) SimpleUmlUtil.getSimpleUml(parentObject)).isDefaultSchema()) {
                    return getTreeNode(parentObject.getNamespace());
                }
            }
        }
        // Elements without a namespace are placed by their diagram parent or their state
        // container.
        if (object.getNamespace() == null) {
            SimpleUml sUml = SimpleUmlUtil.getSimpleUml(object);
            // A diagram without a namespace goes under its SimpleDiagram parent, when it has one.
            if (object instanceof UDiagram
                    && ((SimpleDiagram) sUml).getParent() != null) {
                parentNode = getTreeNode(((SimpleDiagram) sUml).getParent());
            } else if (object instanceof UStateVertex) {
                UStateVertex state = (UStateVertex) object;
                UCompositeState container = state.getContainer();
                // A state in the top state goes under the diagram of its first presentation; a
                // state without presentations has no parent node.
                if (container != null && container.getContainer() == null) {
                    // TopState
                    if (!state.getPresentations().isEmpty()) {
                        // Needs at least one presentation to find the diagram.
                        parentNode = getTreeNode(
                                ((IUPresentation) state.getPresentations().get(0)).getDiagram());
                    }
                } else if (RegionUtil.isRegion(container)) {
                    // リージョン
                    parentNode = getTreeNode(container.getContainer());
                } else {
                    // States in a region go under the region's container; any other state goes
                    // under its own container.
                    parentNode = getTreeNode(container);
                }
            }
        } else if (object instanceof EREntity || SimplePackage.isERPackage(object)) {
            // ER entities and ER packages skip a default-schema namespace, the same as ER diagrams
            // above.
            UModelElement parentObject = object.getNamespace();
            // Assumes the namespace maps to a SimplePackage.
            if (((SimplePackage) SimpleUmlUtil.getSimpleUml(parentObject)).isDefaultSchema()) {
                // The grandparent namespace node is used, so the schema node is not shown.
                parentNode = getTreeNode(parentObject.getNamespace());
            } else {
                parentNode = getTreeNode(object.getNamespace());
            }
        } else {
            // 子要素をParentのところに挿入
            parentNode = getTreeNode(object.getNamespace());
        }
        return parentNode;
    }

    /**
     * ツリーノードを削除します。 ノードがない場合は何もしません。
     *
     * @param object object
     */
    public void removeTreeNode(UModelElement object) {
        // Detaches and forgets the element's node; child nodes leave with it but keep their table
        // entries.
        JomtTreeNode node = getTreeNode(object);
        if (node != null) {
            if (node.getParent() != null) {
                removeNodeFromParent(node);
            }
            // Only the entry for this element is removed.
            table.remove(object);
        }
    }

    /**
     * Featureのリストが一致するか
     */
    protected boolean isEquals(UModelElement object, List allFeatures, List oldFeatures) {
        // Different sizes mean the lists differ.
        if (allFeatures.size() != oldFeatures.size()) {
            return false;
        } else {
            // Compares position by position with equals; the same features in another order count
            // as different.
            for (int i = 0; i < oldFeatures.size(); i++) {
                Object oldFeature = oldFeatures.get(i);
                if (!oldFeature.equals(allFeatures.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ノードを再読み込みします。更新抑制の設定がない場合は展開状態を保存・復元します。
     *
     * @param node the changed node.
     */
    @Override
    public void reload(TreeNode node) {
        // When the project property is set, expansion is neither saved nor restored.
        boolean suppress = ProjectPropertyUtil.getBooleanValue("jude.tree.suppress_update");

        List expandedNodes = null;
        if (!suppress) {
            // Captured before the reload, since a structure reload makes a JTree collapse the
            // reloaded subtree.
            expandedNodes = getExpandedNodes();
        }

        // The base reload fires the structure-changed event for this node.
        super.reload(node);

        // Reopens the paths that were open before the reload.
        if (!suppress) {
            restoreExpandedNodes(expandedNodes);
        }
    }
}
