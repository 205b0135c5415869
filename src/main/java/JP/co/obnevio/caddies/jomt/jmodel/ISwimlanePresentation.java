/*
 * Declares a swimlane presentation bound to a UPartition. Neighbors are reached through previous
 * and next lane getters and setters, and insert methods add a lane before or after this one. Size
 * is given as span and length, each with a minimum and a default, and a horizontal flag records
 * orientation. Lanes hold contents and a name block height, and they move through move, which
 * takes flags for sub lanes, contents and super lanes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.util.List;

public interface ISwimlanePresentation extends ILabelPresentation {

	/**
	 * プレゼンテーションに対応するパーティションのゲッターです。
	 */
	public UPartition getPartition();

    /**
     * TEST用
     */
    public String getLabelForDBTest();

    /**
     * スイムレーン内に要素が有るかどうかを返します。<br>
     *
     */
    public boolean hasContents();

    /**
     * アクティビティが移動可能なスイムレーンか判断します。<br>
     * @return boolean trueの場合は移動可能とみなします。
     */
    public boolean isMovableTarget(UStateVertex activity);

    /**
     * Contents come back as a raw List, so callers cast each element.
     */
    public List getContents();

    public ISwimlanePresentation getPreviousLane();

    public ISwimlanePresentation getNextLane();

    public void setPreviousLane(ISwimlanePresentation lane);

    public void setNextLane(ISwimlanePresentation lane);

    public void insertPreviousLane(ISwimlanePresentation lane);

    public void insertNextLane(ISwimlanePresentation lane);

	/**
	 * 自分を削除する前処理を行います。<br>
	 *
	 */
    public void preRemove();

    public List resetArray(UPartition partition);

    public boolean isHorizontal();

    /**
     * スイムレーンの配置の違いを設定します。
     * 縦方向にわかれている場合はtrue/横方向にわかれている場合はfalse
     */
    public void setHorizontal(boolean horizontal);

	/**
	 * Length and span each have a getter and a setter here, plus minimum and default getters
	 * below. getMinWidth and getMinHeight are also overridden, so a lane gives minimums both ways.
	 */
	public double getLength();

	/**
	 * ＪｏｍｔＳｗｉｍｌａｎｅＰｒｅｓｅｎｔａｔｉｏｎのスイムレーンの方向（縦方向、横方向）に対して垂直方向の長さを設定します。
	 *
	 */
	public void setLength(double length);

	public double getSpan();

	/**
	 * スイムレーンの方向（縦方向、横方向）の長さを設定します。
	 *
	 */
	public void setSpan(double span);

	public double getMinSpan();

    /**
     * スイムレーンの限界の大きさを取得します。
     *
     */
	public double getMinLength();

	/**
	 * スイムレーンの限界の大きさを取得します。
	 */
	@Override
	public double getMinWidth();

	/**
     * スイムレーンの限界の大きさを取得します。
     */
	@Override
	public double getMinHeight();

	/**
	 * Defaults for span and length are separate from the minimums above.
	 */
	public double getDefaultSpan();

	public double getDefaultLength();

	/**
	 * スイムレーン名部分の高さを取得します。
	 */
	public double getMyNameBlockHeight();

    /**
     * スイムレーン名部分の幅を取得します。<br>
     * スイムレーンの名前は、ダイアグラム上表示されず<br>
     * Resize処理のサイズ決める際などに使われる補助的な処理が行われます。
     *
     * @return スイムレーン名部分の幅
     */
    public double getMyNameBlockWidth();

	/**
	 * This name block height has a setter and resetNameBlockHeight, unlike getMyNameBlockHeight,
	 * which has neither.
	 */
	public double getNameBlockHeight();

    /**
     * スイムレーン名部分の高さを設定します。
     *
     * @param height
     *            高さ
     */
    public void setNameBlockHeight(double height);

    /**
     * 自身および、自身が属すレーンおよび子レーンを含め、自身と同じレベルにあるすべてのレーンを移動させます。<br>
     @param vec 移動量
     @param withSub 子レーンと同一に移動させるか
     @param withContents レーンの中身と同一に移動させるか
     @param withSuper 親レーンと同一に移動させるか
     */
    public void move(Vec2d vec,boolean withSub,boolean withContents,boolean withSuper);

	public boolean isDimension();

	public boolean isTop();

	/**
	 * スイムレーンが修正不可能なサイズのダイアグラムへ移動される場合、<br>
	 * 本来のスイムレーンとして表示し直すための、再設定を行います。<br>
	 * ｘ、ｙ、ｗ、ｈを変更します。<br>
	 */
	public void changeSuperPartitionNameBlockHeight();

	/**
	 * ADD_GRAPHで利用されます。<br>
	 */
	public void resize(String type, ISwimlanePresentation addedLane);

	/**
	 * Returns one sub lane, the first, rather than a list.
	 */
	public ISwimlanePresentation getFirstSubSwimlane();

	/**
	 * Takes a Vec2d like move but no flags.
	 */
	public void moveContents(Vec2d actualMoveVec);

	public void resetNameBlockHeight();

	/**
	 * Takes a Pnt2d and, unlike move, has no flags for sub lanes.
	 */
	public void setLocationWithoutMoveSub(Pnt2d pnt);

	public Rectangle2d getInnerRect();
}
