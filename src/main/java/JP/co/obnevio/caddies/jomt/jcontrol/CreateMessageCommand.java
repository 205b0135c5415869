/*
 * Creates a sequence-diagram message together with its presentation, its action and the objects at
 * each end. The setters supply the presentation, the source and target ends, the diagram and
 * optional points. execute opens a transaction when useTransaction is set and creates the message
 * in the first interaction. It works out the start and end points, then attaches the source before
 * the target, because a self message needs the source's activation. It then optionally files the
 * message under an operand, runs the afterCreate hook and updates the diagram before committing.
 * findOperand is also shared with the interaction-fragment commands.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * シーケンス図にメッセージ (モデルのメッセージとその図要素) を作るコマンド。
 * 送信側・受信側はライフライン、活性区間、図枠、相互作用の利用のどれか。無い側は消失・出現メッセージ。
 * ライフラインの端には新しい活性区間を作り、図枠・相互作用の利用の端にはゲートを作る。
 */
public class CreateMessageCommand extends BaseCommand {

    protected IMessagePresentation presentation;

    protected IUPresentation source;

    protected IUPresentation target;

    protected UDiagram diagram;

    /** 送信側の点、受信側の点 (null なら端の図要素から決める)。 */
    protected List points;

    protected ICombinedFragmentPresentation enclosingFragment;

    public void setPresentation(IMessagePresentation presentation) {
        this.presentation = presentation;
    }

    public void setSource(IUPresentation source) {
        this.source = source;
    }

    public void setTarget(IUPresentation target) {
        this.target = target;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * メッセージの送信側と受信側の点 (図の座標)。
     */
    public void setPoints(List points) {
        this.points = points;
    }

    /**
     * メッセージを入れるオペランドを持つ複合フラグメント。null なら入れない。
     */
    public void setEnclosingFragment(ICombinedFragmentPresentation enclosingFragment) {
        this.enclosingFragment = enclosingFragment;
    }

    /**
     * 図要素の乗っているライフラインの図要素。ライフラインならそれ自身、活性区間ならその親。
     * それ以外は null。
     */
    public static IClassifierRolePresentation getClassifierRolePresentation(IUPresentation presentation) {
        if (presentation instanceof IClassifierRolePresentation) {
            return (IClassifierRolePresentation) presentation;
        }
        if (presentation instanceof IActivationPresentation
                && ((IActivationPresentation) presentation).getFather() instanceof IClassifierRolePresentation) {
            return (IClassifierRolePresentation) ((IActivationPresentation) presentation).getFather();
        }
        return null;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // At least one end is required. A missing end turns into a found or lost message at a free
        // point, but with both ends missing the command just fails.
        if (presentation == null || store == null || !(diagram instanceof USequenceDiagram)
                || (source == null && target == null)) {
            setStatus(FAILED);
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // The message always goes into the first interaction of the diagram's collaboration.
            UInteraction interaction = (UInteraction) ((USequenceDiagram) diagram).getCollaboration()
                    .getInteractions().get(0);
            SimpleMessage message = new SimpleMessage(store);
            UMessage uMessage = message.createMessage(interaction, createAction(store));
            // The message takes the name that createAction gave its action, so both share the same
            // numbered label.
            message.setName(uMessage.getAction().getNameString());
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, uMessage);
            Pnt2d start = getPoint(0, source);
            Pnt2d end = getPoint(1, target);
            // Equal x counts as rightward. The source then leaves from its right edge (x ratio 1)
            // and the target is entered at its left edge (x ratio 0). A leftward message swaps the
            // two.
            boolean rightward = end.x >= start.x;
            // The source must be attached first, because attachTarget compares the target lifeline
            // with the source activation to detect a self message.
            IActivationPresentation sourceAp = attachSource(store, message, start, rightward);
            attachTarget(store, message, sourceAp, start, end, rightward);
            // The presentation recomputes its points only after both ends and their ratios are
            // set.
            presentation.updatePoints();
            if (enclosingFragment != null) {
                // The operand is chosen by the start point's height. If none is found, the message
                // stays directly in the interaction.
                UInteractionOperand operand = findOperand(enclosingFragment, start.y);
                if (operand != null) {
                    new SimpleInteractionOperand(store, operand).addMessage(uMessage);
                    enclosingFragment.addSubElement(presentation);
                }
            }
            presentation.setParameterVisibility(((USequenceDiagram) diagram).isMessageParamVisible());
            presentation.setDefaultColor();
            // This subclass hook runs while the transaction is still open, so its changes commit
            // or abort along with the message.
            afterCreate(store, uMessage);
            // The diagram update also runs before the commit, inside the same transaction.
            SequenceDiagramUtil.update((USequenceDiagram) diagram);
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }

    /**
     * メッセージのアクション。呼び出しで、名前はメッセージの連番。
     */
    protected UAction createAction(EntityStore store) {
        SimpleAction action = new SimpleAction(store);
        UAction uAction = action.createCallAction(null, null);
        uAction.setActionType(getActionType());
        // The counter is read and then increased. Example: with messageNum at 3, the action is
        // named with the configured label followed by 3, and the counter becomes 4.
        action.setName(SystemSettings.getInstance().getString("uml.message.label")
                + AppContext.projectManager.getCurrentProject().messageNum++);
        return uAction;
    }

    /**
     * アクションの種類 ({@link UAction#CALL} など)。
     */
    protected int getActionType() {
        return UAction.CALL;
    }

    /**
     * 作った後、同じトランザクションの中で行う処理。
     */
    protected void afterCreate(EntityStore store, UMessage message) {
    }

    private Pnt2d getPoint(int index, IUPresentation end) {
        // An explicit point at this index wins. With a one-point list, index 1 falls back to the
        // end's presentation.
        if (points != null && points.size() > index) {
            Point2D p = (Point2D) points.get(index);
            return new Pnt2d(p.getX(), p.getY());
        }
        // 点が無いとき (戻りメッセージ) は、送信側の下端の高さで端の中心を結ぶ
        IRectPresentation label = (IRectPresentation) end;
        // Example: with no points, a source whose center x is 100 and bottom is 200, and a target
        // whose center x is 300, the start is (100, 200) and the end is (300, 200).
        return new Pnt2d(label.getCenterX(), index == 0 ? label.getMaxY() : getPoint(0, source).y);
    }

    private IActivationPresentation attachSource(EntityStore store, SimpleMessage message, Pnt2d start,
            boolean rightward) {
        IActivationPresentation ap;
        // With no source, the message becomes a found message. It is located at the start point
        // and returns no activation, so attachTarget cannot treat it as a self message.
        if (source == null) {
            presentation.setLocation(start);
            return null;
        } else if (source instanceof IClassifierRolePresentation) {
            // A lifeline source gets a new activation 25 high at the start height, and the role
            // itself becomes the sender.
            ap = createActivation(store, (IClassifierRolePresentation) source, start.y, 25);
            message.setSender((UClassifierRole) source.getModel());
        } else if (source instanceof IActivationPresentation) {
            ap = (IActivationPresentation) source;
            // An existing activation keeps its lifeline's model as sender. Its activator is copied
            // onto the message, so the message continues the same activation chain.
            message.setSender((UMessageEnd) ap.getFather().getModel());
            if (ap.getActivator() != null) {
                message.setActivator(ap.getActivator());
            }
        } else {
            // Any other end, such as a frame or an interaction use, gets a gate whose model
            // becomes the sender.
            ap = createGate(store, source, start);
            message.setSender((UMessageEnd) ap.getModel());
        }
        ap.addOutMessage(presentation);
        presentation.setSourcePresentation(ap);
        // The y ratio places the attachment point within the activation's height. See ratio.
        presentation.setSourceEnd(rightward ? 1d : 0d, ratio(ap, start.y));
        return ap;
    }

    private void attachTarget(EntityStore store, SimpleMessage message, IActivationPresentation sourceAp,
            Pnt2d start, Pnt2d end, boolean rightward) {
        IActivationPresentation ap;
        UMessage uMessage = message.getMessage();
        // With no target, the message becomes a lost message that ends at the end point.
        if (target == null) {
            presentation.setLocation(end);
            return;
        } else if (target instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation role = (IClassifierRolePresentation) target;
            // The new activation is also created at start.y, not end.y, so the target end sits at
            // the same height as the start.
            ap = createActivation(store, role, start.y, 25);
            // A self message is detected when the source activation lies on this same lifeline.
            // The new activation is then nested to the right of the source and moved down by the
            // default self-message height. The line bends through two points at the default
            // self-message width from the source's left edge.
            if (sourceAp != null && sourceAp.getFather() == role) {
                // 自己メッセージ: 送信側の右に入れ子の活性区間を作り、線を折り返す
                ap.setLocation(new Pnt2d(sourceAp.getMaxX() - ap.getWidth() / 2,
                        start.y + MessagePresentation.getSelfMessageDefaultHeight()));
                ap.addLeftActivation(sourceAp);
                sourceAp.addRightActivation(ap);
                double x = sourceAp.getMinX() + MessagePresentation.getSelfMessageDefaultWidth();
                presentation.setPoints(new Pnt2d[] {new Pnt2d(x, start.y),
                    new Pnt2d(x, start.y + MessagePresentation.getSelfMessageDefaultHeight())});
            }
            // A newly created activation is always activated by this message.
            ap.setActivator(uMessage);
            message.setReceiver((UClassifierRole) role.getModel());
        } else if (target instanceof IActivationPresentation) {
            ap = (IActivationPresentation) target;
            message.setReceiver((UMessageEnd) ap.getFather().getModel());
            // An existing activation gets this message as its activator only if it has none yet
            // and the message is not a return message.
            if (ap.getActivator() == null && !uMessage.isReturnMsg()) {
                ap.setActivator(uMessage);
            }
        } else {
            ap = createGate(store, target, end);
            message.setReceiver((UMessageEnd) ap.getModel());
        }
        ap.addIncomeMessage(presentation);
        presentation.setTargetPresentation(ap);
        // The target's y ratio also uses start.y, which matches how the target activation was
        // placed.
        presentation.setTargetEnd(rightward ? 0d : 1d, ratio(ap, start.y));
    }

    private static double ratio(IActivationPresentation ap, double y) {
        // The ratio is clamped to the range 0 to 1, and a zero height (a gate) gives 0. Example:
        // with min y 100 and height 25, y 110 gives 0.4 and y 140 gives 1.
        return ap.getHeight() > 0 ? Math.max(0d, Math.min(1d, (y - ap.getMinY()) / ap.getHeight())) : 0d;
    }

    /**
     * ライフラインの中心の高さ y に活性区間を作る。
     */
    private IActivationPresentation createActivation(EntityStore store, IClassifierRolePresentation role,
            double y, double height) {
        IActivationPresentation ap = new ActivationPresentation();
        ap.setAutoResize(true);
        // The width is 10 when execution specifications are shown, and 0 when they are hidden.
        // Example: with a role center x of 150 and width 10, the activation's x is 145.
        ap.setWidth(((USequenceDiagram) diagram).isExecutionSpecificationVisible() ? 10 : 0);
        ap.setHeight(height);
        ap.setLocation(new Pnt2d(role.getCenterX() - ap.getWidth() / 2, y));
        ap.setDepth(presentation.getDepth());
        ap.setBodyColorWithDefault();
        // The activation is tied to the role as server 0 and added to the diagram with no model
        // element.
        ap.addServer(role, 0);
        store.add(ap);
        new SimpleDiagram(store, diagram).addPresentation(ap, null);
        return ap;
    }

    /**
     * 図枠・相互作用の利用の辺の、点 p の高さにゲートとその (大きさの無い) 活性区間を作る。
     */
    private IActivationPresentation createGate(EntityStore store, IUPresentation end, Pnt2d p) {
        UInteractionFragment fragment = (UInteractionFragment) end.getModel();
        SimpleGate simpleGate = new SimpleGate(store);
        // An end with no model element gets a gate on the diagram's first interaction. Otherwise
        // the gate belongs to that end's fragment.
        UGate gate = fragment == null
                ? simpleGate.createGate((UInteraction) ((USequenceDiagram) diagram).getCollaboration()
                        .getInteractions().get(0))
                : simpleGate.createGate(fragment);
        // The gate's activation is zero by zero at p, so ratio returns 0 for it.
        IActivationPresentation ap = new ActivationPresentation();
        ap.setAutoResize(true);
        ap.setWidth(0);
        ap.setHeight(0);
        ap.setLocation(p);
        ap.setDepth(presentation.getDepth());
        ap.setBodyColorWithDefault();
        store.add(ap);
        new SimpleDiagram(store, diagram).addPresentation(ap, gate);
        ap.addServer(end, 0);
        return ap;
    }

    /**
     * 複合フラグメントの中で高さ y を含むオペランド。境界は上端からのオフセットで、1 番目から数える。
     */
    protected static UInteractionOperand findOperand(ICombinedFragmentPresentation fragment, double y) {
        List operands = ((UCombinedFragment) fragment.getModel()).getOperands();
        if (operands.isEmpty()) {
            return null;
        }
        int index = 0;
        List offsets = fragment.getOperandOffsets();
        // Boundaries are checked in order without stopping, so the last one above y wins, and a y
        // equal to a boundary stays in the upper operand. Example: with min y 100, and offsets 50
        // and 120 for boundaries 1 and 2, y 180 gives index 1 and y 240 gives index 2, as long as
        // the offsets list and the operands reach that far.
        for (int i = 0; i < offsets.size() && i + 1 < operands.size(); i++) {
            if (y > fragment.getMinY() + fragment.getOperandOffset(i + 1)) {
                index = i + 1;
            }
        }
        return (UInteractionOperand) operands.get(index);
    }
}
