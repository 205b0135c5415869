/*
 * Runs the command registered as "ShowSubUseCase" by name through CommandExecutor, against a
 * diagram view that is exposed as the current one. setUp saves each AppContext global it replaces
 * (batch mode, view factory, project manager and that manager's current project) and installs a
 * fresh project on a new JomtEntityStore; tearDown puts them back. The test builds Pay, included
 * by Order and by Ship, on a use case diagram that shows only Pay and Order. It selects Pay's box,
 * checks what the command adds, then runs the command again to check that nothing is drawn twice.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import unnamed.CoordinateConverter;

/**
 * ShowSubUseCase by name on the selected use case: the use cases that include it are drawn with
 * their include lines, once.
 */
class ShowSubUseCaseCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private boolean savedBatchMode;

    /**
     * Incremented by the store listener the test adds after its setup commit, so it counts only
     * the notifications the command causes; the test expects exactly one.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        // applicationContext is saved here because the test replaces it; tearDown's restore undoes
        // that.
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedFactory = AppContext.viewFactory;
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        // Restores the project on the manager installed in setUp, which has to happen before the
        // next line puts the saved manager back into AppContext.projectManager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Called only inside the test's open transaction; the use case is added to the store, placed
     * in root's namespace, then named.
     */
    private UUseCase useCase(UModel root, String name) {
        UUseCase uc = new UUseCaseImp();
        store.add(uc);
        new SimpleUseCase(store, uc).setNamespace(root, uc);
        uc.setNameString(name);
        return uc;
    }

    /**
     * Presentations of any other type, such as the use case boxes, are skipped, so the size of the
     * result counts include lines only.
     */
    private static List<IIncludePresentation> includeLines(UDiagramImp diagram) {
        List<IIncludePresentation> lines = new ArrayList<IIncludePresentation>();
        for (Object p : diagram.getPresentations()) {
            if (p instanceof IIncludePresentation) {
                lines.add((IIncludePresentation) p);
            }
        }
        return lines;
    }

    @Test
    void drawsTheIncludingUseCasesAndTheirIncludeLinesOnceInOneTransaction() {
        // The whole fixture is built in one transaction and committed before the listener is
        // added, so setup never reaches the commit counter.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UUseCase pay = useCase(root, "Pay");
        UUseCase order = useCase(root, "Order");
        UUseCase ship = useCase(root, "Ship");
        // Each include points from its including use case to Pay; Ship gets no box here, so any
        // box it has afterwards comes from the command.
        UInclude orderPay = new SimpleInclude(store).createInclude(order, pay);
        UInclude shipPay = new SimpleInclude(store).createInclude(ship, pay);
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("UseCase Diagram");
        simple.setNamespace(root, diagram);
        UseCasePresentation payBox = new UseCasePresentation();
        store.add(payBox);
        simple.addPresentation(payBox, pay);
        payBox.setLocation(new Pnt2d(100, 50));
        UseCasePresentation orderBox = new UseCasePresentation();
        store.add(orderBox);
        simple.addPresentation(orderBox, order);
        orderBox.setLocation(new Pnt2d(400, 50));
        store.commitTransaction();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // This context hands back the view built above as the current diagram view, so the command
        // works on that diagram.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        store.addEntityStoreListener(e -> commits++);
        // The selected Pay box is the use case whose including use cases the command is expected
        // to show.
        view.selectPresentation(payBox);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowSubUseCase"));

        assertEquals(1, commits);
        // Order already had a box, so one include line attaches to orderBox instead of to a second
        // Order box.
        assertEquals(1, orderBox.getClients().stream().filter(IIncludePresentation.class::isInstance).count());
        assertEquals(1, ship.getPresentations().size());
        UseCasePresentation shipBox = (UseCasePresentation) ship.getPresentations().get(0);
        assertSame(diagram, shipBox.getDiagram());
        List<IIncludePresentation> lines = includeLines(diagram);
        assertEquals(2, lines.size());
        for (IIncludePresentation line : lines) {
            assertSame(payBox, line.getTargetPresentation());
            // Each line's model must be the include that matches its source box: orderPay for
            // orderBox, shipPay for Ship's box.
            assertSame(line.getSourcePresentation() == orderBox ? orderPay : shipPay, line.getModel());
        }
        // The command leaves no presentation selected.
        assertEquals(0, view.getSelectedPresentations().length);

        // The first run cleared the selection, so Pay is selected again; the unchanged counts
        // below show that existing boxes and lines are not duplicated.
        view.selectPresentation(payBox);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowSubUseCase"));

        assertEquals(2, includeLines(diagram).size());
        assertEquals(1, ship.getPresentations().size());
    }
}
