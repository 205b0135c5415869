/*
 * Walks every entity in the project's store once and repairs presentations that disagree with
 * their diagram, model or containers, then applies per-type fixes to usage lines, ports,
 * classifier roles, messages, classifiers, containers, terminations, activity and matrix diagrams,
 * subactivity states, note anchors and containment shapes. correct() runs the walk and hands the
 * note-anchor, containment, composite, return-message and component-residence repairs to private
 * helpers, which read the same project.doc store. SimpleUmlUtil is pointed at that store before
 * the loop, so later getSimpleUml lookups resolve against it. The store is copied to an array
 * first, so entities removed during the pass do not disturb the iteration.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramUpdater;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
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
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PortUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationContainer;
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

import com.fenralia.judebiz.model.ActivityDiagramUtil;
import com.fenralia.judebiz.model.LineStyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * プレゼンテーションを修正するコマンドです。
 * 環境情報よりプレゼンテーション情報を適切な形に変更します。
 *
 */
public class CorrectPresentationCommand extends CorrectModelCommand {

    /**
     * Does nothing without a project. For each entity, the broken diagram and model checks run
     * first, and their continue statements skip every later step for a dropped presentation. Next
     * come the container, usage, port, classifier-role, subtype and message checks. After that,
     * the else-if chain runs at most one branch. Because IMessagePresentation is tested before the
     * object, classifier, container and termination types, an entity that implements several of
     * these interfaces gets only the first matching branch.
     */
    @Override
    protected void correct() throws IllegalModelTypeException {

        if (project == null) return;

        JomtEntityStore doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);
        // Maps ids to the store's model elements. A presentation whose model object is not in doc
        // can then be moved onto the stored element that has the same id.
        Map registry = ModelUtil.createIdMap(doc.getModelElements());

        // A snapshot rather than a live iterator, because removeEntity, removeSubElement and
        // similar calls inside the loop change the store while it is being walked.
        Object[] elements = doc.getAllEntities().toArray();

        for (int i = 0; i < elements.length; i++) {

            Object obj = elements[i];

            // ------------
            // 環境情報修正
            // ------------
            if (obj instanceof IUPresentation) {

                IUPresentation presentation = (IUPresentation)obj;

                //Fix Broken Presentation.
                UDiagram diag = presentation.getDiagram();

                // A presentation with no diagram (other than a message termination, repaired
                // below), or whose diagram is not in doc, is removed from its links and from the
                // store. The continue skips every later check for it.
                if ((diag == null && !(presentation instanceof ITerminationPresentation
                        && presentation.getModel() instanceof UMessage))
                        || (diag != null && !doc.contains(diag))) {
                    presentation.remove();
                    doc.removeEntity(presentation);
                    continue;
                }

                //Fix Broken Presentation.
                UModelElement model = presentation.getModel();

                // A model outside the store is resolved by its id. If the registry has no
                // UModelElement for that id, the presentation is dropped. Otherwise the
                // presentation is rebound to the stored element and registered on it, so both
                // directions of the link point at the same object.
                if (model != null && !doc.contains(model)) {
                    Object obj2 = registry.get(presentation.getModel().getId());
                    if(!(obj2 instanceof UModelElement)) {
                        presentation.remove();
                        doc.removeEntity(presentation);
                        continue;
                    } else {
                        try {
                             // setModel can reject the element with IllegalModelTypeException. The
                             // presentation is then dropped exactly as if no element had been
                             // found for the id.
                             presentation.setModel((UModelElement)obj2);
                             ((UModelElement)obj2).addPresentation(presentation);
                        } catch (IllegalModelTypeException e) {
                            presentation.remove();
                            doc.removeEntity(presentation);
                            continue;
                        }
                    }

                }

            }

            // PresentationContainer のコンテナに登録されているかチェック
            if (obj instanceof IJomtPresentation) {
                IJomtPresentation pre = (IJomtPresentation) obj;
                // The child-to-parent link is cleared when the parent is no longer stored, or when
                // the parent is a PresentationContainer whose sub-element list does not include
                // this child. This keeps the container reference in step with the parent's own
                // list.
                IRectPresentation parentPre = pre.getContainer();
                if (parentPre != null && !doc.contains(parentPre)) {
                    // 親が存在しない場合親を設定しない.
                    pre.setContainer(null);
                } else if (parentPre instanceof PresentationContainer) {
                    List elementList = ((PresentationContainer) parentPre).getAllSubElements();
                    if (!elementList.contains(pre)) {
                        pre.setContainer(null);
                    }
                }
            }


            //ユースケース線
            if (obj instanceof IUsagePresentation) {

                IUsagePresentation usage =
                    (IUsagePresentation)obj;

                // A usage line needs at least two servers to connect anything. With fewer it is
                // removed, but there is no continue, so the remaining checks for this iteration
                // still see it.
                if (usage.getServers().size() < 2) {
                    usage.remove();
                    doc.removeEntity(usage);
                }
            }


            // クラスポートプレゼンテーション
            if (obj instanceof IPortPresentation) {
                IPortPresentation ipp = (IPortPresentation) obj;
                List names = ipp.getServers();
                // Only a port with exactly one server is adjusted, and that server is cast to a
                // label, so a single server of another type would fail the cast.
                if (names.size() == 1) {
                    ILabelPresentation ilp = (ILabelPresentation) names.get(0);
                    Pnt2d pnt = ipp.getLocation();
                    Pnt2d adLocation = PortUtil.adjustLocation(new Pnt2d(pnt.x , pnt.y), ilp,
                            14.0, 14.0);
                    double mx = Math.abs(pnt.x - adLocation.x);
                    double my = Math.abs(pnt.y - adLocation.y);
                    // The port moves only when it is more than 7.0 away from the adjusted point on
                    // either axis. For example, a port at (100, 50) with an adjusted point of
                    // (105, 60) gives mx 5 and my 10, so it moves to (105, 60); with an adjusted
                    // point of (104, 55) it stays where it is.
                    if (7.0 < mx || 7.0 < my) {
                        ipp.setLocation(adLocation);
                    }
                }
            }

            // 分類子ロール
            if (obj instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation icrp = (IClassifierRolePresentation) obj;
                UClassifierRole classifierRole = (UClassifierRole) icrp.getModel();
                List list2 =classifierRole.getConveredBy();
                // The covered-by list is copied so that removeCoveredBy can change the role's own
                // list while this loop is walking the copy.
                list2 = new ArrayList(list2);
                for (Iterator it = list2.iterator(); it.hasNext();) {
                    UInteractionFragment interactionFragment =
                            (UInteractionFragment) it.next();
                    // Interaction operands are always kept. Any other covering fragment that has
                    // no presentation left is unlinked from the role.
                    if(!(interactionFragment instanceof UInteractionOperand)) {
                        if (interactionFragment.getPresentations().isEmpty()) {
                            classifierRole.removeCoveredBy(interactionFragment);
                        }

                    }
                }
            }

            // サブタイプ関係
            if (obj instanceof IERSubtypeRelationshipPresentation) {
                IERSubtypeRelationshipPresentation relationPs = (IERSubtypeRelationshipPresentation) obj;
                // Points the subtype rectangle back at its relationship presentation as its
                // composite parent.
                relationPs.getRect().setCompositeParent(relationPs);
            }

            // メッセージ
            if (obj instanceof IMessagePresentation) {

                IMessagePresentation presentation =
                    (IMessagePresentation)obj;
                UModelElement model = presentation.getModel();

                //リターンアローの場合対起点が存在しない場合
                if (presentation.isReturnMsgPresentation()
                        && presentation.getActivatorPs() == null) {
                	// A return arrow without an activator is linked to the call it answers; see
                	// linkMessageActivator.
                	linkMessageActivator(presentation);
                }

                // ステレオタイプの表示を直す
                for (int j = 0; null != presentation.getStereotypePresentations()
                    && j < presentation.getStereotypePresentations().size(); j++) {

                    // The loop condition reads the stereotype list again on every pass and stops
                    // at once if it is null. Each stereotype label is reset to (0, 0) before it is
                    // updated. It is updated only when the model exists and has a non-null
                    // stereotype list, and it is registered as a client of the name label when
                    // that label exists.
                    ILabelPresentation ilp = presentation.getStereotypePresentation(j);
                    ilp.setLocation(new Pnt2d(0,0));

                    //ステレオタイプの表示を更新
                    if (model != null && null != model.getStereotypes()) {
                        presentation.updateStereotypePresentation(j);
                    }

                    if (presentation.getNamePresentation() != null) {
                        presentation.getNamePresentation().addClient(ilp);
                    }
                }

                // With fewer than two servers the message has lost an end. The presentation is
                // detached from the first server's incoming and outgoing lists when that server is
                // an activation, and the message's SimpleUml wrapper is asked to remove its
                // entities.
                if (presentation.getServerNum() < 2) {
                    IUPresentation activation = presentation.getServer(0);
                    if (activation instanceof IActivationPresentation) {
                        ((IActivationPresentation)
                                activation).removeIncomeMessage(presentation);
                        ((IActivationPresentation)activation)
                                .removeOutMessage(presentation);
                    }
                    // メッセージから不要なエンティティを削る
                    SimpleUml smessage = SimpleUmlUtil.getSimpleUml(model);
                    if (smessage != null) {
                        smessage.remove();
                    }
                } else {
                    // With both ends present, the target is cast to an activation. When that
                    // activation sits in an interaction use or a frame, its activator is not this
                    // message's model, and this is not a return message, this message becomes its
                    // activator.
                    IActivationPresentation ap =
                        (IActivationPresentation)presentation.getTargetPresentation();
                    if ((ap.getFather() instanceof IInteractionUsePresentation
                            || ap.getFather() instanceof IFramePresentation)
                            && (ap.getActivator() != presentation.getModel()
                                    && !presentation.isReturnMsgPresentation())) {
                        ap.setActivator(presentation.getMessage());
                    }
                }

            } else if (obj instanceof IObjectClassPresentation){
                // ICON型のオブジェクトクラスを修正
                IObjectClassPresentation objectClassPresentation = (IObjectClassPresentation)obj;
                // For notation type 1, an object class whose base class can be shown as an icon
                // has its width and height reset to the defaults.
                if (objectClassPresentation.getNotationType() == 1) {
                    if (StereotypeUtil.canBeIcon(objectClassPresentation.getBaseClass())) {
                    	objectClassPresentation.setWidth(objectClassPresentation.getDefaultWidth());
                    	objectClassPresentation.setHeight(objectClassPresentation.getDefaultHeight());
                    }
                }
            // オブジェクト
            } else if (obj instanceof IObjectPresentation){
                // ICON型のオブジェクトを修正
            	IObjectPresentation objectPresentation = (IObjectPresentation)obj;
                // An object with notation type 1 whose classifier role cannot be shown as an icon
                // is switched back to notation type 0.
                if (objectPresentation.getNotationType() == 1) {
                    if (!StereotypeUtil.canObjectBeIcon(objectPresentation.getClassifierRole())) {
                    	objectPresentation.setNotationType(0);
                    }
                }
            }
            else if (obj instanceof IClassifierPresentation) {

                IClassifierPresentation cp = (IClassifierPresentation)obj;

                // 通常型
                if (cp.getNotationType() == 0
                        // ICON型のクラスでアイコン表示に変更された場合修正が必要
                        || cp.getNotationType() == 1
                        && !StereotypeUtil.canBeIcon(cp.getModel())
                        // ICON型のクラスにアイコンIDがない場合修正が必要
                        || cp.getNotationType() == 2
                        && cp.getIconID() == null) {
                	// Since && binds tighter than ||, this branch runs for type 0, for type 1 when
                	// the model cannot be an icon, and for type 2 without an icon ID. The
                	// rectangle is captured before the resize so that keepCenter can centre the
                	// new width on the old box. For example, width 40 with default 80 becomes 80,
                	// shifted so the centre stays the same; a width of 120 is left as it is.
                	Rectangle2d r = cp.getRect();
                	cp.setWidth(
                            Math.max(cp.getWidth(), cp.getDefaultWidth()));
                	cp.keepCenter(r);
                	// setLocationはしない！無駄!!!
                }
                // Both calls run for every classifier presentation, whatever its notation type.
                cp.updateInvisibleFeatures();
                assignComponentResidence(doc, cp);

            } else if (obj instanceof PresentationContainer) {

                PresentationContainer pc =
                    (PresentationContainer)obj;

                // Sub-elements that are no longer in the store are removed from the container. The
                // array copy keeps removeSubElement from disturbing the walk.
                List list = pc.getAllSubElements();

                Object[] objectArray = list.toArray();

                for (int j = 0; j < objectArray.length; j++) {
                    IJomtPresentation ip = (IJomtPresentation)objectArray[j];

                    if (!doc.contains(ip)) {
                        pc.removeSubElement(ip);
                    }
                }

                if (obj instanceof ISubsystemPresentation) {
                    ISubsystemPresentation ssPs =
                        (ISubsystemPresentation) obj;
                    // For notation type 0 with details shown, the subsystem is widened to at least
                    // its real name block width plus its operation block width, and then its
                    // current location is passed back to setLocation.
                    if (ssPs.getNotationType() == 0) {
                        if (ssPs.getDetailVisibility()) {
                            ssPs.setWidth(Math.max(ssPs.getWidth(), ssPs.getRealBlockNameWidth() + ssPs.getOperationBlockWidth() ));
                            ssPs.setLocation(ssPs.getLocation());
                        }
                    }
                }


            } else if (obj instanceof ITerminationPresentation) {

                ITerminationPresentation tp = (ITerminationPresentation)obj;
                UModelElement mne = tp.getModel();

                //Fix Broken Termination Presentation.
                UDiagram diag = tp.getDiagram();

                // Only a diagramless termination whose model is a UMessage is repaired. The first
                // other presentation of that message supplies the diagram, and break stops after
                // it, so any later presentations are ignored.
                if (diag == null && mne instanceof UMessage) {
                    List mpss = ((UMessage)mne).getPresentations();
                    for (Iterator it = mpss.iterator(); it.hasNext();) {
                        UPresentation mp = (UPresentation)it.next();
                        if (mp != tp) {

                            // When that presentation has exactly two servers and the second is an
                            // activation, the termination and the activation are linked both ways.
                            // If the activation's first server is a classifier role presentation,
                            // the termination also becomes that role's client.
                            if (mp.getServers().size() == 2
                                    && mp.getServers().get(1)
                                    instanceof IActivationPresentation) {
                                IActivationPresentation ap = (IActivationPresentation)mp.getServers().get(1);

                                tp.setRelatedAp(ap);
                                ap.setRelatedTp(tp);
                                if (ap.getServers().size() > 0
                                    && ap.getServers().get(0)
                                    instanceof ClassifierRolePresentation) {

                                    ClassifierRolePresentation crp = (ClassifierRolePresentation)
                                            ap.getServers().get(0);
                                    tp.addServer(crp);
                                    crp.addClient(tp);
                                }
                            }

                            // Registers the termination on the diagram in both directions,
                            // mirroring the links it lost.
                            tp.setDiagram(mp.getDiagram());
                            mp.getDiagram().addPresentation(tp);

                            break;
                        }

                    }
                }

            // アクティビティ図とマトリクス図
            } else if (obj instanceof UDiagram) {

                //アクティビティ図
            	if (((UDiagram)obj).getDiagramType().equals("Activity Diagram")) {
            		// The diagram type string decides this branch, and the cast assumes that an
            		// "Activity Diagram" is a UActivityDiagram. A matrix diagram is handled in the
            		// else branch only when its type string differs.
            		UActivityDiagram ad = (UActivityDiagram)obj;
            		// When the diagram needs transition styles, every transition with no line
            		// type, auto included, becomes "line", and every one with no arrow type
            		// becomes "endarrow". Styles that are already set are kept.
            		if (ActivityDiagramUtil.requiresTransitionStyle(ad)) {
            			//ADにある遷移図形のうち未設定のものを、lineと、endarrowに変更する。
            			Iterator iterator = ad.getPresentations().iterator();
            			while (iterator.hasNext()) {
            				Object obj2 =  iterator.next();
            				if (obj2 instanceof ITransitionPresentation) {
            					ITransitionPresentation transition = (ITransitionPresentation) obj2;
            					if (StyleSupport.getLineTypeWithAuto(transition) == null) {
            						LineStyleUtil.setLineType(transition, "line");
            					}
            					if (StyleSupport.getLineArrowTypeWithAuto(transition) == null) {
            						StyleSupport.setLineArrowStyle(transition, "endarrow");
            					}

            				}
            			}
            		}

                    // getOrderedSwimlanePs returns the horizontal lanes with false and the
                    // vertical lanes with true.
                    List hSwimlanes = PartitionUtil.getOrderedSwimlanePs(ad, false);
                    List vSwimlanes = PartitionUtil.getOrderedSwimlanePs(ad, true);
                    //水平・垂直で方向わけした結果、どちらかがゼロの配列だったら修正を行う
                    if(!hSwimlanes.isEmpty() && vSwimlanes.isEmpty()){
                    	// With only horizontal lanes, the first one is shifted along x back to 0.
                    	// For example, a lane at x = 12 moves by (-12, 0). A lane already at 0 is
                    	// not moved.
                    	ISwimlanePresentation hsls = (ISwimlanePresentation) hSwimlanes.get(0);
                    	Pnt2d pnt = hsls.getLocation();
                    	Vec2d vec = new Vec2d(0.0 - pnt.x, 0.0);
                    	if (vec.getX() != 0.0) {
                    		hsls.move(vec,false, true, false);
                    	}
                    }
                    // With only vertical lanes, the first one is shifted along y back to 0 in the
                    // same way.
                    if(!vSwimlanes.isEmpty() && hSwimlanes.isEmpty()){
                    	ISwimlanePresentation hsls = (ISwimlanePresentation) vSwimlanes.get(0);
                    	Pnt2d pnt = hsls.getLocation();
                    	Vec2d vec = new Vec2d(0.0, 0.0 - pnt.y);
                    	if (vec.getY() != 0.0) {
                    		hsls.move(vec,false, true, false);
                    	}
                    }

                	// 水平・垂直両方のSwimlaneがある場合、オフセットを揃える
                	if(!hSwimlanes.isEmpty() && !vSwimlanes.isEmpty()) {
                        ISwimlanePresentation ps;
                        ISwimlanePresentation vOffsetSw = (ISwimlanePresentation) hSwimlanes.get(0);
                        ISwimlanePresentation hOffsetSw = (ISwimlanePresentation) vSwimlanes.get(0);
                        ISwimlanePresentation lastHSw = (ISwimlanePresentation) PartitionUtil.getDeepestPartitionPs(ad, false).get(0);
                        ISwimlanePresentation lastVSw = (ISwimlanePresentation) PartitionUtil.getDeepestPartitionPs(ad, true).get(0);
                        Pnt2d vOffsetLoc = vOffsetSw.getLocation();
                        Pnt2d hOffsetLoc = hOffsetSw.getLocation();
                        Pnt2d lastHLoc = lastHSw.getLocation();
                        Pnt2d lastVLoc = lastVSw.getLocation();
                        // The first vertical lane's y is aligned to the bottom of the deepest
                        // horizontal lane's name block. For example, with the deepest lane at y =
                        // 0, a name block height of 30 and the first vertical lane at y = 45, the
                        // lane moves by -15 and ends at y = 30.
                        if (lastHLoc.y + lastHSw.getMyNameBlockHeight() != hOffsetLoc.y) {
                        	ps = hOffsetSw;
                        	ps.move(new Vec2d(0, -(hOffsetLoc.y - (lastHLoc.y + lastHSw.getMyNameBlockHeight()))), false, true, false);
                        }

                        // The first horizontal lane's x is aligned in the same way, to the deepest
                        // vertical lane's x plus that lane's name block height.
                        if (lastVLoc.x + lastVSw.getMyNameBlockHeight() != vOffsetLoc.x) {
                            ps = vOffsetSw;
                            ps.move(new Vec2d(-(vOffsetLoc.x - (lastVLoc.x + lastVSw.getMyNameBlockHeight())), 0), false, true, false);
                        }
                	}

                //マトリクス図
                } else if (obj instanceof UMatrixDiagram) {
                    // Drops value-cell map entries whose cell is not in the diagram's list of all
                    // value cells.
                    UMatrixDiagram md = (UMatrixDiagram)obj;
                    List cellglobalList = md.getAllValueCellPss();
                    Map cellmap = md.getValueCellMap();

                    // The entries are copied to an array so that cellmap.remove does not disturb
                    // the iteration.
                    Object[] cellmapObj = cellmap.entrySet().toArray();

                    for (int i2 = 0; i2 < cellmapObj.length; i2++) {
                        Map.Entry entry = (Map.Entry) cellmapObj[i2];
                        Object value = entry.getValue();
                        if (!cellglobalList.contains(value)) {
                            cellmap.remove(entry.getKey());
                        }
                    }
                }


            // サブアクティビティ状態
            } else if (obj instanceof ISubactivityStatePresentation) {

                ISubactivityStatePresentation subactivityStatePresentation =
                    (ISubactivityStatePresentation) obj;

                // 自動リサイズ中に既定の高さより高い場合は自動リサイズを解除
                if (subactivityStatePresentation.getAutoResize()
                    && subactivityStatePresentation.getHeight() > subactivityStatePresentation.getDefaultHeight()) {
                    // Auto-resize is switched off only when it is on and the state is already
                    // taller than its default height; otherwise the flag is left as it is.
                    subactivityStatePresentation.setAutoResize(false);
                }

            //注釈リンク
            } else if (obj instanceof INoteAnchorPresentation) {

            	INoteAnchorPresentation ancPs
                    = (INoteAnchorPresentation)obj;

                UModelElement annotatedElement2 = null;

                annotatedElement2 = ancPs.getAnnotatedElement();


                // When the anchored element is not stored or the note is missing, the anchor is
                // repaired or removed, and the link checks below are skipped.
                if (!doc.contains(annotatedElement2) || ancPs.getNotePresentation() == null) {
                    correctNoteAnchor(ancPs);
                    continue;
                }
                // The note's model is cast to UComment. The comment and the element are then
                // linked in both directions, and each contains check keeps a repeated pass from
                // adding duplicates.
                UComment comment = (UComment)ancPs.getNotePresentation().getModel();
                if (!comment.getAnnotatedElement().contains(annotatedElement2)) {
                    comment.addAnnotatedElement(annotatedElement2);
                }
                if (!annotatedElement2.getAnnotatedElementInv().contains(comment)) {
                    annotatedElement2.addAnnotatedElementInv(comment);
                }
            } else if (obj instanceof IContainmentPresentation) {
                // A containment, a containment group or another composite presentation is checked
                // by the helpers below and removed when it is no longer valid.
                correctContainment((IContainmentPresentation)obj);
            } else if (obj instanceof IContainmentGroupPresentation) {
                correctContainmentGroup((IContainmentGroupPresentation)obj);
            } else if (obj instanceof ICompositeJomtPresentation) {
                correctComposite((ICompositeJomtPresentation)obj);
            }
        }
    }

    /**
     * The anchor is removed when either end is missing, when the source's model is not a stored
     * UComment, or when the target yields no stored annotated element. It is left as it is when
     * the target already matches the recorded element.
     */
    private void correctNoteAnchor(INoteAnchorPresentation iAncPs) {
    	IUPresentation sourcePs = iAncPs.getSourcePresentation();
        IUPresentation targetPs = iAncPs.getTargetPresentation();
        if (sourcePs == null || targetPs == null) {
            iAncPs.remove();
            return ;
        }

        UModelElement sourceElement = sourcePs.getModel();

        if (!(sourceElement instanceof UComment)
            || !project.doc.contains(sourceElement)){
            iAncPs.remove();
            return ;
        }

        UModelElement targetElement =
            iAncPs.getAnnotatedElementFromTarget();
        if (targetElement == null || !project.doc.contains(targetElement)) {
            iAncPs.remove();
            return;
        }

        UModelElement annotatedElement = iAncPs.getAnnotatedElement();

        if (targetElement == annotatedElement) {
            return;
        }
        // モデルエレメントリンクを組み立てる
        SimpleComment simple = (SimpleComment)SimpleUmlUtil.getSimpleUml(sourceElement);
        // If the comment does not yet list the target, the old annotated element is replaced by
        // the target in place. If it already lists the target, the old element is simply removed,
        // so the target is not added twice. Either way, the anchor then records the target.
        if (project.doc.contains(sourceElement)
            && !simple.getAnnotatedElement().contains(targetElement)) {
            simple.replaceFirstAnnotatedElement(annotatedElement, targetElement);
        } else {
            simple.removeAnnotatedElement(annotatedElement);
        }
        iAncPs.setAnnotatedElement(targetElement);
    }

    /**
     * A containment presentation is removed when isValidPReference reports it invalid.
     */
    private void correctContainment(IContainmentPresentation iCntPs) {
    	if (!iCntPs.isValidPReference()) {
            iCntPs.remove();
        }
    }

    /**
     * The member containments are checked first, then the group's own reference, and finally the
     * same client check that correctComposite applies.
     */
    private void correctContainmentGroup(IContainmentGroupPresentation iGroupPs) {
    	for (Iterator i = iGroupPs.getElements().iterator();
                                               i.hasNext();) {
            Object obj = i.next();

            if (!(obj instanceof IContainmentPresentation)) continue;
            correctContainment((IContainmentPresentation)obj);
        }

        if (!iGroupPs.isValidPReference()) {
            iGroupPs.remove();
        }
        correctComposite(iGroupPs);
    }

    /**
     * A composite presentation with no client is removed.
     */
    private void correctComposite(ICompositeJomtPresentation iCmpPs) {
    	if (!iCmpPs.hasClient()) {
            iCmpPs.remove();
        }
    }

    // リターンメッセージに対応する呼び出しメッセージを起点として設定する
    private void linkMessageActivator(IMessagePresentation iMsgPs) {
    	// The return's source is cast to an activation, and that activation's messages are copied
    	// before streaming.
    	IActivationPresentation iActPs =
    			(IActivationPresentation) iMsgPs.getSourcePresentation();
    	// Candidate calls are non-return messages sent from the return's target to this
    	// activation, and the one with the smallest y is chosen. For example, calls at y = 200 and
    	// y = 120 give the one at y = 120.
    	Optional<IMessagePresentation> optMsgPs = new ArrayList<>(iActPs.getAllMessages())
    			.stream()
	    		.filter(it -> !it.isReturnMsgPresentation())
	    		.filter(it -> it.getSourcePresentation() == iMsgPs.getTargetPresentation())
	    		.filter(it -> it.getTargetPresentation() == iActPs)
	    		.sorted((it1, it2) -> (int) (it1.getLocation().getY() - it2.getLocation().getY()))
	    		.findFirst();
	    // When a call is found, it becomes the activator, the message index is cleared, and the
	    // sequence diagram is updated. When no call is found, nothing changes.
	    if (optMsgPs.isPresent()) {
	    	iMsgPs.getMessage().setActivator(optMsgPs.get().getMessage());
	    	iMsgPs.setIndex(null);
	    	DiagramUpdater.update((USequenceDiagram) iMsgPs.getDiagram());
	    }
    }

    // コンポーネント図・配置図上でコンポーネント内にある要素のレジデンスを補う
    private void assignComponentResidence(JomtEntityStore doc, IClassifierPresentation iClsPs) {
    	// コンポーネント・成果物自身は対象外
    	if (iClsPs instanceof IComponentPresentation
    			|| iClsPs instanceof IArtifactPresentation) {
    		return;
    	}
    	List acceptTypes = Arrays.asList(
    			"Component Diagram",
    			"Deployment Diagram"
    			);
    	if (iClsPs.getDiagram() == null
    			|| !acceptTypes.contains(iClsPs.getDiagram().getDiagramType())) {
    		return;
    	}
    	// This applies only to classifiers on component or deployment diagrams whose container is
    	// a component presentation backed by a UComponent. A residence is created only when the
    	// child is not already resident, so repeated passes do not add duplicates.
    	IRectPresentation parent = iClsPs.getContainer();
    	if (parent instanceof IComponentPresentation
    			&& parent.getModel() instanceof UComponent) {
    		UModelElement child = iClsPs.getModel();
    		UComponent model = (UComponent) parent.getModel();
        	if (!isResidentIn(child, model)) {
        		SimpleElementResidence simpleDeployment =
                    new SimpleElementResidence(doc);
                simpleDeployment.createElementResidence(child, model);
        	}
    	}
    }

    /**
     * Returns true as soon as any of the element's residences appears among the component's
     * resident elements. An element with no residences always yields false.
     */
    private boolean isResidentIn(UModelElement model, UComponent component) {
    	List residences = model.getElementResidences();
    	List courcentElements = component.getAllResidentElements();
    	for (Iterator i = residences.iterator(); i.hasNext();) {
    		Object residence = i.next();
    		if (courcentElements.contains(residence)) {
    			return true;
    		}
    	}
    	return false;
    }

}
