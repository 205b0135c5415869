/*
 * Builds the property panel set for activity diagrams. It holds a transition panel set up for
 * UActivityDiagram, an activity flow panel, and a tagged-value panel that is added only when
 * JomtUtilities says tagged values are shown.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

/**
 * アクティビティ図プロパティパネル制御クラス。
 * 
 */
public class ActivityMenuGroup extends PropertyPanelGroup {

    /**
     * コンストラクタ
     */
    public ActivityMenuGroup() {
        super();
        
        addPropertyPanel(
                new ActivityTransitionPropertiesPanel(UActivityDiagram.class));
        addPropertyPanel(new ActivityFlowPanel());
        if (JomtUtilities.isShowTaggedValue()) {
            addPropertyPanel(new TaggedValuePanel());
        }
    }
}
