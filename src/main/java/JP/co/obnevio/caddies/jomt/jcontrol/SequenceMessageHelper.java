/*
 * Works on sequence-diagram message presentations by their height, taken from the first point, or
 * the second for branch messages. It gathers the messages between the earliest and latest of a
 * selection, and relinks activations by walking left-activation parents and outgoing messages
 * recursively. It also keeps each message's interaction operand in line with the combined fragment
 * frames that enclose it geometrically. To do this it gathers the chain of messages around a
 * message, detaches those that left their fragment, and attaches each one to the innermost
 * matching fragment of the current diagram view. A static flag shared by all callers suspends both
 * fragment updates.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * シーケンス図のメッセージ操作のためのユーティリティです。
 */
public class SequenceMessageHelper {

    /**
     * 指定されたメッセージの間にあるメッセージ表現と、その分岐メッセージを返します。
     *
     * @param messages 操作対象のメッセージ
     * @return メッセージ表現のリスト
     */
    public static List collectOrderedMessages(List messages) {
        // The range is computed first, and then each message in it contributes all of its branch
        // messages. A non-branch message adds itself only when the message that activated its
        // source activation has its first presentation inside the range. A message whose activator
        // lies outside the selection is therefore not added by that step.
        List msgList = collectMessagesBetween(messages);
        List result = new ArrayList();
        for (int i = 0; i < msgList.size(); i++) {
            IMessagePresentation mp = (IMessagePresentation) msgList.get(i);

            result.addAll(mp.getAllBrachMessage());

            if (!mp.isBranchMessage()) {
                IActivationPresentation sap =
                    (IActivationPresentation) mp.getSourcePresentation();
                // A null activator skips the message. Otherwise the activator must have at least
                // one presentation.
                UMessage source = sap.getActivator();

                if (!result.contains(mp)
                    && source != null
                    && msgList.contains(source.getPresentations().get(0))) {
                    result.add(mp);
                }
            }
        }

        return result;
    }

    /**
     * 指定されたメッセージ表現のうち最初と最後のものと、その間にある全てのメッセージ表現を返します。
     *
     * @param messages メッセージ表現のリスト
     * @return 指定されたメッセージ表現を含み、間にある表現のリスト
     */
    public static List collectMessagesBetween(List messages) {
        List result = new ArrayList();
        // A null or empty selection returns an empty list before any diagram is looked up.
        if (messages == null || messages.isEmpty()) {
            return result;
        }

        IMessagePresentation earliestMsg = findEarliestPresentation(messages);
        IMessagePresentation latestMsg = findLatestPresentation(messages);

        // Candidates come only from the diagram that owns the earliest message, and that diagram
        // must be a sequence diagram.
        USequenceDiagram std =
            (USequenceDiagram) earliestMsg.getDiagram();
        List totalAry = JomtUtilities.getAllMsgs(std);
        for (int i = 0; i < totalAry.size(); i++) {
            // The diagram's list can hold entries that are not message presentations, and these
            // are skipped.
            if (!(totalAry.get(i) instanceof IMessagePresentation)) {
                continue;
            }
            IMessagePresentation obj =
                (IMessagePresentation) totalAry.get(i);

            // Both comparisons are strict, so the two ends and any message at exactly the same
            // height as either end are not added here. The ends are appended afterwards, giving
            // the in-between messages in diagram order, followed by the earliest and then the
            // latest.
            if (!result.contains(obj)
                && isEarlierThan(earliestMsg, obj)
                && isEarlierThan(obj, latestMsg)) {

                result.add(obj);
            }
        }
        if (!result.contains(earliestMsg)) {
            result.add(earliestMsg);
        }
        if (!result.contains(latestMsg)) {
            result.add(latestMsg);
        }

        return result;
    }

    private static IMessagePresentation findEarliestPresentation(
        List messages) {
        IMessagePresentation earliestMsg = null;
        for (Iterator iter = messages.iterator(); iter.hasNext();) {
            IMessagePresentation element = (IMessagePresentation) iter.next();

            // The comparison is strict, so of several messages at the same lowest height the first
            // in list order wins.
            if (earliestMsg == null) {
                earliestMsg = element;
            } else if (isEarlierThan(element, earliestMsg)) {
                earliestMsg = element;
            }
        }
        return earliestMsg;
    }

    private static IMessagePresentation findLatestPresentation(List messages) {
        IMessagePresentation latestMsg = null;
        for (Iterator iter = messages.iterator(); iter.hasNext();) {
            IMessagePresentation element = (IMessagePresentation) iter.next();

            // As with the earliest message, a tie at the greatest height keeps the first one found
            // in list order.
            if (latestMsg == null) {
                latestMsg = element;
            } else if (isEarlierThan(latestMsg, element)) {
                latestMsg = element;
            }
        }
        return latestMsg;
    }

    private static boolean isEarlierThan(
        IMessagePresentation pre,
        IMessagePresentation after) {

        // A null on either side gives false, as do equal heights. So two messages both at y = 40
        // are neither earlier nor later than each other.
        if (pre == null || after == null) {
            return false;
        }

        double preY =
            pre.isBranchMessage()
                ? pre.getAllPoints()[1].y
                : pre.getAllPoints()[0].y;
        double afterY =
            after.isBranchMessage()
                ? after.getAllPoints()[1].y
                : after.getAllPoints()[0].y;
        return (preY < afterY);
    }

    /**
     * 活性の依存関係を設定します。
     * 活性のリンクは活性を開始したメッセージに依存して設定されます。
     *
     * @param startAp 活性の始まりの活性表現
     * @param startMsg 活性の始まりのメッセージ表現
     */
    public static void relinkActivation(
        IActivationPresentation startAp,
        IMessagePresentation startMsg) {

        // 活性の線形依存
        IActivationPresentation parentAp = getParentActivation(startAp);
        // The shift must run while startAp is still linked to its parent, because
        // shiftRightActivations measures the offset by walking that same parent chain. If the
        // links were removed first, the offset would be zero.
        if (parentAp != null) {
            shiftRightActivations(startAp);
            parentAp.removeRightActivation(startAp);
            startAp.removeLeftActivation(parentAp);
        }

        // 活性の依存
        List outMsgList = startAp.getAllOutMessages();
        // Each qualifying outgoing message leads to its target activation. That activation is
        // relinked recursively unless the reference message already involves the target's parent,
        // so one reference message is passed down the whole chain.
        for (Iterator it = outMsgList.iterator(); it.hasNext();) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            // 自己メッセージと戻りメッセージは対象外
            if (msg.isSelfMsgPresentation() || msg.isReturnMsgPresentation()) {
                continue;
            }
            // When no start message is given, the first non-self, non-return outgoing message
            // becomes the reference for this call and every recursive call it makes.
            if (startMsg == null) {
                startMsg = msg;
            }

            IActivationPresentation ap =
                (IActivationPresentation) msg.getTargetPresentation();
            IActivationPresentation parent =
                getParentActivation(ap);

            if (!isInvolvedActivation(startMsg, parent)) {
                relinkActivation(ap, startMsg);
            }
        }
    }

    private static void shiftRightActivations(
        IActivationPresentation startAp) {

        IActivationPresentation tmp = startAp;
        IActivationPresentation parent = null;
        double offsetWidth = 0.0;
        // The widths of every ancestor are summed up to the root. With a parent of width 10 whose
        // own parent has width 8, the right activations move by (-18, 0).
        while (true) {
            parent = getParentActivation(tmp);
            if (parent == null) {
                break;
            } else {
                offsetWidth += parent.getWidth();
            }
            tmp = parent;
        }
        startAp.moveRightActivationPs(new Vec2d(-offsetWidth, 0));
    }

    /**
     * 指定された活性の親を取得します。
     *
     * @param ap 活性表現
     * @return 親の活性
     */
    public static IActivationPresentation getParentActivation(
        IActivationPresentation ap) {
        // Only the first left activation counts as the parent. A null or empty list marks a root
        // activation.
        List parentList = ap.getAllLeftActivation();
        if (parentList != null && parentList.size() > 0) {
            return (IActivationPresentation) parentList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 指定されたメッセージが指定された活性に影響しているか調べます。
     *
     * @param msg メッセージ表現
     * @param ap 活性表現
     * @return 影響する場合は<code>true</code>、そうでない場合は<code>false</code>
     */
    public static boolean isInvolvedActivation(
        IMessagePresentation msg,
        IActivationPresentation ap) {

        // A return message never involves anything. Any other message involves ap if ap is its
        // source or its target. It also does if an outgoing message of its target involves ap,
        // which is checked depth first.
        if (msg.isReturnMsgPresentation()) {
            return false;
        } else if (ap == msg.getSourcePresentation()) {
            return true;
        } else {
            IActivationPresentation target =
                (IActivationPresentation) msg.getTargetPresentation();
            if (ap == target) {
                return true;
            } else {
                List rightMsg = target.getAllOutMessages();
                for (Iterator it = rightMsg.iterator(); it.hasNext();) {
                    IMessagePresentation mp = (IMessagePresentation) it.next();
                    if (isInvolvedActivation(mp, ap)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 複合フラグメントとメッセージの対応付けの更新を抑止するフラグ
    private static boolean updateSuspended = false;
    public static void setUpdateSuspended(boolean suspended) {
        updateSuspended = suspended;
    }
    public static boolean isUpdateSuspended() {
        return updateSuspended;
    }

    public static void detachFromFragment(IMessagePresentation message) {
        // While updates are suspended, neither detaching nor attaching changes any operand link.
        if (updateSuspended) {
            return;
        }
        // The whole chain around the message is processed, not just the message itself.
        List messages = collectChainedMessages(message);
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()) {
            IMessagePresentation presentation = (IMessagePresentation) iterator.next();
            UMessage umessage = (UMessage) presentation.getModel();
            UInteractionOperand operand = umessage.getOperand();
            if (operand == null) {
                continue;
            }
            ICombinedFragmentPresentation fragment = getFragmentPresentation(operand);
            // A message that still lies directly inside its current fragment keeps its operand.
            // Otherwise it is removed from the fragment presentation and its model's operand is
            // cleared, so both sides stay consistent.
            if (isDirectlyInFragment(fragment, presentation)) {
                continue;
            }
            fragment.removeSubElement(presentation);
            SimpleMessage message1 = (SimpleMessage) SimpleUmlUtil.getSimpleUml(umessage);
            message1.removeOperand();
        }
    }

    public static void attachToFragment(IMessagePresentation message) {
        if (updateSuspended) {
            return;
        }
        List messages = collectChainedMessages(message);
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()) {
            IMessagePresentation presentation = (IMessagePresentation) iterator.next();
            UMessage umessage = (UMessage) presentation.getModel();

            // Any existing operand link is cleared first in both presentation and model. A message
            // that fits no fragment is therefore left with no operand.
            UInteractionOperand operand0 = umessage.getOperand();
            if (operand0 != null) {
                getFragmentPresentation(operand0).removeSubElement(presentation);
            }
            SimpleMessage message1 = (SimpleMessage) SimpleUmlUtil.getSimpleUml(umessage);
            message1.removeOperand();

            // Fragments come from the current diagram view in presentation order. The first one
            // that directly contains the message and yields an operand receives it, and the scan
            // stops. A fragment is skipped when the message lies in one of its owned fragments, so
            // the innermost enclosing frame is the one that can match.
            Iterator iterator2 = getAllCombinedFragments().iterator();
            while (iterator2.hasNext()) {
                ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) iterator2.next();
                if (!isDirectlyInFragment(fragment, presentation)) {
                    continue;
                }
                UInteractionOperand operand1 = findOperandFor(fragment, presentation);
                if (operand1 == null) {
                    continue;
                }
                SimpleInteractionOperand operand2 = (SimpleInteractionOperand) SimpleUmlUtil.getSimpleUml(operand1);
                operand2.addMessage(umessage);
                // The presentation goes to the fragment that encloses the chosen operand, found
                // through the operand's first presentation.
                getFragmentPresentation(operand1).addSubElement(presentation);
                break;
            }
        }
    }

    public static UInteractionOperand findOperandFor(ICombinedFragmentPresentation fragment, IMessagePresentation message) {
        if (fragment != null) {
            // The index from findOperandIndex is used directly as a position in the model's
            // operand list. A null fragment, or a message outside the frame, gives null.
            int operandIndex = findOperandIndex(fragment, message);
            if (operandIndex >= 0) {
                UCombinedFragment combinedFragment = (UCombinedFragment) fragment.getModel();
                return (UInteractionOperand) combinedFragment.getOperands().get(operandIndex);
            }
        }
        return null;
    }

    public static int findOperandIndex(ICombinedFragmentPresentation fragment, IMessagePresentation message) {
        Pnt2d fragLocation = fragment.getLocation();
        double fragWidth = fragment.getWidth();
        double fragHeight = fragment.getHeight();
        Pnt2d[] points = message.getPointsForJudge();
        // The first judge point must lie inside the frame, edges included. The second point is
        // checked only against the frame's horizontal span.
        boolean fitsFrame = false;
        if (points[0].getX() >= fragLocation.getX() && points[0].getX() <= fragLocation.getX() + fragWidth) {
            if (points[0].getY() >= fragLocation.y && points[0].getY() <= fragLocation.y + fragHeight) {
                if (points[1].getX() >= fragLocation.getX() && points[1].getX() <= fragLocation.getX() + fragWidth) {
                    fitsFrame = true;
                }
            }
        }
        if (fitsFrame) {
            double operandTop = 0.0;
            double operandBottom = 0.0;
            // Operand bands lie between successive offsets, and the last band ends at the frame
            // bottom. For example, a frame at y = 100 with height 200, getOperandOffset(1) = 30
            // and getOperandOffset(2) = 120 gives bands 130–220 and 220–300. A first point at y =
            // 250 gives 2. One at y = 110, or exactly at 220, lies in no band and gives 0.
            for (int i = 0; i < fragment.getOperandOffsets().size(); i++) {
                operandTop = fragLocation.y + fragment.getOperandOffset(i + 1);
                if (i == fragment.getOperandOffsets().size() - 1) {
                    operandBottom = fragLocation.y + fragHeight;
                } else {
                    operandBottom = fragLocation.y + fragment.getOperandOffset(i + 2);
                }
                if (points[0].getY() > operandTop && points[0].getY() < operandBottom) {
                    return i + 1;
                }
            }
            return 0;
        }
        // -1 means the message lies outside the frame altogether.
        return -1;
    }

    public static boolean isWithinFragment(ICombinedFragmentPresentation fragment, IUPresentation element) {
        Pnt2d fragPos = fragment.getLocation();
        double fragWidth = fragment.getWidth();
        double fragHeight = fragment.getHeight();
        // Only message presentations can be inside, using the same frame test as findOperandIndex.
        // Every other element gives false.
        if (element instanceof IMessagePresentation) {
            IMessagePresentation messagePresentation = (IMessagePresentation) element;
            Pnt2d[] points = messagePresentation.getPointsForJudge();
            if (points[0].getX() >= fragPos.getX() && points[0].getX() <= fragPos.getX() + fragWidth) {
                if (points[0].getY() >= fragPos.y && points[0].getY() <= fragPos.y + fragHeight) {
                    if (points[1].getX() >= fragPos.getX() && points[1].getX() <= fragPos.getX() + fragWidth) {
                        return true;
                    }
                }
            }
        } else if (element instanceof ICombinedFragmentPresentation) {

        }
        return false;
    }

    public static boolean isDirectlyInFragment(ICombinedFragmentPresentation fragment, IMessagePresentation element) {
        List fragments = fragment.getAllOwnedFragments();
        // A message that lies within any owned combined fragment is not directly in this one, even
        // though the outer frame also contains it.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof ICombinedFragmentPresentation &&
                    isWithinFragment((ICombinedFragmentPresentation) fragments.get(i), element)) {
                return false;
            }
        }
        return isWithinFragment(fragment, element);
    }

    private static List getAllCombinedFragments() {
        List result = new ArrayList(0);
        // With no application context or no current diagram view the result is empty, and
        // attachToFragment then attaches nothing.
        if (AppContext.applicationContext == null)
            return result;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return result;
        }
        Iterator iterator = view.getDiagram().getPresentations().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof ICombinedFragmentPresentation) {
                ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation) obj;
                result.add(fragment);
            }
        }
        return result;
    }

    private static ICombinedFragmentPresentation getFragmentPresentation(UInteractionOperand operand) {
        UCombinedFragment fragment = operand.getEnclosingFragment();
        // The operand must have an enclosing fragment with at least one presentation. The first
        // presentation is taken as the frame.
        return (ICombinedFragmentPresentation) fragment.getPresentations().get(0);
    }

    public static List collectChainedMessages(IMessagePresentation message) {
        List result = new ArrayList(0);
        // Incoming messages are gathered before outgoing ones, and each message is added only
        // once.
        addIncomingMessages(result, message);
        addOutgoingMessages(result, message);
        return result;
    }

    public static void addIncomingMessages(List result, IMessagePresentation message) {
        IActivationPresentation source = (IActivationPresentation) message.getSourcePresentation();

        List chainSourceAps = source.getChainSourceAps();
        // The message's own source activation is appended to the list of chain sources, so its own
        // incoming messages are gathered along with those of the chain.
        chainSourceAps.add(message.getSourcePresentation());
        Iterator i = chainSourceAps.iterator();
        while (i.hasNext()) {
            IActivationPresentation ap = (IActivationPresentation) i.next();

            List incomingMessages = ap.getAllIncomeMessages();
            for (Iterator j = incomingMessages.iterator(); j.hasNext();) {
                IMessagePresentation chainedMessage = (IMessagePresentation) j.next();
                if (!result.contains(chainedMessage)) {
                    result.add(chainedMessage);
                }
            }
        }
    }

    public static void addOutgoingMessages(List result, IMessagePresentation message) {
        IActivationPresentation target =  (IActivationPresentation) message.getTargetPresentation();
        List chainTargetAps = target.getChainTargetAps();
        // The message's target activation is added to its chain targets. Every message that
        // getAllMessages reports for each of them is collected, skipping those already in the
        // result.
        chainTargetAps.add(message.getTargetPresentation());
        for (Iterator i = chainTargetAps.iterator(); i.hasNext();) {
            IActivationPresentation ap = (IActivationPresentation) i.next();
            List messages = ap.getAllMessages();
            for (Iterator j = messages.iterator(); j.hasNext();) {
                IMessagePresentation chainedMessage = (IMessagePresentation) j.next();
                if (!result.contains(chainedMessage)) {
                    result.add(chainedMessage);
                }
            }
        }
    }
}
