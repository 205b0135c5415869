/*
 * Checks three routes for following a "model" hyperlink from a mind-map topic to the class it
 * names. saveTopicLinkingToAClass builds a project in its own store and saves it to a file: class
 * Order, plus a mind map holding one center topic whose link carries Order's id. It then restores
 * the previous current project. Each test launches the full application on that file, with its
 * preferences file in the temporary directory, and works on the event thread. It runs an action
 * through ActionAdapter and expects the SelectionManager to then hold Order. Finally it disposes
 * the window and closes whichever project is current.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 構造ツリーで選んだトピック (モデルの無い図要素) のハイパーリンクを開く: リンク先のクラスがツリーで選ばれます。
 */
class OpenHyperlinkFromPrjCommandTest {

    /**
     * JUnit supplies a fresh directory for each test; the saved project file and the preferences
     * file both go there.
     */
    @TempDir
    Path dir;

    @Test
    void aTopicSelectedInTheTreeOpensItsModelLinkBySelectingTheLinkedClass() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTopicLinkingToAClass();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // An empty task queued after the launch returns only once the events the launch posted
        // ahead of it have run.
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                // SimpleUmlUtil is pointed at the loaded store before the diagram is looked up
                // through it.
                SimpleUmlUtil.setEntityStore(store);
                UModel root = store.getRootModel();
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(root).getDiagrams(true).get(0);
                // The saved mind map holds only the one topic, so index 0 is that topic. Its first
                // hyperlink resolves through getExObservable to the Order element.
                Object topic = diagram.getPresentations().get(0);
                UModelElement order = (UModelElement) HyperlinkUtil.getHyperlinks((MMTopicPresentation) topic).get(0)
                        .getExObservable();

                // Selecting a topic in the tree must leave the SelectionManager empty, so the
                // later assertSame proves that the action itself selected Order.
                assertTrue(window.getTreeView().selectObject(topic));
                assertNull(SelectionManager.getInstance().getSelectedElement());
                new ActionAdapter("OpenHyperlinkFromPrj%0").actionPerformed(null);

                assertSame(order, SelectionManager.getInstance().getSelectedElement());
            });
        } finally {
            // This cleanup runs even when an assertion fails. The window is disposed on the event
            // thread, and the project opened by the launch is closed if one is still current.
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
    }

    @Test
    void theLinkOfTheTopicSelectedInTheEditorIsOpenedBySelectingTheLinkedClass() throws Exception {
        // Same check, but the link is opened from the diagram editor's selection instead of from
        // the tree.
        openLinkOfSelectedTopic("OpenHyperlinkFromDgm%0");
    }

    @Test
    void theLinkIconOfTheSelectedTopicOpensTheLinkAndClearsTheEditorsSelection() throws Exception {
        // Opening the link through the topic's link icon must also leave nothing selected in the
        // editor, so the count is expected to be 0.
        assertEquals(0, openLinkOfSelectedTopic("OpenHyperlinkFromIcon%0"));
    }

    /**
     * マインドマップをエディタで開いてトピックを選び、action を実行して、リンク先のクラスがツリーで選ばれたことを確かめる。
     * @return その後にエディタで選ばれている図要素の数
     */
    private int openLinkOfSelectedTopic(String action) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveTopicLinkingToAClass();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        ManagementView window = jude.getManagementView();
        // A one-element array carries the count out of the lambda, because the lambda cannot
        // assign to a local variable.
        int[] selected = new int[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                MMTopicPresentation topic = (MMTopicPresentation) diagram.getPresentations().get(0);
                // The diagram is selected in the tree first so that OpenDiagramEditorFromPrj opens
                // its editor, which then becomes the current diagram view used on the next line.
                window.getTreeView().selectObject(diagram);
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                view.selectPresentation(topic);
                new ActionAdapter(action).actionPerformed(null);

                assertSame(HyperlinkUtil.getHyperlinks(topic).get(0).getExObservable(),
                        SelectionManager.getInstance().getSelectedElement());
                // Read inside the lambda, on the event thread, after the action has run.
                selected[0] = view.getSelectedPresentations().length;
            });
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
        }
        return selected[0];
    }

    /** クラス Order と、Order へのリンクを持つトピックを置いたマインドマップを持つプロジェクトを保存する。 */
    private File saveTopicLinkingToAClass() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        // The current project is switched to one over the new store while the model is built, and
        // restored in finally whatever happens. The launch later loads the saved file on its own.
        Project saved = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        try {
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            // Registered under PROJECT_MODEL; the tests later reach the diagram through the loaded
            // store's root model.
            store.addModel(JomtEntityStore.PROJECT_MODEL, root);
            UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
            UMindMapDiagramImp diagram = new UMindMapDiagramImp();
            store.add(diagram);
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
            simpleDiagram.setNamespace(root, diagram);
            simpleDiagram.setName("Ideas");
            simpleDiagram.setDiagramType("MindMap");
            MMTopicPresentation topic = new MMTopicPresentation();
            store.add(topic);
            simpleDiagram.addPresentation(topic, null);
            topic.setPosition(IMMTopicPresentation.POSITION_CENTER);
            Hyperlink link = HyperlinkUtil.createHyperlink(topic);
            // The link is of type "model" and is named by Order's id, which the tests resolve back
            // to the class through getExObservable.
            link.setType("model");
            link.setName(order.getId());
            store.commitTransaction();
            File file = dir.resolve("links.asta").toFile();
            store.save(file.getPath());
            return file;
        } finally {
            AppContext.projectManager.setCurrentProject(saved);
        }
    }
}
