/*
 * Marks the canvas elements of the current diagram editor whose presentation is among the editor's
 * selected presentations, and clears the mark on every other element. The editor comes from the
 * static AppContext application context. Without a context or an open diagram view, the method
 * returns without touching anything.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.AbstractDiagramElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 現在の図エディタで選択されている図要素に、注目の印を付けたり外したりする
 * (作った要素を選択したときに目立たせるため)。
 */
public class SelectionHighlighter {

    /**
     * 現在の図エディタのキャンバスの要素のうち、選択されている図要素を表すものの注目の印を highlighted にし、
     * ほかの要素の印を外す。図エディタが無ければ何もしない。
     *
     * @param highlighted 選択されている図要素に印を付けるなら true、印をすべて外すなら false
     */
    public void setHighlighted(boolean highlighted) {
        if (AppContext.applicationContext == null) {
            return;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }
        List selected = Arrays.asList(view.getSelectedPresentations());
        List elements = new ArrayList();
        // Flattens the canvas into one list: each top-level element view, followed by all elements
        // nested under it when it is an AbstractDiagramElement, so nested elements are marked too.
        for (Iterator it = view.getElementViews().iterator(); it.hasNext();) {
            Object element = it.next();
            elements.add(element);
            if (element instanceof AbstractDiagramElement) {
                elements.addAll(((AbstractDiagramElement) element).getAllElements());
            }
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object element = it.next();
            if (element instanceof AbstractDiagramElement) {
                AbstractDiagramElement shown = (AbstractDiagramElement) element;
                // An element is marked only when highlighted is true, it has a presentation, and
                // that presentation is selected, so passing false clears every mark.
                shown.setHighlighted(highlighted && shown.getPresentation() != null
                        && selected.contains(shown.getPresentation()));
            }
        }
        view.repaint();
    }
}
