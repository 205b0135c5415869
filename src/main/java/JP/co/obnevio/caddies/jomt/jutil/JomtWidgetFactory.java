package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * コマンドが開くダイアログを作るファクトリ。
 * <p>
 * 起動処理が {@link AppContext#widgetFactory} に設定したものを使う。設定されていなければ
 * このクラスのものを設定して使う。
 */
public class JomtWidgetFactory {

    protected JomtWidgetFactory() {
    }

    /**
     * @return アプリケーションのファクトリ
     */
    public static synchronized JomtWidgetFactory getInstance() {
        if (AppContext.widgetFactory == null) {
            AppContext.widgetFactory = new JomtWidgetFactory();
        }
        return AppContext.widgetFactory;
    }
}
