/*
 * Aligns selected presentations vertically. A subclass picks a reference Y with alignToSwimlanes
 * and says how far each item moves with computePosition, and placeItems applies the moves.
 * Mind-map topics are moved through their mind-map diagram and laid out once after all moves,
 * while other items are moved and adjusted one by one. The overrides tune the inherited
 * AlignCommand flow: vertices on the left or right frame line count as on the frame line, mind-map
 * roots and the children of selected topics are dropped, and swimlanes come from PartitionUtil
 * with the flag false.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <P>
 * 上下方向に整列させるコマンド。<BR>
 * 子孫クラスでは基準値と各プレゼンテーションの移動量の計算を提供する。<BR>
 * </P>
 * 
 */
public abstract class AlignVerticalCommand extends AlignCommand {

    /**
     * 整列対象のプレゼンテーションを整列させる。<BR>
     * 
     * @param members 整列対象のプレゼンテーション
     */
    @Override
    public void alignMembers(List members) {
        List item = members;
        // The reference Y is computed once over the whole list before any item moves, so the moves
        // never feed back into it.
        double minY = alignToSwimlanes(item);

        placeItems(item, minY);
    }

    /**
     * 整列の基準値を計算する。<BR>
     * 子孫クラスは実装することで目的の整列を行う。<BR>
     * 
     * @param item 整列対象のプレゼンテーションリスト
     * @return 基準値
     */
    protected abstract double alignToSwimlanes(List item);

    /**
     * 基準値に合わせるためのプレゼンテーションの移動量を計算する。<BR>
     * 
     * @param ptn 整列対象のプレゼンテーション
     * @param baseY 基準値
     * @return 移動量をもつベクトル
     */
    protected abstract Vec2d computePosition(IJomtPresentation ptn, double baseY);

    /**
     * 基準値に基づいてプレゼンテーションを移動する。<BR>
     * マインドマップのトピックはマインドマップ上で移動し、最後にレイアウトし直す。<BR>
     * 
     * @param member 対象
     * @param y 基準値
     */
    private void placeItems(List member, double y) {
        boolean mindMap = false;
        for (Iterator iter = member.iterator(); iter.hasNext();) {
            // Every member must be an IJomtPresentation, or this cast fails.
            IJomtPresentation ptn = (IJomtPresentation) iter.next();
            Vec2d moveVec = computePosition(ptn, y);
            // Topics are checked against the inherited diagram field; a topic on any other kind of
            // diagram is moved like an ordinary item.
            if (ptn instanceof IMMTopicPresentation && diagram instanceof UMindMapDiagram) {
                UMindMapDiagram diag = (UMindMapDiagram) diagram;
                diag.move((IMMTopicPresentation) ptn, moveVec);
                mindMap = true;
            } else {
                moveBy(ptn, moveVec);
                adjustPresentation((IUPresentation) ptn);
            }
        }
        // The layout runs once after the loop, and only if at least one topic was moved.
        if (mindMap) {
            ((UMindMapDiagram) diagram).startLayout();
        }
    }

    @Override
    protected boolean isOnFrameLine(IStateVertexPresentation ptn) {
        return ptn.isOnLeftFrameLine() || ptn.isOnRightFrameLine();
    }

    @Override
    protected List excludeMindMapElements(List selected) {
        // The copy is edited while the original list is iterated, which keeps the iteration valid.
        // For example, selecting topic A and its child B leaves only A, and a selected root topic
        // is removed along with its children.
        List list = new ArrayList(selected);
        for (Object obj : selected) {
            if (obj instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) obj;
                list.removeAll(topic.getAllChildren());
                if (topic.isRoot()) {
                    list.remove(topic);
                }
            } else if (obj instanceof IMindMapElementPresentation) {
                list.remove(obj);
            }
        }
        return list;
    }

    @Override
    protected boolean hasAltSwimlane(List lastStateVertexList) {
        return false;
    }

    @Override
    protected List getSwimlanes(UActivityDiagram diagram) {
        return PartitionUtil.getSwimlanePss(diagram, false);
    }
}
