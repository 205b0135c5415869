package unnamed;

import java.awt.Component;

/**
 * 分割ペインのファサード。
 */
public interface SplitPaneFacade extends ComponentFacade {

    /** 左(上)側を設定します。 */
    void setFirstComponent(Component component);

    /** 右(下)側を設定します。 */
    void setSecondComponent(Component component);

    /** @return 左(上)側 */
    Component getFirstComponent();

    /** @return 右(下)側 */
    Component getSecondComponent();

    /** @return 仕切りの位置 */
    int getDividerLocation();

    /** 仕切りの位置を設定します。 */
    void setDividerLocation(int location);

    /** 仕切りの位置を割合で設定します。 */
    void setDividerLocation(double proportion);
}
