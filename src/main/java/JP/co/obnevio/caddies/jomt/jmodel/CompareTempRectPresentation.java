/*
 * A rectangle presentation that stores four extra display values on top of RectPresentation:
 * alpha, a fill flag, a rim width and a changed-only-presentation flag. Each accessor simply reads
 * or writes its field with no validation or clamping, so any float alpha or int rim width is
 * accepted as given.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * ICompareTempRectPresentationの実装です。
 */
public class CompareTempRectPresentation extends RectPresentation
											implements ICompareTempRectPresentation {
    /** シリアルバージョンID */
	private static final long serialVersionUID = -781894635607806374L;

	/** 透明度 */
	private float alpha;

	/** 塗りつぶし効果 */
	private boolean isFilled;

	/**
	 * Rim width starts at 0 and alpha at 0.0f, the Java field defaults, until their setters are
	 * called.
	 */
	private int rimWidth;

	/**
	 * Starts false, and only the setter changes it.
	 */
	private boolean isChangedOnlyPresentation = false;

	/**
	 * コンストラクタです。
	 */
	public CompareTempRectPresentation() {
		super();
	}

	/**
	 * 透明度を取得します。
	 *
	 * @return 透明度
	 */
	@Override
	public float getAlpha() {
		return alpha;
	}

	/**
	 * 塗りつぶし効果の有り無しを取得します。
	 *
	 * @return 塗りつぶし効果の有り無し
	 */
	@Override
	public boolean isFilled() {
		return isFilled;
	}

	/**
	 * 客体の透明度を設定します。
	 *
	 * @param alpha 客体の透明度
	 */
	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 塗りの効果を設定します。
	 *
	 * @param filled 塗りの効果を使うのかどうかの可否
	 */
	@Override
	public void setFilled(boolean filled) {
		isFilled = filled;
	}

	/**
	 * 外枠の幅を返します。
	 * @return 外枠の幅
	 */
	@Override
	public int getRimWidth() {
		return rimWidth;
	}

	/**
	 * 外枠の幅を指定します。
	 * @param rimWidth 枠の幅
	 */
	@Override
	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	/**
	 * @see ICompareTempRectPresentation#isChangedOnlyPresentation()
	 */
    @Override
    public boolean isChangedOnlyPresentation() {
        return isChangedOnlyPresentation;
    }

    /**
     * @see ICompareTempRectPresentation#setChangedOnlyPresentation(boolean)
     */
    @Override
    public void setChangedOnlyPresentation(boolean isChangedOnlyPresentation) {
        this.isChangedOnlyPresentation = isChangedOnlyPresentation;
    }

}
