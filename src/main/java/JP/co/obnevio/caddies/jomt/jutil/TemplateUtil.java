/*
 * Helpers for importing a single diagram from a template project. They collect or find diagrams by
 * type and rename a diagram whose name clashes with a project diagram. They also cut the template
 * model down to what that diagram shows and give the remaining template entities fresh IDs. None
 * of them keeps state, but mergeTemplate sets the store on SimpleUmlUtil before it removes
 * anything.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * テンプレート (図を持つプロジェクトファイル) の図をプロジェクトに取り込むための処理。
 */
public class TemplateUtil {

    private TemplateUtil() {
    }

    /**
     * model の下 (所有の連鎖) にある図のうち種類が type のものを集めます。
     *
     * @return 図の ID から図への表
     */
    public static Map collectDiagrams(UModel model, String type) {
        // The LinkedHashMap keeps diagrams in the order getDiagrams yields them. A later diagram
        // with the same ID replaces an earlier one, and type must not be null because equals is
        // called on it.
        Map result = new LinkedHashMap();
        if (model == null) {
            return result;
        }
        for (Iterator it = SimpleUmlUtil.getSimpleUml(model).getDiagrams(true).iterator(); it.hasNext();) {
            UDiagram diagram = (UDiagram) it.next();
            if (type.equals(diagram.getDiagramType())) {
                result.put(diagram.getId(), diagram);
            }
        }
        return result;
    }

    /**
     * @return root の中で最初に見つかる種類 type の図。無ければ null
     */
    public static UDiagram findDiagram(EntityRoot root, String type) {
        // Entities are scanned in iterator order, so when several match, the first one seen is
        // returned. type must not be null.
        for (Iterator it = root.entityIterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UDiagram && type.equals(((UDiagram) o).getDiagramType())) {
                return (UDiagram) o;
            }
        }
        return null;
    }

    /**
     * @return 図がテンプレートのルートモデルの直下になければ true
     */
    public static boolean needsParentChange(UModel model, UDiagram diagram) {
        // This is an identity test: the diagram counts as being at the root only if its namespace
        // is this exact model object.
        return diagram.getNamespace() != model;
    }

    /**
     * プロジェクトの同じ種類の図に同じ名前があれば、図の名前に空いている一番小さい番号を付けます。
     *
     * @param diagrams プロジェクトの図 (ID から図への表)
     */
    public static void adjustDiagramName(UDiagram diagram, Map diagrams) {
        // The names of every diagram in the map go into one set. Which diagrams count as "the same
        // type" therefore depends on the map the caller passes.
        Set names = new HashSet();
        for (Iterator it = diagrams.values().iterator(); it.hasNext();) {
            names.add(((UDiagram) it.next()).getNameString());
        }
        String name = diagram.getNameString();
        if (!names.contains(name)) {
            return;
        }
        // The number is appended with no separator. If "Flow" and "Flow1" exist, the loop skips 1
        // and the diagram becomes "Flow2".
        int i = 1;
        while (names.contains(name + i)) {
            i++;
        }
        diagram.setNameString(name + i);
    }

    /**
     * テンプレートを取り込む図だけにします: ルートモデルの直下の要素のうち、図そのものでも、
     * 図の上の図要素のモデルを (所有の連鎖で) 含むものでもないものをテンプレートのストアから取り除きます。
     */
    public static void mergeTemplate(Project project, Project template, EntityStore store,
            UModel model, UDiagram diagram) {
        // Each presented model element is marked as used, together with every namespace above it.
        // A class inside a package therefore keeps that package as well.
        Set used = new HashSet();
        for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
            Object p = it.next();
            UModelElement e = p instanceof IUPresentation ? ((IUPresentation) p).getModel() : null;
            for (; e != null; e = e.getNamespace()) {
                used.add(e);
            }
        }
        // The store is set before any removal, so the SimpleUml wrappers below act on the store
        // passed in.
        SimpleUmlUtil.setEntityStore(store);
        // The loop runs over a copy of the owned elements, so removing elements cannot disturb the
        // iteration.
        for (Iterator it = new ArrayList(model.getAllOwnedElements()).iterator(); it.hasNext();) {
            UModelElement owned = (UModelElement) it.next();
            if (owned == diagram || used.contains(owned)) {
                continue;
            }
            // Only an element whose wrapper is a SimpleModelElement is removed. Any other element
            // stays in place.
            SimpleUml simple = SimpleUmlUtil.getSimpleUml(owned);
            if (simple instanceof SimpleModelElement) {
                ((SimpleModelElement) simple).remove();
            }
        }
    }

    /**
     * テンプレートの要素と図要素 (ルートモデルを除く) に新しい ID を付けます。同じテンプレートを何度取り込んでも
     * プロジェクトの要素と対応せず、新しい要素として加わります。
     */
    public static void prepareImport(EntityRoot root) {
        // The root model is looked up first so that it alone keeps its ID. Every other UElement
        // and every presentation gets a new one.
        UModel model = ModelUtil.getModel(root);
        // The loop runs over a snapshot of the root's entities rather than the root's own
        // collection.
        List entities = new ArrayList(root.getEntities());
        for (Iterator it = entities.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UElement && o != model) {
                ((UElement) o).setId(UUID.nextId());
            } else if (o instanceof IUPresentation) {
                ((IUPresentation) o).setId(UUID.nextId());
            }
        }
    }
}
