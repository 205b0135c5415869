package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IHeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITableRowPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RequirementPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.UpdateState;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;
import unnamed.DiagramElement;
import unnamed.EditorPane;

/**
 * Handler class. Perform the opening of the diagram of IHeaderCellPresentation.
 */
public class OpenDiagramCommand extends BaseCommand {

    /**
     * Set by setArgument from an id, or on execute from the first selected holder's presentation if still
     * null; it is never cleared, so a later execute reuses it.
     */
    private Object target;

    @Override
    public void execute() {
        // The selection is consulted only when no target was set before.
        if (target == null) {
            target = findSelectedPresentation();
        }
        // header cell
        if (target instanceof IHeaderCellPresentation) {
            IHeaderCellPresentation hcp = (IHeaderCellPresentation) target;
            // get diagram
            UDiagram diagram = null;
            // The diagram is the header cell's own model or, failing that, its parent's model;
            // with neither, nothing is opened.
            if (hcp.getModel() instanceof UDiagram) {
                diagram = (UDiagram) hcp.getModel();
            } else if (hcp.getParent() != null
                    && hcp.getParent().getModel() instanceof UDiagram) {
                diagram = (UDiagram) hcp
                        .getParent().getModel();
            }
            if (diagram == null) {
                return;
            }

            OpenDiagramEditorCommand odec = new OpenDiagramEditorCommand();
            DiagramViewInfo dvi = new DiagramViewInfo(diagram,
                    new CoordinateConverter());
            odec.setDiagramViewInfo(dvi);
            executeCommand(odec);

            //Select the element that is started diagram
            selectRelatedElements(hcp);
        } else if (target instanceof ITableRowPresentation) {
            ITableRowPresentation trp = (ITableRowPresentation) target;
            UDiagram diagram = trp.getDiagram();
            openDiagram(diagram);
        } else if (target instanceof RequirementPresentation) {
            RequirementPresentation pr = (RequirementPresentation) target;
            UDiagram diagram = pr.getDiagram();
            openDiagram(diagram);
        }
    }

    /**
     * Open the diagram.
     */
    private void openDiagram(UDiagram diagram) {
        UpdateState.setUpdating(true);
        UpdateState.setUpdating(false);

        // table diagram
        if (diagram instanceof UModelElementTable) {
            // Tables open in the requirement table editor; otherwise only a diagram whose type is
            // exactly "Requirement Diagram" opens, and any other type does nothing.
            OpenRequirementTableEditorCommand otec = new OpenRequirementTableEditorCommand();
            otec.setTarget(diagram);
            executeCommand(otec);
        } // requirement diagram

        else if ("Requirement Diagram".equals(diagram.getDiagramType())) {
            OpenDiagramEditorCommand odec = new OpenDiagramEditorCommand();
            odec.setTarget(diagram);
            executeCommand(odec);

            // The view taken after running the editor command is the one the requirement is
            // selected and centered in.
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (target instanceof RequirementPresentation) {

                EditorPane uview = view.getEditor();
                deselectOthers(uview, (RequirementPresentation) target, view);

                centerViewOn(uview.getVisibleRect(), (RequirementPresentation) target,
                        view);
            }
        }
    }

    /**
     * Deselect all presentations that are not pres
     */
    private static void deselectOthers(EditorPane view,
            IUPresentation pres, DiagramView ade) {
        // Every element is selected first, then all whose holder's presentation is not pres are
        // deselected; elements without a holder stay selected.
        List de = view.getElements();
        SelectAllCommand.selectAllInDiagram(ade);

        for (Iterator iter = de.iterator(); iter.hasNext();) {
            DiagramElement element = (DiagramElement) iter.next();
            PresentationHolder holder = (PresentationHolder) element
                    .getHolder();

            if (holder != null) {
                IUPresentation test = holder.getPresentation();
                if (test != pres) {
                    element.setSelected(false);
                }
            }
        }
    }

    /**
     * Center the view so that pres is centered
     */
    private static void centerViewOn(java.awt.Rectangle rect,
            IUPresentation pres, DiagramView ade) {

        // Find the bounds of pres
        List uppresToArange = new ArrayList();
        uppresToArange.add(pres);
        Rectangle2D endRect = PresentationUtil.getBoundsRect(uppresToArange, true);

        // Nothing scrolls when pres has no bounds or empty bounds.
        if (endRect == null || endRect.isEmpty()) {
            return;
        }

        double leftTopX = ade.getViewport().getX();
        double leftTopY = ade.getViewport().getY();
        double scale = ade.getViewport().getScale();
        // This turns the viewport's left-top into the visible center in model units. Example:
        // left-top x 100, width 800, scale 2 gives center 300; a presentation spanning 500 to 600
        // has center 550, so shiftX is 250.
        leftTopX += rect.getWidth() / 2.D / scale;
        leftTopY += rect.getHeight() / 2.D / scale;

        double shiftX = endRect.getX() + endRect.getWidth() / 2.D
                - leftTopX;
        double shiftY = endRect.getY() + endRect.getHeight() / 2.D
                - leftTopY;

        // Scroll To
        ade.scrollBy(new Vec2d(shiftX, shiftY));
        ade.refresh();
    }

    /**
     * Select elements related to the selected header cell.
     * @param hcp A header cell.
     *
     */
    private void selectRelatedElements(IHeaderCellPresentation hcp) {

        // When the header cell's model is the diagram itself there are no related elements to
        // select.
        if (hcp.getModel() instanceof UDiagram) {
            return;
        }

        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }
        //Deselect all so that only the selected one will be selected
        view.getEditor().clearSelection();

        // Find all the elements whose model is the model of the header cell
        List ndl = new ArrayList();

        List dl = view.getEditor().getElements();
        // Models are compared by identity, and elements with a null model never match.
        for (Iterator i = dl.iterator(); i.hasNext();) {
            DiagramElement dl2 = (DiagramElement) i.next();
            PresentationHolder ph = (PresentationHolder) dl2.getHolder();
            // Elements without a holder are skipped.
            if (ph == null) {
                continue;
            }
            // Test if hcp is the presentation's model
            if (ph.getElement() == null
                    || ph.getElement() != hcp.getModel()) {
                continue;
            }
            // Skip elements with flag 0x40 set
            if ((dl2.getFlags() & 0x40) != 0) {
                continue;
            }
            // Only elements with flag 1 set
            if ((dl2.getFlags() & 1) == 0) {
                continue;
            }
            ndl.add(dl2);
        }
        // Select the presentations
        DiagramElement des[] = (DiagramElement[]) ndl
                .toArray(new DiagramElement[ndl.size()]);
        // Selects the collected elements, which may be none after the clear above.
        view.select(des);
        view.refresh();
    }

    /**
     * Set the target corresponding to the ID.
     * @param id ID of the target.
     */
    @Override
    public void setArgument(String id) {
        // The found object replaces any previous target, so execute skips the selection lookup.
        target = ModelUtil.findElementById(ProjectManager.getInstance().getCurrentStore().getRoot(), id);
    }

    /**
     * Find the first selected Presentation.
     */
    private Object findSelectedPresentation() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        Object[] cpls = view.getSelection();
        if (cpls == null || cpls.length == 0) {
            return null;
        }
        // Only the first selected entry is looked at; if it is not a holder, there is no target.
        if (!(cpls[0] instanceof PresentationHolder)) {
            return null;
        }
        PresentationHolder selectedPres = (PresentationHolder) cpls[0];
        // Returns the holder's presentation rather than the holder, and execute dispatches on that
        // object's type.
        return selectedPres.getPresentation();

    }
}
