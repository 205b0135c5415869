/*
 * Tests how containment lines from one parent are bundled into a shared group and how they are
 * separated again. The fixture is an Outer box at (100, 0) with two child boxes, Left at (0, 140)
 * and Right at (200, 140). Every box is 80 by 40, and a containment line joins Outer to each
 * child. bundle runs SharedStyleContainmentCommand with "vertical". SharedStyleCommand with "none"
 * separates one line, and the "SeparateStyle" command found by name acts on the line selected in a
 * diagram view. A store listener counts commits after the fixture is built.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

class SharedStyleContainmentCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    private ApplicationContext savedContext;

    private int commits;

    private UDiagramImp diagram;

    private UModel root;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        savedContext = AppContext.applicationContext;
        // Batch mode is turned on so no command shows a dialog; the previous value is saved for
        // tearDown.
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // The application context is not replaced here, but tearDown restores it because the last
        // test overrides it.
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Must run inside an open transaction and after the diagram field has been set; the box is
     * placed at (x, y) with a fixed size of 80 by 40.
     */
    private ClassifierPresentation box(UClassifier c, double x, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, c);
        box.setLocation(new Pnt2d(x, y));
        box.setSize(80, 40);
        return box;
    }

    private ContainmentPresentation line(ClassifierPresentation parent, ClassifierPresentation child) {
        ContainmentPresentation line = new ContainmentPresentation();
        store.add(line);
        line.setParentPresentation(parent);
        line.setChildPresentation(child);
        // A containment line has no model element of its own, so it is added to the diagram with
        // null.
        new SimpleDiagram(store, diagram).addPresentation(line, null);
        return line;
    }

    /**
     * Assigns the root and diagram fields used by the helpers and tests. The listener is attached
     * only after the commit, so building the fixture adds no commits.
     */
    private List twoContainmentsOfOneParent() {
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        UClassifier outer = new SimpleClassifier(store).createClassifier(root, "Outer");
        UClassifier left = new SimpleClassifier(store).createClassifier(outer, "Left");
        UClassifier right = new SimpleClassifier(store).createClassifier(outer, "Right");
        ClassifierPresentation outerBox = box(outer, 100, 0);
        List lines = new ArrayList();
        lines.add(line(outerBox, box(left, 0, 140)));
        lines.add(line(outerBox, box(right, 200, 140)));
        store.commitTransaction();
        store.addEntityStoreListener(e -> commits++);
        return lines;
    }

    private SharedStyleContainmentCommand bundle(List lines) {
        SharedStyleContainmentCommand cmd = new SharedStyleContainmentCommand();
        cmd.setContainments(lines);
        cmd.setDiagram(diagram);
        cmd.setArgument("vertical");
        // The command runs at once; the caller reads its results and the lines' shared group
        // afterwards.
        CommandExecutor.getInstance().execute(cmd);
        return cmd;
    }

    @Test
    void containmentsOfOneParentAreBundledBelowItInOneGroup() {
        List lines = twoContainmentsOfOneParent();

        SharedStyleContainmentCommand cmd = bundle(lines);

        assertEquals(1, commits);
        // Both lines end up in the same single group, which is the only result.
        assertEquals(1, cmd.getResults().size());
        IContainmentGroupPresentation group = (IContainmentGroupPresentation) cmd.getResults().get(0);
        assertSame(group, ((ContainmentPresentation) lines.get(0)).getSharedGroup());
        assertSame(group, ((ContainmentPresentation) lines.get(1)).getSharedGroup());
        assertEquals(0, group.getBundledDirection());
        // 90 is halfway between the parent's bottom edge (0 + 40 = 40) and the children's top edge
        // (140).
        assertEquals(90.0, group.getBundledPoint().y);
        assertTrue(diagram.getPresentations().contains(group));
    }

    @Test
    void separatingOneOfTwoBundledContainmentsDissolvesTheGroup() {
        List lines = twoContainmentsOfOneParent();
        bundle(lines);
        ContainmentPresentation first = (ContainmentPresentation) lines.get(0);
        IContainmentGroupPresentation group = (IContainmentGroupPresentation) first.getSharedGroup();
        // The counter is reset because bundle already committed once.
        commits = 0;

        SharedStyleCommand cmd = new SharedStyleCommand();
        // A new list is built from the first line only, so the command gets its own copy of the
        // sublist.
        cmd.setContainments(new ArrayList(lines.subList(0, 1)));
        cmd.setDiagram(diagram);
        cmd.setArgument("none");
        CommandExecutor.getInstance().execute(cmd);

        assertEquals(1, commits);
        assertFalse(first.isShared());
        // Separating one of two lines also unshares the other, because a group with a single
        // member is removed.
        assertFalse(((ContainmentPresentation) lines.get(1)).isShared());
        assertFalse(diagram.getPresentations().contains(group));
        // The separated line keeps no points from the bundled route.
        assertEquals(0, first.getPoints().length);
    }

    @Test
    void separateStyleByNameSeparatesTheLineSelectedInTheEditor() {
        List lines = twoContainmentsOfOneParent();
        bundle(lines);
        ContainmentPresentation first = (ContainmentPresentation) lines.get(0);
        // The view needs a view factory before a DiagramView can be constructed.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // The context is overridden so that the current diagram view is this view, which is where
        // the command finds the selection.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        view.select(new UPresentation[] { first });
        commits = 0;

        // No containments are passed in; the command created by name takes its target from the
        // view's selection.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("SeparateStyle"));

        assertEquals(1, commits);
        assertFalse(first.isShared());
    }
}
