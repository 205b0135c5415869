/*
 * Draws a scaled overview of the diagram in the lower right of the visible area and scrolls the
 * view when the overview is clicked. getMapArea places the map, getWorldBounds unions the element
 * bounds with a 1 by 1 square at the origin, and mapScale fits that union into the map. paintMap
 * and mousePressed share these three steps, so the drawn map and the click conversion agree.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import unnamed.DiagramElement;
import unnamed.EditorPane;

/**
 * 図全体の縮図 (マップ) をエディタの右下に重ねて描くモード。縮図には図の要素と今見えている範囲を描き、
 * 縮図の中を左ボタンで押すと、押した点が見えている範囲の中央に来るようにスクロールします。
 */
public class OverlayMapMode extends DiagramMode {

    /** 縮図の幅と高さ (画面座標)。 */
    static final int MAP_WIDTH = 160;

    static final int MAP_HEIGHT = 120;

    /** 縮図と見えている範囲の端との間 (画面座標)。 */
    private static final int MARGIN = 8;

    @Override
    public void mousePressed(MouseEvent e) {
        if (isBlocked() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || canvas == null) {
            return;
        }
        Rectangle map = getMapArea();
        Rectangle2D world = getWorldBounds();
        // Both null cases, a view smaller than 320 by 240 or no elements, leave the press to other
        // modes.
        if (map == null || world == null || !map.contains(e.getX(), e.getY())) {
            return;
        }
        double scale = mapScale(world, map);
        // Inverse of the mapping in paintMap: with scale 0.16 and world x 0, a click 80 pixels
        // right of the map edge gives model x 500.
        double modelX = world.getX() + (e.getX() - map.x) / scale;
        double modelY = world.getY() + (e.getY() - map.y) / scale;
        EditorPane pane = editor.getEditor();
        Rectangle visible = pane.getVisibleRect();
        // Subtracting half the view size puts the clicked model point at the center of the view.
        pane.scrollTo((int) Math.round(converter.toViewX(modelX)) - visible.width / 2,
                (int) Math.round(converter.toViewY(modelY)) - visible.height / 2);
        canvas.repaint();
        e.consume();
    }

    /**
     * 縮図を描きます (キャンバスが図の要素の後に呼びます)。
     *
     * @param g キャンバスの描画先
     */
    public void paintMap(Graphics2D g) {
        Rectangle map = getMapArea();
        Rectangle2D world = getWorldBounds();
        if (map == null || world == null) {
            return;
        }
        double scale = mapScale(world, map);
        // Drawn on a copy so color changes do not leak into the caller's Graphics2D; the copy is
        // disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(new Color(255, 255, 255, 220));
            g2.fillRect(map.x, map.y, map.width, map.height);
            g2.setColor(Color.GRAY);
            g2.drawRect(map.x, map.y, map.width, map.height);
            for (Object object : canvas.getElements()) {
                Rectangle2D bounds = ((DiagramElement) object).getBounds();
                if (((DiagramElement) object).getPresentation() == null || bounds == null) {
                    continue;
                }
                // Each element becomes its outline in the map, at least 1 pixel wide and high so
                // small elements stay visible.
                g2.drawRect(map.x + (int) ((bounds.getX() - world.getX()) * scale),
                        map.y + (int) ((bounds.getY() - world.getY()) * scale),
                        Math.max(1, (int) (bounds.getWidth() * scale)), Math.max(1, (int) (bounds.getHeight() * scale)));
            }
            Rectangle visible = canvas.getVisibleRect();
            g2.setColor(Color.BLUE);
            // The visible area's origin is converted to model coordinates and its size is divided
            // by the view scale before the map scale applies.
            g2.drawRect(map.x + (int) ((converter.toModelX(visible.x) - world.getX()) * scale),
                    map.y + (int) ((converter.toModelY(visible.y) - world.getY()) * scale),
                    (int) (visible.width / converter.getScale() * scale),
                    (int) (visible.height / converter.getScale() * scale));
        } finally {
            g2.dispose();
        }
    }

    /**
     * @return 縮図を置く範囲 (キャンバスの座標、見えている範囲の右下)。見えている範囲が狭すぎれば null
     */
    private Rectangle getMapArea() {
        Rectangle visible = canvas.getVisibleRect();
        // The view must be at least twice the map size each way; for a visible rect at 0,0 of 800
        // by 600 the map sits at x 632, y 472.
        if (visible.width < MAP_WIDTH * 2 || visible.height < MAP_HEIGHT * 2) {
            return null;
        }
        return new Rectangle(visible.x + visible.width - MAP_WIDTH - MARGIN,
                visible.y + visible.height - MAP_HEIGHT - MARGIN, MAP_WIDTH, MAP_HEIGHT);
    }

    /**
     * @return 図の要素すべてと原点を囲む範囲 (モデル座標)。要素がなければ null
     */
    private Rectangle2D getWorldBounds() {
        Rectangle2D world = null;
        for (Object object : canvas.getElements()) {
            Rectangle2D bounds = ((DiagramElement) object).getBounds();
            if (((DiagramElement) object).getPresentation() == null || bounds == null) {
                continue;
            }
            if (world == null) {
                // Seeding with a 1 by 1 square at the origin keeps width and height at least 1, so
                // mapScale never divides by zero.
                world = new Rectangle2D.Double(0, 0, 1, 1);
            }
            world.add(bounds);
        }
        return world;
    }

    /**
     * @return 図の範囲が縮図に収まる倍率 (縦横の比を保ちます)
     */
    static double mapScale(Rectangle2D world, Rectangle map) {
        // The smaller ratio fits both sides: a 1000 by 500 world in a 160 by 120 map gives
        // min(0.16, 0.24) = 0.16.
        return Math.min(map.width / world.getWidth(), map.height / world.getHeight());
    }
}
