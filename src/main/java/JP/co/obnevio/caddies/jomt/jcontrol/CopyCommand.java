/*
 * Builds the list of presentations to copy from a diagram selection without changing the model.
 * execute takes the given sourcePresentations or the current selection, and the first item that
 * has a diagram fixes the source. It then adds each relation line whose two ends are selected.
 * filterPresentations narrows these candidates into copiedPresentations. A run with no diagram
 * leaves copiedPresentations empty, sourceDiagram null and status FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 図で選択されたプレゼンテーションをコピーするコマンド。
 * 選択されたものと、その間を結ぶ関係線がコピーの内容 ({@link #copiedPresentations}) になる。
 * 一端でもコピーされない関係線はコピーしない。モデルは変えない。
 */
public class CopyCommand extends BaseCommand {

    /** コピーしたプレゼンテーション (図の上の元のもの)。 */
    protected IUPresentation[] copiedPresentations = new IUPresentation[0];

    /** コピー元の図。 */
    protected UDiagram sourceDiagram;

    /** コピーするよう渡されたプレゼンテーション。null なら現在の図の選択。 */
    IUPresentation[] sourcePresentations;

    public CopyCommand() {
        // Runs without a transaction; execute only reads the diagram and fills fields.
        useTransaction = false;
    }

    /**
     * 選択されたプレゼンテーションと、両端がその中にある関係線をコピーの内容にします。
     * 何も選択されていなければコピーの内容は空のまま、状態は失敗になります。
     */
    @Override
    public void execute() {
        IUPresentation[] selected = sourcePresentations != null
                ? sourcePresentations : getSelectedPresentations();
        // Clears the previous result first, so a failed run leaves nothing old behind.
        copiedPresentations = new IUPresentation[0];
        sourceDiagram = null;
        // Items on other diagrams are dropped later by filterPresentations.
        for (IUPresentation presentation : selected) {
            if (presentation != null && presentation.getDiagram() != null) {
                sourceDiagram = presentation.getDiagram();
                break;
            }
        }
        if (sourceDiagram == null) {
            setStatus(FAILED);
            return;
        }
        // LinkedHashSet keeps selection order, drops duplicates and appends relations after the
        // selected items.
        Set candidates = new LinkedHashSet(Arrays.asList(selected));
        for (Object each : sourceDiagram.getPresentations()) {
            if (each instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relation = (IBinaryRelationPresentation) each;
                // Selecting classes A and B adds the line between them, but not a line from A to
                // an unselected C.
                if (candidates.contains(relation.getSourcePresentation())
                        && candidates.contains(relation.getTargetPresentation())) {
                    candidates.add(relation);
                }
            }
        }
        copiedPresentations = filterPresentations(sourceDiagram,
                (IUPresentation[]) candidates.toArray(new IUPresentation[0]));
    }

    /**
     * コピーするプレゼンテーションを選びます。図 source の上にあるものだけを残し、関係線は
     * 両端とも残るものだけを残します。サブクラスはさらに絞り込みます。
     *
     * @param source コピー元の図
     * @param allPresentations コピーの候補
     * @return コピーするプレゼンテーション (候補の順)
     */
    protected IUPresentation[] filterPresentations(UDiagram source, IUPresentation allPresentations[]) {
        // Non-relation items on source are collected first; a relation whose end is itself a
        // relation never matches this list and is dropped.
        List kept = new ArrayList();
        for (IUPresentation presentation : allPresentations) {
            if (presentation != null && presentation.getDiagram() == source
                    && !(presentation instanceof IBinaryRelationPresentation)) {
                kept.add(presentation);
            }
        }
        List result = new ArrayList();
        // A second walk over the candidates keeps their order in the result.
        for (IUPresentation presentation : allPresentations) {
            if (presentation instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation relation = (IBinaryRelationPresentation) presentation;
                if (relation.getDiagram() == source && kept.contains(relation.getSourcePresentation())
                        && kept.contains(relation.getTargetPresentation())) {
                    result.add(relation);
                }
            } else if (kept.contains(presentation)) {
                result.add(presentation);
            }
        }
        return (IUPresentation[]) result.toArray(new IUPresentation[0]);
    }

    /**
     * 現在の図で選択されているプレゼンテーション。図が開いていなければ選択中のもののうちの
     * プレゼンテーション。
     */
    protected IUPresentation[] getSelectedPresentations() {
        // An open diagram view supplies its own selection; otherwise only presentations are picked
        // from the global selection.
        DiagramView view = AppContext.applicationContext != null
                ? AppContext.applicationContext.getCurrentDiagramView() : null;
        if (view != null) {
            return view.getSelectedPresentations();
        }
        List result = new ArrayList();
        for (Object each : AppContext.selectionManager.getSelectedObjects()) {
            if (each instanceof IUPresentation) {
                result.add(each);
            }
        }
        return (IUPresentation[]) result.toArray(new IUPresentation[0]);
    }
}
