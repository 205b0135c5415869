/*
 * Abstract base for commands that add a stereotype to a model element. Subclasses choose the
 * element in findTargetElement, typically through findSelectedModelElement (one selected diagram
 * element accepted by isStereotypable) or fetchModelElement (the project tree's selection).
 * execute finds the target if none was set and opens its own transaction only when the store is
 * not already in one. It creates the stereotype with createStereotype, as a new one or as a
 * sibling of baseStereotype and named stereotypeName or "stereotype", colours it when it is the
 * element's own stereotype, and commits. The onCreated hook then runs; failures abort the
 * command's own transaction and are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jutil.ProfileUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ViewSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USynchState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UMethod;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.BizDiagramUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public abstract class CreateStereotypeCommand extends BaseCommand {
    
    /**
     * createdStereotype
     */
    UStereotype stereotype;
    
    /**
     * Target element; when it is not set beforehand, execute asks findTargetElement and keeps the
     * result.
     */
    UModelElement modelElement;
    /**
     * Passed to the view settings while the stereotype is created and set back to false after the
     * commit; nothing in this class sets the field to true.
     */
    private boolean updating = false;
    /**
     * When set, createStereotype makes a sibling of this stereotype instead of a new one.
     */
    private UStereotype baseStereotype;
    
    /**
     * Name for the new stereotype; null gives the name "stereotype", and getName returns this
     * field.
     */
    String stereotypeName = null;

    /**
     * Creates Stereotype
     * 
     * Target model(to create stereotype) is found in findTargetElement method,
     * and stereotype-model is created in createStereotype method.
     */
    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // A transaction is opened only if none is open yet and useTransaction is set; inside a
        // caller's transaction this command neither commits nor aborts.
        boolean storeTransactioned = !store.isInTransaction() && useTransaction;
        try {
            
            // Runs one attempt; a UMLSemanticsException is reported and ends the command.
            while (true) {
                if (modelElement == null) {
                    modelElement = findTargetElement();
                }
                // A null target ends the command with no transaction and no onCreated call.
                if (modelElement == null) {
                    return;
                }
                // create Stereotype
                try {
                    if (storeTransactioned) {
                        store.beginTransaction();
                    }

                    stereotype = createStereotype(store, modelElement);

                    ViewSettings settings = AppContext.applicationContext.getViewSettings();
                    settings.setUpdating(updating);

                    // ローカルステレオタイプの場合はモデルに割り当てられた色をセット
                    if (stereotype == modelElement.getStereotype()) {
                        ColorUtil.setStereotypeColor(stereotype);
                    }

                    if (storeTransactioned) {
                        store.commitTransaction();
                    }
                    settings.setUpdating(false);
                } catch (UMLSemanticsException e) {
                    // ステレオタイプの作成に失敗したら報告して終了する。
                    if (storeTransactioned) {
                        store.abortTransaction();
                    }
                    ErrorReporter.showException(e);
                    return;
                } catch (BadTransactionException e) {
                    ErrorReporter.showException(e);
                    if (storeTransactioned) {
                        store.abortTransaction();
                    }
                } catch (Exception e) {
                    if (storeTransactioned) {
                        store.abortTransaction();
                    }
                    // Other exceptions abort first and are rethrown to the outer catch, which
                    // reports them; onCreated is then skipped.
                    throw e;
                }
                break;
            }

            // Reached after an attempt that was not ended by a semantic error or a rethrown
            // exception, so subclasses can act on the created stereotype.
            onCreated();

        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Finds the model to which the stereotype be created.
     * @return UModelElement
     */
    protected UModelElement findSelectedModelElement() {
        // Returns null unless exactly one object is selected, it is a PresentationHolder, its
        // element is not null and isStereotypable accepts that element.
        Object[] objects = AppContext.applicationContext.getCurrentDiagramView().getSelection();
        if (objects == null || objects.length == 0 || !(objects[0] instanceof PresentationHolder)) {
            return null;
        }
        if (objects.length > 1) {
            return null;
        }
        PresentationHolder presentationHolder = (PresentationHolder) objects[0];
        UElement elm = presentationHolder.getElement();
        if (elm == null) {
            return null;
        }
        if (!isStereotypable(elm)) {
            return null;
        }

        return (UModelElement) elm;
    }

    /**
     * Returns whether the given argument can create the stereotype or not.<BR>
     * @param model to check
     * @return true/false(the model can't create a stereotype)
     */
    protected boolean isStereotypable(UElement model) {
        // Classifiers are accepted except ER entities, classifiers in state, classifier roles and
        // data types, and the listed non-classifier types are accepted with the exclusions noted
        // beside them. Transitions and action states count only on activity diagrams that are
        // neither business nor data flow diagrams, and subactivity states count on any diagram
        // except a data flow one. For example, a transition on a statechart diagram fails the
        // activity-diagram check and every later one, so the result is false.
        if (model instanceof UClassifier) { // （例外除く）クラス系
            return !(model instanceof EREntity
                    || model instanceof UClassifierInState
                    || model instanceof UClassifierRole || model instanceof UDataType);
        }
        // UClassifier外のクラス系
        if (model instanceof UPackage
                || model instanceof UMethod
                || model instanceof UOperation
                || (model instanceof UAttribute && !(model instanceof ERAttribute))// 属性（ERAttribute除く）
                || model instanceof UPort // ポート
                || model instanceof UMessage // メッセージ
                || (model instanceof UAssociation // 関連線
                && !(model instanceof ERRelationship || model instanceof UAssociationRole))
                || (model instanceof UDependency && !StereotypeUtil.isRequirementDependency((UDependency) model))// 依存関係（要求依存を除く）
                || (model instanceof UGeneralization && !(model instanceof ERSubtypeRelationship))// 一般化（ERサブタイプは除く）
                || (model instanceof UCompositeState && !(model instanceof USubmachineState))// コンポジットステート（サブマシンステートを除く）
                || model instanceof USynchState // 同期状態
                || model instanceof UComponentInstance // コンポーネントインスタンス
                || (model instanceof UComment && !SimpleComment.isDefinitionComment(model))) {// コメント(ステレオタイプ定義のコメントを除く)
            return true;
        }
        // The current diagram is read only for the types that the checks above did not decide.
        UDiagram diagram = AppContext.applicationContext.getCurrentDiagramView().getDiagram();
        if ((model instanceof UTransition
                || model instanceof UActionState)
            && (diagram instanceof UActivityDiagram)) {
        	if (BizDiagramUtil.isBizDiagram(diagram)
                    || DataFlowUtil.isDataFlowDiagram(diagram)) {
                return false;
            } else {
                return true;
            }
        }
        // Data Flowダイアグラム
        if (model instanceof USubactivityState) {
            if (DataFlowUtil.isDataFlowDiagram(diagram)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected UModelElement fetchModelElement() {
        // Takes the element of the project tree's selected node, and clears the diagram view's
        // selection if a view is open.
        UModelElement _modelElement = AppContext.applicationContext.getProjectView().getTreeView().getSelectedNode()
                .getModelElement();
        DiagramView dview = AppContext.applicationContext.getCurrentDiagramView();
        if (null != dview) {
            dview.clearSelection();
        }
        return _modelElement;
    }

    /**
     * Subclasses return the element to stereotype, or null to make execute stop.
     */
    protected abstract UModelElement findTargetElement();


    /**
     * Creates the stereotype for the element, either new or as a sibling of baseStereotype, names
     * it, then refreshes the element and reorders its stereotypes through ProfileUtilities.
     * execute compares the returned model with the element's own stereotype to decide whether to
     * colour it.
     */
    public UStereotype createStereotype(EntityStore store, UModelElement _modelElement) {
        UStereotype result = null;
        JSimpleStereotype groupStereotype = new JSimpleStereotype(store);
        if (baseStereotype == null) {
            // 新規作成の場合
            result = groupStereotype.createStereotype(_modelElement);
        } else {
            // 兄弟ステレオタイプの作成の場合
            result = groupStereotype.createBrotherStereotype(_modelElement,
                    baseStereotype);
        }
        if (stereotypeName == null) {
            groupStereotype.setName("stereotype");
        } else {
            groupStereotype.setName(stereotypeName);
        }
        ElementRefresher.refresh(_modelElement);
        ProfileUtilities.changeStereotypesOrder(_modelElement);
        return result;
    }
    
    /**
     * Hook called by execute after an attempt that was not ended by a semantic error or a rethrown
     * exception; it does nothing here.
     */
    protected void onCreated() {
        
    }
    
    public void setBaseStereotype(UStereotype baseStereotype) {
        this.baseStereotype = baseStereotype;
    }
    
    /**
     * Returns the requested stereotype name, or null when none was set.
     */
    @Override
    public String getName() {
        return stereotypeName;
    }

    public void setStereotypeName(String stereotypeName) {
        this.stereotypeName = stereotypeName;
    }
}
