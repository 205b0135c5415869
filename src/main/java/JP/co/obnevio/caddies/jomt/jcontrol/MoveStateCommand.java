/*
 * Moves selected state or activity presentations by offset, moves the selected state vertices into
 * targetState and, on activity diagrams, keeps them inside swimlanes and updates their partitions.
 * Callers set presentations, offset and targetState before execute, and also point when the
 * diagram has swimlanes. execute builds movingPresentations from the selection and may clamp
 * offset to the destination lane. In one transaction it then moves everything, changes containers
 * and partitions, resizes targetState when a shape leaves its inset bounds, and resizes every
 * swimlane. Outcomes are read back through getFailed, getException and getError.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStateLocator;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RegionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlaneIndependentPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.StateMoveUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 状態図を移動するコマンドです.
 * 
 * 
 */
public class MoveStateCommand extends BaseCommand {

    // ロガークラス
    private static final Logger logger =
        LoggerFactory.getLogger(MoveStateCommand.class);

    /**
     * 現在位置です.
     */
    private Pnt2d point;

    /**
     * 移動間隔ベクトルです.
     */
    private Vec2d offset;

    /**
     * プレゼンテーション配列です.
     */
    private List presentations;

    /**
     * ターゲットステートです.
     */
    private UCompositeState targetState;

    /**
     * パーティションをまたがっているかのフラグです.<br>
     * またがっていれば true です.
     */
    private boolean crossesPartitions = false;

    /**
     * 移動対象プレゼンテーション配列です.
     */
    private List movingPresentations;

    /**
     * 実体格納庫です.
     */
    private EntityStore store;

    /**
     * 移動をキャンセルします.<br>
     */
    public void cancel() {
        // Cancelling does not stop execute. It changes the catch blocks: the failure is stored in
        // exception or error instead of being logged or shown, and the transaction is aborted only
        // if this call opened it.
        cancelled = true;
    }

    /**
     * 失敗フラグです.
     */
    private boolean failed = false;

    /**
     * 例外です.
     */
    private Exception exception = null;

    /**
     * エラーです.
     */
    private Error error = null;

    /**
     * キャンセルフラグ
     */
    private boolean cancelled = false;

    /**
     * 移動失敗フラグを返します.<br>
     * @return boolean
     */
    public boolean getFailed() {
        // Becomes true only through execute's early returns: missing input, a missing point on a
        // diagram with swimlanes, or a move that would leave the lanes. Exceptions thrown inside
        // the transaction do not set it.
        return failed;
    }

    /**
     * 移動不可時にユーザキャンセルの原因となった例外を返します.
     * @return 移動不可時に取得された例外
     */
    public Exception getException() {
        // Non-null only when the move failed after cancel was called; otherwise the exception is
        // shown to the user and this stays null.
        return exception;
    }

    /**
     * 移動不可時にユーザキャンセルの原因となったエラーを返します.
     * @return 移動不可時に取得されたエラー
     */
    public Error getError() {
        return error;
    }

    /**
     * プレゼンテーションを設定します.
     * @param ps プレゼンテーション配列
     */
    public void setPresentations(List ps) {
        presentations = ps;
    }

    /**
     * 現在位置を設定します.
     * @param p 現在位置
     */
    public void setPoint(Pnt2d p) {
        point = p;
    }

    /**
     * 移動長を設定します.
     * @param t 移動長
     */
    public void setOffset(Vec2d t) {
        // The same Vec2d object is kept, and clampToSwimlanes may change it in place, so the
        // caller's vector can change during execute.
        offset = t;
    }

    /**
     * ターゲットステートを設定します.
     * @param state ターゲットステート
     */
    public void setTargetState(UCompositeState state) {
        targetState = state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        Iterator ps;
        ISwimlanePresentation newTopPartition;
        ISwimlanePresentation newBotPartition;

        // Needs a non-empty selection and a targetState; activity diagrams with swimlanes also
        // need a point. The diagram is taken from the first presentation, so the whole selection
        // is treated as lying on that diagram.
        if ((presentations == null) || presentations.isEmpty() || (targetState == null)) {
            // The diagram is taken from the first presentation, so the method fails only for
            // missing input here; every later step assumes the list is non-empty.
            failed = true;
            return;
        }

        // ダイアグラムの取得.
        IUPresentation elemPresentation = (IUPresentation) presentations.get(0);
        UStateChartDiagram dgrm =
            (UStateChartDiagram) elemPresentation.getDiagram();
        store =
            AppContext.projectManager.getCurrentProject().doc;
        // 他の選択状態にネストした頂点を除いたプレゼンテーション
        List list = removeNestedVertices(presentations);

        // For each composite-state model collected from the non-nested selection, every
        // presentation that the model returns is added, not only the selected one.
        List compositeStates = CompositeStateLocator.collectModels(list);

        movingPresentations = new ArrayList();
        List states = movingPresentations;

        ps = compositeStates.iterator();
        while (ps.hasNext()) {
            UModelElement element = (UModelElement) ps.next();
            states.addAll(element.getPresentations());
        }

        // Selected notes are added to the moving list here.
        ps = list.iterator();
        while (ps.hasNext()) {
            IUPresentation presentation = (IUPresentation) ps.next();
            if (presentation instanceof INotePresentation) {
                states.add(presentation);
            }
        }

        // 一緒に移動する関係の追加
        states = addRelations(states);

        // 移動可能なものだけを移動対象とする．
        states = PresentationUtil.removeRelationsNotMoveTogether(states);

        // 状態の子孫は移動対象から外す
        states = removeNestedVertices(states);

        // Adds back selected rectangles and lines that the relation filter removed or that no
        // composite model covered; the contains check prevents duplicates.
        for (int i = 0; i < list.size(); i++) {
            IUPresentation p = (IUPresentation) list.get(i);
            if (((p instanceof IRectPresentation) || (p instanceof ILinePresentation))
                && !states.contains(p)) {
                states.add(p);
            }
        }

        movingPresentations = states;

        //パーティションをまたがっているかどうかの検出処理
        crossesPartitions = isInDifferentPartitions(presentations);

        if (dgrm instanceof UActivityDiagram) {

            // The destination lane is looked up from point, so a diagram that has swimlanes fails
            // without one; a diagram without lanes goes on with point null.
            if (point == null && !PartitionUtil.getSwimlanePs((UActivityDiagram) dgrm).isEmpty()) {
                failed = true;
                return;
            }

            // minPt comes from the original selection's vertices before offset is applied, not
            // from movingPresentations.
            Pnt2d minPt = getMinPoint();
            // The move is refused only when something lane-dependent moves, the diagram has top
            // swimlanes and the shifted corner lands left of or above the lanes.
            if (this.hasNonIndependentElements(movingPresentations)
                && (PartitionUtil.getTopSwimlanes((UActivityDiagram) dgrm) != null)
                && isOutsideLanes(minPt, (UActivityDiagram) dgrm)) {
                // パーティション外に配置されるのでキャンセル
                failed = true;
                return;
            }

            // 移動先のスイムレーンを取得する
            newTopPartition =
                PartitionUtil.getReferedSwimlanePsToMoveIn((UActivityDiagram) dgrm, point, false);
            newBotPartition =
                PartitionUtil.getReferedSwimlanePsToMoveIn((UActivityDiagram) dgrm, point, true);

            // 異なるパーティション間を移動させる調整をおこなう
            if ((newTopPartition != null || newBotPartition != null)
                && !crossesPartitions) {
                // Clamping applies only when the selection lies within a single partition; a
                // selection that spans partitions keeps its offset unchanged.
                clampToSwimlanes(newTopPartition, newBotPartition, minPt);
            }
        }
        // トランザクション開始
        boolean inTrans = false;
        try {
            if (useTransaction) {
                store.beginTransaction();
                inTrans = true;
            }
            // All positions are moved first; containers and partitions are changed afterwards,
            // from the new locations.
            Iterator iter = movingPresentations.iterator();
            while (iter.hasNext()) {
                IJomtPresentation presentation =
                    (IJomtPresentation) iter.next();
                // 領域の制約を満たすように移動する
                moveWithinRegion(presentation, this.offset);
            }

            // Containers are changed only for vertices in the non-nested selection; vertices
            // nested in a selected state keep their container.
            iter = list.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                if (!(o instanceof IStateVertexPresentation)) {
                    continue;
                }

                IStateVertexPresentation p =
                    (IStateVertexPresentation) o;
                UStateVertex v = (UStateVertex) p.getModel();
                //ステートモデルのターゲット変更処理
                if (v.getContainer() != targetState) {
                    StateMoveUtil.moveToContainer(this.store, targetState, v);
                }

                // パーティションの切り替え処理
                // SwimlaneIndependentPresentation が実装されたものは対象外
                if (((o instanceof SwimlaneIndependentPresentation) && ((SwimlaneIndependentPresentation) o)
                    .isSwimlaneIndependent())
                    || !(dgrm instanceof UActivityDiagram)) {
                    // Partitions are updated only on activity diagrams, and only for vertices that
                    // do not report themselves as swimlane-independent.
                    continue;
                }

                moveVertexBetweenPartitions(v, p, this.offset, (UActivityDiagram) dgrm);
            }

            boolean interacted = false;
            // Only a target that has a container is checked; a top-level target is never resized
            // here.
            if (targetState.getContainer() != null) {
                Rectangle2d rect = RegionUtil.getRect(targetState);
                if (rect != null) {
                    // The region's rectangle is shrunk by 10 on each side: (0,0,200,100) becomes
                    // (10,10,180,80). Any moved rectangle that is not fully inside it sets
                    // interacted.
                    rect.x += 10;
                    rect.width -= 20;
                    rect.y += 10;
                    rect.height -= 20;

                    iter = movingPresentations.iterator();
                    Object o;
                    while (iter.hasNext()) {
                        o = iter.next();
                        if (o instanceof IRectPresentation) {
                            if (!rect.contains(((IRectPresentation) o)
                                .getBoundsRect())) {
                                interacted = true;
                                break;
                            }
                        }
                    }
                }
            }

            // 領域からはみ出した場合は複合状態のプレゼンテーションを再調整
            if (interacted) {
                ICompositeStatePresentation cp =
                    RegionUtil.getPresentation(targetState);
                // The composite presentation is recorded with the store before resize, so the
                // resize becomes part of the open transaction.
                EntityStore.recordChange(cp);
                DiagramView.setAdjustingLayout(true);
                cp.resize();
                DiagramView.setAdjustingLayout(false);
            }
            /// 図全体のレーンを一括してリサイズする
            List ps2 = dgrm.getPresentations();
            // Every swimlane on the diagram is resized after each move, moved or not; on a diagram
            // without lanes the loop finds nothing to resize.
            for (int i = 0; i < ps2.size(); i++) {
                if (ps2.get(i) instanceof ISwimlanePresentation) {
                    ((ISwimlanePresentation) ps2.get(i)).resize();
                }
            }

            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            // A cancelled move keeps the exception for getException and shows no dialog; otherwise
            // the exception is logged, shown and aborted.
            if (cancelled) {
                exception = e;
                if (inTrans) {
                    store.abortTransaction();
                }
            } else {
                logger.error("error has occurred.", e);
                ErrorReporter.showException(e);
                store.abortTransaction();
            }
        } catch (OutOfMemoryError e) {
            if (cancelled) {
                error = e;
                if (inTrans) {
                    store.abortTransaction();
                }
            } else {
                // The dialog's answer is only logged; nothing that follows depends on it.
                store.abortTransaction();
                int value =
                    ErrorReporter.showConfirmDialog(
                        "app", "out_of_memory.message");
                logger.error("OutOfMemoryError has occurred.", e);
                logger.info("choose value: {}", value);
            }
        } catch (Exception e) {
            if (cancelled) {
                exception = e;
                if (inTrans) {
                    store.abortTransaction();
                }
            } else {
                store.abortTransaction();
                ErrorReporter.showException(e);
            }
        } //end try
    }

    /**
     * 水泳レーンの移動処理を行います.<br>
     * @param vertex 状態頂点
     * @param v 状態頂点プレゼンテーション
     * @param delta 移動量
     * @param dgrm アクティビティ図
     */
    private void moveVertexBetweenPartitions(UStateVertex vertex, IStateVertexPresentation v, Vec2d delta, UActivityDiagram dgrm) {

        // Compares the vertex's current top and bottom partitions, taken from the model, with the
        // partitions under its moved location. A difference in either one calls changePartitions.
        // The comparison is by identity, so null on both sides counts as unchanged.
        ISwimlanePresentation newTopPartition = null;
        ISwimlanePresentation newBotPartition = null;

        UPartition newUTopPartition = null;
        UPartition newUBotPartition = null;
        UPartition myUTopPartition;
        UPartition myUBotPartition;

        // 移動後に頂点が所属するパーティションアイテムの取得
        newTopPartition =
            PartitionUtil.getReferedSwimlanePsToMoveIn(dgrm, v.getLocation(), false);
        newBotPartition =
            PartitionUtil.getReferedSwimlanePsToMoveIn(dgrm, v.getLocation(), true);

        // 移動後に所属するUML上のパーティションの取得
        if (newTopPartition != null || newBotPartition != null) {
            if (newTopPartition != null) {
                newUTopPartition = newTopPartition.getPartition();
            }
            if (newBotPartition != null) {
                newUBotPartition = newBotPartition.getPartition();
            }
        }

        // 元々所属するUML上のパーティションの取得
        myUTopPartition =
            PartitionUtil.getMyPartition(dgrm, vertex, false);
        myUBotPartition =
            PartitionUtil.getMyPartition(dgrm, vertex, true);

        if ((myUTopPartition != newUTopPartition) || (myUBotPartition != newUBotPartition)) {
            // パーティションの切り替えが必要な時は
            StateMoveUtil.changePartitions(
                store, //　エンティティストア 
                this.presentations, //　インスタンスリスト(移動対象のステート名を取得するために使用)
                myUTopPartition, //　移動前のステート頂点の上のパーティション
                myUBotPartition, //　移動前のステート頂点の下のパーティション
                newUTopPartition, //　移動後のステート頂点の上のパーティション
                newUBotPartition, //　移動後のステート頂点の下のパーティション
                vertex, //　状態頂点
                delta); //　移動量

        }
    }

    /**
     * スイムレーンに依存する要素が含まれているかを判定します.
     * @param ps プレゼンテーション
     * @return 非独立性素子ならば true
     */
    private boolean hasNonIndependentElements(List ps) {
        // Returns true at the first presentation that reports isSwimlaneIndependent false, or at a
        // state vertex that does not implement SwimlaneIndependentPresentation. Independent
        // presentations and other kinds are ignored, so an empty list gives false.
        Iterator iter;

        iter = ps.iterator();

        while (iter.hasNext()) {
            IUPresentation o = (IUPresentation) iter.next();

            if (o instanceof SwimlaneIndependentPresentation) {
                if (!(((SwimlaneIndependentPresentation) o).isSwimlaneIndependent())) {
                    // 一つでも独立していないものがあればOK
                    return true;
                }
            } else if (o instanceof IStateVertexPresentation) {
                return true;
            }
        }
        return false;
    }

    /**
     * 一緒に移動する関係を追加します.
     * @param plist プレゼンテーション配列
     * @return 関係を追加したプレゼンテーション配列
     */
    protected List addRelations(final List plist) {
        // Protected so that subclasses can change which relations move with the selection.
        return PresentationUtil.addRelationsMoveTogether(plist);
    }

    /**
     * 2つ以上のパーティションをまたがっているかどうかの判断処理を行います.
     * @param pis プレゼンテーション配列
     * @return 2つ以上のパーティションをまたがっていれば true 
     */
    private boolean isInDifferentPartitions(List pis) {

        // The diagram is read from the presentations field rather than from pis; execute passes
        // that same list for both.
        IUPresentation elemPresentation =
            (IUPresentation) presentations.get(0);
        UStateChartDiagram diagram =
            (UStateChartDiagram) elemPresentation.getDiagram();

        //アクティビティ図以外に「水泳レーン」は存在しないので
        if (!(diagram instanceof UActivityDiagram)) {
            return false;
        }

        UActivityDiagram acdiagram = (UActivityDiagram) diagram;

        //パーティションをまたがっていたら true を返す
        return PartitionUtil.isElementsInDifferPartitions(pis, acdiagram);
    }

    /**
     * 移動対象に対して上限と下限を設定することでスイムレーンをまたがないようにします.
     * @param newTopPartition スイムレーンプレゼンテーション
     * @param newBotPartition スイムレーンプレゼンテーション
     * @param minPt            最小点 
     */
    private void clampToSwimlanes(ISwimlanePresentation newTopPartition, ISwimlanePresentation newBotPartition, Pnt2d minPt) {
        // Only lower bounds are enforced. Example: with minPt.x 50, offset.x -30 and the top lane
        // at x 40, tX is 20, so dX becomes -30 + (40 - 20) = -10 and the corner lands on 40. y is
        // handled the same way against the bottom lane.
        double tX, tY;
        double dX = this.offset.x;
        double dY = this.offset.y;
        double maxX = minPt.x;
        double maxY = minPt.y;

        tX = maxX + this.offset.x;
        tY = maxY + this.offset.y;

        // 上限下限の計算.
        if (newTopPartition != null) {
            if (tX < newTopPartition.getLocation().x) {
                dX =
                    this.offset.x + (newTopPartition.getLocation().x - (tX));
                // Changes offset in place, and moveWithinRegion and moveVertexBetweenPartitions
                // use the changed vector later.
                this.offset.set(dX, dY);
            }
        }
        if (newBotPartition != null) {
            if (tY < newBotPartition.getLocation().y) {
                dY =
                    this.offset.y + (newBotPartition.getLocation().y - (tY));
                this.offset.set(dX, dY);
            }
        }
    }

    /**
     * 移動後の最小点がレーンの外側になるかを判定します.
     * @param minPt 最小点
     * @param dgrm アクティビティ図
     * @return レーンの外側になれば true
     */
    private boolean isOutsideLanes(Pnt2d minPt, UActivityDiagram dgrm) {

        double tX, tY;
        double lowestLaneX;
        double lowestLaneY;

        double dX = this.offset.x;
        double dY = this.offset.y;

        //全てのレーンを取得して最左下点を求める
        lowestLaneX = PartitionUtil.getLowestLaneStartX(dgrm);
        lowestLaneY = PartitionUtil.getLowestLaneStartY(dgrm);

        //最左下点が負の座標の場合は最左下点は0と仮定
        if ((lowestLaneX < 0) && (lowestLaneY >= 0)) {
            lowestLaneX = 0;
        }
        if ((lowestLaneX >= 0) && (lowestLaneY < 0)) {
            lowestLaneY = 0;
        }

        tX = minPt.x + dX;
        tY = minPt.y + dY;

        if ((tX < lowestLaneX) || (tY < lowestLaneY)) {
            return true;
        }
        return false;
    }

    /**
     * 最小点を取得します.
     * @return 最小点
     */
    private Pnt2d getMinPoint() {
        List vps = getVertexPresentations();

        // Starting at Double.MAX_VALUE means that a selection with no vertices gives (MAX_VALUE,
        // MAX_VALUE), which isOutsideLanes never reports as outside.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;

        for (int i = 0; i < vps.size(); i++) {
            IJomtPresentation p = (IJomtPresentation) vps.get(i);
            // A vertex presentation that is also a binary relation does not count toward the
            // minimum.
            if (p instanceof IBinaryRelationPresentation) {
                continue;
            }
            Pnt2d loc = p.getLocation();
            if (loc.x < minX) {
                minX = loc.x;
            }
            if (loc.y < minY) {
                minY = loc.y;
            }
        }
        return new Pnt2d(minX, minY);
    }

    /**
     * 状態頂点のプレゼンテーションを取得します.
     * @return 状態頂点のプレゼンテーション
     */
    private List getVertexPresentations() {
        List vps = new ArrayList();
        // Reads the original selection, so relations, notes and composite presentations added
        // later do not affect minPt; every element must be an IJomtPresentation.
        Object[] obs = presentations.toArray();
        for (int i = 0; i < obs.length; i++) {
            Object ob = obs[i];
            IJomtPresentation p = (IJomtPresentation) ob;
            if (p instanceof IStateVertexPresentation) {
                vps.add(p);
            }
        }
        return vps;
    }

    /**
     * ネストを除去して残した頂点リストを取得します.
     * @param ps プレゼンテーション配列
     * @return 残した頂点リスト
     */
    private List removeNestedVertices(List ps) {
        // The copy is pruned while ps is iterated, and ancestors are looked up in ps. A vertex is
        // therefore dropped when any ancestor up its container chain has a presentation in ps,
        // even if that ancestor is nested itself.
        List result = new ArrayList(ps);
        Iterator iter = ps.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();

            if (!(o instanceof IStateVertexPresentation)) {
                continue;
            }

            IStateVertexPresentation pp =
                (IStateVertexPresentation) o;
            UStateVertex v = (UStateVertex) pp.getModel();

            UStateVertex c = v.getContainer();
            // A pin starts from its first server's model, so it is dropped when its owning state
            // or one of that state's ancestors is selected.
            if (pp instanceof IPinPresentation) {
                c = (UStateVertex) pp.getServer(0).getModel();
            }

            // The walk stops at a vertex with no container, and that top-level vertex is never
            // looked up.
            while (c.getContainer() != null) {
                IStateVertexPresentation cp = null;
                // A composite state is looked up through its RegionUtil presentation and any other
                // vertex through its first presentation; a vertex with no presentations leaves cp
                // null.
                if (c instanceof UCompositeState) {
                    cp =
                        RegionUtil.getPresentation((UCompositeState) c);
                } else if (!c.getPresentations().isEmpty()) {
                    cp =
                        (IStateVertexPresentation) c.getPresentations().get(0);
                }

                if (ps.contains(cp)) {
                    result.remove(pp);
                    break;
                }
                c = c.getContainer();
            }
        }
        return result;
    }

    /**
     * 領域の制約を満たすような移動を行います.
     * @param pp 対象となるプレゼンテーション
     * @param offset 移動する幅を示すベクトル 2 次元
     */
    private void moveWithinRegion(IJomtPresentation pp, Vec2d offset) {
        // Every presentation is moved first; only state vertices are then pushed back inside a
        // region.
        pp.move(offset);
        if (!(pp instanceof IStateVertexPresentation)) {
            return; // 状態じゃないなら領域には影響を与えない
        }

        if (pp instanceof IPinPresentation) { // ピンが動くと親の状態もリサイズ
            ILabelPresentation lp = ((IPinPresentation) pp).getParentPresentation();
            if (lp != null) {
                if (lp.getAutoResize()) {
                    lp.resize();
                }
            }
        }

        UCompositeState region = null;
        // The region is targetState when it is a region itself, otherwise its container when that
        // is a region.
        if (RegionUtil.isRegion(targetState)) {
            region = targetState;
        } else if (targetState != null && RegionUtil.isRegion(targetState.getContainer())) {
            region = targetState.getContainer();
        }

        if (region != null) {
            IStateVertexPresentation vp = (IStateVertexPresentation) pp;
            Rectangle2d rect = RegionUtil.getRect(region);
            ICompositeStatePresentation cp = RegionUtil.getPresentation(region);
            // Only one axis is corrected, and only when the region is split in that direction.
            // Example: with rect.y 100 and a vertex top of 95, mv is 15, and the vertex moves down
            // so its top is at 110.
            if (cp.getHorizontalRegionSize() > 1) {
                double mv = (rect.y - vp.getMinY()) + 10;
                if (mv > 0) {
                    vp.move(new Vec2d(0, mv));
                }
            } else if (cp.getVerticalRegionSize() > 1) {
                double mh = (rect.x - vp.getMinX()) + 10;
                if (mh > 0) {
                    vp.move(new Vec2d(mh, 0));
                }
            }
        }
    }
}
