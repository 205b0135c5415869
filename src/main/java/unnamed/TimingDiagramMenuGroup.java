/*
 * Builds the timing diagram property panel set. It holds the timing diagram properties panel,
 * tagged-value and hyperlink panels when JomtUtilities enables each, and finally
 * ApplyTimingDiagramInitVisibilities.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;

/**
 * タイミング図プロパティパネル制御クラス。
 * 
 */
public class TimingDiagramMenuGroup extends PropertyPanelGroup {

    /**
     * コンストラクタ
     */
    public TimingDiagramMenuGroup() {
        super();

        addPropertyPanel(new TimingDiagramPropertiesPanel());

        if (JomtUtilities.isShowTaggedValue()) {
            addPropertyPanel(new TaggedValuePanel());
        }

        if (JomtUtilities.isShowHyperlink()) {
            addPropertyPanel(new HyperlinkPanel());
        }

        addPropertyPanel(new ApplyTimingDiagramInitVisibilities());
    }
}
