/*
 * Base for commands that act on several diagram editors. It holds an editor list and an enabled
 * flag, both set by the caller. It also offers in-place sorts of an editor array by the position
 * of each editor's tabbed pane, for subclasses that lay editors out in order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.util.List;

import unnamed.TabbedPaneFrame;

public abstract class AlignEditorsCommand extends BaseCommand {

    /**
     * Stays null until setEditors is called; the sorts below work on an array the caller passes,
     * not on this list.
     */
    protected List editors = null;

    protected boolean enabled = false;

    public void setEditors(List editors) {
        this.editors = editors;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Bubble sort of the first numEditor editors by the x coordinate of their location
    protected void sortByX(int numEditor, DiagramView[] editors) {
        DiagramView tmp = null;
        for (int sort = 0; sort < numEditor; sort++) {
            for (int exch = 0; exch < numEditor - sort - 1; exch++) {
                // Only a strictly smaller coordinate causes a swap, so editors with equal x keep
                // their relative order.
                if (locationX(editors[exch + 1]) < locationX(editors[exch])) {
                    tmp = editors[exch];
                    editors[exch] = editors[exch + 1];
                    editors[exch + 1] = tmp;
                }
            }
        }
    }

    // Bubble sort of the first numEditor editors by the y coordinate of their location
    protected void sortByY(int numEditor, DiagramView[] editors) {
        DiagramView tmp = null;
        for (int sort = 0; sort < numEditor; sort++) {
            for (int exch = 0; exch < numEditor - sort - 1; exch++) {
                if (locationY(editors[exch + 1]) < locationY(editors[exch])) {
                    tmp = editors[exch];
                    editors[exch] = editors[exch + 1];
                    editors[exch + 1] = tmp;
                }
            }
        }
    }

    /**
     * Requires each editor's parent frame to be a TabbedPaneFrame, or the cast fails; the value is
     * the x of the tabbed pane's location.
     */
    private double locationX(DiagramView editor) {
        return ((TabbedPaneFrame) editor.getParentFrame()).getTabbedPane().getLocation().getX();
    }

    private double locationY(DiagramView editor) {
        return ((TabbedPaneFrame) editor.getParentFrame()).getTabbedPane().getLocation()
                .getY();
    }
}
