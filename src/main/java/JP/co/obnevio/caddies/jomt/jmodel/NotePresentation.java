/*
 * Draws a comment as a note box whose model must be a UComment. The label text from
 * ModelElementText is split on newlines to size the width, and the comment body, wrapped to the
 * current width, sets the height. Auto-resize starts off, so resizing only grows the height and
 * the width stays under manual control. A definition comment may be shown only while its first
 * note anchor can be visible, and only fill and font style keys are accepted.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.ModelElementText;

/**
 * コメントプレゼンテーションです。
 */
public class NotePresentation
    extends LabelPresentation
    implements INotePresentation {

	static final long serialVersionUID = 4694203944709468171L;

    //(A) 定数
    
    /** 要素上マージン */
    public static final double TOP_MARGIN = 4;
    /** 要素下マージン */
    public static final double BOTTOM_MARGIN = 4;

    public static final double LINE_SPACE = 0.0;

    /**
     * コンストラクタです。
     */
	public NotePresentation() {
        // With auto-resize off, resize() grows only the height and leaves the width to the user.
        doAutoResize = false;
    }

    /**
     * コメントプレゼンテーション対象モデルが要素につけるコメントかどうか検査します。
     * 
     * @param element チェック対象。
     * @return コメントモデルであれば真、そうでなければ偽。
     */
    @Override
	public boolean isValidModel(UModelElement element) {
        // The model must be a UComment and also pass the inherited check.
        if((element instanceof UComment)
            && super.isValidModel(element)) {
			return true;
        } else {
			return false;
        }
    }

    /**
     * コメントプレゼンテーションの注釈文字列を返します。
     * 
     * @return 注釈文字列。
     */
    @Override
    public String getNoteString() {
        // An invalid presentation yields an empty string instead of reading the model body.
        if(!isValid()) {
            return "";
        }
        return ((UComment)model).getBody();
    }

    /**
     * コメントプレゼンテーションのラベル表記を返します。
     * 
     * @return ラベル表記。
     */
    @Override
	public String getLabel() {
        return ModelElementText.getText((Object) getModel());
    }

    /**
     * コメントプレゼンテーションの最小幅を返します。
     * 
     * @return 最小幅。
     */
    @Override
    public double getMinWidth() {
        return 25.5;
    }

    /**
     * コメントプレゼンテーションの最小高さを返します。
     * 
     * @return 最小高さ。
     */
    @Override
    public double getMinHeight() {
        return 20;
    }

    /**
     * コメントプレゼンテーションのデフォルト幅を返します。
     * 
     * @return デフォルト幅。
     */
    @Override
    public double getDefaultWidth() {
        // The widest label line or the stereotype width, whichever is larger, plus 10 on each
        // side, and at least 25.5; a longest line of 40 gives 60, and an empty label gives 20,
        // raised to 25.5.
        String[] strs = analyzeNoteString();
        double w = 0;
        for(int i = 0;i < strs.length;i++) {
            w = Math.max(w, FontUtils.measureWidth(getFont(), strs[i]));
        }
        w = Math.max(getStereotypesWidth(), w);
        return Math.max(getMinWidth(), 10.0 + w + 10.0);
    }

    /**
     * コメントプレゼンテーションのデフォルト高さを返します。
     * 
     * @return デフォルト高さ。
     */
    @Override
    public double getDefaultHeight() {
        // The wrap width is the current width minus 14; the height is the wrapped body height plus
        // the stereotypes and 4+4 margins, and at least 20.
        double textWidth = getWidth() - 4.0 - 10.0;
        double h =
            FontUtils.measureWrappedHeight(getFont(), getNoteString(), textWidth, LINE_SPACE)
            + (getStereotypesHeight() + TOP_MARGIN + BOTTOM_MARGIN);
        return Math.max(getMinHeight(), h);
    }

    /**
     * ラベル文字列を解析してstringの配列として返します。
     * 
     * @return ラベル表記を「\n」ごとに区切ったstringの配列。
     */
    @Override
    public String[] analyzeNoteString() {
        List result = new ArrayList();
		String sep = "\n"; //$NON-NLS-1$
        String label = getLabel();
        int start = 0;
        while(true) {
            // Split on "\n" only: "a\nb" gives ["a","b"], "a\n" gives ["a",""], and "" gives [""].
            int idx = label.indexOf(sep, start);
            if(idx == -1) {
                result.add(label.substring(start));
                break;
            } else {
                result.add(label.substring(start, idx));
                start = idx + 1;
            }
        }
        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * コメントプレゼンテーションを更新します。
     * 
     * @param observable 監視対象。
     * @param o 更新パラメータ。
     */
    @Override
	public void update(Observable observable, Object o) {
        if(! isValid()) {
            return;
        }
        super.update(observable, null);
        resize();
        // Observers get the original argument, while the superclass update was passed null.
        notifyObservers(o);
    }

    /**
     * コメントプレゼンテーションのサイズを再設定します。
     * <p>自動リサイズが有効の場合、文字量を基にプレゼンテーション
     * サイズを再設定します。<br>
     * 自動リサイズが無効の場合、高さのみ文字量に追従させ、幅は手動で
     * コントロールします。</p>
     */
    @Override
	public void resize() {
        // Nothing happens while resizing is suppressed or the presentation is invalid.
        if(suppressResize || !isValid()) { return; }
        if(doAutoResize) {
            super.resize();
            return;
        }
        // The old rect is taken before the height changes so keepCenter can restore the centre
        // from it.
        Rectangle2d rect = getRect();
        double h = getDefaultHeight();
        // The height only grows: with a current height of 50 and a default of 40 it stays 50.
        if(h > getHeight()) {
            setHeight(h);
        }
        keepCenter(rect);
    }

    /**
     * 可視属性をセットします。
     * <p>注釈プレゼンテーションが表示可能でない場合、可視にはしません。</p>
     * @param aBool 可視属性。
     */
    @Override
	public void setVisibility(boolean aBool) {
        // Making it visible is refused when canBeVisible is false, but hiding is always allowed.
        if(canBeVisible() == false && aBool == true) {
            return;
        }
        super.setVisibility(aBool);
    }

    /**
     * この注釈プレゼンテーションが表示可能かどうか返します。
     * @return 定義コメントでないか、最初の注釈接続線が表示可能な場合に true
     */
    @Override
	public boolean canBeVisible() {
        // 定義コメントで、紐づく接続線が表示可能でない場合は表示しない
        if( SimpleComment.isDefinitionComment(getModel()) &&
				!getNoteAnchors().stream().findFirst()
						.map(presentation -> presentation.canBeVisible()).orElse(false)) {
            // Reached for a definition comment whose first anchor cannot be visible, or which has
            // no anchors at all.
            return false;
        }
        return true;
    }

    /**
     * コメントプレゼンテーションの状態(不変データ)をStoreします。
     * 
     * @param ht 保存ハッシュテーブル。
     */
    @Override
	public void storeState(Hashtable ht) {
        super.storeState(ht);
    }

    /**
     * コメントプレゼンテーションの状態(不変データ)を復元します。
     * 
     * @param ht 復元ハッシュテーブル。
     */
    @Override
	public void restoreState(Hashtable ht) {
        // Marked changed before restoring so observers can be notified of the restored state.
        setChanged();
        super.restoreState(ht);
    }

    //(J) その他

    /**
     * コメントプレゼンテーションをクローンします。
     * 
     * @return クローンしたコメントプレゼンテーション。
     */
    @Override
	public Object clone() {
        return super.clone();
    }

    /**
     * コメントプレゼンテーションのプロパティ設定可否を確認します。
     * 
     * @param key プロパティキー。
     * @return セット可否。
     */
    @Override
	public boolean isSupportedStyleKey(String key) {
        // Only these eight fill and font keys are supported; every other key returns false.
        if(key.equals("fill.color")
        	|| key.equals("font.name")
            || key.equals("font.size")
            || key.equals("font.color")
            || key.equals("font.struckthrough")
            || key.equals("font.style")
            || key.equals("font.underlined")
            || key.equals("font")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * コメントプレゼンテーションの左幅の最小値を返します。
     * 
     * @return 左幅最小値。
     */
    @Override
	public double getMinResizeLeftWidth() {
        // Left and right minimum resize widths both equal the minimum width of 25.5.
        return getMinWidth();
    }

    /**
     * コメントプレゼンテーションの右幅の最小値を返します。
     * 
     * @return 右幅最小値。
     */
    @Override
	public double getMinResizeRightWidth() {
        return getMinWidth();
    }

}
