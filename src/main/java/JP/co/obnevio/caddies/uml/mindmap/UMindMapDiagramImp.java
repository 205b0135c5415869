/*
 * Mind map diagram that keeps a list of floating topics and lays out the root topic's branches,
 * recording each affected object with EntityStore.recordChange before changing it. Layout works on
 * one side in two passes. branchHeight works bottom-up, storing each branch's height in a map and
 * on the topic. placeBranch then works top-down, putting each topic beside its parent and centring
 * it in a band of that height. Folded topics count only their own height, and their children are
 * not placed.
 */
package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link UMindMapDiagram} の実装.
 */
public class UMindMapDiagramImp extends UDiagramImp implements UMindMapDiagram {
    private static final long serialVersionUID = 1L;

    /** 親と子のトピックの横の間隔. */
    private static final double HORIZONTAL_GAP = 30.0;

    /** 兄弟の枝の縦の間隔. */
    private static final double VERTICAL_GAP = 10.0;

    /**
     * Replaced by a copy on each add or remove, so a list handed out earlier by getFloatingTopics
     * keeps its old contents.
     */
    private List floatingTopics = new ArrayList();

    /** 空の要素を作る. */
    public UMindMapDiagramImp() {
    }

    public List getFloatingTopics() {
        return floatingTopics;
    }

    public void addFloatingTopic(IUPresentation element) {
        // Null and already listed topics are ignored without recording a change.
        if (element == null || floatingTopics.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        floatingTopics = new ArrayList(floatingTopics);
        floatingTopics.add(element);
    }

    public void removeFloatingTopic(IUPresentation element) {
        if (!floatingTopics.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        floatingTopics = new ArrayList(floatingTopics);
        floatingTopics.remove(element);
    }

    public void removeAllFloatingTopics() {
        // Each removal goes through removeFloatingTopic, so each one is recorded like a single
        // removal.
        for (Object o : new ArrayList(floatingTopics)) {
            removeFloatingTopic((IUPresentation) o);
        }
    }

    public IMMTopicPresentation getRoot() {
        // The first presentation whose isRoot is true. If there is none, the result is null and
        // startLayout does nothing.
        for (Object p : getPresentations()) {
            if (p instanceof IMMTopicPresentation && ((IMMTopicPresentation) p).isRoot()) {
                return (IMMTopicPresentation) p;
            }
        }
        return null;
    }

    public void startLayout() {
        startLayout(IMMTopicPresentation.POSITION_CENTER);
    }

    public void startLayout(String position) {
        IMMTopicPresentation root = getRoot();
        if (root == null) {
            return;
        }
        // The constants are the receivers of equals, so null, POSITION_CENTER or any string other
        // than the left and right constants lays out both sides. The right side is laid out first.
        if (!IMMTopicPresentation.POSITION_LEFT.equals(position)) {
            layoutChildren(root, root.getRightChildrenTopics(), false);
        }
        if (!IMMTopicPresentation.POSITION_RIGHT.equals(position)) {
            layoutChildren(root, root.getLeftChildrenTopics(), true);
        }
    }

    public void move(IMMTopicPresentation topic, Vec2d vec) {
        // The topic and every object from getAllChildren are recorded before anything moves.
        EntityStore.recordChange(topic);
        for (Iterator it = topic.getAllChildren().iterator(); it.hasNext();) {
            EntityStore.recordChange((IMMTopicPresentation) it.next());
        }
        // トピックの move は子孫と境界線も動かす
        topic.move(vec);
    }

    public void move(IMMTopicPresentation topic, IMMTopicPresentation parent, int index, boolean left,
            boolean layout) {
        IMMTopicPresentation old = topic.getParent();
        EntityStore.recordChange(parent);
        // A topic without a parent is taken off the floating list instead. If it was not floating,
        // removeFloatingTopic changes nothing.
        if (old != null) {
            EntityStore.recordChange(old);
            old.removeChildren(topic);
        } else {
            removeFloatingTopic(topic);
        }
        // A negative index appends: index -1 puts the topic after parent's existing children.
        if (index < 0) {
            parent.addChildren(topic);
        } else {
            parent.addChildren(topic, index);
        }
        EntityStore.recordChange(topic);
        topic.setParent(parent);
        if (topic.getEdge() != null) {
            EntityStore.recordChange(topic.getEdge());
            topic.getEdge().setParentTopic(parent);
        }
        // The side comes from the left flag, not from parent's position. It is applied to the
        // topic and its descendants, and layout then re-lays only that side.
        String position = left ? IMMTopicPresentation.POSITION_LEFT : IMMTopicPresentation.POSITION_RIGHT;
        for (Iterator it = topic.getAllChildren().iterator(); it.hasNext();) {
            EntityStore.recordChange((IMMTopicPresentation) it.next());
        }
        topic.setPositionRecursively(position);
        if (layout) {
            startLayout(position);
        }
    }

    public void changeLevel(IMMTopicPresentation topic, int level) {
        // Leaf topics are never folded. For example, changeLevel(t, 1) unfolds t and folds each
        // child that has children (level 0). Deeper topics with children are folded as well, since
        // the level keeps falling below zero. Only topics whose folded state changes are recorded.
        boolean fold = level <= 0 && !topic.getChildren().isEmpty();
        if (topic.isFolded() != fold) {
            EntityStore.recordChange(topic);
            topic.setFolded(fold);
        }
        for (Iterator it = topic.getChildren().iterator(); it.hasNext();) {
            changeLevel((IMMTopicPresentation) it.next(), level - 1);
        }
    }

    /**
     * parent の子 children を、parent の左 (left) か右に、parent の縦の中心にそろえて上から並べる。
     * 各子の枝の高さは、子の高さとその子の枝の高さの合計の大きい方。
     */
    private void layoutChildren(IMMTopicPresentation parent, List children, boolean left) {
        Map heights = new HashMap();
        double total = 0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            total += branchHeight((IMMTopicPresentation) it.next(), left, heights);
        }
        // Gaps lie only between siblings. Two branches of heights 20 and 40 under a parent centred
        // at y 100 give a total of 70, so top is 65. The first band runs from 65 to 85, and the
        // second starts at 95.
        total += VERTICAL_GAP * Math.max(0, children.size() - 1);
        double top = parent.getCenterY() - total / 2.0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) it.next();
            double height = ((Double) heights.get(child)).doubleValue();
            placeBranch(parent, child, left, top, height, heights);
            top += height + VERTICAL_GAP;
        }
    }

    private double branchHeight(IMMTopicPresentation topic, boolean left, Map heights) {
        double sum = 0;
        List children = visibleChildren(topic);
        for (Iterator it = children.iterator(); it.hasNext();) {
            sum += branchHeight((IMMTopicPresentation) it.next(), left, heights);
        }
        sum += VERTICAL_GAP * Math.max(0, children.size() - 1);
        // A branch is never shorter than its own topic. A topic of height 20 with child branches
        // of 15 and 15 gives 15 + 10 + 15 = 40, while a topic of height 50 would give 50.
        double height = Math.max(topic.getHeight(), sum);
        heights.put(topic, Double.valueOf(height));
        EntityStore.recordChange(topic);
        // The result is stored on the topic as its left or right branch height, matching the side
        // being laid out.
        if (left) {
            topic.setLeftBranchHeight(height);
        } else {
            topic.setRightBranchHeight(height);
        }
        return height;
    }

    /** topic を枝の帯 [top, top + height] の縦の中心に置き、その子を帯の中に並べる。 */
    private void placeBranch(IMMTopicPresentation parent, IMMTopicPresentation topic, boolean left,
            double top, double height, Map heights) {
        double gap = horizontalGap(parent);
        // On the left, the topic's right edge sits gap to the left of parent's left edge. On the
        // right, its left edge sits gap past parent's right edge. A topic with a fixed horizontal
        // position keeps its x and only moves vertically.
        double x = left ? parent.getMinX() - gap - topic.getWidth() : parent.getMaxX() + gap;
        if (topic.getFixHorizontalPosition()) {
            x = topic.getMinX();
        }
        EntityStore.recordChange(topic);
        // The topic is placed before its children, so their x is computed from its new bounds.
        topic.setLocation(new Pnt2d(x, top + (height - topic.getHeight()) / 2.0));
        List children = visibleChildren(topic);
        double sum = VERTICAL_GAP * Math.max(0, children.size() - 1);
        for (Iterator it = children.iterator(); it.hasNext();) {
            sum += ((Double) heights.get(it.next())).doubleValue();
        }
        // The children's bands total at most height, because branchHeight took the larger value.
        // childTop therefore never starts above top, and the children are centred in the band.
        double childTop = top + (height - sum) / 2.0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) it.next();
            double childHeight = ((Double) heights.get(child)).doubleValue();
            placeBranch(topic, child, left, childTop, childHeight, heights);
            childTop += childHeight + VERTICAL_GAP;
        }
    }

    /**
     * parent とその子の横の間隔。図のスタイル topic.space.horizontal.階層 (parent の階層、中心が 0)
     * があればその値、無ければ既定の間隔。
     */
    private double horizontalGap(IMMTopicPresentation parent) {
        // A style value of "45" gives a gap of 45.0. A missing or non-numeric value gives 30.0.
        String value = getStyleMapFromKey("topic.space.horizontal." + parent.getAllParents().size());
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // 数でなければ既定の間隔
            }
        }
        return HORIZONTAL_GAP;
    }

    /** 畳んでいなければ子のトピック、畳んでいれば空。 */
    private List visibleChildren(IMMTopicPresentation topic) {
        return topic.isFolded() ? new ArrayList() : topic.getChildren();
    }
}
