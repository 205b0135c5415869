/*
 * Filters model objects down to those that belong with mind maps. It accepts packages, mind-map
 * diagrams not excluded by ModelKindUtil, presentations that lie on such a diagram, and null.
 * filterList builds a new list of the accepted items in their original order and leaves the input
 * list unchanged.
 */
package JP.co.obnevio.caddies.jomt.extension.mm;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jutil.ElementFilter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;

public class MMElementFilter implements ElementFilter {
    @Override
    public boolean accepts(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof UElement) {
            if (obj instanceof UDiagram) {
                // A diagram of any other type, or an excluded mind map, falls through to the final
                // false.
                if (((UDiagram)obj).getDiagramType().equals("MindMap")) {
                    if (!ModelKindUtil.isExcluded((UDiagram)obj)) {
                        return true;
                    }
                }
            } else if (obj instanceof UPackage) {
                return true;
            }
        } else if (obj instanceof IUPresentation) {
            // A presentation is judged by its diagram through a recursive accepts call. One with
            // no diagram is rejected.
            UDiagram dm = ((IUPresentation)obj).getDiagram();
            if (dm != null && accepts(dm)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public List filterList(List list) {
        List ret = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (accepts(obj)) {
                ret.add(obj);
            }
        }
        return ret;
    }
}
