package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * プロジェクトツリーで選択されているものを保持します。ツリーの選択が変わるたびにツリーが設定し、
 * プロジェクトビューから起動されるコマンドが読みます。
 */
public class SelectionManager {

    private static SelectionManager instance;

    /** 選択されているもの (ツリーの順)。 */
    private List selectedObjects = new ArrayList();

    private SelectionManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /**
     * 選択されているものを設定します。
     *
     * @param objects 選択されているもの (ツリーの順)
     */
    public void setSelectedObjects(List objects) {
        selectedObjects = objects != null ? new ArrayList(objects) : new ArrayList();
    }

    /**
     * @return 選択されているもの (ツリーの順)
     */
    public List getSelectedObjects() {
        return Collections.unmodifiableList(selectedObjects);
    }

    /**
     * @return 選択されているモデル要素のうち最初のもの、なければ null
     */
    public UModelElement getSelectedElement() {
        for (Object object : selectedObjects) {
            if (object instanceof UModelElement) {
                return (UModelElement) object;
            }
        }
        return null;
    }

    /**
     * @return 選択されているモデル要素 (ツリーの順)
     */
    public Set getSelectedElements() {
        Set elements = new LinkedHashSet();
        for (Object object : selectedObjects) {
            if (object instanceof UModelElement) {
                elements.add(object);
            }
        }
        return elements;
    }

    /**
     * @return 選択されている図のうち最初のもの、なければ null
     */
    public UDiagram getCurrentDiagram() {
        for (Object object : selectedObjects) {
            if (object instanceof UDiagram) {
                return (UDiagram) object;
            }
        }
        return null;
    }
}
