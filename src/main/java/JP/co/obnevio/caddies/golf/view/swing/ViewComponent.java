package JP.co.obnevio.caddies.golf.view.swing;

/**
 * ビューを構成する UI 部品。peer や、フレーム・パネルを包むファサードがこれにあたります。
 */
public interface ViewComponent {
}
