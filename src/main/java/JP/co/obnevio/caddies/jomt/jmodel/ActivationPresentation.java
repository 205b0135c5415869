/*
 * Holds the drawn state of one activation bar in a sequence-style diagram and keeps its geometry
 * in step with the messages and neighbouring activations linked to it. Each activation records the
 * message that started it, its incoming and outgoing message presentations, and left and right
 * neighbour lists; right neighbours are also registered as observers of this one. Resizing starts
 * in resize, which derives a new height and top from outgoing message targets and rewrites message
 * end points as fractions of the new box. It then resizes the sources of incoming messages and
 * updates the lifeline or interaction-use father. Moves cascade the other way, through move,
 * moveTarget and moveAll, down to message targets, while other methods walk the activator chain
 * for vertical limits, save and restore state through a Hashtable, and check links against an
 * entity store.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jcontrol.SequenceMessageHelper;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *アクティベーションのプレゼンテーションバリュー
 */

@SuppressWarnings({"java:S6539", "java:S6541"})
public class ActivationPresentation extends RectPresentation implements IActivationPresentation
{

    /**
     * serialVersionUID variable
     */
    static final long serialVersionUID = -4110403242710613488L;

    // Sizes are in diagram coordinate units: DEFAULT_HEIGHT is the floor for a normal activation's
    // height, and MIN_OFFSET is the gap kept below a synchronous call's target and below each
    // right neighbour.
    public static final double DEFAULT_WIDTH = 10.0;
    public static final double DEFAULT_HEIGHT = 25.0;
    public static final double DEFAULT_RADIUS = 10.0;
    public static final double MIN_OFFSET = 20.0;

    protected boolean visibility = true;
    protected boolean doAutoResize = true;
    // The message whose arrival started this activation; null when there is none, which the chain
    // walks below treat as the top of the chain.
    protected UMessage activator = null;
    // relatedTp and termPs both hold termination presentations; readObject copies termPs into
    // relatedTp when only termPs was restored.
    protected ITerminationPresentation relatedTp = null;
    protected ITerminationPresentation termPs = null;
    // Raw lists of IMessagePresentation: inMessages holds messages ending here and outMessages
    // those starting here. Both include return messages, which most loops below skip or handle
    // separately.
    protected List inMessages = new ArrayList<>(0);
    protected List outMessages = new ArrayList<>(0);
    // leftActivationPs should hold at most one entry, since validateLeftActivationPs reports more;
    // rightActivationPs holds the activations placed to the right of this one, each also
    // registered as an observer.
    protected List leftActivationPs = new ArrayList<>(0);
    protected List rightActivationPs = new ArrayList<>(0);

    private static final Logger logger = LoggerFactory.getLogger(ActivationPresentation.class);

    // コンストラクタ
    public ActivationPresentation() {
    }

    // プロパティが設定されているfather=クラスロールプレゼンテーションを返す
    @Override
    public ILabelPresentation getFather() {
        // The first server is taken as the father, a class role, frame or interaction-use label;
        // null when no server is attached.
        return this.getServers().isEmpty() ? null : (ILabelPresentation) this.getServer(0);
    }

    @Override
    public void setRelatedTp(ITerminationPresentation relatedTp) {
        // setChanged precedes the state changes in this class so that a later notifyObservers
        // reaches right-hand activations and other observers.
        setChanged();
        this.relatedTp = relatedTp;
    }

    @Override
    public ITerminationPresentation getRelatedTp() {
        return relatedTp;
    }

    // このクラスロールがLifeline上に表示するアクティベーションがクラスロールの左に表示されるleftActivationPsプロパティを返す
    @Override
    public List getAllLeftActivation() {
        // Returns the live list rather than a copy; callers that change it bypass setChanged and
        // the repositioning done by addLeftActivation.
        return leftActivationPs;
    }

    // 左側に配置されているアクティベーションを再帰的に返す
    @Override
    public List getAllLeftActivationRecursively() {
        // Depth-first: direct left neighbours come first, then each neighbour's own left chain, so
        // with A left of this and B left of A the result is [A, B]. Duplicates are not removed.
        List apPs = new ArrayList();
        apPs.addAll(leftActivationPs);

        for (IActivationPresentation ap : (List<IActivationPresentation>) leftActivationPs) {
            apPs.addAll(ap.getAllLeftActivationRecursively());
        }

        return apPs;
    }

    @Override
    public void addLeftActivation(IActivationPresentation ap) {
        setChanged();
        leftActivationPs.add(ap);

        // Horizontal repositioning needs both a diagram, which resetLocationX casts to
        // USequenceDiagram, and a father whose centre gives the anchor x; until both are attached
        // the x is left as it is.
        if (diagram != null && getFather() != null) {
            this.resetLocationX();
        }
    }

    @Override
    public void removeLeftActivation(IActivationPresentation ap) {
        setChanged();
        leftActivationPs.remove(ap);

        if (diagram != null && getFather() != null) {
            this.resetLocationX();
        }
    }

    @Override
    public void removeAllLeftActivations() {
        setChanged();
        // Clears without repositioning, unlike removeLeftActivation; isolate calls this after each
        // left neighbour has dropped this one from its right list.
        leftActivationPs.clear();
    }

    // このアクティベーションの子となる（クラスは）又は子となっている（インターアクションフレームなどは）アクティベーションを返す
    @Override
    public List getAllRightActivations() {
        return rightActivationPs;
    }

    // rightActivationPsプロパティに追加し、オブザーバーとして登録する
    @Override
    public void addRightActivation(IActivationPresentation ap) {
        setChanged();
        rightActivationPs.add(ap);
        // Because right neighbours observe this activation, a notifyObservers after a change
        // reaches their update method, which re-snaps their x next to their last left activation.
        addObserver(ap);
    }

    @Override
    public void removeRightActivation(IActivationPresentation ap) {
        setChanged();
        rightActivationPs.remove(ap);
        deleteObserver(ap);
    }

    /**
     * rightActivationPsのすべてのオブジェクトを削除します。
     */
    @Override
    public void removeAllRightActivationPs() {
        setChanged();
        // Each observer registration is dropped before the list is cleared, so the observer set
        // and rightActivationPs stay in step.
        for (IActivationPresentation ap : (List<IActivationPresentation>) rightActivationPs) {
            deleteObserver(ap);
        }
        rightActivationPs.clear();
    }

    /**
     * 左右のアクティベーション (相手側からも)、送受信メッセージ、サーバ (ライフライン) との
     * つながりをすべて外す。
     */
    @Override
    public void isolate() {
        // Unlinking works on array snapshots so the loops never walk a list that the calls inside
        // may change; each neighbour drops this one before this side clears its own list, so no
        // one-way link is left.
        Object[] lefts = leftActivationPs.toArray();
        for (int i = 0; i < lefts.length; i++) {
            ((IActivationPresentation) lefts[i]).removeRightActivation(this);
        }
        removeAllLeftActivations();
        Object[] rights = rightActivationPs.toArray();
        for (int i = 0; i < rights.length; i++) {
            ((IActivationPresentation) rights[i]).removeLeftActivation(this);
        }
        removeAllRightActivationPs();
        removeAllIncomeMessages();
        removeAllOutMessages();
        // Every server, the father included, is detached last; after that getFather returns null
        // and isNormalActivationPresentation is false.
        Object[] servers = getServers().toArray();
        for (int i = 0; i < servers.length; i++) {
            removeServer((IUPresentation) servers[i]);
        }
    }

    // アクティベーションのイベントプロパティとして機能するメッセージをactivatorプロパティに設定する
    @Override
    public void setActivator(UMessage activator) {
        setChanged();
        this.activator = activator;
    }

    // アクティベーションのイベントプロパティとして機能しているメッセージを返す
    @Override
    public UMessage getActivator() {
        return activator;
    }

    // アクティベーションのイベントプロパティとして機能しているメッセージプレゼンテーションを返す
    @Override
    public IMessagePresentation getActivatorMp() {
        // The first presentation of the activator message is taken as its drawn arrow, so the
        // activator must have at least one presentation.
        UMessage msg = getActivator();
        IMessagePresentation mp = null;
        if (msg != null) {
            mp = (IMessagePresentation) msg.getPresentations().get(0);
        }
        return mp;
    }

    // メッセージを引数としてinMessageプロパティに設定する
    @Override
    public void addIncomeMessage(IMessagePresentation message) {
        // Duplicates are not checked; the same message can be added twice, and removeIncomeMessage
        // then removes only the first occurrence.
        setChanged();
        inMessages.add(message);
    }

    // inMessageプロパティの全てのメッセージを削除する
    @Override
    public void removeAllIncomeMessages() {
        setChanged();
        inMessages.clear();
    }

    // メッセージを引数としてinMessageプロパティから削除する
    @Override
    public void removeIncomeMessage(IMessagePresentation message) {
        setChanged();
        inMessages.remove(message);
    }

    // クラスロールがターゲットとなっているすべてのメッセージをリストとして返す
    @Override
    public List getAllIncomeMessages() {
        return inMessages;
    }

    // メッセージを引数としてoutMessageプロパティに設定する
    @Override
    public void addOutMessage(IMessagePresentation message) {
        setChanged();
        outMessages.add(message);
    }

    /**
     * outMessageプロパティの全てのメッセージを削除する
     *
     */
    @Override
    public void removeAllOutMessages() {
        setChanged();
        outMessages.clear();
    }

    /**
     * outMessagesからメッセージを引数として削除する
     */
    @Override
    public void removeOutMessage(IMessagePresentation message) {
        setChanged();
        outMessages.remove(message);
    }

    // クラスロールがソースとなっているすべてのメッセージをリストとして返す
    @Override
    public List getAllOutMessages() {
        return outMessages;
    }

    // クラスロールがソースとなっているメッセージとターゲットとなっているメッセージをリストとして返す
    @Override
    public List getAllMessages() {
        // A new list on each call, outgoing messages first and then incoming ones; getOppositeAp
        // depends on that order when it takes entry 0.
        List tmpMessages = new ArrayList();
        tmpMessages.addAll(getAllOutMessages());
        tmpMessages.addAll(getAllIncomeMessages());
        return tmpMessages;
    }

    // widthプロパティのデフォルト値を返す
    // trueを返した場合：10.0
    // falseを返した場合：probabilityラジアスの値
    @Override
    public double getDefaultWidth() {
        // Activations whose father is not a class role, such as gates on frames or interaction
        // uses or detached ones, use the radius 10 for both default sides.
        if (!isNormalActivationPresentation()) {
            return getDefaultRadius();
        } else {
            return DEFAULT_WIDTH; // 10.0
        }
    }

    // Heightプロパティのデフォルト値を返す
    // trueを返した場合：25.0とHeightの大きい方
    // falseを返した場合：ProbabilityRadiusの値
    @Override
    public double getDefaultHeight() {
        if (!isNormalActivationPresentation()) {
            return getDefaultRadius();
        } else {
            // The current height wins when larger, so a normal activation 40 high reports 40 and
            // one 12 high reports 25.
            return Math.max(DEFAULT_HEIGHT, getHeight()); // 25.0
        }
    }

    // 可変アクティベーションのリサイズを可能にするか、不可にするかを設定する
    @Override
    public void setAutoResize(boolean enable) {
        // Only a real change acts, and only switching on triggers resize; switching off leaves the
        // geometry alone and, unlike setVisibility, does not call setChanged.
        if (doAutoResize != enable) {
            doAutoResize = enable;
            if (enable) {
                resize();
            }
        }
    }

    // 着信メッセージの中で破棄のメッセージプレゼンテーションを返す
    @Override
    public IMessagePresentation getDestroyIncomeMessage() {
        // Returns the first destroy message in arrival-list order, or null when there is none.
        IMessagePresentation dmp = null;
        for (int i = 0; i < inMessages.size(); i++) {
            IMessagePresentation imp = (IMessagePresentation) inMessages.get(i);
            if (imp.isDestroyMsgPresentation()) {
                dmp = imp;
                break;
            }
        }
        return dmp;
    }

    // 可変アクティベーションのリサイズが可能か否かを取得する
    @Override
    public boolean getAutoResize() {
        return doAutoResize;
    }

    // アクティベーションを表示にするか、不可視にするかを設定する
    @Override
    public void setVisibility(boolean visibility) {
        if (this.visibility != visibility) {
            setChanged();
            this.visibility = visibility;
        }
    }

    // アクティベーションが表示されるか否かを取得する
    @Override
    public boolean getVisibility() {
        return visibility;
    }

    // このアクティベーションの最も左にあるアクティベーションを返す
    @Override
    public IActivationPresentation getMostLeftActivation() {
        // Follows entry 0 of each left list until it reaches an activation with no left neighbour;
        // an activation without left neighbours returns itself, which isOnClassifierRole uses as
        // its test.
        IActivationPresentation leftAp = this;
        if (getAllLeftActivation().size() > 0) {
            leftAp = (IActivationPresentation) getAllLeftActivation().get(0);
            if (leftAp != null) {
                leftAp = leftAp.getMostLeftActivation();
            }
        }
        return leftAp;
    }

    // 引数で指定したY座標よりも上にある送信メッセージの中からもっとも距離が近いものを返す
    @Override
    public IMessagePresentation getTopOutMessage(double y) {

        IMessagePresentation mp = null;

        double min = Double.MAX_VALUE;
        // Picks the outgoing message whose first point lies strictly above y and closest to it:
        // with y 300 and messages starting at 250 and 280 the result is the one at 280, distance
        // 20. A message starting exactly at 300 is ignored, and null comes back when none qualify.
        for (IMessagePresentation outMp : (List<IMessagePresentation>) outMessages) {
            // 分岐メッセージの元メッセージ以外の分岐メッセージは処理に入れない
            if (outMp.isBranchMessage() && !outMp.canBeParentMessageOfBranch()) {
                continue;
            }

            Pnt2d[] mpPnts = outMp.getAllPoints();
            double oY = mpPnts[0].getY();

            if (y - oY > 0) {
                double away = y - oY;
                if (away < min) {
                    min = away;
                    mp = outMp;
                }
            }
        }
        return mp;

    }

    // 引数で指定したY座標よりも下にある送信メッセージの中からもっとも距離が近いものを返す
    @Override
    public IMessagePresentation getBottomOutMessage(double y) {

        IMessagePresentation mp = null;
        double min = Double.MAX_VALUE;
        for (IMessagePresentation outMp : (List<IMessagePresentation>) outMessages) {
            // Unlike getTopOutMessage, return messages are also skipped here.
            if (outMp.isReturnMsgPresentation()) {
                continue;
            }

            // 分岐メッセージの元メッセージ以外の分岐メッセージは処理に入れない
            if (outMp.isBranchMessage() && !outMp.canBeParentMessageOfBranch()) {
                continue;
            }

            Pnt2d[] mpPnts = outMp.getAllPoints();
            double oY = mpPnts[0].getY();
            // Strictly below y; on equal distances the earlier list entry is kept because the
            // comparison is strict.
            if (oY - y > 0) {
                double away = oY - y;
                if (away < min) {
                    min = away;
                    mp = outMp;
                }
            }
        }
        return mp;
    }

    // アクティベーションのリサイズのために必要なY座標の最小地を返す
    private double getPreferedMinY() {
        // Starts from the current top. A created object's activation takes its class role's bottom
        // edge; otherwise outgoing calls pull the top up toward their targets' tops, and the
        // result is then clamped so it never lies above the lifeline head plus one self-message
        // height per self-activated left level.
        double preferedMinY = getMinY();
        double maxY;

        if (isTargetApOfCreateMsg()) {
            maxY = this.getFather().getMaxY();
        } else {
            for (IMessagePresentation mPs : (List<IMessagePresentation>) outMessages) {
                IActivationPresentation targetPs = (IActivationPresentation) mPs.getTargetPresentation();

                if (!mPs.isReturnMsgPresentation() && targetPs != null) {
                    // For a normal activation the top can only move up through the minimum; for
                    // any other kind each qualifying target's top replaces it, so the last
                    // qualifying message decides.
                    if (isNormalActivationPresentation()) {
                        preferedMinY = Math.min(targetPs.getMinY(), preferedMinY);
                    } else {
                        preferedMinY = targetPs.getMinY();
                    }
                    if (mPs.isCreateMsgPresentation()) {
                        ILabelPresentation father = targetPs.getFather();
                        // A create message meets the middle of the created class role box, so
                        // father minY plus half its height bounds the top: a box at 100 with
                        // height 40 gives 120.
                        preferedMinY = Math.min(father.getMinY() + father.getHeight() / 2.0, preferedMinY);
                    } else if (mPs.isSelfMsgPresentation()) {
                        preferedMinY = Math.min(mPs.getAllPoints()[0].getY(), preferedMinY);
                    }
                }
            }

            int leftSelfAp = this.getNumberOfLeftSelfAp();
            double fatherMaxY = 0.0;

            if (getFather() != null && getFather() instanceof IClassifierRolePresentation) {
                fatherMaxY = this.getFather().getMaxY();
            }
            // Example: current top 150, lifeline head bottom 80, two self-activated left levels
            // and a self-message height of 30 give max(150, 80 + 2 * 30 = 140) = 150. Despite the
            // variable name this value is the preferred top.
            maxY = Math.max(preferedMinY, fatherMaxY + leftSelfAp
                * MessagePresentation.getSelfMessageDefaultHeight());
        }

        return maxY;
    }

    // アクティベーションのリサイズのために必要なY座標の最大値を計算します。
    private double getPreferedMaxY() {
        // Grows the bottom so every call stays inside: an asynchronous target only needs its top
        // covered, a synchronous one needs its bottom plus MIN_OFFSET, and each right neighbour
        // also gets MIN_OFFSET below its bottom. With a synchronous target ending at 200 the
        // bottom becomes at least 220.
        double preferedMaxY = getMaxY();
        for (IMessagePresentation outMsg : (List<IMessagePresentation>) outMessages) {
            IActivationPresentation targetAp = (IActivationPresentation) outMsg.getTargetPresentation();
            double y = 0;

            if (!outMsg.isReturnMsgPresentation() && targetAp != null) {
                if (outMsg.getMessage().getAction().isAsynchronous()) {
                    y = targetAp.getMinY();
                } else {
                    y = MIN_OFFSET + targetAp.getMaxY();
                }

                preferedMaxY = Math.max(y, preferedMaxY);
            }
        }
        for (ActivationPresentation rightAp : (List<ActivationPresentation>) rightActivationPs) {
            double y = MIN_OFFSET + rightAp.getMaxY();
            preferedMaxY = Math.max(y, preferedMaxY);
        }

        return preferedMaxY;
    }

    // アクティベーションのリサイズのために必要なY座標の最小値を計算する
    @Override
    public double getResizeMinY() {
        // Lower bound for dragging the top edge: it starts 25 above the current bottom, then each
        // non-return outgoing message can bring it up to its own start (create or self messages)
        // or to its target's top. Example: bottom 200 gives 175, and a call to a target whose top
        // is 150 brings it to 150.
        double minY = getMaxY() - DEFAULT_HEIGHT;
        for (IMessagePresentation outMsg : (List<IMessagePresentation>) outMessages) {
            double y = 0;
            if (outMsg.isReturnMsgPresentation()) {
                continue;
            }
            if (outMsg.isCreateMsgPresentation() || outMsg.isSelfMsgPresentation()) {
                y = outMsg.getAllPoints()[0].getY();
            } else {
                IActivationPresentation targetAp = (IActivationPresentation) outMsg
                    .getTargetPresentation();
                y = targetAp.getMinY();
            }
            minY = Math.min(minY, y);

        }
        return minY;
    }

    // アクティベーションのリサイズのために必要なY座標の最大値を計算します。
    @Override
    public double getResizeMaxY() {
        // Same rule as getPreferedMaxY, but starting from the top plus 25 instead of the current
        // bottom: top 100 gives 125, and a synchronous target ending at 150 raises it to 170.
        double maxY = getMinY() + DEFAULT_HEIGHT;
        for (IMessagePresentation outMsg : (List<IMessagePresentation>) outMessages) {
            double y = 0;
            if (outMsg.isReturnMsgPresentation()) {
                continue;
            }
            IActivationPresentation targetAp = (IActivationPresentation) outMsg
                .getTargetPresentation();
            if (targetAp == null) {
                continue;
            }

            if (outMsg.getMessage().getAction().isAsynchronous()) {
                y = targetAp.getMinY();
            } else {
                y = MIN_OFFSET + targetAp.getMaxY();
            }

            maxY = Math.max(y, maxY);
        }
        for (ActivationPresentation rightAp : (List<ActivationPresentation>) rightActivationPs) {
            double y = MIN_OFFSET + rightAp.getMaxY();
            maxY = Math.max(y, maxY);
        }
        return maxY;
    }

    @Override
    public void moveRightActivationPs(Vec2d v) {
        // The single-argument form always moves this activation as well.
        moveRightActivationPs(v, true);
    }

    // recursivelyがtrueのときは自身も移動し、右に配置されているアクティベーションプレゼンテーションを移動する
    @Override
    public void moveRightActivationPs(Vec2d v, boolean recursively) {
        if (recursively) {
            this.move(v);
        }
        for (IActivationPresentation ap : (List<IActivationPresentation>) this.getAllRightActivations()) {
            // A right neighbour whose left edge equals this one's right edge is left in place; any
            // other is carried along, recursing with the vector so that it moves itself and its
            // own neighbours.
            if (ap.getMinX() == getMaxX()) {
                continue;
            }
            ap.moveRightActivationPs(v);
        }
        for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllOutMessages()) {
            // The target of an asynchronous self message is moved by the same vector, without
            // recursing into its neighbours.
            if (mp.isSelfMsgPresentation() && mp.getMessage().getAction().isAsynchronous()) {
                ((IActivationPresentation) mp.getTargetPresentation()).move(v);
            }
        }
    }

    // アクティベーションのリサイズによって、移動計算が必要ないアクティベーションの移動
    @Override
    public void moveTargetPsOfCreateMsg(IActivationPresentation ap) {
        // Example: this activation at y 100 with height 50 ends at 150, so a created activation
        // starting at 140 is pushed down by 10 and resized. Nothing happens when it already starts
        // at or below 150.
        double selfBottom = this.getLocation().getY() + this.getHeight();
        double apTop = ap.getLocation().getY();

        if (selfBottom > apTop) {
            Vec2d delta = new Vec2d(0.0, selfBottom - apTop);
            ap.move(delta);
            ap.resize();
        }
    }

    // アクティベーションのリサイズによって移動計算が必要なアクティベーションの移動
    @Override
    public void moveTargetPsOfDestroyMsg(IActivationPresentation ap) {
        // Mirror of moveTargetPsOfCreateMsg, but here this activation moves: if its top is above
        // ap's bottom, it is pushed down by the overlap and resized so that it begins where ap
        // ends.
        double selfTop = this.getLocation().getY();
        double apBottom = ap.getLocation().getY() + ap.getHeight();

        if (selfTop < apBottom) {
            Vec2d delta = new Vec2d(0.0, apBottom - selfTop);

            this.move(delta);
            this.resize();
        }
    }

    // このアクティベーション以下にるすべてのアクティベーションを移動する
    @Override
    public void moveAll(Vec2d delta, List calledList) {
        // Targets of non-return outgoing messages are collected without repeats and moved first,
        // depth-first, so each subtree moves before its root; this activation then moves and
        // resizes unless calledList already holds it. This method only reads calledList.
        Iterator mpIt = this.getAllOutMessages().iterator();
        List aps = new ArrayList();

        while (mpIt.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation) mpIt.next();
            IActivationPresentation targetAp = (IActivationPresentation) mp
                .getTargetPresentation();
            if (!aps.contains(targetAp) && !mp.isReturnMsgPresentation()) {
                aps.add(targetAp);
            }
        }
        for (IActivationPresentation ap : (List<IActivationPresentation>) aps) {
            ap.moveAll(delta, calledList);
        }
        if (!calledList.contains(this)) {
            this.move(delta);
            this.resize();
        }
    }

    @Override
    public void move(Vec2d delta) {
        setChanged();
        // Messages with both ends on this lifeline are carried along: incoming non-return self
        // messages and outgoing return self messages. Every attached message then has its target
        // end recomputed.
        location.add(delta);
        // 自己メッセージを一緒に移動させる
        for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllIncomeMessages()) {
            if (!mp.isReturnMsgPresentation()) {
                if (mp.isSelfMsgPresentation()) {
                    mp.move(delta);
                }
            }
            mp.resetTargetEnd();
        }
        for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllOutMessages()) {
            if (mp.isReturnMsgPresentation()) {
                if (mp.isSelfMsgPresentation()) {
                    mp.move(delta);
                }
            }
            mp.resetTargetEnd();
        }
        // Only the vertical part cascades: each non-return outgoing target moves by the same dy
        // through moveTarget, and a class role father redraws its lifeline; horizontal moves stay
        // local.
        if (delta.y != 0.0) {
            this.moveTarget(new Vec2d(0.0, delta.y));

            if (getFather() != null && getFather() instanceof IClassifierRolePresentation) {
                final IClassifierRolePresentation crp = (IClassifierRolePresentation) getFather();
                crp.updateLifeline();
            }
        }
    }

    // このアクティベーションプレゼンテーションよりも下にあるすべてのアクティベーションプレゼンテーションを移動
    private void moveTarget(Vec2d delta) {
        // For a create message the created class role box is moved before its activation, so the
        // box and the activation keep their relative position.
        for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
            if (!mp.isReturnMsgPresentation()) {
                IActivationPresentation ap = (IActivationPresentation) mp.getTargetPresentation();
                if (ap != null) {
                    if (mp.isCreateMsgPresentation()) {
                        ap.getFather().move(delta);
                    }
                    ap.move(delta);
                }
            }
        }
    }

    // アクティベーションのリサイズ 各アクティベーションの第一ステップ
    @Override
    public void resize() {
        this.getAllLeftActivation();
        this.getAllRightActivations();
        // suppressResize comes from the parent class; while it is set resize does nothing at all,
        // including the cascade to source activations.
        if (suppressResize) {
            return;
        }
        if (isValid()) {
            // Height and top are both derived before anything is written, since getPreferedMinY
            // and getPreferedMaxY read the current geometry, and changeMessageEnd turns message y
            // values into fractions of the new box.
            double newHeight = getNewHeight();
            double preferedMinY = getPreferedMinY();
            this.changeMessageEnd(preferedMinY, newHeight);
            this.setHeight(newHeight);
            this.setLocation(new Pnt2d(this.getLocation().getX(), preferedMinY));
            for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllOutMessages()) {
                if (mp.isReturnMsgPresentation()) {
                    if (mp.isSelfMsgPresentation()) // self-call
                    {
                        Pnt2d[] pnts = mp.getPoints();
                        if (pnts.length > 0) {
                            // Self return messages are shifted so their first point sits on the
                            // new bottom edge: top 100 and height 60 with the point at 150 give a
                            // shift of 10.
                            mp.move(new Vec2d(0, preferedMinY + newHeight - (pnts[0].getY())));
                        }
                    }
                }
            }
            // Incoming messages follow the new top and their senders are resized, so a resize
            // spreads up the call chain.
            moveIncomingMessage(preferedMinY);
            ILabelPresentation father = getFather();
            if (father instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation cRole = (IClassifierRolePresentation) father;
                cRole.updateLifeline();
            } else if (father instanceof IInteractionUsePresentation) {
                // An interaction-use father only grows: if this bottom at 300 exceeds a father
                // starting at 100 with height 150, the father becomes 200 high and its observers
                // are notified.
                if (getMaxY() - father.getMinY() > father.getHeight()) {
                    father.setHeight(getMaxY() - father.getMinY());
                    father.notifyObservers();
                }
            }
            double oldWidth = this.getWidth();
            // Width is set only after the vertical work; resizeWidth then shifts this box and its
            // right neighbours for the change.
            double newWidth = getNewWidth();
            this.setWidth(newWidth);
            resizeWidth(oldWidth, newWidth);
        }
    }

    protected void resizeWidth(double oldWidth, double newWidth) {
        // Equal widths change nothing, so a repeated resize keeps positions stable.
        if (oldWidth == newWidth) {
            return;
        }

        // 左のアクティベーションがない場合は中心を保つように移動する
        if (this.getAllLeftActivation().isEmpty()) {
            // Without a left neighbour the box is shifted by half the width change to keep its
            // centre: x 95 going from width 10 to 0 moves to x 100, still centred on 100.
            this.setLocation(new Pnt2d(this.getLocation().getX() + (oldWidth - newWidth) / 2,
                this.getLocation().getY()));
        }
        // 非同期の自己メッセージの場合は送信元のX座標に合わせる
        for (IMessagePresentation msg : (List<IMessagePresentation>) this.getAllIncomeMessages()) {
            if (msg.getMessage() != null) {
                if (msg.getMessage().getAction().isAsynchronous()) {
                    // The target of an asynchronous self message takes its sender's x, overriding
                    // the centring above; when several such messages exist the last one in the
                    // list decides.
                    if (msg.isSelfMsgPresentation() && !msg.isReserveMessage()) {
                        IUPresentation sP = msg.getSourcePresentation();
                        if (sP instanceof IActivationPresentation) {
                            IActivationPresentation lSP = IActivationPresentation.class.cast(sP);
                            this.setLocation(
                                new Pnt2d(lSP.getLocation().getX(), this.getLocation().getY()));
                        }
                    }
                }
            }
        }
        // このアクティベーションに右に配置されているすべてのアクティベーションのX座標を移動する
        for (IActivationPresentation nAp : (List<IActivationPresentation>) this.getAllRightActivations()) {
            // Each right neighbour is put flush against the new right edge, at this x plus
            // newWidth.
            nAp.setLocation(
                new Pnt2d(this.getLocation().getX() + newWidth, nAp.getLocation().getY()));
        }
    }

    protected boolean hasAsynchronous() {
        // get all income message

        // check the message action is asynchronous
        for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllIncomeMessages()) {
            // Every incoming message presentation must have a model message with an action, since
            // no null check is made.
            if (mp.getMessage().getAction().isAsynchronous()) {
                return true;
            }
        }
        return false;

    }

    // 新しい高さを計算する
    private double getNewHeight() {
        // Normal activations span from the preferred top to the preferred bottom, never under 25;
        // others use the radius 10. A gate model overrides both: 0 with fewer than two clients,
        // otherwise the span rule.
        double height =
            this.isNormalActivationPresentation() ? Math.max(getPreferedMaxY() - getPreferedMinY(),
                DEFAULT_HEIGHT) : getDefaultRadius();
        if (getModel() instanceof UGate) {
            // クライアントが2未満の場合はHeightを0にする
            if (this.getClients().size() < 2) {
                height = 0;
            } else {
                height = Math.max(getPreferedMaxY() - getPreferedMinY(), DEFAULT_HEIGHT);
            }
        }
        return height;
    }

    private double getNewWidth() {
        // The diagram is cast to USequenceDiagram before any branch, so this is only called for
        // activations on a sequence diagram.
        boolean isEs = USequenceDiagram.class.cast(this.getDiagram())
            .isExecutionSpecificationVisible();
        if (getModel() instanceof UGate) {
            return 0;
        }
        if (!isNormalActivationPresentation()) {
            // Non-normal activations get getDefaultWidth, which for them returns the radius 10.
            return getDefaultWidth();
        }
        // Normal activations are 10 wide when execution specifications are shown and 0 wide
        // otherwise.
        if (isEs) {

            return getDefaultWidth();
        } else {
            return 0;

        }
    }

    // 着信メッセージを新しいY座標に合わせて移動する
    private void moveIncomingMessage(double newY) {
        for (IMessagePresentation mp : (List<IMessagePresentation>) inMessages) {
            /* 戻るメッセージの移動は適用しない */
            if (mp.isReturnMsgPresentation()) {
                continue;
            }

            // Non-branch self messages with at least two points are moved so that their second
            // point lands on the new top newY.
            if (!mp.isBranchMessage() && mp.isSelfMsgPresentation()
                && mp.getPoints().length > 1) {
                mp.move(new Vec2d(0, newY - mp.getPoints()[1].getY()));
            }

            // 送信元のアクティベーションをリサイズする
            IActivationPresentation sAp = (IActivationPresentation) mp.getSourcePresentation();
            if (sAp != null) {
                sAp.resize();
            }

            // After the move each message is passed to SequenceMessageHelper.detachFromFragment.
            SequenceMessageHelper.detachFromFragment(mp);
        }
    }

    // 引数となっているdelteだけリターンメッセージを移動させる、戻るメッセージの接点は可変アクティベーションの縁にある
    @Override
    public void resizeByMovingReturnMsg(double delta) {
        if (isValid()) {
            // Height changes by delta while the top stays put, and return-message ends are
            // recomputed through the zero-argument changeMessageEnd.
            this.setHeight(this.getHeight() + delta);
            this.changeMessageEnd();

            for (IMessagePresentation mp : (List<IMessagePresentation>) this.getAllOutMessages()) {
                if (mp.isReturnMsgPresentation()) {
                    if (mp.isSelfMsgPresentation()) {
                        mp.move(new Vec2d(0, delta));
                    }
                }
            }
            for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
                IActivationPresentation ap = (IActivationPresentation) mp.getTargetPresentation();
                // Targets of outgoing return messages are resized next so they still cover the
                // moved return arrow.
                if (mp.isReturnMsgPresentation() && ap != null) {
                    ap.resize();
                }
            }
            if (getFather() != null && getFather() instanceof IClassifierRolePresentation) {
                final IClassifierRolePresentation crp = (IClassifierRolePresentation) getFather();
                crp.updateLifeline();
            }
        }
    }

    // リターンメッセージの端点を更新する
    private void changeMessageEnd() {
        changeIncomingMessageEnd();
        changeOutgoingMessageEnd();
    }

    // このクラスロールが送信元になっているリターンメッセージの終端位置を変更します。
    private void changeOutgoingMessageEnd() {
        for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
            if (mp.isReturnMsgPresentation()) {
                double y5;
                IActivationPresentation ap = (IActivationPresentation) mp.getTargetPresentation();
                // End points are stored as fractions of an activation's height: this bottom at 180
                // against a target starting at 100 with height 160 gives 0.5, while the source end
                // 1 pins the arrow to this activation's bottom.
                double smallValue = ((this.getMaxY() - ap.getMinY()) / ap.getHeight());
                y5 = smallValue;
                mp.setSourceEnd(mp.getSourceEndX(), 1);
                mp.setTargetEnd(mp.getTargetEndX(), y5);
            }

        }
    }

    // このクラスロールがターゲットになっているリターンメッセージの終端位置を変更します。
    private void changeIncomingMessageEnd() {
        for (IMessagePresentation mp : (List<IMessagePresentation>) inMessages) {
            if (mp.isReturnMsgPresentation()) {
                double y5;
                IActivationPresentation ap = (IActivationPresentation) mp.getSourcePresentation();
                // Same fraction, measured on this activation: the sender's bottom minus this top,
                // over this height.
                double smallValue = ((ap.getMaxY() - this.getMinY()) / this.getHeight());
                y5 = smallValue;
                mp.setSourceEnd(mp.getSourceEndX(), 1);
                mp.setTargetEnd(mp.getTargetEndX(), y5);
            }
        }
    }

    // 新しい位置と高さに合わせてメッセージの端点を更新します。
    @Override
    public void changeMessageEnd(double minY, double height) {
        // Outgoing ends are updated before incoming ones; both use the passed minY and height
        // rather than the current geometry, which resize has not written yet.
        changeOutgoingMessageEnd(minY, height);
        changeIncomingMessageEnd(minY, height);
    }

    private void changeOutgoingMessageEnd(double minY, double height) {
        for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
            // Branch messages and messages without a target end point are skipped.
            if (mp == null || mp.isBranchMessage()) {
                continue;
            }
            if (mp.getTargetEndPnt() == null) {
                continue;
            }

            double y5 = 0.0;
            if (!mp.isReturnMsgPresentation()) {
                // Self messages with at least two points use their first point instead of the
                // target end y.
                y5 = mp.getTargetEndPnt().getY();
                if (mp.isSelfMsgPresentation()) {
                    Pnt2d[] pt = mp.getPoints();
                    if (pt.length > 1) {
                        y5 = pt[0].getY();
                    }

                } else if (mp.isBranchMessage()) {
                    y5 = mp.getAllPoints()[0].getY();
                }

                // Example: a call at y 150 on a box with new top 100 and height 200 gets source
                // fraction 0.25. Return messages keep their source end here.
                double smallValue = ((y5 - minY) / height);
                y5 = smallValue;
                mp.setSourceEnd(mp.getSourceEndX(), y5);

            }

            // Messages that own a branch group also refresh the source ends of all their branches.
            if (mp.hasBranchMessage()) {
                mp.changeAllBranchSourceEnd();
            }

        }
    }

    private void changeIncomingMessageEnd(double minY, double height) {
        for (IMessagePresentation mp : (List<IMessagePresentation>) inMessages) {
            if (mp == null) {
                continue;
            }
            if (mp.getSourceEndPnt() == null) {
                continue;
            }

            // Only incoming return messages are rewritten: the target end becomes (y - minY) /
            // height, with y taken from the second point for self messages of two or more points.
            if (mp.isReturnMsgPresentation()) {
                double y5 = mp.getSourceEndPnt().getY();
                if (mp.isSelfMsgPresentation()) {
                    Pnt2d[] pt = mp.getPoints();
                    if (pt.length > 1) {
                        y5 = pt[1].getY();
                    }

                } else if (mp.isBranchMessage()) {
                    y5 = mp.getTargetEndPnt().getY();
                }

                double smallValue = ((y5 - minY) / height);
                y5 = smallValue;
                mp.setTargetEnd(mp.getTargetEndX(), y5);
            }
        }
    }

    /**
     * アクティベータのメッセージにより複数のコレクションからクラスロールを取得する
     */
    @Override
    public List getChainCRpsOfRelatedActivator(List v) {
        // Walks up through activator senders, adding each sender's father once; the passed list is
        // changed in place and returned. The walk ends at an activation without an activator or
        // whose activator arrow has no source.
        if (activator != null) {
            IActivationPresentation sourceAp = (IActivationPresentation) getActivatorMp()
                .getSourcePresentation();
            if (sourceAp == null) {
                return v;
            }
            ILabelPresentation sourceAPPf = sourceAp.getFather();
            if (sourceAPPf != null) {
                if (!v.contains(sourceAPPf)) {
                    v.add(sourceAPPf);
                }

            }
            v = sourceAp.getChainCRpsOfRelatedActivator(v);
        }
        return v;
    }

    /*
     * 引数のアクティベーションのメッセージに非同期メッセージがある場合はtrueを返す
     * 自身の前のオブジェクトまでの関係で判断する
     */
    @Override
    public boolean hasChainRelatedAsynActivator(IActivationPresentation ap) {
        IActivationPresentation temp = this;
        // Walks up the activator chain: true as soon as an activator is asynchronous, false when
        // the walk reaches ap or an activation without an activator. With this called
        // synchronously by A and A asynchronously by B, ap = B gives true, while ap = A gives
        // false because A is reached first.
        while (true) {
            UMessage am = temp.getActivator();
            if (am != null) {
                if (am.getAction().isAsynchronous()) {
                    return true;
                } else {
                    IMessagePresentation mp =
                        (IMessagePresentation) am.getPresentations().get(0);
                    IActivationPresentation apOfmp = (IActivationPresentation) mp
                        .getSourcePresentation();
                    if (apOfmp.equals(ap)) {
                        return false;
                    } else {
                        temp = apOfmp;
                    }
                }
            } else {
                break;
            }
        }

        return false;
    }

    /**
     * 送信元のアクティベーションプレゼンテーションを取得する
     */
    @Override
    public List getChainSourceAps() {
        return getChainSourceAps(true);
    }

    // 送信元アクティベーションプレゼンテーションを取得する
    // includeAsynがfalseの場合、非同期メッセージで起動されていれば空のリストを返す
    @Override
    public List getChainSourceAps(boolean includeAsyn) {
        // Collects every sender up the activator chain, nearest first, without repeats and only
        // those still attached to a server. With includeAsyn false an activation started
        // asynchronously returns an empty list, and each recursive call applies the same rule, so
        // the chain stops at the first asynchronous link.
        List senders = new ArrayList();
        if (activator != null) {
            IMessagePresentation mp = getActivatorMp();
            if (!includeAsyn && ((UMessage) mp.getModel()).getAction().isAsynchronous()) {
                return senders;
            }
            IActivationPresentation ap = (IActivationPresentation) mp.getSourcePresentation();
            if (!senders.contains(ap)) {
                if (!ap.getServers().isEmpty()) {
                    senders.add(ap);
                }
            }
            List sAps = ap.getChainSourceAps(includeAsyn);
            for (Object sAp : sAps) {
                if (!senders.contains(sAp)) {
                    if (!((IActivationPresentation) sAp).getServers().isEmpty()) {
                        senders.add(sAp);
                    }
                }
            }
        }
        return senders;
    }

    /**
     * 送信先のアクティベーションプレゼンテーションを取得する
     */
    @Override
    public List getChainTargetAps() {
        // Depth-first over non-return outgoing calls: each target's own targets come before the
        // target itself, and the targets of the call's branch messages follow without recursion.
        // Each activation appears once.
        List rList = new ArrayList();
        for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
            if (mp.isReturnMsgPresentation()) {
                continue;
            }
            IActivationPresentation targetAp = (IActivationPresentation) mp.getTargetPresentation();
            List subtaps = targetAp.getChainTargetAps();
            for (Object o : subtaps) {
                if (!rList.contains(o)) {
                    rList.add(o);
                }
            }
            if (!rList.contains(targetAp))
            {
                rList.add(targetAp);
            }

            // get branch message
            List bmsgs = mp.getAllBrachMessage();
            for (IMessagePresentation bmsg : (List<IMessagePresentation>) bmsgs) {
                IActivationPresentation bTap = (IActivationPresentation) bmsg
                    .getTargetPresentation();
                if (!rList.contains(bTap))
                {
                    rList.add(bTap);
                }
            }
        }
        return rList;
    }

    @Override
    public boolean isOnClassifierRole() {
        // True only for the leftmost activation of its left chain, the one with no left neighbour.
        if (getMostLeftActivation().equals(this)) {
            return true;
        }
        return false;
    }

    /**
     * @return Y座標がもっとも小さい送信メッセージ
     */
    @Override
    public IMessagePresentation getTopestOutMessage() {
        IMessagePresentation topestmp = null;
        double tY = Double.MAX_VALUE;

        for (IMessagePresentation mp : (List<IMessagePresentation>) outMessages) {
            // Unlike getTopOutMessage there is no reference y: the smallest first-point y wins,
            // with ties going to the earlier message.
            Pnt2d[] mpPnts = mp.getAllPoints();
            double mpTopY = mpPnts[0].getY();

            if (mp.isBranchMessage() && !mp.canBeParentMessageOfBranch()) {
                continue;
            }
            if (tY > mpTopY) {
                tY = mpTopY;
                topestmp = mp;
            }
        }
        return topestmp;
    }

    /**
     * @return Y座標がもっとも小さい着信メッセージ（リターンメッセージを除く）
     */
    @Override
    public IMessagePresentation getTopestInMessage() {
        IMessagePresentation topestmp = null;
        double tY = Double.MAX_VALUE;

        // Return messages are skipped; the others compete on the y of their first point.
        for (IMessagePresentation mp : (List<IMessagePresentation>) inMessages) {
            Pnt2d[] mpPnts = mp.getAllPoints();
            double mpTopY = mpPnts[0].getY();
            if (!mp.isReturnMsgPresentation()) {
                if (tY > mpTopY) {
                    tY = mpTopY;
                    topestmp = mp;
                }
            }
        }
        return topestmp;
    }

    @Override
    public boolean isTargetApOfCreateMsg() {
        if (activator != null) {
            if (activator.isCreateMsg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSourceApOfCreateMsg() {
        // Decided by the topmost outgoing message alone: true when that message's model is a
        // create message.
        IMessagePresentation tm = getTopestOutMessage();
        if (tm != null) {
            UMessage msg = (UMessage) tm.getModel();
            if (msg != null && msg.isCreateMsg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTargetApOfDestroyMsg() {
        if (activator != null) {
            if (activator.isDestroyMsg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNumberOfLeftSelfAp() {
        int number = 0;
        // Counts self-message activators along the left chain, stopping at the activation with no
        // left neighbour, whose own activator is not counted. With this and its left neighbour A
        // both self-activated and A's left neighbour B ending the chain, the result is 2 whatever
        // B's activator is.
        ActivationPresentation __ap = this;

        while (__ap.getAllLeftActivation().size() != 0) {
            if (__ap.activator != null && __ap.activator.isSelfMsg()) {
                number++;
            }
            __ap = (ActivationPresentation) __ap.getAllLeftActivation().get(0);
        }
        return number;
    }

    @Override
    public int getNumberOfCallNode(IActivationPresentation sAp) {
        // Walks the activator chain from this toward sAp, counting synchronous links: this called
        // synchronously by A and A asynchronously by sAp gives 1. If the chain ends before
        // reaching sAp the count is dropped and 0 is returned.
        IActivationPresentation aap = this;
        List callMessages = new ArrayList();
        while (true) {
            IMessagePresentation mp = aap.getActivatorMp();
            if (mp == null) {
                break;
            }
            IActivationPresentation temp = (IActivationPresentation) mp.getSourcePresentation();
            if (!mp.getMessage().getAction().isAsynchronous()) {
                callMessages.add(mp);
            }
            if (temp.equals(sAp)) {
                return callMessages.size();
            } else {
                aap = temp;
            }
        }
        return 0;
    }

    @Override
    public int getNumberOfSelfCall(IActivationPresentation sAp) {
        // Same walk as getNumberOfCallNode, counting self-message links instead of synchronous
        // ones; 0 when sAp is never reached.
        IActivationPresentation aap = this;
        List callMessages = new ArrayList();
        while (true) {
            IMessagePresentation mp = aap.getActivatorMp();
            if (mp != null) {
                if (mp.isSelfMsgPresentation()) {
                    callMessages.add(mp);
                }
                IActivationPresentation temp = (IActivationPresentation) mp
                    .getSourcePresentation();
                if (temp.equals(sAp)) {
                    return callMessages.size();
                } else {
                    aap = temp;
                }
            } else {
                break;
            }
        }
        return 0;
    }

    @Override
    public void storeState(Hashtable hash) {
        // Keys are fixed strings shared with restoreState. Hashtable rejects null values, so the
        // IS_..._EXISTS flags record a missing activator or relatedTp instead of a null entry.
        hash.put("visibility", visibility);
        hash.put("doAutoResize", doAutoResize);
        if (activator != null) {
            hash.put("ACTIVATIOR", activator);
            hash.put("IS_ACTIVATIOR_EXISTS", Boolean.TRUE);
        } else {
            hash.put("IS_ACTIVATIOR_EXISTS", Boolean.FALSE);
        }
        if (inMessages != null) {
            hash.put("IncomeMessages", ClassChecks.copyList(inMessages));
        }
        if (outMessages != null) {
            hash.put("OutMessages", ClassChecks.copyList(outMessages));
        }
        if (leftActivationPs != null) {
            hash.put("LeftActivationPs", ClassChecks.copyList(leftActivationPs));
        }
        if (rightActivationPs != null) {
            hash.put("RightActivationPs", ClassChecks.copyList(rightActivationPs));
        }
        if (termPs != null) {
            // termPs has no existence flag: when it is null nothing is stored, and restoreState
            // then keeps whatever termPs the object already holds.
            hash.put("TerminationPs", (termPs));
        }
        if (relatedTp != null) {
            hash.put("relatedTp", relatedTp);
            hash.put("IS_relatedTp_EXISTS", Boolean.TRUE);
        } else {
            hash.put("IS_relatedTp_EXISTS", Boolean.FALSE);
        }

        super.storeState(hash);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Hashtable hash) {
        // Keys missing from the table leave their fields untouched; only the two Boolean flags can
        // set activator or relatedTp back to null, and they are read after the values, so a false
        // flag wins.
        setChanged();

        Object value = hash.get("visibility");
        if (value != null) {
            visibility = ((Boolean) value).booleanValue();
        }

        value = hash.get("doAutoResize");
        if (value != null) {
            doAutoResize = ((Boolean) value).booleanValue();
        }

        // activator
        value = hash.get("ACTIVATIOR");
        if (value != null) {
            activator = (UMessage) value;
        }
        if (hash.get("IS_ACTIVATIOR_EXISTS") != null) {
            if (!((Boolean) hash.get("IS_ACTIVATIOR_EXISTS")).booleanValue()) {
                activator = null;
            }
        }

        value = hash.get("IncomeMessages");
        if (value != null) {
            // The stored lists replace the live ones; observers registered for the previous right
            // list are left as they were.
            inMessages = ClassChecks.copyList((List) value);
        }

        value = hash.get("OutMessages");
        if (value != null) {
            outMessages = ClassChecks.copyList((List) value);
        }

        value = hash.get("LeftActivationPs");
        if (value != null) {
            leftActivationPs = ClassChecks.copyList((List) value);
        }

        value = hash.get("RightActivationPs");
        if (value != null) {
            rightActivationPs = ClassChecks.copyList((List) value);
        }

        value = hash.get("relatedTp");
        if (value != null) {
            relatedTp = (ITerminationPresentation) value;
        }

        value = hash.get("TerminationPs");
        if (value != null) {
            termPs = (ITerminationPresentation) value;
        }
        if (hash.get("IS_relatedTp_EXISTS") != null) {
            if (!((Boolean) hash.get("IS_relatedTp_EXISTS")).booleanValue()) {
                relatedTp = null;
            }
        }

        super.restoreState(hash);
    }

    // メッセージのリストは複製し、左右のアクティベーションは空にする
    @Override
    public Object clone() {
        // The clone gets its own message lists, and its neighbour lists start empty, so it is not
        // placed beside any activation until it is added again.
        ActivationPresentation ap = (ActivationPresentation) super.clone();
        ap.inMessages = ClassChecks.copyList(inMessages);
        ap.outMessages = ClassChecks.copyList(outMessages);

        ap.leftActivationPs = new ArrayList();
        ap.rightActivationPs = new ArrayList();

        return ap;
    }

    @Override
    public double getMinLimitY() {
        double result = 0.0;
        // getChainSourceAps builds a fresh list, so appending this changes no field. The result is
        // a lower bound for the top: the largest limit over this activation and its attached
        // senders whose father is a class role, starting from 0.
        List accountActivationVector = getChainSourceAps();
        accountActivationVector.add(this);

        for (Object o : accountActivationVector) {
            IActivationPresentation ap = (IActivationPresentation) o;
            if (ap.getFather() instanceof IClassifierRolePresentation) {
                // The case is chosen by the leftmost activation at each position: create target,
                // destroy target, or ordinary.
                if (ap.getMostLeftActivation().isTargetApOfCreateMsg()) {
                    result = getMinLimitYByCreateMsg(result, ap);
                } else if (ap.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                    result = getMinLimitYByDestroyMsg(result, ap);
                } else {
                    result = getMinLimitYByNormal(result, ap);
                }
            }
        }
        return result;
    }

    private double getMinLimitYByNormal(double result, IActivationPresentation ap) {
        IClassifierRolePresentation accountCR = (IClassifierRolePresentation) ap.getFather();

        if (accountCR == null) {
            return result;
        }

        IActivationPresentation apOfSource = accountCR.getTopestActivation();
        // Each self call between this and ap adds one self-message height, and a created
        // activation also adds half its class role box. The limit lies below the bottom of the
        // activation from getTopestActivation when that one was created, otherwise below the class
        // role box.
        double offset = this.getNumberOfSelfCall(ap) * MessagePresentation
            .getSelfMessageDefaultHeight();
        double y;

        if (apOfSource.isTargetApOfCreateMsg()) {
            if (this.isTargetApOfCreateMsg()) {
                offset += this.getFather().getHeight() / 2;
            }

            y = apOfSource.getMaxY() + offset;
        } else {
            if (this.isTargetApOfCreateMsg()) {
                offset += (this.getFather().getHeight()) / 2;
            }

            y = accountCR.getMaxY() + offset;
        }

        result = Math.max(result, y);
        return result;
    }

    private double getMinLimitYByDestroyMsg(double result, IActivationPresentation ap) {
        IClassifierRolePresentation accountCR = (IClassifierRolePresentation) ap.getFather();
        // For a lifeline ending in a destroy, the limit is the bottom of the activation from
        // getLowestMaxYNonDestroyActivation plus the self-call offset; nothing is added when there
        // is no such activation.
        IActivationPresentation apOfMaxNonDestroyAp = accountCR.getLowestMaxYNonDestroyActivation();

        if (apOfMaxNonDestroyAp != null) {
            double offset = this.getNumberOfSelfCall(ap) * MessagePresentation
                .getSelfMessageDefaultHeight();

            result = Math.max(result, apOfMaxNonDestroyAp.getMaxY() + offset);
        }
        return result;
    }

    private double getMinLimitYByCreateMsg(double result, IActivationPresentation ap) {
        IClassifierRolePresentation accountCR = (IClassifierRolePresentation) ap.getFather();
        // Self calls are counted up to ap's leftmost activation, and the limit lies below the
        // class role box plus that offset.
        double offset = this.getNumberOfSelfCall(ap.getMostLeftActivation()) * MessagePresentation
            .getSelfMessageDefaultHeight();

        if (this.isTargetApOfCreateMsg()) {
            offset += this.getFather().getHeight() / 2;
        }

        result = Math.max(result, accountCR.getMaxY() + offset);
        return result;
    }

    @Override
    public double getMinLimitMaxY() {
        // Upper bound starting at Double.MAX_VALUE, meaning no limit; senders past the first
        // asynchronous activator are excluded, so they add no constraint.
        double returnMaxY = Double.MAX_VALUE;
        List accountActivationVector = getChainSourceAps(false);
        accountActivationVector.add(this);

        for (Object o : accountActivationVector) {
            IActivationPresentation ap = (IActivationPresentation) o;
            if (ap.getFather() instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation accountCR = (IClassifierRolePresentation) ap
                    .getFather();

                if (ap.isTargetApOfDestroyMsg()
                    || ap.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                    // Destroyメッセージのターゲットの場合
                    IActivationPresentation apOfMaxGreatNonDestroyAp = accountCR
                        .getLowestMaxYNonDestroyActivation();
                    // Destroy-target lifelines cap the bound at the bottom of the non-destroy
                    // activation plus the self-call offset.
                    if (apOfMaxGreatNonDestroyAp != null) {
                        double offset = this.getNumberOfSelfCall(ap) * MessagePresentation
                            .getSelfMessageDefaultHeight();
                        returnMaxY = Math.min(returnMaxY, apOfMaxGreatNonDestroyAp.getMaxY() + offset);
                    }
                } else if (ap.isTargetApOfCreateMsg()) {
                    // A created activation may not go past the top of the first non-create
                    // activation on its class role.
                    IActivationPresentation apOfSource = accountCR.getTopestNonCreateActivation();
                    if (apOfSource != null) {
                        returnMaxY = Math.min(returnMaxY, apOfSource.getMinY());
                    }
                } else {
                    if (accountCR != null) {
                        IActivationPresentation apOfMin = accountCR
                            .getLowestMaxYActivation();
                        // Ordinary lifelines limit only when the activation from
                        // getLowestMaxYActivation is a destroy target: its top minus MIN_OFFSET
                        // per synchronous call between this and ap, e.g. top 400 with two calls
                        // gives 360.
                        double offset = this.getNumberOfCallNode(ap) * MIN_OFFSET;
                        if (apOfMin.isTargetApOfDestroyMsg()) {
                            returnMaxY = Math.min(returnMaxY, apOfMin.getMinY() - offset);
                        }
                    }
                }
            }
        }

        return returnMaxY;
    }

    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
        // defaultReadObject restores the fields; the steps after it rebuild what serialisation
        // does not carry.
        in.defaultReadObject();

        // copy from termPs
        if (termPs != null && relatedTp == null) {
            relatedTp = termPs;
        }
        // Observers are not saved: the right activations observe this one again (addRightActivation).
        for (Object ap : rightActivationPs) {
            addObserver((IActivationPresentation) ap);
        }
    }

    @Override
    public void setDepth(int depth) {
        super.setDepth(depth);
        // The message depth update runs only when AppContext.applicationContext is set, a father
        // exists and the diagram is an interaction diagram.
        if (AppContext.applicationContext != null && this.getFather() != null) {
            if (getDiagram() == null || !(getDiagram() instanceof UInteractionDiagram)) {
                return;
            }
            int minDepth = PresentationUtil.getMinDepth(getDiagram());
            List upList = getDiagram().getPresentations();
            for (int i = 0; i < upList.size(); i++) {
                if (upList.get(i) instanceof IMessagePresentation) {
                    IMessagePresentation mp = (IMessagePresentation) upList.get(i);
                    // Every message on the diagram is put one below the current minimum depth, so
                    // all arrows share a depth lower than any other presentation's. Messages
                    // observed by none of this activation's servers are then notified with a null
                    // argument.
                    mp.setDepth(minDepth - 1);

                    boolean isObserver = false;
                    for (Object observer : this.getServers()) {
                        List list = mp.getObservers();
                        if (list != null && list.contains(observer)) {
                            isObserver = true;
                            break;
                        }
                    }
                    if (!isObserver) {
                        mp.notifyObservers(null);
                    }
                }
            }
        }
    }

    @Override
    public double getMinLimitMaxY(IMessagePresentation[] adesMps) {
        // Same as getMinLimitMaxY, except that asynchronous senders are included and the lookups
        // receive adesMps; apOfMin may be null here and is checked.
        double returnMaxY = Double.MAX_VALUE;
        List accountActivationVector = getChainSourceAps();
        accountActivationVector.add(this);

        for (Object o : accountActivationVector) {
            IActivationPresentation ap = (IActivationPresentation) o;
            if (ap.getFather() instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation accountCR = (IClassifierRolePresentation) ap
                    .getFather();
                if (ap.isTargetApOfDestroyMsg()
                    || ap.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                    // Destroyメッセージのターゲットの場合
                    IActivationPresentation apOfMaxNonDestroyAp = accountCR
                        .getLowestMaxYNonDestroyActivation(adesMps);
                    if (apOfMaxNonDestroyAp != null) {
                        double offset = this.getNumberOfSelfCall(ap) * MessagePresentation
                            .getSelfMessageDefaultHeight();
                        returnMaxY = Math.min(returnMaxY, apOfMaxNonDestroyAp.getMaxY() + offset);
                    }
                } else if (ap.isTargetApOfCreateMsg()) {
                    IActivationPresentation apOfSource = accountCR
                        .getTopestNonCreateActivation(adesMps);
                    if (apOfSource != null) {
                        returnMaxY = Math.min(returnMaxY, apOfSource.getMinY());
                    }
                } else {
                    IActivationPresentation apOfMin = accountCR.getLowestMaxYActivation(adesMps);
                    double offset = this.getNumberOfCallNode(ap) * MIN_OFFSET;
                    if (apOfMin != null && apOfMin.isTargetApOfDestroyMsg()) {
                        returnMaxY = Math.min(returnMaxY, apOfMin.getMinY() - offset);
                    }
                }
            }
        }

        return returnMaxY;

    }

    @Override
    public boolean exclude(IMessagePresentation[] messagesInAdesBranch) {
        // True when any given message either ends here and is not a return, or starts here and
        // reports through needMoveSourceAp that its source must move with the group.
        for (int i = 0; i < messagesInAdesBranch.length; i++) {
            //タープゲットにつないでいるメッセージがリターンメッセージではないですか、またはソースにつないでいているメッセージ処理位置調整できますな場合
            if ((this == messagesInAdesBranch[i].getTargetPresentation()
                && !messagesInAdesBranch[i].isReturnMsgPresentation())
                || (this == messagesInAdesBranch[i].getSourcePresentation()
                && messagesInAdesBranch[i].needMoveSourceAp(Arrays.asList(messagesInAdesBranch))))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getResizeMaxY(IMessagePresentation[] excludedMps) {
        double maxY = getMinY() + DEFAULT_HEIGHT;
        for (IMessagePresentation outMsg : (List<IMessagePresentation>) outMessages) {
            double y = 0;
            if (outMsg.isReturnMsgPresentation()) {
                continue;
            }
            IActivationPresentation targetAp = (IActivationPresentation) outMsg
                .getTargetPresentation();
            if (targetAp == null) {
                continue;
            }
            if (targetAp.exclude(excludedMps)) {
                continue;
            }
            if (outMsg.getMessage().getAction().isAsynchronous()) {
                y = targetAp.getMinY();
            } else {
                y = MIN_OFFSET + targetAp.getMaxY();
            }

            maxY = Math.max(y, maxY);
        }
        return maxY;
    }

    @Override
    public ITerminationPresentation getTermPs() {
        return termPs;
    }

    @Override
    public void setTermPs(ITerminationPresentation termPs) {
        // Unlike most setters in this class, this one does not call setChanged.
        this.termPs = termPs;
    }

    @Override
    public void validate(JomtEntityStore cache) {
        // Each check reports through the error-message helpers and carries on; the parent class
        // checks run last.
        validateDiagram(cache);
        validateActivator(cache);
        validateRelatedTp(cache);
        validateTermPs();
        validateInMessage(cache);
        validateOutMessage(cache);
        validateLeftActivationPs(cache);
        validateRightActivationPs(cache);
        super.validate(cache);
    }

    private void validateDiagram(JomtEntityStore cache) {
        final UDiagram diagram = getDiagram();
        if (diagram != null) {
            if (!cache.contains(diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!diagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }

    private void validateActivator(JomtEntityStore cache) {
        final UMessage activator = getActivator();
        if (activator != null) {
            if (!cache.contains(activator)) {
                entityErrorMsg(this, "activator");
            }

            final List<UPresentation> presentations = activator.getPresentations();
            // Each presentation of the activator must list this activation among its servers;
            // meeting a TerminationPresentation ends the whole check, so presentations after it
            // are not examined. An activator without presentations is reported as a size error.
            if (presentations.size() != 0) {
                for (final UPresentation presentation : presentations) {
                    if (presentation instanceof TerminationPresentation) {
                        return;
                    }
                    if (!presentation.getServers().contains(this)) {
                        inverseErrorMsg(this, "activator");
                    }
                }
            } else if (presentations.size() == 0) {
                sizeErrorMsg(presentations, "activator");
            }
        }
    }

    private void validateRelatedTp(JomtEntityStore cache) {
        final ITerminationPresentation relatedTp = getRelatedTp();
        if (relatedTp != null) {
            if (!cache.contains(relatedTp)) {
                entityErrorMsg(this, "relatedTp");
            }
            // The termination presentation must point back to this activation.
            if (this != relatedTp.getRelatedAp()) {
                inverseErrorMsg(this, "relatedTp");
            }
        }

    }

    private void validateTermPs() {
        logger.debug("termPs = {}", getTermPs());
    }

    private void validateInMessage(JomtEntityStore cache) {
        for (final MessagePresentation message : (List<MessagePresentation>) getAllIncomeMessages()) {
            if (!cache.contains(message)) {
                entityErrorMsg(this, "inMessage");
            }
            // Each incoming message must be held in the entity store and must list this activation
            // among its servers.
            if (!message.getServers().contains(this)) {
                inverseErrorMsg(this, "inMessage");

            }
        }
    }

    private void validateOutMessage(JomtEntityStore cache) {
        for (final MessagePresentation message : (List<MessagePresentation>) getAllOutMessages()) {
            if (!cache.contains(message)) {
                entityErrorMsg(this, "outMessage");
            }
            if (!message.getServers().contains(this)) {
                inverseErrorMsg(this, "outMessage");
            }
        }
    }

    private void validateLeftActivationPs(JomtEntityStore cache) {
        final List<ActivationPresentation> allLeftActivation = this.getAllLeftActivation();

        // More than one left neighbour is reported, yet each is still checked for presence in the
        // store and for a matching right link.
        if (allLeftActivation.size() > 1) {
            sizeErrorMsg(allLeftActivation, "at most have one left activation");
        }

        for (final ActivationPresentation activation : allLeftActivation) {
            if (!cache.contains(activation)) {
                entityErrorMsg(this, "leftActivationPs");
            }
            if (!activation.getAllRightActivations().contains(this)) {
                inverseErrorMsg(this, "leftActivationPs");
            }
        }
    }

    private void validateRightActivationPs(JomtEntityStore cache) {
        for (final ActivationPresentation activation : (List<ActivationPresentation>) getAllRightActivations()) {
            if (!cache.contains(activation)) {
                entityErrorMsg(this, "rightActivationPs");
            }
            if (!activation.getAllLeftActivation().contains(this)) {
                inverseErrorMsg(this, "rightActivationPs");
            }
        }
    }

    @Override
    public void resetPReference(IUPresentation rp, IUPresentation np) {
        super.resetPReference(rp, np);
        // Identity comparison: only the exact presentation rp is replaced by np, in every position
        // where it occurs.
        for (int i = 0; i < inMessages.size(); i++) {
            if (inMessages.get(i) == rp) {
                inMessages.set(i, np);
            }
        }
        for (int i = 0; i < outMessages.size(); i++) {
            if (outMessages.get(i) == rp) {
                outMessages.set(i, np);
            }
        }
    }

    @Override
    public boolean isNormalActivationPresentation() {
        // Normal means the father is a class role; gates and detached activations are not normal
        // and use radius-based sizes.
        return (this.getFather() != null) && (getFather() instanceof IClassifierRolePresentation);
    }

    public boolean isGatePresentation() {
        // True for activations on frames or interaction uses, false when detached.
        if (this.getFather() != null) {
            return this.getFather() instanceof IFramePresentation ||
                this.getFather() instanceof IInteractionUsePresentation;
        }
        return false;
    }

    @Override
    public boolean isAllIncomeMsgsReturnMsg() {
        // An activation with no incoming messages also returns true.
        for (IMessagePresentation inMessage : (List<IMessagePresentation>) getAllIncomeMessages()) {
            if (!inMessage.isReturnMsgPresentation()) {
                return false;
            }
        }
        return true;
    }

    public double getDefaultRadius() {
        return DEFAULT_RADIUS;
    }

    @Override
    public IActivationPresentation getOppositeAp() {
        // Takes the first entry of getAllMessages, outgoing messages first, and returns its other
        // end; at least one message must be attached.
        IMessagePresentation msg = (IMessagePresentation) this.getAllMessages().get(0);
        return (msg.getSourcePresentation() == this ?
            (IActivationPresentation) msg.getTargetPresentation() :
            (IActivationPresentation) msg.getSourcePresentation());
    }

    @Override
    public void updateOppsiteGate() {
        IActivationPresentation oppoAp = this.getOppositeAp();
        if (!(oppoAp.getModel() instanceof UGate)) {
            return;
        }
        // Only an opposite gate whose first server is an interaction use triggers
        // updateGatesHorizontally(0).
        if (oppoAp.getServer(0) instanceof IInteractionUsePresentation) {
            IInteractionUsePresentation gate = (IInteractionUsePresentation) oppoAp.getServer(0);
            gate.updateGatesHorizontally(0);
        }
    }

    @Override
    public List getTargetAsynchronousAps() {
        List targetAsynchronousAps = new ArrayList();
        for (IMessagePresentation msg : (List<IMessagePresentation>) this.getAllOutMessages()) {
            // Return messages and synchronous calls are skipped; a target reached by several
            // asynchronous messages is listed once per message.
            if (msg.getMessage().isReturnMsg() || !msg.getMessage().getAction()
                .isAsynchronous()) {
                continue;
            }

            targetAsynchronousAps.add(IActivationPresentation.class
                .cast(msg.getTargetPresentation()));
        }
        return targetAsynchronousAps;
    }

    @Override
    public List getSelfMessageAps() {
        List selfMessageAps = new ArrayList();
        // Scans right neighbours in order and adds one for each incoming non-return message sent
        // from the same father, so a neighbour can appear more than once. The first message from
        // another lifeline ends the whole scan and returns what was found so far.
        for (IActivationPresentation ap : (List<IActivationPresentation>) this.getAllRightActivations()) {
            for (IMessagePresentation inmsg : (List<IMessagePresentation>) ap.getAllIncomeMessages()) {

                if (inmsg.isReturnMsgPresentation()) {
                    // リターンメッセージは対象外
                    continue;
                }

                IActivationPresentation lifelineAp = IActivationPresentation.class.cast(
                    inmsg.getSourcePresentation());

                if (lifelineAp.getFather().equals(this.getFather())) {
                    selfMessageAps.add(ap);
                } else {
                    return selfMessageAps;
                }
            }
        }
        return selfMessageAps;
    }

    @Override
    public void resetLocationX() {
        // With specifications shown the x is first set to the father's centre and resizeWidth(0,
        // 10) moves it 5 left; hidden, x starts 5 left and resizeWidth(10, 0) moves it 5 right.
        // Without a left neighbour the bar ends centred: 10 wide from 195 for centre 200, or zero
        // wide at 200.
        boolean isEs = USequenceDiagram.class.cast(diagram).isExecutionSpecificationVisible();
        if (isEs) {
            if (this.getAllLeftActivation().isEmpty()) {
                this.setLocation(new Pnt2d(this.getFather().getCenterX(),
                    this.getLocation().getY()));
            }
            resizeWidth(0, DEFAULT_WIDTH);
        } else {
            if (this.getAllLeftActivation().isEmpty()) {
                this.setLocation(
                    new Pnt2d(this.getFather().getCenterX() - DEFAULT_WIDTH / 2.0,
                        this.getLocation().getY()));
            }
            resizeWidth(DEFAULT_WIDTH, 0);
        }
    }

    @Override
    public boolean isNeedNestActivation(IUPresentation sender) {
        boolean isNeed = false;
        // The chain of class roles that called into this activation is built first; nesting is
        // needed when the sender, or the class role of a sending activation, is among them. Any
        // other sender type gives false.
        List chainCrps = this.getChainCRpsOfRelatedActivator(new ArrayList());

        if (sender instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation senderCrp = (IClassifierRolePresentation) sender;
            return chainCrps.contains(senderCrp);
        } else if (sender instanceof IActivationPresentation) {
            ILabelPresentation blendPres = ((IActivationPresentation) sender).getFather();
            if (blendPres instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation senderCrp = (IClassifierRolePresentation) blendPres;
                return chainCrps.contains(senderCrp);
            }
        }
        return isNeed;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Non-sequence diagrams skip all adjustments and go straight to the parent update; arg is
        // always passed on as null.
        getAllLeftActivation();
        getAllRightActivations();


        if (!(diagram instanceof USequenceDiagram)) {
            super.update(o, null);
            return;
        }

        boolean hasEs = ((USequenceDiagram) diagram).isExecutionSpecificationVisible();
        if (hasEs) {
            if (activator != null) {
                // Takes the depth of the activator's arrow on this same diagram, so the bar is
                // drawn at its message's depth.
                activator.getPresentations().forEach(element -> {
                    if (element instanceof IMessagePresentation &&
                        ((IMessagePresentation) element).getDiagram() == getDiagram()) {
                        int currentDepth = ((IMessagePresentation) element).getDepth();
                        if (getDepth() != currentDepth) {
                            setDepth(currentDepth);
                        }
                    }
                });
            }

            List leftAps = getAllLeftActivation();

            ILabelPresentation lifeline = getFather();

            /*
             shiftingのEssについて、正しく反映するための座標調整
             */
            if (!leftAps.isEmpty()) {
                // The last left neighbour on the same lifeline sets the x: this bar starts at its
                // right edge, so a neighbour at 195 that is 10 wide gives x 205.
                IActivationPresentation leftAp =
                    (IActivationPresentation) leftAps.get(leftAps.size() - 1);
                ILabelPresentation leftApLifeline = leftAp.getFather();
                if (lifeline == leftApLifeline) {
                    Pnt2d loc = this.getLocation();
                    double apWidth = leftAp.getWidth();
                    double apLocX = leftAp.getLocation().getX();
                    if (loc.getX() != apLocX + apWidth) {
                        setLocation(new Pnt2d(apLocX + apWidth, loc.getY()));
                    }
                }
            } else if (lifeline instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation crp = (IClassifierRolePresentation) lifeline;
                // With no left neighbour the bar is recentred on its class role: centre 200, width
                // 10 and minX 190 give a delta of 5, and moveRightActivationPs moves this bar and
                // its right neighbours 5 to the right.
                double delta = crp.getCenterX() - this.getWidth() / 2 - this.getMinX();

                if (delta != 0) {
                    moveRightActivationPs(new Vec2d(delta, 0));
                }
            }
        }
        super.update(o, null);
    }

    @Override
    public boolean isCreateMessageSourceChainAp(IUPresentation crp) {
        IActivationPresentation createApByCrp = getCreateMessageActivation(crp);
        // True when the create activation found for crp lists this activation among its chain
        // senders.
        return ((createApByCrp != null) && createApByCrp.getChainSourceAps()
            .contains(this)) ? true : false;
    }

    private IActivationPresentation getCreateMessageActivation(IUPresentation crp) {
        if (crp instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation classifierPre = (IClassifierRolePresentation) crp;
            return classifierPre.getCreateActivation();
        } else if (crp instanceof IActivationPresentation) {
            IActivationPresentation activationPre = (IActivationPresentation) crp;
            return activationPre.getSourceChainCreateMessageActivation();
        } else {
            return null;
        }
    }

    @Override
    public IActivationPresentation getSourceChainCreateMessageActivation() {
        // 同じクラスロール上の生成アクティベーションを優先する
        IActivationPresentation currentCreateApOfCrp = getCreateMessageActivationOnSameCR();
        if (currentCreateApOfCrp != null) {
            return currentCreateApOfCrp;
        }

        for (Object ap : getChainSourceAps()) {
            if (ap instanceof IActivationPresentation) {
                IActivationPresentation activation = (IActivationPresentation) ap;
                currentCreateApOfCrp = activation.getCreateMessageActivationOnSameCR();
                if (currentCreateApOfCrp != null) {
                    return currentCreateApOfCrp;
                }
            }
        }

        return null;
    }

    @Override
    public IActivationPresentation getCreateMessageActivationOnSameCR() {
        // クラスロールの生成アクティベーションを返す
        if (this.getFather() instanceof IClassifierRolePresentation) {
            // Returns the class role's create activation, or null when the father is not a class
            // role or has none.
            IClassifierRolePresentation crpOfCreatingActivation =
                (IClassifierRolePresentation) this.getFather();
            IActivationPresentation currentCreateApOfCrp =
                crpOfCreatingActivation.getCreateActivation();
            if (currentCreateApOfCrp != null) {
                return currentCreateApOfCrp;
            }
        }

        return null;
    }
}
