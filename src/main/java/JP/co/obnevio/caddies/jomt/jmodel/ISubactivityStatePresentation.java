package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;

/**
   サブアクティビティ状態プレゼンテーション・インターフェイス
 */
public interface ISubactivityStatePresentation extends
ISubmachineStatePresentation {

	/** DeMarcoスタイルのスター部分の大きさを指定します。 */
	public double SYMBOL_HEIGHT = 15.0;

    /** 45度をラジアンで表した角度 */
    public double ANGLE = 0.7853981633974483;

    /**
     * The two constants above are implicitly static final. ANGLE equals Math.PI / 4, which is
     * 0.7853981633974483, the 45 degrees its comment gives.
     */
    public Font getNameFont();

    public double getNameHeight();

    public double getNameWidth();

	public int getLineCount(String strName);

    /**
     *  DeMarcoStyle時　DFDProcessBox内のID表示用文字列を返します。
     * @return Process Box ID String
     */
    public String getDfdProcessBoxID();

	/**
	 * DeMarcoStyle時機能Operatorより表示用文字列を取得します。
	 *
	 * @return 機能操作文字列
	 */
	public String getDfdProcessBoxOperator();

	/**
     * DeMarcoStyle時ダイアグラム内外形をもった表示用のBoxのHeightを返します。
     * @return Process Box ID Height
     */
    public double getDfdProcessBoxIDHeight();

    /**
     * DeMarcoStyle時のオペレータ部分のHeightを返します。
     * @return Process Box Operator Height
     */
    public double getDfdProcessBoxOperatorHeight();

	/**
     * DeMarcoStyle時 DFD ID用表示文字列の行数を返します。
     * @return Process Box ID String 行数
     */
	public int getLineCountOfProcessBoxId();

	/**
	 * DeMarcoStyle時のオペレータ部分の行数を返します。
	 *
	 * @return オペレータ部分の行数
	 */
	public int getLineCountOfProcessBoxOperator();

	/**
	 * ID visibility uses a get and set pair, while operator visibility uses isOperatorVisible with
	 * setOperatorVisibility.
	 */
	public boolean getIdVisibility();

	/**
	 * ID部分の表示を設定します。 サブアクティビティ状態の機能IDのセッターです。
	 */
	public void setIdVisibility(boolean visible);

	public boolean isOperatorVisible();

	public void setOperatorVisibility(boolean visible);

	public IDeMarcoStyle getDeMarcoStyle();
}
