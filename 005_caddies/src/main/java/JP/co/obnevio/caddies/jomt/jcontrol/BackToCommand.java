package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;

import java.util.List;

public class BackToCommand extends BackOrForwardCommand {

    @Override
    public void setParameter(String s) {
        // "last" selects the newest back entry.
        if (s.equals("last")) { //$NON-NLS-1$
            index = AppContext.applicationContext.getHistory().getBackList().size() - 1;
        } else {
            super.setParameter(s);
        }
    }

    @Override
    public void execute() {
        List backList = AppContext.applicationContext.getHistory().getBackList();
        if (backList.isEmpty()) {
            return;
        }
        // Set for the whole navigation, so the history changes below are made in navigating mode.
        AppContext.applicationContext.getHistory().setNavigating(true);

        // 現在、オープンしている要素をForwardヒストリに追加する。
        EditableElement current = AppContext.applicationContext.getCurrentEditableElement();
        if (current != null) {
            AppContext.applicationContext.getHistory().addForwardEntry(current);
        }
        // 選択された要素を開く。
        openEntry();
        // Removes entries from the end down to index. With 5 entries and index 2, entries 4, 3 and
        // 2 are removed, 4 and 3 move to forward, and 2 is dropped.
        for (int i = backList.size() - 1; i >= index; i--) {
            String key = (String) backList.get(i);
            AppContext.applicationContext.getHistory().removeBackEntry(i);
            if (i > index) {
                AppContext.applicationContext.getHistory().addForwardKey(key);
            }
        }
        AppContext.applicationContext.getHistory().setNavigating(false);
    }

    @Override
    protected String getHistoryKey() {
        String historyKey = (String) AppContext.applicationContext.getHistory().getBackList()
                .get(index);
        return historyKey;
    }
}
