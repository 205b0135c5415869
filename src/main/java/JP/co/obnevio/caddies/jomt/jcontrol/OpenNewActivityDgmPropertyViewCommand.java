/*
 * Creates a new activity diagram from the property view, with extra handling when the target is a
 * subactivity state. In that case, the parent of the diagram showing the state is returned as the
 * target element. The new diagram is named after the state and linked to it as its submachine.
 * Otherwise the inherited behaviour is used unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.PropertyTarget;

/**
 * 新規アクティビティ図を作成するプロパティコマンドです。
 * 
 */
public class OpenNewActivityDgmPropertyViewCommand extends CreateActivityDiagramFromPrjCommand {

    /**
     * Set only by getTargetElement and never cleared. afterCreate and configureDiagram check this
     * field, so getTargetElement must run first for the subactivity handling to apply.
     */
    private USubactivityState subactivityState;
    
	public OpenNewActivityDgmPropertyViewCommand() {
		super();
	}

    /**
     * サブアクティビティ状態の場合のみ受け付けます。
     */
	@Override
	protected boolean acceptsTarget(Object target) {
		// The target must pass both the inherited check and the subactivity-state type check.
		if (!super.acceptsTarget(target)) {
            return false;
        }
        if (target instanceof USubactivityState) {
            return true;
        }
        return false;
	}

	@Override
	protected UModelElement getTargetElement() {
        
        PropertyTarget target = getCurrentTarget();
        if( target != null && target.getElement() instanceof USubactivityState ){
            subactivityState = (USubactivityState)target.getElement();
            // The state must have at least one presentation. The diagram of the first presentation
            // decides the parent.
            Object o = subactivityState.getPresentations().get(0);
            UDiagram d = ((IUPresentation)o).getDiagram();
            SimpleDiagram sd = (SimpleDiagram)SimpleUmlUtil.getSimpleUml( d );
            return sd.getParent();
		} 

		return super.getTargetElement();
	}
    
    private PropertyTarget getCurrentTarget(){
        return AppContext.applicationContext.getProjectView().getPropertyView()::getTargetElement;
    }

    @Override
    protected void afterCreate() throws IllegalModelTypeException {
        super.afterCreate();
        
        if( subactivityState == null ){
            return;
        }
        
        UDiagram d = getCreatedDiagram();
        if( !(d instanceof UActivityDiagram) ){
            return;
        }
        
        UActivityDiagram ad = (UActivityDiagram)d;
        SimpleSubactivityState supState = (SimpleSubactivityState)SimpleUmlUtil.getSimpleUml( subactivityState );
        // Links the state to the new diagram's state machine, which makes that machine the state's
        // submachine.
        supState.setSubmachine( ad.getStateMachine() );
    }

    @Override
    protected void configureDiagram( EntityStore store, UDiagram d ){
        if( subactivityState == null ){
            super.configureDiagram( store, d );
            return;
        }
        
        String name = subactivityState.getNameString();
        // CRLF pairs are replaced before lone LF, so "A\r\nB" becomes "A B" with no carriage
        // return left behind.
        name = name.replaceAll( "\r\n", " " );
        name = name.replaceAll( "\n", " " );
        d.setNameString(name);
        
        UActivityDiagram ad = (UActivityDiagram)d;
        ad.getActivityGraph().setNameString( name );
    }    
}
