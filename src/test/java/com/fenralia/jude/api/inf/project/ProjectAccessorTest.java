/*
 * Drives the accessor from ProjectAccessorFactory against .asta files that each test writes into a
 * JUnit temporary directory through the program's own entity store and Simple* editors.
 * makeProject always writes shop.asta holding a root model Shop with one class Order, while shared
 * writes shared.asta with whatever content the test passes in. Tests then open, reference, merge
 * or import those files through the accessor and look elements up by name with findElements.
 * rename reaches through ElementAdapter to the underlying UML element, and tests wrap it in the
 * accessor's transaction manager when the edit must be committed. closeProject closes the accessor
 * after each test, and restoreModes resets the global flags once all tests have run.
 */
package com.fenralia.jude.api.inf.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteFromModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.ExitGuard;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.jude.api.inf.editor.ITransactionManager;
import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.exception.LicenseNotFoundException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IEntity;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ElementAdapter;

/**
 * プラグインと同じく ProjectAccessorFactory からアクセサを得て、プログラムが保存したプロジェクトを扱う。
 */
class ProjectAccessorTest {

    /**
     * A fresh directory for each test, so one test's shop.asta or shared.asta never meets
     * another's.
     */
    @TempDir
    Path dir;

    /**
     * Assigned by each test that gets an accessor, so closeProject can close what the test opened.
     */
    private ProjectAccessor accessor;

    @AfterEach
    void closeProject() {
        // A test that fails before getProjectAccessor leaves this null, and the check keeps
        // teardown from throwing over it.
        if (accessor != null) {
            accessor.close();
        }
    }

    /** アクセサの読み込みで API 用に切り替わったモードを、ほかのテストのために戻す。 */
    @AfterAll
    static void restoreModes() {
        AppContext.setApiMode(false);
        AppContext.setPluginMode(false);
        EntityStore.setHeadless(false);
        ExitGuard.getInstance().setExitAllowed(true);
    }

    /** プログラムのエディタで、クラス Order を持つプロジェクトファイルを作る。 */
    private File makeProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root is registered as the project model before it is named, and it is the model
        // getProject later reports as Shop.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        root.setNameString("Shop");
        // Every test built on this file expects exactly one element named Order.
        new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        File file = dir.resolve("shop.asta").toFile();
        // Saved only after the commit, so the file holds the committed root and class.
        store.save(file.getPath());
        return file;
    }

    /** 名前を変える編集 (プログラムのモデルエディタで)。 */
    private static void rename(INamedElement element, String name) {
        // The cast assumes the accessor's element is an ElementAdapter; the name is set on the
        // SimpleUml wrapper of the underlying element, so whether it is kept depends on the
        // transaction the caller has open.
        UModelElement e = (UModelElement) ((ElementAdapter) element).getUmlElement();
        SimpleUmlUtil.getSimpleUml(e).setName(name);
    }

    @Test
    void anEditInTheTransactionIsSavedAndSeenAfterReopening() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());

        IModel project = accessor.getProject();
        assertEquals("Shop", project.getName());
        INamedElement[] found = accessor.findElements(INamedElement.class, "Order");
        assertEquals(1, found.length);
        // Looking the element up by its id yields the very same adapter object as findElements
        // did.
        assertSame(found[0], accessor.getEntity(found[0].getId()));
        assertTrue(accessor.containsElement(found[0]));

        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        rename(found[0], "PurchaseOrder");
        // Ending the transaction commits the rename; save then writes it to shop.asta before close
        // drops the project.
        tm.endTransaction();
        accessor.save();
        accessor.close();
        assertFalse(accessor.hasProject());
        // With no project open, getProject throws instead of returning null.
        assertThrows(ProjectNotFoundException.class, () -> accessor.getProject());

        accessor.open(file.getPath());
        // The file was read again, so finding PurchaseOrder and no Order shows the committed
        // rename reached disk.
        assertEquals(0, accessor.findElements(INamedElement.class, "Order").length);
        assertEquals(1, accessor.findElements(INamedElement.class, "PurchaseOrder").length);
        assertEquals(file.getAbsolutePath(), accessor.getProjectPath());
    }

    /** プログラムのエディタで、content を加えたプロジェクト shared.asta を作る。 */
    private String shared(BiConsumer<JomtEntityStore, UModel> content) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        // The callback runs inside the open transaction, so whatever it creates is committed and
        // saved with the root.
        content.accept(store, root);
        store.commitTransaction();
        // Always the same name, so a second call within one test would overwrite the first file.
        String path = dir.resolve("shared.asta").toString();
        store.save(path);
        return path;
    }

    @Test
    void removingAReferredProjectDeletesItsModelsAndForgetsItsPath() throws Exception {
        String shared = shared((store, root) -> new SimplePackage(store).createPackage(root, "Shared"));
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        accessor.addReferenceProject(shared);
        assertEquals(1, accessor.findElements(INamedElement.class, "Shared").length);

        // Removing the reference takes out the Shared package that came from it, while Order,
        // which belongs to the opened project, stays.
        accessor.removeReferenceProject(shared);

        assertEquals(0, accessor.findElements(INamedElement.class, "Shared").length);
        assertEquals(1, accessor.findElements(INamedElement.class, "Order").length);
        assertEquals(0, accessor.getReferenceProjectPaths().length);
    }

    @Test
    void aReferredProjectIsMendedBeforeItsModelsAreTaken() throws Exception {
        // The referred file is built with three irregular parts: a comment created under root, a
        // package detached from root, and a diagram given a name but no owner.
        String shared = shared((store, root) -> {
            new SimpleComment(store).createComment(root);
            UPackage loose = new SimplePackage(store).createPackage(root, "Loose");
            // Passing null as the new namespace detaches Loose from root, so the file holds a
            // package with no owner.
            new SimpleModelElement(store, loose).setNamespace(null, loose);
            UDiagramImp lost = new UDiagramImp();
            store.add(lost);
            new SimpleDiagram(store, lost).setName("Lost");
            lost.setDiagramType("Class Diagram");
        });
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());

        accessor.addReferenceProject(shared);

        // The accessor's project is the program's current store, so the raw model can be inspected
        // directly.
        JomtEntityStore store = AppContext.projectManager.getCurrentStore();
        UModel root = ModelUtil.getModel(store);
        UModelElement loose = (UModelElement) ((ElementAdapter) accessor.findElements(INamedElement.class, "Loose")[0]).getUmlElement();
        // After the reference is taken, the detached package is owned by the current project's
        // root model.
        assertSame(root, loose.getNamespace());
        // The ownerless diagram Lost is not found after the reference is taken.
        assertEquals(0, accessor.findElements(INamedElement.class, "Lost").length);
        // The shown setup creates only one comment, in the referred file, so the first UComment in
        // the store is that one, and it is expected to have no namespace.
        UComment comment = (UComment) store.getEntities().stream().filter(e -> e instanceof UComment).findFirst().get();
        assertNull(comment.getNamespace());
    }

    @Test
    void aReferredNoteKeepsOnlyTheElementsItIsAnchoredTo() throws Exception {
        String shared = shared((store, root) -> {
            UClassifier invoice = new SimpleClassifier(store).createClassifier(root, "Invoice");
            // The comment gets no owner; it annotates Invoice and is drawn on a class diagram as a
            // NotePresentation.
            UComment comment = new SimpleComment(store).createComment(null);
            new SimpleComment(store, comment).addAnnotatedElement(invoice);
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            new SimpleDiagram(store, diagram).setNamespace(root, diagram);
            diagram.setDiagramType("Class Diagram");
            NotePresentation note = new NotePresentation();
            store.add(note);
            new SimpleDiagram(store, diagram).addPresentation(note, comment);
        });
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());

        accessor.addReferenceProject(shared);

        JomtEntityStore store = AppContext.projectManager.getCurrentStore();
        UComment comment = (UComment) store.getEntities().stream().filter(e -> e instanceof UComment).findFirst().get();
        // After the reference, the comment's annotated elements are expected to be only the
        // current project's root model, with Invoice no longer among them.
        assertEquals(List.of(ModelUtil.getModel(store)), comment.getAnnotatedElement());
    }

    @Test
    void theBoxesOfAReferredProjectAreFittedToTheirNames() throws Exception {
        String shared = shared((store, root) -> {
            UClassifier invoice = new SimpleClassifier(store).createClassifier(root, "Invoice");
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            new SimpleDiagram(store, diagram).setNamespace(root, diagram);
            diagram.setDiagramType("Class Diagram");
            ClassifierPresentation box = new ClassifierPresentation();
            store.add(box);
            new SimpleDiagram(store, diagram).addPresentation(box, invoice);
            // The size is set after the box is placed, so the referred file stores a 300 by 300
            // box.
            box.setSize(300, 300);
        });
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());

        accessor.addReferenceProject(shared);

        UClassifier invoice = (UClassifier) ((ElementAdapter) accessor.findElements(INamedElement.class, "Invoice")[0]).getUmlElement();
        ClassifierPresentation box = (ClassifierPresentation) invoice.getPresentations().get(0);
        // After the reference is taken, the box has its default width and height instead of 300 by
        // 300.
        assertEquals(box.getDefaultWidth(), box.getWidth());
        assertEquals(box.getDefaultHeight(), box.getHeight());
    }

    @Test
    void closingInsideATransactionAbortsItsEdits() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        rename(accessor.findElements(INamedElement.class, "Order")[0], "Draft");
        // Closed while the transaction begun above is still open, with no endTransaction.
        accessor.close();

        // Close also ended the transaction, so the manager no longer reports one.
        assertFalse(tm.isInTransaction());
        accessor.open(file.getPath());
        assertEquals(1, accessor.findElements(INamedElement.class, "Order").length);
    }

    @Test
    void saveAsIsRefusedWithoutALicence() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());

        // In this test environment saveAs throws for lack of a licence, and the check below shows
        // no copy file was written.
        assertThrows(LicenseNotFoundException.class,
                () -> accessor.saveAs(dir.resolve("copy.asta").toString()));
        assertFalse(dir.resolve("copy.asta").toFile().exists());
    }

    @Test
    void aMissingFileIsNotOpened() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();

        assertThrows(ProjectNotFoundException.class,
                () -> accessor.open(dir.resolve("none.asta").toString()));
        // A failed open leaves the accessor with no project.
        assertFalse(accessor.hasProject());
    }

    @Test
    void aProjectCreatedFromATemplateHoldsItsElementsButNoFile() throws Exception {
        File template = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        // A null path with a template gives a new project that holds the template's elements.
        accessor.create(null, template.getPath());

        assertEquals(1, accessor.findElements(INamedElement.class, "Order").length);
        // The project has no file, so its path is reported as no_title and save throws
        // IOException.
        assertEquals("no_title", accessor.getProjectPath());
        assertThrows(IOException.class, () -> accessor.save());
    }

    @Test
    void afterACreateAnOpenedProjectIsSavedToItsOwnFile() throws Exception {
        File file = makeProject();
        File created = dir.resolve("new.asta").toFile();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        // create names new.asta, but opening shop.asta right after makes that the project the
        // rename and save apply to.
        accessor.create(created.getPath());
        accessor.open(file.getPath());
        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        rename(accessor.findElements(INamedElement.class, "Order")[0], "PurchaseOrder");
        tm.endTransaction();

        accessor.save();
        accessor.close();

        // new.asta was never written, and shop.asta holds the rename.
        assertFalse(created.exists());
        accessor.open(file.getPath());
        assertEquals(1, accessor.findElements(INamedElement.class, "PurchaseOrder").length);
    }

    @Test
    void anExportedXmiOpensAsAProjectWithTheSameModel() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        String xmi = dir.resolve("shop.xmi").toString();
        accessor.exportXMI(xmi);
        // The accessor is closed before the import, so importXMI opens the exported file as a new
        // project by itself.
        accessor.close();

        accessor.importXMI(xmi);
        assertEquals("Shop", accessor.getProject().getName());
        assertEquals(1, accessor.findElements(INamedElement.class, "Order").length);
    }

    @Test
    void theEntitiesOfAFileNamedInAnXmiDoctypeAreNotReadIntoTheModel() throws Exception {
        // An external entity file defines owner, and the XMI doctype pulls that file in as a
        // parameter entity and uses owner in the model name.
        Path names = Files.writeString(dir.resolve("names.ent"), "<!ENTITY owner \"Secret\">");
        Path xmi = Files.writeString(dir.resolve("entity.xmi"),
                "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE XMI [<!ENTITY % names SYSTEM \"" + names.toUri() + "\"> %names;]>\n"
                + "<XMI><XMI.content><UML:Model name=\"Shop&owner;\"><UML:Namespace.ownedElement>"
                + "<UML:Class name=\"Order\"/></UML:Namespace.ownedElement></UML:Model></XMI.content></XMI>");
        accessor = ProjectAccessorFactory.getProjectAccessor();

        accessor.importXMI(xmi.toString());

        // The imported name is expected to lack the external file's text while the class inside
        // the model is still read.
        assertFalse(accessor.getProject().getName().contains("Secret"));
        assertEquals(1, accessor.findElements(INamedElement.class, "Order").length);
    }

    @Test
    void aProjectListenerHearsTheOpenTheCommittedEditAndTheClose() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        List<String> heard = new ArrayList<>();
        // Each callback records its event name, so the list shows the order in which the events
        // arrived.
        ProjectEventListener listener = new ProjectEventListener() {
            public void projectOpened(ProjectEvent e) {
                heard.add("opened");
            }

            public void projectChanged(ProjectEvent e) {
                heard.add("changed");
            }

            public void projectClosed(ProjectEvent e) {
                heard.add("closed");
            }
        };
        accessor.addProjectEventListener(listener);
        try {
            accessor.open(file.getPath());
            ITransactionManager tm = accessor.getTransactionManager();
            tm.beginTransaction();
            rename(accessor.findElements(INamedElement.class, "Order")[0], "PurchaseOrder");
            tm.endTransaction();
            accessor.close();
        } finally {
            // Unregistered in finally, so a failure inside the try still removes the listener.
            accessor.removeProjectEventListener(listener);
        }

        // One committed transaction is expected to give exactly one changed event, between open
        // and close.
        assertEquals(List.of("opened", "changed", "closed"), heard);
    }

    @Test
    void aPluginEditListenerHearsTheProgramsRenameAndDeleteBeforeTheyHappen() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        INamedElement order = accessor.findElements(INamedElement.class, "Order")[0];
        UModelElement model = (UModelElement) ((ElementAdapter) order).getUmlElement();
        JomtEntityStore store = AppContext.projectManager.getCurrentStore();
        List<String> heard = new ArrayList<>();
        EntityEditListener listener = new EntityEditListener() {
            public void preDeleteEntity(IEntity[] entities) {
                for (IEntity e : entities) {
                    // If the store no longer held the element at this point, the entry would end
                    // in (gone); the expected list has no such suffix.
                    heard.add("delete " + ((INamedElement) e).getName() + (store.contains(model) ? "" : " (gone)"));
                }
            }

            public void preRenameEntity(IElement entity, String newName) {
                // The listener gets the element while it still has its old name, along with the
                // name it is about to receive.
                heard.add("rename " + ((INamedElement) entity).getName() + " to " + newName);
            }
        };
        accessor.addEntityEditListener(listener);
        try {
            // The rename and delete run as the program's own commands through CommandExecutor, not
            // through the API's transaction manager.
            ModifyNameCommand rename = new ModifyNameCommand();
            rename.setModelElement(model);
            rename.setNewName("PurchaseOrder");
            rename.setSource("FromTree");
            CommandExecutor.getInstance().execute(rename);
            DeleteFromModelCommand delete = new DeleteFromModelCommand();
            delete.setTargetElements(Collections.singletonList(model));
            CommandExecutor.getInstance().execute(delete);
        } finally {
            accessor.removeEntityEditListener(listener);
        }

        // The delete entry already carries PurchaseOrder, so the rename was applied before the
        // delete ran.
        assertEquals(List.of("rename Order to PurchaseOrder", "delete PurchaseOrder"), heard);
        assertEquals(0, accessor.findElements(INamedElement.class, "PurchaseOrder").length);
    }

    @Test
    void aChangedReferenceKeepsItsModelsAndNamesTheNewFile() throws Exception {
        String shared = shared((store, root) -> new SimplePackage(store).createPackage(root, "Shared"));
        String moved = dir.resolve("moved.asta").toString();
        // The copy gives the new path the same content as the referred file.
        Files.copy(Path.of(shared), Path.of(moved));
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        accessor.addReferenceProject(shared);

        accessor.changeReferenceProject(shared, moved);

        // Only the new path is listed after the change, and the Shared package is still present.
        assertArrayEquals(new String[] {moved}, accessor.getReferenceProjectPaths());
        assertEquals(1, accessor.findElements(INamedElement.class, "Shared").length);
    }

    @Test
    void aClearedReferenceLeavesItsModelsAsTheProjectsOwn() throws Exception {
        String shared = shared((store, root) -> new SimplePackage(store).createPackage(root, "Shared"));
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        accessor.addReferenceProject(shared);

        // Clearing forgets the path, yet unlike removeReferenceProject it leaves Shared in the
        // project.
        accessor.clearReferenceProject(shared);

        assertEquals(0, accessor.getReferenceProjectPaths().length);
        assertEquals(1, accessor.findElements(INamedElement.class, "Shared").length);
    }

    @Test
    void anUpdatedReferenceBringsInWhatTheReferredFileGained() throws Exception {
        String shared = shared((store, root) -> new SimplePackage(store).createPackage(root, "Shared"));
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        accessor.addReferenceProject(shared);
        accessor.save();
        accessor.close();
        JomtEntityStore store = new JomtEntityStore();
        // A separate store loads shared.asta from disk so Common can be added to the referred file
        // while the accessor has no project open.
        store.setContents(store.readFile(shared));
        store.beginTransaction();
        new SimplePackage(store).createPackage(ModelUtil.getModel(store), "Common");
        store.commitTransaction();
        store.save(shared);
        // The modification time is set one minute (60000 ms) ahead, so the file counts as newer
        // than when the reference was taken.
        new File(shared).setLastModified(System.currentTimeMillis() + 60000);
        accessor.open(dir.resolve("shop.asta").toString());

        // Updating brings in Common, and afterwards the reported status is 0, the same value as
        // right after adding a reference.
        accessor.updateReferenceProject(shared);

        assertEquals(1, accessor.findElements(INamedElement.class, "Common").length);
        assertEquals(0, accessor.getReferenceProjectStatus(shared));
    }

    @Test
    void aReferredFileSavedAfterItWasTakenNeedsAnUpdate() throws Exception {
        String shared = shared((store, root) -> new SimplePackage(store).createPackage(root, "Shared"));
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        accessor.addReferenceProject(shared);
        assertEquals(0, accessor.getReferenceProjectStatus(shared));

        new File(shared).setLastModified(System.currentTimeMillis() + 60000);

        // Only the file's modification time changed, and the status moves from 0 to 1.
        assertEquals(1, accessor.getReferenceProjectStatus(shared));
    }

    @Test
    void aMergeWithTheProjectFirstTakesNewElementsButKeepsChangedOnes() throws Exception {
        File file = makeProject();
        String other = dir.resolve("other.asta").toString();
        JomtEntityStore store = new JomtEntityStore();
        // other.asta starts as a copy of shop.asta read back from disk, and Invoice is then added
        // to it.
        store.setContents(store.readFile(file.getPath()));
        store.beginTransaction();
        UModel root = ModelUtil.getModel(store);
        new SimpleClassifier(store).createClassifier(root, "Invoice");
        store.commitTransaction();
        store.save(other);
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        rename(accessor.findElements(INamedElement.class, "Order")[0], "PurchaseOrder");
        tm.endTransaction();

        // With the flag true, the test expects Invoice to be taken from other.asta while the local
        // rename of Order survives.
        accessor.easyMerge(other, true);

        assertEquals(1, accessor.findElements(INamedElement.class, "Invoice").length);
        assertEquals(1, accessor.findElements(INamedElement.class, "PurchaseOrder").length);
        assertEquals(0, accessor.findElements(INamedElement.class, "Order").length);
    }

    @Test
    void twoClassesOfOneNameInOnePackageFailTheValidation() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(shared((store, root) -> {
            new SimpleClassifier(store).createClassifier(root, "Order");
            // The second class is created as Draft and renamed on the element itself, leaving root
            // with two classes named Order.
            new SimpleClassifier(store).createClassifier(root, "Draft").setNameString("Order");
        }));

        assertThrows(InvalidEditingException.class, () -> accessor.validateProject());
    }

    @Test
    void disposingTheProjectLetsGoOfTheElementsHeldForIt() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        INamedElement order = accessor.findElements(INamedElement.class, "Order")[0];

        // Disposing drops the adapters held for the project, so the later lookup returns a
        // different object for the same Order, unlike the same-object lookup in the first test.
        accessor.disposeProject();

        assertNotSame(order, accessor.findElements(INamedElement.class, "Order")[0]);
    }
}
