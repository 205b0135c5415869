package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * メインウィンドウ右側の上下の分割。上にエディタ、下に追加のビュー (extra view) を置きます。
 */
public class ManagementViewContainer {

    private final JSplitPane splitPane;

    /**
     * @param splitPane 上下に分割したペイン
     */
    public ManagementViewContainer(JSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    /**
     * @return 下に置いた追加のビューのパネル。置いていなければ部品のない空のパネル
     */
    public ViewPanel getExtraPanel() {
        Component bottom = splitPane.getBottomComponent();
        return bottom instanceof ViewPanel ? (ViewPanel) bottom : new ViewPanel();
    }

    /**
     * @param panel 下に置く追加のビューのパネル。null なら取り除きます
     */
    public void setExtraPanel(ViewPanel panel) {
        splitPane.setBottomComponent(panel);
    }

    /**
     * @return 分割したペイン (JSplitPane)
     */
    public Component getComponent() {
        return splitPane;
    }

    /**
     * @return 仕切りの位置 (ピクセル)
     */
    public int getDividerLocation() {
        return splitPane.getDividerLocation();
    }

    /**
     * @param proportion 仕切りの位置 (上の割合、0.0 から 1.0)
     */
    public void setDividerLocation(double proportion) {
        splitPane.setDividerLocation(proportion);
    }
}
