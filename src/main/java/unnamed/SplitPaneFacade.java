package unnamed;

import java.awt.Component;

/**
 * 分割ペインのファサード。
 */
public interface SplitPaneFacade extends ComponentFacade {

    /** 左(上)側を設定します。 */
    void setFirstComponent(Component component);

    /** 仕切りの位置を設定します。 */
    void setDividerLocation(int location);

    /** @return 仕切りの位置 (ピクセル) */
    int getDividerLocation();

    /** 左(上)側にビューのパネルを置きます。null なら取り除きます。 */
    void setPanel(ViewPanel panel);
}
