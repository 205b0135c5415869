/*
 * Sets up a delete-from-model command with the argument DeleteFromSearchPanel. Its target is the
 * item selected in the search panel when the command is constructed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.SearchResultItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DeleteModelFromSearchPaneCommand extends DeleteFromModelCommand {

    public DeleteModelFromSearchPaneCommand() {
        super();
        Object selected = AppContext
                .applicationContext.getSearchPanel()
                .getSelectedItem();
        Set targets = new HashSet();
        if (selected != null) {
            // A search result item is unwrapped to its model element, and any other selection is
            // used as it is. With no selection the target set stays empty.
            if (selected instanceof SearchResultItem) {
                targets.add(((SearchResultItem) selected).getElement());
                } else {
                targets.add(selected);
            }
        }
        setTargetElements((Collection) targets);
        setArgument("DeleteFromSearchPanel");
    }
}
