/*
 * Draws the use cases included by the single selected use case onto its diagram and links each to
 * it with an include presentation. For each included use case, execute either links the
 * presentations already on this diagram that are not yet connected, or, when there are none,
 * creates a new use case presentation near the selection and links that. All additions share one
 * transaction; after the commit, selection and highlighting are cleared and the view is redrawn.
 * computeNewLocation and findFreeLocation place new presentations away from the included use cases
 * already drawn and from the selection's own rectangle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RightAngleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * サブユースケース表示を行うコマンド。
 */
public class ShowSubUseCaseCommand extends BaseCommand {

    /**
     * 処理を実行する。
     */
    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            UPresentation[] presentations = view.getSelectedPresentations();
            // Exactly one selected presentation is required and it must be a use case; anything
            // else ends the command silently.
            if (presentations == null || presentations.length != 1) {
                return;
            }
            if (!(presentations[0] instanceof IUseCasePresentation)) {
                return;
            }

            IUseCasePresentation addition = (IUseCasePresentation) presentations[0];
            UUseCase base = (UUseCase) addition.getModel();
            List subs = new ArrayList();
            // Each include relation listed under getAdditionInvs contributes its getBase use case;
            // these are the use cases to show.
            List includes = base.getAdditionInvs();
            for (int i = 0; i < includes.size(); i++) {
                UInclude include = (UInclude) includes.get(i);
                subs.add(include.getBase());
            }

            UDiagram diagram = addition.getDiagram();
            // Nothing is changed when the model, the store or the diagram is missing, or when
            // there are no includes.
            if (base == null || doc == null || diagram == null ||
                    subs.size() < 1) {
                return;
            }

            try {
                // This command begins its own transaction unconditionally; each commit and abort
                // below pairs with it.
                doc.beginTransaction();
                List connection = new ArrayList();
                // Only include presentations among the selection's clients are kept; they are the
                // existing links checked so a second include is not drawn between the same pair.
                List allConnections = addition.getClients();
                for (int i = 0; i < allConnections.size(); i++) {
                    if ((allConnections.get(i)) instanceof IIncludePresentation) {
                        connection.add(allConnections.get(i));
                    }
                }

                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                for (Iterator iter = subs.iterator(); iter.hasNext();) {
                    UUseCase usecase = (UUseCase) iter.next();
                    List presentations2 = usecase.getPresentations();
                    // Presentations of the included use case on other diagrams are dropped; only
                    // those on this diagram can be linked.
                    presentations2 = filterInDiagram(diagram, presentations2);
                    if (presentations2.size() > 0) {
                        // Presentations already joined to the selection by an include are removed,
                        // so running the command again does not duplicate links.
                        List unCreatables = findConnectedUseCases(addition, presentations2, connection);
                        presentations2.removeAll(unCreatables);
                        for (int i = 0; i < presentations2.size(); i++) {
                            IUseCasePresentation p = (IUseCasePresentation) presentations2
                                    .get(i);
                            // The match needs an include whose addition is base and whose base is
                            // usecase. It does not depend on p, so it is the same for every
                            // presentation of this use case.
                            UInclude aInclude = findInclude(base, usecase, includes);
                            if (aInclude == null) {
                                continue;
                            }
                            IIncludePresentation newInclude = new IncludePresentation();
                            // Each new include gets an initial line shape, is added to the store
                            // and bound to its UInclude model on the diagram. It is then attached
                            // with the selection as the addition end and the use case presentation
                            // as the base end.
                            RightAngleUtil.setInitialLineShape(newInclude);
                            doc.add(newInclude);
                            sd.addPresentation(newInclude, aInclude);
                            newInclude.setAddition(addition);
                            newInclude.setBase(p);
                        }
                    } else {
                        // No presentation of this use case is on the diagram, so one is created at
                        // a computed free position and initialized before it is added to the store
                        // and the diagram.
                        Pnt2d newLocation = computeNewLocation(addition, diagram);
                        IUseCasePresentation newPresentation = new UseCasePresentation();
                        newPresentation.setLocation(newLocation);
                        PresentationInitializer.initialize(newPresentation);
                        newPresentation.setDefaultColor();
                        doc.add(newPresentation);
                        sd.addPresentation(newPresentation, usecase);

                        UInclude aInclude = findInclude(
                                base, usecase, includes);
                        // Without a matching include, the new use case presentation is still kept
                        // on the diagram, only unlinked.
                        if (aInclude == null) {
                            continue;
                        }
                        IIncludePresentation newInclude = new IncludePresentation();
                        RightAngleUtil.setInitialLineShape(newInclude);
                        doc.add(newInclude);
                        sd.addPresentation(newInclude, aInclude);
                        newInclude.setAddition(addition);
                        newInclude.setBase(newPresentation);
                    }
                }
                doc.commitTransaction();
                // Runs only after a successful commit, so a failed run leaves the selection as it
                // was.
                clearSelectionAndRepaint();
            } catch (UMLSemanticsException e) {
                ErrorReporter.showError("uml", e.getMessage());
                doc.abortTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                doc.abortTransaction();
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                doc.abortTransaction();
            } catch (Exception e) {
                // Any other exception aborts the transaction and is rethrown. The outer catch
                // reports it, along with failures raised before the transaction began.
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Clears selection and highlight on every selectable element view before refresh and repaint,
     * so the new presentations appear without the old selection marks.
     */
    private void clearSelectionAndRepaint() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        List presentation = view.getElementViews();
        for (int i = 0; i < presentation.size(); i++) {
            if (presentation.get(i) instanceof SelectableElement) {
                ((SelectableElement) presentation.get(i)).setSelected(false);
                ((SelectableElement) presentation.get(i)).setHighlighted(false);
            }
        }
        view.refresh();
        view.repaint();
    }

    private Pnt2d computeNewLocation(IUseCasePresentation addition, UDiagram diagram) {

        // The start point is offset from the selection's location by 200 plus half the width to
        // the right and 100 plus half the height down; a 100 by 50 use case at (10, 20) gives
        // (260, 145).
        Pnt2d currentLocation = addition.getLocation();
        double w2 = addition.getWidth() / 2.0;
        double h2 = addition.getHeight() / 2.0;
        Pnt2d newLocation = new Pnt2d(currentLocation.x + 200.0d + w2,
                currentLocation.y + 100.0d + h2);

        UUseCase aUseCase = (UUseCase) addition.getModel();
        // Every presentation on this diagram of a use case the selection includes is an obstacle
        // the new location must avoid.
        List bases = getIncludedBases(aUseCase);
        List unCreatables = collectPresentationsInDiagram(bases, diagram);

        Rectangle2d viewRect = addition.getRect();
        newLocation = findFreeLocation(unCreatables, newLocation,
                viewRect, w2);

        return newLocation;
    }

    /**
     * A presentation of a base use case counts only when the diagram's presentation list also
     * contains it.
     */
    private List collectPresentationsInDiagram(List bases, UDiagram diagram) {
        List unCreatables = new ArrayList();

        for (int i = 0; i < bases.size(); i++) {
            List basePresentations = ((UUseCase) (bases.get(i))).
                    getPresentations();
            List diagramPresentations = diagram.getPresentations();

            for (int j = 0; j < basePresentations.size(); j++) {
                if (diagramPresentations.contains(basePresentations.get(j))) {
                    unCreatables.add(basePresentations.get(j));
                }
            }
        }
        return unCreatables;
    }

    private Pnt2d findFreeLocation(
            List candidates, Pnt2d key, Rectangle2d viewRect, double w2) {

        // For each obstacle, three moves can apply. A point within 40 on both axes moves the key
        // 50 left. A key inside the selection's rectangle moves 100 down, and 25 more if it ends
        // up within 25 of the rectangle's bottom. A key more than 200 left of the rectangle's left
        // edge moves right by 400 plus half the width and down by 100. Each move restarts the
        // search over all obstacles, and the adjusted key carries on through the rest of the loop.
        for (int i = 0; i < candidates.size(); i++) {
            Pnt2d pnt = ((IUseCasePresentation) candidates.get(i)).getLocation();
            double diffX = Math.abs(pnt.x - key.x);
            double diffY = Math.abs(pnt.y - key.y);

            // With an obstacle at (255, 150) and key (260, 145), the differences are 5 and 5, both
            // under 40, so the key becomes (210, 145) and is checked again.
            if (diffX < 40.0d && diffY < 40.0d) {
                key = new Pnt2d(key.x - 50.0d, key.y);
                key = findFreeLocation(candidates, key, viewRect, w2);
            }

            if (viewRect.contains(key)) {
                key = new Pnt2d(key.x, key.y + 100.0d);
                key = findFreeLocation(candidates, key, viewRect, w2);
                if (viewRect.getMaxY() - key.y < 25.0d) {
                    key = new Pnt2d(key.x, key.y + 25.0d);
                }
            }

            double viewRectMinX = viewRect.getMinX();
            if (key.x + 200.0d < viewRectMinX) {
                key = new Pnt2d(key.x + 400.0d + w2, key.y + 100.0d);
                key = findFreeLocation(candidates, key, viewRect, w2);
            }
        }
        return key;
    }

    /**
     * Returns the getBase use case of each include listed under getAdditionInvs, in list order.
     */
    private List getIncludedBases(UUseCase aUseCase) {
        List bases = new ArrayList();
        List includes = aUseCase.getAdditionInvs();
        for (int i = 0; i < includes.size(); i++) {
            bases.add((((UInclude) (includes.get(i))).getBase()));
        }
        return bases;
    }

    /**
     * Compares by identity: the include must hold exactly these two model objects as addition and
     * base. Returns null when none matches.
     */
    private UInclude findInclude(UUseCase addition, UUseCase usecase,
            List includes) {
        for (int i = 0; i < includes.size(); i++) {
            UInclude include = (UInclude) includes.get(i);
            if (include.getAddition() == addition
                    && include.getBase() == usecase) {
                return include;
            }
        }
        return null;
    }

    private List findConnectedUseCases(IUseCasePresentation addition,
            List presentations, List connections) {
        List unCreatables = new ArrayList();
        for (int i = 0; i < connections.size(); i++) {
            IIncludePresentation con = (IIncludePresentation) connections.get(i);
            for (int ii = 0; ii < presentations.size(); ii++) {
                IUseCasePresentation p = (IUseCasePresentation) presentations
                        .get(ii);
                // A presentation counts as connected when a connection's server 1 is the selection
                // and its server 0 is that presentation. It is listed once for each such
                // connection, and removeAll drops it either way.
                if (con.getServer(1) == addition && con.getServer(0) == p) {
                    unCreatables.add(p);
                }
            }
        }
        return unCreatables;
    }

    private List filterInDiagram(UDiagram diagram, List unFilteredPresentations) {
        List filteredPresentation = new ArrayList();
        List diagramPresentations = diagram.getPresentations();
        for (int i = 0; i < unFilteredPresentations.size(); i++) {
            IUPresentation p = (IUPresentation) unFilteredPresentations.get(i);
            // Keeps the input order, and keeps only the presentations that the diagram also lists.
            if (diagramPresentations.contains(p)) {
                filteredPresentation.add(p);
            }
        }
        return filteredPresentation;
    }
}
