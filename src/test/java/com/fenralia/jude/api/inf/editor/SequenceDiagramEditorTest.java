package com.fenralia.jude.api.inf.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.ExitGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;
import com.fenralia.jude.api.inf.presentation.ILinkPresentation;
import com.fenralia.jude.api.inf.presentation.INodePresentation;
import com.fenralia.jude.api.inf.project.ProjectAccessor;
import com.fenralia.jude.api.inf.project.ProjectAccessorFactory;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ElementAdapter;

/**
 * プラグインと同じく ProjectAccessorFactory から図エディタのファクトリを得て、シーケンス図を編集する。
 */
class SequenceDiagramEditorTest {

    @TempDir
    Path dir;

    private ProjectAccessor accessor;

    @AfterEach
    void closeProject() {
        if (accessor != null) {
            accessor.close();
        }
    }

    @AfterAll
    static void restoreModes() {
        AppContext.setApiMode(false);
        AppContext.setPluginMode(false);
        EntityStore.setHeadless(false);
        ExitGuard.getInstance().setExitAllowed(true);
    }

    /** プログラムのモデルで、空のシーケンス図 Checkout (相互作用とコラボレーション付き) を持つプロジェクト。 */
    private File makeProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        root.setNameString("Shop");
        USequenceDiagramImp diagram = new USequenceDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        simple.setDiagramType("Sequence Diagram");
        diagram.setNameString("Checkout");
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        diagram.setCollaboration(collaboration);
        new SimplePackage(store).createPackage(root, "Billing");
        store.commitTransaction();
        File file = dir.resolve("shop.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    private SequenceDiagramEditor editorOn(String diagramName) throws Exception {
        SequenceDiagramEditor editor = accessor.getDiagramEditorFactory().getSequenceDiagramEditor();
        editor.setDiagram((ISequenceDiagram) accessor.findElements(INamedElement.class, diagramName)[0]);
        return editor;
    }

    @Test
    void aMessageBetweenTwoNewLifelinesIsSavedWithItsEnds() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");

        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createMessage("order", customer, shop, 120);
        tm.endTransaction();
        assertEquals("Lifeline", customer.getType());
        accessor.save();
        accessor.close();

        accessor.open(file.getPath());
        INamedElement[] found = accessor.findElements(INamedElement.class, "order");
        assertEquals(1, found.length);
        UMessage message = (UMessage) ((ElementAdapter) found[0]).getUmlElement();
        assertEquals("customer", ((UClassifierRole) message.getSender()).getNameString());
        assertEquals("shop", ((UClassifierRole) message.getReceiver()).getNameString());
        USequenceDiagramImp diagram = (USequenceDiagramImp) ((ElementAdapter) accessor.findElements(
                INamedElement.class, "Checkout")[0]).getUmlElement();
        UInteraction interaction = (UInteraction) diagram.getCollaboration().getInteractions().get(0);
        assertTrue(interaction.getMessages().contains(message));
    }

    @Test
    void aLifelineOutsideTheTransactionIsRefused() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");

        InvalidEditingException e = assertThrows(InvalidEditingException.class,
                () -> editor.createLifeline("customer", 100));
        assertEquals("badTransaction", e.getKey());
        assertEquals(0, accessor.findElements(INamedElement.class, "customer").length);
    }

    /** 生成メッセージの高さに生成されたライフラインの頭の中央が来て、ライフラインを計算し直しても動かない。 */
    @Test
    void aCreateMessageAndItsLifelineStayWhenTheLifelineIsRecomputed() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");
        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation cart = editor.createLifeline("cart", 300);
        ILinkPresentation create = editor.createCreateMessage("new", customer, cart, 150);
        tm.endTransaction();
        IClassifierRolePresentation head = (IClassifierRolePresentation) ((ElementAdapter) cart).getUPresentation();
        IMessagePresentation message = (IMessagePresentation) ((ElementAdapter) create).getUPresentation();

        tm.beginTransaction();
        head.resize();
        tm.endTransaction();
        assertEquals(150, head.getCenterY());
        assertEquals(150, message.getSourceEndPnt().y);
        assertEquals(150, message.getTargetEndPnt().y);
    }

    @Test
    void aSequenceDiagramIsCreatedUnderTheGivenPackageWithItsInteractionAndFrame() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        INamedElement billing = accessor.findElements(INamedElement.class, "Billing")[0];
        SequenceDiagramEditor editor = accessor.getDiagramEditorFactory().getSequenceDiagramEditor();

        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        ISequenceDiagram created = editor.createSequenceDiagram(billing, "Payment");
        tm.endTransaction();

        USequenceDiagramImp diagram = (USequenceDiagramImp) ((ElementAdapter) created).getUmlElement();
        assertEquals("Payment", diagram.getNameString());
        assertSame(((ElementAdapter) billing).getUmlElement(), diagram.getNamespace());
        assertEquals("Sequence Diagram", diagram.getDiagramType());
        assertEquals(1, diagram.getCollaboration().getInteractions().size());
        assertNotNull(SimpleDiagram.getFramePresentation(diagram));
    }

    @Test
    void aTerminationEndsTheLifelineAtTheFootOfItsLine() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");

        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation end = editor.createTermination(customer);
        tm.endTransaction();

        IClassifierRolePresentation lifeline =
                (IClassifierRolePresentation) ((ElementAdapter) customer).getUPresentation();
        assertTrue(lifeline.hasTermination());
        assertSame(((ElementAdapter) end).getUPresentation(), lifeline.getTermination());
        assertTrue(lifeline.getDiagram().getPresentations().contains(lifeline.getTermination()));
        assertEquals(lifeline.getLifelineLocation().getY() + lifeline.getLifelineLength(),
                lifeline.getTermination().getCenterY(), 0.001);
    }
}
