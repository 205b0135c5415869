/*
 * Swing action that asks its ThumbnailDialog to select every thumbnail; "SelectAll" is the
 * action's name.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * サムネイルのダイアログのサムネイルをすべて選択するアクション (Ctrl+A)。
 */
class SelectAllAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ThumbnailDialog owner;

    /**
     * @param owner サムネイルのダイアログ
     */
    SelectAllAction(ThumbnailDialog owner) {
        super("SelectAll");
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.selectAll();
    }
}
