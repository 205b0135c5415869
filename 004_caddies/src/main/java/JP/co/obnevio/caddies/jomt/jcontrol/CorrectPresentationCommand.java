/*
 * Repairs a loaded project's entity store in one pass over a snapshot of every entity, after the
 * SimpleUml utility has been given the store. Each presentation whose diagram is gone is dropped,
 * and one whose model is stale is relinked through an id map or dropped. The survivors then go
 * through repair checks that build on one another. Container, usage, port and classifier-role
 * checks all run independently. From the message check onward, an else-if chain applies at most
 * one type-specific repair: message stereotypes and lifelines, object and classifier sizes,
 * container children, termination lines, matrix cells, activity swimlane alignment, subactivity
 * auto-resize and note anchors. relinkReturnMessage and addElementResidence are helpers for the
 * message and classifier branches.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PortUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceIndexUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import com.fenralia.judebiz.model.BizDiagramUtil;
import com.fenralia.judebiz.model.BizStyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Works on the inherited project field and leaves everything untouched when it is null.
 */
public class CorrectPresentationCommand extends CorrectModelCommand {

    @Override
    protected void correct() throws IllegalModelTypeException {
        if(project == null) {
            return;
        }
        // The same store is used for membership checks, removals and the SimpleUml helpers, so it
        // is set on SimpleUmlUtil before any lookup below.
        JomtEntityStore jomtentitystore = project.doc;
        SimpleUmlUtil.setEntityStore(jomtentitystore);
        // IDからモデル要素へのマッピング取得
        Map event_draw_map = ModelUtil.createIdMap(jomtentitystore.getLookupElements());
        // The loop walks an array copy, so removeEntity calls during the pass do not disturb it.
        // An entity removed earlier can still be reached later in the array and go through the
        // checks.
        Object aobj[] = jomtentitystore.getAllEntities().toArray();
        for(int i = 0; i < aobj.length; i++) {
            Object obj = aobj[i];
            // prezentation
            if(obj instanceof IUPresentation) {
                // 崩れたDiagram以下の要素を削除
                IUPresentation ipres = (IUPresentation) obj;
                // A presentation with no diagram (other than a message termination, repaired
                // below), or whose diagram is no longer stored, is unlinked and dropped from the
                // store. The continue skips all later checks for it.
                if((ipres.getDiagram() == null && !(ipres instanceof ITerminationPresentation
                                && ipres.getModel() instanceof UMessage))
                        || (ipres.getDiagram() != null
                                && !jomtentitystore.containsEntity(ipres.getDiagram()))) {
                    // remove() unlinks the presentation from its neighbours first, and only then
                    // is it dropped from the store.
                    ipres.remove();
                    jomtentitystore.removeEntity(ipres);
                    continue;
                } else {
                    // 参照しているmodel要素が無効な場合、有効なものに変える、なければ削除する
                    if(ipres.getModel() != null
                            && !jomtentitystore.containsEntity(ipres.getModel())) {
                        // The stale model is replaced by the stored element with the same id. A
                        // presentation pointing at an outdated copy of a model is thus reattached
                        // to the live one.
                        Object modelentry = event_draw_map.get(ipres.getModel()
                                .getId());
                        // instanceof is false for null as well, so an id with no entry in the map
                        // also leads to removal.
                        if(!(modelentry instanceof UModelElement)) {
                            ipres.remove();
                            jomtentitystore.removeEntity(ipres);
                            continue;
                        } else {
                            // If the replacement model is rejected with IllegalModelTypeException,
                            // the presentation is unlinked and dropped from the store.
                            try {
                                // Both directions of the link are set, so the model's presentation
                                // list and the presentation's model agree.
                                ipres.setModel((UModelElement) modelentry);
                                ((UModelElement) modelentry)
                                        .addPresentation(ipres);
                            } catch(IllegalModelTypeException imterror) {
                                ipres.remove();
                                jomtentitystore.removeEntity(ipres);
                                continue;
                            }

                        }
                    }
                }
            }
            // コンテナー
            if(obj instanceof IJomtPresentation) {
                // A container that is no longer stored is cleared. A stored PresentationContainer
                // that does not list obj among its sub-elements is also detached, so parent and
                // child agree. A null container matches neither branch.
                IRectPresentation icontainer = ((IJomtPresentation) obj)
                        .getContainer();
                if(icontainer != null && !jomtentitystore.containsEntity(icontainer)) {
                    ((IJomtPresentation) obj).setContainer(null);
                } else if(icontainer instanceof PresentationContainer) {
                    // コンテナーに下位要素として含まれていないものがあった場合それらを孤立させる
                    if(!((PresentationContainer)icontainer).getAllSubElements().contains(obj)) {
                        ((IJomtPresentation) obj).setContainer(null);
                    }
                }

            }
            // 使用依存
            if(obj instanceof IUsagePresentation) {
                // The usage is removed without a continue, so the remaining checks still see it
                // for this iteration.
                IUsagePresentation iuse = (IUsagePresentation) obj;
                // 接続先が2つ未満の使用依存を削除
                if(iuse.getServers().size() < 2) {
                    iuse.remove();
                    jomtentitystore.removeEntity(iuse);
                }
            }
            // ポート
            if(obj instanceof IPortPresentation) {
                IPortPresentation iport = (IPortPresentation) obj;
                List labels = iport.getServers();
                // Only ports with exactly one server are adjusted, and that server is cast to a
                // label presentation.
                if(labels.size() == 1) {
                	// ラベルに対する位置ズレを補正
                	ILabelPresentation ilabel = (ILabelPresentation)labels.get(0);
                	Pnt2d oldPoint = iport.getLocation();
                    // A fresh Pnt2d is passed, so oldPoint stays intact for the comparison even if
                    // adjustLocation changes its argument.
                    Pnt2d point = PortUtil.adjustLocation(new Pnt2d(oldPoint.x, oldPoint.y), ilabel, 14.0, 14.0);
                    // The port moves only if either axis shifts by more than 7.0. For example,
                    // from (100,50), an adjusted (105,50) is ignored because 5 is not more than 7,
                    // while (110,50) is applied.
                    if (7.0 < Math.abs(oldPoint.x - point.x) ||
                    	7.0 < Math.abs(oldPoint.y - point.y)) {
                        iport.setLocation(point);
                    }
                }
            }
            // 分類子ロール
            if(obj instanceof IClassifierRolePresentation) {
                // The model is cast to UClassifierRole, so every classifier role presentation is
                // expected to carry a role model.
                UClassifierRole role = (UClassifierRole) ((IClassifierRolePresentation) obj).getModel();
                List coveredBy = role.getConveredBy();
                // The loop iterates over a copy, because removeCoveredBy changes the role's list
                // while it is being walked.
                for(Object fragmentObj : new ArrayList(coveredBy)) {
                    UInteractionFragment fragment = (UInteractionFragment) fragmentObj;
                    // 表示されていないフラグメント(オペランド以外)への参照を削除
                    if(!(fragment instanceof UInteractionOperand) && fragment.getPresentations().isEmpty()) {
                        role.removeCoveredBy(fragment);
                    }
                }
            }
            // 相互作用の消滅線を修理、リターンメッセージの補正
            if(obj instanceof IMessagePresentation) {
                // From here on, the checks form one else-if chain, and the first matching type is
                // the only repair applied. For example, a classifier that is also a
                // PresentationContainer gets only the classifier repair.
                IMessagePresentation imessage = (IMessagePresentation) obj;
                UModelElement message = imessage.getModel();
                // アクティベータのないリターンメッセージの時
                if(imessage.isReturnMsgPresentation() && imessage.getActivatorPs() == null) {
                    // Runs before the stereotype and lifeline steps, which then see the relinked
                    // activator.
                    relinkReturnMessage(imessage);
                }
                // ステレオタイプ位置補正
                if(imessage.getStereotypePresentations() != null) {
                    for(int index = 0; index < imessage.getStereotypePresentations().size(); index++) {
                        ILabelPresentation label =
                            imessage.getStereotypePresentation(index);
                        // Each stereotype label's location is reset to (0,0) before its
                        // presentation is refreshed from the model.
                        label.setLocation(new Pnt2d(0, 0));
                        // モデルにステレオタイプがあれば表示を更新
                        if(message != null && message.getStereotypes() != null) {
                            imessage.updateStereotypePresentation(index);
                        }
                        // ステレオタイプ名のクライアント追加
                        if(imessage.getNamePresentation() != null) {
                            // Each stereotype label becomes a client of the message's name label.
                            imessage.getNamePresentation().addClient(label);
                        }
                    }
                }

                if(imessage.getServerNum() < 2) {
                    // 繋がりが1つ以下の場合消滅線とみなす
                    if(imessage.getServer(0) instanceof IActivationPresentation) {
                        ((IActivationPresentation) imessage.getServer(0))
                                .removeIncomeMessage(imessage);
                        ((IActivationPresentation) imessage.getServer(0))
                                .removeOutMessage(imessage);
                    }
                    // モデル側も消す
                    SimpleUml suml = SimpleUmlUtil.getSimpleUml(message);
                    // getSimpleUml may give null, in which case only the presentation-side links
                    // were cleared.
                    if(suml != null)
                        suml.remove();
                } else {
                    // With two or more servers, the target is cast to an activation presentation.
                    IActivationPresentation activator =
                            (IActivationPresentation) imessage.getTargetPresentation();
                    // Activationの親がインタラクション利用か複合フラグメントの場合
                    if(activator.getFather() instanceof IInteractionUsePresentation
                            || activator.getFather() instanceof IFramePresentation) {
                        // 正しいActivatorに設定する。
                        if(activator.getActivator() != imessage.getModel()
                                && !imessage.isReturnMsgPresentation()) {
                            // The activator is reassigned only inside an interaction use or frame,
                            // when it is not the message's model, and never for return messages.
                            activator.setActivator(imessage.getMessage());
                        }
                    }
                }
                // インタラクションオブジェクト
            } else if(obj instanceof IObjectClassPresentation) {
                IObjectClassPresentation iobject = (IObjectClassPresentation) obj;
                // Only icon-style objects (notation 1) whose base class can be an icon are
                // resized. Others end the iteration here, which is already the end of the chain.
                if(!((iobject.getNotationType() == 1) && (StereotypeUtil
                        .canBeIcon(iobject.getBaseClass())))) {
                    continue;
                }
                // Both dimensions are reset to their defaults, not merely widened.
                iobject.setWidth(iobject.getDefaultWidth());
                iobject.setHeight(iobject.getDefaultHeight());
            } else if(obj instanceof IObjectPresentation) {
                IObjectPresentation iobject = (IObjectPresentation) obj;
                // アイコン表示できないオブジェクトは、通常のオブジェクト表現に設定する。
                if((iobject.getNotationType() == 1)
                        && !StereotypeUtil.canObjectBeIcon(iobject
                                .getClassifierRole())) {
                    // Falls back from notation 1 to 0 when the classifier role cannot be shown as
                    // an icon. Other notation types are left as they are.
                    iobject.setNotationType(0);
                }
                // クラス
            } else if(obj instanceof IClassifierPresentation) {
                // The width is raised to the default for notation 0, for notation 1 when the model
                // cannot be an icon, and for notation 2 without an icon id. For example, width 40
                // with a default of 80 becomes 80, and width 120 stays 120. Any other combination
                // keeps its width.
                IClassifierPresentation iclassifier = (IClassifierPresentation) obj;
                // 幅が最小値より小さい場合に変更する。
                if(iclassifier.getNotationType() == 0) {
                    iclassifier.setWidth(Math.max(iclassifier.getWidth(),
                            iclassifier.getDefaultWidth()));
                } else if(iclassifier.getNotationType() == 1
                        && !StereotypeUtil.canBeIcon(iclassifier.getModel())) {
                    iclassifier.setWidth(Math.max(iclassifier.getWidth(),
                            iclassifier.getDefaultWidth()));
                } else if(iclassifier.getNotationType() == 2
                        && iclassifier.getIconID() == null) {
                    iclassifier.setWidth(Math.max(iclassifier.getWidth(),
                            iclassifier.getDefaultWidth()));
                }

                // 表示されていない要素を補正
                iclassifier.updateInvisibleFeatures();
                addElementResidence(jomtentitystore,iclassifier);

                // コンテナ
            } else if(obj instanceof PresentationContainer) {
                // Sub-elements are walked as an array copy, since removeSubElement changes the
                // container's list.
                PresentationContainer container = (PresentationContainer) obj;
                Object aobj1[] = container.getAllSubElements().toArray();
                for(int j = 0; j < aobj1.length; j++) {
                    IJomtPresentation isub = (IJomtPresentation) aobj1[j];
                    if(!jomtentitystore.containsEntity(isub)) {
                        container.removeSubElement(isub);
                    }
                }
                // The subsystem width becomes at least the real block name width plus the
                // operation block width, but only for notation 0 with details shown. For example,
                // widths 60 + 50 raise a width of 90 to 110.
                if(obj instanceof ISubsystemPresentation) {
                    ISubsystemPresentation isub = (ISubsystemPresentation) obj;
                    // 幅が最小値より小さい場合に変更する。
                    if((isub.getNotationType() == 0)
                            && (isub.getDetailVisibility())) {
                        isub.setWidth(Math
                                .max(isub.getWidth(), isub.getRealBlockNameWidth()
                                        + isub.getOperationBlockWidth()));
                        // 位置の再設定でサイズを調整する
                        isub.setLocation(isub.getLocation());
                    }
                }
                // 消滅線
            } else if(obj instanceof ITerminationPresentation) {
                // These are the message terminations without a diagram that the first check kept.
                ITerminationPresentation iterm = (ITerminationPresentation) obj;
                UModelElement message = iterm.getModel();
                // 図に配置されていないメッセージの消滅線の場合
                if(iterm.getDiagram() == null && message instanceof UMessage) {
                    // 同じメッセージの別のプレゼンテーションを探してアクティベーションを補完する。
                    for(Iterator it = ((UMessage)message).getPresentations().iterator(); it.hasNext(); ){
                        UPresentation up = (UPresentation)it.next();
                        if(up != iterm){
                            // Only a sibling with exactly two servers, the second being an
                            // activation, lends its activation. The termination and activation are
                            // then linked both ways.
                            if (up.getServers().size() == 2 && up.getServers().get(1) instanceof IActivationPresentation) {
                                IActivationPresentation iaps = (IActivationPresentation)up.getServers().get(1);
                                iterm.setRelatedAp(iaps);
                                iaps.setRelatedTp(iterm);
                                // ActivationPresentationの親ClassifierRolePresentationに紐付け
                                if (iaps.getServers().size() > 0
                                        && iaps.getServers().get(0) instanceof ClassifierRolePresentation) {
                                    ClassifierRolePresentation crpsp = (ClassifierRolePresentation)iaps.getServers().get(0);
                                    iterm.addServer(crpsp);
                                    crpsp.addClient(iterm);
                                }
                            }
                            // 最初に見つかったプレゼンテーションの図に配置する
                            iterm.setDiagram(up.getDiagram());
                            up.getDiagram().addPresentation(iterm);
                            break;
                        }
                    }
                }
                // アクティビティ
            } else if(obj instanceof UDiagram) {
                // Diagrams other than activity diagrams get only the matrix cleanup, and then the
                // continue ends their iteration.
                if(!((UDiagram) obj).getDiagramType().equals("Activity Diagram")) {
                    // マトリクス図の場合、値セルの表示がないエントリを削除
                    if (obj instanceof UMatrixDiagram) {
                        UMatrixDiagram matrix = (UMatrixDiagram) obj;
                        List allPss = matrix.getAllValueCellPss();
                        Map valueCellMap = matrix.getValueCellMap();
                        // The loop iterates over an entry array copy, so removing keys from the
                        // live map during the loop is allowed.
                        Object vms[] = valueCellMap.entrySet().toArray();
                        for (int j = 0, size = vms.length; j < size; j++) {
                            Map.Entry vm = (Map.Entry)vms[j];
                            // An entry whose value is not among the diagram's value cell
                            // presentations is dropped.
                            if (!allPss.contains(vm.getValue())) {
                                valueCellMap.remove(vm.getKey());
                            }
                        }
                    }
                    continue;
                }
                UActivityDiagram diagram = (UActivityDiagram) obj;
                // 線のスタイルが未設定の遷移に既定値を設定する。
                if(BizDiagramUtil.isBizDiagram(diagram)) {
                    Iterator it = diagram.getPresentations().iterator();
                    // A continue inside this do-while jumps to the always-true condition, which
                    // leads back to the hasNext test at the top. The loop ends only through the
                    // break.
                    do {
                        if(!it.hasNext()) {
                            break;
                        }
                        Object o2 = it.next();
                        if(!(o2 instanceof ITransitionPresentation)) {
                            continue;
                        }
                        ITransitionPresentation trans = (ITransitionPresentation) o2;
                        // Line type and arrow style are filled in only when no value, automatic or
                        // explicit, is set. Existing styles are kept.
                        if(StyleSupport.getLineTypeWithAuto(trans) == null) {
                            BizStyleUtil.setLineType(trans, "line");
                        }
                        if(StyleSupport.getLineArrowTypeWithAuto(trans) == null) {
                            StyleSupport
                                .setLineArrowStyle(
                                        trans,
                                        "endarrow");
                        }
                    } while(true);
                }
                // パーティションを１つの軸が混在しないように修正する。
                List listHorizontalPartitionPs = PartitionUtil
                        .getOrderedSwimlanePs(diagram, false);
                List listVerticalPartitionPs = PartitionUtil
                        .getOrderedSwimlanePs(diagram, true);
                // 垂直軸か水平軸のどちらかしかない場合で原点の座標が0,0でない場合は原点に移動
                if(!listHorizontalPartitionPs.isEmpty()
                        && listVerticalPartitionPs.isEmpty()) {
                    // With only the horizontal axis present, its origin partition is shifted along
                    // x to 0. For example, a location x of 30 gives a move of (-30,0), and an x of
                    // 0 causes no move.
                    ISwimlanePresentation p = (ISwimlanePresentation) listHorizontalPartitionPs
                            .get(0);
                    Pnt2d location = p.getLocation();
                    Vec2d moveVec = new Vec2d(0 - location.x, 0);
                    if(moveVec.getX() != 0) {
                        p.move(moveVec,false,true,false);
                    }
                }
                if(!listVerticalPartitionPs.isEmpty()
                        && listHorizontalPartitionPs.isEmpty()) {
                    // With only the vertical axis present, its origin partition is shifted along y
                    // to 0 in the same way.
                    ISwimlanePresentation p = (ISwimlanePresentation) listVerticalPartitionPs
                            .get(0);
                    Pnt2d location = p.getLocation();
                    Vec2d moveVec = new Vec2d(0, 0 - location.y);
                    if(moveVec.getY() != 0) {
                        p.move(moveVec,false,true,false);
                    }
                }
                // 両軸が混在しないように補正する。
                // 原点のパーティションと、それに対する第一枝までの間を取る
                if(!listHorizontalPartitionPs.isEmpty()
                        && !listVerticalPartitionPs.isEmpty()) {
                    // 原点になってるパーティションを取得
                    ISwimlanePresentation pH = (ISwimlanePresentation) listHorizontalPartitionPs
                            .get(0);
                    ISwimlanePresentation pV = (ISwimlanePresentation) listVerticalPartitionPs
                            .get(0);
                    // 原点から一番深い枝のパーティションを取得
                    ISwimlanePresentation pHOffset = (ISwimlanePresentation) PartitionUtil
                            .getDeepestPartitionPs(diagram, false).get(0);
                    ISwimlanePresentation pVOffset = (ISwimlanePresentation) PartitionUtil
                            .getDeepestPartitionPs(diagram, true).get(0);
                    // 位置とサイズを取得
                    Pnt2d locPH = pH.getLocation();
                    Pnt2d locPV = pV.getLocation();
                    Pnt2d locPHOffset = pHOffset.getLocation();
                    Pnt2d locPVOffset = pVOffset.getLocation();

                    // pV is moved so its top sits right under the deepest horizontal partition's
                    // name block. For example, with locPHOffset.y 0, a name block height of 20 and
                    // locPV.y 35, the move is (0,-15), which places pV at 20.
                    if(locPHOffset.y + pHOffset.getMyNameBlockHeight() != locPV.y) {
                        // 新しい座標に位置を変更する。
                        Vec2d moveVec = new Vec2d(
                                0,
                                -(locPV.y - (locPHOffset.y + pHOffset
                                        .getMyNameBlockHeight())));
                        pV.move(moveVec,false,true,false);
                    }
                    // The same alignment is done along x for pH, using the deepest vertical
                    // partition's x plus its name block height.
                    if(locPVOffset.x + pVOffset.getMyNameBlockHeight()
                            != locPH.x) {
                        Vec2d moveVec = new Vec2d(
                                -(locPH.x - (locPVOffset.x + pVOffset
                                        .getMyNameBlockHeight())),
                                0);
                        pH.move(moveVec,false,true,false);
                    }
                }

                // サブアクティビティ状態
            } else if(obj instanceof ISubactivityStatePresentation) {
                // A subactivity taller than its default turns auto-resize off. Heights at or below
                // the default keep the flag.
                ISubactivityStatePresentation islp = (ISubactivityStatePresentation) obj;
                // デフォルトサイズより大きくて、サイズ自動連動フラグがtrueの時
                if(islp.getAutoResize()
                        && islp.getHeight() > islp.getDefaultHeight()) {
                    // フラグをfalseにする
                    islp.setAutoResize(false);
                }
                // アンカー
            } else if(obj instanceof INoteAnchorPresentation){
                // The note's model is cast to UComment.
                INoteAnchorPresentation anchor = (INoteAnchorPresentation) obj;
                UComment comment = (UComment) anchor.getNotePresentation()
                        .getModel();
                UModelElement me = anchor.getAnnotatedElement();
                // Each link direction is added only if missing, so running the repair again
                // creates no duplicate links.
                if (!comment.getAnnotatedElement().contains(me)) {
                    comment.addAnnotatedElement(me);
                }
                if (!me.getAnnotatedElementInv().contains(comment)) {
                    me.addAnnotatedElementInv(comment);
                }
            }
        }
    }

    /**
     * @param message リターンメッセージ
     * <br>アクティベータが未設定のリターンメッセージに、対応する呼び出しメッセージを設定する。
     */
    @SuppressWarnings("unchecked")
	private void relinkReturnMessage(IMessagePresentation message) {
        // The return message's source is cast to an activation presentation.
        IActivationPresentation activation = (IActivationPresentation) message
                .getSourcePresentation();
        // 逆向きの呼び出しメッセージのうち最も上にあるものを探す
        Optional<IMessagePresentation> activator = new ArrayList<>(
        		activation.getAllMessages())
                .stream().filter(mp->!mp.isReturnMsgPresentation())
                .filter(mp->mp.getSourcePresentation()==message.getTargetPresentation())
                .filter(mp->mp.getTargetPresentation()==activation)
                .sorted((mp1,mp2)->(int)(mp1.getLocation().getY()-mp2.getLocation().getY()))
                .findFirst();
        // When no matching call exists, the return message is left unchanged.
        if (activator.isPresent()) {
            message.getMessage().setActivator(activator.get().getMessage());
            // The index is cleared before the whole sequence diagram is renumbered, so this
            // message is numbered afresh.
            message.setIndex(null);
            SequenceIndexUtil.updateIndexes((USequenceDiagram)message.getDiagram());
        }

   }
    
    /**
     * Records that a classifier resides in the component whose presentation contains it, on
     * component and deployment diagrams only.
     */
    private void addElementResidence(JomtEntityStore jes,IClassifierPresentation classifierPresentation) {
    	// Components and artifacts themselves are skipped.
    	if(classifierPresentation instanceof IComponentPresentation || classifierPresentation instanceof IArtifactPresentation)return;
    	List<String> componentAndDeployDiagrams = Arrays.asList("Component Diagram", "Deployment Diagram");
    	if(classifierPresentation.getDiagram()==null || !componentAndDeployDiagrams.contains(classifierPresentation.getDiagram().getDiagramType()))return;

    	IRectPresentation conteinerPresentation = classifierPresentation.getContainer();
    	// Nothing is added unless the container is a component presentation with a UComponent
    	// model.
    	if(!(conteinerPresentation instanceof IComponentPresentation) || !(conteinerPresentation.getModel() instanceof UComponent))return;

    	UModelElement supplier = classifierPresentation.getModel();
    	UComponent client = (UComponent)conteinerPresentation.getModel();

    	// The check prevents a second residence for a supplier that already resides in this
    	// component.
    	if (!hasResidentElement(supplier,client)) {
            SimpleElementResidence elem = new SimpleElementResidence(jes);
            elem.createElementResidence(supplier,client);
    	}
    }
    /**
     * Returns true when any of the supplier's element residences is among the component's resident
     * elements. With no residences, it returns false.
     */
    private boolean hasResidentElement(UModelElement supplier,UComponent client) {
    	for (Object erobj : supplier.getElementResidences()) {
    		if (client.getAllResidentElements().contains(erobj)) {
    			return true;
    		}
    	}
    	return false;
    }
}
