/*
 * Declares a view component that exposes its viewport and can scroll to a coordinate and repaint
 * itself.
 */
package JP.co.obnevio.caddies.jomt.jview;

/**
 * キャンバスコントローラです。
 * 
 */
public interface CanvasController extends JP.co.obnevio.caddies.golf.view.swing.ViewComponent {

    unnamed.Viewport getViewport();

    void scrollTo(int x, int y);

    void repaintView();

}
