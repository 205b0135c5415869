/*
 * Collects the lifelines among the presentations, sorts them by x, and places them left to right
 * from the leftmost x. Each one's attached items move with it, and the first lifeline then
 * realigns all of them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * シーケンス図の自動レイアウト: ライフラインを今の左右の順のまま、一番左の位置から一定の間隔で並べ直し、
 * その上のメッセージや活性区間をライフラインに合わせて動かします。縦の位置は変えません。
 * 呼び出し元の自動レイアウトのトランザクションの中で使います。
 */
public class AutoLayoutSequenceDiagramCommand extends AutoLayoutDiagramCommand {

    /** ライフラインの頭の間の間隔 */
    static final double GAP = 40;

    @Override
    public void execute() {
        List roles = new ArrayList();
        for (Object p : presentations) {
            if (p instanceof IClassifierRolePresentation) {
                roles.add(p);
            }
        }
        if (roles.isEmpty()) {
            return;
        }
        // The sort is stable, so lifelines with equal x keep their order in the list.
        roles.sort(Comparator.comparingDouble(p -> ((IClassifierRolePresentation) p).getLocation().x));
        double x = ((IClassifierRolePresentation) roles.get(0)).getLocation().x;
        for (Object p : roles) {
            IClassifierRolePresentation role = (IClassifierRolePresentation) p;
            role.setLocation(new Pnt2d(x, role.getLocation().y));
            role.movePresentationsOnClassifierRole();
            // Example: lifelines at x 300 (width 100) and x 120 (width 80) are sorted to 120, 300.
            // The first stays at 120 and the second moves to 120 + 80 + 40 = 240.
            x += role.getWidth() + GAP;
        }
        ((IClassifierRolePresentation) roles.get(0)).moveAllClassifier();
    }
}
