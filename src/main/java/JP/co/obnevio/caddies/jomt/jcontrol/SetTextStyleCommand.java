package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.util.Iterator;
import java.util.List;

/**
 * テキストのスタイル変更を行います<br>
 * 
 */
public class SetTextStyleCommand extends SetStyleValueCommand {
    
    /**
     * デフォルト値を取得します
     * @return デフォルト値文字列
     */
    protected String defaultValue() {
        return "border_none";
    }
    
    /**
     * 値が有効かを判定します
     * @param _value 値
     * @return 有効な値の場合、true
     */
    public boolean isValidValue(String _value) {
        // Any other value, including null, becomes "border_none".
        return "border_rect".equals(_value)
            || "border_none".equals(_value);
    }

    /**
     * スタイルがセット済みかを判定します
     * @param _owner オーナー
     * @param _key キー
     * @param _value 値
     * @return セット済みの場合、true
     */
    protected boolean isAlreadySet(IStyleMapOwner _owner, String _key, String _value) {
        // The current shape is read directly, and _key is not used.
        String existingValue = StyleSupport.getShapeWithAuto(_owner);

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
        return "shape";
    }
    
    /**
     * オーナーがスタイルに対して有効かを判定します
     * @param _owner オーナー
     * @param _key キー
     * @return 有効な場合、true
     */
    public boolean isApplicable(IStyleMapOwner _owner, String _key) {
        // Requires the concrete TextPresentation class, while afterApply checks the
        // ITextPresentation interface.
        return _owner instanceof TextPresentation;
    }

    /**
     * 後処理シーケンスを実行します
     * @param _view ダイアグラムビュー
     * @param _filtered フィルタ済みのオーナー
     */
    protected void afterApply(DiagramView _view, List _filtered) {
        // Runs after commit and updates each changed text in the view. Owners that are not
        // ITextPresentation are skipped.
        for (Iterator iter = _filtered.iterator(); iter.hasNext();) {
            IStyleMapOwner owner = (IStyleMapOwner) iter.next();
            if (owner instanceof ITextPresentation) {
                _view.updateTextPresentation((ITextPresentation) owner);
            }
        }
    }
}
