/*
 * Given changed presentations, updates every diagram element that shows one of them, then
 * refreshes the view.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DiagramElement;

/**
 * 図エディタで、変わったプレゼンテーションの図の要素の配置をやり直して描き直します。
 */
public class PresentationRepainter {

    private final DiagramView view;

    /**
     * @param view 描き直す図エディタ
     */
    public PresentationRepainter(DiagramView view) {
        this.view = view;
    }

    /**
     * プレゼンテーションを表す図の要素の配置をやり直し、図を描き直します。
     *
     * @param presentations 変わったプレゼンテーション
     */
    public void repaint(IUPresentation[] presentations) {
        // With no viewer, the element updates are skipped, but the view is still refreshed.
        DiagramViewElement viewer = view.getViewer();
        if (viewer != null) {
            List targets = Arrays.asList(presentations);
            // Loops over a copy, so updateElement may change the viewer's element list without
            // disturbing the loop. Matching uses List.contains, so it relies on equals against
            // every changed presentation.
            for (Object element : new ArrayList(viewer.getAllElements())) {
                if (targets.contains(((DiagramElement) element).getPresentation())) {
                    viewer.updateElement((DiagramElement) element);
                }
            }
        }
        view.refresh();
    }
}
