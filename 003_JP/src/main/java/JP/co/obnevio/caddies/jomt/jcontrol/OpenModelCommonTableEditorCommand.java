/*
 * Opens one common table editor for each given model element, or for every element in the element
 * store when none were given. Each editor reads its texts from the resource bundle named by the
 * argument. When the multi-editor preference is off, elements already shown by a CommonTableEditor
 * have that editor activated instead of getting a new one. All editors are locked while the loop
 * runs and unlocked once at the end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.commontable.CommonTableResources;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.CommonTableEditor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditorWindow;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;

import unnamed.DesktopContainer;
import unnamed.WindowContext;

/**
 * 共通エディタを開きます。
 */
public class OpenModelCommonTableEditorCommand
							extends AbstractEditorOpenCommand {
	/**
	 * Raw list of UModelElement objects; null means execute collects every element from the
	 * element store.
	 */
	private List elements;
	/**
	 * Bundle name passed to CommonTableResources.getBundle each time an editor is created.
	 */
	private String bundle;

	

	/**
	 *  共通エディタのリソースを識別するバンドルの名前をここに渡します。
	 */
	@Override
	public void setArgument ( String b ) {
		bundle = b;
	}

	@Override
	public void setTarget ( Object target ) {
		if ( target instanceof UModelElement ) {
			// A single element replaces any previous list as a one-item list; any other target
			// type is ignored.
			List list = new ArrayList();
			list.add ( target );
			setElements ( list );
		}
	}

	/**
	 * 共通エディタを開きます。
	 */
	@Override
	public void execute () {
		Project proj = AppContext.projectManager.getCurrentProject();
		if ( proj == null ) {
			return;
		}

		if ( proj.doc == null ) {
			return;
		}
		// An element list that was never set is filled from the whole store, so an empty store
		// ends the command here.
		if ( elements == null ) {
			elements = collectModelElements ();
		}
		if ( elements.isEmpty() ) {
			return;
		}
		DiagramView dvp = AppContext.applicationContext.getCurrentDiagramView();
		if ( dvp != null) {
			dvp.commit();
		}
		AppContext.applicationContext.lockEditors ();
		AppContext.applicationContext.activateEditor (
				AppContext.applicationContext.getCurrentEditor());

		// multieditor 設定内容を取得する。
		boolean sw = AppContext.preferences.getBoolean ( "basic.allow_multi_editor" );
		// The open editors are read once, before the loop, so editors created in this loop are not
		// found by it. A duplicate element in the list therefore gets a second new editor.
		Object[] objs = AppContext.applicationContext.getOpenEditors().toArray();
		for ( Iterator i = elements.iterator(); i.hasNext(); ) {
			UModelElement element = ( UModelElement ) i.next();
			boolean exist = false;
			if ( !sw ) {
				for ( int j = 0; j < objs.length; j++ ) {
					// Does same editor exist ?
					EditorWindow w = (EditorWindow)objs[j];
					if ( w instanceof CommonTableEditor ) {
						// Elements are compared by identity. Every matching editor is activated,
						// because the inner loop does not stop at the first match.
						if ( ((CommonTableEditor) w).getElement() == element ) {
							AppContext.applicationContext.activateEditor(w);
							exist = true;
						}
					}
				}
			}
			if ( !exist ) {
				// No --> create new editor
				WindowContext cxt = AppContext.applicationContext.getDiagramContext();
				// The diagram context must be a DesktopContainer whose pane is a JDesktopPane, or
				// these casts throw ClassCastException.
				JDesktopPane pane = (JDesktopPane)((DesktopContainer)cxt).getPane();
				CommonTableEditor editor = createEditor ( element, pane );
				editor.initialize();
				AppContext.applicationContext.addEditor(editor);
				AppContext.applicationContext.activateEditor(editor);
			}
		}

		// The lock taken before the loop is released only here, after all elements are handled.
		AppContext.applicationContext.unlockEditors ();
	}

	/**
	 * 共通エディタを生成して返します。
	 * @param element 共通エディタのモデル要素
	 * @param pane 親デスクトップペイン
	 * @return 共通エディタ
	 */
	protected CommonTableEditor createEditor ( UModelElement element, JDesktopPane pane ) {

		ResourceBundle resource = CommonTableResources.getBundle(bundle);

		return new CommonTableEditor ( element, new DesktopContainer ( pane ), resource );
	}

	/**
	 * すべてのモデル要素を収集して返します。
	 * @return すべてのモデル要素。
	 */
	private List collectModelElements () {
		List list = new ArrayList ();

			// The result keeps the order returned by getElements().
			Object[] objs = AppContext.applicationContext.getElementStore ().getElements ();
			for ( int i = 0; i < objs.length; i++ ) {
				// Every stored object must be an PresentationHolder holding a UModelElement.
				list.add ( ( UModelElement ) ( (PresentationHolder)objs[i] ).getElement() );
			}

		return list;
	}

	public void setElements(List elements) {
		this.elements = elements;
	}
}
