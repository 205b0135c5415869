/*
 * Multi-line in-place editor that only grows. With line wrap on, only the height grows to the
 * preferred height; without it, the width and height both grow.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * 図の上でノートやトピックなど複数行の文字を直接編集する入力欄。
 */
public class EditTextArea extends JTextArea {

    /**
     * 文字が収まるように入力欄を広げ (折り返すときは高さだけ。狭めはしません)、描き直します。
     */
    public void refreshLayout() {
        Dimension preferred = getPreferredSize();
        int width = getLineWrap() ? getWidth() : Math.max(getWidth(), preferred.width);
        setSize(width, Math.max(getHeight(), preferred.height));
        revalidate();
        repaint();
    }
}
