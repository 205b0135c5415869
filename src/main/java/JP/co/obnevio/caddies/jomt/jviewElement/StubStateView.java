/*
 * Draws a stub state as a rectangle figure covering the presentation's bounds, with a filled box 3
 * high along its top, a name label centred just below the box, and a mode button. The constructor
 * attaches the holder, builds the elements once and refreshes. refresh also runs from update for
 * valid presentations: it resets depths from getMaxDepth, re-lays all geometry from the
 * presentation's location, width and height, positions the button and notifies listeners.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ButtonLocator;
import JP.co.obnevio.caddies.jomt.jutil.DiagramMouseHelper;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.IconSet;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

import javax.swing.ImageIcon;

import unnamed.ButtonIcon;
import unnamed.ColorValue;
import unnamed.ModeButton;
import unnamed.RectFigure;

/**
 * スタブ状態のビューです。
 */
public class StubStateView extends DiagramElementView {

    /**
     * Spans the full presentation bounds. It is the figure attached with attachFigure, and the box
     * listens to it.
     */
    private RectFigure stubLine;
    /**
     * Filled strip along the top edge, added as a plain element and registered as a listener on
     * stubLine.
     */
    private RectFigure stubBox;

    /**
     * Created on the first layout and reused by every later one.
     */
    private ModeButton dropDownButton;

    /**
     * スタブ状態ビューを初期化します。
     * 
     * @param presentation 依存するプレゼンテーション。
     */
    public StubStateView(IUPresentation presentation) {
        // The presentation is later cast to IStubStatePresentation and to IRectPresentation, so it
        // must implement both or those casts throw ClassCastException.
        attachHolder(new PresentationHolder(presentation.getModel(),
                presentation));
        createElements();
        refresh();
    }

    @Override
    public void update(Observable o, Object arg) {
        // プレゼンテーションを取得します。
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) getHolder()).getPresentation();
        // プレゼンテーションが有効でなければ終了します。
        if (presentation.isValid() == false) {
            return;
        }
        // 再配置を行います。
        refresh();
    }

    @Override
    public void refresh() {
        // my depth setup.
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) getHolder()).getPresentation();
        // The view's depth is set before updateLayers and layoutChildren, which both derive their
        // depths from getMaxDepth().
        setDepth(presentation.getDepth());
        updateLayers();
        updateGeometry();
        layoutChildren();
        notifyUpdated();
    }

    /**
     * レイヤを更新します。
     */
    public void updateLayers() {
        int d = getMaxDepth();
        // The line goes one below the maximum depth, while the box and label go two below.
        stubLine.setDepth(d - 1);
        stubBox.setDepth(d - 2);
        label.setDepth(d - 2);
    }

    /**
     * エレメントを作成します。
     */
    private void createElements() {
        // Order matters: createBox registers the box as a listener on stubLine, so the line must
        // exist first. applyStyles and setInitialFlags dereference the label and box, so they run
        // after those are created.
        createStubLine();
        createBox();
        createLabel();
        applyStyles();
        setInitialFlags();
    }

    /**
     * 状態ラベルを生成します。
     */
    private void createLabel() {
        PresentationHolder holder = (PresentationHolder) getHolder();
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) holder).getPresentation();
        int depth = presentation.getDepth();
        // The label is created at most once; createElements runs only from the constructor.
        if (label == null) {
            label = AppContext.elements.createNameLabel(holder);
            addElement(label);
            label.setDepth(depth - 1);
            label.setAlignment((byte) 1);
            label.setLineWidth(0f);
            label.setAttributes(0 | 0x40 | 0x80 | 0x40000000);
        }
    }

    /**
     * スタブのボックスを生成します。
     */
    private void createBox() {
        PresentationHolder holder = (PresentationHolder) getHolder();
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) holder).getPresentation();
        Pnt2d loc = presentation.getLocation();
        int depth = presentation.getDepth();
        if (stubBox == null) {
            // The initial size is the presentation's full height; updateGeometry later sets the
            // height to 3.
            stubBox = new RectFigure(loc.x, loc.y, presentation.getWidth(),
                    presentation.getHeight());
            stubBox.setHolder(holder);
            stubBox.setFilled(true);
            stubBox.setDepth(depth - 2);
            stubBox.setPattern(2);
            // Depends on createStubLine having run first; otherwise stubLine is null here.
            stubLine.addListener(stubBox);
            addElement(stubBox);
        }
    }

    /**
     * スタブ状態の線を生成します。
     */
    private void createStubLine() {
        PresentationHolder holder = (PresentationHolder) getHolder();
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) holder).getPresentation();
        int depth = presentation.getDepth();
        if (stubLine == null) {
            stubLine = new RectFigure();
            stubLine.setAttributes(0 | 1 | 4);
            stubLine.setHolder(holder);
            stubLine.setLineWidth(0f);
            stubLine.setDepth(depth - 1);
            stubLine.addListener(stubLine);
            stubLine.addListener(this);
            attachFigure(stubLine, true);
        }
    }

    @Override
    public void applyStyles() {
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) getHolder()).getPresentation();
        // Styles are reapplied on every geometry update; a null font colour keeps the label's
        // current colour.
        label.setColorMode((byte) 2);
        label.setFillMode((byte) 2);
        ColorValue fontColor = StyleSupport.getFontColorWithAuto(presentation);
        if (fontColor != null) {
            label.setFontColor(fontColor);
        }
        stubBox.setLineStyle((byte) 7);
        // Replaces the pattern set in createBox with the inherited patterns entry at index 2.
        stubBox.setPattern(patterns[2]);
        // Runs on each applyStyles call, which updateGeometry makes on every refresh.
        attachFigureButton(stubBox);
        stubLine.setFillMode((byte) 2);
    }

    /**
     * 初期フラグを設定します。
     */
    public void setInitialFlags() {
        label.setAnchorMode((byte) 1);
        stubBox.setDisplayState((byte) 2);
        stubLine.setDisplayState((byte) 1);
    }

    /**
     * 図形を現在の情報で更新します。
     */
    public void updateGeometry() {
        IStubStatePresentation presentation = (IStubStatePresentation) ((PresentationHolder) getHolder()).getPresentation();
        // this point is upper left of stuborder.
        Pnt2d pos = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();

        // update the stub box.
        stubBox.setLocation(pos.x, pos.y);
        stubBox.setWidth(w);
        // The box's height is fixed at 3 whatever the presentation height; the label's y below is
        // derived from it.
        stubBox.setHeight(3.0);
        applyStyles();

        // update the label.
        double tw = FontUtils.measureWidth(presentation.getFont(),
                presentation.getLabel());

        // setBounds below uses the same x but y = pos.y + 6 (the box height 3 plus 3). Example:
        // location (100, 50), w 80 and text width 40 give x = 100 + 40 − 20 = 120.
        label.setLocation(pos.x + w / 2.0 - tw / 2.0, pos.y + h + 10.0);
        label.setText(presentation.getLabel());
        label.setFullText(presentation.getLabel());
        label.setFont(presentation.getFont());
        double x = pos.x + w / 2.0 - tw / 2.0;
        double y = pos.y + stubBox.getHeight() + 3.0;
        double labelWidth = tw;
        // The bounds use the measured text width and the presentation's label height, so the text
        // itself is not abbreviated.
        double labelHeight = presentation.getLabelHeight();
        label.setBounds(x, y, labelWidth, labelHeight);

        // update the line.
        stubLine.setLocation(pos.x, pos.y);
        stubLine.setWidth(w);
        stubLine.setHeight(h);
    }

    /**********************************
     * レイアウト関連
     **********************************/
    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutChildren() {
        // Same pattern as other views: ensure, place, then set the layer offset two below the
        // maximum depth.
        ensureDropDownButton();
        updateDropDownButton();
        setLayerOffset(getMaxDepth() - 2);
    }

    private void ensureDropDownButton() {
        createDropDownButton();
    }

    /**
     * ドロップダウンボタンを生成します。
     */
    private void createDropDownButton() {
        if (dropDownButton == null) {
            ButtonIcon dropdownIcon = new ButtonIcon(
                    (ImageIcon) IconSet.getStubStateModeIcon());
            // The mode name is looked up for this presentation and prefixed with "SetMode%" to
            // form the button's mode string.
            String modeName = DiagramMouseHelper.getModeName(((PresentationHolder) getHolder()).getPresentation());
            dropDownButton = new ModeButton(dropdownIcon,
                    "SetMode%" + modeName,
                    1);
            dropDownButton.setRollover(true);
            dropDownButton.setMargin(0);
        }
        addButton(dropDownButton);
    }

    /**
     * ドロップダウンボタンをアタッチし、位置を設定します。
     */
    private void updateDropDownButton() {
        // The button is re-attached and re-positioned on every layout; unlike a removable button,
        // it is never discarded here.
        if (dropDownButton != null) {
            // ドロップダウンボタンをアタッチします。
            attachFigureButton(dropDownButton);
            Pnt2d dropDownLocation = getButtonPosition();
            dropDownButton.setLocation(dropDownLocation);
        }
    }

    private Pnt2d getButtonPosition() {
        // The location comes from the presentation's rectangle and the button, so a refresh with
        // new bounds moves the button as well.
        return ButtonLocator.getRectButtonLocation(
                (IRectPresentation) ((PresentationHolder) getHolder()).getPresentation(), dropDownButton);
    }
}
