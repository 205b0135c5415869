/*
 * Builds the state chart property panel set: a transition panel set up for UStateChartDiagram,
 * which includes the event area, plus a tagged-value panel only when JomtUtilities enables it.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

/**
 * ステートチャート図プロパティパネル制御クラス。
 * 
 */
public class StateChartMenuGroup extends PropertyPanelGroup {

    /**
     * コンストラクタ<br>
     */
    public StateChartMenuGroup() {
        super();
        
        addPropertyPanel(
                new ActivityTransitionPropertiesPanel(UStateChartDiagram.class));
        if (JomtUtilities.isShowTaggedValue()) {
            addPropertyPanel(new TaggedValuePanel());
        }
    }
}
