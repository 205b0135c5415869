package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
  * タイミングダイアグラムの実行状態を表す(縦)線分プレゼンテーションのインターフェイスです。
  */
public interface IStateLinePresentation extends IRectPresentation {

	/**
	 * このＳｔａｔｅ Ｌｉｎｅ Ｐｒｅｓｅｎｔａｔｉｏｎの上に重なっているライフライン・プレゼンテーションを返します。
	 *
	 * @return ライフライン・プレゼンテーション
	 */
	public ILifelinePresentation getLifelinePresentation();

	/**
	 * このStateLine Presentationのローカルステイト条件プレゼンテーションを返します。
	 */
	public ILabelPresentation getStateConditionPresentation();

	/**
	 * ステイトラインプレゼンテーションの始点の時刻を表した時刻表示プレゼンテーションを返します。
	 */
	public ITimeUnitPresentation getTimeUnitPresentation();

	/**
	 * ステイトラインプレゼンテーションの同じクラスにある、すぐ手前にあるステイトラインプレゼンテーションを返します。<BR>
	 * <B>移動前のステイトラインは考慮されません。</B><BR>
	 */
	public IStateLinePresentation getPrevious();

	/**
	 * ステイトラインプレゼンテーションの同じクラスにある、すぐ後ろにあるステイトラインプレゼンテーションを返します。<BR>
	 * <B>移動後のステイトラインは考慮されません。</B><BR>
	 * <BR>
	 *
	 * @return 次に続く Ｓｔａｔｅ Ｌｉｎｅ Ｐｒｅｓｅｎｔａｔｉｏｎ
	 */
	public IStateLinePresentation getNext();

	/**
	 * 同じ Lifeline にある離れた別のアクティベーションと接続している場合、その合間のアクティベーションと接続していない<BR>
	 * 連続した Activation かどうかを返します。
	 */
	public boolean isContinuous();

	/**
	 * This is not inherited from IPolyLinePresentation. This type extends IRectPresentation and
	 * declares getPoints itself.
	 */
	public Pnt2d[] getPoints();
}
