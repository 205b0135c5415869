/*
 * Builds an ELK graph from the diagram's top-level boxes and the relation lines joining them, runs
 * ELK's layered algorithm upward, and writes the positions back. Each box becomes a node of the
 * same size, and each relation whose two ends are distinct nodes becomes an edge. After layout the
 * whole result is shifted so its top-left meets the top-left of the area the boxes covered before.
 * Every rectangle inside a moved box gets that box's displacement, and each edge's bend points,
 * shifted the same way, replace the relation's points.
 */
package JP.co.obnevio.caddies.jomt.extension.layout;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.core.RecursiveGraphLayoutEngine;
import org.eclipse.elk.core.data.LayoutMetaDataService;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.Direction;
import org.eclipse.elk.core.util.BasicProgressMonitor;
import org.eclipse.elk.graph.ElkBendPoint;
import org.eclipse.elk.graph.ElkEdge;
import org.eclipse.elk.graph.ElkEdgeSection;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.util.ElkGraphUtil;

/**
 * 図の箱を関係線に沿って並べ直す自動レイアウト。並べ方は Eclipse ELK の階層レイアウト (layered) に任せ、
 * 線の終点 (汎化なら親) が上の段に来るように並べます。
 * 呼び出し側のトランザクションの中で使います。
 */
public class JomtLayout {

    static {
        // Registers the layered algorithm's metadata once, when the class loads, so the algorithm
        // id set on each graph can be resolved.
        LayoutMetaDataService.getInstance().registerLayoutMetaDataProviders(new LayeredMetaDataProvider());
    }

    /**
     * 対象の箱 (コンテナの中に無い矩形。図枠は除く) を、両端が対象の箱である関係線に沿って並べ直します。
     * 並べた箱の左上は、元の箱の範囲の左上に合わせます。中に入っている図要素は箱と一緒に動き、
     * 並べた関係線の経由点はレイアウトの折れ点になります。
     *
     * @param layoutMode レイアウトの種類 (階層レイアウトだけなので使いません)
     * @param diagram 図
     * @param targetPresentations 並べるプレゼンテーション。空なら presentations のすべて
     * @param presentations 図の、レイアウトの対象になり得るプレゼンテーション
     */
    public void layout(String layoutMode, UDiagram diagram, List targetPresentations, List presentations) {
        // A null or empty target list falls back to all presentations.
        List targets = targetPresentations == null || targetPresentations.isEmpty() ? presentations
                : targetPresentations;
        ElkNode graph = ElkGraphUtil.createGraph();
        graph.setProperty(CoreOptions.ALGORITHM, "org.eclipse.elk.layered");
        // UP puts each edge's target above its source, which places a generalization's parent
        // above its child.
        graph.setProperty(CoreOptions.DIRECTION, Direction.UP);
        Map nodes = new HashMap();
        Rectangle2d area = null;
        for (Iterator it = targets.iterator(); it.hasNext();) {
            Object p = it.next();
            // Only top-level rectangles other than frames become nodes; nested ones move later
            // with their top container.
            if (!(p instanceof IRectPresentation) || p instanceof IFramePresentation
                    || ((IJomtPresentation) p).getContainer() != null) {
                continue;
            }
            Rectangle2d bounds = ((IJomtPresentation) p).getBoundsRect();
            ElkNode node = ElkGraphUtil.createNode(graph);
            node.setDimensions(bounds.getWidth(), bounds.getHeight());
            nodes.put(p, node);
            // The area grows to the union of all box bounds and later anchors the result.
            if (area == null) {
                area = new Rectangle2d(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            } else {
                area.add(bounds);
            }
        }
        // No boxes means nothing to lay out; past this point area is non-null.
        if (nodes.isEmpty()) {
            return;
        }
        Map edges = new HashMap();
        for (Iterator it = targets.iterator(); it.hasNext();) {
            Object p = it.next();
            if (!(p instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation relation = (IBinaryRelationPresentation) p;
            ElkNode source = (ElkNode) nodes.get(relation.getSourcePresentation());
            ElkNode target = (ElkNode) nodes.get(relation.getTargetPresentation());
            // Relations with an end that is not a node, or with both ends on the same box, get no
            // edge and keep their points.
            if (source != null && target != null && source != target) {
                edges.put(relation, ElkGraphUtil.createSimpleEdge(source, target));
            }
        }
        new RecursiveGraphLayoutEngine().layout(graph, new BasicProgressMonitor());

        // The smallest node coordinates anchor the shift. Example: area at (100,50) and ELK
        // minimum (12,12) give an offset of (88,38), so a node at (12,80) lands at (100,118).
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (Iterator it = nodes.values().iterator(); it.hasNext();) {
            ElkNode node = (ElkNode) it.next();
            minX = Math.min(minX, node.getX());
            minY = Math.min(minY, node.getY());
        }
        double offsetX = area.getX() - minX;
        double offsetY = area.getY() - minY;
        Map moves = new HashMap();
        for (Iterator it = nodes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            IJomtPresentation p = (IJomtPresentation) entry.getKey();
            ElkNode node = (ElkNode) entry.getValue();
            Rectangle2d bounds = p.getBoundsRect();
            // Displacement is the new position minus the current one, keyed by the top-level
            // presentation.
            moves.put(p, new Pnt2d(node.getX() + offsetX - bounds.getX(), node.getY() + offsetY - bounds.getY()));
        }
        List moved = new ArrayList();
        // Rectangles are collected first and moved afterwards, so the diagram's list is not walked
        // while positions change. Any rectangle whose top container has a displacement is moved by
        // that amount.
        for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
            Object p = it.next();
            if (p instanceof IRectPresentation && moves.get(((IJomtPresentation) p).getTopContainer()) != null) {
                moved.add(p);
            }
        }
        for (Iterator it = moved.iterator(); it.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) it.next();
            Pnt2d delta = (Pnt2d) moves.get(p.getTopContainer());
            Pnt2d location = p.getLocation();
            p.setLocation(new Pnt2d(location.x + delta.x, location.y + delta.y));
        }
        for (Iterator it = edges.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            IBinaryRelationPresentation relation = (IBinaryRelationPresentation) entry.getKey();
            List bends = new ArrayList();
            for (Iterator s = ((ElkEdge) entry.getValue()).getSections().iterator(); s.hasNext();) {
                for (Iterator b = ((ElkEdgeSection) s.next()).getBendPoints().iterator(); b.hasNext();) {
                    ElkBendPoint bend = (ElkBendPoint) b.next();
                    // Bend points are in ELK coordinates, so they get the same offset as the
                    // nodes. Points from all sections are joined in order, and an edge without
                    // bends gets an empty array.
                    bends.add(new Pnt2d(bend.getX() + offsetX, bend.getY() + offsetY));
                }
            }
            relation.setPoints((Pnt2d[]) bends.toArray(new Pnt2d[0]));
            relation.updatePoints();
        }
    }
}
