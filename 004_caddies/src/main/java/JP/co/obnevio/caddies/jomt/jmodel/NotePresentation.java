/*
 * Presents a UComment as a label-style note whose size follows its text. Default width comes from
 * the widest line of the label split on line breaks, while default height wraps the comment body
 * to the current width and adds the stereotypes and margins. With automatic resizing off, which
 * the constructor sets, resize only ever grows the height to that default. Each valid update
 * re-syncs through the parent, resizes and then forwards its argument to observers.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.TextUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;

/**
 * プレゼンテーション(ノート) 
 */
public class NotePresentation extends LabelPresentation implements INotePresentation {

    /**
     * Serial id
     */
    static final long serialVersionUID = 4694203944709468171L;

    /**
     * 上方向のマージン
     */
    public static final double TOP_MARGIN = 4d;

    /**
     * 下方向のマージン
     */
    public static final double BOTTOM_MARGIN = 4d;

    /**
     * 文字列の行間
     */
    public static final double LINE_SPACE = 0d;

    /**
     * コンストラクター
     */
    public NotePresentation() {
        super();
        // Turning auto-resize off makes resize only grow the height, never shrink or widen.
        doAutoResize = false;
    }

    /**
     * {@link IJomtPresentation}のメソッドの実装です。</br>
     * 
     * @param model
     *            モデル
     * @return この表現の作成が可能な場合はtrue 不可能な場合はfalse
     */
    public boolean isValidModel(UModelElement model) {
        // Both conditions must hold: the model is a UComment and the parent accepts it.
        return (model instanceof UComment && super.isValidModel(model));
    }

    /**
     * {@link INotePresentation}のメソッドの実装です。<br>
     * 親のモデルから取得して返します。
     * 
     * @return ノートのテキスト
     */
    public String getNoteString() {
        // Reads the body directly from the model field; a model that is not a UComment throws
        // ClassCastException.
        return ((UComment) model).getBody();
    }

    /**
     * 文字列を返します。<br>
     * 
     * @return 文字列
     */
    public String getLabel() {
        // The label comes from ElementNameUtil, not from getNoteString, so width is measured on
        // this text while height wraps the body.
        return ElementNameUtil.getName((Object) getModel());
    }

    /**
     * この表現の最小幅を返します。<br>
     * 
     * @return この表現の最小幅
     */
    public double getMinWidth() {
        // These minimums also bound width and height in the default sizes and the left and right
        // resize limits.
        return 25.5d;
    }

    /**
     * この表現の最小高を返します。<br>
     * 
     * @return この表現の最小高
     */
    public double getMinHeight() {
        return 20d;
    }

    /**
     * デフォルトの幅を計算して返します。
     * @return デフォルトの幅
     */
    public double getDefaultWidth() {
        // Width is the widest line or the stereotypes, plus 10 on each side, at least 25.5; lines
        // of 80 and 40 with stereotypes of 60 give 100, and empty text gives 25.5.
        String[] atTxt = analyzeNoteString();
        double noteTextWidth = 0d;
        for (int i = 0; i < atTxt.length; i++) {
            noteTextWidth = Math.max(
                    noteTextWidth, TextUtil.getTextWidth(getFont(), atTxt[i]));
        }
        double maxWd = Math.max(getStereotypesWidth(), noteTextWidth);
        return Math.max(getMinWidth(), 10d + maxWd + 10d);
    }

    /**
     * デフォルトの高さを計算して返します。
     * <br>ノートテキストは表現の幅に合わせて折り返した高さで計算します。
     * @return デフォルトの高さ
     */
    public double getDefaultHeight() {
        // Text wraps at the current width less 14; a width of 100 wraps at 86, and the result is
        // wrapped height plus stereotypes plus 8, never below 20.
        double w = getWidth() - 4d - 10d;
        double ch = TextUtil.getTextHeight(getFont(), getNoteString(), w, 0d);
        double thp = getStereotypesHeight() + TOP_MARGIN + BOTTOM_MARGIN;
        double hh = ch + thp;
        return Math.max(getMinHeight(), hh);
    }

    /**
     * 文字列内に存在する改行コードを解析して、テキストを改行で分割します。<br>
     *
     * @return 改行済みの文字列
     */
    public String[] analyzeNoteString() {
        // Splits on "\n" only, so "\r" stays in the text; "a\n\nb" gives ["a", "", "b"], a
        // trailing break adds an empty last line, and an empty label gives one empty line.
        List<String> lines = new ArrayList<String>();
        String lineBreak = "\n";
        String txt = getLabel();
        int strPrIdx = 0;
        int breakIdx = 0;
        while (true) {
            breakIdx = txt.indexOf(lineBreak, strPrIdx);
            if (breakIdx == -1) {
                break;
            }
            String newLine = txt.substring(strPrIdx, breakIdx);
            lines.add(newLine);            
            strPrIdx = breakIdx + 1;
        }
        lines.add(txt.substring(strPrIdx));
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * この表現の内部状態を更新します。<br>
     * モデルやプレゼンテーションの変化に伴い、内部状態の更新のために使用されます。
     * @param o Observable
     * @param arg Observableへの引数
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {

        if (!isValid()) {
            return;
        }

        // Order matters: the parent refreshes state first, resize then uses it, and observers are
        // told last with the original arg.
        super.update(o, null);

        // サイズ変更する。
        resize();

        // 監視者に通知する。
        this.notifyObservers(arg);

    }

    /**
     * サイズを変更します。<br>
     * 自動サイズ変更を行わない場合は、デフォルトの高さより低いときだけ高さを広げます。
     */
    public void resize() {
        // Nothing changes while resizing is suppressed or the presentation is invalid.
        if (!suppressResize && isValid()) {
            if (doAutoResize) {
                super.resize();
            } else {
                double tmp = getDefaultHeight();
                if (tmp > getHeight()) {
                    setHeight(tmp);
                }
            }
        }
    }

    /**
     * この{@code NotePresentation}の状態を保存します。<br>
     * 下位クラスで保存したい状態がある場合、 この処理をオーバーライドし、<var>t</var>に状態を格納するようにしてください。<br>
     * <var>t</var>に格納された状態は復元時に使用されます。(親クラスで処理済み)
     * 
     * @param t プレゼンテーションの状態が保存されるテーブル。
     * @see INotePresentation#storeState(Hashtable)
     */
    public void storeState(Hashtable t) {
        super.storeState(t);
    }

    /**
     * この{@code NotePresentation}の状態を復帰します。<br>
     * 下位クラスで保存された状態を復元したい場合、 この処理をオーバーライドし、<var>t</var>から状態を格納するようにしてください。<br>
     * 処理対象の状態は、{@link #storeState(Hashtable)}で格納されます。(親クラスで処理済み)
     * 
     * @param t 復帰するプレゼンテーション状態が保存されたテーブル。
     * @see INotePresentation#restoreState(Hashtable)
     */
    public void restoreState(Hashtable t) {
        // Marked changed before the parent restores, so observers are notified on the next
        // notifyObservers.
        setChanged();
        super.restoreState(t);
    }

    /**
     * オブジェクトのクローンを作成します。<br>
     * 
     * @return オブジェクトのクローン。
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * スタイルがサポートされているかを返します。
     * 
     * @param rtfStyleKey スタイルキー
     * @return サポートされているかどうか
     */
    public boolean isSupportedStyleKey(String rtfStyleKey) {
        // Keys must match exactly and must not be null, since equals is called on the key.
        return (rtfStyleKey.equals("fill.color")
                || rtfStyleKey.equals("font.name")
                || rtfStyleKey.equals("font.size")
                || rtfStyleKey.equals("font.color")
                || rtfStyleKey.equals("font.struckthrough")
                || rtfStyleKey.equals("font.style")
                || rtfStyleKey.equals("font.underlined")
                || rtfStyleKey.equals("font"));
    }

    /*
     * @see  JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation#
     *        getMinResizeLeftWidth()
     */
    public double getMinResizeLeftWidth() {
        // Both resize sides share the minimum width of 25.5.
        return getMinWidth();
    }
    /*
     * @see  JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation#
     *        getMinResizeRightWidth()
     */
    public double getMinResizeRightWidth() {
        return getMinWidth();
    }
}
