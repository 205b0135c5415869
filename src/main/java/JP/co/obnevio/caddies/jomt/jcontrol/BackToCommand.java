/*
 * Moves back to the chosen entry in the editor back history. The current editor is pushed onto the
 * forward history, the chosen entry is opened, and the back list is trimmed. Entries newer than
 * the chosen one move to the forward list. The argument is either a numeric index or "last".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;

import java.util.List;

public class BackToCommand extends BackOrForwardCommand {

    @Override
    public void setArgument(String s) {
        // "last" picks the newest back entry, which is the list size minus one.
        if (s.equals("last")) { //$NON-NLS-1$
            index = AppContext.applicationContext.getEditorHistory().getBackList().size() - 1;
        } else {
            super.setArgument(s);
        }
    }

    @Override
    public void execute() {
        List backList = AppContext.applicationContext.getEditorHistory().getBackList();
        if (backList.isEmpty()) {
            return;
        }
        // The navigating flag is set while entries move between the back and forward lists, and
        // cleared at the end.
        AppContext.applicationContext.getEditorHistory().setNavigating(true);

        // 現在、オープンしている要素をForwardヒストリに追加する。
        EditableElement current = AppContext.applicationContext.getCurrentEditor();
        if (current != null) {
            AppContext.applicationContext.getEditorHistory().addForwardEntry(current);
        }
        // 選択された要素を開く。
        openEntry();
        // Removes entries from the end so lower indexes stay valid. Example: with size 5 and index
        // 2, entries 4, 3 and 2 are removed, and 4 and 3 go to the forward list.
        for (int i = backList.size() - 1; i >= index; i--) {
            String key = (String) backList.get(i);
            AppContext.applicationContext.getEditorHistory().removeBackEntry(i);
            if (i > index) {
                AppContext.applicationContext.getEditorHistory().addForwardKey(key);
            }
        }
        AppContext.applicationContext.getEditorHistory().setNavigating(false);
    }

    @Override
    protected String getHistoryKey() {
        return (String) AppContext.applicationContext.getEditorHistory().getBackList()
                .get(index);
    }
}
