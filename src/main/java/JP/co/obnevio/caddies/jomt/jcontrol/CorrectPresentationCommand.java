/*
 * Repairs a loaded model's presentations so that they agree with their model and diagrams, walking
 * every entity of the project's store once. It drops presentations whose diagram or model cannot
 * be found, and rebinds models recovered by id from the root. It applies upgrades gated on a model
 * version below 44, and fixes per-type data such as port positions, message activators and
 * stereotype labels, classifier sizes, container membership, note anchors, swimlane offsets and
 * matrix cell maps. correct loops over an array snapshot because repairs add and remove entities,
 * and it hands type-specific work to the private helpers. After the loop, normalizeDepths
 * renumbers drawing depths per diagram for the same old versions. The store is set on
 * SimpleUmlUtil before any step that calls getSimpleUml.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PortUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * プレゼンテーション修正コマンドクラス.
 */
public class CorrectPresentationCommand extends CorrectModelCommand {

    /**
     * Returns at once without a project. Otherwise each object passes through a series of
     * independent checks, so one object may be repaired by several of them, while the final
     * if/else-if chain applies at most one type-specific repair per object.
     */
    @Override
    protected void correct() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        JomtEntityStore store = project.doc;
        // Set before the loop because later steps, such as removing a message's model and
        // rewriting a comment's annotated elements, obtain wrappers through
        // SimpleUmlUtil.getSimpleUml.
        SimpleUmlUtil.setEntityStore(store);

        // Read once and reused by every version-gated step below; a store without ModelManageInfo
        // counts as version 1, so all those steps run for it.
        int modelVersion = getModelVersion(store);

        // Maps ids to elements found from the root; consulted when a presentation's model object
        // is not registered in the store, to swap in the element that carries the same id.
        Map unpackagedElements = ModelUtil.createIdMap(store.getRoot());

        // 要素が反復中に追加・削除されるので，配列にして反復を行う．
        Object objects[] = store.getEntities().toArray();

        // Each snapshot entry is visited exactly once, even if an earlier iteration already
        // removed it from the store, so later steps cannot rely on an element still being
        // registered.
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            if (object instanceof IUPresentation) {
                IUPresentation preBefore = (IUPresentation) object;
                // A presentation whose diagram is null or unregistered is removed and
                // unregistered, except a message termination without a diagram, which is
                // repaired later. The continue keeps every later step away from it.
                if ((preBefore.getDiagram() == null
                        && !(preBefore instanceof ITerminationPresentation
                                && preBefore.getModel() instanceof UMessage))
                        || (preBefore.getDiagram() != null
                                && !store.contains(preBefore.getDiagram()))) {
                    // remove unregistered elements
                    preBefore.remove();
                    store.remove(preBefore);
                    continue;
                }

                // The model reference is stale. If the id map holds a UModelElement with the same
                // id, the presentation is rebound to it and registered on it; if not, or if
                // setModel rejects the type, the presentation is removed and unregistered and the
                // loop moves on.
                if (preBefore.getModel() != null
                        && !store.contains(preBefore.getModel())) {
                    Object foundModel = unpackagedElements.get(preBefore
                            .getModel().getId());
                    // Covers both an id that is absent from the map and an id mapped to something
                    // that is not a model element.
                    if (!(foundModel instanceof UModelElement)) {
                        preBefore.remove();
                        store.remove(preBefore);
                        continue;
                    }
                    try {
                        preBefore.setModel((UModelElement) foundModel);
                        ((UModelElement) foundModel).addPresentation(preBefore);

                    } catch (IllegalModelTypeException ime) {
                        preBefore.remove();
                        store.remove(preBefore);
                        continue;
                    }
                }

            }

            // if version value is lower than V44
            if (modelVersion < 44) {
                // Before version 44, instance, object and object-flow-state presentations get
                // their base stereotype shown; only the first type that matches is set.
                if (object instanceof IInstancePresentation) {
                    ((IInstancePresentation) object)
                            .setBaseStereotypeVisibility(true);

                } else if (object instanceof IObjectPresentation) {
                    ((IObjectPresentation) object)
                            .setBaseStereotypeVisibility(true);

                } else if (object instanceof IObjectFlowStatePresentation) {
                    ((IObjectFlowStatePresentation) object)
                            .setBaseStereotypeVisibility(true);

                }
            }

            // Same version gate: labels of the kinds isFixedSizeElement accepts stop resizing
            // automatically.
            if (modelVersion < 44) {
                if (object instanceof ILabelPresentation) {
                    ILabelPresentation label = (ILabelPresentation) object;
                    if (isFixedSizeElement(object)) {
                        label.setAutoResize(false);

                    }
                }
            }
            // A spatial container reference is cleared when the container is unregistered, or when
            // it is a PresentationContainer whose sub-element list does not include this
            // presentation, so that parent and child agree.
            if (object instanceof IJomtPresentation) {
                IJomtPresentation jPre = (IJomtPresentation) object;
                IRectPresentation spacialContainer = jPre.getContainer();
                if (spacialContainer != null
                        && !store.contains(spacialContainer)) {
                    jPre.setContainer(null);

                } else if (spacialContainer instanceof PresentationContainer
                        && !((PresentationContainer) spacialContainer)
                            .getAllSubElements().contains(object)) {

                    jPre.setContainer(null);
                }
            }

            // A usage needs two ends; with fewer than two servers it is removed and unregistered.
            if (object instanceof IUsagePresentation) {
                IUsagePresentation usagePres = (IUsagePresentation) object;
                if (usagePres.getServers().size() < 2) {
                    usagePres.remove();
                    store.remove(usagePres);
                }
            }

            // A port attached to exactly one label is moved to the point PortUtil computes with 14
            // and 14 as arguments, but only when it lies more than 7 off on either axis. For
            // example, with the port at (100, 50) and an answer of (110, 50) the gap is 10 and the
            // port moves, while an answer of (104, 50) gives 4 and the port stays.
            if (object instanceof IPortPresentation) {
                IPortPresentation port = (IPortPresentation) object;
                List serverList = port.getServers();
                if (serverList.size() == 1) {
                    ILabelPresentation label = (ILabelPresentation) serverList
                            .get(0);
                    Pnt2d location = port.getLocation();
                    // Copied so that location keeps the old value for the comparison below, even
                    // if adjustLocation changes its argument.
                    Pnt2d answer = new Pnt2d(location.x, location.y);
                    answer = PortUtil.adjustLocation(answer, label,
                            14.0,
                            14.0);

                    if (7.0 < Math.abs(location.x
                            - answer.x)
                            || 7.0 < Math.abs(location.y
                                    - answer.y)) {
                        port.setLocation(answer);
                    }
                }
            }

            if (object instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation crPre = (IClassifierRolePresentation) object;
                UClassifierRole classifierRole = (UClassifierRole) crPre
                        .getModel();
                // Drops covered-by links to fragments that have no presentation, keeping
                // interaction operands regardless. The loop runs over a copy because
                // removeCoveredBy changes the live list.
                for (UInteractionFragment frag : new ArrayList<UInteractionFragment>(
                        classifierRole.getConveredBy())) {
                    if (frag instanceof UInteractionOperand) {
                        continue;
                    }
                    if (frag.getPresentations().isEmpty()) {
                        classifierRole.removeCoveredBy(frag);
                    }

                }
            }

            if (object instanceof IERSubtypeRelationshipPresentation) {
                IERSubtypeRelationshipPresentation erSub = (IERSubtypeRelationshipPresentation) object;
                erSub.getRect().setCompositeParent(erSub);
            }

            if (object instanceof IMessagePresentation) {
                IMessagePresentation msgPres = (IMessagePresentation) object;
                UModelElement msg = msgPres.getModel();

                // A return message with no activator presentation is tied to its matching call;
                // see linkReturnActivator.
                if (msgPres.isReturnMsgPresentation()
                        && msgPres.getActivatorPs() == null) {
                    linkReturnActivator(msgPres);
                }

                // ステレオタイプ表示の位置をリセットし、名前表示に関連付け直す。
                if (msgPres.getStereotypePresentations() != null) {
                    for (int j = 0; j < msgPres.getStereotypePresentations()
                            .size(); j++) {
                        ILabelPresentation stere = msgPres
                                .getStereotypePresentation(j);
                        // Every stereotype label is reset to (0, 0) whether or not its text is
                        // refreshed. The refresh runs only when the message model and its
                        // stereotype list exist, and the client link only when a name label
                        // exists.
                        stere.setLocation(new Pnt2d(0, 0));
                        if (msg != null && msg.getStereotypes() != null) {
                            msgPres.updateStereotypePresentation(j);
                        }

                        if (msgPres.getNamePresentation() != null) {
                            msgPres.getNamePresentation().addClient(stere);
                        }
                    }
                }

                /*
                 * 接続先が2つ未満のメッセージは、
                 * アクティベーションから外してモデルを削除する。
                 */
                if (msgPres.getServerNum() < 2) {
                    // With fewer than two servers, a first server that is an activation drops this
                    // message from both its incoming and outgoing lists, since the direction in
                    // which it was registered is not checked.
                    Object father = msgPres.getServer(0);

                    if (father instanceof IActivationPresentation) {
                        final IActivationPresentation ap = (IActivationPresentation) father;
                        ap.removeIncomeMessage(msgPres);
                        ap.removeOutMessage(msgPres);
                    }

                    // The message model is removed through its SimpleUml wrapper; when no wrapper
                    // is found, removal is skipped.
                    SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(msg);
                    if (simpleUml != null) {
                        simpleUml.remove();
                    }

                } else {
                    // With two or more servers the target is taken as an activation. When that
                    // activation sits in an interaction use or a frame, it takes this message as
                    // its activator, unless it already has it or the message is a return.
                    IActivationPresentation target = (IActivationPresentation) msgPres
                            .getTargetPresentation();
                    if ((target.getFather() instanceof IInteractionUsePresentation
                            || target.getFather() instanceof IFramePresentation)
                            && target.getActivator() != msgPres
                                    .getModel()
                            && !msgPres.isReturnMsgPresentation()) {
                        target.setActivator(msgPres.getMessage());
                    }
                }

            } else if (object instanceof IObjectClassPresentation) {
                IObjectClassPresentation objPre = (IObjectClassPresentation) object;
                // With notation type 1 and a base class that canBeIcon, width and height are reset
                // to their defaults.
                if (objPre.getNotationType() == 1) {
                    // check if objClass has a stereotype whose icon symbol
                    // can be displayed.
                    if (StereotypeUtil.canBeIcon(objPre.getBaseClass())) {
                        objPre.setWidth(objPre.getDefaultWidth());
                        objPre.setHeight(objPre.getDefaultHeight());

                    }
                }
            } else if (object instanceof IObjectPresentation) {
                IObjectPresentation objPre = (IObjectPresentation) object;
                // When notation type 1 can no longer be shown for the classifier role, the
                // presentation falls back to notation type 0.
                if (objPre.getNotationType() == 1) {
                    // check if objClass has a stereotype whose icon symbol
                    // can be displayed.
                    if (!StereotypeUtil.canObjectBeIcon(objPre
                            .getClassifierRole())) {
                        objPre.setNotationType(0);

                    }
                }
            } else if (object instanceof IClassifierPresentation) {
                IClassifierPresentation classPre = (IClassifierPresentation) object;

                if (classPre.getNotationType() == 0
                        || // check if objClass has a stereotype
                        // whose icon symbol
                        // can be displayed.
                        (classPre.getNotationType() == 1 && !StereotypeUtil
                                .canBeIcon(classPre.getModel()))
                        || // check if this has iconID
                           // when it's the custom notation
                        (classPre.getNotationType() == 2 && classPre
                                .getIconID() == null)) {
                    // keep the box wide enough, around the same center.
                    Rectangle2d nodeRect = classPre.getRect();
                    // For example, width 60 with default 80 becomes 80 and width 120 stays 120.
                    // nodeRect is captured before this call, so keepCenter receives the bounds
                    // from before the change.
                    classPre.setWidth(Math.max(classPre.getWidth(),
                            classPre.getDefaultWidth()));
                    classPre.keepCenter(nodeRect);
                }
                // Runs for every classifier presentation whatever its notation, followed by the
                // residence link for component and deployment diagrams.
                classPre.updateInvisibleFeatures();

                linkComponentResidence(store, classPre);

            } else if (object instanceof PresentationContainer) {
                final PresentationContainer container = (PresentationContainer) object;

                // Iterates a snapshot array because removeSubElement changes the container's list
                // during the loop.
                Object[] subElements = container.getAllSubElements().toArray();
                for (int j = 0; j < subElements.length; j++) {
                    IJomtPresentation sub = (IJomtPresentation) subElements[j];

                    // サブ要素がＪｏｍｔモデルに登録されているかチェックする。
                    // (jomt エレメントであれば、JomtEntityStore.contains()で判定可能)
                    if (!store.contains(sub)) {
                        // サブ要素がＪｏｍｔモデルに登録されていないので、削除する。
                        container.removeSubElement(sub);
                    }
                }
                // For subsystem notation 0 with details shown, width is raised to at least the
                // name block width plus the operation block width; for example, name 70 and
                // operations 50 raise a width of 100 to 120.
                if (object instanceof ISubsystemPresentation) {
                    final ISubsystemPresentation subSystem = (ISubsystemPresentation) object;
                    // check if the size of the subsystem is valid.
                    if (subSystem.getNotationType() == 0
                            && subSystem.getDetailVisibility()) {
                        subSystem.setWidth(Math.max(subSystem.getWidth(),
                                subSystem.getRealBlockNameWidth()
                                        + subSystem.getOperationBlockWidth()));

                        subSystem.setLocation(subSystem.getLocation());
                    }

                }
            } else if (object instanceof ITerminationPresentation) {
                // Only message terminations without a diagram get work here, which are exactly
                // those the first check kept despite the missing diagram.
                ITerminationPresentation tp = (ITerminationPresentation) object;

                UModelElement msg = tp.getModel();

                // 図を持たない終端プレゼンテーションを、同じメッセージの他のプレゼンテーションの図に登録する
                if (tp.getDiagram() == null && msg instanceof UMessage) {

                    // Takes the first other presentation of the same message and copies its
                    // diagram. Only when that presentation has exactly two servers, the second an
                    // activation, is the termination also linked both ways to that activation. If
                    // the activation's first server is a classifier role, the termination is
                    // attached to that role as well.
                    Iterator itr = ((UMessage) msg).getPresentations()
                            .iterator();
                    while (itr.hasNext()) {
                        UPresentation pre = (UPresentation) itr.next();
                        if (pre == tp) {
                            continue;
                        }

                        if (pre.getServers().size() == 2
                                && pre.getServers().get(1) instanceof IActivationPresentation) {
                            IActivationPresentation ap = (IActivationPresentation) pre
                                    .getServers().get(1);

                            tp.setRelatedAp(ap);
                            ap.setRelatedTp(tp);

                            if (ap.getServers().size() > 0
                                    && ap.getServers().get(0) instanceof ClassifierRolePresentation) {
                                ClassifierRolePresentation clp = (ClassifierRolePresentation) ap
                                        .getServers().get(0);
                                tp.addServer(clp);
                                clp.addClient(tp);
                            }
                        }

                        tp.setDiagram(pre.getDiagram());
                        pre.getDiagram().addPresentation(tp);
                        // Stops after the first other presentation, whether or not it supplied an
                        // activation.
                        break;
                    }
                }
            } else if (object instanceof UDiagram) {
                UDiagram d = (UDiagram) object;
                // check if the swimlanes of the activity diagram are valid
                if (d.getDiagramType().equals("Activity Diagram")) {
                    UActivityDiagram actDia = (UActivityDiagram) object;
                    // For diagrams that BizDiagramUtil.isBizDiagram accepts, transitions with no
                    // line type or arrow type, automatic resolution included, get the line type
                    // "line" and the arrow style "endarrow".
                    if (com.fenralia.judebiz.model.BizDiagramUtil
                                    .isBizDiagram(actDia)) {
                        Iterator itr2 = actDia.getPresentations().iterator();
                        while (itr2.hasNext()) {
                            Object p = itr2.next();
                            if (p instanceof ITransitionPresentation) {
                                ITransitionPresentation tp = (ITransitionPresentation) p;
                                if (StyleSupport.getLineTypeWithAuto(tp) == null) {
                                    com.fenralia.judebiz.model.StyleUtil.setLineType(tp, "line");
                                }
                                if (StyleSupport.getLineArrowTypeWithAuto(tp) == null) {
                                    StyleSupport.setLineArrowStyle(tp,
                                            "endarrow");
                                }
                            }
                        }
                    }

                    // Lists for the false and true orientation flags; the first entry of each list
                    // is the one moved below.
                    List vSwimLines = PartitionUtil.getOrderedSwimlanePs(actDia,
                            false);
                    List hSwimLines = PartitionUtil.getOrderedSwimlanePs(actDia,
                            true);
                    // With lanes of only one kind, the first lane is shifted so that its location
                    // lies at 0 on its own axis; for example, a first lane at x = 25 moves by
                    // (-25, 0). A zero offset skips the move.
                    if (!vSwimLines.isEmpty() && hSwimLines.isEmpty()) {
                        ISwimlanePresentation vLine = (ISwimlanePresentation) vSwimLines
                                .get(0);
                        Pnt2d vLoc = vLine.getLocation();
                        Vec2d moveVec = new Vec2d(0 - vLoc.x, 0.0);
                        if (moveVec.getX() != 0) {
                            vLine.move(moveVec, false, true, false);
                        }
                    }
                    if (!hSwimLines.isEmpty() && vSwimLines.isEmpty()) {
                        ISwimlanePresentation hLine = (ISwimlanePresentation) hSwimLines
                                .get(0);
                        Pnt2d hLoc = hLine.getLocation();
                        Vec2d moveVec = new Vec2d(0.0,
                                0 - hLoc.y);
                        if (moveVec.getY() != 0) {
                            hLine.move(moveVec, false, true, false);
                        }
                    }
                    // With both kinds, the first lane of each kind is aligned against the deepest
                    // lane of the other kind plus that lane's name block height. For example, a
                    // deepest v lane at y = 10 with name height 30 and a first h lane at y = 55
                    // give diffY = 15 and a move of (0, -15), landing at 40.
                    if (!vSwimLines.isEmpty() && !hSwimLines.isEmpty()) {
                        ISwimlanePresentation vLine = (ISwimlanePresentation) vSwimLines
                                .get(0);
                        ISwimlanePresentation hLine = (ISwimlanePresentation) hSwimLines
                                .get(0);

                        ISwimlanePresentation deepestVLine = (ISwimlanePresentation) PartitionUtil
                                .getDeepestPartitionPs(actDia, false).get(0);
                        ISwimlanePresentation deepestHLine = (ISwimlanePresentation) PartitionUtil
                                .getDeepestPartitionPs(actDia, true).get(0);
                        Pnt2d vLoc = vLine.getLocation();
                        Pnt2d hLoc = hLine.getLocation();
                        Pnt2d dvLoc = deepestVLine.getLocation();
                        Pnt2d dhLoc = deepestHLine.getLocation();
                        double diffY = 0.0d;
                        double diffX = 0.0d;

                        if (dvLoc.y
                                + deepestVLine.getMyNameBlockHeight() != hLoc.y) {
                            diffY = hLoc.y - (dvLoc.y + deepestVLine.getMyNameBlockHeight());
                            Vec2d moveVec = new Vec2d(0, 0 - diffY);
                            hLine.move(moveVec, false, true, false);
                        }
                        // Same alignment on the x axis: the first v lane's x is brought to the
                        // deepest h lane's x plus that lane's name block height, and an exact
                        // match skips the move.
                        if (dhLoc.x + deepestHLine.getMyNameBlockHeight() != vLoc.x) {
                            diffX = vLoc.x - (dhLoc.x + deepestHLine.getMyNameBlockHeight());
                            Vec2d moveVec = new Vec2d(0 - diffX, 0);
                            vLine.move(moveVec, false, true, false);
                        }
                    }
                } else if (object instanceof UMatrixDiagram) {
                    UMatrixDiagram matrixDia = (UMatrixDiagram) object;
                    // Drops map entries whose value cell is no longer among the diagram's value
                    // cell presentations. An array of the entries is iterated so that removing
                    // keys does not disturb the iteration.
                    List valueCellPsL = matrixDia.getAllValueCellPss();
                    Map valuPlusKeyCellMap = matrixDia.getValueCellMap();
                    Object[] eArray = valuPlusKeyCellMap.entrySet().toArray();
                    for (int j = 0, l = eArray.length; j < l; j++) {
                        Map.Entry e = (Map.Entry) eArray[j];
                        Object valueCell = e.getValue();
                        if (!valueCellPsL.contains(valueCell)) {
                            valuPlusKeyCellMap.remove(e.getKey());
                        }
                    }
                }
            } else if (object instanceof ISubactivityStatePresentation) {
                // デフォルトの高さを上回っている場合には
                // サイズの自動調整の機能をオフにする
                ISubactivityStatePresentation sas = (ISubactivityStatePresentation) object;
                // Only switches auto-resize off; a box at or below the default height is left as
                // it is.
                if (sas.getAutoResize()
                        && sas.getHeight() > sas.getDefaultHeight()) {
                    sas.setAutoResize(false);
                }
            } else if (object instanceof INoteAnchorPresentation) {
                // An anchor whose annotated element is unregistered, or whose note is missing or
                // not a comment, goes through fixNoteAnchor. Otherwise comment and element are
                // linked both ways, each side added only when missing so that no duplicate
                // appears.
                INoteAnchorPresentation anchorPre = (INoteAnchorPresentation) object;
                IUPresentation sourcePre = anchorPre.getNotePresentation();
                UModelElement target = anchorPre
                        .getAnnotatedElement();
                if (!store.contains(target)
                        || sourcePre == null
                        || !(sourcePre.getModel() instanceof UComment)) {
                    fixNoteAnchor(anchorPre);

                } else {
                    UComment comment = (UComment) sourcePre.getModel();
                    if (!comment.getAnnotatedElement().contains(target)) {
                        comment.addAnnotatedElement(target);
                    }
                    if (!target.getAnnotatedElementInv().contains(comment)) {
                        target.addAnnotatedElementInv(comment);
                    }
                }
            } else if (object instanceof IContainmentPresentation) {
                removeIfInvalid((IContainmentPresentation) object);

            } else if (object instanceof IContainmentGroupPresentation) {
                fixContainmentGroup((IContainmentGroupPresentation) object);

            } else if (object instanceof ICompositeJomtPresentation) {
                // Only composite presentations not caught by an earlier branch reach this check.
                removeIfOrphan((ICompositeJomtPresentation) object);
            }
        }
        // Runs once after every entity has been visited, reading the model version from the store
        // again.
        normalizeDepths(store);
    }
    

    /**
     * 旧バージョンのモデルの場合, JomtEntityStore に含まれる IJomtPresentation の深さを図ごとに連番に振り直します.
     * @param store JomtEntityStore.
     */
    public static void normalizeDepths(JomtEntityStore store) {
        // A null store is ignored, and stores at version 44 or above keep their depths unchanged.
        if (store == null) {
            return;
        }
        int modelVersion = getModelVersion(store);
        if (modelVersion < 44) {
            assignSimpleDepths(store);
        }
    }
    
    /**
     * Shared by correct and normalizeDepths so that both apply the same version test.
     */
    private static int getModelVersion(JomtEntityStore store) {
        ModelManageInfo modelInfo = store.getModelManageInfo();
        if (modelInfo != null) {
            return modelInfo.getCurrentModelVersion();
        }
        
        // ModelManageInfo が無い場合はバージョン 1 とみなす.
        return 1;
    }
    
    /**
     * True for use case, component, node, package, component instance and node instance
     * presentations, and for classifier presentations whose class type is 1. Used only by the
     * pre-44 label step in correct.
     */
    private static boolean isFixedSizeElement(Object object) {
        if ((object instanceof IUseCasePresentation)
                || (object instanceof IComponentPresentation)
                || (object instanceof INodePresentation)
                || (object instanceof IPackagePresentation)
                || (object instanceof IComponentInstancePresentation)
                || (object instanceof INodeInstancePresentation)) {
            return true;
        }
        if (object instanceof IClassifierPresentation) {
            IClassifierPresentation ic = (IClassifierPresentation) object;
            return ic.getClassType() == 1;
        }
        return false;
    }
    
    /**
     * For each non-null diagram, its IJomtPresentation entries are sorted by current depth and
     * given simple depths 0, 1, 2 and so on in that order; for example, depths 5, 2, 9 become 1,
     * 0, 2. Diagrams without such entries are skipped, and equal depths keep their list order
     * because List.sort is stable.
     */
    private static void assignSimpleDepths(JomtEntityStore store) {
        List diagrams = store.getDiagrams();
        for (UDiagram diagram : (List<UDiagram>) diagrams) {
            if (diagram == null) {
                continue;
            }
            List presentations = diagram.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                continue;
            }
            List list = new ArrayList();
            for (Object object : presentations) {
                if (object instanceof IJomtPresentation) {
                    list.add(object);
                }
            }
            if (list.isEmpty()) {
                continue;
            }
            list.sort(Comparator.comparingInt(IJomtPresentation::getDepth));
            int i = 0;
            for (IJomtPresentation p : (List<IJomtPresentation>) list) {
                p.setSimpleDepth(i++);
            }
        }
    }
    
    /**
     * Removes the anchor when the source or target presentation is missing, when the source model
     * is not a registered comment, or when the target yields no registered element. When the
     * target's element differs from the one recorded, the comment's list swaps the old element for
     * the new one, or only drops the old one if the new one is already listed. The anchor then
     * records the new element.
     */
    private void fixNoteAnchor(INoteAnchorPresentation anchorPre) {
        IUPresentation sourcePre = anchorPre.getSourcePresentation();
        IUPresentation targetPre = anchorPre.getTargetPresentation();
        // sourceかtargetのプレゼンテーションがいない場合アンカーは消す
        if (sourcePre == null || targetPre == null) {
            anchorPre.remove();
            return;
        }
        
        UModelElement sourceElem = sourcePre.getModel();
        // sourceのモデルがコメントでない場合も，またはそのモデルが登録されていなければアンカーは消す
        if (!(sourceElem instanceof UComment) || !project.doc.contains(sourceElem)) {
            anchorPre.remove();
            return;
        }
        
        // targetから取得したアノテートされる要素と現在のアノテートされる要素のモデルが同じ場合
        // 既に不整合がないので終了
        UModelElement targetElem = anchorPre
                .getAnnotatedElementFromTarget();
        // モデルがなければアンカーは消す
        if (targetElem == null) {
            anchorPre.remove();
            return;
        }
        // 要素が未登録ならば消す
        if (!project.doc.contains(targetElem)) {
            anchorPre.remove();
            return;
        }
        
        UModelElement beforeElem = anchorPre.getAnnotatedElement();
        if (targetElem == beforeElem) {
            return;
        }
        
        // The cast takes the wrapper of a comment model to be a SimpleComment.
        SimpleComment comment = (SimpleComment) SimpleUmlUtil
                .getSimpleUml(sourceElem);
        if (!project.doc.contains(sourceElem)) {
            comment.removeAnnotatedElement(beforeElem);

        } else {
            if (!comment.getAnnotatedElement().contains(targetElem)) {
                comment.replaceFirstAnnotatedElement(beforeElem, targetElem);

            } else {
                comment.removeAnnotatedElement(beforeElem);
            }
        }
        anchorPre.setAnnotatedElement(targetElem);
    }
 
    // 参照が不正な包含プレゼンテーションを消す
    private void removeIfInvalid(IContainmentPresentation pres) {
        if (!pres.isValidPReference()) {
            pres.remove();
        }
    }

    // 不整合のある包含グループを消す
    private void fixContainmentGroup(IContainmentGroupPresentation CGPres) {
        // Member containment presentations are checked before the group's own reference, and the
        // group's client check comes last.
        List presList = CGPres.getElements();
        Iterator itr = presList.iterator();
        while (itr.hasNext()) {
            Object elem = itr.next();
            if (elem instanceof IContainmentPresentation) {
                removeIfInvalid((IContainmentPresentation) elem);
            }
        }
        if (!CGPres.isValidPReference()) {
            CGPres.remove();
        }
        removeIfOrphan(CGPres);
    }

    // クライアントを持たない複合プレゼンテーションを消す
    private void removeIfOrphan(ICompositeJomtPresentation pres) {
        if (!pres.hasClient()) {
            pres.remove();
        }
    }
    
    /*
     * アクティベータが接続されていない戻りメッセージに、
     * 対応する呼び出しメッセージのうち最も上のものをアクティベータとして設定する
     */
    private void linkReturnActivator(IMessagePresentation pres) {
        // Searches every message of the return's source activation for non-return calls that run
        // from the return's target to that activation, and picks the one with the smallest y. That
        // call's message becomes the return's activator, the return's index is cleared, and the
        // sequence diagram's indexes are recomputed. Nothing changes when no call matches.
        IActivationPresentation act = (IActivationPresentation) pres
                .getSourcePresentation();

        List<IMessagePresentation> outs = new ArrayList<IMessagePresentation>(
                act.getAllMessages());

        outs.stream()
            .filter(e -> !e.isReturnMsgPresentation())
            .filter(e -> e.getSourcePresentation() == pres.getTargetPresentation())
            .filter(e -> e.getTargetPresentation() == act)
            .sorted((e1, e2) -> (int) (e1.getLocation().getY() - e2
                    .getLocation().getY()))
            .findFirst()
            .ifPresent(e -> {
                pres.getMessage().setActivator(e.getMessage());
                pres.setIndex(null);
                // The cast takes a return message to lie on a sequence diagram.
                SequenceDiagramUtil.updateIndexes((USequenceDiagram) pres.getDiagram());
            });
    }
    
    /**
     * Skips component and artifact presentations themselves. Any other classifier on a component
     * or deployment diagram whose container is a component presentation backed by a UComponent is
     * made resident in that component. This happens unless one of its residences already belongs
     * there, so repeated runs add no duplicate.
     */
    private void linkComponentResidence(
            final JomtEntityStore store,
            final IClassifierPresentation classPres) {
        // コンポーネントおよびアーティファクトのプレゼンテーション自身は対象外
        if (classPres instanceof IComponentPresentation
                || classPres instanceof IArtifactPresentation) {
            return;
        }

        List<String> diagramTypes = Arrays.asList("Component Diagram",
                "Deployment Diagram");

        if (classPres.getDiagram() == null
                || !diagramTypes.contains(classPres.getDiagram()
                        .getDiagramType())) {
            return;
        }

        IRectPresentation container = classPres.getContainer();

        if (container instanceof IComponentPresentation
                && container.getModel() instanceof UComponent) {
            if (!isResidentIn(classPres.getModel(),
                    (UComponent) container.getModel())) {
                new SimpleElementResidence(store).createElementResidence(
                        classPres.getModel(), (UComponent) container.getModel());
            }
        }
    }

    /**
     * True when any of the classifier's element residences is among the component's resident
     * elements; false for a classifier that has none.
     */
    private boolean isResidentIn(UModelElement classifier,
            UComponent component) {

        for (Object rs : classifier.getElementResidences()) {
            if (component.getAllResidentElements().contains(rs)) {
                return true;
            }
        }

        return false;
    }

}
