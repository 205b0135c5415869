/*
 * A JTabbedPane whose tabs are always placed along the top edge; it adds nothing else.
 */
package JP.co.obnevio.caddies.golf.view.swing;

import javax.swing.JTabbedPane;

/**
 * FlatLaf 以外の外観で使うエディタのタブペイン。
 */
public class CustomTabbedPane extends JTabbedPane {

    /**
     * 上にタブを並べるタブペインを作ります。
     */
    public CustomTabbedPane() {
        super(JTabbedPane.TOP);
    }
}
