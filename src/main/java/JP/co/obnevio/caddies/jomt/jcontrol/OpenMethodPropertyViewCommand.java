/*
 * Chooses the element shown in the operation property dialog from the kind of peer. Tree and table
 * peers read the selected row of their owning classifier's behavioural features and accept it only
 * if it is a UOperation. A model element peer returns its element directly, and any other peer
 * yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import unnamed.ModelElementPeer;
import unnamed.PresentationPeer;
import unnamed.TablePeer;
import unnamed.TreePeer;

/**
 * 操作のプロパティダイアログを表示するコマンド
 */
public class OpenMethodPropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * UML 要素を準備します。
     */
    @Override
    protected UModelElement getTargetElement() {
        PresentationPeer peer = getPeer();
        if (peer instanceof TreePeer) {
            return getOperationFromTree(peer);
        } else if (peer instanceof ModelElementPeer) {
            return getModelElement(peer);
        } else if (peer instanceof TablePeer) {
            return getOperationFromTable(peer);
        }
        return null;
    }

    private UModelElement getOperationFromTable(PresentationPeer peer) {
        TablePeer tablePeer = (TablePeer) peer;
        int row = tablePeer.getTable().getSelectedRow();
        // The table peer's owner must be a UClassifier, or the cast throws ClassCastException.
        UClassifier clazz = (UClassifier) tablePeer.getOwner();
        // ビヘイビア表での操作を含める
        UModelElement entry = ((row >= 0)
            ? ((UModelElement) clazz.getBehavioralFeatures().get(row))
            : null);
        if (entry instanceof UOperation) {
            return entry;
        }
        return null;
    }

    /**
     * Gets the operation from the tree.
     *
     * @param peer the peer
     *
     * @return the operation from the tree
     */
    protected UModelElement getOperationFromTree(PresentationPeer peer) {
        TreePeer treePeer = (TreePeer) peer;
        int row = treePeer.getTable().getSelectedRow();
        // Same row lookup as for tables: the owner must be a UClassifier, and the row indexes its
        // behavioural features.
        UClassifier clazz = (UClassifier) treePeer.getOwner();
        // ビヘイビア表での操作を含める
        UModelElement entry = ((row >= 0)
            ? ((UModelElement) clazz.getBehavioralFeatures().get(row))
            : null);
        if (entry instanceof UOperation) {
            return entry;
        }
        return null;
    }

    /**
     * Gets the model element.
     *
     * @param peer the peer
     *
     * @return the model element
     */
    protected UModelElement getModelElement(PresentationPeer peer) {
        ModelElementPeer mPeer = (ModelElementPeer) peer;
        // The element is returned without a type check, so it need not be an operation.
        return mPeer.getElement();
    }
}
