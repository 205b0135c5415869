package JP.co.obnevio.caddies.jomt.jview;

import java.util.List;

/**
 * Define method for changing views layout.
 */
public interface ViewArrangeable {

    /**
     * arrange views.
     * @param mode  type of layout
     * @param views views to arrange
     */
    public void arrange(ArrangeMode mode, java.util.List views);

    /**
     * return whether any views exist.
     * @return true if any views exist
     */
    public boolean hasViews();

    /**
     * add view to layout target
     * @param view  layout target view.
     */
    public void addView(ArrangedView view);

    /**
     * remove view from layout target
     * @param view  layout target view.
     */
    public void removeView(ArrangedView view);

    /**
     * select view
     * @param view  selection view.
     */
    public void selectView(ArrangedView view);

    /**
     * set views
     * @param views  layout target views.
     */
    public void setViews(java.util.List views);

    /**
     * repaint
     */
    public void repaint();

    /**
     * activate
     */
    public void activate();

    /**
     * make sure that layout is initialized
     */
    public void reset();
}
