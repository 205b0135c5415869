package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.table.UModelElementTable;

/**
 * テーブルオーダーの変更
 * 
 */
public class SetTableOrderCommand extends SetStyleValueCommand {

    /**
     * スタイルがセット済みか調べます<br>
     * 
     * @param _owner オーナー
     * @param _key キー
     * @param _value 値
     * @return セット済みのときtrue
     */
    protected boolean isAlreadySet(IStyleMapOwner _owner, String _key, String _value) {
        String existingValue = StyleSupport.getValueStringWithAuto(_owner, _key);

        // This equality check handles null, and two nulls also count as already set.
        if (_value != null && _value.equals(existingValue)) {
            return true;
        }
        if (_value == null && existingValue == null) {
            return true;
        }
        return false;
    }
    
    /**
     * スタイルキーを取得します
     * @return スタイルキー
     */
    protected String getStyleKey() {
        return "table.order";
    }

    /**
     * オーナーがスタイルに対し有効かを判定します
     * @param _owner オーナー
     * @param _key キー
     * @return 有効な場合、true
     */
    public boolean isApplicable(IStyleMapOwner _owner, String _key) {
        // Only tables qualify, and the key is not checked, unlike the base implementation.
        return _owner instanceof UModelElementTable;
    }

    /**
     * デフォルトの値を取得します
     * @return デフォルト値文字列
     */
    protected String defaultValue() {
        return "name_asc";
    }

    /**
     * スタイルが有効かを判定します
     * @param _value 値
     * @return 有効な場合、true
     */
    public boolean isValidValue(String _value) {
        // Any other value, including null, is replaced by "name_asc" in setArgumentString.
        return "id_asc".equals(_value)
            || "id_desc".equals(_value)
            || "name_asc".equals(_value)
            || "name_desc".equals(_value)
            || "text_asc".equals(_value)
            || "text_desc".equals(_value);
    }
}
