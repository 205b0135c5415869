/*
 * Moves an ER subtype relationship's rectangle to a given location. The caller sets the
 * relationship and the location before execute, and if either is null nothing happens. When the
 * relationship is shared, every client of its shared group is sent to the same location so the
 * group moves together; otherwise only this relationship moves. Failures are shown to the user and
 * the transaction is aborted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.List;

public class MoveSubtypeRelationshipCommand extends BaseCommand {

    private IERSubtypeRelationshipPresentation subtypeRelationship;

    /**
     * Position after the move, passed unchanged to updateRectLoc; it is not an offset.
     */
    private Pnt2d location;

    /**
     * <p>サブタイプ・リレーションシップ・プレゼンテーションを設定します。<p>
     *
     * @param subtypeRelationship ERサブタイプ・リレーションシップ・プレゼンテーション
     */
    public void setSubtypeRelationship(IERSubtypeRelationshipPresentation subtypeRelationship) {
        this.subtypeRelationship = subtypeRelationship;
    }

    /**
     * <p>移動後の位置を指定します。</p>
     *
     * @param location 位置
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        if (subtypeRelationship == null) {
            return;
        }
        if (location == null) {
            return;
        }
        EntityStore entityStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            // A transaction is always opened here, whatever the useTransaction flag says.
            entityStore.beginTransaction();
            if (subtypeRelationship.isShared()) {
                // The shared group's client list is raw, and the double cast treats each client as
                // a subtype relationship presentation. A client of any other type throws
                // ClassCastException, which aborts the whole move.
                for (IERSubtypeRelationshipPresentation sibling : (List<IERSubtypeRelationshipPresentation>) (List) subtypeRelationship.getSharedGroup()
                        .getClients()) {
                    sibling.updateRectLoc(location);
                }
            } else {
                subtypeRelationship.updateRectLoc(location);
            }
            entityStore.commitTransaction();
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            entityStore.abortTransaction();
        } catch (Exception exc) {
            ErrorReporter.showException(exc);
            entityStore.abortTransaction();
        }
    }
}
