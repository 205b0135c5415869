/*
 * Builds the clipboard content for a copy that also exports the copied diagram elements as GVML.
 * createTransferable first picks element views: it keeps the direct child views of the current
 * editor's root view whose presentation is among those the selector returns for
 * copiedPresentations. It then clears the selection and passes those views to a GvmlPorter for the
 * current diagram, and wraps the exported stream in a GVMLSelection. Whether the export returns or
 * throws, the finally block puts the selection back to copiedPresentations, fires a selection
 * change and refreshes the view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jcontrol.gvml.GVMLSelection;
import JP.co.obnevio.caddies.jomt.jcontrol.gvml.GvmlPorter;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * コピー(GVML出力)コマンドクラス。
 */
public class CopyWithGvmlCommand extends CopyCommand {

        /**
         * Used only by getSelectedElements, to match copiedPresentations against the current
         * diagram view.
         */
        private PresentationSelector selector = new PresentationSelector();

        @SuppressWarnings("unchecked")
        @Override
        protected Transferable createTransferable() {
                // コピー操作では、cleanSelection()で元々選択されているエレメントは含まれないため、
                // コピー対象のエレメント情報を取得できない。
                // そのため、独自にエレメントの選択を行う。

                DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
                try {
                        // The views are picked while the selection is still intact, before it is
                        // cleared on the next line.
                        List<DiagramElementView> views = filterSelectedElements(dv);
                        dv.clearSelection();
                        GvmlPorter porter = new GvmlPorter(getDiagram(dv));
                        return new GVMLSelection(porter.getInputStreamOfExportToClipboard(views));
                } finally {
                        // Runs even when the export throws, so the view never stays with an empty
                        // selection.
                        dv.clearSelection();
                        for (IUPresentation pre : copiedPresentations) {
                                dv.addSelection(pre);
                        }
                        // Listeners are told before the redraw, so the refreshed view shows the
                        // restored selection.
                        dv.fireSelectionChanged(true);
                        dv.refresh();
                }
        }

        /**
         * 選択されたエレメントを選択する。
         * @return 選択されたエレメントのDiagramElementView
         */
        private List<DiagramElementView> filterSelectedElements(DiagramView diagramView) {
                List<DiagramElementView> allElements = getViewElements();
                List<IUPresentation> selectedElements = getSelectedElements();
                // The result keeps the order of the root's child views, not the order of the
                // selection; every element view's model is cast to PresentationHolder.
                return allElements.stream()
                                .filter(e -> selectedElements.contains(((PresentationHolder) e.getModel()).getPresentation()))
                                .collect(Collectors.toList());
        }

        /**
         * 選択されたエレメント.
         *
         * @return 選択されたエレメント
         */
        private List<IUPresentation> getSelectedElements() {
                DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
                // Copies the selector's array into a new ArrayList, so callers get a mutable list.
                return new ArrayList<>(Arrays.asList(selector.select(copiedPresentations, dv)));
        }

        /**
         * 現在のダイアグラムの描画エレメント。
         *
         * @return 描画エレメント
         */
        private List<DiagramElementView> getViewElements() {
                // Only direct children of the root view are examined, and views that are not
                // DiagramElementView are dropped.
                return Stream
                                .of(AppContext.applicationContext.getCurrentDiagramView()
                                                .getEditor()
                                                .getRootView().getChildViews().toArray())
                                .filter(e -> e instanceof DiagramElementView).map(e -> (DiagramElementView) e)
                                .collect(Collectors.toList());

        }
}
