/*
 * Declares a subsystem presentation that extends the specification, package, realization and
 * operation container types. It keeps two element lists, specifications and realizations, each
 * with add, remove, clear and get. Beside a detail visibility flag, it exposes block geometry:
 * name block sizes, boundary lines, creation and resize rectangles, and the size and location of
 * the operation block. Operation text is measured through a maximum width, a dummy drawing string
 * and info lists.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

public interface ISubsystemPresentation extends ISpecificationContainer, IPackagePresentation,IRealizationContainer,IOperationContainer,IDrawableElement {

	/**
	 * Both element lists are returned as raw Lists and take IJomtPresentation entries, so
	 * specifications and realizations share one element type.
	 */
	public List getAllSpecificationElements();

	public void addSpecificationElement(IJomtPresentation specification);

	public void removeSpecificationElement(IJomtPresentation specification);

	public void removeAllSpecificationElements();

	public List getAllRealizationElements();

	public void addRealizationElement(IJomtPresentation realization);

	public void removeRealizationElement(IJomtPresentation realization);

	public void removeAllRealizationElements();

	/**
	 * A visibility-kind flag with its own getter and setter, separate from the detail flag below.
	 */
	public void setVisibilityKindVisibility(boolean visibilityKindVisibility);

	public boolean getVisibilityKindVisibility();

	/**
	 * インターセクションを取得します。
	 */
	public Pnt2d getIntersection();

	/**
	 * インターセクションを保持させます。
	 */
	public void setIntersection(Pnt2d intersection);

	/**
	 * 詳細情報の表示・非表示フラグを取得します。
	 */
	public boolean getDetailVisibility();

	/**
	 * 詳細情報の表示・非表示フラグを設定します。
	 */
	public void setDetailVisibility(boolean detailVisibility);

	/**
	 * インターフェース名プレゼンテーション・ブロック幅を返します。
	 */
	public double getSpecBlockNameWidth();

	/**
	 * インターフェース名プレゼンテーション・ブロック高さを返します。
	 */
	public double getSpecBlockNameHeight();

    /**
     * 実現名プレゼンテーション・ブロック幅を返します。
     */
    public double getRealBlockNameWidth();

    /**
     * 実現名プレゼンテーション・ブロック高さを返します。
     */
    public double getRealBlockNameHeight();

	/**
	 * Takes either just the element or an explicit Pnt2d together with the element.
	 */
	public void addElementsDueToLocation(IJomtPresentation pe);

	public void addElementsDueToLocation(Pnt2d location, IJomtPresentation pe);

	/**
	 * ヘッドプレゼンテーションの名前部分の高さを返します。
	 */
	public double getHeadNameBlockHeight();

	/**
	 * 仕様ブロックの境界線を返します。
	 */
	public Line2d getSpecificationBlockLine();

	/**
	 * 実現ブロックの境界線を返します。
	 */
	public Line2d getRealizationBlockLine();

	/**
	 * Operation block width and height each have both a default getter and a current getter.
	 */
	public double getDefaultOperationBlockWidth();

	public double getOperationBlockWidth();

    public double getDefaultOperationBlockHeight();

    public double getOperationBlockHeight();

	/**
	 * The operation block location and the realization block location at the end of the file are
	 * both returned as Pnt2d.
	 */
	public Pnt2d getOperationBlockLocation();

    /**
     * メソッドの最大幅を取得します
     */
    public double getMethodMaxWidth();

	/**
	 * 線の引き直しの際に、JMTdependencyLinkに見せかけるためのdummy文字列を返す。属性の表示非表示でwidthを判断するため。
	 */
	public String getDummyDrawingMethodStr(List elements);

	/**
	 * 操作の表示情報のリストを返します。
	 */
	public List getOperationInfos();

	/**
	 * 複数行文字列を矩形で取得します
	 */
	public Rectangle2d getInternalBlockRect(List oplist);

	/**
	 * Returns the count of static operations as an int.
	 */
	public int getNumOfStaticOp();

	/**
	 * 詳細表示のときの実現等を作成するための四角形を取得します。
	 */
	public Rectangle2d getRectToCreateRealizationElements();

	/**
	 * 詳細表示のときのインターフェイスを作成するための四角形を取得します。
	 */
	public Rectangle2d getRectToCreateSpecificationElements();

	/**
	 * インターフェースリサイズする四角形を取得
	 */
	public Rectangle2d getSpecificationResizeRect();

	/**
	 * 実現リサイズする四角形を取得
	 */
	public Rectangle2d getRealizationResizeRect();

	public Pnt2d getRealizationBlockLocation();
}
