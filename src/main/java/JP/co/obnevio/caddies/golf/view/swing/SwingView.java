package JP.co.obnevio.caddies.golf.view.swing;

/**
 * エディタの中身の Swing 部品 (EditableElement.getView() が返すもの)。
 * 表のエディタの中身は、表を取り出せる種類 (SimpleTableView など) です。
 */
public interface SwingView {
}
