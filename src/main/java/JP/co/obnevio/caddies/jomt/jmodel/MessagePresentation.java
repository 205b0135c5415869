/*
 * Draws a sequence-diagram message between two end presentations (activations, lifelines or
 * frames), builds its label from the linked UMessage, and sorts it into return, create, destroy,
 * lost, found, self or normal kinds. End positions are kept as fractions of each end rectangle's
 * height. Moving an end turns an absolute y into a fraction, then resetTargetEnd pulls the target
 * to the same height so the line stays horizontal. Branch messages share their parent's start
 * point, and parent and child lists are kept paired by calls on both sides. Label flags, index and
 * branch lists go through storeState/restoreState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * シーケンス図のメッセージ。送信側と受信側の活性区間（またはライフライン、図枠）を結びます。
 * 分岐メッセージは親のメッセージと同じ始点から出ます。
 */
public class MessagePresentation extends BinaryRelationPresentation implements IMessagePresentation {

	static final long serialVersionUID = 4125860233581064417L;

	/** 自己メッセージの、活性区間の左端から折り返しまでの幅 */
	private static final double SELF_MESSAGE_DEFAULT_WIDTH = 30;

	/** 自己メッセージの行きと帰りの高さの差 */
	private static final double SELF_MESSAGE_DEFAULT_HEIGHT = 20;

	/** 分岐メッセージどうしの高さの差 */
	private static final double BRANCH_MESSAGE_DEFAULT_HEIGHT = 20;

	/** 消失・出現メッセージの既定の長さ */
	private static final double DEFAULT_WIDTH = 80;

	/** 図枠の左右の辺にあるとみなす許容幅 */
	private static final double FRAME_TOLERANCE = 1.0;

	/** このメッセージから分かれたメッセージ */
	protected List branchMessages = new ArrayList();

	/** このメッセージが分かれ出た元のメッセージ */
	protected List branchParentMessages = new ArrayList();

	/** 通し番号（"1.2" など） */
	protected String index = "";

	/**
	 * When true, getName adds the parameter list in parentheses, but only for a non-empty name
	 * with an operation.
	 */
	protected boolean parameterVisibility = true;

	/**
	 * When true, each parameter is followed by " : " and its type name, if the type and its name
	 * exist.
	 */
	protected boolean parameterTypeVisibility = true;

	/**
	 * When true, each parameter is prefixed with its kind, trimmed and lower-cased; off by
	 * default.
	 */
	protected boolean parameterDirectionKindVisibility = false;

	/**
	 * When true, " : " and the return value are appended; with no return value on the message, the
	 * operation's alias return type is used.
	 */
	protected boolean returnValueVisibility = true;

	/**
	 * When true and the label is not empty, the return value variable is put in front as "var = ".
	 */
	protected boolean returnValueVariableVisibility = true;

	public MessagePresentation() {
	}

	public static double getSelfMessageDefaultWidth() {
		return SELF_MESSAGE_DEFAULT_WIDTH;
	}

	public static double getSelfMessageDefaultHeight() {
		return SELF_MESSAGE_DEFAULT_HEIGHT;
	}

	public static double getBranchMessageDefaultHeight() {
		return BRANCH_MESSAGE_DEFAULT_HEIGHT;
	}

	@Override
	public UMessage getMessage() {
		// Null when there is no model or it is not a UMessage, so the kind checks below test for
		// null first.
		return model instanceof UMessage ? (UMessage) model : null;
	}

	// ---- label ----

	/**
	 * 表示名: [ガード] 戻り値変数 = 操作名(引数) : 戻り値。
	 */
	@Override
	public String getName() {
		UMessage msg = getMessage();
		if (msg == null || msg.getAction() == null) {
			return "";
		}
		UAction act = msg.getAction();
		UOperation op = act.getOperation();
		// Prefers the operation's name; an action with no operation shows its own name and never
		// gets parentheses.
		String name = op != null ? op.getNameString() : act.getNameString();
		StringBuilder sb = new StringBuilder(name == null ? "" : name);
		if (parameterVisibility && sb.length() > 0 && op != null) {
			sb.append('(').append(getParameterString(op)).append(')');
		}
		String var = msg.getReturnValueVariable();
		if (returnValueVariableVisibility && var != null && var.length() > 0 && sb.length() > 0) {
			// The variable goes in front only after the parameters are added, e.g. variable r and
			// get(id : int) give "r = get(id : int)".
			sb.insert(0, var + " = ");
		}
		String ret = msg.getReturnValue();
		if (ret == null || ret.length() == 0) {
			ret = ClassifierPresentationUtil.getAliasReturnType(op);
		}
		if (returnValueVisibility && ret.length() > 0) {
			sb.append(" : ").append(ret);
		}
		// The guard is inserted last so it ends up first: guard x>0, variable r, get(id : int)
		// returning int gives "[x>0] r = get(id : int) : int".
		if (msg.getGuard() != null && msg.getGuard().getNameString() != null
				&& msg.getGuard().getNameString().length() > 0) {
			sb.insert(0, "[" + msg.getGuard().getNameString() + "] ");
		}
		return sb.toString();
	}

	/**
	 * Joins the non-return parameters; ", " is written only once something is already in the
	 * buffer, so the first parameter has no leading comma.
	 */
	private String getParameterString(UOperation op) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = op.getParameters().iterator(); it.hasNext();) {
			UParameter p = (UParameter) it.next();
			// Return-kind parameters are left out because the return type is shown after the
			// parentheses instead.
			if (p.getKind() != null && "RETURN".equals(p.getKind().toString())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			if (parameterDirectionKindVisibility && p.getKind() != null) {
				// A kind whose string form is "INOUT" would show as "inout x".
				sb.append(p.getKind().toString().trim().toLowerCase()).append(' ');
			}
			sb.append(p.getNameString() == null ? "" : p.getNameString());
			if (parameterTypeVisibility && p.getType() != null && p.getType().getNameString() != null) {
				sb.append(" : ").append(p.getType().getNameString());
			}
		}
		return sb.toString();
	}

	public void setParameterVisibility(boolean visibility) {
		// Nothing happens when the flag already has this value; otherwise the change is marked and
		// the name label is refreshed for the new text. The four setters below follow the same
		// pattern.
		if (parameterVisibility != visibility) {
			setChanged();
			parameterVisibility = visibility;
			updateNamePresentation();
		}
	}

	public void setParameterTypeVisibility(boolean visibility) {
		if (parameterTypeVisibility != visibility) {
			setChanged();
			parameterTypeVisibility = visibility;
			updateNamePresentation();
		}
	}

	public void setParameterDirectionKindVisibility(boolean visibility) {
		if (parameterDirectionKindVisibility != visibility) {
			setChanged();
			parameterDirectionKindVisibility = visibility;
			updateNamePresentation();
		}
	}

	public void setReturnValueVisibility(boolean visibility) {
		if (returnValueVisibility != visibility) {
			setChanged();
			returnValueVisibility = visibility;
			updateNamePresentation();
		}
	}

	public void setReturnValueVariableVisibility(boolean visibility) {
		if (returnValueVariableVisibility != visibility) {
			setChanged();
			returnValueVariableVisibility = visibility;
			updateNamePresentation();
		}
	}

	@Override
	public void setIndex(String index) {
		// Unlike the visibility setters, this marks a change even for the same value and does not
		// refresh the label; null is stored as "".
		setChanged();
		this.index = index == null ? "" : index;
	}

	@Override
	public String getIndex() {
		return index;
	}

	/**
	 * 名前のラベルの幅に余白を加えた幅（消失・出現メッセージの既定の長さ以上）。
	 */
	@Override
	public double getDefaultWidth() {
		// With no name label the width is 0 and the result is DEFAULT_WIDTH; a label 100 wide
		// gives 100 + 2 * NAME_OFFSET when that is above 80.
		double w = namePresentation == null ? 0 : namePresentation.getWidth() + 2 * NAME_OFFSET;
		return Math.max(DEFAULT_WIDTH, w);
	}

	// ---- kinds ----

	@Override
	public boolean isReturnMsgPresentation() {
		UMessage m = getMessage();
		return m != null && m.isReturnMsg();
	}

	@Override
	public boolean isCreateMsgPresentation() {
		UMessage m = getMessage();
		return m != null && m.isCreateMsg();
	}

	@Override
	public boolean isDestroyMsgPresentation() {
		UMessage m = getMessage();
		return m != null && m.isDestroyMsg();
	}

	/** 受信側の無いメッセージ。 */
	@Override
	public boolean isLostMsgPresentation() {
		// A message with neither end is neither lost nor found.
		return getSourcePresentation() != null && getTargetPresentation() == null;
	}

	/** 送信側の無いメッセージ。 */
	@Override
	public boolean isFoundMsgPresentation() {
		return getSourcePresentation() == null && getTargetPresentation() != null;
	}

	/** 同じライフラインに戻るメッセージ。 */
	@Override
	public boolean isSelfMsgPresentation() {
		IUPresentation s = getSourcePresentation();
		IUPresentation t = getTargetPresentation();
		if (s == null || t == null) {
			return false;
		}
		// Either both ends are the same presentation or they share a lifeline; the non-null check
		// stops two ends that both map to null, such as frames, from counting as self.
		return s == t || getLifeline(s) != null && getLifeline(s) == getLifeline(t);
	}

	/**
	 * An activation maps to its father, a classifier role to itself, and anything else to null.
	 */
	private static IUPresentation getLifeline(IUPresentation p) {
		if (p instanceof IActivationPresentation) {
			return ((IActivationPresentation) p).getFather();
		}
		return p instanceof IClassifierRolePresentation ? p : null;
	}

	@Override
	public boolean isNormalMsgPresentation() {
		// Normal means no other kind applies; lost, found and self depend on the ends, the rest on
		// the model.
		return !isReturnMsgPresentation() && !isCreateMsgPresentation()
				&& !isDestroyMsgPresentation() && !isLostMsgPresentation()
				&& !isFoundMsgPresentation() && !isSelfMsgPresentation();
	}

	/**
	 * 逆向きのメッセージ（終点が始点より左にあるもの。自己メッセージでは折り返しが活性区間の左にあるもの）。
	 */
	@Override
	public boolean isReserveMessage() {
		// For a self message, the first bend point is compared with the source end's x, and with
		// no points the message is not reversed; otherwise the target left of the source, e.g.
		// source 200 and target 120, is reversed.
		Pnt2d[] pts = getPointsForJudge();
		if (isSelfMsgPresentation()) {
			return points.length > 0 && points[0].x < pts[0].x;
		}
		return pts[1].x < pts[0].x;
	}

	@Override
	public boolean isLeftFrameMessage() {
		return isFrameMessageAt(true);
	}

	@Override
	public boolean isRightFrameMessage() {
		return isFrameMessageAt(false);
	}

	/**
	 * pts[i] pairs with ends[i] because getPointsForJudge returns source then target. A frame end
	 * counts when within FRAME_TOLERANCE of the chosen edge: x 100.6 against an edge at 100
	 * passes, 101.5 fails.
	 */
	private boolean isFrameMessageAt(boolean left) {
		Pnt2d[] pts = getPointsForJudge();
		IUPresentation[] ends = {getSourcePresentation(), getTargetPresentation()};
		for (int i = 0; i < ends.length; i++) {
			if (ends[i] instanceof IFramePresentation) {
				Rectangle2d r = ((IFramePresentation) ends[i]).getRect();
				double edge = left ? r.getMinX() : r.getMaxX();
				if (Math.abs(pts[i].x - edge) <= FRAME_TOLERANCE) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- points ----

	/**
	 * 生成メッセージは、生成されたライフラインの頭に届きます。
	 */
	@Override
	public Rectangle2d getTargetRect() {
		// A create message whose target activation has a father uses the father's rectangle.
		IUPresentation t = getTargetPresentation();
		if (isCreateMsgPresentation() && t instanceof IActivationPresentation
				&& ((IActivationPresentation) t).getFather() != null) {
			return getRectOf(((IActivationPresentation) t).getFather());
		}
		return super.getTargetRect();
	}

	/**
	 * 判定に使う始点と終点。
	 */
	@Override
	public Pnt2d[] getPointsForJudge() {
		return new Pnt2d[] {getSourceEndPnt(), getTargetEndPnt()};
	}

	@Override
	public Pnt2d getTopPoint() {
		return extremeY(true);
	}

	@Override
	public Pnt2d getBottomPoint() {
		return extremeY(false);
	}

	/**
	 * Uses the outer points when there are any, else the two end points; ties keep the earlier
	 * point because only a strictly higher or lower y replaces it. The result is a new point, so
	 * changing it leaves the stored points as they are.
	 */
	private Pnt2d extremeY(boolean top) {
		Pnt2d[] pts = outerPoints.length > 0 ? outerPoints : getPointsForJudge();
		Pnt2d best = pts[0];
		for (int i = 1; i < pts.length; i++) {
			if (top ? pts[i].y < best.y : pts[i].y > best.y) {
				best = pts[i];
			}
		}
		return new Pnt2d(best.x, best.y);
	}

	/**
	 * 自己メッセージでない線は、受信側の端を送信側の端と同じ高さに置き直します（水平な線）。
	 */
	@Override
	public void resetTargetEnd() {
		// Self, lost and found messages keep their target end.
		if (isSelfMsgPresentation() || getSourcePresentation() == null
				|| getTargetPresentation() == null) {
			return;
		}
		Rectangle2d tar = getTargetRect();
		// A zero-height target would divide by zero, so the end is left as it is.
		if (tar.height <= 0) {
			return;
		}
		// Source y 150 against a target at y 100 with height 200 gives 0.25; y 50 clamps to 0 and
		// y 400 clamps to 1.
		double y = getPntOnRect(getSourceRect(), sourceEndX, sourceEndY).y;
		double ry = Math.max(0, Math.min(1, (y - tar.y) / tar.height));
		if (ry != targetEndY) {
			setTargetEnd(targetEndX, ry);
		}
		// Points are recomputed even when the fraction did not change.
		updatePoints();
	}

	/**
	 * 送信側の端を高さ startY に置き直し、受信側の端も合わせます。
	 */
	@Override
	public void changeSourceEnd(double startY) {
		// startY is absolute; it becomes a clamped fraction of the source rectangle, then the
		// target end follows, so both ends move to the new height.
		Rectangle2d src = getSourceRect();
		if (src.height <= 0) {
			return;
		}
		setSourceEnd(sourceEndX, Math.max(0, Math.min(1, (startY - src.y) / src.height)));
		resetTargetEnd();
	}

	/**
	 * 分岐メッセージの送信側の端を、このメッセージの送信側の端と同じ高さにします。
	 */
	@Override
	public void changeAllBranchSourceEnd() {
		// The height is read once from this message's source end; the loop runs over a copy so the
		// list cannot change under it.
		double y = getPntOnRect(getSourceRect(), sourceEndX, sourceEndY).y;
		for (Iterator it = new ArrayList(branchMessages).iterator(); it.hasNext();) {
			IMessagePresentation b = (IMessagePresentation) it.next();
			b.changeSourceEnd(y);
		}
	}

	/**
	 * 分岐メッセージの外周の始点を親と同じ点にします。
	 */
	@Override
	public void correctOuterPntsOfBranchMsg() {
		// Only a branch child has a parent, and the first parent's source end is the shared start;
		// with no outer points nothing changes.
		if (branchParentMessages.isEmpty()) {
			return;
		}
		IMessagePresentation parent = (IMessagePresentation) branchParentMessages.get(0);
		Pnt2d start = parent.getSourceEndPnt();
		if (outerPoints.length > 0) {
			setChanged();
			outerPoints[0] = new Pnt2d(start.x, start.y);
		}
	}

	// ---- branches ----

	@Override
	public void addBrachMessage(IMessagePresentation message) {
		// Null and duplicates are ignored, so each child appears once. The child side is recorded
		// by addBrachParentMessage, and resetRelationOfBranchMsg undoes both sides.
		if (message == null || branchMessages.contains(message)) {
			return;
		}
		setChanged();
		branchMessages.add(message);
	}

	@Override
	public void removeBrachMessage(IMessagePresentation message) {
		if (branchMessages.contains(message)) {
			setChanged();
			branchMessages.remove(message);
		}
	}

	@Override
	public void removeAllBrachMessage() {
		if (!branchMessages.isEmpty()) {
			setChanged();
			branchMessages.clear();
		}
	}

	@Override
	public List getAllBrachMessage() {
		// Returns the live list, so changes made through it skip setChanged.
		return branchMessages;
	}

	/**
	 * このメッセージと分岐メッセージを、受信側の端の高さの順に並べたもの。
	 */
	@Override
	public List getSortBranchMessage() {
		// This message is included. Ascending target y puts the highest arrival first: targets at
		// 300, 120 and 200 give the order 120, 200, 300.
		List list = new ArrayList();
		list.add(this);
		list.addAll(branchMessages);
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((IMessagePresentation) a).getTargetEndPnt().y,
						((IMessagePresentation) b).getTargetEndPnt().y);
			}
		});
		return list;
	}

	@Override
	public void addBrachParentMessage(IMessagePresentation message) {
		if (message == null || branchParentMessages.contains(message)) {
			return;
		}
		setChanged();
		branchParentMessages.add(message);
	}

	@Override
	public void removeBrachParentMessage(IMessagePresentation message) {
		if (branchParentMessages.contains(message)) {
			setChanged();
			branchParentMessages.remove(message);
		}
	}

	@Override
	public void removeAllBrachParentMessage() {
		if (!branchParentMessages.isEmpty()) {
			setChanged();
			branchParentMessages.clear();
		}
	}

	@Override
	public List getAllBrachParentMessage() {
		return branchParentMessages;
	}

	/**
	 * 親のメッセージから外れます（親の分岐からも外します）。
	 */
	@Override
	public void resetBranchParent() {
		// Each parent drops this child first, over a copy because the parent list is cleared
		// afterwards.
		for (Iterator it = new ArrayList(branchParentMessages).iterator(); it.hasNext();) {
			((IMessagePresentation) it.next()).removeBrachMessage(this);
		}
		removeAllBrachParentMessage();
	}

	/**
	 * 分岐の親子関係をすべて解きます。
	 */
	@Override
	public void resetRelationOfBranchMsg() {
		// Parents forget this child, then each child forgets this parent, then the child list is
		// cleared, leaving no link in either direction.
		resetBranchParent();
		for (Iterator it = new ArrayList(branchMessages).iterator(); it.hasNext();) {
			((IMessagePresentation) it.next()).removeBrachParentMessage(this);
		}
		removeAllBrachMessage();
	}

	@Override
	public boolean hasBranchMessage() {
		return !branchMessages.isEmpty();
	}

	/** 分岐の親か子であるか。 */
	@Override
	public boolean isBranchMessage() {
		return hasBranchMessage() || !branchParentMessages.isEmpty();
	}

	/** 分岐の親になれるか（他のメッセージから分かれたものではない呼び出しのメッセージ）。 */
	@Override
	public boolean canBeParentMessageOfBranch() {
		// A branch child, return message or self message cannot be a parent, so no branch child
		// can itself be a parent.
		return branchParentMessages.isEmpty() && !isReturnMsgPresentation()
				&& !isSelfMsgPresentation();
	}

	// ---- activations ----

	/**
	 * 送信側の活性区間を起動したメッセージが list にあれば、その活性区間も一緒に動かす必要があります。
	 */
	@Override
	public boolean needMoveSourceAp(List allBranchMsgs) {
		return isActivatedBy(getSourcePresentation(), allBranchMsgs);
	}

	@Override
	public boolean needMoveSourceAp() {
		// This message and all its branches are checked together, since they move as one group.
		List list = new ArrayList(branchMessages);
		list.add(this);
		return needMoveSourceAp(list);
	}

	/**
	 * 受信側の活性区間を起動したメッセージが list にあれば、その活性区間も一緒に動かす必要があります。
	 */
	@Override
	public boolean needMoveTargetAp(List allBranchMsgs) {
		return isActivatedBy(getTargetPresentation(), allBranchMsgs);
	}

	/**
	 * True only when p is an activation whose activator is in messages; other ends or a null list
	 * give false.
	 */
	private static boolean isActivatedBy(IUPresentation p, List messages) {
		if (!(p instanceof IActivationPresentation) || messages == null) {
			return false;
		}
		IMessagePresentation activator = ((IActivationPresentation) p).getActivatorMp();
		return activator != null && messages.contains(activator);
	}

	/**
	 * このメッセージを起動したメッセージ（戻りメッセージでは、戻る元の呼び出し）の、同じ図の図要素。
	 */
	@Override
	public IMessagePresentation getActivatorPs() {
		// A message may be shown on several diagrams, so the activator's first presentation on
		// this diagram is taken; null when there is no activator or none is on this diagram.
		UMessage m = getMessage();
		UMessage activator = m == null ? null : m.getActivator();
		if (activator == null) {
			return null;
		}
		for (Iterator it = activator.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IMessagePresentation
					&& ((IMessagePresentation) p).getDiagram() == getDiagram()) {
				return (IMessagePresentation) p;
			}
		}
		return null;
	}

	/**
	 * このメッセージへの戻りメッセージ。無ければ null。
	 */
	@Override
	public IMessagePresentation getReturnMsg() {
		IUPresentation t = getTargetPresentation();
		if (!(t instanceof IActivationPresentation)) {
			return null;
		}
		// Looks among the target activation's outgoing messages for a return whose activator
		// presentation is this message, leaving this message out.
		for (Iterator it = ((IActivationPresentation) t).getAllOutMessages().iterator(); it.hasNext();) {
			IMessagePresentation mp = (IMessagePresentation) it.next();
			if (mp != this && mp.isReturnMsgPresentation() && mp.getActivatorPs() == this) {
				return mp;
			}
		}
		return null;
	}

	/**
	 * 受信側の活性区間から送られる呼び出し（戻りメッセージを除く）。
	 */
	@Override
	public List getSubMessages() {
		// Empty when the target is not an activation.
		List result = new ArrayList();
		IUPresentation t = getTargetPresentation();
		if (t instanceof IActivationPresentation) {
			for (Iterator it = ((IActivationPresentation) t).getAllOutMessages().iterator(); it.hasNext();) {
				IMessagePresentation mp = (IMessagePresentation) it.next();
				if (mp != this && !mp.isReturnMsgPresentation()) {
					result.add(mp);
				}
			}
		}
		return result;
	}

	/**
	 * activation の反対側の端の活性区間。activation がこのメッセージの端でなければ null。
	 */
	@Override
	public IActivationPresentation getOppositeActivation(IActivationPresentation activation) {
		// Compared by identity; when both ends are the same activation, the source test matches
		// first and that same activation comes back.
		IUPresentation other = null;
		if (activation == getSourcePresentation()) {
			other = getTargetPresentation();
		} else if (activation == getTargetPresentation()) {
			other = getSourcePresentation();
		}
		return other instanceof IActivationPresentation ? (IActivationPresentation) other : null;
	}

	/**
	 * 始点と終点の間（両端を含む）にライフラインがあるクラスロールの図要素。
	 */
	@Override
	public Set getClassifierRolesOn() {
		Set result = new HashSet();
		UDiagram d = getDiagram();
		if (d == null) {
			return result;
		}
		// The range is inclusive and independent of direction: ends at 300 and 100 cover 100..300,
		// and a lifeline exactly at 100 is included.
		Pnt2d[] pts = getPointsForJudge();
		double min = Math.min(pts[0].x, pts[1].x);
		double max = Math.max(pts[0].x, pts[1].x);
		for (Iterator it = d.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof IClassifierRolePresentation) {
				double x = ((IClassifierRolePresentation) p).getLifelineLocX();
				if (x >= min && x <= max) {
					result.add(p);
				}
			}
		}
		return result;
	}

	// ---- interaction uses ----

	/**
	 * このメッセージにかかわる相互作用の利用。
	 */
	@Override
	public List getRelatedInteractionUse() {
		List result = new ArrayList();
		for (Iterator it = getInteractionUses().iterator(); it.hasNext();) {
			IInteractionUsePresentation iu = (IInteractionUsePresentation) it.next();
			if (iu.getAllRelatedMessages().contains(this)) {
				result.add(iu);
			}
		}
		return result;
	}

	/** このメッセージが一番上のメッセージである相互作用の利用。 */
	@Override
	public List getTopMessageInteractionUses() {
		List result = new ArrayList();
		for (Iterator it = getInteractionUses().iterator(); it.hasNext();) {
			IInteractionUsePresentation iu = (IInteractionUsePresentation) it.next();
			// Identity test, as in getBottomMessageInteractionUses.
			if (iu.getTopMessage() == this) {
				result.add(iu);
			}
		}
		return result;
	}

	/** このメッセージが一番下のメッセージである相互作用の利用。 */
	@Override
	public List getBottomMessageInteractionUses() {
		List result = new ArrayList();
		for (Iterator it = getInteractionUses().iterator(); it.hasNext();) {
			IInteractionUsePresentation iu = (IInteractionUsePresentation) it.next();
			if (iu.getBottomMessage() == this) {
				result.add(iu);
			}
		}
		return result;
	}

	/**
	 * With no diagram the list is empty, so the three lookups above return empty lists.
	 */
	private List getInteractionUses() {
		List result = new ArrayList();
		UDiagram d = getDiagram();
		if (d != null) {
			for (Iterator it = d.getPresentations().iterator(); it.hasNext();) {
				Object p = it.next();
				if (p instanceof IInteractionUsePresentation) {
					result.add(p);
				}
			}
		}
		return result;
	}

	// ---- removal, StateEditable ----

	/**
	 * 削除するとき、分岐の親子関係を解きます。
	 */
	@Override
	public void remove() {
		// Branch links are undone before the superclass removal, so no parent or child still
		// points at the deleted message.
		resetRelationOfBranchMsg();
		super.remove();
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Lists are stored as copies so later edits do not change the saved state.
		state.put("branchMessages", new ArrayList(branchMessages));
		state.put("branchParentMessages", new ArrayList(branchParentMessages));
		state.put("index", index);
		state.put("parameterVisibility", Boolean.valueOf(parameterVisibility));
		state.put("parameterTypeVisibility", Boolean.valueOf(parameterTypeVisibility));
		state.put("parameterDirectionKindVisibility", Boolean.valueOf(parameterDirectionKindVisibility));
		state.put("returnValueVisibility", Boolean.valueOf(returnValueVisibility));
		state.put("returnValueVariableVisibility", Boolean.valueOf(returnValueVariableVisibility));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Each value is restored only when its key is present, otherwise the current value stays;
		// lists are copied again so the snapshot is not shared with the field.
		if ((v = state.get("branchMessages")) != null) {
			branchMessages = new ArrayList((List) v);
		}
		if ((v = state.get("branchParentMessages")) != null) {
			branchParentMessages = new ArrayList((List) v);
		}
		if ((v = state.get("index")) != null) {
			index = (String) v;
		}
		if ((v = state.get("parameterVisibility")) != null) {
			parameterVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("parameterTypeVisibility")) != null) {
			parameterTypeVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("parameterDirectionKindVisibility")) != null) {
			parameterDirectionKindVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("returnValueVisibility")) != null) {
			returnValueVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("returnValueVariableVisibility")) != null) {
			returnValueVariableVisibility = ((Boolean) v).booleanValue();
		}
	}

	@Override
	public Object clone() {
		// The copy starts with fresh, empty branch lists and so has no branch relations and shares
		// no list with the original.
		MessagePresentation copy = (MessagePresentation) super.clone();
		copy.branchMessages = new ArrayList();
		copy.branchParentMessages = new ArrayList();
		return copy;
	}
}
