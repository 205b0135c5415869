/*
 * Selects everything in the active editor. For a current diagram view, it selects a rectangle
 * covering all presentations and then resets and refreshes the view's editor. Otherwise it selects
 * all rows of the table when the current editor is a StateView or TableEditor. Any other editor is
 * left unchanged, and exceptions are shown rather than thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.SheetPanel;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;

import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTable;

import unnamed.ComponentWrapper;
import unnamed.DiagramElement;
import unnamed.EditorPane;

/**
 *「すべて選択」された時に発生するイベントで実行するコマンドです。
 * 
 */
public class SelectAllCommand extends BaseCommand {

	/** すべて選択 */
	@Override
	public void execute() {
		try {
			DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
			if (view != null) {
				selectAllInDiagram(view);
				// 状態リセット
				EditorPane resetter = view.getEditor();
				resetter.reset();
				resetter.refresh();
			} else {
				EditableElement editor = AppContext.applicationContext.getCurrentEditor();
				if (editor instanceof StateView) {
					StateView stateTableView = (StateView) editor;
					SheetPanel sheet = stateTableView.getContentPanel();
					ComponentWrapper itemList = sheet.getTableWrapper();
					JTable table = (JTable) itemList.getComponent();
					table.selectAll();
					
				} else if (editor instanceof TableEditor){
					
					TableEditor tableEditor=(TableEditor)editor;
					SheetPanel sheet = tableEditor.getContentPanel();
					ComponentWrapper itemList = sheet.getTableWrapper();
					JTable table = (JTable)itemList.getComponent();	
					table.selectAll();
				}
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}

	// ダイアグラム上の全てのプレゼンテーションを選択する
	public static void selectAllInDiagram(DiagramView dview) {
		if (dview == null)
			return;
		
		List presentations = dview.getDiagram().getPresentations();
		// 全てのプレゼンテーションの外接方形
		Rectangle2d boundsRect = PresentationUtil.getBoundsRect(presentations, true);
		
		// An empty bounding rectangle leaves the selection unchanged.
		if (boundsRect.isEmpty())
			return;
		
		// The left and top edges move down to a whole number and the right and bottom edges
		// move up to one, so the rectangle covers the whole bounds.
		int nX = (int) Math.floor(boundsRect.getMinX());
		int nY = (int) Math.floor(boundsRect.getMinY());
		// For example, minX 10.4 and width 20.3 give nX 10 and a right edge of 30.7, rounded up to
		// 31, so nWidth is 21.
		int nWidth = (int) Math.ceil(boundsRect.getMinX() + boundsRect.getWidth()) - nX;
		int nHeight = (int) Math.ceil(boundsRect.getMinY() + boundsRect.getHeight()) - nY;
		
		// The static flag is set only for the duration of this select call.
		DiagramElement.selectingAll = true;
		
		dview.select(new Rectangle(nX, nY, nWidth, nHeight),1);
		
		DiagramElement.selectingAll = false;
	}
	
	/**
	 * Rounds positive values up and all others down, so 1.2 gives 2, -1.2 gives -2 and 0 stays 0.
	 */
	static int roundAwayFromZero(double value){
		if(value>0){
			return (int)Math.ceil(value);
		}else{
			return (int)Math.floor(value);
		}
	}
}
