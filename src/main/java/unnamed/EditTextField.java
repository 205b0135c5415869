package unnamed;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * 図の上で名前などを一行で直接編集する入力欄。
 */
public class EditTextField extends JTextField {

    /**
     * 文字が収まるように入力欄を広げ (狭めはしません)、描き直します。
     */
    public void refreshLayout() {
        Dimension preferred = getPreferredSize();
        setSize(Math.max(getWidth(), preferred.width), Math.max(getHeight(), preferred.height));
        revalidate();
        repaint();
    }
}
