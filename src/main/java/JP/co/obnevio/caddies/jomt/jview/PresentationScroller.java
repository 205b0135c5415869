package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.EditorPane;

/**
 * 図の表示を、指定した図要素が見えるところへずらします。
 */
public class PresentationScroller {

	private final DiagramView view;

	public PresentationScroller(DiagramView view) {
		this.view = view;
	}

	/**
	 * 表示座標 (x, y) が見えている部分の左上に来るようにずらします。図要素が無いか、エディタが無ければ
	 * 何もしません。
	 *
	 * @param presentations 見せたい図要素
	 * @param x 表示座標の x
	 * @param y 表示座標の y
	 */
	public void scrollTo(IUPresentation[] presentations, double x, double y) {
		if (view == null || presentations == null || presentations.length == 0) {
			return;
		}
		EditorPane editor = view.getEditor();
		if (editor != null) {
			editor.scrollTo((int) Math.round(x), (int) Math.round(y));
		}
	}
}
