/*
 * Builds the flowchart property panel set: the flowchart transition panel, plus a tagged-value
 * panel only when JomtUtilities enables tagged values.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;

/**
 * フローチャートプロパティパネル制御クラス。
 * 
 */
public class FlowchartMenuGroup extends PropertyPanelGroup {

    /**
     * コンストラクタ
     */
    public FlowchartMenuGroup() {
        super();
        
        addPropertyPanel(new FlowchartTransitionPropertiesPanel());
        
        if (JomtUtilities.isShowTaggedValue()) {
            addPropertyPanel(new TaggedValuePanel());
        }
    }
}
