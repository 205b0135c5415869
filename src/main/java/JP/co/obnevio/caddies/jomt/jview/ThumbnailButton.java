/*
 * A button that shows a rendered thumbnail of one diagram inside ThumbnailDialog. startRendering
 * waits for the button's previous ThumbnailRenderThread to finish before starting a new one.
 * renderImage lazily builds an OffscreenDiagramView and scales the diagram's presentations, plus a
 * 10-unit margin, into a fixed 200x200 image. On that first build, the button subscribes to
 * entity-store changes and to bounds changes of the diagram view element; a bounds change starts a
 * new render, and an event of edit type 1 disposes the button. Selection is shown by swapping
 * between a bevel border and a selection-colored border, and buttons sort by diagram full name.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.util.DisplayScaling;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PresentationBounds;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.jomt.jviewElement.BoundsEvent;
import JP.co.obnevio.caddies.jomt.jviewElement.BoundsListener;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import unnamed.GraphicsWrapper;
import unnamed.ViewLayer;
import unnamed.CoordinateConverter;

/**
 * compareTo casts its argument, so sorting a list that mixes in other types throws
 * ClassCastException.
 */
class ThumbnailButton extends JButton implements EntityStoreListener, BoundsListener, Comparable {
    private UDiagram diagram;
    /**
     * Created on the first render and reused by later renders.
     */
    private OffscreenDiagramView thumbnailView;
    /**
     * Found in the offscreen view's layers; stays null when no DiagramElementLayer exists, and
     * then no listeners are registered and dispose skips it.
     */
    private DiagramViewElement diagramViewElement;
    private MouseListener mouseListener;
    private Border normalBorder;
    private Border selectedBorder;

    /**
     * Mirrors which border is applied; the dialog reads it to find the selected diagrams.
     */
    private boolean selected = false;
    /**
     * The most recently started render thread, or null before the first render; joined before a
     * new render starts and on dispose.
     */
    private Thread renderThread = null;
    final ThumbnailDialog owner;

    public ThumbnailButton(ThumbnailDialog owner, UDiagram diagram) {
        super();
        this.owner = owner;
        this.diagram = diagram;
        setToolTipText(this.diagram.getNameString());

        mouseListener = new ThumbnailMouseListener(this, owner);
        addMouseListener(mouseListener);

        setBackground(getBackgroundColor());
        setOpaque(true);
        BevelBorder bevel = new BevelBorder(BevelBorder.RAISED);
        // The bevel's insets are measured so that padding plus bevel adds up to GAP on each side;
        // with GAP 6 and a bevel inset of 2, the padding is 4. The selected border is GAP wide
        // too, so selecting never changes the button size.
        Insets insets = new Insets(0, 0, 0, 0);
        bevel.getBorderInsets(null, insets);
        // Painted in the panel's background color, so the padding reads as the gap between cells.
        MatteBorder padding = new MatteBorder(
            ThumbnailDialog.GAP - insets.top,
            ThumbnailDialog.GAP - insets.left,
            ThumbnailDialog.GAP - insets.bottom,
            ThumbnailDialog.GAP - insets.right,
            owner.thumbnailPanel.getBackground()
        );
        normalBorder = new CompoundBorder(padding, bevel);
        setBorder(normalBorder);
        selectedBorder = new MatteBorder(
            ThumbnailDialog.GAP, ThumbnailDialog.GAP,
            ThumbnailDialog.GAP, ThumbnailDialog.GAP, ThumbnailDialog.selectionColor);
    }

    private Color getBackgroundColor() {
        return AppContext.preferences.getColorValue("uml.color.background").getColor();
    }

    public void open() {
        // The owner dialog is set above other windows only while the open command runs, and is
        // released afterwards.
        owner.setAlwaysOnTop(true);
        OpenDiagramEditorCommand openCommand = new OpenDiagramEditorCommand();
        openCommand.setTarget(diagram);
        openCommand.perform();
        owner.setAlwaysOnTop(false);
    }

    public void updateIcon() {
        // Renders on the calling thread; the same icon is used for the pressed state, so pressing
        // does not change the image.
        ThumbnailIcon icon = new ThumbnailIcon(
            this, renderImage(diagram)
        );
        setIcon(icon);
        setPressedIcon(icon);
    }

    public void startRendering() {
        // Joining first keeps two render threads of this button from running at the same time on
        // the shared offscreen view.
        awaitRendering();
        renderThread = new ThumbnailRenderThread(this);
        renderThread.start();
    }

    private void awaitRendering() {
        if (renderThread != null) {
            try {
                renderThread.join();
            }catch(InterruptedException ex) {
                ThumbnailDialog.LOGGER.error("error has occurred.", ex);
            }
        }
    }

    public UDiagram getDiagram() {
        return diagram;
    }

    private Image renderImage(UDiagram diagram) {
        if (thumbnailView == null) {
            thumbnailView = createView(diagram);
        }

        // 画像は表示倍率に関係なく 200x200 で描画する
        BufferedImage image = new BufferedImage(
            200, 200,
            BufferedImage.TYPE_INT_ARGB
        );
        Graphics2D g = image.createGraphics();
        g.setBackground(getBackgroundColor());
        // clearRect fills the image with the background color set just above.
        g.clearRect(0, 0, 200, 200);
        GraphicsWrapper canvas = new GraphicsWrapper(g);
        // Example: a presentation extent of x 50, y 30, 380x180 gives bounds 40, 20, 400x200; the
        // scale is min(200/400, 200/200) = 0.5, so the width fills the image and the height uses
        // 100 pixels.
        Rectangle2d b = computeBounds(diagram);
        CoordinateConverter t = OffscreenDiagramView.createTransform(b.x, b.y, 0, 0);
        t.scale(Math.min(200.0 / b.width,
                                 200.0 / b.height));
        thumbnailView.drawDiagram(canvas, t, b);

        return image;
    }

    private OffscreenDiagramView createView(UDiagram diagram) {
        // The view starts with a fresh coordinate converter; the thumbnail transform is passed to
        // drawDiagram on each render instead.
        DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateConverter());
        thumbnailView = new OffscreenDiagramView(diagram, info);
        diagramViewElement = findDiagramViewElement();
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        // Listeners are registered only when both the project store and the view element exist;
        // dispose removes both of them.
        if (doc != null && diagramViewElement != null) {
            ThumbnailDialog.registerThumbnail(doc, this);
            diagramViewElement.addBoundsListener(this);
        }
        // Thumbnails never show the grid, on either the view element or the view info.
        boolean isGridMode = false;
        if (diagramViewElement != null) {
            diagramViewElement.getGrid().setShown(isGridMode);
        }
        info.setGridMode(isGridMode);
        return thumbnailView;
    }

    private DiagramViewElement findDiagramViewElement() {
        // The first DiagramElementLayer found supplies the element; later layers are not checked.
        for (ViewLayer layer: thumbnailView.getLayers()) {
            if (layer instanceof DiagramElementLayer) {
                DiagramElementLayer graphic = (DiagramElementLayer)layer;
                return graphic.getDiagramViewElement();
            }
        }
        return null;
    }

    private Rectangle2d computeBounds(UDiagram d) {
        Rectangle2D extent = PresentationBounds.getBounds(
            (UPresentation[])d.getPresentations().toArray(new UPresentation[0]));
        // Adds 10 units on each side, so width and height grow by 20 and stay positive for any
        // extent of non-negative size.
        Rectangle2d ret = new Rectangle2d(
            extent.getX() - 10, extent.getY() - 10,
            extent.getWidth() + 20, extent.getHeight() + 20
        );
        // On HiDPI displays the doubled bounds halve the scale in renderImage; the 400x200 example
        // then scales by 0.25.
        if (DisplayScaling.isHiDpi()) {
            ret.width *= 2;
            ret.height *= 2;
        }
        return ret;
    }

    @Override
    public void boundsChanged(BoundsEvent e) {
        // Each bounds change rerenders the whole thumbnail, waiting for any render in progress
        // first.
        startRendering();
    }

    public int compareByName(ThumbnailButton target) {
        // Uses String.compareTo on full names, so ordering is lexicographic and case-sensitive.
        return diagram.getFullName().compareTo(target.diagram.getFullName());
    }

    public void dispose() {
        // The button is hidden first, then any running render is joined before listeners are
        // removed and the view element is disposed.
        setVisible(false);
        awaitRendering();
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (doc != null) {
            doc.removeEntityStoreListener(this);
        }
        if (diagramViewElement != null) {
            diagramViewElement.removeBoundsListener(this);
            diagramViewElement.dispose();
        }
        removeMouseListener(mouseListener);
    }

    @Override
    public void entityStoreChanged(EntityStoreEvent ese){

        // Edit type 1 disposes the button; other events are handled only while the current project
        // still contains the diagram.
        if (ese.getEditType() == 1) {
            dispose();
        } else if (AppContext.projectManager.getCurrentProject().doc.contains(diagram)) {
            if (diagramViewElement != null) {
                try {
                    diagramViewElement.entityStoreChanged(ese);
                } catch (NullPointerException e) {
                    ThumbnailDialog.LOGGER.error("error has occurred.", e);
                }
            }
            // The tooltip is refreshed because the event may have renamed the diagram.
            setToolTipText(diagram.getNameString());
        }
    }

    /**
     * Private, so other classes set the selected state only through the static select method.
     */
    private void applySelectedBorder() {
        setBorder(selectedBorder);
        selected = true;
    }

    final void applyNormalBorder() {
        setBorder(normalBorder);
        selected = false;
    }

    final boolean isThumbnailSelected() {
        return selected;
    }

    @Override
    public int compareTo(Object thumb) {
        return compareByName((ThumbnailButton)thumb);
    }

    /**
     * Static entry point the dialog uses to mark a button as selected.
     */
    static void select(ThumbnailButton t1) {
        t1.applySelectedBorder();
    }
}
