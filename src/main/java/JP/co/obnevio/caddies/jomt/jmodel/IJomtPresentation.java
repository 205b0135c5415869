package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.Font;
import java.util.List;
import java.util.stream.Collectors;

/**
 * JUDE プレゼンテーションモデル基底インターフェース
 *
 * @see JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation
 * @see Comparable
 */
public interface IJomtPresentation extends IUPresentation, Comparable {
    /**
     * 記法種別（通常）
     */
    public static final int NOTATION_NORMAL = 0;

    /**
     * 記法種別（アイコン）
     */
    public static final int NOTATION_ICON = 1;

    /**
     * 記法種別（カスタマイズされたアイコン）
     */
    public static final int NOTATION_CUSTOMIZED_ICON = 2;

    /**
     * アイコン描画領域の高さ
     */
    public static final double ICON_DEFAULT_HEIGHT = 20.0;

    /**
     * アイコン描画領域の幅
     */
    public static final double ICON_DEFAULT_WIDHT = 20.0;


    /**
     * 所属するコンテイナ取得
     *
     * @return 所属しているコンテナ
     * @exception
     * @see
     */
    public IUPresentation getCompositeParent();


    /**
     * The container (an IRectPresentation) is held apart from getCompositeParent (an
     * IUPresentation). setContainer and setCompositeParent change different links.
     */
    public IRectPresentation getContainer();


    public void setContainer(IRectPresentation container);

    /**
     * 座標をセットする
     *
     * @param Pnt2d p
     * @return
     * @exception
     * @see
     */
    public void setLocation(Pnt2d p);

    /**
     * 座標を取得する
     *
     * @param
     * @return Pnt2d
     * @exception
     * @see
     */
    public Pnt2d getLocation();


    public void setLocalMovement(Vec2d p);


    public Vec2d getLocalMovement();


    public void shiftLocalMovement(Vec2d v);


    public Pnt2d getMovedLocation();

    /**
     * Depth を設定する
     *
     * @param depth
     */
    public void setDepth(int depth);

    /**
     * String overload of setDepth, next to the int form above.
     */
    public void setDepth(String depth);

    public void updateClientDepth();

    /**
     * Separate from setDepth(int). updateClientDepth and setDepthDirectly are the other depth
     * entry points.
     */
    public void setSimpleDepth(int depth);

    /**
     * Depth を取得する
     *
     * @param
     * @return
     * @exception
     * @see
     */
    public int getDepth();

    /**
     * Depth の最小値を再帰的に取得する。
     *
     * @param
     * @return int
     * @exception
     * @see
     */
    default int getMinClientDepth() {
    	
        // stream() is called on this list, so getClients must not return null here.
        List clients = getClients();
        // The walk starts from this presentation's own depth. With no clients, the result is
        // simply getDepth().
        int minDepth = getDepth();
        
        // The list is raw, hence the unchecked cast. Clients that are not IJomtPresentation drop
        // out and never lower the minimum.
        List<IJomtPresentation> jomtClients = (List<IJomtPresentation>) clients.stream()
        		.filter(IJomtPresentation.class::isInstance)
        		.map(IJomtPresentation.class::cast)
        		.collect(Collectors.toList());
        
        for (IJomtPresentation p : jomtClients) {
            // Recursive, so clients of clients count too. For example, own depth 5 with clients at
            // 3 and 7, where the 7 has a client at 1, gives 1. The client relation must have no
            // cycles, or the recursion never ends.
            minDepth = Math.min(minDepth, p.getMinClientDepth());
        }
        // The result is never greater than getDepth().
        return minDepth;
    }

    public void setCompositeParent(IUPresentation p);


    public void move(Vec2d v);

    public String getStereotypeString();

    public String getStereotypeString(int textAlign);

    public String getStereotype();


    public UStereotype getStereotypeModel(int index);


    public UStereotype getStereotypeModel();

    public StereotypeDefinition getStereotypeDefinition();

    public boolean getConstraintVisibility();


    public void setConstraintVisibility(boolean visibility);

    /**
     * 制約を文字列表現にして返す。
     *
     * @return 制約文字列
     */
    public String getConstraintString();

    public String getConstraintString(int align);


    public String getConstraint();


    public UConstraint getConstraintModel(int index);


    public UConstraint getConstraintModel();


    /**
     * Plain bounds. IClassifierPresentation adds getBoundsRectWithParameter, which includes the
     * template parameter area.
     */
    public Rectangle2d getBoundsRect();


    public boolean isBelongToGroup();


    public void setGroup(ICompositeJomtPresentation p);


    public void unsetGroup();


    public ICompositeJomtPresentation getGroup();

    /**
     *
     *
     * @param
     * @return IJomtPresentation
     * @exception
     * @see
     */
    public IJomtPresentation getTopContainer();

    /**
     * このエレメントの含まれているコンテナを調べ、バウンダリー内に含まれているなら
     * コンテナのサイズを更新する。バウンダリー外に出ているならコンテナを開放する。
     *
     * @param
     * @return
     * @exception
     * @see
     * @see
     */
    public void resizeContainer();

    /**
     *
     *
     * @param parent IJomtPresentation
     * @return boolean
     * @exception
     * @see
     */
    public boolean isLegalParent(IJomtPresentation parent);


    public String getAliasName();

    /**
     * 記法種別を取得する。
     *
     * @param
     * @return 記法種別
     * @exception
     * @see
     */
    public int getNotationType();

    /**
     * 記法種別を更新する。
     *
     * @param notationType 記法種別
     * @return
     * @exception
     * @see
     */
    public void setNotationType(int notationType);

    /**
     * アイコンIDを取得する。
     *
     * @param
     * @return アイコンID
     * @exception
     * @see
     */
    public String getIconID();

    /**
     * アイコンIDを更新する。
     *
     * @param アイコンID
     * @return
     * @exception
     * @see
     */
    public void setIconID(String id);

    /**
     * アイコンIDで設定されたアイコンが有効か判断する。
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    public boolean isValidIcon();

    /**
     * 表示対象の可視化ステータス
     *
     * @param
     * @return boolean
     * @exception
     * @see
     */
    default boolean isVisible() {
        // Default is always visible. IMMBoundaryPresentation redeclares isVisible without a body,
        // so its implementations must decide for themselves.
        return true;
    }

    /**
     * ダイアグラム外に出ないように座標を調整する。
     */
    public void initPosition();

    /**
     * プロパティダイアログが閉じた際にアイコン表示に変更する場合にモデルを返す
     * 必要がある。
     *
     * @return モデル
     */
    public UModelElement getModelForIcon();

    /**
     * 一行のテキストから始点の合った合成された高さを返す(整数値)
     *
     * @param font   フォント
     * @param text   テキスト
     * @return double
     */
    public double getSingleLineHeight(Font font, String text);

    /**
     * セットされた幅で指定されたテキストの高さを返す(整数値)
     *
     * @param font   フォント
     * @param text   テキスト
     * @param width  幅
     * @return double
     */
    public double getMultiLineHeight(Font font, String text, double width);


    /**
     * Redeclared from a supertype so that it is part of this interface's contract.
     */
    @Override
    public void setDefaultColor();


    /**
     * By default no definition note is shown. Implementations that have one override this together
     * with getDefinitionModel.
     */
    default boolean getDefinitionNoteVisibility() {
        return false;
    }


    /**
     * Default null. Callers must allow for a missing definition model.
     */
    default UModelElement getDefinitionModel() {
        return null;
    }


    /**
     * The per-model variant defaults to false as well, whatever vse is passed.
     */
    default boolean getDefinitionNoteVisibility(UModelElement vse) {
        return false;
    }

}
