/*
 * Defines the editor contract for one group of alias display preferences: setItems builds editors
 * for the keys, reload and restoreDefaults fill them, and getValues returns key-to-value pairs.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 別名の表示設定ダイアログで、一つのグループの設定項目を編集するパネルです。
 * 項目は設定のキーで、値は {@link #getValues()} で取り出して設定に書きます。
 */
public abstract class AliasOptionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * 編集する設定のキーを設定し、部品を作ります。
     *
     * @param keys 設定のキーのリスト
     */
    public abstract void setItems(List keys);

    /**
     * 部品に今の設定の値を読み込みます。
     */
    public abstract void reload();

    /**
     * 部品の値を既定の値に戻します。設定には書きません。
     */
    public abstract void restoreDefaults();

    /**
     * @return 設定のキーと部品の値の対応
     */
    public abstract Map getValues();

    /**
     * ダイアログを開き直すときに、保存していない編集を捨てて今の設定を読み込み直します。
     */
    public void refresh() {
        // By default refreshing is just reload; subclasses may override it.
        reload();
    }
}
