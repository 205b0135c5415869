/*
 * Tests that a class created through the CreateClass command is taken back by the Undo command and
 * restored by Redo, both created by name and run through CommandExecutor. The test puts batch
 * mode, a fresh project manager and a new project on the global AppContext, builds a root model
 * and a class diagram in one committed transaction, and restores all three globals in finally. It
 * checks the store, the diagram's presentations and the root's owned elements after each step, and
 * ends by checking that an aborted transaction leaves nothing to undo.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import org.junit.jupiter.api.Test;

/**
 * 取り消しとやり直し: 確定したトランザクションが名前で実行する Undo / Redo で戻り、また進む。
 */
class UndoRedoCommandTest {

    @Test
    void undoByNameTakesBackACreatedClassAndRedoBringsItBack() {
        // The global batch mode, project manager and current project are saved here and restored
        // in the finally block, so other tests see them unchanged.
        boolean batch = AppContext.isBatchMode();
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.setBatchMode(true);
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        try {
            JomtEntityStore store = new JomtEntityStore();
            Project project = new Project(store);
            AppContext.projectManager.setCurrentProject(project);
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            new SimpleDiagram(store, diagram).setNamespace(root, diagram);
            new SimpleDiagram(store, diagram).setDiagramType("Class Diagram");
            store.commitTransaction();
            // Clears the setup commit from the undo history, so the Undo below can only take back
            // the created class.
            project.clearAllUndoableEdit();
            CreateClassifierCommand create = (CreateClassifierCommand) CommandFactory.createCommand("CreateClass");
            ClassifierPresentation box = new ClassifierPresentation();
            create.setDiagram(diagram);
            create.setPresentation(box);
            CommandExecutor.getInstance().execute(create);
            UClassifier created = create.getCreatedClassifier();
            // Counted after the create, so Undo is expected to leave exactly one owned element
            // fewer and Redo to bring the count back.
            int owned = root.getAllOwnedElements().size();

            CommandExecutor.getInstance().execute(CommandFactory.createCommand("Undo"));
            // Undo removes both the model element from the store and its box from the diagram, not
            // just one of them.
            assertFalse(store.contains(created));
            assertFalse(diagram.getPresentations().contains(box));
            assertEquals(owned - 1, root.getAllOwnedElements().size());

            CommandExecutor.getInstance().execute(CommandFactory.createCommand("Redo"));
            assertTrue(store.contains(created));
            assertTrue(diagram.getPresentations().contains(box));
            assertEquals(owned, root.getAllOwnedElements().size());

            // The history is cleared again so that canUndo below reflects only the aborted
            // transaction.
            project.clearAllUndoableEdit();
            store.beginTransaction();
            new SimpleModel(store).createRootModel();
            store.abortTransaction();
            // An aborted transaction must add no undoable edit, even though it created a root
            // model before aborting.
            assertFalse(project.getUndoManager().canUndo());
        } finally {
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
            AppContext.setBatchMode(batch);
        }
    }
}
