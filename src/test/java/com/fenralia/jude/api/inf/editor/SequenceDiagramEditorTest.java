/*
 * Drives SequenceDiagramEditor the way a plugin would, through ProjectAccessorFactory, against a
 * project file built directly on the internal entity store. Each test writes a fresh project
 * holding one empty sequence diagram, Checkout, plus a Billing package. It opens that project,
 * edits inside a transaction, and then checks the internal presentations and UML elements behind
 * the API adapters via up and ElementAdapter. Most checks are geometric: y values passed to the
 * editor reappear as message ends, fragment edges and lifeline ends. Fixed margins apply, such as
 * 15 below the last element and 30 around messages. The accessor is closed after every test, and
 * global modes are reset after all of them.
 */
package com.fenralia.jude.api.inf.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.ExitGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.model.IInteractionOperand;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;
import com.fenralia.jude.api.inf.presentation.ILinkPresentation;
import com.fenralia.jude.api.inf.presentation.INodePresentation;
import com.fenralia.jude.api.inf.presentation.IPresentation;
import com.fenralia.jude.api.inf.project.ProjectAccessor;
import com.fenralia.jude.api.inf.project.ProjectAccessorFactory;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;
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

    /**
     * JUnit supplies a new temporary directory for each test, so every test saves its own
     * shop.asta.
     */
    @TempDir
    Path dir;

    /**
     * Each test sets this when it opens a project; closeProject uses null to tell that nothing was
     * opened.
     */
    private ProjectAccessor accessor;

    @AfterEach
    void closeProject() {
        // Skipped when a test failed before getting an accessor. The save test closes and reopens
        // its project, so its accessor is open again by this point.
        if (accessor != null) {
            accessor.close();
        }
    }

    @AfterAll
    static void restoreModes() {
        // These global flags live on shared singletons and outlive the class, so they are set back
        // to normal application values once all tests are done.
        AppContext.setApiMode(false);
        AppContext.setPluginMode(false);
        EntityStore.setHeadless(false);
        ExitGuard.getInstance().setExitAllowed(true);
    }

    /** プログラムのモデルで、空のシーケンス図 Checkout (相互作用とコラボレーション付き) を持つプロジェクト。 */
    private File makeProject() throws Exception {
        // All edits to the store happen inside one transaction, which is committed before saving.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        // The root model is registered as the project model and named Shop.
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        root.setNameString("Shop");
        // The diagram is added to the store, placed in the root namespace and typed as a sequence
        // diagram; the editor later finds it by the name Checkout.
        USequenceDiagramImp diagram = new USequenceDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        simple.setDiagramType("Sequence Diagram");
        diagram.setNameString("Checkout");
        // A collaboration holding one interaction is attached, because messages created later are
        // expected in that interaction's message list.
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        diagram.setCollaboration(collaboration);
        // Billing gives tests a package under which to create a new diagram.
        new SimplePackage(store).createPackage(root, "Billing");
        store.commitTransaction();
        File file = dir.resolve("shop.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    private SequenceDiagramEditor editorOn(String diagramName) throws Exception {
        // The lookup by name takes the first match; makeProject creates only one Checkout.
        SequenceDiagramEditor editor = accessor.getDiagramEditorFactory().getSequenceDiagramEditor();
        editor.setDiagram((ISequenceDiagram) accessor.findElements(INamedElement.class, diagramName)[0]);
        return editor;
    }

    /** Checkout を開いたエディタ (トランザクションは開いたまま)。 */
    private SequenceDiagramEditor openCheckoutInTransaction() throws Exception {
        // Unlike editorOn, this leaves the transaction open, so the caller must end it before
        // asserting on the result.
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");
        accessor.getTransactionManager().beginTransaction();
        return editor;
    }

    private static IUPresentation up(IPresentation presentation) {
        // Works only for presentations that are ElementAdapter instances, as those returned by
        // this editor are expected to be.
        return ((ElementAdapter) presentation).getUPresentation();
    }

    @Test
    void aMessageBetweenTwoNewLifelinesIsSavedWithItsEnds() throws Exception {
        File file = makeProject();
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(file.getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");

        ITransactionManager tm = accessor.getTransactionManager();
        tm.beginTransaction();
        // The int is the lifeline's x; a later test shows the head's left edge stays at that
        // value.
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createMessage("order", customer, shop, 120);
        tm.endTransaction();
        assertEquals("Lifeline", customer.getType());
        // Saving, closing and reopening checks that the message and its ends survive a round trip
        // through the file.
        accessor.save();
        accessor.close();

        accessor.open(file.getPath());
        INamedElement[] found = accessor.findElements(INamedElement.class, "order");
        assertEquals(1, found.length);
        // After reopening, the API element for order wraps a UMessage whose sender and receiver
        // are the two lifelines' classifier roles.
        UMessage message = (UMessage) ((ElementAdapter) found[0]).getUmlElement();
        assertEquals("customer", ((UClassifierRole) message.getSender()).getNameString());
        assertEquals("shop", ((UClassifierRole) message.getReceiver()).getNameString());
        USequenceDiagramImp diagram = (USequenceDiagramImp) ((ElementAdapter) accessor.findElements(
                INamedElement.class, "Checkout")[0]).getUmlElement();
        // The message must be registered in the collaboration's first interaction, the one
        // makeProject attached.
        UInteraction interaction = (UInteraction) diagram.getCollaboration().getInteractions().get(0);
        assertTrue(interaction.getMessages().contains(message));
    }

    @Test
    void aLifelineOutsideTheTransactionIsRefused() throws Exception {
        accessor = ProjectAccessorFactory.getProjectAccessor();
        accessor.open(makeProject().getPath());
        SequenceDiagramEditor editor = editorOn("Checkout");

        // Without beginTransaction, creation is refused with the key badTransaction, and nothing
        // named customer is left behind.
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
        // The create message's height, 150, is where the target head's centre is expected to be.
        ILinkPresentation create = editor.createCreateMessage("new", customer, cart, 150);
        tm.endTransaction();
        IClassifierRolePresentation head = (IClassifierRolePresentation) ((ElementAdapter) cart).getUPresentation();
        IMessagePresentation message = (IMessagePresentation) ((ElementAdapter) create).getUPresentation();

        tm.beginTransaction();
        // resize recomputes the head in a transaction of its own; afterwards the head centre and
        // both message ends must still be at 150.
        head.resize();
        tm.endTransaction();
        assertEquals(150, head.getCenterY());
        assertEquals(150, message.getSourceEndPnt().y);
        assertEquals(150, message.getTargetEndPnt().y);
    }

    /** 作ったライフラインの頭は計算し直した大きさで作られ、計算し直してもライフラインとメッセージは横に動かない。 */
    @Test
    void aLifelineAndItsMessageKeepTheirXWhenTheLifelineIsRecomputed() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        ILinkPresentation order = editor.createMessage("order", customer, shop, 150);
        IClassifierRolePresentation head = (IClassifierRolePresentation) up(customer);
        IMessagePresentation message = (IMessagePresentation) up(order);
        // The x values are captured before resize, which here runs in the same transaction as the
        // creation.
        double lifeX = head.getLifelineLocX();
        double sourceX = message.getSourceEndPnt().x;

        head.resize();
        accessor.getTransactionManager().endTransaction();
        // The head's left edge stays at the x given to createLifeline, which is 100.
        assertEquals(100, head.getLocation().x);
        assertEquals(lifeX, head.getLifelineLocX());
        assertEquals(sourceX, message.getSourceEndPnt().x);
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
        // The new diagram takes the given package as its namespace, the sequence diagram type, one
        // interaction in its collaboration and a frame presentation.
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
        // createTermination takes only the lifeline, so the editor chooses where the end mark
        // goes.
        INodePresentation end = editor.createTermination(customer);
        tm.endTransaction();

        IClassifierRolePresentation lifeline =
                (IClassifierRolePresentation) ((ElementAdapter) customer).getUPresentation();
        assertTrue(lifeline.hasTermination());
        assertSame(((ElementAdapter) end).getUPresentation(), lifeline.getTermination());
        assertTrue(lifeline.getDiagram().getPresentations().contains(lifeline.getTermination()));
        // Worked check: the termination's centre y equals the lifeline line's top y plus its
        // length, which puts it at the foot of the line.
        assertEquals(lifeline.getLifelineLocation().getY() + lifeline.getLifelineLength(),
                lifeline.getTermination().getCenterY(), 0.001);
    }

    /** 破棄メッセージは受信側にその高さで始まる破棄の活性区間を作り、ライフラインはその下端で終わる。 */
    @Test
    void aDestroyMessageEndsTheTargetLifelineAtItsHeight() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation cart = editor.createLifeline("cart", 300);
        // The destroy message targets the receiver's destroy activation rather than the lifeline
        // itself.
        ILinkPresentation destroy = editor.createDestroyMessage("drop", customer, cart, 150);
        accessor.getTransactionManager().endTransaction();

        IMessagePresentation message = (IMessagePresentation) up(destroy);
        IClassifierRolePresentation lifeline = (IClassifierRolePresentation) up(cart);
        assertTrue(message.getMessage().isDestroyMsg());
        assertEquals("drop", message.getMessage().getNameString());
        assertSame(lifeline.getModel(), message.getMessage().getReceiver());
        assertSame(lifeline.getDestroyActivation(), message.getTargetPresentation());
        assertEquals(150, message.getTargetEndPnt().y, 0.001);
        // The destroy activation starts at 150. The lifeline's bottom equals that activation's
        // bottom, and the termination is centred there.
        assertEquals(150, lifeline.getDestroyActivation().getMinY(), 0.001);
        assertTrue(lifeline.hasTermination());
        assertEquals(lifeline.getDestroyActivation().getMaxY(), lifeline.getLifelineMaxY(), 0.001);
        assertEquals(lifeline.getLifelineMaxY(), lifeline.getTermination().getCenterY(), 0.001);
    }

    /** 戻りメッセージは呼び出しの逆向きで、呼び出された活性区間の下端から出る。 */
    @Test
    void aReturnMessageGoesBackFromTheCalledActivationAtItsFoot() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        ILinkPresentation call = editor.createMessage("order", customer, shop, 150);
        // The return message is derived from the call alone, with no height argument.
        ILinkPresentation back = editor.createReturnMessage("done", call);
        accessor.getTransactionManager().endTransaction();

        IMessagePresentation invoked = (IMessagePresentation) up(call);
        IMessagePresentation answer = (IMessagePresentation) up(back);
        assertTrue(answer.getMessage().isReturnMsg());
        assertEquals("done", answer.getMessage().getNameString());
        // The call is the return's activator and records the return in turn; sender and receiver
        // are swapped.
        assertSame(invoked.getMessage(), answer.getMessage().getActivator());
        assertSame(answer, invoked.getReturnMsg());
        assertSame(invoked.getMessage().getReceiver(), answer.getMessage().getSender());
        assertSame(invoked.getMessage().getSender(), answer.getMessage().getReceiver());
        IActivationPresentation called = (IActivationPresentation) invoked.getTargetPresentation();
        assertSame(called, answer.getSourcePresentation());
        assertSame(invoked.getSourcePresentation(), answer.getTargetPresentation());
        // Both ends lie at the called activation's bottom, so the return is horizontal at that y.
        assertEquals(called.getMaxY(), answer.getSourceEndPnt().y, 0.001);
        assertEquals(called.getMaxY(), answer.getTargetEndPnt().y, 0.001);
    }

    /** 消失メッセージはライフラインから出て、受信側無しで指定の点に終わる。 */
    @Test
    void aLostMessageLeavesTheLifelineAndEndsAtThePoint() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        // The point supplies the free end, and the message's y also comes from the point.
        ILinkPresentation lost = editor.createLostMessage("ping", customer, new Point2D.Double(400, 150));
        accessor.getTransactionManager().endTransaction();

        IMessagePresentation message = (IMessagePresentation) up(lost);
        assertTrue(message.isLostMsgPresentation());
        assertSame(up(customer).getModel(), message.getMessage().getSender());
        assertNull(message.getMessage().getReceiver());
        // The sending end is at the head's horizontal centre, x + width / 2. For example, a head
        // at 100 with width 80 gives 140.
        assertEquals(customer.getLocation().getX() + customer.getWidth() / 2, message.getSourceEndPnt().x, 0.001);
        assertEquals(150, message.getSourceEndPnt().y, 0.001);
        assertEquals(400, message.getTargetEndPnt().x, 0.001);
        assertEquals(150, message.getTargetEndPnt().y, 0.001);
    }

    /** 出現メッセージは指定の点から送信側無しで出て、ライフラインに届く。 */
    @Test
    void aFoundMessageStartsAtThePointAndReachesTheLifeline() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 300);
        // This mirrors the lost message: the point is the free start and the lifeline centre is
        // the end, both at 150.
        ILinkPresentation found = editor.createFoundMessage("wake", new Point2D.Double(20, 150), customer);
        accessor.getTransactionManager().endTransaction();

        IMessagePresentation message = (IMessagePresentation) up(found);
        assertTrue(message.isFoundMsgPresentation());
        assertNull(message.getMessage().getSender());
        assertSame(up(customer).getModel(), message.getMessage().getReceiver());
        assertEquals(20, message.getSourceEndPnt().x, 0.001);
        assertEquals(150, message.getSourceEndPnt().y, 0.001);
        assertEquals(customer.getLocation().getX() + customer.getWidth() / 2, message.getTargetEndPnt().x, 0.001);
        assertEquals(150, message.getTargetEndPnt().y, 0.001);
    }

    /** 状態不変式はライフラインを覆い、ラベルに合わせた大きさで、ライフラインの中央の指定の高さに置かれる。 */
    @Test
    void aStateInvariantCoversTheLifelineAtTheGivenHeight() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 200);
        INodePresentation state = editor.createStateInvariant(customer, "paid", 150);
        accessor.getTransactionManager().endTransaction();

        IRectPresentation invariant = (IRectPresentation) up(state);
        UInteractionFragment model = (UInteractionFragment) invariant.getModel();
        assertEquals("paid", model.getNameString());
        assertEquals(List.of(up(customer).getModel()), model.getCovereds());
        assertTrue(((IClassifierRolePresentation) up(customer)).getCoveredByPresentations().contains(invariant));
        // The invariant is centred horizontally on the lifeline line with its top at 150, and the
        // lifeline ends 15 below the invariant's bottom.
        assertEquals(((IClassifierRolePresentation) up(customer)).getLifelineLocX(), invariant.getCenterX(), 0.001);
        assertEquals(150, invariant.getMinY(), 0.001);
        assertEquals(invariant.getMaxY() + 15, ((IClassifierRolePresentation) up(customer)).getLifelineMaxY(), 0.001);
    }

    /** 範囲で作る複合フラグメントは、範囲のライフラインを覆い、範囲のメッセージを最初のオペランドに持つ。 */
    @Test
    void aCombinedFragmentInAnAreaCoversItsLifelinesAndHoldsItsMessages() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createLifeline("bank", 600);
        ILinkPresentation order = editor.createMessage("order", customer, shop, 150);
        // The area starts at (20, 120) with width 450 and height 100, so it spans x 20 to 470 and
        // y 120 to 220. customer at 100 and shop at 300 fall inside it; bank at 600 does not.
        INodePresentation loop = editor.createCombinedFragment("retry", "loop", new Point2D.Double(20, 120), 450, 100);
        accessor.getTransactionManager().endTransaction();

        ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) up(loop);
        UCombinedFragment model = (UCombinedFragment) fragment.getModel();
        assertEquals("retry", model.getNameString());
        assertEquals("loop", model.getOperator());
        assertEquals(List.of(up(customer).getModel(), up(shop).getModel()), model.getCovereds());
        assertEquals(1, model.getOperands().size());
        // The order message at y 150 lies within the area, so it goes into the single operand.
        assertSame(model.getOperands().get(0), ((IMessagePresentation) up(order)).getMessage().getOperand());
        assertEquals(20, fragment.getLocation().x, 0.001);
        assertEquals(120, fragment.getLocation().y, 0.001);
        assertEquals(450, fragment.getWidth(), 0.001);
        // Worked example: the fragment's bottom is 120 + 100 = 220, and the lifeline extends 15
        // beyond that to 235.
        assertEquals(220 + 15, ((IClassifierRolePresentation) up(shop)).getLifelineMaxY(), 0.001);
    }

    /** 選んだメッセージで作る複合フラグメントは、その両端のライフラインを覆い、メッセージを 30 の余白で囲む。 */
    @Test
    void aCombinedFragmentOfSelectedMessagesCoversTheirLifelines() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createLifeline("bank", 600);
        ILinkPresentation order = editor.createMessage("order", customer, shop, 150);
        // Here the fragment's bounds come from the selected messages, not from an area.
        INodePresentation opt = editor.createCombinedFragment("opt", new IPresentation[] {order});
        accessor.getTransactionManager().endTransaction();

        ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) up(opt);
        UCombinedFragment model = (UCombinedFragment) fragment.getModel();
        assertEquals("opt", model.getOperator());
        // Only the two lifelines at the message's ends are covered, so bank is left out.
        assertEquals(2, model.getCovereds().size());
        assertTrue(model.getCovereds().containsAll(List.of(up(customer).getModel(), up(shop).getModel())));
        assertSame(model.getOperands().get(0), ((IMessagePresentation) up(order)).getMessage().getOperand());
        // Worked example: the message at 150 minus the 30 margin gives a top of 120. Horizontally,
        // the fragment reaches past both lifeline centres.
        assertEquals(120, fragment.getLocation().y, 0.001);
        assertTrue(fragment.getLocation().x < customer.getLocation().getX() + customer.getWidth() / 2);
        assertTrue(fragment.getMaxX() > shop.getLocation().getX() + shop.getWidth() / 2);
    }

    /** 足したオペランドは名前とガードを持ち、選んだメッセージを受け取り、フラグメントはそれを収めるまで伸びる。 */
    @Test
    void anAddedOperandTakesItsGuardAndTheSelectedMessage() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createMessage("order", customer, shop, 150);
        // The alt area spans y 120 to 220, so the cancel message at 300 starts outside it.
        INodePresentation alt = editor.createCombinedFragment("check", "alt", new Point2D.Double(20, 120), 400, 100);
        ILinkPresentation cancel = editor.createMessage("cancel", customer, shop, 300);
        IInteractionOperand added = editor.addInteractionOperand(alt, new IPresentation[] {cancel}, "no", "stock == 0");
        accessor.getTransactionManager().endTransaction();

        ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) up(alt);
        List<?> operands = ((UCombinedFragment) fragment.getModel()).getOperands();
        assertEquals(2, operands.size());
        UInteractionOperand operand = (UInteractionOperand) operands.get(1);
        assertSame(operand, ((ElementAdapter) added).getUmlElement());
        assertEquals("no", operand.getNameString());
        assertEquals("stock == 0", operand.getGuard().getBody().getBody());
        assertSame(operand, ((IMessagePresentation) up(cancel)).getMessage().getOperand());
        // Two operands are separated by one boundary, hence there is one offset.
        assertEquals(1, fragment.getOperandOffsets().size());
        // Offsets count from the fragment's top. The boundary lies at or above the cancel message
        // at 300, and the bottom has grown from 220 to at least 330, which is 30 below the
        // message.
        assertTrue(fragment.getMinY() + fragment.getOperandOffset(1) <= 300);
        assertTrue(fragment.getMaxY() >= 300 + 30);
    }

    /** オペランドの対象を配り直すと、メッセージが指定のオペランドに移り、境界が最初のオペランドの 30 下に来る。 */
    @Test
    void operandTargetsMoveTheMessagesAndTheBoundary() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        ILinkPresentation order = editor.createMessage("order", customer, shop, 150);
        INodePresentation alt = editor.createCombinedFragment("check", "alt", new Point2D.Double(20, 120), 400, 100);
        ILinkPresentation pay = editor.createMessage("pay", customer, shop, 300);
        // pay first goes to the new second operand. Then the targets are redistributed: both
        // messages go into the first operand and none into the second.
        editor.addInteractionOperand(alt, new IPresentation[] {pay});
        editor.setInteractionOperandTargets(alt, new IPresentation[][] {{order, pay}, {}});
        accessor.getTransactionManager().endTransaction();

        ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) up(alt);
        UInteractionOperand first = (UInteractionOperand) ((UCombinedFragment) fragment.getModel()).getOperands().get(0);
        assertSame(first, ((IMessagePresentation) up(order)).getMessage().getOperand());
        assertSame(first, ((IMessagePresentation) up(pay)).getMessage().getOperand());
        // Worked example: pay at 300 is now the first operand's last message, so the boundary sits
        // at 300 + 30 = 330. If the top stays at 120, that is an offset of 210.
        assertEquals(300 + 30 - fragment.getMinY(), fragment.getOperandOffset(1), 0.001);
    }

    /** 二つ目の境界をまたぐ範囲のフラグメントは、外のフラグメントに入らない。 */
    @Test
    void aFragmentAcrossTheSecondOperandBoundaryIsNotPutInTheOuterFragment() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        editor.createMessage("order", customer, shop, 150);
        INodePresentation alt = editor.createCombinedFragment("check", "alt", new Point2D.Double(20, 100), 450, 300);
        ICombinedFragmentPresentation outer = (ICombinedFragmentPresentation) up(alt);
        // Measured from the top at 100, these offsets place the boundaries at y 200 and 300.
        outer.setOperandOffset(1, 100);
        outer.setOperandOffset(2, 200);
        // The inner area spans y 250 to 350, so it crosses the boundary at 300 and is expected to
        // get no container.
        INodePresentation opt = editor.createCombinedFragment("inner", "opt", new Point2D.Double(40, 250), 400, 100);
        accessor.getTransactionManager().endTransaction();

        assertNull(((IJomtPresentation) up(opt)).getContainer());
    }

    /** 範囲で作る相互作用の利用は、範囲のライフラインを覆い、名前、引数、参照先の相互作用を持つ。 */
    @Test
    void anInteractionUseInAnAreaCoversItsLifelinesAndRefersToTheDiagram() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        // Payment is created in Billing and supplies the interaction that the use refers to. The
        // editor is then pointed at Checkout for the lifelines.
        ISequenceDiagram payment = editor.createSequenceDiagram(
                accessor.findElements(INamedElement.class, "Billing")[0], "Payment");
        editor.setDiagram((ISequenceDiagram) accessor.findElements(INamedElement.class, "Checkout")[0]);
        INodePresentation customer = editor.createLifeline("customer", 100);
        editor.createLifeline("bank", 600);
        // The area runs from (20, 50) with width 200 and height 70, reaching x 220, so customer at
        // 100 is covered and bank at 600 is not.
        INodePresentation ref = editor.createInteractionUse("pay", "amount", payment,
                new Point2D.Double(20, 50), 200, 70);
        accessor.getTransactionManager().endTransaction();

        IJomtPresentation use = (IJomtPresentation) up(ref);
        UInteractionUse model = (UInteractionUse) use.getModel();
        assertEquals("pay", model.getNameString());
        assertEquals("amount", model.getArgument());
        // The use refers to Payment's interaction rather than to the diagram, and its argument is
        // amount.
        assertSame(((ElementAdapter) payment.getInteraction()).getUmlElement(), model.getRefersTo());
        assertEquals(List.of(up(customer).getModel()), model.getCovereds());
        assertEquals(20, ref.getLocation().getX(), 0.001);
        assertEquals(50, ref.getLocation().getY(), 0.001);
        assertEquals(200, ref.getWidth(), 0.001);
    }

    /** ライフラインを選んで作る相互作用の利用は、それらを覆い、左 75 右 30 の余白で高さ 60 に置かれる。 */
    @Test
    void anInteractionUseOnLifelinesSpansThemAtTheGivenHeight() throws Exception {
        SequenceDiagramEditor editor = openCheckoutInTransaction();
        INodePresentation customer = editor.createLifeline("customer", 100);
        INodePresentation shop = editor.createLifeline("shop", 300);
        // With a null diagram the use refers to nothing. The lifeline array decides what is
        // covered, and 150 becomes the use's top.
        INodePresentation ref = editor.createInteractionUse("login", "", null,
                new ILifeline[] {(ILifeline) customer.getModel(), (ILifeline) shop.getModel()}, 150);
        accessor.getTransactionManager().endTransaction();

        UInteractionUse model = (UInteractionUse) up(ref).getModel();
        assertEquals("login", model.getNameString());
        assertNull(model.getRefersTo());
        assertEquals(List.of(up(customer).getModel(), up(shop).getModel()), model.getCovereds());
        // Worked example: with lifeline centres left and right, x = left − 75 and width = right −
        // left + 75 + 30. Centres at 140 and 340 give x 65 and width 305.
        double left = customer.getLocation().getX() + customer.getWidth() / 2;
        double right = shop.getLocation().getX() + shop.getWidth() / 2;
        assertEquals(left - 75, ref.getLocation().getX(), 0.001);
        assertEquals(right - left + 105, ref.getWidth(), 0.001);
        assertEquals(150, ref.getLocation().getY(), 0.001);
        assertEquals(60, ((IRectPresentation) up(ref)).getHeight(), 0.001);
        // The lifeline now ends 15 below the use: 150 + 60 + 15 = 225.
        assertEquals(150 + 60 + 15, ((IClassifierRolePresentation) up(shop)).getLifelineMaxY(), 0.001);
    }
}
