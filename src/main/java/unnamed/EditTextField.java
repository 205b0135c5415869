/*
 * Single-line in-place editor. A client property turns off select-all on focus, and the field
 * grows, never shrinks, to its preferred size before it revalidates and repaints.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JTextField;

import com.formdev.flatlaf.FlatClientProperties;

/**
 * 図の上で名前などを一行で直接編集する入力欄。
 */
public class EditTextField extends JTextField {

    /**
     * フォーカスが移っても文字を全部選ばない入力欄 (FlatLaf は既定で最初のフォーカスで全部選び、
     * 直接編集の最初に打った文字が次の文字で置き換わります)。選ぶかどうかは直接編集を始める側が決めます。
     */
    public EditTextField() {
        putClientProperty(FlatClientProperties.SELECT_ALL_ON_FOCUS_POLICY, FlatClientProperties.SELECT_ALL_ON_FOCUS_POLICY_NEVER);
    }

    /**
     * 文字が収まるように入力欄を広げ (狭めはしません)、描き直します。
     */
    public void refreshLayout() {
        Dimension preferred = getPreferredSize();
        // Taking the maximum with the current size means deleting text never narrows the field.
        setSize(Math.max(getWidth(), preferred.width), Math.max(getHeight(), preferred.height));
        revalidate();
        repaint();
    }
}
