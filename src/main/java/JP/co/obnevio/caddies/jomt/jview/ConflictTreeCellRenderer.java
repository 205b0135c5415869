/*
 * Draws conflict tree nodes with the base element icon plus an overlay chosen from the node's
 * ConflictItem status for the owning tree's side. The base renderer's side icons and label text
 * are turned off.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import javax.swing.Icon;

/*
 * ConflictTreeのセルを描画するクラスです。
 * 変更内容に応じたアイコンをセットします。
 */
class ConflictTreeCellRenderer extends ElementTreeCellRenderer {
    final ConflictTree owner;

    ConflictTreeCellRenderer(ConflictTree owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    protected Icon getIcon(UModelElement element, Object userObject) {
        Icon icon = super.getIcon(element, userObject);
        // modify is the default for user objects that are neither a String nor a ConflictItem;
        // Strings, hidden items and unmapped statuses get a null overlay type.
        String type = "modify";
        if (userObject instanceof String) {
            type = null;
        } else if (userObject instanceof ConflictItem) {
            ConflictItem item = (ConflictItem) userObject;
            if (!item.isDisplayed()) {
                type = null;
            } else {
                String state = item.getStatus(owner.leftSide, owner.rightSide);
                switch (state) {
                    case "+":
                        type = "add";
                        break;
                    case "-":
                        type = "delete";
                        break;
                    case "*":
                        // For dependency and ownership items under the modified status, a move is
                        // split by element: when isMoved holds, the move source gets delete and
                        // the move target gets add, swapped when the owner's leftSide is set. A
                        // non-moved item, or an element that is neither source nor target, keeps
                        // modify.
                        if (item instanceof DependencyItem ||
                                        item instanceof OwnershipItem) {
                            if (isMoved(item)) {
                                if (getMoveSource(item) == element) {
                                    type = "delete";
                                    if (owner.leftSide) {
                                        type = "add";
                                    }
                                } else if (getMoveTarget(item) == element) {
                                    type = "add";
                                    if (owner.leftSide) {
                                        type = "delete";
                                    }
                                }
                            }
                        } else {
                            type = "modify";
                        }
                        break;
                    default:
                        type = null;
                        break;
                }
            }
        }
        return IconOverlay.overlay(icon, type);
    }

    /**
     * Side icons and label text are suppressed, so each node shows only the overlaid icon and its
     * display text.
     */
    @Override
    protected Icon getLeftIcon(ConflictItem item, UModelElement element) {
        return null;
    }

    @Override
    protected Icon getRightIcon(ConflictItem item, UModelElement element) {
        return null;
    }

    @Override
    protected String getLabelText(UModelElement element) {
        return "";
    }
}
