/*
 * Builds the traceability map property panel set: the traceability map panel, plus tagged-value
 * and hyperlink panels, each added only when JomtUtilities enables it.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;

/**
 * トレーサビリティマッププロパティパネル制御クラス。
 * 
 */
public class TraceabilityMapMenuGroup extends PropertyPanelGroup {

    /**
     * コンストラクタ
     */
    public TraceabilityMapMenuGroup() {
        super();
        addPropertyPanel(new TraceabilityMapPropertiesPanel());
        if (JomtUtilities.isShowTaggedValue()) {
            addPropertyPanel(new TaggedValuePanel());
        }
        if (JomtUtilities.isShowHyperlink()) {
            addPropertyPanel(new HyperlinkPanel());
        }
    }
}
