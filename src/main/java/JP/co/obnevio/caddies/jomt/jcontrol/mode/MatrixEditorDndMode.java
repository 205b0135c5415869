/*
 * Makes a matrix diagram's table a drop target for model elements dragged within the same JVM.
 * drop checks the flavor, the target cell and whether the cell is automatic, then showInCell
 * replaces the cell's presentation inside one transaction on the current project store and
 * refreshes the view. Mouse and key handlers do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ComponentWrapper;
import unnamed.EditMode;

/**
 * マトリクス図のエディタに、プロジェクトのモデル要素をドロップするモード。同じプログラムの中から
 * ドラッグされたモデル要素 (UModelElement) をセルに落とすと、そのセルに要素を表示します (セルの図要素を
 * その要素を表すものに置き換えます)。変更は今のプロジェクトのストアの一つのトランザクションで行います。
 * 関係の数や合計を表す自動セルは、値の設定 (SetMatrixValueCommand) と同じく変えられません。
 */
public class MatrixEditorDndMode extends DropTargetAdapter implements EditMode {

    private static final Logger logger = LoggerFactory.getLogger(MatrixEditorDndMode.class);

    /** 同じプログラムの中で受け渡すモデル要素。 */
    static final DataFlavor MODEL_ELEMENT_FLAVOR = createFlavor();

    private StateView stateView;

    /**
     * マトリクス図のエディタの表をドロップ先にします。
     *
     * @param view このモードのマトリクス図のエディタ
     */
    public void setStateView(StateView view) {
        // view must not be null. A drop target is attached only when the content panel has a table
        // wrapper.
        this.stateView = view;
        ComponentWrapper wrapper = view.getContentPanel().getTableWrapper();
        if (wrapper != null) {
            new DropTarget(wrapper.getComponent(), DnDConstants.ACTION_COPY, this, true);
        }
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        // drop also requires that the wrapped component is a JTable; otherwise it refuses.
        if (MODEL_ELEMENT_FLAVOR == null || !event.isDataFlavorSupported(MODEL_ELEMENT_FLAVOR)
                || !(event.getDropTargetContext().getComponent() instanceof JTable)) {
            event.rejectDrop();
            return;
        }
        JTable table = (JTable) event.getDropTargetContext().getComponent();
        Point point = event.getLocation();
        int row = table.rowAtPoint(point);
        int column = table.columnAtPoint(point);
        // A drop outside the cells (row or column is -1) or on an automatic count or total cell is
        // refused before any data is read.
        if (row < 0 || column < 0 || MatrixUtilities.isAutoCell(stateView.getDiagram(), row, column)) {
            event.rejectDrop();
            return;
        }
        // The drop is accepted before getTransferData, as the drag-and-drop protocol requires.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            UModelElement element = (UModelElement) event.getTransferable().getTransferData(MODEL_ELEMENT_FLAVOR);
            // The drop reports success only if showInCell actually replaced the cell.
            event.dropComplete(showInCell(element, row, column));
        } catch (Exception e) {
            logger.error("the dropped element could not be shown in the matrix", e);
            event.dropComplete(false);
        }
    }

    /**
     * セルの図要素を、要素を表す新しい図要素に置き換えて、セルに要素を表示します。
     *
     * @return 表示したなら true
     */
    private boolean showInCell(UModelElement element, int row, int column) {
        // projectManager is read without a null check.
        Project project = AppContext.projectManager.getCurrentProject();
        UMatrixDiagram diagram = stateView.getDiagram();
        // The element must belong to the current project's store; an element from another store is
        // refused without any change.
        if (project == null || project.doc == null || element == null || !project.doc.contains(element)) {
            return false;
        }
        EntityStore store = project.doc;
        try {
            // The old cell presentation is removed, then a new one is added to the store, linked
            // to the element and registered for the cell, all within one transaction, so a failure
            // leaves the cell as it was.
            store.beginTransaction();
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
            IUPresentation old = diagram.getShowValueCell(row, column);
            if (old != null) {
                simpleDiagram.removePresentation(old);
            }
            IUPresentation cell = new ValueCellPresentation();
            store.add(cell);
            simpleDiagram.addPresentation(cell, element);
            diagram.addShowValueCell(row, column, cell);
            store.commitTransaction();
        } catch (RuntimeException e) {
            if (store.isInTransaction()) {
                store.abortTransaction();
            }
            throw e;
        }
        // The view is refreshed only after a successful commit.
        stateView.refresh();
        return true;
    }

    private static DataFlavor createFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + UModelElement.class.getName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
