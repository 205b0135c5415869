/*
 * Removes user icons, chosen by their positions in the system user icon info, inside one
 * transaction. After each removal the project's icon info is written back to the current entity
 * store. setIndices must supply at least one index beforehand, or execute does nothing. Failures
 * abort the transaction and are shown through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class DeleteMMUserIconCommand extends BaseCommand {

    private int[] indices;
    private UserIcon userIcon;

    @Override
    public void execute() {
        try {
            EntityStore model = AppContext.projectManager.getCurrentProject().doc;
            if (indices == null || indices.length <= 0) {
                return;
            }

            try {
                model.beginTransaction();
                MMUserIconInfo iconInfo = MMUserIconManager.instance()
                        .getSystemUserIconInfo();

                // All positions are turned into UUIDs before any removal. Each later lookup then
                // goes by UUID, not by a position that an earlier removal may have shifted.
                List uuidList = new ArrayList();
                for (int i = 0; i < indices.length; i++) {
                    userIcon = iconInfo.getUserIcon(indices[i]);
                    uuidList.add(userIcon.getUuid());
                }

                for (Iterator it = uuidList.iterator(); it.hasNext();) {
                    String uuid = (String) it.next();

                    userIcon = iconInfo.getUserIcon(uuid);
                    iconInfo
                            .removeUserIcon(userIcon);
                    // Observers of the removed icon are notified. The project icon info is written
                    // after each removal, not once at the end.
                    userIcon.notifyObservers();

                    MMUserIconManager.instance().writeProjectUserIconInfo(
                            model);
                }

                model.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                model.abortTransaction();
            } catch (Exception ex) {
                model.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

    /**
     * @param indices セットする indices。
     */
    public void setIndices(int[] indices) {
        this.indices = indices;
    }
}
