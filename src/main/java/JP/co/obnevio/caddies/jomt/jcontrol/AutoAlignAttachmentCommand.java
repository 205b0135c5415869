/*
 * Moves attachment presentations, whose first server is an owner shape, along that owner's edges.
 * execute picks the targets and keeps the visible alignable ones. It groups them by owner and, for
 * each owner, fills four side lists. With "even" it then spreads each side evenly; otherwise it
 * grows the owner to fit and stacks each side from its top or left end. Subclasses choose what is
 * alignable and, for vertical and horizontal, which side list each item joins. Every move and
 * position reset runs as a nested command with no transaction of its own, inside the single
 * transaction execute may open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import com.google.common.base.Enums;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Attachmentプレゼンテーションの自動整列クラス。<br>
 *
 */
public abstract class AutoAlignAttachmentCommand extends BaseCommand {

    /** 左右上下間隔。 */
    private static final double GAP = 30.0;

    /** 内側オフセット。 */
    private static final double INNER_OFFSET = 15.0;

    /** 整列対象のプレゼンテーション群。 */
    protected IUPresentation[] selectedPresentations = null;

    /** 整列方法。 */
    protected Alignment alignment;

    /** Right Pin群。 */
    protected final List rightAttachments = new ArrayList();

    /** Left Pin群。 */
    protected final List leftAttachments = new ArrayList();

    /** Top Pin群。 */
    protected final List topAttachments = new ArrayList();

    /** Bottom Pin群。 */
    protected final List bottomAttachments = new ArrayList();

    static final Comparator xComparator = Comparator
        .<ILabelPresentation>comparingDouble(p -> p.getLocation().getX());
    static final Comparator yComparator = Comparator
        .<ILabelPresentation>comparingDouble(p -> p.getLocation().getY());

    /**
     * プレゼンテーションが接しているオーナーの辺を取得。
     * @param p プレゼンテーション
     */
    static Side getAttachedSide(ILabelPresentation p) {
        // Sides are tested top, bottom, left, right in that order, so a presentation matching
        // several takes the first. It returns null when the presentation lies on no edge of its
        // owner's rectangle.
        ILabelPresentation owner = getOwner(p);
        Rectangle2d r = owner.getRect();
        if (p.isOnTopLine(r)) {
            return Side.top;
        } else if (p.isOnBottomLine(r)) {
            return Side.bottom;
        } else if (p.isOnLeftLine(r)) {
            return Side.left;
        } else if (p.isOnRightLine(r)) {
            return Side.right;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setArgument(String v) {
        setAlignment(v);
    }

    /**
     * 整列方法を設定する。
     * @param v 整列方法の名前
     */
    public void setAlignment(String v) {
        // A name that is not exactly an Alignment constant leaves alignment null, and execute then
        // returns without doing anything.
        alignment = Enums.getIfPresent(Alignment.class, v).orNull();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        Project prj = AppContext.projectManager.getCurrentProject();
        if (prj == null || prj.doc == null) {
            return;
        }

        if (alignment == null) {
            return;
        }

        // Presentations set beforehand are used as given. Only when none were set is the current
        // diagram consulted, and only if it is writable. The result is stored in the field, so a
        // later execute on the same instance reuses it.
        if (selectedPresentations == null) {
            DiagramView v = AppContext.applicationContext.getCurrentDiagramView();
            if (v == null) {
                return;
            }
            if (v.getDiagram().isReadOnly()) {
                return;
            }
            selectedPresentations = getTargetPresentations(v);
        }

        Collection pres = collectAlignables(selectedPresentations);
        if (pres.size() < 1) {
            return;
        }
        EntityStore doc = prj.doc;
        // The inner catch reports the error and aborts the transaction only if this command began
        // it. The outer catch only reports, covering a failure in the abort itself.
        try {
            try {
                // When useTransaction is false the caller owns the transaction. This class runs
                // its nested MoveCommand and InitPositionCommand that way.
                if (useTransaction) {
                    doc.beginTransaction();
                }
                alignGroups(pres);
                if (useTransaction) {
                    doc.commitTransaction();
                }
            } catch (Exception e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    doc.abortTransaction();
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * 対象を取得。
     * @param v ビュー
     * @return 対象
     */
    protected IUPresentation[] getTargetPresentations(DiagramView v) {
        return v.getSelectedPresentations();
    }

    /**
     * 選択に応じた対象を取得。
     * @param selected 選択されたプレゼンテーション群
     * @return 整列可能なプレゼンテーションのコレクション
     */
    private Collection collectAlignables(IUPresentation[] selected) {
        // 選択されたものから、ピンを取り出す。ピンが一つもない場合は、オーナーになっているものも調べる。
        if (selected.length == 0) {
            return Collections.emptyList();
        }
        // Tries the selection itself first. If nothing in it is alignable, for example when only
        // an owner shape is selected, it falls back to the clients of every selected presentation.
        Collection result = filterAlignable(Arrays.asList(selected));
        if (!result.isEmpty()) {
            return result;
        }

        // 一つも無い場合、選択されたもののクライアントを対象に含める。
        final List clients = new ArrayList();
        for (IUPresentation pre : selected) {
            clients.addAll(JomtUtilities.cast(IUPresentation.class,
                pre.getClients()));
        }
        return filterAlignable(clients);
    }

    private Collection filterAlignable(List all) {
        final Collection result = new ArrayList();
        // Every presentation that isAlignable accepts is cast to ILabelPresentation
        // unconditionally. Hidden ones are skipped and are never moved.
        for (IUPresentation pre : (List<IUPresentation>) all) {
            if (!isAlignable(pre)) {
                continue;
            }
            ILabelPresentation lp = (ILabelPresentation) pre;
            if (!lp.getVisibility()) { // 非表示の要素は対象にしない.
                continue;
            }
            result.add(lp);
        }
        return result;
    }

    /**
     * 自動整列実行可能な要素か否かを判断する。
     * @param o 判断対象
     * @return true - 実行可能、false - 実行不可能
     */
    protected abstract boolean isAlignable(IUPresentation o);

    private void alignGroups(Collection pres) {
        // Owners are processed one at a time because the four side lists are shared fields that
        // collectAttachments overwrites for each owner.
        for (ILabelPresentation owner : (List<ILabelPresentation>) collectDistinctOwners(pres)) {
            collectAttachments(pres, owner);
            // even spreads each side without resizing the owner. The other alignments first grow
            // the owner, then stack each side with fixed gaps.
            if (alignment == Alignment.even) {
                distributeHorizontally(owner, topAttachments, Side.top);
                distributeHorizontally(owner, bottomAttachments, Side.bottom);
                distributeVertically(owner, leftAttachments, Side.left);
                distributeVertically(owner, rightAttachments, Side.right);
            } else {
                alignAttachmentsAndCenter(pres, owner);
                stackLeftAttachments(owner);
                stackRightAttachments(owner);
                stackTopAttachments(owner);
                stackBottomAttachments(owner);
                owner.resizeContainer();
            }
            //整列したらInitPositionをかけておく
            applyInitPosition(Lists.newArrayList(Iterables.concat(topAttachments, bottomAttachments, leftAttachments, rightAttachments)));
        }
    }

    private void applyInitPosition(List presentations) {
        // Runs inside the current transaction and resets the position of every attachment gathered
        // for this owner.
        InitPositionCommand r = new InitPositionCommand();
        r.setPresentations(presentations);
        r.setUseTransaction(false);
        executeCommand(r);
    }

    /**
     * オーナーに重複しないように取得。
     * @param all 整列対象群
     * @return オーナー群
     */
    private List collectDistinctOwners(Collection all) {
        // Owners are de-duplicated with equals in first-seen order. Presentations without a label
        // server all map to null and form one group.
        return ((Collection<ILabelPresentation>) all).stream()
            .map(AutoAlignAttachmentCommand::getOwner).distinct()
            .collect(Collectors.toList());
    }

    /**
     * プレゼンテーションのオーナーを取得。
     * @param p プレゼンテーション
     * @return オーナー
     */
    static ILabelPresentation getOwner(ILabelPresentation p) {
        // Only the first server counts. A non-label first server, or none at all, gives null.
        int i = p.getServerNum();
        if (i > 0) {
            IUPresentation ret = p.getServer(0);
            if (ret instanceof ILabelPresentation) {
                return (ILabelPresentation) ret;
            }
        }
        return null;
    }

    private void collectAttachments(Collection pres, ILabelPresentation owner) {
        // Cleared first, since the lists still hold the previous owner's attachments.
        rightAttachments.clear();
        leftAttachments.clear();
        topAttachments.clear();
        bottomAttachments.clear();
        for (ILabelPresentation p : (Collection<ILabelPresentation>) pres) {
            final ILabelPresentation attOwner = getOwner(p);
            // Reference comparison, so only attachments of this owner are handled in this pass.
            if (attOwner != owner) {
                continue;
            }
            // even and fixed sort attachments by the edge they touch. vertical and horizontal hand
            // them to the subclass, which picks a list by kind. Any other alignment fills no list.
            if (alignment == Alignment.even || alignment == Alignment.fixed) {
                classifyAttachment(p);
            } else if (alignment == Alignment.vertical
                || alignment == Alignment.horizontal) {
                alignPresentation(p);
            }
        }
        // Each list is ordered by SideComparator for its side, and the stack and distribute steps
        // place items in that order.
        Collections.sort(rightAttachments, new SideComparator(Side.right));
        Collections.sort(leftAttachments, new SideComparator(Side.left));
        Collections.sort(topAttachments, new SideComparator(Side.top));
        Collections.sort(bottomAttachments, new SideComparator(Side.bottom));
    }

    /**
     * プレゼンテーションを分類。
     * @param p プレゼンテーション
     */
    private void classifyAttachment(ILabelPresentation p) {
        // The first matching edge wins. An attachment touching no edge joins no list and is not
        // moved by the layout steps.
        final ILabelPresentation owner = getOwner(p);
        final Rectangle2d r = owner.getRect();
        if (p.isOnTopLine(r)) {
            topAttachments.add(p);
        } else if (p.isOnBottomLine(r)) {
            bottomAttachments.add(p);
        } else if (p.isOnLeftLine(r)) {
            leftAttachments.add(p);
        } else if (p.isOnRightLine(r)) {
            rightAttachments.add(p);
        }
    }

    /**
     * プレゼンテーションを配置。
     * @param p プレゼンテーション
     */
    protected abstract void alignPresentation(ILabelPresentation p);

    /**
     * 左辺のプレゼンテーションを上から順に並べる。
     * @param owner オーナー
     */
    private void stackLeftAttachments(ILabelPresentation owner) {
        // Starts INNER_OFFSET below the owner's top. Target X is r.x minus half the width: with
        // the edge at 100 and width 20 that gives 90, or 80 with the outer offset. The move is the
        // difference from the current location.
        final Rectangle2d r = owner.getRect();
        double y = r.y + INNER_OFFSET;
        for (ILabelPresentation p : (List<ILabelPresentation>) leftAttachments) {
            double x = r.x - p.getWidth() / 2.0;

            if (usesOuterOffset()) {
                x = x - p.getWidth() / 2.0;
            }

            double dx = x - p.getLocation().getX();
            double dy = y - p.getLocation().getY();
            moveBy(p, new Vec2d(dx, dy));
            // The next slot begins GAP below the moved one's bottom; for example, one ending at
            // 135 puts the next at 165.
            y = p.getMaxY() + GAP;
        }
    }

    private void stackRightAttachments(ILabelPresentation owner) {
        final Rectangle2d r = owner.getRect();
        double y = r.y + INNER_OFFSET;
        for (ILabelPresentation p : (List<ILabelPresentation>) rightAttachments) {
            // Mirror of the left side: the target X is derived from the right edge, and the outer
            // offset adds half the width instead of subtracting it.
            double x = r.getMaxX() - p.getWidth() / 2.0;

            if (usesOuterOffset()) {
                x = x + p.getWidth() / 2.0;
            }

            double dx = x - p.getLocation().getX();
            double dy = y - p.getLocation().getY();
            moveBy(p, new Vec2d(dx, dy));
            y = p.getMaxY() + GAP;
        }
    }

    private void stackTopAttachments(ILabelPresentation owner) {
        final Rectangle2d r = owner.getRect();
        double x = r.x + INNER_OFFSET;
        for (ILabelPresentation p : (List<ILabelPresentation>) topAttachments) {
            // Same scheme along the top edge, advancing X instead of Y; the outer offset moves
            // each one half its height further up.
            double y = r.getMinY() - p.getHeight() / 2.0;

            if (usesOuterOffset()) {
                y = y - p.getHeight() / 2.0;
            }

            double dx = x - p.getLocation().getX();
            double dy = y - p.getLocation().getY();
            moveBy(p, new Vec2d(dx, dy));
            x = p.getMaxX() + GAP;
        }
    }

    private void stackBottomAttachments(ILabelPresentation owner) {
        final Rectangle2d r = owner.getRect();
        double x = r.getMinX() + INNER_OFFSET;
        for (ILabelPresentation p : (List<ILabelPresentation>) bottomAttachments) {
            // Along the bottom edge the outer offset moves each one half its height further down.
            // The offsets are measured from getMinX and getMinY.
            double y = r.getMaxY() - p.getHeight() / 2.0;

            if (usesOuterOffset()) {
                y = y + p.getHeight() / 2.0;
            }

            double dx = x - p.getMinX();
            double dy = y - p.getMinY();
            moveBy(p, new Vec2d(dx, dy));
            x = p.getMaxX() + GAP;
        }
    }

    /**
     * trueの場合、プレゼンテーションを辺の外側に配置する。
     */
    protected boolean usesOuterOffset() {
        // Subclasses returning true make the stack methods shift each presentation another half
        // width or height away from the owner.
        return false;
    }

    private void alignAttachmentsAndCenter(Collection pres, ILabelPresentation owner) {
        // The old bounds and old right and bottom edges are captured before growing, for
        // keepCenter and for finding clients that sat on those edges.
        final Rectangle2d r = owner.getRect();
        owner.setAutoResize(false);
        double maxY = owner.getLocation().y + owner.getHeight();
        double maxX = owner.getLocation().x + owner.getWidth();

        growHeightForAttachments(owner, leftAttachments);
        growHeightForAttachments(owner, rightAttachments);

        growWidthForAttachments(owner, topAttachments);
        growWidthForAttachments(owner, bottomAttachments);

        moveConnectedClients(pres, owner, maxY, maxX);
        owner.keepCenter(r);
    }

    private void growHeightForAttachments(ILabelPresentation owner, List attachments) {
        double space = owner.getHeight();
        // Space needed is count times GAP plus the summed heights. For example, three of height 20
        // need 150, so an owner 100 tall grows to 150. The owner never shrinks here.
        double attachmentArea = attachments.size() * GAP
            + sumHeights(attachments);
        if (attachmentArea > space) {
            owner.setHeight(attachmentArea);
        }
    }

    private void moveConnectedClients(
        Collection pres, ILabelPresentation owner, double maxY, double maxX) {
        // New edges after growth. The difference from the old ones is how far edge-sitting clients
        // are shifted.
        double newMaxY = owner.getLocation().y + owner.getHeight();
        double newMaxX = owner.getLocation().x + owner.getWidth();
        moveBottomClients(pres, owner, maxY, newMaxY);
        moveRightClients(pres, owner, maxX, newMaxX);
    }

    private void moveBottomClients(
        Collection pres, ILabelPresentation owner, double maxY, double newMaxY) {
        for (IJomtPresentation client : Iterables.filter(
                    owner.getClients(), IJomtPresentation.class)) {
            // Skips clients that are being aligned in this run, and clients that are not
            // alignable.
            if (pres.contains(client)) {
                continue;
            }
            if (!isAlignable(client)) {
                continue;
            }
            ILabelPresentation label = (ILabelPresentation) client;
            // Exact double comparison: only a client whose vertical centre lies exactly on the old
            // bottom edge moves, by the growth. For example, an old edge at 200 and a new one at
            // 250 gives a move of 50.
            if (label.getLocation().y + label.getHeight() / 2.0 == maxY) {
                moveBy(label, new Vec2d(0.0, newMaxY - maxY));
            }
        }
    }

    private void moveRightClients(
        Collection pres, ILabelPresentation owner, double maxX, double newMaxX) {
        for (IJomtPresentation client : Iterables.filter(
                    owner.getClients(), IJomtPresentation.class)) {
            if (pres.contains(client)) {
                continue;
            }
            if (!isAlignable(client)) {
                continue;
            }
            ILabelPresentation label = (ILabelPresentation) client;
            // Same rule for the right edge, shifting horizontally.
            if (label.getLocation().x + label.getWidth() / 2.0 == maxX) {
                moveBy(label, new Vec2d(newMaxX - maxX, 0.0));
            }
        }
    }

    /**
     * プレゼンテーションを移動させる。
     * @param p プレゼンテーション
     * @param d 移動量
     */
    private void moveBy(ILabelPresentation p, Vec2d d) {
        // Each move is its own MoveCommand over getMoveTargets, run without a transaction of its
        // own.
        MoveCommand cmd = new MoveCommand();
        cmd.setPresentations(getMoveTargets(p));
        cmd.setOffset(d);
        cmd.setUseTransaction(false);
        executeCommand(cmd);
    }

    /**
     * 整列によって移動対象となるプレゼンテーションを取得。
     * @param p オーナー
     * @return プレゼンテーション群
     */
    protected IUPresentation[] getMoveTargets(ILabelPresentation p) {
        // Subclasses can return extra presentations that must move together with p.
        return new IUPresentation[]{p};
    }

    private void growWidthForAttachments(ILabelPresentation owner, List attachments) {
        double space = owner.getWidth();
        double attachmentArea = attachments.size() * GAP
            + this.sumWidths(attachments);
        if (attachmentArea > space) {
            owner.setWidth(attachmentArea);
        }
    }

    private void distributeHorizontally(
        ILabelPresentation owner, List attachments, Side side) {
        // Free width is split into one more gap than there are items. For example, width 200 and
        // two items of width 20 give a gap of 160/3, about 53.3, before, between and after them.
        // An empty list moves nothing.
        double rest =
            (owner.getWidth() - sumWidths(attachments)) / (attachments.size() + 1);
        double x = owner.getMinX() + rest;
        for (ILabelPresentation p : (List<ILabelPresentation>) attachments) {
            double dx = x - p.getMinX();
            moveBy(p, new Vec2d(dx, 0.0));
            x = p.getMaxX() + rest;
        }
    }

    private double sumWidths(List attachments) {
        return ((List<IRectPresentation>) attachments).stream().mapToDouble(IRectPresentation::getWidth).sum();
    }

    private void distributeVertically(
        ILabelPresentation owner, List attachments, Side side) {
        // Vertical counterpart, using heights and getMinY.
        double rest =
            (owner.getHeight() - sumHeights(attachments)) / (attachments.size() + 1);
        double y = owner.getMinY() + rest;
        for (ILabelPresentation p : (List<ILabelPresentation>) attachments) {
            double dy = y - p.getMinY();
            moveBy(p, new Vec2d(0.0, dy));
            y = p.getMaxY() + rest;
        }
    }

    private double sumHeights(List attachments) {
        return ((List<IRectPresentation>) attachments).stream().mapToDouble(IRectPresentation::getHeight).sum();
    }

}
