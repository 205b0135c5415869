/*
 * Tab mode holds only when an ApplicationContext exists and has a main frame; otherwise it is
 * false.
 */
package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * エディタをどこに置くかの設定。メインウィンドウがあればエディタはそのタブに置かれ (タブモード)、
 * なければエディタはそれぞれ自分の窓に置かれます。
 */
public class WindowSettings {

    /**
     * @return メインウィンドウがあり、エディタをそのタブに置くなら true
     */
    public boolean isTabMode() {
        return AppContext.applicationContext != null && AppContext.applicationContext.getMainFrame() != null;
    }
}
