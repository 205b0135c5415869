/*
 * Diagram namespace that owns a string style map and a diagram kind, and resolves style values on
 * three levels. getValueStringWithAuto tries this map first, then the map of the outermost UModel
 * reached through getNamespace, then a system default. At each level it skips null and "auto".
 * Every style change calls EntityStore.recordChange and setChanged and installs a new HashMap.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * {@link UDiagram} の実装.
 */
public class UDiagramImp extends UNamespaceImp implements UDiagram {
    private static final long serialVersionUID = 1L;

    private Map styleMap = new HashMap();
    private String diagramType;

    /** 空の要素を作る. */
    public UDiagramImp() {
    }

    public Map getStyleMap() {
        return styleMap;
    }

    public String getStyleMapFromKey(String key) {
        return (String) styleMap.get(key);
    }

    /**
     * Has no equality guard, so putting the same value again still records a change.
     */
    public void addStyleMap(String styleKey, String styleValue) {
        EntityStore.recordChange(this);
        setChanged();
        styleMap = new HashMap(styleMap);
        styleMap.put(styleKey, styleValue);
    }

    public void removeStyleMap(String styleKey) {
        if (!styleMap.containsKey(styleKey)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        styleMap = new HashMap(styleMap);
        styleMap.remove(styleKey);
    }

    public void clearStyleMap() {
        EntityStore.recordChange(this);
        setChanged();
        styleMap = new HashMap();
    }

    /**
     * Copies the given map, so later edits by the caller do not reach the diagram; a null map
     * throws NullPointerException.
     */
    public void setStyles(Map styleMap) {
        EntityStore.recordChange(this);
        setChanged();
        this.styleMap = new HashMap(styleMap);
    }

    public boolean isSupportedStyleKey(String key) {
        return key != null;
    }

    /**
     * Example: the diagram holds "auto" for the key and the project holds "12", so "12" is
     * returned. If both are null or "auto", the result is null, since getDefaultStyleFromSystem
     * returns null here.
     */
    public String getValueStringWithAuto(String styleType) {
        String v = getStyleMapFromKey(styleType);
        if (v != null && !"auto".equals(v)) {
            return v;
        }
        v = getDefaultStyleFromProject(getProject(), styleType);
        if (v != null && !"auto".equals(v)) {
            return v;
        }
        return getDefaultStyleFromSystem(styleType);
    }

    public UModel getProject() {
        UModel top = null;
        // Does not stop at the first match: top ends as the outermost UModel on the chain, and
        // that includes this diagram if it is one.
        for (UModelElement e = this; e != null; e = e.getNamespace()) {
            if (e instanceof UModel) {
                top = (UModel) e;
            }
        }
        return top;
    }

    public String getStyleKeyForDiagram(String styleType) {
        return styleType;
    }

    public String getStyleKeyForProject(String styleType) {
        return styleType;
    }

    public String getDefaultStyleFromDiagram(String styleType) {
        return getStyleMapFromKey(getStyleKeyForDiagram(styleType));
    }

    public String getDefaultStyleFromProject(UModel project, String styleType) {
        // Returns null when there is no project or this diagram is itself the project, so this
        // diagram's map is not read a second time.
        return project == null || project == this ? null : project.getStyleMapFromKey(getStyleKeyForProject(styleType));
    }

    public String getDefaultStyleFromSystem(String styleKey) {
        return null;
    }

    public List getPresentations(Predicate filter) {
        List result = new ArrayList();
        for (Object p : getPresentations()) {
            if (filter.test(p)) {
                result.add(p);
            }
        }
        return result;
    }

    public String getDiagramType() {
        return diagramType;
    }

    public void setDiagramType(String diagramType) {
        if (this.diagramType == diagramType) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.diagramType = diagramType;
    }

    public String getFileNameString() {
        // Replaces each of \ / : * ? " < > | with "_"; for example, "a/b:c" becomes "a_b_c".
        return getNameString().replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
