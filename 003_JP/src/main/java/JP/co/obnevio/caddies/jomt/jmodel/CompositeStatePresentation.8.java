package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {
    /**
     * These are offsets of the dividers from the location, in order. An empty array means there
     * are no regions of that kind, and it is never null after loading.
     */
    private double[] horizontalRegionOffsets = new double[0];
    
    private double[] verticalRegionOffsets = new double[0];
    
    /**
     * setDepth から自身の通知を行っている間だけ true になります。
     */
    private transient boolean settingDepth = false;

    /**
     * Transient, reset to -1 in readObject.
     */
    private transient int lastConnectionPointCountForAutoresize = -1;

    private transient boolean freezeNextOwnConnectionPointResize;

    private transient boolean appendRegionResizePending;

    private transient boolean autoresizeEnableTightenPending;

    @Override
    public Rectangle2d getResizeRect() {
        Rectangle2d bounds = getInternalBodyBlockRect();

        Pnt2d loc = getLocation();
        double w = getAutoResize() ? getDefaultWidth() : getWidth();
        double h;

        // With a tightened orthogonal state that has several regions, only the label minimum is
        // kept as the height floor, so the regions and their content decide the rest.
        if (applyOrthogonalKeepCenterFalseTighten()
                && (getHorizontalRegionSize() > 1 || getVerticalRegionSize() > 1)) {
            h = getCompositeStateLabelMinHeight();
        } else if (getAutoResize()) {
            h = getDefaultHeight();
        } else {
            h = Math.max(getMultiHeight(), getHeight());
        }

        int verticalRegionSize = getVerticalRegionSize();
        if (verticalRegionSize > 1) {
            // Leave room to the right of the last vertical region divider
            Rectangle2d region = getRegionBoundsRect(verticalRegionSize - 2);
            // Example: the last divider region ends at x 300 and getMinX is 100, so w becomes at
            // least 250.
            w = Math.max(w, region.getMaxX() + 50 - getMinX());
        }

        // A zero width means there is no inner content, so the box is just the location with the
        // floor size.
        if (bounds.getWidth() == 0) {
            bounds.setRect(loc.x, loc.y, w, h);
        } else {
            if (!getAutoResize()) {
                double loc_x = Math.min(loc.x, bounds.getX());
                // A non-orthogonal state keeps 10 above its content. An orthogonal one does not.
                double loc_y = !getCompositeState().isOrthogonal() ?
                        Math.min(loc.y, bounds.getY() - 10) : Math.min(loc.y, bounds.getY());

                double width = Math.max(
                        (loc.x + getWidth()), (bounds.getX() + bounds.getWidth()));
                double height = Math.max(
                        (loc.y + getHeight()), (bounds.getY() + bounds.getHeight()));

                // This turns the far edges into a size measured from the new origin. Example:
                // loc.x 100, width 200, bounds 80..230 gives loc_x 80 and width 300 - 80 = 220.
                width -= loc_x;
                height -= loc_y;
                width = Math.max(width, w);
                height = Math.max(height, h);

                bounds.setRect(loc_x, loc_y, width, height);

            } else {
                double bxb = bounds.getX();
                // NaN means there are no subvertex presentations, and then the edge is left as it
                // is. Otherwise a 10 margin is kept beyond the children.
                double bdb = resolveMinSubvertexPresentationLocX();
                if (!Double.isNaN(bdb)) {
                    bxb = Math.min(bxb, bdb - 10);
                }

                double bxe = bounds.getMaxX();
                double bys = resolveMaxSubvertexPresentationMaxX();
                if (!Double.isNaN(bys)) {
                    bxe = Math.max(bxe, bys + 10);
                }

                double byb = bounds.getY();
                double bye = bounds.getMaxY();

                if (shouldKeepCenter()) {
                    double baseBxb = bxb;
                    double baseBxe = bxe;
                    double baseByb = byb;
                    double baseBye = bye;
                    if (getCompositeState().isOrthogonal()) {
                        if (verticalRegionOffsets.length > 0) {
                            baseBxb = Math.min(
                                    baseBxb, loc.x + verticalRegionOffsets[0] - 50);
                            baseBxe = Math.max(
                                    baseBxe,
                                    loc.x + minOuterWidthForVerticalRegionLayout(loc.x));
                        }

                        if (horizontalRegionOffsets.length > 0) {
                            baseByb = Math.min(baseByb,
                                    loc.y
                                            + horizontalRegionOffsets[0]
                                            - (getHeaderHeight() + 27));
                            baseBye = Math.max(
                                    baseBye,
                                    loc.y + minOuterHeightForHorizontalRegionLayout(loc.y));
                        }
                    }
                    double oxr = Math.max(0, loc.x - baseBxb);
                    double oxs = Math.max(0, baseBxe - (loc.x + getWidth()));
                    double oyr = Math.max(0, loc.y - baseByb);
                    double oys = Math.max(0, baseBye - (loc.y + getHeight()));

                    // The larger overhang is used on both sides. Example: loc.x 100, width 200,
                    // baseBxb 80, baseBxe 330 gives oxr 20 and oxs 30, so 30 is used, marginX is
                    // 60, w is at least 260 and the left edge is 70.
                    oxr = Math.max(oxr, oxs);
                    oys = Math.max(oyr, oys);
                    double marginX = 2 * oxr;
                    w = Math.max(w, getWidth() + marginX);
                    double marginY = 2 * oys;
                    h = Math.max(h, getHeight() + marginY);

                    // Keep-center mode grows the box by the same amount on both sides of the
                    // current box, so its centre stays put. Returning here skips RectangleLayout
                    // and the tighten pass.
                    bounds.setRect(loc.x - marginX / 2, loc.y - marginY / 2, w, h);
                    return bounds;
                }
                Rectangle2d r = new Rectangle2d();
                // r receives the layout of the current box, the content extents and the label
                // minimum size.
                RectangleLayout.layout(
                        loc.x,
                        loc.y,
                        loc.x + getWidth(),
                        loc.y + getHeight(),
                        bxb,
                        byb,
                        bxe,
                        bye,
                        getCompositeStateLabelMinWidth(),
                        getCompositeStateLabelMinHeight(),
                        r);
                // From here on byb, bdb, bxe and bys hold the left, top, right and bottom of the result.
                byb = r.getX();
                bdb = r.getY();
                bxe = r.getMaxX();
                bys = r.getMaxY();

                // The tighten pass overwrites the edges RectangleLayout produced, using the region
                // stripes and the offset dividers. It runs only when the tighten flag is on and
                // shrinking is not suppressed.
                if (applyOrthogonalKeepCenterFalseTighten()
                        && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
                    if (horizontalRegionOffsets.length > 0) {
                        UCompositeState topRegion = getHorizontalRegion(0);
                        UCompositeState bottomRegion =
                                getHorizontalRegion(getHorizontalRegionSize() - 1);
                        if (topRegion != null && bottomRegion != null) {
                            Rectangle2d topStripeContent =
                                    getTopRegionStripeContentBlockRect(topRegion.getSubvertexes());
                            Rectangle2d bottomStripeContent =
                                    getRegionStripeContentBlockRect(bottomRegion.getSubvertexes());
                            Rectangle2d inner = getInnerContentUnionForTightenEligibility();

                            // Both outer regions have content: the top and left edges come from
                            // the inner content, and the bottom is at least 27 below the last
                            // horizontal divider.
                            if (topStripeContent.getHeight() > 0
                                    && bottomStripeContent.getHeight() > 0) {
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = inner.getX();
                                bdb = inner.getY();
                                double geoBottom =
                                        loc.y
                                                + horizontalRegionOffsets[
                                                        horizontalRegionOffsets.length - 1]
                                                + 27.0d;
                                bys = Math.max(b.getMaxY(), geoBottom);
                            } else if (topStripeContent.getHeight() > 0
                                    && bottomStripeContent.getHeight() <= 0) {
                                // The bottom region is empty: extend below the current content
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = inner.getX();
                                bdb = inner.getY();
                                bys = b.getMaxY() + 27.0d;
                            } else if (topStripeContent.getHeight() <= 0) {
                                double prevTightTop
                                        = loc.y + horizontalRegionOffsets[0] - (getHeaderHeight() + 27.0d);
                                // The top edge never goes above the current location.
                                bdb = Math.max(loc.y, prevTightTop);
                                double geoBottom =
                                        loc.y
                                                + horizontalRegionOffsets[
                                                        horizontalRegionOffsets.length - 1]
                                                + 27.0d;
                                bys =
                                        Math.max(
                                                Math.max(getInternalBodyBlockRect().getMaxY(), geoBottom),
                                                loc.y + minOuterHeightForHorizontalRegionLayout(loc.y));
                            }
                        }
                    }
                    if (verticalRegionOffsets.length > 0) {
                        UCompositeState leftRegion = getVerticalRegion(0);
                        UCompositeState rightRegion = getVerticalRegion(getVerticalRegionSize() - 1);
                        if (leftRegion != null && rightRegion != null) {
                            Rectangle2d leftRegionStripeContent =
                                    getRegionStripeContentBlockRect(leftRegion.getSubvertexes());
                            Rectangle2d rightRegionStripeContent =
                                    getRegionStripeContentBlockRect(rightRegion.getSubvertexes());

                            if (leftRegionStripeContent.getWidth() > 0
                                    && rightRegionStripeContent.getWidth() > 0) {
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = b.getX();
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1]
                                                + 50.0d;
                                bxe = Math.max(b.getMaxX(), geoRight);
                            } else if (leftRegionStripeContent.getWidth() > 0
                                    && rightRegionStripeContent.getWidth() <= 0) {
                                // The right region is empty: keep the left edge at or right of the location.
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = Math.max(loc.x, b.getX());
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1]
                                                + 50.0d;
                                bxe = Math.max(b.getMaxX(), geoRight);
                            } else if (leftRegionStripeContent.getWidth() <= 0) {
                                double geoLeft = loc.x + verticalRegionOffsets[0];
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1];
                                byb = geoLeft - 50.0d;
                                bxe = Math.max(Math.max(getInternalBodyBlockRect().getMaxX(), geoRight + 50.0d),
                                        byb + minOuterWidthForVerticalRegionLayout(byb));
                            }
                        }

                        // Only vertical regions: fit the top and bottom edges to the inner content.
                        if (horizontalRegionOffsets.length == 0) {
                            Rectangle2d inner = getInnerContentUnionForTightenEligibility();
                            if (inner.getHeight() > 0) {
                                double childMinY = resolveMinSubvertexPresentationLocY();
                                double treeMinY = inner.getMinY();
                                if (!Double.isNaN(childMinY)) {
                                    treeMinY = Math.min(treeMinY, childMinY);
                                }
                                // Math.max means this can only lower the top edge, never raise it.
                                // Child locations count too, because they may sit above the inner
                                // union.
                                bdb = Math.max(
                                        bdb, treeMinY - getHeaderHeight());
                                bys = Math.max(bys, inner.getMaxY());
                            }
                        }
                    }
                }
                // The tightened box is never smaller than the w and h floors worked out above.
                double nw = Math.max(bxe - byb, w);
                double nh = Math.max(bys - bdb, h);
                bounds.setRect(byb, bdb, nw, nh);
            }
        }
        return bounds;
    }

    protected double getMultiHeight() {
        // The label height plus 5 and 3 of padding, the actions and the stereotypes. The result is
        // then raised to the inner content height, the region space and getMinHeight.
        double r =
                5.0
                        + getWrappedLabelHeight(getName())
                        + 3.0
                        + getActionBlockHeight()
                        + getStereotypesHeight();
        r = Math.max(r, getInternalBodyBlockRect().getHeight());
        int horizontalRegionSize = getHorizontalRegionSize();
        if (horizontalRegionSize > 1) {
            // Leave room below the last horizontal region divider
            Rectangle2d region = getRegionBoundsRect(horizontalRegionSize - 2);
            // Example: the region ends at y 400 and getMinY is 100, so the height is at least 327.
            r = Math.max(r, region.getMaxY() + 27 - getMinY());
        }
        return Math.max(r, getMinHeight());
    }

    /**
     * プレゼンテーションの幅を返します。
     */
    @Override
    public double getResizeWidth() {
        return getResizeRect().getWidth();
    }

    /**
     * プレゼンテーションの高さを返します。
     */
    @Override
    public double getResizeHeight() {
        return getResizeRect().getHeight();
    }

    /**
     * アクションリストの最大幅を返します
     * 
     * @return アクションリストの最大幅
     */
    @Override
    public double getActionMaxWidth() {
        double ret = 0;
        double width = 0;
        List list = this.getAllActionInfos();
        for (int i = 0; i < list.size(); ++i) {
            width = 0;
            String tmp = CompositeStatePresentation.getDummyDrawingActionStr((String[]) list.get(i));
            // With auto-resize the string is measured as one line. Otherwise the widest line is
            // measured. An empty list gives 0.
            if (this.getAutoResize()) {
                width = FontUtils.measureWidth(getFont(), tmp);
            } else {
                width = FontUtils.measureMaxLineWidth(getFont(), tmp);
            }
            if (width > ret) {
                ret = width;
            }
        }
        return ret;
    }

    /**
     * 持っているActionInfoのリストを返す
     * 
     * @return ActionInfoのリスト
     */
    @Override
    public List getAllActionInfos() {
        // The model must be a UCompositeState, or the cast throws.
        UState sModel = (UCompositeState) model;
        // Entry, do and exit come first, then the internal transitions. Each entry is {trigger,
        // guard, action} and holds null where a part is missing.
        List ret = new ArrayList(1);
        this.createEntryExitDoActionInfos(sModel, ret);
        // 内部遷移を設定
        List internals = sModel.getInternalTransition();
        String[] temp;
        for (int i = 0; i < internals.size(); i++) {
            temp = new String[3];
            UTransition uTrans = (UTransition) internals.get(i);
            if (uTrans.getTrigger() != null) {
                temp[0] = uTrans.getTrigger().getNameString();
            }
            if (uTrans.getGuard() != null) {
                temp[1] = uTrans.getGuard().getNameString();
            }
            if (uTrans.getEffect() != null) {
                temp[2] = uTrans.getEffect().getNameString();
            }
            ret.add(temp);
        }
        // The list is read-only, but the arrays in it are not.
        return Collections.unmodifiableList(ret);
    }

    /**
     * The guard slot is always null here, and the order is always entry, do, exit.
     */
    private static void createEntryExitDoActionInfos(UState cModel,
                                                     List ret) {
        // エントリーアクションを設定
        if (cModel.getEntry() != null) {
            String[] temp = new String[3];
            temp[0] = "entry";
            temp[1] = null;
            temp[2] = cModel.getEntry().getNameString();
            ret.add(temp);
        }
        // do/アクションを設定
        if (cModel.getDoActivity() != null) {
            String[] temp = new String[3];
            temp[0] = "do";
            temp[1] = null;
            temp[2] = cModel.getDoActivity().getNameString();
            ret.add(temp);
        }
        // 終了アクションを設定
        if (cModel.getExit() != null) {
            String[] temp = new String[3];
            temp[0] = "exit";
            temp[1] = null;
            temp[2] = cModel.getExit().getNameString();
            ret.add(temp);
        }
    }

    /**
     * 配置用のダミーアクション文字列を返します。<br>
     * entry / exit / do アクション、または内部遷移の情報から組み立てます。
     * 
     * @return　配置用のダミーアクション文字列
     */
    public static String getDummyDrawingActionStr(String[] strs) {
        // strs needs at least three elements. Example: {"entry", null, "init"} gives "entry /
        // init", and {"ev", "x>0", ""} gives "ev [x>0]".
        String trigger = strs[0];
        String guard = strs[1];
        String action = strs[2];
        StringBuilder result = new StringBuilder();
        if (trigger != null) {
            result.append(trigger);
        }
        if (guard != null && !guard.equals("")) {
            result.append(" [");
            result.append(guard);
            result.append("]");
        }
        if (action != null && !action.equals("")) {
            result.append(" / ");
            result.append(action);
        }
        return result.toString();
    }
    
    /**
     * アクションの数を返します。
     */
    @Override
    public int getNumOfAction() {
        UCompositeState cModel = (UCompositeState) getModel();
        int tmp = 0;
        if (cModel.getEntry() != null) {
            tmp++;
        }
        if (cModel.getExit() != null) {
            tmp++;
        }
        if (cModel.getDoActivity() != null) {
            tmp++;
        }
        // This matches the number of entries getAllActionInfos returns.
        return tmp + cModel.getInternalTransition().size();
    }

    /**
     * 深さを設定します。
     * 
     */
    @Override
    public void setDepth(int depth) {
        super.setDepth(depth);

        // The flag is true only while this state notifies its observers about itself.
        settingDepth = true;
        notifyObservers(null);
        settingDepth = false;

        // 関連の遷移プレゼンテーションの深さを設定
        UCompositeState cModel = getCompositeState();
        // Without a composite model, nothing below this state is changed.
        if (cModel == null) {
            return;
        }
        setTransitionDepth(cModel);
        // ノート接続の深さを設定
        setNoteAnchorDepth(cModel);

        List subs = getSubVertexes();
        if (subs.isEmpty()) {
            return;
        }
        List pres = getPresentations(subs);
        List subPres = JomtPresentation.getDeeperOrderedPresentations(pres);

        for (int i = 0; i < subPres.size(); i++) {
            IJomtPresentation pre = (IJomtPresentation) subPres.get(i);

            // The children are renumbered below this state in list order. Example: depth 10 with
            // three children gives 9, 8 and 7.
            pre.setDepth(getDepth() - (i + 1));

            UModelElement me = pre.getModel();
            if (me instanceof UCompositeState) {
                // Only composite children are notified here and get their transitions and anchors
                // updated.
                pre.notifyObservers(null);

                setTransitionDepth((UCompositeState) me);
                // ノート接続の深さを設定
                setNoteAnchorDepth((UCompositeState) me);
            }
        }
    }

    @Override
    public void setDepthDirectly(int depth) {
        super.setDepth(depth);
    }
    
    /**
     * @param subs
     * @return プレゼンテーションのリスト
     */
    private List getPresentations(List subs) {
        List ret = new ArrayList();
        for (int i = 0; i < subs.size(); i++) {
            UStateVertex sv = (UStateVertex) subs.get(i);
            // Only the first presentation of each vertex is used, and only if it is a state vertex
            // presentation.
            if (sv.getPresentations().isEmpty()) {
                continue;
            }
            Object obj = sv.getPresentations().get(0);
            if (!PresentationUtil.isStateVertexPresentation(obj)) {
                continue;
            }
            ret.add((IJomtPresentation) obj);
        }
        return ret;
    }

    /**
     * モデル間のアンカーのdepthを設定します。
     */
    private void setNoteAnchorDepth(UModelElement cModel) {
        // The anchor depth follows the first presentation of the model. Anchors with no target are
        // skipped.
        if (cModel.getPresentations().isEmpty()) {
            return;
        }
        IStateVertexPresentation pre =
            (IStateVertexPresentation) cModel.getPresentations().get(0);
        int depth = pre.getDepth();
        List list = pre.getDiagram().getPresentations();
        for (Object object : list) {
            if (object instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation aPre =
                    (INoteAnchorPresentation) object;
                if (aPre.getTargetPresentation() == null) {
                    continue;
                }
                if (aPre.getTargetPresentation().getModel() == cModel) {
                    aPre.setDepth(depth);
                    aPre.notifyObservers(null);
                }
            }
        }
    }

    /**
     * 関連の遷移プレゼンテーションの深さを設定します。
     * 
     * @param cModel 複合状態モデル
     */
    @Override
    public void setTransitionDepth(UStateVertex cModel) {
        // A vertex without a presentation leaves its transitions untouched.
        if (cModel.getPresentations().isEmpty()) {
            return;
        }
        IStateVertexPresentation pre =
            (IStateVertexPresentation) cModel.getPresentations().get(0);
        int depth = pre.getDepth();

        setIncomingsAndOutgoingsDepth(depth, cModel.getOutgoings());
        setIncomingsAndOutgoingsDepth(depth, cModel.getIncomings());
        return;
    }
    
    /**
     * 関連の遷移プレゼンテーションの深さを設定します。
     *
     * @param depth 深さの値
     * @param directions
     */
    @Override
    public void setIncomingsAndOutgoingsDepth(int depth, List directions) {
        if (directions.isEmpty()) {
            return;
        }
        // This iterates over an array copy, not the live list.
        Object[] dirs = directions.toArray();
        for (int i = 0; i < dirs.length; i++) {
            UTransition transition = (UTransition) dirs[i];
            List pres = transition.getPresentations();
            if (pres.isEmpty()) {
                continue;
            }
            ITransitionPresentation tp =
                (ITransitionPresentation) pres.get(0);
            // Depth is only ever lowered here, so a transition joining a shallow and a deep state
            // keeps the smaller value. Example: a transition at 5 with a state at 7 stays at 5.
            tp.setDepth(Math.min(tp.getDepth(), depth));
            tp.notifyObservers(null);
        }
    }

    /**
     * 位置を移動します。
     * 
     * @param delta 移動量
     */
    @Override
    public void move(Vec2d delta) {
        super.move(delta);

        UCompositeState cModel = getCompositeState();
        // The children are moved by the same delta so they stay at the same place inside the
        // state.
        moveSubvertexes(delta, cModel);
    }

    /**
     * 位置を移動します。
     * 
     * @param delta 移動量
     * @param cModel 複合状態モデル
     */
    private void moveSubvertexes(Vec2d delta, UCompositeState cModel) {
        List subs = new ArrayList();
        // In an orthogonal state the direct children are regions, so their subvertexes are moved
        // instead. Other children are moved as they are.
        if (cModel.isOrthogonal()) {
            for (Object object : cModel.getSubvertexes()) {
                if (object instanceof UCompositeState) {
                    UCompositeState comp =
                        (UCompositeState) object;
                    subs.addAll(comp.getSubvertexes());
                } else {
                    subs.add(object);
                }
            }
        } else {
            subs.addAll(cModel.getSubvertexes());
        }

        for (Object object : subs) {
            UStateVertex sv = (UStateVertex) object;
            List pre = sv.getPresentations();
            if (pre.isEmpty()) {
                continue;
            }
            IJomtPresentation jomtPre =
                (IJomtPresentation) pre.get(0);
            jomtPre.move(delta);
        }
    }

    private void readObject(ObjectInputStream aStream)
        throws IOException, ClassNotFoundException {

        // Older streams may have no offsets. Replacing null with empty arrays keeps the length
        // checks in getResizeRect working.
        aStream.defaultReadObject();
        // リージョンオフセットを補正します。
        if (horizontalRegionOffsets == null) {
            horizontalRegionOffsets = new double[0];
        }
        if (verticalRegionOffsets == null) {
            verticalRegionOffsets = new double[0];
        }
        // The transient auto-resize state starts fresh after loading. -1 means no connection point
        // count has been recorded yet.
        lastConnectionPointCountForAutoresize = -1;
        freezeNextOwnConnectionPointResize = false;
        appendRegionResizePending = false;
        autoresizeEnableTightenPending = false;
    }

    /**
     * 水平区画オフセットを設定します。
     * 
     */
    @Override
    public void setHorizontalRegionOffsets(double[] regions) {
        // Content shifts with the dividers unless auto-resize is on and the geometric centre is
        // preserved.
        setHorizontalRegionOffsets(
                regions,
                !getAutoResize() || !preserveGeometricCenterOnResize());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHorizontalRegionOffsets(
        double[] horizontalRegionOffsets,
        boolean shiftRegions) {
        setChanged();
        // The old array is kept only to work out deltas. The given array is stored by reference,
        // not copied.
        double[] oldOffsets = this.horizontalRegionOffsets;
        // 水平区画の追加、削除をサポートするのでオフセットを上書きする
        this.horizontalRegionOffsets = horizontalRegionOffsets;

        // shiftRegions が true で区画数が変わらないときだけ、各区画の内容をオフセットの差分だけ移動する
        if (shiftRegions && oldOffsets.length == horizontalRegionOffsets.length) {
            for (int i = 0; i < oldOffsets.length; i++) {
                double dy = horizontalRegionOffsets[i] - oldOffsets[i];
                // Offset i is the divider above region i + 1, so a change moves that region's
                // content. Example: an old offset of 100 and a new one of 130 move region i + 1
                // down by 30.
                moveSubvertexes(
                        new Vec2d(0.0, dy),
                        getHorizontalRegion(i + 1));
            }
        }
    }

    /**
     * 水平区画オフセットを返します。
     */
    @Override
    public double[] getHorizontalRegionOffsets() {
        // This returns the internal array itself, so changes to it alter the layout without
        // setChanged.
        return horizontalRegionOffsets;
    }

    /**
     * 垂直区画オフセットを設定します。
     * 
     */
    @Override
    public void setVerticalRegionOffsets(double[] verticalRegionOffsets) {
        // The same shift rule as for horizontal regions.
        setVerticalRegionOffsets(
                verticalRegionOffsets,
                !getAutoResize()
                        || !preserveGeometricCenterOnResize());
    }
}
