/*
 * Draws a state invariant on a state line as two horizontal lines along the top and bottom of its
 * bounds. Pairs of slanted lines are drawn where the state condition differs from the neighbouring
 * state line. A condition label spans the whole run of consecutive state lines that share one
 * condition, and a drop-down button is added. Neighbours are found by stepping to the previous or
 * next client in the time unit's frame and taking the state line on the same lifeline. The
 * constructor attaches a holder, then runs createElements and refresh. refresh also runs from
 * update when the presentation is valid: it recreates missing elements, resets depths, recomputes
 * every figure's geometry, positions the button and notifies listeners.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ButtonLocator;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.IconSet;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.Observable;

import javax.swing.ImageIcon;

import unnamed.ButtonIcon;
import unnamed.ColorValue;
import unnamed.DropDownButton;
import unnamed.PolylineFigure;
import unnamed.ViewNode;

public class StateInvariantView extends DiagramElementView {

    /**
     * Two figures: the first runs along the top edge of the bounds and the second along the bottom
     * edge. When the view is not visible, only the first is drawn and the second is collapsed and
     * hidden.
     */
    private PolylineFigure[] horizontalLines;
    /**
     * Pair of slanted lines meeting at the middle of the left edge. They are shown only when a
     * previous state line exists with a different condition.
     */
    private PolylineFigure[] leftLines;
    /**
     * Pair of slanted lines meeting at the middle of the right edge. When the view is not visible,
     * the first instead joins this state line to the next one.
     */
    private PolylineFigure[] rightLines;
    /**
     * Created lazily during layout. It is set back to null when no button location can be found,
     * so a later layout builds a new one.
     */
    private DropDownButton dropDownButton;

    /**
     * コンストラクタ。
     * 
     * @param presentation プレゼンテーション。
     */
    public StateInvariantView(IStateLinePresentation presentation) {
        // The holder must be attached before createElements, because the line creators read the
        // presentation back through getHolder.
        attachHolder(new PresentationHolder(presentation.getModel(), presentation));
        createElements();
        refresh();
    }

    /**
     * Each create step returns early when its element already exists, so refresh can call this
     * repeatedly. applyStyles and hideElements still run on every call.
     */
    private void createElements() {
        createInvariantLabel();
        createHorizontalLines();
        createSideLines();
        applyStyles();
        hideElements();
    }

    private void createInvariantLabel() {
        // The label is created at most once, and only while the view is visible; a view that
        // becomes visible later gets its label on the next refresh.
        if (label != null || !isVisible()) {
            return;
        }
        label = AppContext.elements.createConditionLabel();
        label.setAlignment((byte) 1);
        label.setDepth(-2);
        label.setLineWidth(0f);
        label.setAttributes(0 | 0x40 | 0x80);
        addElement(label);
    }

    private void createHorizontalLines() {
        // Guards against re-creation, since createElements runs on every refresh.
        if (horizontalLines != null) {
            return;
        }
        horizontalLines = new PolylineFigure[2];
        horizontalLines[0] = createLine();
        horizontalLines[1] = createLine();
    }

    /**
     * 新しい水平の線を生成します。
     *
     * @return 生成されたオブジェクト。
     */
    private PolylineFigure createLine() {
        // Horizontal lines differ from those built by createSideLine only in their attribute
        // flags; both listen to themselves and to this view and are attached to it.
        IStateLinePresentation presentation = getPresentation();
        PolylineFigure line = new PolylineFigure();
        line.setAttributes(0 | 1 | 0x100 | 8);
        // This creation-time depth is replaced on every refresh by updateDepths, which uses
        // getMaxDepth instead.
        line.setDepth(presentation.getDepth() - 1);
        line.setHolder(getHolder());
        line.setEditable(false);
        line.addListener(line);
        line.addListener(this);
        attachFigure(line, true);
        return line;
    }

    private void createSideLines() {
        // The left and right pairs are created independently, each only while its array is still
        // null.
        if (leftLines == null) {
            leftLines = new PolylineFigure[2];
            leftLines[0] = createSideLine();
            leftLines[1] = createSideLine();
        }
        if (rightLines == null) {
            rightLines = new PolylineFigure[2];
            rightLines[0] = createSideLine();
            rightLines[1] = createSideLine();
        }
    }

    /**
     * 新しい斜めの線を生成します。
     *
     * @return 生成されたインスタンス。
     */
    private PolylineFigure createSideLine() {
        IStateLinePresentation presentation = getPresentation();
        PolylineFigure line = new PolylineFigure();
        line.setAttributes(0 | 0x100);
        line.setDepth(presentation.getDepth() - 1);
        line.setHolder(getHolder());
        line.setEditable(false);
        line.addListener(line);
        line.addListener(this);
        attachFigure(line, true);
        return line;
    }

    /**
     * 要素に適切なスタイルを適用します。
     */
    @Override
    public void applyStyles() {
        IStateLinePresentation presentation = getPresentation();
        // The label is styled only when it exists, since createInvariantLabel skips it for a view
        // that is not visible.
        if (label != null) {
            label.setColorMode((byte) 2);
            UStateInvariant invariant = (UStateInvariant) presentation.getModel();
            UConstraint constraint = invariant.getInvariant();
            // The label's font colour comes from the lifeline presentation together with the
            // invariant's constraint, not from this state line; a null result keeps the current
            // colour.
            ColorValue color = StyleSupport.getSubItemFontColorWithAuto(presentation.getLifelinePresentation(), constraint);
            if (color != null) {
                label.setFontColor(color);
            }
            label.setFillMode((byte) 2);
        }
        // One line colour is read once and applied to all six line figures; a null colour leaves
        // each figure's existing colour in place.
        ColorValue lineColor = StyleSupport.getLineColorWithAuto(presentation);
        for (PolylineFigure line : horizontalLines) {
            line.setFillMode((byte) 2);
            line.setColorMode((byte) 2);
            line.setLineStyle((byte) 7);
            if (lineColor != null) {
                line.setLineColor(lineColor);
            }
        }
        for (PolylineFigure line : leftLines) {
            line.setFillMode((byte) 2);
            line.setColorMode((byte) 2);
            line.setLineStyle((byte) 7);
            if (lineColor != null) {
                line.setLineColor(lineColor);
            }
        }
        for (PolylineFigure line : rightLines) {
            line.setFillMode((byte) 2);
            line.setColorMode((byte) 2);
            line.setLineStyle((byte) 7);
            if (lineColor != null) {
                line.setLineColor(lineColor);
            }
        }
    }

    /**
     * ノードを要素にアタッチします。
     * 
     * @param node ノード。
     */
    @Override
    protected void attachPresentation(ViewNode node) {
        attachNode(node);
    }

    /**
     * 一部の要素を隠します。
     */
    public void hideElements() {
        // Runs on every refresh through createElements, resetting display states before the update
        // steps recompute geometry and visibility.
        if (label != null) {
            label.setDisplayState((byte) 1);
        }
        for (PolylineFigure line : horizontalLines) {
            line.setDisplayState((byte) 3);
        }
        for (PolylineFigure line : leftLines) {
            line.setDisplayState((byte) 3);
        }
        for (PolylineFigure line : rightLines) {
            line.setDisplayState((byte) 3);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        IStateLinePresentation presentation = getPresentation();
        // Notifications for an invalid presentation are ignored, leaving the figures as they were.
        if (presentation.isValid()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // createElements must run before the update steps, because they dereference the line
        // arrays. notifyUpdated comes last, after layout has placed the button.
        setDepth(getPresentation().getDepth());
        createElements();
        updateDepths();
        updateHorizontalLines();
        updateConditionLabel();
        updateLeftLines();
        updateRightLines();
        layoutChildren();
        notifyUpdated();
    }

    /**
     * 状態の条件ラベルを更新します。
     */
    private void updateConditionLabel() {
        if (label == null) {
            return;
        }
        IStateLinePresentation presentation = getPresentation();
        ILabelPresentation conditionPresentation = presentation.getStateConditionPresentation();
        UStateInvariant invariant = (UStateInvariant) presentation.getModel();
        // The holder is rebuilt on each update, so the label stays bound to the current invariant
        // constraint and condition presentation.
        label.setHolder(new PresentationHolder(invariant.getInvariant(), conditionPresentation));
        // Only the first state line of a run with the same condition shows the label. The others
        // get an empty, disabled and hidden label, so one label covers the whole run.
        if (!isVisible() || !isLeftEdge(presentation)) {
            label.setBoundsRect(new Rectangle2d());
            label.setEnabled(false);
            label.setVisible(false);
        } else {
            // Example: three consecutive state lines with the same condition span x 0–30, 30–60
            // and 60–90. The first gets a rect of width 90, and its text is abbreviated to fit 90.
            Rectangle2d rect = groupBounds(presentation);
            double labelWidth = rect.getWidth();
            label.setText(FontUtils.abbreviateText(
                    conditionPresentation.getFont(), conditionPresentation.getLabel(),
                    labelWidth));
            label.setFullText(conditionPresentation.getLabel());
            label.setFont(conditionPresentation.getFont());
            // Because the rect's width equals labelWidth, this works out to the rect's left x: in
            // the example, 45 − 90/2 = 0.
            double locationX = rect.getCenterX() - labelWidth / 2.0;
            double height = conditionPresentation.getDefaultLabelHeight();
            // The label is centred vertically on this state line, using the condition's default
            // label height rather than the text's measured height.
            double locationY = presentation.getBoundsRect().getCenterY() - height / 2.0;
            label.setBounds(locationX, locationY, labelWidth, height);
            label.setEnabled(true);
            label.setVisible(true);
        }
    }

    /**
     * 水平の線を更新します。
     */
    private void updateHorizontalLines() {
        IStateLinePresentation presentation = getPresentation();
        Rectangle2d boundsRect = presentation.getBoundsRect();
        if (isVisible()) {
            // Ends are inset by 10 where the condition changes, so the horizontal lines meet the
            // slanted side lines there. Example: bounds x 100–200 that are both a left and a right
            // edge give lines from 110 to 190.
            double startX = isLeftEdge(presentation) ? boundsRect.getX() + 10.0 : boundsRect.getX();
            double endX = isRightEdge(presentation) ? boundsRect.getMaxX() - 10.0 : boundsRect.getMaxX();
            double minY = boundsRect.getMinY();
            double maxY = boundsRect.getMaxY();
            horizontalLines[0].setPoints(new Pnt2d[] {
                new Pnt2d(startX, minY), new Pnt2d(endX, minY) });
            horizontalLines[1].setPoints(new Pnt2d[] {
                new Pnt2d(startX, maxY), new Pnt2d(endX, maxY) });
            horizontalLines[1].setVisible(true);
        } else {
            // When not visible, only the top edge is drawn by the first figure; the second gets
            // two default points and is hidden.
            horizontalLines[0].setPoints(toPoints(boundsRect));
            horizontalLines[1].setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
            horizontalLines[1].setVisible(false);
        }
    }

    /**
     * プレゼンテーションが条件の左端かどうかを判定します。
     * 
     * @param presentation プレゼンテーション。
     * @return 左端の場合 {@code true}。
     */
    private boolean isLeftEdge(IStateLinePresentation presentation) {
        // A left edge has no state line on the same lifeline in the previous time unit, or that
        // one refers to a different condition presentation, compared by identity.
        IStateLinePresentation client = findPrevious(presentation);
        return client == null ? true
                : client.getStateConditionPresentation() != presentation.getStateConditionPresentation();
    }

    /**
     * 同じライフライン上で直前のタイムユニットにある状態線を見つけます。
     * 
     * @param presentation 現在のプレゼンテーション。
     * @return 見つかった場合はそのプレゼンテーション。見つからない場合は {@code null}。
     */
    private IStateLinePresentation findPrevious(IStateLinePresentation presentation) {
        // Combines the frame-neighbour lookup with the lifeline match; either step can yield null.
        return findClientOnLifeline(previousClient(presentation.getTimeUnitPresentation()),
                presentation.getLifelinePresentation());
    }

    /**
     * 指定したプレゼンテーションから同じ状態条件が続く最も右のものまでの境界を取得します。
     * 
     * @param presentation プレゼンテーション。
     * @return 境界。
     */
    private Rectangle2d groupBounds(IStateLinePresentation presentation) {
        // Walks forward until isRightEdge holds, which is always true when findNext returns null.
        // It then spans from this presentation's left x to that line's right x, keeping this
        // presentation's y and height.
        IStateLinePresentation rightMost = presentation;
        while (rightMost != null && !isRightEdge(rightMost)) {
            rightMost = findNext(rightMost);
        }
        Rectangle2d bounds = presentation.getBoundsRect();
        return new Rectangle2d(bounds.x, bounds.y,
                rightMost.getBoundsRect().getMaxX() - presentation.getBoundsRect().getMinX(),
                bounds.height);
    }

    /**
     * プレゼンテーションが条件の右端かどうかを判定します。
     * 
     * @param presentation プレゼンテーション。
     * @return 右端の場合 {@code true}。
     */
    private boolean isRightEdge(IStateLinePresentation presentation) {
        // Mirror of isLeftEdge: there is no next state line on the lifeline, or the next one has a
        // different condition presentation, by identity.
        IStateLinePresentation client = findNext(presentation);
        return client == null ? true
                : client.getStateConditionPresentation() != presentation.getStateConditionPresentation();
    }

    /**
     * 同じライフライン上で次のタイムユニットにある状態線を見つけます。
     * 
     * @param presentation 現在のプレゼンテーション。
     * @return 見つかった場合はそのプレゼンテーション、見つからない場合は {@code null}。
     */
    private IStateLinePresentation findNext(IStateLinePresentation presentation) {
        return findClientOnLifeline(nextClient(presentation.getTimeUnitPresentation()),
                presentation.getLifelinePresentation());
    }

    /**
     * 斜めの左の線を更新します。
     */
    private void updateLeftLines() {
        IStateLinePresentation presentation = getPresentation();
        IStateLinePresentation previous = findPrevious(presentation);
        // Both lines are cleared and hidden when there is no previous state line or the view is
        // not visible.
        if (previous == null || !isVisible()) {
            for (PolylineFigure line : leftLines) {
                line.setVisible(false);
                line.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
            }
        } else {
            // When the condition is unchanged, the lines still get coordinates but stay hidden.
            boolean visible = presentation.getStateConditionPresentation() != previous.getStateConditionPresentation();
            leftLines[0].setVisible(visible);
            leftLines[1].setVisible(visible);
            Rectangle2d bounds = presentation.getBoundsRect();
            double x = bounds.getX();
            Pnt2d middle = new Pnt2d(x, bounds.getCenterY());
            // Example: bounds x 100, y 0–20 put the meeting point at (100, 10) and the ends at
            // (110, 20) and (110, 0), where the inset horizontal lines start.
            leftLines[0].setPoints(new Pnt2d[] { middle, new Pnt2d(x + 10.0, bounds.getMaxY()) });
            leftLines[1].setPoints(new Pnt2d[] { middle, new Pnt2d(x + 10.0, bounds.getMinY()) });
        }
    }

    /**
     * 斜めの右の線を更新します。
     */
    private void updateRightLines() {
        IStateLinePresentation presentation = getPresentation();
        IStateLinePresentation next = findNext(presentation);
        // Without a next state line both figures are cleared and hidden. This branch does not
        // itself test isVisible(); visibility is decided inside the else part.
        if (next == null) {
            for (PolylineFigure line : rightLines) {
                line.setVisible(false);
                line.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
            }
        } else {
            Rectangle2d nextBounds = next.getBoundsRect();
            Rectangle2d bounds = presentation.getBoundsRect();
            boolean visible = presentation.getStateConditionPresentation() != next.getStateConditionPresentation();
            rightLines[0].setVisible(visible);
            rightLines[1].setVisible(visible);
            double x = bounds.getMaxX();
            if (isVisible()) {
                Pnt2d middle = new Pnt2d(x, bounds.getCenterY());
                // Example: bounds maxX 200, y 0–20 give ends at (190, 0) and (190, 20), both
                // meeting at (200, 10).
                rightLines[0].setPoints(new Pnt2d[] {
                    new Pnt2d(x - 10.0, bounds.getMinY()), middle });
                rightLines[1].setPoints(new Pnt2d[] {
                    new Pnt2d(x - 10.0, bounds.getMaxY()), middle });
            } else {
                // When not visible, the second figure is cleared and hidden. The first joins this
                // state line's bottom-right corner to the next state line's top-left corner.
                rightLines[1].setVisible(false);
                rightLines[1].setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
                rightLines[0].setPoints(new Pnt2d[] {
                    new Pnt2d(x, bounds.getMaxY()), new Pnt2d(nextBounds.getMinX(), nextBounds.getMinY()) });
                // A copy of the view's holder carries the next state line's min Y as its value. It
                // is set only on the first right figure.
                PresentationHolder holder = new PresentationHolder((PresentationHolder) getHolder());
                holder.setValue(Double.valueOf(nextBounds.getMinY()));
                rightLines[0].setHolder(holder);
            }
        }
    }

    /**
     * 指定したタイムユニットのクライアントのうち、指定したライフライン上にある状態線を取得します。
     * 
     * @param client タイムユニット。
     * @param presentation ライフライン。
     * @return 状態線。見つからない場合は {@code null}。
     */
    private IStateLinePresentation findClientOnLifeline(IUPresentation client, ILifelinePresentation presentation) {
        // A null time unit, such as one past either end of the frame, gives null.
        if (client == null) {
            return null;
        }
        // Non-state-line clients are skipped by the class filter, and the first state line whose
        // lifeline matches by identity is returned.
        for (IStateLinePresentation item : Iterables.filter(client.getClients(), IStateLinePresentation.class)) {
            if (item.getLifelinePresentation() == presentation) {
                return item;
            }
        }
        return null;
    }

    /**
     * 指定したタイムユニットの前にあるタイムユニットを取得します。
     * 
     * @param client タイムユニット。
     * @return 前にあるタイムユニット、もしくは {@code null}。
     */
    private IUPresentation previousClient(IUPresentation client) {
        // The first server is taken as the enclosing frame, and neighbours are positions in its
        // client list. Index 0 or -1 gives null.
        IFramePresentation timeFrame = (IFramePresentation) client.getServer(0);
        int index = timeFrame.getClients().indexOf(client);
        if (index <= 0) {
            return null;
        }
        return (IUPresentation) timeFrame.getClients().get(--index);
    }

    /**
     * 指定したタイムユニットの次にあるタイムユニットを取得します。
     * 
     * @param client タイムユニット。
     * @return 次にあるタイムユニット、もしくは {@code null}。
     */
    private IUPresentation nextClient(IUPresentation client) {
        IFramePresentation timeFrame = (IFramePresentation) client.getServer(0);
        int index = timeFrame.getClients().indexOf(client);
        // The last position in the frame's client list gives null.
        if (index >= timeFrame.getClients().size() - 1) {
            return null;
        }
        return (IUPresentation) timeFrame.getClients().get(++index);
    }

    /**
     * @param r 変換元の矩形。
     * @return 座標の変換後の配列。
     */
    private Pnt2d[] toPoints(Rectangle2d r) {
        // Returns the rectangle's top edge as two points, left to right.
        return new Pnt2d[] {
            new Pnt2d(r.getX(), r.getMinY()),
            new Pnt2d(r.getMaxX(), r.getMinY()) };
    }

    private void updateDepths() {
        // All six line figures go one below getMaxDepth(), replacing the presentation-based depth
        // set when they were created.
        int depth = getMaxDepth();
        for (PolylineFigure line : horizontalLines) {
            line.setDepth(depth - 1);
        }
        for (PolylineFigure line : leftLines) {
            line.setDepth(depth - 1);
        }
        for (PolylineFigure line : rightLines) {
            line.setDepth(depth - 1);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * プレゼンテーションを返します。
     * 
     * @return プレゼンテーション。
     */
    private IStateLinePresentation getPresentation() {
        return (IStateLinePresentation) ((PresentationHolder) getHolder()).getPresentation();
    }

    /**********************************
     * レイアウト関連
     **********************************/
    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutChildren() {
        // Called from refresh: the button is created if needed, added on every layout, then
        // positioned or discarded.
        ensureDropDownButton();
        updateDropDownButton();
        setLayerOffset(getMaxDepth() - 4);
    }

    private void ensureDropDownButton() {
        createDropDownButton();
    }

    /**
     * ドロップダウンボタンを生成します。
     */
    private void createDropDownButton() {
        // The icon and button are built only once; later calls reuse the existing button.
        if (dropDownButton == null) {
            ButtonIcon dropdownIcon = new ButtonIcon(
                    (ImageIcon) IconSet.getTimingMessageIcon());
            dropDownButton = new DropDownButton(
                    dropdownIcon, "SetMode%CreateTimingMessageFromStartMode", 1,
                    "diagramview.button.drop_down_timing_message");
            dropDownButton.setRollover(true);
            dropDownButton.setMargin(0);
        }
        // addButton runs on every layout, not only when the button is first created.
        addButton(dropDownButton);
    }

    /**
     * ドロップダウンボタンをアタッチし、位置を設定します。
     * 位置が求まらない場合はボタンを取り除きます。
     */
    private void updateDropDownButton() {
        if (dropDownButton != null) {
            Pnt2d localLocation = ButtonLocator.getStateLineButtonLocation(getPresentation(), dropDownButton);
            // With no location, the button is removed and the field cleared, so the next layout
            // creates a fresh one.
            if (localLocation == null) {
                removeElement(dropDownButton);
                dropDownButton = null;
            } else {
                attachFigureButton(dropDownButton);
                dropDownButton.setLocation(localLocation);
            }
        }
    }

    /**
     * Static, so values passed to setSharedValues are returned by getSharedValues on every
     * instance.
     */
    private static Object[] sharedValues;

    public static void setSharedValues(Object[] values) {
        sharedValues = values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object[] getSharedValues() {
        return sharedValues;
    }

    @Override
    public String getToolTipText(Pnt2d ptDiagram) {
        // The tooltip shows the full condition text only when the label shows an abbreviated
        // version; a view that is not visible gives null.
        if (isVisible()) {
            return getDifferingText(label);
        }
        return null;
    }

    private String getDifferingText(SelectableElement label) {
        String displayed = label.getDisplayedText().getValue();
        String full = label.getFullText().getValue();
        // Guava's Objects.equal treats two nulls as equal, so identical or both-missing texts give
        // no tooltip.
        if (Objects.equal(displayed, full)) {
            return null;
        }
        return full;
    }
}
