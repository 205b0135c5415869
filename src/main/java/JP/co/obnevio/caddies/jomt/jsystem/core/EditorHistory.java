package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * エディタの表示履歴 (戻る/進む)。
 * <p>
 * 各エントリは「要素のパス:エディタの種類:エディタのハッシュコード」の形のキー。要素のパスは
 * ルートモデルの下の名前を "::" でつないだもの、エディタの種類はエディタのクラスの単純名。
 */
public class EditorHistory {

    /** 戻る履歴 (古い順)。 */
    private final List backList = new ArrayList();

    /** 進む履歴 (古い順)。 */
    private final List forwardList = new ArrayList();

    /** 履歴をたどっている間は true。その間に開いたエディタは進む履歴を消さない。 */
    private boolean navigating = false;

    /**
     * エディタを戻る履歴に加える。履歴をたどっている間でなければ進む履歴を消す。
     * @param editor エディタ。null なら何もしない
     */
    public void addEntry(EditableElement editor) {
        if (editor == null) {
            return;
        }
        backList.add(getKey(editor));
        if (!navigating) {
            forwardList.clear();
        }
    }

    /**
     * エディタを進む履歴に加える。
     * @param editor エディタ。null なら何もしない
     */
    public void addForwardEntry(EditableElement editor) {
        if (editor != null) {
            forwardList.add(getKey(editor));
        }
    }

    /**
     * キーを進む履歴に加える。
     * @param key 履歴のキー
     */
    public void addForwardKey(String key) {
        forwardList.add(key);
    }

    /**
     * 戻る履歴から一つ取り除く。
     * @param index 位置
     */
    public void removeBackEntry(int index) {
        backList.remove(index);
    }

    /**
     * 戻る履歴。
     * @return キーのリスト (古い順)
     */
    public List getBackList() {
        return backList;
    }

    /**
     * 進む履歴。
     * @return キーのリスト (古い順)
     */
    public List getForwardList() {
        return forwardList;
    }

    /**
     * 履歴をたどっている間かどうかを設定する。
     * @param navigating たどっている間なら true
     */
    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /**
     * エディタの履歴のキー。
     * @param editor エディタ
     * @return 「要素のパス:エディタの種類:ハッシュコード」
     */
    public static String getKey(EditableElement editor) {
        return getPath(editor.getTargetElement()) + ":" + editor.getClass().getSimpleName() + ":" + editor.hashCode();
    }

    private static String getPath(UModelElement element) {
        StringBuilder path = new StringBuilder();
        for (UModelElement e = element; e != null; e = e.getNamespace()) {
            UNamespace owner = e.getNamespace();
            if (owner == null) {
                break; // ルートモデルは含めない
            }
            String name = e.getNameString() != null ? e.getNameString() : "";
            path.insert(0, path.length() > 0 ? name + "::" : name);
        }
        return path.toString();
    }
}
