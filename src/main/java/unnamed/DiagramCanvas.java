package unnamed;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ModeManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 図を描くキャンバス。図のプレゼンテーションを要素 (DiagramElement) にして描き、
 * 押された要素を選択し、マウスとキーの入力を図エディタのモードに渡します。
 */
public class DiagramCanvas extends JComponent implements MouseListener, MouseMotionListener, KeyListener {

    private final DiagramView view;

    private List elements = new ArrayList();

    /**
     * @param view このキャンバスを持つ図エディタ
     */
    public DiagramCanvas(DiagramView view) {
        this.view = view;
        setOpaque(true);
        setBackground(Color.WHITE);
        setFocusable(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
    }

    /**
     * @return 描いている要素 (描く順)
     */
    public List getElements() {
        return new ArrayList(elements);
    }

    /**
     * 図のプレゼンテーションから要素を作り直し、選択を反映して描き直します。
     * 既にある要素はそのまま使います。
     */
    public void refresh() {
        Map old = new HashMap();
        for (Object element : elements) {
            old.put(((DiagramElement) element).getPresentation(), element);
        }
        List next = new ArrayList();
        for (IUPresentation presentation : view.getPresentations()) {
            DiagramElement element = (DiagramElement) old.get(presentation);
            next.add(element != null ? element : new DiagramElement(presentation));
        }
        elements = next;
        updateSelection();
        revalidate();
        repaint();
    }

    /**
     * 要素をすべて取り除きます。次の refresh で図から作り直します。
     */
    public void clear() {
        elements = new ArrayList();
        repaint();
    }

    /**
     * 要素の選択の印を図エディタの選択に合わせます。
     */
    public void updateSelection() {
        SelectionModel selection = view.getSelectionManager();
        for (Object element : elements) {
            DiagramElement diagramElement = (DiagramElement) element;
            diagramElement.setSelected(selection.isSelected(diagramElement.getPresentation()));
        }
        repaint();
    }

    /**
     * @param x 画面の x 座標
     * @param y 画面の y 座標
     * @return その点で一番上に描かれている要素、なければ null
     */
    public DiagramElement getElementAt(int x, int y) {
        CoordinateConverter converter = view.getCoordinateConverter();
        double modelX = converter.toModelX(x);
        double modelY = converter.toModelY(y);
        for (int i = elements.size() - 1; i >= 0; i--) {
            DiagramElement element = (DiagramElement) elements.get(i);
            if (element.contains(modelX, modelY)) {
                return element;
            }
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        CoordinateConverter converter = view.getCoordinateConverter();
        double width = 0;
        double height = 0;
        for (Object element : elements) {
            Rectangle2D bounds = ((DiagramElement) element).getBounds();
            if (bounds != null) {
                width = Math.max(width, converter.toViewX(bounds.getMaxX()));
                height = Math.max(height, converter.toViewY(bounds.getMaxY()));
            }
        }
        return new Dimension((int) Math.ceil(width) + 20, (int) Math.ceil(height) + 20);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            CoordinateConverter converter = view.getCoordinateConverter();
            for (Object element : elements) {
                ((DiagramElement) element).paint(g, converter);
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * キーの入力を処理します (図エディタからも渡されます)。
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    private ModeManager getModeManager() {
        return view.getModeManager();
    }

    /**
     * 押された要素を選択します (Shift か Ctrl を押していれば選択に加えます)。
     * 何もないところなら選択を外します。それからモードに渡します。
     */
    public void mousePressed(MouseEvent e) {
        requestFocusInWindow();
        DiagramElement element = getElementAt(e.getX(), e.getY());
        SelectionModel selection = view.getSelectionManager();
        if (element == null) {
            selection.clear();
        } else if (e.isShiftDown() || e.isControlDown()) {
            selection.add(element.getPresentation());
        } else if (!selection.isSelected(element.getPresentation())) {
            List single = new ArrayList();
            single.add(element.getPresentation());
            selection.select(single);
        }
        getModeManager().mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        getModeManager().mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        getModeManager().mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        getModeManager().mouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        getModeManager().mouseMoved(e);
    }

    public void keyPressed(KeyEvent e) {
        getModeManager().keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        getModeManager().keyReleased(e);
    }

    public void keyTyped(KeyEvent e) {
        getModeManager().keyTyped(e);
    }
}
