/*
 * Exports the current selection to the system clipboard as GVML. The selected view elements are
 * filtered down to those whose presentations are among the presentations chosen by the selector.
 * The diagram's selection is cleared while the export stream is built. In a finally block the
 * selection is then restored to the inherited copiedPresentations, the view is refreshed, and the
 * stream is wrapped as a Transferable.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.gvml.GVMLSelection;
import JP.co.obnevio.caddies.jomt.jcontrol.gvml.GvmlPorter;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jviewElement.ViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.datatransfer.Transferable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class is for exporting a selection to the external clipboard.
 */
public class CopyWithGvmlCommand extends CopyCommand {

    /**
     * Picks which of the copied presentations on the current diagram take part in the export.
     */
    private PresentationSelector presentationSelector = new PresentationSelector();

    @Override
    protected Transferable createTransferable() {
        DiagramView exportedDiagram = AppContext.applicationContext.getCurrentDiagramView();

        try {
            // Exportable roots are computed before the selection is cleared, because they are read
            // from the canvas's selected objects.
            List exportedRoots = selectExportable(exportedDiagram);
            exportedDiagram.clearSelection();

            // The porter gets the full export set, while the export call gets only the root view
            // elements.
            GvmlPorter porter = new GvmlPorter(this.getPresentationsForExport(exportedDiagram));
            InputStream in = porter.getInputStreamOfExportToClipboard(exportedRoots);
            return new GVMLSelection(in);
        } finally {
            // This runs on both success and exception, so the user ends up with the copied
            // presentations selected again.
            exportedDiagram.clearSelection();
            for (IUPresentation presentation : copiedPresentations) {
                exportedDiagram.addSelection(presentation);
            }
            exportedDiagram.updateSelection(true);
            exportedDiagram.refreshView();
        }
    }

    /**
     * Keeps only selected view elements whose presentation the selector accepted; the order
     * follows the canvas selection.
     */
    private List selectExportable(DiagramView exportedDiagram) {
        List<ViewElement> exportableElements = this.getSelectedElements();
        List copiedPresentations = this.getCopiedPresentations();
        // Each selected view element's model must be an PresentationHolder, or the cast throws
        // ClassCastException.
        return (List) exportableElements.stream()
                .filter((element) -> copiedPresentations.contains(((PresentationHolder) element.getElementModel()).getPresentation()))
                .collect(Collectors.toList());
    }

    /**
     * The selector's array is wrapped in a new ArrayList, so callers get a list that can be
     * changed.
     */
    private List getCopiedPresentations() {
        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        IUPresentation[] selectedPresentations = this.presentationSelector.selectPresentations(this.copiedPresentations, diagramView);
        return new ArrayList(Arrays.asList(selectedPresentations));
    }

    /**
     * The canvas may hold selected objects that are not view elements; these are dropped.
     */
    private List getSelectedElements() {
        return (List) Stream.of(AppContext.applicationContext.getCurrentDiagramView().getEditor().getCanvas().getSelectedObjects().toArray())
                .filter((element) -> element instanceof ViewElement)
                .map((element) -> (ViewElement) element).collect(Collectors.toList());
    }

}
