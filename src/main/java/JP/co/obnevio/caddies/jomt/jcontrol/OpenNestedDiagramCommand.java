/*
 * Finds or creates the diagram nested under the element selected in the active diagram, for the
 * inherited open-editor flow to display. createDefaultViewInfo picks the source element and wraps
 * the result of getNestedDiagram in a DiagramViewInfo. getNestedDiagram returns an existing
 * diagram where one is linked. Otherwise, unless the application or the element is read-only, it
 * asks for confirmation and runs a creation command through openDiagram. The presentation field
 * carries the presentation made by a data flow creation out through getDataFlowPresentation, and
 * the other creation branches clear it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 選択オブジェクトに応じて対応するネスト図をオープンします。<br>
 *
 */
public class OpenNestedDiagramCommand extends OpenDiagramEditorCommand {

    /**
     * 新規図を選択させるためのプレゼンテーション。<br>
     */
    protected IUPresentation presentation = null;
    /**
     * When unset, this is taken from the first selected object of the active diagram and then kept
     * for later calls.
     */
    private UElement sourceElement = null;

    /**
     * 対象要素 (未設定ならアクティブな図で選択されている要素) のネスト図の表示情報を返します。
     */
    @Override
    protected DiagramViewInfo createDefaultViewInfo() {
        
        // With no active diagram view there is no selection to read, so null is returned.
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        if (editor == null) {
            return null;
        }
        
        if( sourceElement == null ){
            Object[] objs = editor.getSelectedHolders();
            if( objs == null || objs.length < 1 ){
                return null;
            }
            // Only the first selected holder is used, and the cast requires the selection to hold
            // PresentationHolder objects.
            sourceElement = ((PresentationHolder) objs[0]).getElement();
        }

        // Null here covers both nothing found and nothing created, including a declined
        // confirmation.
        UDiagram diagram = getNestedDiagram( sourceElement );
        if( diagram == null ){ return null; }
        
        return new DiagramViewInfo( diagram, null );
    }
    
    /**
     * ダイアグラムを返します。必要に応じて確認の上、ネスト図を新規作成します。
     */
    public UDiagram getNestedDiagram( UElement element ){
        // An interaction use that already refers to an interaction opens that interaction's
        // context diagram. Otherwise a sequence diagram may be created after confirmation.
        if( element instanceof UInteractionUse ){
            UInteractionUse use = (UInteractionUse)element;
            UInteraction interaction = use.getRefersTo();
            if( interaction != null ){
                return interaction.getContext().getDiagram();
            }
            
            // Read-only mode returns null without a message, before the per-element read-only
            // check shows one.
            if( (SystemSettings.isReadOnlyMode()) ) {
                return null;
            }
            
            if (element.isReadOnly()) {
                ErrorReporter.showMessage("app", "readonly.cannot.create_nested_sequencediagram.message");
                return null;
            }
            
            // 作成するか確認する。
            if (ErrorReporter.showConfirmDialog(
                "app", "ask_create_nested_sequencediagram.message") == 0) {
                
                // interactionがない場合はシーケンス図を新規作成する。
                OpenNewDiagramSequencePropertyViewCommand cmd = 
                    new OpenNewDiagramSequencePropertyViewCommand();
                // The element is passed to the creation command, and this cast needs it to be a
                // UModelElement.
                cmd.setModelElement((UModelElement)element);
                cmd.setInteractive(false);
                // openDiagram runs the command, and its created diagram is read only afterwards.
                openDiagram(cmd);
                
                // Cleared so getDataFlowPresentation does not return a presentation from an
                // earlier data flow creation. Only the data flow branch sets it.
                presentation = null;             
                return cmd.getCreatedDiagram();
            }
        } else if( element instanceof USubmachineState ){
            USubmachineState state = (USubmachineState)element;
            //ステートマシンがあるなら、それを返します（これはステート図を開きます）。
            UStateMachine machine = findSubmachine(state);
            // An existing submachine always wins over creating a new diagram.
            if( machine != null ){
                return machine.getDiagram();
            }
            // Among submachine states without a submachine, a process box is checked first, then a
            // subactivity state. Every other one falls to the state machine branch.
            if(DataFlowUtil.isProcessBox( element )){

                if( (SystemSettings.isReadOnlyMode()) ) {
                    return null;
                }
                
                // Editions "J" and "U" never create nested data flow diagrams. They fall through
                // to null with no message.
                if(!(SystemSettings.getEdition().equals("J")||
                        SystemSettings.getEdition().equals("U")			)) {
                    
                    if (element.isReadOnly()) {

                        ErrorReporter.showMessage("app", "readonly.cannot.create_nested_dataflowdiagram.message");
                        return null;
                    }
                    // 作成するか確認する。
                    if (ErrorReporter.showConfirmDialog(
                        "app", "ask_create_nested_dataflowdiagram.message") == 0) {
                        
                        // サブマシンがない場合、データフロー図を新規作成する。
                        CreateNewDataFlowDiagramFromDiagramCommand cmd = new CreateNewDataFlowDiagramFromDiagramCommand();
                        cmd.setModelElement((UModelElement)element);
                        cmd.setInteractive(false);
                        openDiagram(cmd);
                        
                        // A result code of 1 returns null and leaves presentation unchanged.
                        if (cmd.getStatus() == 1) {
                            return null;
                        }
                        // 作成されたプレゼンテーションを保持する。
                        presentation = cmd.getCreatedPresentation();
                        return cmd.getCreatedDiagram();
                    }
                }
            } else if (element instanceof USubactivityState) {

                 if( (SystemSettings.isReadOnlyMode()) ) {
                    return null;
                }
                
                if( element.isReadOnly() ){

                    ErrorReporter.showMessage("app", "readonly.cannot.create_nested_activitydiagram.message");
                    return null;
                }
                // Only a dialog result of 0 creates the diagram. Any other answer falls through to
                // the final null.
                if (ErrorReporter.showConfirmDialog(
                    "app", "ask_create_nested_activitydiagram.message") == 0){

                    // アクティビティ図を新規作成する。
                    OpenNewActivityDgmPropertyViewCommand cmd = new OpenNewActivityDgmPropertyViewCommand();
                    cmd.setModelElement((UModelElement)element);
                    cmd.setInteractive(false);
                    openDiagram(cmd);
                    
                    presentation = null;             
                    return cmd.getCreatedDiagram();
                }
            } else {
                // This branch is reached by any submachine state that has no submachine and is
                // neither a process box nor a subactivity state.
                if( (SystemSettings.isReadOnlyMode()) ) {
                    return null;
                }

                if( element.isReadOnly() ) {
                    ErrorReporter.showMessage("app", "readonly.cannot.create_nested_statemachinediagram.message");
                    return null;
                }
                if (ErrorReporter.showConfirmDialog(
                    "app", "ask_create_nested_statemachinediagram.message") == 0) {
                    // ステートマシン図を新規作成する。
                    OpenNewStateMachineDgmPropertyViewCommand cmd = new OpenNewStateMachineDgmPropertyViewCommand();
                    cmd.setModelElement((UModelElement)element);
                    cmd.setInteractive(false);
                    openDiagram(cmd);
                    
                    presentation = null;             
                    return cmd.getCreatedDiagram();
                }
            }
        }
        // This is also reached when a confirmation returns anything but 0, for elements of any
        // other type, and for process boxes in editions J and U.
        return null;
    }
    
    /**
     * Protected so subclasses can change the lookup. Non-submachine elements give null.
     */
    protected UStateMachine findSubmachine(UElement element) {
        if( element instanceof USubmachineState ){
            USubmachineState state = (USubmachineState)element;
            return state.getSubmachine();
        }
        return null;
    }
    
    /**
     * プレゼンテーションを返します。
     */
    @Override
    protected IUPresentation getDataFlowPresentation() {
        return presentation;
    }


	/**
	 * Setting this beforehand bypasses the selection in createDefaultViewInfo, but an active view
	 * must still exist because that check comes first.
	 */
	public void setSourceElement(UModelElement sourceElement) {
		this.sourceElement = sourceElement;
	}
}
