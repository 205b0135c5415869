package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

/**
 * 表の設定。表の項目 (列など) ごとの設定を "項目の id + 接尾辞" のキーで持つ。
 */
public abstract class BaseTableProperty extends GolfProperties {
    private static final long serialVersionUID = 1L;

    /**
     * @param key キー
     * @return 値。ないときは null
     */
    public String getValue(String key) {
        return getString(key);
    }

    /** 項目のデータ型。 */
    public abstract String getDataType(String key);

    /** 項目を編集できるか。 */
    public abstract boolean isEditable(String key);
}
