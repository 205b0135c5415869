/*
 * Structure-diagram variant of the space adjustment: it sorts the targets into those moved
 * directly and those skipped, then moves the first group. For leftward moves it then shifts the
 * specification elements of affected subsystems by whatever the subsystem's intersection point did
 * not follow. Moved elements resize their containers after the move, and every saved path is reset
 * last.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 コンポーネント構造図及び配置構造図の四線以外のオブジェクトを移動する。
 */
public class AdjustStructureDiagramSpaceCommand extends AdjustSpaceCommand {

    // (移動可能な)ターゲット要素を移動する
    @Override
    protected void applyMove() {
        Collection pres = new ArrayList();
        Map containers = new HashMap();
        // Targets are classified in iteration order, and the partner check looks at pres, the list
        // built so far, so a classifier is skipped only when one of its partners was already added
        // earlier in this loop.
        for (Iterator i = targets.iterator(); i.hasNext();) {
            IJomtPresentation pre = (IJomtPresentation) i.next();
            //四線の場合、何もしない
            if (pre instanceof IPathPresentation) {
            } else if (hasContainerIn(pre, targets)) {
                //既に移動する対象リストにコンテナが入れられたコンテナ配下の要素は移動しない
            } else if (pre instanceof IClassifierPresentation &&
                partnerInTargets((IClassifierPresentation) pre, pres)) {
                //移動対象に要素のパートナーが含まれている場合も移動しない
            } else if (moveOffset.x < 0 &&
                pre.getContainer() instanceof ISubsystemPresentation &&
                !targets.contains(pre.getContainer())) {
                //要素のコンテナがサブシステムの場合
                ISubsystemPresentation container = (ISubsystemPresentation) pre.getContainer();
                if (!container.getDetailVisibility()) {
                    pres.add(pre);
                } else if (container.getAllSpecificationElements().contains(pre)) {
                    if (realizesAny(container, targets)) {
                        // The element itself is not added to pres; instead the subsystem and a
                        // clone of its intersection point, taken before any move, are recorded for
                        // the correction below.
                        containers.put(container, container.getIntersection().clone());
                    } else {
                        pres.add(pre);
                    }
                } else {
                    pres.add(pre);
                }
            } else {
                pres.add(pre);
            }
        }
        // 移動対象要素の移動
        moveElements(pres, moveOffset);
        // コンテナのサイズ調整
        for (Iterator i = pres.iterator(); i.hasNext(); ) {
            IJomtPresentation pre = (IJomtPresentation)i.next();
            pre.resizeContainer();
        }
        for (Iterator i = containers.keySet().iterator(); i.hasNext();) {
            ISubsystemPresentation pre = (ISubsystemPresentation)i.next();
            Pnt2d correctPnt1 = pre.getIntersection();
            Pnt2d correctPnt2 = (Pnt2d)containers.get(pre);

            // dx is the part of the horizontal offset the subsystem's intersection point did not
            // follow. Example: an offset x of -30 and an intersection that moved from 100 to 80
            // give dx = -30 - (80 - 100) = -10, so each specification element moves by (-10,
            // offset y). If the point moved the full -30, dx is 0 and the subsystem is skipped.
            double dx = moveOffset.x - (correctPnt1.x - correctPnt2.x);
            if (dx == 0) {
                continue;
            }
            List list = pre.getAllSpecificationElements();
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                IJomtPresentation element = (IJomtPresentation)it.next();
                Vec2d vec = new Vec2d(dx, moveOffset.y);
                element.move(vec);
            }
            pre.resize();
        }
        //四線の位置を修正
        restorePathPoints(pres);
    }

    // 実現（Realize）関係にある実装要素を含むかの確認
    private boolean realizesAny(ISubsystemPresentation container, Collection pres) {
        for (Iterator i = pres.iterator(); i.hasNext(); ) {
            IJomtPresentation pre = (IJomtPresentation)i.next();
            if (container.getAllRealizationElements().contains(pre)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called with the list of elements already chosen to move, not with the full targets.
     */
    private boolean partnerInTargets(IClassifierPresentation pre, Collection targets) {
        for (Iterator i = pre.getPartner().iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (targets.contains(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the whole container chain upward, so a target nested several levels under another
     * target is also found.
     */
    private boolean hasContainerIn(IJomtPresentation pre, Collection targets) {
        IJomtPresentation parent = pre.getContainer();
        while (parent != null) {
            if (targets.contains(parent)) {
                return true;
            } else {
                parent = parent.getContainer();
            }
        }
        return false;
    }

}
