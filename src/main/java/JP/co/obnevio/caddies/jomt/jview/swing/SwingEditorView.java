/*
 * Hosts an editor panel inside an editor view. setModel takes the EditorPanel out of an
 * EditorModel, buildView wraps it in a BorderLayout panel handed to the controller, and
 * handleEvent passes only UModelElement events on to it. disposeView releases the editor and
 * clears the field, after which handleEvent and a second disposeView return at once.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.EditorViewController;
import JP.co.obnevio.caddies.jomt.jview.EditorViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ViewModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.JPanel;

import unnamed.EditorPanel;
import unnamed.SwingPanelFacade;

/**
 * エディタビューに関する、UIコンポーネント依存のコードをあつめたもの。
 *
 */
public class SwingEditorView extends SwingViewPeer
		implements EditorViewPeer {

	/**
	 * コンストラクタ。
	 */
	public SwingEditorView() {
		editorView = null;
	}

	/**
	 * エディタのビューです。
	 */
	protected EditorPanel editorView;

	@Override
    public void setModel(ViewModel model) {
		// The model must be an EditorModel whose editor is an EditorPanel; anything else fails
		// with a ClassCastException.
		editorView = (EditorPanel) ((EditorModel) model).getEditor();
	}

	@Override
    public void buildView() {
		wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(BorderLayout.CENTER, editorView);
		// The small preferred size keeps the wrapper from forcing the surrounding layout wider or
		// taller than 100 by 100 pixels.
		wrapperPanel.setPreferredSize(new Dimension(100, 100));

		view.addComponent(new SwingPanelFacade(wrapperPanel));
	}

	@Override
    public void handleEvent(UElement element, EventObject event) {
		if ((editorView == null) || (editorView == null)) {
			return;
		}

		//UElement がUModelElement インスタンスの場合のみ処理
		if (element instanceof UModelElement) {
			UModelElement uModelElement = (UModelElement) element;

			//エディタへイベントを渡します。
			editorView.handleEvent(uModelElement, event);
		}
	}

    @Override
    public ViewModel createModel() {
        // Wraps whatever panel is current, so this returns a model holding null once disposeView
        // has run.
        return new EditorModel(editorView);
    }

    // ラッパー
	protected JPanel wrapperPanel = null;

    @Override
    public void disposeView() {
        if ((editorView == null) || (editorView == null)) {
            return;
        }

        editorView.dispose();
        editorView = null;

    }

    @Override
    public boolean isModified() {
        return editorView.isModified();
    }

    @Override
    public void focusGained(FocusEvent event) {
        ((EditorViewController) view).focusGained(event);
    }
}
