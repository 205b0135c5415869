package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.util.Resources;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * メニューのショートカットの割り当て (リソースの {@code <item>.key}、KeyStroke の書式 "ctrl F" など) を読みます。
 */
public final class KeyBindings {

    private KeyBindings() {
    }

    /**
     * @param resources ショートカットを書いたリソース
     * @param key ショートカットのキー ("managementview.menu.edit.dgm_search.key" など)
     * @return 割り当てられたキーのコード。割り当てが無いか読めなければ KeyEvent.VK_UNDEFINED
     */
    public static int getKeyCode(Resources resources, String key) {
        String stroke = resources != null ? resources.getString(key) : null;
        KeyStroke keyStroke = stroke != null ? KeyStroke.getKeyStroke(stroke) : null;
        return keyStroke != null ? keyStroke.getKeyCode() : KeyEvent.VK_UNDEFINED;
    }
}
