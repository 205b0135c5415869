/*
 * Lazily created singleton that keeps its own copy of the project tree's selection and derives
 * views from it: the first object, the model elements, and the first diagram. Delete targets and
 * note anchors come from the open diagram's selected presentations when there are any. Otherwise,
 * delete targets fall back to the tree's model elements. getSubmachineStates builds on
 * getTargetElements, so it follows the same diagram-first rule.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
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

    /**
     * Created on the first getInstance call. The synchronized getter ensures concurrent first
     * calls share one instance.
     */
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
        // The list is copied, so later changes to the caller's list do not alter the selection. A
        // null list becomes an empty one.
        selectedObjects = objects != null ? new ArrayList(objects) : new ArrayList();
    }

    /**
     * @return 選択されているもの (ツリーの順)
     */
    public List getSelectedObjects() {
        // This is a read-only view of the current list. A view taken earlier keeps showing the old
        // selection after setSelectedObjects, because the field is replaced rather than changed.
        return Collections.unmodifiableList(selectedObjects);
    }

    /**
     * @return 選択されているもののうち最初のもの、なければ null
     */
    public Object getSelectedObject() {
        return selectedObjects.isEmpty() ? null : selectedObjects.get(0);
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
        // LinkedHashSet keeps tree order and drops duplicates; for example, [A, x, A], where x is
        // not a model element, gives {A}.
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

    /**
     * 現在の図で選択されているプレゼンテーション。図が開いていなければ空。
     */
    private IUPresentation[] getDiagramSelection() {
        if (AppContext.applicationContext == null) {
            return new IUPresentation[0];
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        // A missing view and a null selection both become an empty array, so callers can loop
        // without null checks.
        IUPresentation[] selected = view != null ? view.getSelectedPresentations() : null;
        return selected != null ? selected : new IUPresentation[0];
    }

    /**
     * 図の選択がなく、ツリー (ストア) の選択を対象にしているかどうか。
     *
     * @return 図でプレゼンテーションが選択されていなければ true
     */
    public boolean isStoreMode() {
        // This reads only the diagram, so the tree selection counts only when nothing is selected
        // on the diagram.
        return getDiagramSelection().length == 0;
    }

    /**
     * モデルから削除する対象を返します。図で選択があればそのモデル (モデルを持たない
     * プレゼンテーションはそのもの)、なければツリーで選択されているモデル要素です。
     *
     * @param source 起動元 (キー)
     * @return 削除対象 (呼び出し側が変更してよい新しい集合)
     */
    public Set getTargetElements(String source) {
        if (isStoreMode()) {
            return new LinkedHashSet(getSelectedElements());
        }
        Set targets = new LinkedHashSet();
        IUPresentation[] selected = getDiagramSelection();
        for (int i = 0; i < selected.length; i++) {
            // A presentation with a model adds that model, so two views of one element add it
            // once. Model-less presentations are added themselves, except note anchors, which
            // getNoteAnchors returns.
            if (selected[i].getModel() != null) {
                targets.add(selected[i].getModel());
            } else if (!(selected[i] instanceof INoteAnchorPresentation)) {
                targets.add(selected[i]);
            }
        }
        return targets;
    }

    /**
     * 図で選択されているノートのアンカーを返します。ツリーの選択が対象なら空です。
     *
     * @param source 起動元 (キー)
     * @return アンカーのプレゼンテーション
     */
    public List getNoteAnchors(String source) {
        List anchors = new ArrayList();
        // No store-mode check is needed: with no diagram selection the array is empty, and so is
        // the result.
        IUPresentation[] selected = getDiagramSelection();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] instanceof INoteAnchorPresentation) {
                anchors.add(selected[i]);
            }
        }
        return anchors;
    }

    /**
     * 削除対象のステートマシン (ステートチャート図のものを含む) を参照しているサブマシン状態を
     * 返します。
     *
     * @return サブマシン状態
     */
    public List getSubmachineStates() {
        List states = new ArrayList();
        // A state chart diagram contributes its state machine, and targets of any other kind are
        // ignored.
        for (Object each : getTargetElements(null)) {
            UStateMachine machine = null;
            if (each instanceof UStateMachine) {
                machine = (UStateMachine) each;
            } else if (each instanceof UStateChartDiagram) {
                machine = ((UStateChartDiagram) each).getStateMachine();
            }
            if (machine != null) {
                for (Object state : machine.getSubmahinceInvs()) {
                    // The contains check keeps each submachine state once, even when two targets
                    // share it; each check scans the list linearly.
                    if (!states.contains(state)) {
                        states.add(state);
                    }
                }
            }
        }
        return states;
    }
}
