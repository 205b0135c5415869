/*
 * Grows a combined fragment's rectangle to the union of itself and its rectangular sub-elements,
 * then repeats this for each enclosing fragment up the parent chain.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.geom.Rectangle2D;

/**
 * 複合フラグメントの枠を、中の図要素が収まるまで広げ、囲む複合フラグメントにも順にさかのぼって
 * 同じことをするコマンド。枠は広げるだけで縮めない。呼び出し側のトランザクションの中で使う。
 */
public class SetEnclosingCombinedFragmentsCommand extends BaseCommand {

    private ICombinedFragmentPresentation combinedFragment;

    /**
     * @param combinedFragment 広げる複合フラグメントの枠
     */
    public void setCombinedFragment(ICombinedFragmentPresentation combinedFragment) {
        this.combinedFragment = combinedFragment;
    }

    @Override
    public void execute() {
        if (combinedFragment == null) {
            setStatus(FAILED);
            return;
        }
        updateEnclosing(combinedFragment);
    }

    /**
     * fragment とそれを囲む複合フラグメントを、中の図要素が収まるまで広げる。
     */
    public void updateEnclosing(ICombinedFragmentPresentation fragment) {
        for (ICombinedFragmentPresentation f = fragment; f != null; f = f.getParentCombinedFragment()) {
            // The rectangle is cloned so add() grows a copy, and the comparison below is made
            // against the fragment's unchanged rect.
            Rectangle2D bounds = (Rectangle2D) f.getRect().clone();
            for (Object child : f.getAllSubElements()) {
                if (child instanceof IRectPresentation) {
                    // The union only grows; for example, a frame at (0,0,100,50) with a child at
                    // (80,10,40,20) becomes (0,0,120,50).
                    bounds.add(((IRectPresentation) child).getRect());
                }
            }
            // Location and size are written only when the union differs from the current rect.
            if (!bounds.equals(f.getRect())) {
                f.setLocation(new Pnt2d(bounds.getX(), bounds.getY()));
                f.setSize(bounds.getWidth(), bounds.getHeight());
            }
        }
    }
}
