/*
 * Re-attaches one end of a message in a sequence diagram to whatever it is dropped on: a lifeline,
 * an activation, a frame, an interaction use, or empty space (null). Callers set the message,
 * diagram, drop point, drop target and direction through the setters, then call execute. execute
 * first runs checks against terminations, create and destroy messages, nested calls and
 * interaction-use coverage. It then opens a store transaction, builds or reuses an activation for
 * the moved end, moves branch and return messages onto it, and detaches the message from the old
 * activation. Finally it re-lays out dependent activations, lifelines, message ordering and
 * combined-fragment operand membership. Every helper reads the same fields, so those fields must
 * not change while execute runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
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
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * メッセージ端点移動コマンドクラス。
 */
public class MoveMessageTerminalPointCommand extends BaseCommand {
	
	/**
	 * The message whose end is being moved. execute returns without doing anything while this is
	 * null, and almost every helper reads it, including its branch messages and its return
	 * message.
	 */
	protected IMessagePresentation messagePresentation = null;
	/**
	 * The element the moved end is dropped on. It may be a classifier role, an activation, a
	 * frame, an interaction use, or null. With null, a free-standing activation is created and the
	 * model sender or receiver is set to null.
	 */
	protected IUPresentation endPresentation = null;
	/**
	 * Only a USequenceDiagram is handled; for any other diagram, execute returns before touching
	 * the model.
	 */
	protected UDiagram diagram;
	/**
	 * Drop position of the moved end. Its y places new source activations and branch targets, and
	 * when moving the source it is also the height checked against terminations.
	 */
	protected Pnt2d point;
	protected ICombinedFragmentPresentation combinedFragment = null;
	/**
	 * True when the sending end is re-attached (createSourceActivation path); false when the
	 * receiving end is re-attached (createTargetActivation or createChainedTargetActivation path).
	 */
	protected boolean fromTarget = false;
	
    /**
     * 移動対象メッセージが存在する図をセットします。
     * @param diagram 対象メッセージが存在する図。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }
    
    /**
     * 移動後の対象メッセージ終端位置をセットします。
     * @param point 移動後の対象メッセージ終端位置。
     */
    public void setPoint(Pnt2d point) {
        this.point = point;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void execute() {        
    	// The outer try reports any exception through ErrorReporter instead of propagating it.
    	// This includes exceptions rethrown by the inner catch after the transaction was rolled
    	// back.
    	try {
			// The store of the current project is where the transaction is opened; without it
			// nothing can be recorded, so the command quits silently.
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;
			if (messagePresentation == null || store == null
					|| !(diagram instanceof USequenceDiagram)) {
				return;
			}

			// A missing drop point also ends the command silently, before prepare or any
			// validation runs.
			if (point == null) {
				return;
			}

			// prepare is an overridable hook that is empty in this class. It runs before every
			// validation, so an override can fill in state those checks read.
			prepare();
			// 終端よりも下に送ろうとしているかチェックする
			if (isBlockedByTermination()) {
				ErrorReporter.showError("uml",
						"message_cannot_below_termination.message");
				return;
			}

			// 生成メッセージよりも上に送ろうとしているかチェックする
			if (isCreateTooLow(endPresentation)) {
				ErrorReporter.showError("uml", "create_message_top.message");
				return;
			}

			// When the receiving end moves, the new receiver must not already be reached by a
			// non-return call anywhere in the current target's outgoing call tree.
			if (!fromTarget) {
				// 送信先のライフライン上にネストされたアクティベーションを含んでいないことが条件
				if (hasNestedSendTo((IActivationPresentation) messagePresentation
						.getTargetPresentation())) {
					ErrorReporter.showError("app", "invalid_nested_msg.message");
					return;
				}
			} else {
				// When the sending end is dropped onto an activation that already belongs to the
				// current target's chain of target activations, the command stops without showing
				// an error.
				if (endPresentation instanceof IActivationPresentation
						&& messagePresentation.getTargetPresentation() instanceof IActivationPresentation) {
					if (((IActivationPresentation) messagePresentation
							.getTargetPresentation()).getChainTargetAps()
							.contains(endPresentation)) {
						return;
					}
				}
			}

			// Lifelines covered by the interaction use that currently holds the end being moved.
			// The new end may not be one of those lifelines.
			List lifelineList = new ArrayList();
			// getServer(0) yields the element the activation was attached to via addServer, such
			// as a lifeline, frame or interaction use, rather than the activation itself.
			IUPresentation targetPresentation = messagePresentation
					.getTargetPresentation().getServer(0);
			IUPresentation sourcePresentation = messagePresentation
					.getSourcePresentation().getServer(0);
			// This picks the old holder of the end being moved: the source's server when
			// fromTarget is true, otherwise the target's server.
			IUPresentation messageTargetPresentation = targetPresentation;
			if (fromTarget) {
				messageTargetPresentation = sourcePresentation;
			}
			if (messageTargetPresentation instanceof IInteractionUsePresentation) {
				lifelineList
						.addAll(IInteractionUsePresentation.class
								.cast(messageTargetPresentation)
								.getInteractionUse().getCovereds());
			}

			// Only a drop directly on a classifier role is compared with the covered lifelines
			// here.
			if (endPresentation instanceof IClassifierRolePresentation) {
				if (lifelineList
						.contains(IClassifierRolePresentation.class
								.cast(endPresentation).getClassifierRole())) {
					ErrorReporter.showError("uml",
							"invalid_message_sender_receiver.message");
					return;
				}
			}

			// Resolves the lifeline of the drop target, either the classifier role itself or the
			// father of a dropped-on activation. It stays null for frames, interaction uses and
			// empty space.
			IClassifierRolePresentation crp = null;
			if (endPresentation instanceof IClassifierRolePresentation) {
				crp = IClassifierRolePresentation.class
						.cast(endPresentation);
			} else if (endPresentation instanceof IActivationPresentation) {
				ILabelPresentation f = IActivationPresentation.class
						.cast(endPresentation).getFather();
				if (f instanceof IClassifierRolePresentation) {
					crp = IClassifierRolePresentation.class
							.cast(f);
				}
			}

			// If that lifeline has a destroy activation, every message on the current source
			// activation must lie above the destroy message.
			IActivationPresentation destroyAp = null;
			if (crp != null) {
				destroyAp = crp.getDestroyActivation();
			}
			if (destroyAp != null) {
				// Uses the y of the first point of the message that activates the destroy
				// activation.
				double destroyY = destroyAp.getActivatorMp().getAllPoints()[0].y;
				// Example: the earliest message on the source is at y 120 and the destroy message
				// is at y 100. Since 120 >= 100, the move is refused. With no messages at all,
				// getEarliestMessageY returns Double.MAX_VALUE, so any destroy activation refuses
				// the move.
				if (getEarliestMessageY() >= destroyY) {
					ErrorReporter.showError("uml",
							"destroy_message_lowest.message");
					return;
				}
			}

			USequenceDiagram sequenceDiagram = (USequenceDiagram) diagram;
			// BadTransactionException and IllegalModelTypeException are shown and rolled back
			// here. Any other exception is rolled back and rethrown to the outer catch, which
			// shows it.
			try {
				// トランザクション開始
				store.beginTransaction();

				IActivationPresentation sourceAp;
				IActivationPresentation targetAp;
				UMessage message = messagePresentation.getMessage();

				// Both ends of the message are assumed to be activations; the casts fail
				// otherwise, and the outer catch then reports the error.
				sourceAp = (IActivationPresentation) messagePresentation
						.getSourcePresentation();
				targetAp = (IActivationPresentation) messagePresentation
						.getTargetPresentation();
				if (fromTarget) { // 始点側を付け替える場合
					// The model activator is cleared first. createSourceActivation then sets a new
					// activator only when the message is dropped on an activation that has one.
					clearActivator(message);
					// The new source is created before the old one is detached, so branches and
					// matching returns can be moved onto it. detachMessage then deletes the old
					// source if nothing is left on it.
					IActivationPresentation newSourceAp = createSourceActivation(message, endPresentation,
							store);
					reattachBranchMessages(store, sourceAp, newSourceAp);
					reattachIncomeReturns(store, sourceAp, newSourceAp,
							messagePresentation.getMessage());
					detachMessage(sourceAp);
					sourceAp = newSourceAp;
					// The moved message's branch targets and the target's chain are re-laid out
					// against the new sender.
					relocateActivations(sourceAp, targetAp);
				} else { // 終点側を付け替える場合
					// Dropping the receiving end on the sender's own lifeline turns the message
					// into a self message, handled by createChainedTargetActivation.
					if (sharesLifeline(sourceAp, endPresentation)) {
						// 移動先が送信元と同じライフラインの場合
						IActivationPresentation newTargetAp = createChainedTargetActivation(message,
								sourceAp, store);
						// Returns sent from the old target are moved to the new target before the
						// old one is detached, so they are not removed with it.
						reattachReturnMessages(store, targetAp, newTargetAp);
						detachMessage(targetAp);
						SequenceMessageHelper.relinkActivation(targetAp, null);
						// After the swap, relocateActivations works on the new self-message
						// target.
						targetAp = newTargetAp;
						relocateActivations(sourceAp, targetAp);
					} else {
						// 移動先が送信元と異なるライフラインの場合
						boolean isSelfMsgPresentation = messagePresentation
								.isSelfMsgPresentation();
						IActivationPresentation newTargetAp = createTargetActivation(message,
								endPresentation, store);
						// The order matters here: returns are moved first, then the old target is
						// detached.
						reattachReturnMessages(store, targetAp, newTargetAp);
						detachMessage(targetAp);
						// Here relocation runs before targetAp is reassigned, so it lays out the
						// old target together with its branch and chain targets.
						relocateActivations(sourceAp, targetAp);
						targetAp = newTargetAp;
						boolean isBranchMessage = messagePresentation
								.isBranchMessage();
						// A branch message's new target is shifted vertically so its top sits at
						// the drop height. Example: drop y 200 and target top 180 give a move of
						// +20.
						if (isBranchMessage) {
							targetAp.move(new Vec2d(0.0, point.y
									- targetAp.getLocation().y));
						}
						// A former self message loses its bend points. A branch keeps only its
						// first point, and a plain message gets an empty point array.
						if (isSelfMsgPresentation) {
							if (isBranchMessage) {
								Pnt2d[] points = messagePresentation
										.getPoints();
								if (points.length > 0) {
									messagePresentation
											.setPoints(new Pnt2d[] { points[0] });
								}
							} else {
								messagePresentation.setPoints(new Pnt2d[0]);
							}
						}
					}
				}
				// sourceAp can be null when createSourceActivation returns null, so each use is
				// guarded.
				if (sourceAp != null) {
					sourceAp.resize();
				}
				if (targetAp != null) {
					// Lifeline clean-up runs only when the target sits on a classifier role, not
					// on a frame or interaction use.
					if (targetAp.getFather() instanceof IClassifierRolePresentation) {
						updateLifelines(diagram, targetAp);
						ILabelPresentation f = targetAp.getFather();
						((IClassifierRolePresentation) f).updateLifeline();
					}
				}
				if (sourceAp != null) {
					// Recomputes the model predecessor and successor from the message's position
					// among the source's outgoing messages.
					linkPredecessorAndSuccessor(message, sourceAp, store);
				}
				// Lets the diagram utility refresh the whole sequence diagram after the model
				// changes above.
				SequenceDiagramUtil.update((USequenceDiagram) diagram);
				// Parameter visibility is re-applied from the diagram-wide setting.
				messagePresentation.setParameterVisibility(sequenceDiagram
						.isMessageParamVisible());
				// Operand membership is decided from coordinates, so it is reassigned only after
				// every position above is final.
				reassignOperands();
				// コミット
				store.commitTransaction();
			} catch (BadTransactionException ex) {
				ErrorReporter.showException(ex);
				// ロールバック
				store.abortTransaction();
			} catch (IllegalModelTypeException ex) {
				ErrorReporter.showException(ex);
				store.abortTransaction();
			} catch (Exception ex) {
				// ロールバック
				store.abortTransaction();
				throw ex;
			}
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
    }

	/**
	 * ライフライン上にネストされたアクティベーションが存在するかを判定します。
	 * @param ap 対象のアクティベーション。
	 * @return boolean ライフライン上にネストされたアクティベーションが存在する場合にtrueを返します。
	 */
	private boolean hasNestedSendTo(IActivationPresentation ap) {
		// Walks the outgoing call tree depth-first from ap, skipping return messages. It returns
		// true as soon as any target activation lives on the drop target's lifeline.
		List msgList = ap.getAllOutMessages();
		for (int i = 0; i < msgList.size(); i++) {
			// このアクティベーションから送信されるメッセージの送信先を比較の対象とする（戻りメッセージは除く）
			IMessagePresentation message = (IMessagePresentation) msgList.get(i);
			if (message.isReturnMsgPresentation()) {
				continue;
			}
			IActivationPresentation targetAp = (IActivationPresentation) message
					.getTargetPresentation();
			// A dropped-on activation is compared by its father lifeline, so the drop target and
			// each callee are compared at lifeline level.
			IUPresentation endPs = endPresentation;
			if (endPresentation instanceof IActivationPresentation) {
				endPs = ((IActivationPresentation) endPresentation)
						.getFather();
			}
			// Example: A calls B and B calls C. Dropping the moved message's receiving end on C's
			// lifeline matches at the second level of recursion.
			if (endPs == targetAp.getFather()) {
				return true;
			}
			if (hasNestedSendTo(targetAp)) {
				return true;
			}
		}
    	return false;
    }
    
    /**
     * 必要に応じて表示上のアクティベーションを移動します。
     * @param senderAp 送信元アクティベーション。
     * @param oldTargetAp 送信先アクティベーション。
     */
    protected void relocateActivations(
    		IActivationPresentation senderAp,
    		IActivationPresentation oldTargetAp) {
    	// 送信先、支線の送信先、およびその先のアクティベーションを処理の対象にする
    	List checkAps = new ArrayList(0);
    	// The set to re-lay out is the old target, every branch message's target, and the old
    	// target's chain of target activations.
    	checkAps.add(oldTargetAp);
    	for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); i++) {
    		checkAps.add(((IMessagePresentation) messagePresentation.getAllBrachMessage().get(i))
    				.getTargetPresentation());
    	}
    	checkAps.addAll(oldTargetAp.getChainTargetAps());
    	
    	for (int i = 0; i < checkAps.size(); i++) {
    		IActivationPresentation checkAp = (IActivationPresentation) checkAps.get(i);
    		// Within the set, an activation is not adjusted if any activation recursively to its
    		// left is also in the set.
    		boolean needsAdjust = true;
    		// 左方向のアクティベーションが処理対象に含まれる場合は調整しない
        	List leftAps = checkAp.getAllLeftActivationRecursively();
			for (Iterator iterator = leftAps.iterator(); iterator.hasNext();) {
				Object leftAp = iterator.next();
				if (checkAps.contains(leftAp)) {
					needsAdjust = false;
					break;
				}
			}
			// No nesting adjustment is made when the sending end moves to a real target, when the
			// receiving end lands on the sender's lifeline, or when checkAp was activated
			// asynchronously. The exception is when checkAp's chain sources already contain the
			// sender.
			if (((fromTarget && endPresentation != null)
					|| (!fromTarget && sharesLifeline(senderAp, endPresentation))
					|| isAsynchronousActivation(checkAp))
					&& !checkAp.getChainSourceAps(false).contains(senderAp)) {
				// In those cases only a branch message's target is placed at the branch's first
				// point y plus the default branch height.
				if (messagePresentation.isBranchMessage()) {
					double y = messagePresentation.getPoints()[0].y
							+ MessagePresentation.getBranchMessageDefaultHeight();
					double x = checkAp.getLocation().x;
					checkAp.setLocation(new Pnt2d(x, y));
				}
				needsAdjust = false;
			}
    		if (needsAdjust) {
    			// Otherwise nesting relative to the sender is rebuilt by adjustRightActivations.
    			adjustRightActivations(checkAp, senderAp);
    		}
    	}
    }
    
	/**
	 * アクティベータが非同期メッセージであるアクティベーションかを判定します。
	 * @param ap 調査対象のアクティベーション。
	 * @return boolean 非同期メッセージのアクティベーションとみなす場合はtrueを返します。 
	 */
    private boolean isAsynchronousActivation(IActivationPresentation ap) {
    	// An activation without an activator message counts as synchronous.
    	UMessage activator = ap.getActivator();
    	if (activator != null) {
    		return activator.getAction().isAsynchronous();
    	}
    	return false;
    }
    
    /**
     * メッセージのアクティベータを削除します。
     * @param message 対象メッセージ。
     */
    private void clearActivator(UMessage message) {
        // The model change goes through the SimpleMessage wrapper that SimpleUmlUtil returns for
        // the message, not directly through the UMessage.
        SimpleMessage simpleMsg = (SimpleMessage)SimpleUmlUtil.getSimpleUml(message);
        simpleMsg.setActivator(null);
    }
    
    /**
     * 以前のアクティベーションから送信されているリターンメッセージを新しいアクティベーションに付け替えます。
     * @param store Entityストア。
     * @param sourceAp 以前のアクティベーション。
     * @param senderAp 新しいアクティベーション。
     */
    private void reattachReturnMessages(
    		EntityStore store,
    		IActivationPresentation sourceAp,
    		IActivationPresentation senderAp) {
        // Only return messages are moved. Non-return out messages stay on the old activation and
        // are handled later by detachMessage.
        for (int i = 0; i < sourceAp.getAllOutMessages().size(); i++) {
            IMessagePresentation outMessage = 
                (IMessagePresentation)sourceAp.getAllOutMessages().get(i);
            // リターンメッセージのみ処理する
            if (outMessage.isReturnMsgPresentation()) {
            	// 自己メッセージでメッセージの形状が2点の場合
            	if (outMessage.isSelfMsgPresentation() && outMessage.getPoints().length == 2) {
            		// A self return with exactly two points has them cleared before it is
            		// reattached.
            		outMessage.setPoints(new Pnt2d[0]);
            	}
                attachOutMessage(store, senderAp, outMessage);
                if (outMessage.isSelfMsgPresentation()) {
                	// The self shape is rebuilt from the first outer point, two bends to the right
                	// of the new activation's opposite activation, via setSelfMessagePointsOf.
                	setSelfMessagePointsOf(outMessage, senderAp.getOppositeAp(), outMessage.getOuterPoints()[0]);
                }
            }
        }
    }
    
    /**
     * 以前のアクティベーションに着信している、指定メッセージのリターンメッセージを新しいアクティベーションに付け替えます。
     * @param store Entityストア。
     * @param sourceAp 以前のアクティベーション。
     * @param senderAp 新しいアクティベーション。
     * @param message リターンメッセージのアクティベータとなるメッセージ。
     */
    private void reattachIncomeReturns(
    		EntityStore store,
    		IActivationPresentation sourceAp, 
    		IActivationPresentation senderAp,
    		UMessage message) {
        // Only returns whose model activator is the given message move; returns that answer other
        // messages stay on the old activation.
        for (int i = 0; i < sourceAp.getAllIncomeMessages().size(); i++) {
            IMessagePresentation inMessage = (IMessagePresentation) sourceAp
                    .getAllIncomeMessages().get(i);
            if (inMessage.isReturnMsgPresentation()
            		&& inMessage.getMessage().getActivator() == message) {
                attachIncomeMessage(store, senderAp, inMessage);
            }
        }
    }
    
    /**
     * アクティベーションに対して着信メッセージを追加します。
     * @param store Entityストア。
     * @param ap アクティベーション。
     * @param incomeMessage 着信メッセージ。
     */
    private void attachIncomeMessage(
            EntityStore store,
            IActivationPresentation ap,
            IMessagePresentation incomeMessage) {
        // Links the presentation both ways, then sets the model receiver from endPresentation: the
        // role itself, a dropped-on activation's lifeline role, or null for empty space. For a
        // frame or interaction use the receiver is left unchanged.
        incomeMessage.setTargetPresentation(ap);
        ap.addIncomeMessage(incomeMessage);
        SimpleMessage msg = new SimpleMessage(store, incomeMessage
                .getMessage());

        if (endPresentation instanceof IClassifierRolePresentation) {
            msg.setReceiver((UClassifierRole) endPresentation.getModel());
        } else if (endPresentation instanceof IActivationPresentation) {
            msg.setReceiver((UClassifierRole) ((IActivationPresentation) endPresentation)
                    .getFather().getModel());
        } else if (endPresentation == null) {
            msg.setReceiver(null);
        }
    }
    
    /**
     * 支線を以前のアクティベーションから新しいアクティベーションに付け替えます。
     * @param store Entityストア。
     * @param sourceAp 以前のアクティベーション。
     * @param senderAp 新しいアクティベーション。
     */
    private void reattachBranchMessages(
    		EntityStore store,
    		IActivationPresentation sourceAp,
    		IActivationPresentation senderAp) {
        // Each branch of the moved message is re-parented onto the new sending activation,
        // bringing with it the returns that answer that branch.
        for (int index = 0; index < messagePresentation.getAllBrachMessage().size(); index++) {
            IMessagePresentation brachMsg = 
            	(IMessagePresentation)messagePresentation.getAllBrachMessage().get(index);
            // For a self branch, the nesting link between its source and target is dropped in both
            // directions, and its shape is cut back to its first point.
            if (brachMsg.isSelfMsgPresentation()) {
                IActivationPresentation oldAp = (IActivationPresentation) brachMsg.getSourcePresentation();
                IActivationPresentation srcAp = (IActivationPresentation) brachMsg.getTargetPresentation();
                oldAp.removeRightActivation(srcAp);
                srcAp.removeLeftActivation(oldAp);
                Pnt2d[] points = {brachMsg.getPoints()[0]};
                brachMsg.setPoints(points);
            }
            // 支線の戻りメッセージも同じように付け替える
            if (brachMsg.getReturnMsg() != null) {
            	reattachIncomeReturns(store, sourceAp, senderAp, brachMsg.getMessage());
            }
            attachOutMessage(store, senderAp, brachMsg);
        }
    }
    
    /**
     * アクティベーションに対して送信メッセージを追加します。
     * @param store Entityストア。
     * @param senderAp アクティベーション。
     * @param outMessage 送信メッセージ。
     */
    private void attachOutMessage(EntityStore store,
            IActivationPresentation senderAp, 
            IMessagePresentation outMessage) {
        // Mirrors attachIncomeMessage for the sending side. The model sender comes from
        // endPresentation, and it is left unchanged for a frame or interaction use.
        outMessage.setSourcePresentation(senderAp);
        senderAp.addOutMessage(outMessage);
        SimpleMessage msg = new SimpleMessage(store, outMessage
                .getMessage());
        if (endPresentation instanceof IClassifierRolePresentation) {
            msg.setSender((UClassifierRole) endPresentation
                    .getModel());
        } else if (endPresentation instanceof IActivationPresentation) {
            msg.setSender((UClassifierRole) ((IActivationPresentation) endPresentation)
                    .getFather().getModel());
        } else if (endPresentation == null) {
            msg.setSender(null);
        }
    }
    
    /**
     * アクティベーションからメッセージを切り離します。
     * @param ap 切り離しの対象となるアクティベーション。
     */
    private void detachMessage(IActivationPresentation ap) {
        // The first branch covers ap as the receiver of the moved message, so the message is
        // removed and ap loses its activator.
        if (ap.getAllIncomeMessages().contains(messagePresentation)) {
            ap.removeIncomeMessage(messagePresentation);
            ap.setActivator(null);
        } else if (ap.getAllOutMessages().contains(messagePresentation)) {
            ap.removeOutMessage(messagePresentation);
            for (int i = 0; i < ap.getAllIncomeMessages().size(); i++) {
                IMessagePresentation inMessage = 
                    (IMessagePresentation)ap.getAllIncomeMessages().get(i);
                if (inMessage.isReturnMsgPresentation()
                		&& inMessage.getMessage().getActivator() == messagePresentation.getMessage()) {
                    ap.removeIncomeMessage(inMessage);
	            }
	        }
	        for (int index = 0; index < messagePresentation.getAllBrachMessage().size(); index++) {
	            IMessagePresentation brachMsg = 
	                (IMessagePresentation)messagePresentation.getAllBrachMessage().get(index);
	            if (ap.getAllOutMessages().contains(brachMsg)) {
	                ap.removeOutMessage(brachMsg);
	            }
	            if (ap.getAllIncomeMessages().contains(brachMsg.getReturnMsg())) {
	                ap.removeIncomeMessage(brachMsg.getReturnMsg());
	            }
	        }
        }
        
        // When the receiving end moves, ap is the old target. Its outgoing returns are dropped,
        // and messages it sent under this activation lose their activator.
        if (!fromTarget) {
	        // A snapshot array is used because removeOutMessage changes the live list while the
	        // loop walks it.
	        Object[] outMessages = ap.getAllOutMessages().toArray();
	        for (int i = 0; i < outMessages.length; i++) {
	            IMessagePresentation outMessage = (IMessagePresentation) outMessages[i];
	            if (outMessage.isReturnMsgPresentation()) {
	                ap.removeOutMessage(outMessage);
	            } else if (outMessage.getMessage().getActivator() 
	                    == messagePresentation.getModel()) {
	            	clearActivator(outMessage.getMessage());
	            }
	        }
        }

        // An activation left with no messages is unlinked from its neighbours and removed from the
        // diagram.
        if (ap.getAllMessages().isEmpty()) {
            detachActivations(ap);
            ap.remove();
        }
    }

    /**
     * 表示用アクティベーションとの関係を切り離します。
     * @param ap アクティベーション。
     */
    protected void detachActivations(IActivationPresentation ap) {
        // Left and right links are removed in both directions, using snapshots because each remove
        // call edits the lists being read.
        Object[] leftAps = ap.getAllLeftActivation().toArray();
        int length = leftAps.length;
        for (int index = 0; index < length; index++) {
            IActivationPresentation leftAp = (IActivationPresentation) leftAps[index];
            ap.removeLeftActivation(leftAp);
            leftAp.removeRightActivation(ap);
        }
    	
        Object[] rightAps = ap.getAllRightActivations().toArray();
        length = rightAps.length;
        for (int index = 0; index < length; index++) {
            IActivationPresentation rightAp = (IActivationPresentation) rightAps[index];
            ap.removeRightActivation(rightAp);
            rightAp.removeLeftActivation(ap);
            // Each former right neighbour is shifted 10 units left via moveRightActivationPs after
            // being unlinked.
            rightAp.moveRightActivationPs(new Vec2d(-10.0, 0.0));
        }
    }
    
    /**
     * コンバインドフラグメントに含まれるオペランドとの関連を
     * 現在のメッセージの状態に合わせて移動します。
     */
    protected void reassignOperands() {
        
        // The moved message, its branches and all their returns are each re-homed into a
        // combined-fragment operand.
        List lifMsgList = new ArrayList();
        lifMsgList.add(messagePresentation);
        lifMsgList.addAll(collectBranchMessages());
            
        for (int i = 0; i < lifMsgList.size(); i++) {
            IMessagePresentation lifMessage = 
                (IMessagePresentation)lifMsgList.get(i);
            UMessage modelMessage = lifMessage.getMessage();
            
            // The message is first removed from its current operand, both from the fragment
            // presentation's sub-elements and from the model operand.
            if (modelMessage.getOperand() != null) {
                getEnclosingFragmentPresentation(modelMessage.getOperand()).removeSubElement(lifMessage);
            }
            SimpleMessage simpleMessage = 
                (SimpleMessage)SimpleUmlUtil.getSimpleUml(modelMessage);
            simpleMessage.removeOperand();

            // The first fragment in diagram order that directly contains the message, and yields
            // an operand, receives it; the break stops the search there.
            List fragmentlist = collectFragments();
            for (int j = 0; j < fragmentlist.size(); j++) {
                ICombinedFragmentPresentation fragment = 
                    (ICombinedFragmentPresentation) fragmentlist.get(j);

                if (!isInsideFragment(fragment, 
                    lifMessage)) {
                    continue;
                }

                UInteractionOperand operand = 
                    findOperand(fragment, lifMessage);
                if (operand == null) {
                    continue;
                }
                SimpleInteractionOperand simpleOperand =
                    (SimpleInteractionOperand)SimpleUmlUtil.getSimpleUml(operand);
                simpleOperand.addMessage(modelMessage);
                getEnclosingFragmentPresentation(operand).addSubElement(lifMessage);
                break;
            }
        }
    }
    
    /**
     * このメッセージに付随する支線と戻りメッセージを収集します。
     * @return List<IMessagePresentation> 収集されたメッセージ。
     */
    private List collectBranchMessages() {
        // Order is each branch followed by its return, then the main message's return, if any. The
        // main message itself is not included.
        List lifMessageList = new ArrayList();
        for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); ++i) {
        	IMessagePresentation lifMessage = (IMessagePresentation) messagePresentation.getAllBrachMessage().get(i);
        	lifMessageList.add(lifMessage);
        	if (lifMessage.getReturnMsg() != null) {
        		lifMessageList.add(lifMessage.getReturnMsg());
        	}
        }
        if (messagePresentation.getReturnMsg() != null) {
        	lifMessageList.add(messagePresentation.getReturnMsg());
        }
        return lifMessageList;
    }

    /**
     * コンバインドフラグメントの再配置先となるオペランドを取得します。
     * @param fragment 対象のコンバインドフラグメント。
     * @param message オペランド再配置対象のメッセージ。
     * @return UInteractionOperand オペランド再配置先のオペランド。存在しない場合はnullを返します。
     */
    private UInteractionOperand findOperand(ICombinedFragmentPresentation fragment,
        IMessagePresentation message) {
        // Maps the band index from findOperandIndex to the fragment model's operand list. It gives
        // null when the fragment is null or the message lies outside it.
        if (fragment != null) {
            int operandIndex = findOperandIndex(fragment, message);
            if (operandIndex >= 0) {
                return (UInteractionOperand) ((UCombinedFragment)(fragment
                        .getModel()))
                        .getOperands().get(operandIndex);
            }
        }
        return null;
    }

    /**
     * メッセージが含まれるオペランドのインデックスを算出します。
     * @param fragment 対象のコンバインドフラグメント。
     * @param message オペランド再配置のメッセージ。
     * @return int 対象のオペランドのインデックス。フラグメント外の場合は-1を返します。
     */
    private int findOperandIndex(ICombinedFragmentPresentation fragment,
        IMessagePresentation message) {
        Pnt2d locationPoint = fragment.getLocation();
        double width = fragment.getWidth();
        double height = fragment.getHeight();
        Pnt2d[] points = message.getPointsForJudge();
        // Inside means the first judge point lies within the fragment rectangle and the second
        // point's x lies within its horizontal span; the second point's y is not tested.
        boolean inside = (points[0].getX() >= locationPoint.getX()
                && points[0].getX() <= locationPoint.getX() + width
                && points[0].getY() >= locationPoint.y
                && points[0].getY() <= locationPoint.y + height
                && points[1].getX() >= locationPoint.getX() 
                && points[1].getX() <= locationPoint.getX() + width);
        
        if (!inside) {
            return -1;
        }
        double operandTop = 0;
        double operandBottom = 0;
        // Band i+1 runs from offset i+1 to offset i+2, or to the fragment bottom for the last
        // offset, with both bounds exclusive.
        for (int i = 0; i < fragment.getOperandOffsets().size(); i++) {
            operandTop = locationPoint.y + fragment.getOperandOffset(i + 1);
            if (i == fragment.getOperandOffsets().size() - 1) {
                operandBottom = locationPoint.y + height;
            } else {
                operandBottom = 
                    locationPoint.y + fragment.getOperandOffset(i + 2);
            }
            if (points[0].getY() > operandTop && points[0].getY() < operandBottom) {
                return i+1;
            }
        }
        // A point above the first offset, or exactly on a divider, falls through to index 0.
        // Example: top 100, height 200 and a single offset of 60 (band 1 is 160..300) give index 0
        // for y 130 and index 1 for y 200.
        return 0;
    }

    /**
     * メッセージがコンバインドフラグメント内（内側のコンバインドフラグメントを除く）に存在するかを判定します。
     * @param fragment 対象のコンバインドフラグメント。
     * @param message 判定対象のメッセージ。
     * @return boolean メッセージがコンバインドフラグメント内に存在する場合はtrueを返します。
     */
    private boolean isInsideFragment(ICombinedFragmentPresentation fragment, 
        IMessagePresentation message) {
        // Returns false if the message lies inside any combined fragment directly owned by this
        // one, so the innermost fragment is the one that claims it.
        List fragmentList = fragment.getAllOwnedFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) instanceof ICombinedFragmentPresentation) {
                if (isWithinFragment((ICombinedFragmentPresentation) fragmentList.get(i), message)) {
                    return false;
                }
            }
        }
        if (isWithinFragment(fragment, message)) {
            return true;
        }
        return false;
    }

    /**
     * 指定された要素がコンバインドフラグメントの内部にあるかを判定します。
     * @param fragment 対象のコンバインドフラグメント。
     * @param elementPresentation 判定対象の要素。
     * @return boolean 指定された要素がコンバインドフラグメントの内部にある場合はtrueを返します。
     */
    private boolean isWithinFragment(ICombinedFragmentPresentation fragment, 
        IUPresentation elementPresentation) {
        Pnt2d locationPoint = fragment.getLocation();
        double width = fragment.getWidth();
        double height = fragment.getHeight();
        Pnt2d[] points;
        // Messages use the same rectangle test as findOperandIndex; any other element, including a
        // combined fragment, yields false.
        if (elementPresentation instanceof IMessagePresentation) {
            IMessagePresentation message = (IMessagePresentation) elementPresentation;
            points = message.getPointsForJudge();
            return (points[0].getX() >= locationPoint.getX()
                    && points[0].getX() <= locationPoint.getX() + width 
                    && points[0].getY() >= locationPoint.y
                    && points[0].getY() <= locationPoint.y + height
                    && points[1].getX() >= locationPoint.getX()
                    && points[1].getX() <= locationPoint.getX() + width);
        } else if (elementPresentation instanceof ICombinedFragmentPresentation) {
            return false;
        }
        return false;
    }

    /**
     * オペランドに対して表示上のコンバインドフラグメントを取得します。
     * @param operand 対象のオペランド。
     * @return ICombinedFragmentPresentation コンバインドフラグメントの表示。
     */
    private ICombinedFragmentPresentation getEnclosingFragmentPresentation(UInteractionOperand operand) {
        // Takes the first presentation of the operand's enclosing fragment, so that fragment must
        // have at least one presentation.
        return (ICombinedFragmentPresentation) operand
                .getEnclosingFragment().getPresentations().get(0);
    }
    
    /**
     * 表示上の全てのコンバインドフラグメントを取得します。
     * @return List<ICombinedFragmentPresentation> 図ビューで表示されている全てのコンバインドフラグメント。
     */
    private List collectFragments() {
        // Reads the diagram of the currently shown view rather than the diagram field.
        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        List list = new ArrayList(0);
        Object[] pres = diagramView.getDiagram().getPresentations().toArray();

        for (int i = 0; i < pres.length; i++) {
            if (pres[i] instanceof ICombinedFragmentPresentation) {
                list.add((ICombinedFragmentPresentation) pres[i]);
            }
        }
        return list;
    }
        
    /**
     * 現在のメッセージがアクティベーションのアクティベータのアクティベータであるかどうかを取得します。
     * @param ap 対象のアクティベーション。
     * @return 該当する場合はtrueを返します。
     */
    protected boolean isActivatedByMessage(IUPresentation ap) {
        // True when ap's activator message was itself activated by the moved message. Example: the
        // moved M activates A, A sends N activating B; B's activator N has activator M, so B
        // matches.
        if (ap instanceof IActivationPresentation && ((IActivationPresentation) ap).getActivator() != null) {
            return ((IActivationPresentation) ap).getActivator().getActivator() == messagePresentation
                    .getMessage();
        } else {
        	return false;
        }
    }

    /**
     * 新しい始点アクティベーションの表示を作成します。
     * @param s 対象のモデルのメッセージクラス。
     * @param end 対象のUMLエレメント。
     * @param store Entityストア。
     * @return IActivationPresentation 始点アクティベーション表示。
     * @throws IllegalModelTypeException 不正なエレメントが渡された場合に例外が発生します。
     */
    protected IActivationPresentation createSourceActivation(UMessage s,
            IUPresentation end, EntityStore store)
            throws IllegalModelTypeException {
        
        IActivationPresentation sourceAp = null;
        UDiagram sdg = diagram;
        Pnt2d startpoint = point;
        // The receiving end's outer point, compared with the drop x to pick which edge of a frame
        // the gate activation sits on.
        Pnt2d outer = messagePresentation.getOuterPoints()[1];
        
        if (end != null) {
            // A new activation is built on the lifeline when dropping on a lifeline, or on an
            // activation called from within the moved message; in the latter case the activation's
            // lifeline is used.
            if (end instanceof IClassifierRolePresentation
                    || isActivatedByMessage(end)) {
                IActivationPresentation ap = new ActivationPresentation();
                IClassifierRolePresentation client;
                if (isActivatedByMessage(end)) {
                    client = (IClassifierRolePresentation) ((IActivationPresentation) end)
                            .getFather();
                } else {
                    client = (IClassifierRolePresentation) end;
                }
                ap.setAutoResize(true);
                // Width is 10 when execution specifications are shown, otherwise 0. Height starts
                // at 25 and auto-resizes.
                if (USequenceDiagram.class.cast(sdg)
                        .isExecutionSpecificationVisible()) {
                    ap.setWidth(10);
                } else {
                    ap.setWidth(0);
                }
                ap.setHeight(25);
                // The activation is centred on the lifeline at the drop height. Example: lifeline
                // minX 100 and width 80 give centre 140, so a 10-wide activation sits at x 135.
                double x = client.getMinX() + client.getWidth() / 2;
                ap.setLocation(new Pnt2d(x - ap.getWidth() / 2, startpoint.y));
                ap.setDepth(messagePresentation.getDepth());
                ap.setBodyColorWithDefault();
                ap.addServer(client, 0);
                
                new SimpleDiagram(store, sdg).addPresentation(ap, null);
                new SimpleMessage(store, s)
                        .setSender((UClassifierRole) client
                                .getModel());
                
                ap.addOutMessage(messagePresentation);
                sourceAp = ap;

                messagePresentation.setSourcePresentation(ap);
                store.add(ap);
            } else {
            	// Dropping on any other activation that has a server reuses it as the sender. It
            	// inherits that activation's activator unless that activator was itself activated
            	// by the moved message.
            	IActivationPresentation ap = null;
            	if (end instanceof IActivationPresentation) {
            		if (!end.getServers().isEmpty()) {
            			ap = (IActivationPresentation) end;
	            		ap.addOutMessage(messagePresentation);
	            		
	            		UMessage activator = ap.getActivator();
	            		if (activator != null) {
	            			if (activator.getActivator() != messagePresentation.getMessage()) {
	            				new SimpleMessage(store, s).setActivator(activator);
	            			}
	                	}

	            		IClassifierRolePresentation crp = (IClassifierRolePresentation) ap.getFather();
	            		new SimpleMessage(store, s)
	                           .setSender((UClassifierRole) crp.getModel());
	            		messagePresentation.setSourcePresentation(end);
            		} else {
            			// An activation without servers is returned as null with nothing linked.
            			return ap;
            		}
            		double newParentY = startpoint.y;
            		double apY = ap.getLocation().getY();
            		double apHeight = ap.getHeight();
            		double diff = newParentY - apY;
            		double rdiff = diff / apHeight;
            		// The source end is placed as a fraction of the activation's height. Example:
            		// top 100, height 50 and drop y 125 give setSourceEnd(1, 0.5).
            		messagePresentation.setSourceEnd(1d, rdiff);
            		sourceAp = ap;
            	} else if (end instanceof IFramePresentation || end instanceof IInteractionUsePresentation) {
            		ILabelPresentation atom = (ILabelPresentation) end;
					SimpleDiagram simpleDiagram = (SimpleDiagram)SimpleUmlUtil.getSimpleUml(diagram);
                    // A gate is created on the dropped-on fragment, or on the diagram's first
                    // interaction when the element has no model, and it becomes the model sender.
                    UInteraction interaction = (UInteraction) ((USequenceDiagram) diagram).getCollaboration()
                            .getInteractions().get(0);
                    SimpleGate simpleGate = new SimpleGate(store);
                    UGate gate = null;
                    UInteractionFragment fragment = (UInteractionFragment) end.getModel();
                    
                    if (fragment == null) {
                    	gate = simpleGate.createGate(interaction);
                    } else {
                    	gate =simpleGate.createGate(fragment);
                    }
            		EntityStore.recordChange(gate);
            		ap = new ActivationPresentation();
            		ap.setAutoResize(true);
            		ap.setWidth(0);
            		ap.setHeight(0);
            		// The zero-size gate activation snaps to the frame's left edge in this case.
            		// Example: frame x 50, width 300, drop x 60 and outer x 200: 60 < 200 and 200
            		// < 350, so it goes to x 50.
            		if ((startpoint.x < outer.x && outer.x < atom.getLocation().x + atom.getWidth()) 
            				|| (startpoint.x > outer.x && outer.x < atom.getLocation().x)) {
            			ap.setLocation(new Pnt2d(atom.getLocation().x, startpoint.y));
            		} else if ((startpoint.x > outer.x && outer.x > atom.getLocation().x) 
            				|| (startpoint.x < outer.x && outer.x >= atom.getLocation().x + atom.getWidth())) {
            			ap.setLocation(new Pnt2d(atom.getLocation().x + atom.getWidth(), startpoint.y));
            		} else {
            			ap.setLocation(startpoint);
            		}
                    ap.setDepth(messagePresentation.getDepth());
                    ap.setBodyColorWithDefault();
                    simpleDiagram.addPresentation(ap, gate);
        			ap.addServer(end);
                    
                    new SimpleMessage(store, s).setSender(gate);
                    ap.addOutMessage(messagePresentation);
                    
                    // For an interaction use, the presentation still recorded as the source is
                    // shifted by the drop y minus the first outer y, because setSourcePresentation
                    // runs only afterwards. Example: drop 220 and outer 200 move it 20 down.
                    if (end instanceof IInteractionUsePresentation) {
						double diffY = point.y - messagePresentation.getOuterPoints()[0].y;
                    	IActivationPresentation srcAp = (IActivationPresentation) messagePresentation
                    			.getSourcePresentation();
                    	srcAp.move(new Vec2d(0, diffY));
                    }
                    sourceAp = ap;
                    messagePresentation.setSourcePresentation(ap);
                    store.add(ap);
            	}
            }
        } else {
            // Dropping in empty space creates a free activation 10 high at the drop point, with a
            // null model sender.
            IActivationPresentation ap = new ActivationPresentation();
            ap.setAutoResize(true);
            if (USequenceDiagram.class.cast(sdg)
                    .isExecutionSpecificationVisible()) {
                ap.setWidth(10);
            } else {
                ap.setWidth(0);
            }
            ap.setHeight(10);
            ap.setLocation(startpoint);
            ap.setDepth(messagePresentation.getDepth());
            ap.setBodyColorWithDefault();
            new SimpleDiagram(store, sdg).addPresentation(ap, null);

            new SimpleMessage(store, s).setSender(null);

            ap.addOutMessage(messagePresentation);

            sourceAp = ap;
            messagePresentation.setSourcePresentation(ap);
            store.add(ap);
        }
        
        return sourceAp;
    }
    
    /**
     * 新しい終点アクティベーションの表示を作成します。
     * @param newMessage 対象のモデルのメッセージクラス。
     * @param clientPresentation 対象のUMLエレメント。
     * @param store Entityストア。
     * @return IActivationPresentation 終点アクティベーション表示。
     * @throws IllegalModelTypeException 不正なエレメントが渡された場合に例外が発生します。
     */
    protected IActivationPresentation createTargetActivation(UMessage newMessage,
            IUPresentation clientPresentation,
            EntityStore store)
            throws IllegalModelTypeException {

        IActivationPresentation sourcePresentation = (IActivationPresentation) messagePresentation
                .getSourcePresentation();
        // Without a source activation nothing can be attached, and null is returned.
        if (sourcePresentation == null) {
            return null;
        }
        
    	IActivationPresentation linkedSourcePresentation = null;
        IActivationPresentation targetAp = null;
        // This branch handles a sender that needs a nested activation for the drop target.
        if (clientPresentation != null 
        		&& sourcePresentation.isNeedNestActivation(clientPresentation)) {
        	
			IMessagePresentation topMessagePresentation =
				sourcePresentation.getActivatorMp();
			while (topMessagePresentation.isSelfMsgPresentation()) {
				topMessagePresentation = ((IActivationPresentation)topMessagePresentation
						.getSourcePresentation()).getActivatorMp();
			}
        	// The branch looks in the source's chain for an activation already on the target
        	// lifeline.
        	Iterator spapIt = sourcePresentation.getChainSourceAps().iterator();
        	IClassifierRolePresentation targetCrp = getClassifierRoleOf(clientPresentation);
        	while (spapIt.hasNext()) {
        		IActivationPresentation lap = (IActivationPresentation) spapIt.next();
        		if (lap.getFather().equals(targetCrp)) {
        			linkedSourcePresentation = lap;
        			break;
        		}
        	}
        	// 同期メッセージで非同期の関連がない場合はネストしたアクティベーションを作成し、それ以外はクラスロールに対して作成する
        	if (newMessage.getAction().isAsynchronous() 
        			|| sourcePresentation.hasChainRelatedAsynActivator(linkedSourcePresentation)) {
        		clientPresentation = getClassifierRoleOf(clientPresentation);
        	} else {
                return createNestedTargetActivation(newMessage, linkedSourcePresentation, store);
        	}
        }
        
        // Dropping on an activation with no activator that is not above the create chain links the
        // sender's activator chain to it, once per lifeline. Any other activation is replaced by
        // its lifeline, so a new activation is built there.
        if (clientPresentation instanceof IActivationPresentation) {
        	IActivationPresentation ap = (IActivationPresentation) clientPresentation;
        	if (ap.getActivator() == null && !isCreateChainBelow(sourcePresentation, ap)) {
        		if (sourcePresentation.getFather() != null 
        				&& sourcePresentation.getFather() instanceof IClassifierRolePresentation) {
        			List actSrcAplist = collectActivatorChain(sourcePresentation);
        			Map createdCRPMap = new HashMap(0);
					for (Iterator apIt = actSrcAplist.iterator(); apIt.hasNext();) {
						IActivationPresentation lAp = (IActivationPresentation) apIt
								.next();
						if (createdCRPMap.get(lAp.getFather()) == null) {
							createdCRPMap.put(lAp.getFather(), lAp.getFather());
						} else {
							continue;
						}
	        			linkRightActivations(lAp, ap);
					}
        		}
        	}  else {
        		clientPresentation = ap.getFather();
        	}
        }
        // New target activations are placed at the sending end's y, not the drop y; the drop x is
        // used only for free-standing and gate cases.
        Pnt2d startpoint = messagePresentation.getOuterPoints()[0];
        Pnt2d endpoint = point;

        // The fresh activation is centred on the lifeline at the message height, becomes activated
        // by the message, and sets the model receiver to the role.
        if (clientPresentation instanceof IClassifierRolePresentation) {
            IActivationPresentation targetAp2 = 
                new ActivationPresentation();
            IClassifierRolePresentation client = 
                (IClassifierRolePresentation) clientPresentation;
            
            targetAp2.setAutoResize(true);
            if (USequenceDiagram.class.cast(diagram)
                    .isExecutionSpecificationVisible()) {
                targetAp2.setWidth(10);
            } else {
            	targetAp2.setWidth(0);
            }
            targetAp2.setHeight(25);
            double x = client.getMinX() + client.getWidth() / 2;
            targetAp2.setLocation(new Pnt2d(x - targetAp2.getWidth() / 2, 
                    startpoint.y));
            targetAp2.setDepth(messagePresentation.getDepth());
            targetAp2.setBodyColorWithDefault();
            targetAp2.addServer(client, 0);
            new SimpleDiagram(store, diagram)
                    .addPresentation(targetAp2, null);
            new SimpleMessage(store, newMessage)
                        .setReceiver((UClassifierRole) client.getModel());

            messagePresentation.setTargetPresentation(targetAp2);

            targetAp2.setActivator(newMessage);

            targetAp2.addIncomeMessage(messagePresentation);
            targetAp = targetAp2;
            store.add(targetAp2);
        } else if (clientPresentation instanceof IActivationPresentation) {
            IActivationPresentation ap = (IActivationPresentation) clientPresentation;
            IClassifierRolePresentation client = (IClassifierRolePresentation) ap
                    .getFather();

            new SimpleMessage(store, newMessage)
                    .setReceiver((UClassifierRole) client.getModel());
            // An unactivated activation is pulled to the message height, but only if it already
            // has incoming messages. The moved message then becomes its activator and the
            // activator of every message it sends.
            if (ap.getActivator() == null) {
                double diff = startpoint.y - ap.getMinY();
                Vec2d moveVec = new Vec2d(0, diff);
                if (ap.getAllIncomeMessages().size() >= 1) {
					ap.move(moveVec);
				}
                ap.setActivator(newMessage);
                List outMessages = ap.getAllOutMessages();
                for (Iterator iterator = outMessages.iterator(); iterator
                        .hasNext();) {
                    IMessagePresentation element = (IMessagePresentation) iterator
                        .next();
                    UMessage modelMessage = (UMessage) element.getModel();
                    new SimpleMessage(store, modelMessage).setActivator(newMessage);
                }
            }
            double newParentY = startpoint.y;
            double apY = ap.getLocation().y;
            double apHeight = ap.getHeight();
            double diff = newParentY - apY;
            double rdiff = diff / apHeight;
            // Example: activation top 100, height 40 and message y 110 give setTargetEnd(0, 0.25).
            messagePresentation.setTargetEnd(0d, rdiff);
            messagePresentation.setTargetPresentation(clientPresentation);
            
            ap.addIncomeMessage(messagePresentation);
            targetAp = ap;
        } else if (clientPresentation != null && (clientPresentation instanceof IFramePresentation 
        		|| clientPresentation instanceof IInteractionUsePresentation)) {

			ILabelPresentation atom = (ILabelPresentation) clientPresentation;
			SimpleDiagram simpleDiagram = (SimpleDiagram)SimpleUmlUtil.getSimpleUml(diagram);
            UInteraction interaction = (UInteraction) ((USequenceDiagram) diagram)
                    .getCollaboration().getInteractions().get(0);
            SimpleGate simpleGate = new SimpleGate(store);
            UGate gate = null;
            UInteractionFragment fragment = (UInteractionFragment) clientPresentation.getModel();
            if (fragment == null) {
            	gate = simpleGate.createGate(interaction);
            } else {
            	gate = simpleGate.createGate(fragment);
            }
			EntityStore.recordChange(gate);
            IActivationPresentation ap = new ActivationPresentation();
            ap.setAutoResize(true);
            ap.setWidth(0);
            ap.setHeight(0);
            adjustActivationLocation(sourcePresentation, startpoint, endpoint,
					atom, ap);
            ap.setDepth(messagePresentation.getDepth());
            ap.setBodyColorWithDefault();
            simpleDiagram.addPresentation(ap, gate);
			ap.addServer(clientPresentation, 0);

            new SimpleMessage(store, newMessage).setReceiver(gate);
            ap.addIncomeMessage(messagePresentation);
            targetAp = ap;
            messagePresentation.setTargetPresentation(ap);
            store.add(ap);
        } else {
            IActivationPresentation ap = new ActivationPresentation();
            ap.setAutoResize(true);
            if (USequenceDiagram.class.cast(diagram)
                    .isExecutionSpecificationVisible()) {
                ap.setWidth(10);
            } else {
            	ap.setWidth(0);
            }
            ap.setHeight(10);
            ap.setLocation(new Pnt2d(endpoint.getX(), startpoint.getY()));
            ap.setDepth(messagePresentation.getDepth());
            ap.setBodyColorWithDefault();
            new SimpleDiagram(store, diagram).addPresentation(ap, null);
            new SimpleMessage(store, newMessage).setReceiver(null);
            messagePresentation.setTargetPresentation(ap);

            ap.setActivator(newMessage);

            ap.addIncomeMessage(messagePresentation);
            targetAp = ap;
            store.add(ap);
        }
        // The final side choice depends on the activations' x positions; adjustTargetEnd casts
        // both ends to activations.
        adjustTargetEnd();

    	return targetAp;
    }
    
	/**
	 * 送信先アクティベーションが、始点アクティベーションの生成メッセージのチェーンより上にあるかを判定します。
	 * @param ap 始点アクティベーション。
	 * @param createdAp 送信先アクティベーション。
	 * @return boolean 上にある場合はtrueを返します。
	 */
    private boolean isCreateChainBelow(
    		IActivationPresentation ap,
    		IActivationPresentation createdAp) {
		// True when the created activation lies above the relevant
		// part of the source's create-message chain. With no create-message activation in the
		// source chain the result is false.
		if (createdAp.isCreateMessageSourceChainAp(ap)) {
			return true;
		}
		// With no create-message activation in the source chain, the comparison below never runs.
		IActivationPresentation sap = ap.getSourceChainCreateMessageActivation();
        if (sap == null) {
        	return false;
        }

		ILabelPresentation targetLabel = createdAp.getFather();
        // The first activation in sap's source chain that sits on createdAp's lifeline decides the
        // result; otherwise sap's own top is the reference. Example: createdAp at y 80 against a
        // chain activation at y 120 gives true.
        Iterator iterator = sap.getChainSourceAps().iterator();
        while (iterator.hasNext()) {
        	IActivationPresentation chainAp = (IActivationPresentation) iterator.next();
            if (chainAp.getFather() instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation crp = (IClassifierRolePresentation) chainAp.getFather();
                if (targetLabel == crp) {
                	return createdAp.getLocation().getY() < chainAp.getLocation().getY();
                }
            }
        }
        return createdAp.getLocation().getY() < sap.getLocation().getY();
    }

    /**
     * Rebuilds how ap nests relative to the sender. A branch target is first placed at the
     * branch's first point y plus the default branch height.
     */
    protected void adjustRightActivations(
    		IActivationPresentation ap,
    		IActivationPresentation senderAp) {
        if (messagePresentation.isBranchMessage()) {
            double y = messagePresentation.getPoints()[0].y + MessagePresentation.getBranchMessageDefaultHeight();
            double x = ap.getLocation().x;
            ap.setLocation(new Pnt2d(x, y));
       	}

        boolean isHierarchical = hasUnnestedLeftActivation(ap);
    	// When the pair needs nesting and ap's first left neighbour does not, the sender's
    	// activator chain is walked once per lifeline, and the one on ap's lifeline becomes ap's
    	// only left neighbour.
    	if (isNeedNestPair(ap, senderAp) && !isHierarchical) {
    		if (senderAp.getFather() instanceof IClassifierRolePresentation) {
    			// 始点アクティベーションのアクティベータチェーンをたどり、ライフラインごとに一度だけ処理する
    			List actSrcAplist = collectActivatorChain(senderAp);
    			Map createdCRPMap = new HashMap(0);
    			for (Iterator iterator = actSrcAplist.iterator(); iterator
    					.hasNext();) {
    				IActivationPresentation sap = (IActivationPresentation) iterator
    						.next();
    				if (createdCRPMap.get(sap.getFather()) == null) {
    					createdCRPMap.put(sap.getFather(), sap.getFather());
    				} else {
    					continue;
    				}

    				// 同じライフライン上にある場合は左側のアクティベーションを付け替える
    				if (sap.getFather() == ap.getFather()) {
    					sap.addRightActivation(ap);
    					List leftAps = ap.getAllLeftActivation();
    					for (Iterator iterator2 = leftAps.iterator(); iterator2
    							.hasNext();) {
    						Object oldLeftAp = iterator2.next();
    						if (oldLeftAp instanceof IActivationPresentation) {
    							((IActivationPresentation) oldLeftAp).removeRightActivation(ap);
    						}
    					}
    					ap.removeAllLeftActivations();
    					ap.addLeftActivation(sap);
    				}
    			}
    		}
    	} else if (isHierarchical) {
            Object[] leftAps = ap.getAllLeftActivation().toArray();
            int length = leftAps.length;
            for (int index = 0; index < length; index++) {
                IActivationPresentation leftAp = (IActivationPresentation) leftAps[index];
                leftAp.removeRightActivation(ap);
                ap.removeLeftActivation(leftAp);
            	// dX is recomputed from ap's current minX on each pass. Example: centre 140, width
            	// 10 and minX 155 give dX = 140 - 5 - 155 = -20.
            	double dX = ap.getFather().getCenterX() - ap.getWidth() / 2 - ap.getMinX();
            	ap.moveRightActivationPs(new Vec2d(dX, 0 ));
            }
    	}
    }
    
    /**
     * 二つのアクティベーションのどちらかがもう一方をネストする必要があるかを判定します。
     * @param ap 判定対象のアクティベーション。
     * @param senderAp 始点アクティベーション。
     * @return boolean ネストする必要がある場合はtrueを返します。
     */
	private boolean isNeedNestPair(IActivationPresentation ap,
			IActivationPresentation senderAp) {
		// Nesting is needed if either activation needs to nest the other, so the check is
		// symmetric.
		return senderAp.isNeedNestActivation(ap) || ap.isNeedNestActivation(senderAp);
	}
	
	/**
	 * このアクティベーションの最初の左側のアクティベーションが、ネストを必要としないものであるかを判定します。
	 * @param ap 判定対象のアクティベーション。
	 * @return boolean ネストを必要としない左側のアクティベーションがある場合はtrueを返します。
	 */
	protected boolean hasUnnestedLeftActivation(IActivationPresentation ap) {
		// Only the first left neighbour is examined; an empty left list gives false.
		if (!ap.getAllLeftActivation().isEmpty()
				&& !ap.isNeedNestActivation((IActivationPresentation) ap.getAllLeftActivation().get(0))) {
			return true;
		}
		return false;
	}

	/**
	 * このアクティベーションからアクティベータメッセージの送信元をたどったアクティベーションを取得します。
	 * @param ap 対象のアクティベーション。
	 * @return List<IActivationPresentation> たどったアクティベーション（対象自身を含む）。
	 */
	private List collectActivatorChain(IActivationPresentation ap) {
		// The list starts with ap and climbs through each activator message's sender until there
		// is no activator or the sender is not an activation; repeats are not added.
		List list = new ArrayList();
		list.add(ap);
		IMessagePresentation sourceMessagePs;
		IActivationPresentation sap = ap;
		while ((sourceMessagePs = sap.getActivatorMp()) != null
				&& sourceMessagePs.getSourcePresentation() instanceof IActivationPresentation) {
			sap = (IActivationPresentation) sourceMessagePs.getSourcePresentation();
			if (!list.contains(sap)) {
				list.add(sap);
			}
		}
		return list;
	}

	/**
	 * 関連するライフライン上のアクティベーションを、始点アクティベーションの右側のアクティベーションとして関連付けます。
	 * @param sap 始点アクティベーション。
	 * @param ap 終点アクティベーション。
	 */
	private void linkRightActivations(IActivationPresentation sap, IActivationPresentation ap) {
		// Only activations on a classifier role take part.
		if (!(sap.getFather() instanceof IClassifierRolePresentation)) {
			return;
		}
		IClassifierRolePresentation sapClassifierRole = (IClassifierRolePresentation) sap.getFather();
		List relatedRightRoles = sapClassifierRole.getChainCRpsOfRelatedActivator(new ArrayList());
		// If ap's lifeline is among the roles related to sap's role through activators, the role's
		// clients that are also in ap's chain targets become right neighbours of sap.
		if (relatedRightRoles
				.contains(ap.getFather())) {
			List rightCrps = new ArrayList();
			rightCrps.addAll(sapClassifierRole.getClients());
			rightCrps.retainAll(ap.getChainTargetAps());
			for (Iterator iterator3 = rightCrps.iterator(); iterator3
					.hasNext();) {
				Object oldRightAp = iterator3.next();
				if (oldRightAp instanceof IActivationPresentation) {
					IActivationPresentation rightAp = (IActivationPresentation) oldRightAp;
					// Activations whose first incoming message is asynchronous are skipped;
					// activations with no incoming messages are linked.
					if (rightAp.getAllIncomeMessages().isEmpty() 
							|| !((IMessagePresentation) rightAp.getAllIncomeMessages().get(0)).getMessage()
									.getAction().isAsynchronous()) {
						sap.addRightActivation(rightAp);
						rightAp.addLeftActivation(sap);
					}
				}
			}
			// sap's right activations are then shifted 10 units right, with false passed as
			// moveRightActivationPs's flag.
			sap.moveRightActivationPs(new Vec2d(10.d, 0.d), false);
		}
	}
    
    /**
     * Places the zero-size gate activation targetAp on the left or right edge of the frame or
     * interaction use atom. ap is the message's source activation.
     */
    protected void adjustActivationLocation(IActivationPresentation ap,
			Pnt2d startpoint, Pnt2d endpoint, ILabelPresentation atom,
			IActivationPresentation targetAp) {
		// Left edge is used for a rightward message starting left of the element, or a leftward
		// message starting left of its right edge.
		if ((startpoint.x < endpoint.x && startpoint.x < atom.getLocation().x)
				|| (startpoint.x > endpoint.x && startpoint.x < atom.getLocation().x + atom.getWidth())) {
			
			// When the sending y is outside the element's vertical span, both activations move to
			// the drop y and the source interaction use is stretched to reach it.
			if (startpoint.y > atom.getLocation().y + atom.getHeight() 
					|| startpoint.y < atom.getLocation().y) {
				
				targetAp.setLocation(new Pnt2d(atom.getLocation().x, endpoint.y));
				ap.setLocation(new Pnt2d(ap.getLocation().x, endpoint.y));
				adjustInteractionUseHeight(ap, startpoint, endpoint, atom);
			} else {
				targetAp.setLocation(new Pnt2d(atom.getLocation().x, startpoint.y));
			}
		} else if ((startpoint.x > endpoint.x && startpoint.x > atom.getLocation().x + atom.getWidth()) 
				|| (startpoint.x < endpoint.x && startpoint.x > atom.getLocation().x)) {
			
			if (startpoint.y > atom.getLocation().y + atom.getHeight() 
					|| startpoint.y < atom.getLocation().y) {
				
				targetAp.setLocation(new Pnt2d(atom.getLocation().x + atom.getWidth(), endpoint.y));
				ap.setLocation(new Pnt2d(ap.getLocation().x, endpoint.y));
				adjustInteractionUseHeight(ap, startpoint, endpoint, atom);
			} else {
				targetAp.setLocation(new Pnt2d(atom.getLocation().x + atom.getWidth(), startpoint.y));
			}
		} else {
			targetAp.setLocation(endpoint);
		}
	}
    
    /**
     * Stretches the interaction use that holds the source activation, when there is one, so it
     * reaches the drop height.
     */
    protected void adjustInteractionUseHeight(IActivationPresentation ap,
			Pnt2d startpoint, Pnt2d endpoint, ILabelPresentation atom) {
		if (startpoint.y < atom.getLocation().y) {
			if (ap.getFather() instanceof IInteractionUsePresentation) {
				IInteractionUsePresentation iup = 
					(IInteractionUsePresentation) ap.getServer(0);
				// If the message starts above the target element, the height is set so the use's
				// bottom ends at the drop y.
				iup.setHeight(endpoint.y - iup.getLocation().y);
			}
		} else if (startpoint.y > atom.getLocation().y + atom.getHeight()) {
			if (ap.getFather() instanceof IInteractionUsePresentation) {
				IInteractionUsePresentation iup = 
					(IInteractionUsePresentation) ap.getServer(0);
				// If the message starts below, the bottom is kept and the top moves to the drop y.
				// Example: top 100, height 50 and drop y 130 give top 130 and height 20.
				iup.setHeight(iup.getLocation().y + iup.getHeight() - endpoint.y);
				iup.setLocation(new Pnt2d(iup.getLocation().x, endpoint.y));
			}
		}
	}
    
    /**
     * 送信元と送信先の位置関係に合わせてメッセージの終点側の位置を調整します。
     */
    protected void adjustTargetEnd() {
        IActivationPresentation sap = (IActivationPresentation) messagePresentation
                .getSourcePresentation();
        IActivationPresentation tap = (IActivationPresentation) messagePresentation
                .getTargetPresentation();
        // A source left of the target attaches to the target's left side (fraction 0), otherwise
        // to its right side (fraction 1).
        if (sap.getMinX() < tap.getMinX()) {
            messagePresentation.setTargetEnd(0d, 0d);
        } else {
            messagePresentation.setTargetEnd(1d, 0d);
        }
    }
    
	/**
	 * 送信元と同じライフライン上に新しい終点アクティベーションを作成します。
	 * 移動先が既存のアクティベーションで接続可能な場合は、そのアクティベーションを終点として使用します。
	 * @param s 送信するモデルメッセージ。
	 * @param ap 始点アクティベーションの表示。
	 * @param store Entityストア。
	 * @return IActivationPresentation 終点となるアクティベーションの表示。
	 * @throws IllegalModelTypeException 不正なエレメントが渡された場合に例外をスローします。
	 */
    protected IActivationPresentation createChainedTargetActivation(UMessage s,
            IActivationPresentation ap, EntityStore store)
            throws IllegalModelTypeException {
        
        IActivationPresentation targetAp = null;
        boolean connect = true;
        // Note that connect is false when reusing: a dropped-on activation is reused only if it is
        // not ap, has no activator, and is not recursively left of ap.
        if (endPresentation instanceof IActivationPresentation) {
            targetAp = (IActivationPresentation) endPresentation;
            if (!ap.getAllLeftActivationRecursively().contains(targetAp)
                    && targetAp.getActivator() == null && targetAp != ap) {
                connect = false;
            }
        }
        Pnt2d startPoint = messagePresentation.getOuterPoints()[0];
        if (!connect) {
            // A synchronous message nests the reused activation right of ap; asynchronous ones
            // stay unlinked.
            if (!s.getAction().isAsynchronous()) {
                ap.addRightActivation(targetAp);
                targetAp.addLeftActivation(ap);
            }
            setSelfMessagePoints(targetAp, startPoint);
            setSourceEndAtActivation(ap);
            
            new SimpleMessage(store, s).setReceiver((UClassifierRole)
                ((IClassifierRolePresentation) ap.getFather()).getModel());
            messagePresentation.setTargetPresentation(targetAp);
            targetAp.setActivator((UMessage) messagePresentation.getModel());
            targetAp.addIncomeMessage(messagePresentation);
            
            // 同期メッセージの場合は送信元の右側にアクティベーションを移動
            if (!s.getAction().isAsynchronous()) {
                // The reused activation and its right activations slide so its left edge meets
                // ap's right edge. Example: ap maxX 110 and target minX 140 give dx = -30.
                double dx = ap.getMaxX() - targetAp.getMinX();
                Vec2d moveVec = new Vec2d(dx, 0d);
                targetAp.moveRightActivationPs(moveVec);
            }

            // Messages the reused activation sends take the moved message as their activator.
            List outMessages = targetAp.getAllOutMessages();
            for (Iterator iterator = outMessages.iterator(); iterator
                    .hasNext();) {
                IMessagePresentation element = (IMessagePresentation) iterator
                        .next();
                UMessage modelMessage = (UMessage) element.getModel();
                new SimpleMessage(store, modelMessage).setActivator(s);
            }
        } else {

            // Otherwise a new sub-activation is created on ap's lifeline.
            IActivationPresentation subAp = new ActivationPresentation();
            initActivation(s.getAction().isAsynchronous(), ap, subAp);
            IClassifierRolePresentation client = 
                (IClassifierRolePresentation) ap.getFather();
            subAp.addServer(client, 0);
            if (!s.getAction().isAsynchronous()) {
                ap.addRightActivation(subAp);
                subAp.addLeftActivation(ap);
                
                // The parent is grown to stay 10 below the nested child. Example: parent top 100,
                // height 50 and child bottom 165: since 160 < 165, the parent height becomes 75.
                if (ap.getLocation().y + ap.getHeight() + 10 < subAp.getLocation().y + subAp.getHeight()) {
                	ap.setHeight(subAp.getLocation().y + subAp.getHeight() - ap.getLocation().y + 10);
                }
            }
            new SimpleDiagram(store, diagram).addPresentation(subAp, null);
            // Branch messages keep their junction point through setBranchSelfMessagePoints; others
            // get a plain two-bend self shape.
            if (messagePresentation.isBranchMessage()) {
            	setBranchSelfMessagePoints(subAp, startPoint);
            } else {
            	setSelfMessagePoints(subAp, startPoint);
            }
            setSourceEndAtActivation(ap);
            new SimpleMessage(store, s).setReceiver(
                (UClassifierRole) client.getModel());
            messagePresentation.setTargetPresentation(subAp);
            subAp.setActivator((UMessage) messagePresentation.getModel());
            subAp.addIncomeMessage(messagePresentation);
            subAp.setBodyColorWithDefault();
            store.add(subAp);
            targetAp = subAp;
        }
        return targetAp;
    }
    
	/**
	 * アクティベーションの初期化を行います。
	 * @param shouldWait 非同期メッセージの場合はtrue（親の左端に配置）。同期メッセージの場合はfalse（親の右端に配置）。
	 * @param ap 親アクティベーション。
	 * @param subAp 初期化対象の子アクティベーション。
	 */
    protected void initActivation(boolean shouldWait, IActivationPresentation ap,
            IActivationPresentation subAp) {
        // The child starts one default self-message height below the sending point, so the
        // self-message loop ends at its top.
        Pnt2d startPoint = messagePresentation.getOuterPoints()[0];
        subAp.setAutoResize(true);
        if (USequenceDiagram.class.cast(diagram)
                .isExecutionSpecificationVisible()) {
            subAp.setWidth(10);
        } else {
        	subAp.setWidth(0);
        }
        subAp.setHeight(25);
        // An asynchronous child sits at the parent's left edge and a synchronous one at its right
        // edge.
        double x = shouldWait ? ap.getMinX() : ap.getMaxX();
        double y = startPoint.y + MessagePresentation.getSelfMessageDefaultHeight();
        subAp.setLocation(new Pnt2d(x, y));
        subAp.setDepth(ap.getDepth());
    }

	/**
	 * 対象のアクティベーションの位置に合わせてメッセージの始点位置を設定します。
	 * @param ap 対象のアクティベーション。
	 */
    protected void setSourceEndAtActivation(IActivationPresentation ap) {
        // The source end is placed as a fraction of ap's height. Example: top 100, height 40 and
        // message y 120 give setSourceEnd(0, 0.5); the target end is fixed at (1, 0).
        double newParentY = messagePresentation.getOuterPoints()[0].y;
        double apY = ap.getMinY();
        double apHeight = ap.getHeight();
        double diff = newParentY - apY;
        double rdiff = diff / apHeight;
        messagePresentation.setSourceEnd(0d, rdiff);
        messagePresentation.setTargetEnd(1d, 0d);
    }

	/**
	 * 自己メッセージの形状となる座標を現在のメッセージに設定します。
	 * @param ap 基準となるアクティベーション表示。
	 * @param start 現在のメッセージの始点。
	 */
    protected void setSelfMessagePoints(IActivationPresentation ap, Pnt2d start) {
        Pnt2d[] newPoints = new Pnt2d[2];
        newPoints[0] = new Pnt2d();
        newPoints[1] = new Pnt2d();
        // The first bend lies one default self width right of ap's left edge at the start y; the
        // second lies straight below it, one default self height down.
        newPoints[0].x = ap.getMinX() + MessagePresentation.getSelfMessageDefaultWidth();
        newPoints[0].y = start.y;
        newPoints[1].x = newPoints[0].x;
        newPoints[1].y = newPoints[0].y + MessagePresentation.getSelfMessageDefaultHeight();
        messagePresentation.setPoints(newPoints);
    }
    
	/**
	 * 自己メッセージの形状となる座標を指定のメッセージに設定します。
	 * @param message 対象のメッセージ。
	 * @param ap 基準となるアクティベーション表示。
	 * @param start メッセージの始点。
	 */
    protected void setSelfMessagePointsOf(IMessagePresentation message, IActivationPresentation ap, Pnt2d start) {
        Pnt2d[] newPoints = new Pnt2d[2];
        newPoints[0] = new Pnt2d();
        newPoints[1] = new Pnt2d();
        // Same shape as setSelfMessagePoints, but applied to the given message instead of the
        // moved one.
        newPoints[0].x = ap.getMinX() + MessagePresentation.getSelfMessageDefaultWidth();
        newPoints[0].y = start.y;
        newPoints[1].x = newPoints[0].x;
        newPoints[1].y = newPoints[0].y + MessagePresentation.getSelfMessageDefaultHeight();
        message.setPoints(newPoints);
    }

    /**
     * 先行メッセージと後続メッセージの関係を調整します。
     * @param message 対象メッセージ。
     * @param targetAp 送信元アクティベーション。
     * @param store Entityストア。
     */
    protected void linkPredecessorAndSuccessor(UMessage message,
            IActivationPresentation targetAp, EntityStore store) {
        
        // Uses the first point's y as the reference on the activation, which execute passes as the
        // source activation despite the parameter name.
        double endY = messagePresentation.getAllPoints()[0].y;
        IMessagePresentation topMessage = targetAp.getTopOutMessage(endY);
        IMessagePresentation bottomMessage = targetAp.getBottomOutMessage(endY);
        
        SimpleMessage msg = new SimpleMessage(store, message);
        UMessage predecessor = null, successer = null;
        if (topMessage != null) {
            predecessor = (UMessage) topMessage.getModel();
        }
        if (bottomMessage != null) {
            successer = (UMessage) bottomMessage.getModel();
        }
        // Either side is null when the activation reports no message there.
        msg.setPredecessorAndSuccessor(predecessor, successer);
    }
    
	/**
	 * ライフライン上にネストされた新しい終点アクティベーションを作成します。
	 * @param newMessage 送信するモデルメッセージ。
	 * @param targetAp ネスト元のアクティベーション。
	 * @param store Entityストア。
	 * @return IActivationPresentation 新しく作成されたアクティベーションの表示。
	 * @throws IllegalModelTypeException 不正なエレメントが渡された場合に例外をスローします。
	 */
    protected IActivationPresentation createNestedTargetActivation(
            UMessage newMessage,
            IActivationPresentation targetAp, EntityStore store)
            throws IllegalModelTypeException {
        
        IActivationPresentation subAp = null;
        ILabelPresentation client = 
            targetAp.getFather();
        Pnt2d startPoint = messagePresentation.getOuterPoints()[0];
        
        subAp = new ActivationPresentation();
        subAp.setAutoResize(true);
        if (USequenceDiagram.class.cast(diagram)
                .isExecutionSpecificationVisible()) {
            subAp.setWidth(10);
        } else {
        	subAp.setWidth(0);
        }
        subAp.setHeight(25);
        // The nested child sits on targetAp's right edge at the sending y.
        subAp.setLocation(new Pnt2d(targetAp.getMaxX(), 
        		startPoint.y));
        subAp.setDepth(messagePresentation.getDepth());
        subAp.setBodyColorWithDefault();
        subAp.addServer(client, 0);
        subAp.addLeftActivation(targetAp);
        targetAp.addRightActivation(subAp);
        double subApMaxY = subAp.getMaxY();
        // 子アクティベーションが親の下端付近を超える場合は親を伸ばす
        if (targetAp.getMaxY() + 10 < subApMaxY) {
        	targetAp.setHeight(subApMaxY + 10 - targetAp.getMinY());
        }
        messagePresentation.setTargetEnd(1d, 0d);
        new SimpleDiagram(store, diagram).addPresentation(subAp, null);
        // The receiver is the lifeline's model, cast to UMessageEnd.
        new SimpleMessage(store, newMessage).setReceiver((UMessageEnd) client
                .getModel());
        messagePresentation.setTargetPresentation(subAp);
        subAp.setActivator((UMessage) messagePresentation.getModel());
        subAp.addIncomeMessage(messagePresentation);
        store.add(subAp);
        return subAp;
    }

	/**
	 * 対象のアクティベーションと指定の表示が共通のライフライン上に配置されているかを判定します。
	 * @param sap 対象のアクティベーション。
	 * @param ps 対象のUMLエレメント。
	 * @return boolean 共通のライフライン上に配置されている場合にtrueを返します。
	 */
    protected boolean sharesLifeline(IActivationPresentation sap, IUPresentation ps) {
        boolean shares = false;
        ILabelPresentation client = null;
        // With a null sap or null ps the result is false.
        if (sap != null) {
            client = sap.getFather();
        }
        IUPresentation clientPresentation = ps;
        if (clientPresentation != null) {
            // An activation with a server is compared by its father, so two activations on the
            // same lifeline match; any other element must equal sap's father.
            if (clientPresentation instanceof IActivationPresentation 
                    && clientPresentation.getServer(0) != null) {
                IActivationPresentation ap = (IActivationPresentation) clientPresentation;
                if (ap.getFather().equals(client)) {
                    shares = true;
                }
            } else if (clientPresentation.equals(client)){
                shares = true;
            }
        }
        return shares;
    }

    /**
     * コマンドの実行準備を行います。
     */
    protected void prepare() {
        
    }

	/**
	 * 終端よりも下にメッセージを移動しようとしているかを判定します。
	 * @return boolean 終端よりも下に移動しようとしている場合にtrueを返します。
	 */
 	protected boolean isBlockedByTermination() {
		boolean blocked = false;
        double y;
    	IUPresentation sourceLifeline;
    	IUPresentation targetLifeline;
		// When the sending end moves, the drop y and the new sender are checked; when the
		// receiving end moves, the sending y and the new receiver are checked.
		if (fromTarget) {
    		y = point.y;
    		sourceLifeline = this.endPresentation;
    		targetLifeline = messagePresentation.getTargetPresentation();
    	} else {
    		y = messagePresentation.getOuterPoints()[0].y;
    		sourceLifeline = messagePresentation.getSourcePresentation();
    		targetLifeline = this.endPresentation;
    	}
    	// Messages touching a frame or interaction use are never blocked by terminations.
    	if ((sourceLifeline != null 
    			&& (sourceLifeline.getServer(0) instanceof IFramePresentation 
    			|| sourceLifeline.getServer(0) instanceof IInteractionUsePresentation)) 
    			|| (targetLifeline != null 
    			&& (targetLifeline.getServer(0) instanceof IFramePresentation 
    			|| targetLifeline.getServer(0) instanceof IInteractionUsePresentation))) {
    		return blocked;
    	}
    	
		IClassifierRolePresentation sourceRole = getClassifierRoleOf(sourceLifeline);
		IClassifierRolePresentation targetRole = getClassifierRoleOf(targetLifeline);
		
		if (sourceRole != null && sourceRole.hasTermination()) {
			// 送信元のライフラインに終端がある場合
			ITerminationPresentation te = sourceRole.getTermination();
			IActivationPresentation ap = te.getRelatedAp();
			
			// The sender is blocked when its terminated activation ends above y or the termination
			// starts at or above y. Example: termination minY 300 and y 310 are blocked.
			if (ap != null && ap.getMaxY() < y) {
				return true;
			}
			if (te.getMinY() <= y) {
				return true;
			}
			// If the sender's terminated activation shares a lifeline with the receiver, the
			// receiver's termination is not checked.
			if (ap != null && sharesLifeline(ap, targetLifeline)) {
				return blocked;
			}
		}
		if (targetRole != null && targetRole.hasTermination()) {
			// 送信先のライフラインに終端がある場合
			ITerminationPresentation te = targetRole.getTermination();
			IActivationPresentation ap = te.getRelatedAp();
			
			// On the receiving side, the move is blocked when the terminated activation starts
			// above y.
			if (ap != null && ap.getMinY() < y) {
				return true;
			}
		}
		return blocked;
	}

	/**
	 * 対象の表示に対するクラスロールの表示を取得します。
	 * @param presentation 対象の表示。
	 * @return クラスロールの表示。
	 */
	protected IClassifierRolePresentation getClassifierRoleOf(
			IUPresentation presentation) {
		// The lookup is delegated to CreateMessageCommand's static helper.
		return CreateMessageCommand.getClassifierRolePresentation(presentation);
	}
	
    /**
     * 生成・破棄アクティベーションとの位置関係を調整し、ライフライン上のメッセージ位置を整えます。
     * @param diagram 図。
     * @param ap アクティベーション。
     */
	public void updateLifelines(UDiagram diagram, IActivationPresentation ap) {
	    // Activations are kept clear of create and destroy activations first, then every lifeline
	    // reorders its messages.
	    adjustForCreateDestroy(ap);
	    moveNormalMessagesBelowCreate(diagram);
	}
	
    /**
     * アクティベーションが生成アクティベーションより上、または破棄アクティベーションより下にはみ出さないように移動します。
     * @param ap 対象のアクティベーション
     */
    public void adjustForCreateDestroy(IActivationPresentation ap) {
        double oldTop = ap.getLocation().y;
        IActivationPresentation createAp = 
            ((IClassifierRolePresentation)ap.getFather()).getCreateActivation();
        List chainSourceAps = ap.getChainSourceAps();
        // 生成アクティベーションがチェーンに含まれない場合のみ、その下端より下へ移動する
        if (createAp != null && !chainSourceAps.contains(createAp)) {
            double createBottom = createAp.getLocation().y + createAp.getHeight();
            // Example: create top 100 and height 40 give bottom 140; an ap top at 120 moves down
            // by 20.
            if (oldTop < createBottom) {
                // 生成アクティベーションの右側にネストされている場合は移動しない
                if (createAp != messagePresentation.getTargetPresentation()
                        && !isRightNestedIn(createAp, ap)) {
                    moveActivation(ap, new Vec2d(0, createBottom - oldTop));
                }
            }
        }
        // 破棄アクティベーションに重なる場合は破棄アクティベーションを下へ移動する
        IActivationPresentation destroyAp = 
            ((IClassifierRolePresentation)ap.getFather()).getDestroyActivation();
        if (destroyAp != null) {
        	double destroyTop = destroyAp.getLocation().y;
        	// The bottom is computed from the current top, after any move above. If it overlaps the
        	// destroy activation, the destroy activation is pushed down by the overlap instead.
        	double currentBottom = ap.getLocation().y + ap.getHeight();
        	if (currentBottom > destroyTop
        			&& destroyAp != messagePresentation.getTargetPresentation()) {
        		// Example: ap bottom 260 and destroy top 250 push the destroy activation down by
        		// 10.
        		moveActivation(destroyAp, new Vec2d(0, currentBottom - destroyTop));
        	}
        }
    }

    /**
     * 調査対象のアクティベーションの右側のアクティベーションツリーが指定のアクティベーションを含むかを判定します。
     * @param ap 調査対象のアクティベーション。
     * @param relatedAp 検索するアクティベーション。
     * @return 含む場合はtrue
     */
	private boolean isRightNestedIn(IActivationPresentation ap, IActivationPresentation relatedAp) {
        // Depth-first search through right activations at every depth.
        List rightaps = ap.getAllRightActivations();
        for (Iterator it = rightaps.iterator(); it.hasNext();) {
            IActivationPresentation errap = (IActivationPresentation)it.next();
            if (errap == relatedAp || isRightNestedIn(errap, relatedAp)) {
                return true;
            }
        }
        return false;		
    }

	/**
	 * アクティベーションを移動する
	 * @param ap 移動するアクティベーション。
	 * @param vec 移動ベクトル。
	 */
    public void moveActivation(IActivationPresentation ap, Vec2d vec) {
    	IMessagePresentation mp = ap.getActivatorMp();
    	if (mp != null) {
	    	ActivationPresentation sourceAp = (ActivationPresentation) mp.getSourcePresentation();
	    	// When the activator's sender is not a normal activation, that sender is moved instead
	    	// of ap; otherwise ap moves together with its chain sources given to moveAll.
	    	if (sourceAp != null && !sourceAp.isNormalActivationPresentation()) {
	    		sourceAp.move(vec);
	    	} else {
	    		ap.moveAll(vec, ap.getChainSourceAps());
	    	}
    	} else {
    		ap.moveAll(vec, ap.getChainSourceAps());
    	}
    }

    /**
     * 各クラスロールについて、通常メッセージを生成メッセージより下、破棄メッセージより上に移動します。
     * 
     * @param diagram
     *            図。
     */
    protected void moveNormalMessagesBelowCreate(UDiagram diagram) {
        // Uses the parameter, which shadows the field of the same name.
        if (!(diagram instanceof USequenceDiagram)) return;
        USequenceDiagram sdg = (USequenceDiagram)diagram;
        Iterator iterator = sdg.getPresentations().iterator();
        while (iterator.hasNext()) {
            Object presentationObj = iterator.next();
            if (presentationObj instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation crp = 
                    (IClassifierRolePresentation) presentationObj;
                // Each classifier role reorders its own messages relative to its create and
                // destroy messages.
                crp.moveNormalMsgBlowCreateAboveDestroy();
            }
        }
    }
    
    public void setCombinedFragment(
            ICombinedFragmentPresentation combinedFragment) {
        this.combinedFragment = combinedFragment;
    }

    public void setMessagePresentation(IMessagePresentation messagePresentation) {
        this.messagePresentation = messagePresentation;
    }
    
    public void setFromTarget(boolean fromTarget) {
    	this.fromTarget = fromTarget;
    }

	public void setEndPresentation(IUPresentation endPresentation) {
		this.endPresentation = endPresentation;
	}
	
	/**
	 * Smallest first-point y among all messages entering or leaving the source activation.
	 * Example: messages at 120 and 90 give 90; with none, Double.MAX_VALUE is returned.
	 */
	private double getEarliestMessageY() {
		List list = new ArrayList();
		double y = Double.MAX_VALUE;
		list.addAll(((IActivationPresentation) messagePresentation.getSourcePresentation()).getAllIncomeMessages());
		list.addAll(((IActivationPresentation) messagePresentation.getSourcePresentation()).getAllOutMessages());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IMessagePresentation element = (IMessagePresentation) iterator
					.next();
			y = Math.min(y, element.getAllPoints()[0].y);
		}
		return y;
	}

	/**
	 * Refuses the move when some message on the source would lie above the create message of the
	 * drop target's lifeline, or of a dropped-on create target activation.
	 */
	private boolean isCreateTooLow(IUPresentation endPresentation) {
		if (endPresentation instanceof IClassifierRolePresentation) {
			IClassifierRolePresentation classifierRolePs = (IClassifierRolePresentation) endPresentation;
			if ((classifierRolePs != null)
					&& (classifierRolePs.getCreateActivation() != null)
					&& (classifierRolePs.getCreateActivation().getActivatorMp() != null)) {
				double createY = classifierRolePs.getCreateActivation()
						.getActivatorMp().getAllPoints()[0].y;
				// Example: create message y 150 and earliest message y 130 refuse the move; with
				// no messages (MAX_VALUE), nothing is refused.
				if (getEarliestMessageY() < createY) {
					return true;
				}
			}
		} else if (endPresentation instanceof IActivationPresentation) {
			IActivationPresentation createActivationPresntation = (IActivationPresentation) endPresentation;
			if ((createActivationPresntation != null)
					&& (createActivationPresntation.getFather() != null)
					&& (createActivationPresntation.getActivatorMp() != null)) {
				if (createActivationPresntation.isTargetApOfCreateMsg()) {
					double createY = createActivationPresntation
							.getActivatorMp().getAllPoints()[0].y;
					if (getEarliestMessageY() < createY) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void setBranchSelfMessagePoints(IActivationPresentation ap, Pnt2d startPoint) {
        Pnt2d[] points = messagePresentation.getPoints();
		// One or three points mark a branch: the junction is kept, and two bends are added at ap's
		// minX plus the default self width, going down by the default self height.
		if (points.length == 1 || points.length == 3) {
			Pnt2d[] newPoints = new Pnt2d[3];
	        newPoints[0] = new Pnt2d(points[0].getX(), points[0].getY());
	        newPoints[1] = new Pnt2d(ap.getMinX() + MessagePresentation.getSelfMessageDefaultWidth(), newPoints[0].getY());
	        newPoints[2] = new Pnt2d(newPoints[1].getX(), newPoints[1].getY() + MessagePresentation.getSelfMessageDefaultHeight());
	        messagePresentation.setPoints(newPoints);
		} else {
			// Any other point count falls back to the plain two-point self shape.
			setSelfMessagePoints(ap, startPoint);
		}
	}
    
}
