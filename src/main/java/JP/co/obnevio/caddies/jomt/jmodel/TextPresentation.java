/*
 * Free-standing diagram text whose text is simply its label, so getText and setText delegate to
 * the label accessors. It allows multi-line labels and adds the shape key to the supported style
 * keys.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 図に置く文字（テキスト）。モデルを持たず、自分の文字を持ちます。複数行を書けます。
 */
public class TextPresentation extends LabelPresentation implements ITextPresentation {

	static final long serialVersionUID = 3180356652913844718L;

	public TextPresentation() {
	}

	@Override
	public String getText() {
		return getLabel();
	}

	/**
	 * 文字を設定します。自動リサイズが有効なら大きさを文字に合わせます。
	 */
	@Override
	public void setText(String text) {
		setLabel(text);
	}

	@Override
	public boolean isAllowedMultiLineLabel() {
		return true;
	}

	/**
	 * 文字の形（枠なし・矩形・楕円など）もスタイルに持ちます。
	 */
	@Override
	public boolean isSupportedStyleKey(String key) {
		// Shape is accepted in addition to every key the label base class supports.
		return StyleSupport.SHAPE.equals(key) || super.isSupportedStyleKey(key);
	}
}
