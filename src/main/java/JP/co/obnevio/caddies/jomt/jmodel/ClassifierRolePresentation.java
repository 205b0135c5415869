/*
 * Lays out one lifeline of a sequence diagram: it sizes the head box, keeps the length of the
 * lifeline below it, and drags along the activations, state invariants, combined fragments,
 * interaction uses and termination mark attached to it. resize() drives the main flow: after
 * sizing the head it calls movePresentationsOnClassifierRole, then moveAllClassifier, which
 * reorders create and destroy activations and re-snaps covered fragments on every role in the
 * diagram, then moveCoveredBy. Most queries scan getClients() for activation presentations and
 * pick the topmost or lowest one by Y, and their overloads skip activations matched by an exclude
 * array. The only instance field is the lifeline length, which is saved under the "lifelinelength"
 * key and compared in attributesEqual. getLifelineMinLength and updateLifeline together keep the
 * lifeline long enough to reach the lowest activation, covered fragment or destroy point.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.SequenceMessageHelper;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Classifier role presentation class
 */
public class ClassifierRolePresentation
extends ObjectPresentation
implements IClassifierRolePresentation {
	
    static final long serialVersionUID = 2251032349573330057L;
	
    /**
     * Distance from the lifeline start (getLifelineLocY) down to its end. At 0, getBoundsRect adds
     * nothing below the head. Changes go through setLifelineLength so the observable is marked
     * changed.
     */
    private double lifelineLength;
    
    // constants values.
    public static final double INITIAL_Y_COORDINATE = 30;
    /**
     * Margin added below the lowest attached element when the minimum lifeline length is computed,
     * and the minimum itself when nothing is attached.
     */
    public static final double LIFELINE_OFFSET = 15.0;
    /**
     * How far a combined fragment reaches past this lifeline when resizeFragment stretches or
     * shifts it; INTERACTION_OFFSET is used for every other kind of fragment.
     */
    public static final double FRAGMENT_OFFSET = 20;
    public static final double INTERACTION_OFFSET = 10;
    /**
     * Serves both as the minimum head size and as the initial size in normal notation.
     */
    public static final double DEFAULT_WIDTH = 90;
    public static final double DEFAULT_HEIGHT = 30;
    public static final double ICON_DEFAULT_HEIGHT = 60;
    public static final double ICON_DEFAULT_WIDHT = 60;
    
    
    /**
     * The lifeline starts at zero length, so the bounds cover only the head until a length is set.
     * The initial width depends on icon notation.
     */
    public ClassifierRolePresentation() {
        lifelineLength = 0;
        setWidth(getInitialWidth());
        setHeight(getInitialHeight());
    }
    
    public double getMinWidth() {
        return DEFAULT_WIDTH;
    }
    
    public double getMinHeight() {
        return DEFAULT_HEIGHT;
    }
    
    public double getInitialWidth() {
        // In icon notation the head starts as wide as the object icon instead of the fixed 90.
        return isIconNotation() ? getObjectIconWidth() : DEFAULT_WIDTH;
    }
    
    public double getInitialHeight() {
        return getMinHeight();
    }
    
    public double getDefaultWidth() {
        // With a custom icon the default size is scaled down so the height is at most 60 and the
        // proportions are kept. For example, a superclass default of 120 by 150 gives width 120 *
        // 60 / 150 = 48, and getDefaultHeight returns min(150, 60) = 60.
        double w = super.getDefaultWidth();
        if (!isCustomIconDisp()) return w;
        double h = super.getDefaultHeight();
        if (h > ICON_DEFAULT_HEIGHT) {
            // Fit aspect ratio
            w *= ICON_DEFAULT_HEIGHT / h;
        }
        return w;
    }
    public double getDefaultHeight() {
        double h = super.getDefaultHeight();
        if (!isCustomIconDisp()) return h;
        return Math.min(h, ICON_DEFAULT_HEIGHT);
    }
    
    public double getMultiLineStringHeight(String str) {
        // Normal notation keeps 20 units of horizontal padding for wrapping, and other notations
        // wrap at the full width. For example, width 90 wraps text at 70.
        double max_label_width = getWidth() - 20.0;
        if (!isNormalNotation()) {
            max_label_width = getWidth();
        }
        return FontUtils.measureWrappedHeight(getFont(), str, max_label_width, 0);
    }
    
    public int getLineCount(String str) {
        // Estimates the line count by dividing the single-line text width by the usable width, and
        // returns 0 for null or empty text. With width 90 (usable 70), text 150 wide gives
        // (int)(150 / 70) + 1 = 3, and an exact multiple such as 140 also gives 3.
        if (null == str || str.equals(""))
            return 0;
        
        double str_width = FontUtils.measureWidth(getFont(), str);
        double max_label_width = getWidth() - 20.0;
        if (isIconNotation()) {
            max_label_width = getWidth();
        }
        return (int)(str_width / max_label_width) + 1;
    }
    
    /**
     * get terminations.
     * @return ITerminationPresentation
     */
    public ITerminationPresentation getTermination(){
        // Returns the first termination presentation among the clients, or null if there is none.
        ITerminationPresentation tp = null;
        Iterator iter = getClients().iterator();
        while(iter.hasNext()){
            Object p = iter.next();
            if (p instanceof ITerminationPresentation){
                tp = (ITerminationPresentation)p;
                return tp;
            }
        }
        return tp;
    }
    
    public void resize() {
        // suppressResize skips everything, including the moves of the attached presentations at
        // the end.
        if (suppressResize) return;
        // With auto-resize or an icon display the superclass sizes the head. Otherwise the width
        // only grows, to the larger of the minimum width and the stereotype width, and the height
        // is reset to the default height.
        if (doAutoResize || isIconDisp()) {
            super.resize();
        } else {
            Rectangle2d rect = getRect();
            double resize_width = Math.max(getMinWidth(), getStereotypesWidth());
            if (resize_width > rect.width) {
                setWidth(resize_width);
            }
            setHeight(getDefaultHeight());
            
            // The width is never allowed below the measured width of two characters in the current
            // font.
            double min_label_width = FontUtils.measureWidth(this.getFont(), "mm");
            if (getWidth() < min_label_width) {
                setWidth(min_label_width);
            }
            
            // Re-centres horizontally on the rectangle read at the start of the method, so a
            // widened head grows equally to both sides.
            keepCenter(rect);
        }
        // These three calls run in both branches, so attached activations, other roles and covered
        // fragments follow the new head geometry.
        movePresentationsOnClassifierRole();
        moveAllClassifier();
        moveCoveredBy();
    }
    
    public void keepCenter(Rectangle2d rect) {
        // Skips degenerate rectangles. Otherwise only x changes. For example, an old rectangle at
        // x 100 with width 90 has centre 145, so a new width of 120 gives x = 145 - 60 = 85.
        if (rect.getWidth() == 0 || rect.getHeight() == 0) return;
        if (shouldKeepCenter()) {
            location.x = rect.getCenterX() - getWidth() / 2;
        }
    }
    
    public void updateTermination() {
        ITerminationPresentation tp = getTermination();
        if (tp == null) return;
        // Centres the termination mark on the lifeline X and on the lifeline's end Y.
        double x = getLifelineLocX() - tp.getWidth() / 2;
        double y = getLifelineMaxY() - tp.getHeight() / 2;
        tp.setLocation(new Pnt2d(x, y));
    }
    
    /**
     * Adjust the location,
     * make the coveredBy presentations follow the ClassifierRolePresentation.
     */
    public void moveCoveredBy() {
        UClassifierRole cr = (UClassifierRole)getModel();
        // Returns at once when there is no model or no covered-by fragment.
        if (cr == null) return;
        List converedBy = cr.getConveredBy();
        if (converedBy.isEmpty()) return;
        
        // State invariants all shift down by one offset, so the topmost one never sits above the
        // lifeline start and their spacing is kept. With the lifeline starting at 100 and the top
        // invariant at 80, every invariant moves down 20. With the top invariant at 120 the offset
        // is 0.
        ILabelPresentation topestSiPre = getTopestStateInvariant(converedBy);
        double lifeLocY = getLifelineLocY();
        double offsetY = getMoveY(topestSiPre, lifeLocY);
        double lifeX = getLifelineLocX();
        for (int i = 0; i < converedBy.size(); i++) {
            UInteractionFragment fragment = (UInteractionFragment) converedBy.get(i);
            if (fragment instanceof UStateInvariant) {
                moveStateInvariant(offsetY, lifeX, fragment);
            } else {
                // Every other covering fragment is stretched or shifted so that it spans this
                // lifeline's X.
                resizeFragment(lifeLocY, lifeX, fragment);
            }
        }
    }
    
    private double getMoveY(ILabelPresentation topestSiPre, double lifeLocY) {
        // Returns a positive gap only when the invariant lies above the lifeline start, so
        // invariants are only ever pushed down, never pulled up.
        if (topestSiPre != null) {
            double siPreLocY = topestSiPre.getLocation().y;
            if (siPreLocY < lifeLocY) {
                return lifeLocY - siPreLocY;
            }
        }
        return 0;
    }

    private void moveStateInvariant(double offsetY, double lifeX,
            UInteractionFragment fragment) {
        // Uses the first presentation of the fragment, which it expects to exist. The invariant is
        // centred horizontally on the lifeline and shifted vertically by offsetY.
        ILabelPresentation siPre = (ILabelPresentation) fragment
                .getPresentations().get(0);
        Pnt2d sipLoc = siPre.getLocation();
        double siPreX = lifeX - siPre.getWidth() / 2;
        double siPreY = sipLoc.y + offsetY;
        siPre.setLocation(new Pnt2d(siPreX, siPreY));
    }
    
    /*
     * Get top Y point ILabelPresentation from CoveredBy list.
     */
    private ILabelPresentation getTopestStateInvariant(List converedBy) {
        // Considers only UStateInvariant fragments, through their first presentation. It returns
        // null when there are none, and the strict comparison keeps the earlier one of equal Y
        // values.
        ILabelPresentation topestSiPre = null;
        double topestY = Double.MAX_VALUE;
        for (Iterator ite = converedBy.iterator(); ite.hasNext();) {
            UInteractionFragment fragment = (UInteractionFragment) ite.next();
            if (fragment instanceof UStateInvariant) {
                ILabelPresentation siPre = (ILabelPresentation) fragment
                        .getPresentations().get(0);
                double locY = siPre.getLocation().y;
                if (topestY > locY) {
                    topestY = locY;
                    topestSiPre = siPre;
                }
            }
        }
        return topestSiPre;
    }

    private void resizeFragment(double lifeLocY, double lifeX,
            UInteractionFragment fragment) {
        // A fragment lying wholly left of the lifeline is widened until its right edge passes the
        // lifeline by the offset. For example, x 10 and width 50 (right edge 60), lifeline X 100
        // and a combined fragment give width 50 + 40 + 20 = 110. A fragment wholly to the right
        // moves its left edge to lifeline X minus the offset. A fragment that already straddles
        // the lifeline is left alone.
        List presentations = fragment.getPresentations();
        if (presentations.isEmpty()) return;
        ILabelPresentation absPre = (ILabelPresentation) presentations.get(0);
        Pnt2d absLoc = absPre.getLocation();
        double rightX = absLoc.x + absPre.getWidth();
        double leftX = absLoc.x;
        if (rightX <= lifeX) {
            double resizeWidth = absPre.getWidth() + (lifeX - rightX)
                    + getOffsetForFragment(fragment);
            absPre.setWidth(resizeWidth);
        } else if (leftX >= lifeX) {
            double offset = getOffsetForFragment(fragment);
            absPre.setLocation(new Pnt2d(lifeX - offset, absLoc.y));
        }
    }

    private double getOffsetForFragment(UInteractionFragment fragment) {
        double offset;
        if (fragment instanceof UCombinedFragment) {
            offset = FRAGMENT_OFFSET;
        } else {
            offset = INTERACTION_OFFSET;
        }
        return offset;
    }
    
    /**
     * 自身に付随するPresentationすべてを移動する。全部の参照を調べるので重い
     */
    public void movePresentationsOnClassifierRole() {
        // The reference is the topmost activation that sits on this role, and with no such
        // activation nothing moves. offsetX centres that activation on the lifeline. offsetY is
        // non-zero only when it lies above the lifeline start: a lifeline start of 130 and an
        // activation at 110 give offsetY 20.
        double lifeX = getLifelineLocX();
        double lifeY = getLifelineLocY();
        
        List clients = getClients();
        
        IActivationPresentation minAP = getMinActivationP(clients);
        if (minAP != null) {
            double offsetY = 0.0;
            if (lifeY > minAP.getLocation().y) {
                offsetY = lifeY - minAP.getLocation().y;
            }
            double offsetX = lifeX - minAP.getLocation().x - minAP.getWidth() / 2;
            Vec2d offsetVec = new Vec2d(offsetX, offsetY);
            for (Iterator iter = clients.iterator(); iter.hasNext();) {
                IJomtPresentation p = (IJomtPresentation) iter.next();
                // The vector is shared across iterations and the activation branch may zero its y,
                // so y is reset for each client.
                offsetVec.y = offsetY;
                if (p instanceof IActivationPresentation) {
                    IActivationPresentation ap = (IActivationPresentation) p;
                    // Nested activations owned by this role but not sitting on it move only
                    // horizontally.
                    if (!ap.isOnClassifierRole() && ap.getFather() == this) {
                        offsetVec.y = 0;
                    } else {
                        offsetVec.y = offsetY;
                    }
                    // The target activation of a create message is placed directly rather than
                    // offset. If the sending role's head bottom lies below this head's centre, the
                    // head drops so its centre lines up with that bottom. The activation is then
                    // centred on the lifeline at the head's bottom.
                    if (ap.isTargetApOfCreateMsg()) {
                        IMessagePresentation msg = getIncomingCreateMsg();
                        // Expects a create message with an activation source whenever a client
                        // activation is marked as the target of a create message.
                        IActivationPresentation sourceAp = (IActivationPresentation) msg
                                .getSourcePresentation();
                        if (sourceAp.getFather() != null) {
                            if (sourceAp.getFather() instanceof IClassifierRolePresentation) {
                                IClassifierRolePresentation sourceCp = (IClassifierRolePresentation) sourceAp
                                        .getFather();
                                double apMaxY = sourceCp.getMaxY();
                                if (apMaxY > getCenterY()) {
                                    setLocation(new Pnt2d(location.x, apMaxY
                                            - getHeight() / 2));
                                }
                            }
                        }
                        Pnt2d targetLoc = new Pnt2d(
                                lifeX - ap.getWidth() / 2, getMaxY());
                        // The difference between the target point and the activation's current
                        // location becomes the move vector.
                        Pnt2d subPnt = targetLoc;
                        subPnt.sub(ap.getLocation());
                        ap.move(new Vec2d(subPnt.x, subPnt.y));
                        continue;
                    }
                }
                p.move(offsetVec);
            }
        }
    }
    
    /**
     * @param ap
     * @param offsetVec
     */
    private void moveActivationPs(IActivationPresentation ap, Vec2d offsetVec) {
        // When the activator message comes from a normal activation, or has no source, this
        // activation moves with its chain of source activations. Otherwise only the source
        // activation is moved.
        if (ap.getActivatorMp() != null) {
            IActivationPresentation sourceAp = ((ActivationPresentation) ap
                    .getActivatorMp().getSourcePresentation());
            if (sourceAp == null || sourceAp.isNormalActivationPresentation()) {
                ap.moveAll(offsetVec, ap.getChainSourceAps());
            } else {
                sourceAp.move(offsetVec);
            }
        } else {
            ap.moveAll(offsetVec, ap.getChainSourceAps());
        }
    }
    
    public IMessagePresentation getIncomingCreateMsg() {
        // Searches the incoming messages of the create-target activation for the first create
        // message. It returns null when there is no such activation or message.
        IActivationPresentation ap = getCreateActivation();
        if (ap != null) {
            List msgs = ap.getAllIncomeMessages();
            for (Iterator iter = msgs.iterator(); iter.hasNext();) {
                IMessagePresentation msg = (IMessagePresentation) iter.next();
                if (msg.isCreateMsgPresentation()) {
                    return msg;
                }
            }
        }
        return null;
    }
    
    private IMessagePresentation getOutgoingCreateMsg() {
        // The outgoing counterpart: it searches the messages of the activation that sends a create
        // message.
        IActivationPresentation ap = getSourceofCreateActivation();
        if (ap != null) {
            List msgs = ap.getAllOutMessages();
            for (Iterator iter = msgs.iterator(); iter.hasNext();) {
                IMessagePresentation msg = (IMessagePresentation) iter.next();
                if (msg.isCreateMsgPresentation()) {
                    return msg;
                }
            }
        }
        return null;
    }
    
    private IActivationPresentation getMinActivationP(List clients) {
        // Picks the activation sitting on this role with the smallest Y. Ties keep the first in
        // client order, and the result is null when there is none.
        IActivationPresentation top = null;
        double topY = Double.MAX_VALUE;
        for (Iterator iter = clients.iterator(); iter.hasNext();) {
            IUPresentation p = (IUPresentation) iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isOnClassifierRole() && ap.getLocation().y < topY) {
                    top = ap;
                    topY = ap.getLocation().y;
                }
            }
        }
        return top;
    }
    

    public IActivationPresentation getCreateActivation() {
        // Returns the first create-target activation in client order, so client order decides when
        // there are several.
        IActivationPresentation target = null;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isTargetApOfCreateMsg()) {
                    target = ap;
                    return target;
                }
            }
        }
        return target;
    }

    private IActivationPresentation getSourceofCreateActivation() {
        IActivationPresentation target = null;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isSourceApOfCreateMsg()) {
                    target = ap;
                    return target;
                }
            }
        }
        return target;
    }
    

    public IActivationPresentation getDestroyActivation() {
        // Returns the first destroy-target activation in client order, or null.
        IActivationPresentation target = null;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isTargetApOfDestroyMsg()) {
                    target = ap;
                    return target;
                }
            }
        }
        return target;
    }
    
    /**
     * topest activation which is not a createMsgTarget activation.
     * @return
     */
    public IActivationPresentation getTopestNonCreateActivation() {
        IActivationPresentation top = null;
        double result = Double.MAX_VALUE;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                // The create activation is looked up again for every client. Activations whose
                // chain sources include it are skipped as well, so anything hanging off the create
                // activation is not counted.
                IActivationPresentation createAP = getCreateActivation();
                if (ap.isTargetApOfCreateMsg()
                        || ap.getChainSourceAps().contains(createAP)) continue;
                if (ap.isOnClassifierRole() && ap.getLocation().y < result) {
                    result = ap.getLocation().y;
                    top = ap;
                }
            }
        }
        return top;
    }
    
    /**
     * topest activation which is not a createMsgTarget activation.
     * @return
     */
    public IActivationPresentation getTopestNonCreateActivation(
            IMessagePresentation[] excludeArray) {
        // Unlike the overload without arguments, this one does not skip activations chained to the
        // create activation. It skips only excluded activations and create targets.
        IActivationPresentation top = null;
        double result = Double.MAX_VALUE;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (!ap.exclude(excludeArray)
                        && (!ap.isTargetApOfCreateMsg()
                                && ap.isOnClassifierRole() && ap.getLocation().y < result)) {
                    result = ap.getLocation().y;
                    top = ap;
                }
            }
        }
        return top;
    }
    
    public IActivationPresentation getTopestActivation() {
        // A create-target activation wins at once, whatever its Y. Otherwise the smallest Y wins,
        // and activations not sitting on the role also count.
        IActivationPresentation top = null;
        double result = Double.MAX_VALUE;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isTargetApOfCreateMsg()) return ap;
                if (ap.getLocation().y < result) {
                    result = ap.getLocation().y;
                    top = ap;
                }
            }
        }
        return top;
    }
    
    public IActivationPresentation getTopestActivation(
            IMessagePresentation[] excludeArray) {
        IActivationPresentation top = null;
        double result = Double.MAX_VALUE;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                // Exclusion is checked before the create-target shortcut, so an excluded create
                // target cannot win.
                if (ap.exclude(excludeArray)) continue;
                if (ap.isTargetApOfCreateMsg())
                {
                    top = ap;
                    return top;
                }
                if (ap.getLocation().y < result)
                {
                    result = ap.getLocation().y;
                    top = ap;
                }
                
            }
        }
        return top;
    }
    
    public List getActivationTopOfY(double topY, List excludeList) {
        // Collects every activation strictly above topY that is not in excludeList, in client
        // order. excludeList must not be null.
        List tops = new ArrayList();
        List clients = getClients();
        for (Iterator iter = clients.iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (!(p instanceof IActivationPresentation)) continue;
            IActivationPresentation ap = (IActivationPresentation) p;
            if (ap.getLocation().y < topY) {
                if (!excludeList.contains(ap)) {
                    tops.add(ap);
                }
            }
        }
        return tops;
    }
    
    public IActivationPresentation getLowestMinYActivation() {
        // Picks the activation sitting on the role whose top edge is lowest. Because the search
        // starts at 0, activations with a top Y of 0 or less are never chosen, and the result is
        // null when none qualifies.
        IActivationPresentation result = null;
        double lastY = 0.0;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isOnClassifierRole()
                        && ap.getMinY() > lastY) {
                    lastY = ap.getMinY();
                    result = ap;
                }
            }
        }
        return result;
    }
    
    public IActivationPresentation getLowestMinYActivation(
            IMessagePresentation[] excludeArray) {
        IActivationPresentation result = null;
        double lastY = 0.0;
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (!ap.exclude(excludeArray) && ap.isOnClassifierRole()
                        && ap.getMinY() > lastY) {
                    lastY = ap.getMinY();
                    result = ap;
                }
            }
        }
        return result;
    }
    
    public IActivationPresentation getLowestMaxYActivation() {
        // A destroy-target activation wins at once. Otherwise the largest bottom Y above 0 wins,
        // and activations not sitting on the role also count.
        IActivationPresentation target = null;
        double lastY_Value = 0.0;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (ap.isTargetApOfDestroyMsg()) {
                    target = ap;
                    return target;
                } else {
                    if (ap.getMaxY() > lastY_Value) {
                        lastY_Value = ap.getMaxY();
                        target = ap;
                    }
                }
            }
        }
        return target;
    }
    
    public IActivationPresentation getLowestMaxYActivation(
            IMessagePresentation[] excludeArray) {
        IActivationPresentation target = null;
        double lastY_Value = 0.0;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                // Excluded activations are skipped before the destroy-target shortcut is tried.
                if (ap.exclude(excludeArray)) continue;
                if (ap.isTargetApOfDestroyMsg()) {
                    target = ap;
                    return target;
                } else {
                    if (ap.getMaxY() > lastY_Value) {
                        lastY_Value = ap.getMaxY();
                        target = ap;
                    }
                }
            }
        }
        return target;
    }
    public IActivationPresentation getLowestMaxYNonDestroyActivation() {
        // Ignores destroy targets and activations not sitting on the role, and picks the largest
        // bottom Y above 0.
        IActivationPresentation target = null;
        double lastY_Value = 0.0;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (!ap.isTargetApOfDestroyMsg()
                        && ap.isOnClassifierRole()
                        && ap.getMaxY() > lastY_Value) {
                    lastY_Value = ap.getMaxY();
                    target = ap;
                }
            }
        }
        return target;
    }
    
    public IActivationPresentation getLowestMaxYNonDestroyActivation(
            IMessagePresentation[] excludeArray) {
        // Same rule, with activations matched by the exclude array skipped as well.
        IActivationPresentation target = null;
        double lastY_Value = 0.0;
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            Object p = iter.next();
            if (p instanceof IActivationPresentation) {
                IActivationPresentation ap = (IActivationPresentation) p;
                if (!ap.exclude(excludeArray)
                        && (!ap.isTargetApOfDestroyMsg()
                                && ap.isOnClassifierRole() && ap.getMaxY() > lastY_Value)) {
                    lastY_Value = ap.getMaxY();
                    target = ap;
                }
            }
        }
        return target;
    }
    
    public void moveNormalMsgBlowCreateAboveDestroy() {
        // Order matters: create activations are settled first, then activations are kept above the
        // destroy activation.
        moveActivationBlowCreateAct();
        moveActivationAboveDestroyAct();
    }
    
    public void moveActivationBlowCreateAct() {
        // Works only when there is both a create-target activation and another topmost activation,
        // and hands that activation to the create activation as the reference for moving.
        IActivationPresentation createActivation = getCreateActivation();
        if (createActivation == null) return;
        IActivationPresentation top = getTopestNonCreateActivation();
        if (top == null) return;
        
        createActivation.moveTargetPsOfCreateMsg(top);
        
        // After the move, every interaction use covering this role is asked to update against the
        // new geometry.
        List<ILabelPresentation> absPres = getCoveredByPresentations();
        for (ILabelPresentation pre : absPres) {
            if (pre instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation interactionUse = (IInteractionUsePresentation) pre;
                interactionUse.update(null, null);
            }
        }
        // The seed messages are the activator of the topmost activation or, when it has none, all
        // of its outgoing messages. The interaction uses at both ends of every chained message are
        // then refreshed.
        IMessagePresentation triggerMsg = top.getActivatorMp();
        List mps = new ArrayList();
        if (triggerMsg != null) {
            mps.add(triggerMsg);
        } else {
            Iterator mpIte = top.getAllOutMessages().iterator();
            while (mpIte.hasNext()) {
                Object jp = mpIte.next();
                if (jp instanceof IMessagePresentation) {
                    mps.add((IMessagePresentation) jp);
                }
            }
        }
        Iterator ite = mps.iterator();
        while (ite.hasNext()) {
            for (Object object : SequenceMessageHelper
                    .collectChainedMessages((IMessagePresentation) ite.next())) {
                if (!(object instanceof IMessagePresentation)) continue;
                IMessagePresentation mp = (IMessagePresentation) object;
                if (mp.getSourcePresentation() instanceof ActivationPresentation) {
                    ActivationPresentation ap = (ActivationPresentation) mp
                            .getSourcePresentation();
                    updateInteractionUse(ap);
                }
                if (mp.getTargetPresentation() instanceof ActivationPresentation) {
                    ActivationPresentation ap = (ActivationPresentation) mp
                            .getTargetPresentation();
                    updateInteractionUse(ap);
                }
            }
        }
    }

    private void updateInteractionUse(ActivationPresentation ap) {
        // For a gate, every interaction-use presentation of the gate's interaction use is updated.
        // Otherwise the owning interaction-use presentation, if any, is updated.
        if (ap.getModel() instanceof UGate) {
            UGate uGate = (UGate) ap.getModel();
            UInteractionUse interUse = uGate.getInteractionUse();
            if (interUse != null) {
                Iterator interUseIte = interUse.getPresentations().iterator();
                while (interUseIte.hasNext()) {
                    Object next = interUseIte.next();
                    if (next instanceof InteractionUsePresentation) {
                        InteractionUsePresentation uPre = (InteractionUsePresentation) next;
                        uPre.update(null, null);
                    }
                }
            }
        } else if (ap.getFather() instanceof IInteractionUsePresentation) {
            IInteractionUsePresentation pre = (IInteractionUsePresentation) ap
                    .getFather();
            pre.update(null, null);
        }
    }
    
    public void moveActivationAboveDestroyAct() {
        // Needs a termination with a related activation and a lowest activation that is not a
        // destroy target. Without any of these it does nothing.
        ITerminationPresentation tp = getTermination();
        if (tp == null) return;
        IActivationPresentation ap = tp.getRelatedAp();
        if (ap == null) return;
        IActivationPresentation top = getLowestMaxYNonDestroyActivation();
        if (top == null) return;
        ap.moveTargetPsOfDestroyMsg(top);
    }
    
    public void moveAllClassifier() {
        // Runs only in a sequence diagram. Every classifier role presentation in it, this one
        // included, reorders its create and destroy activations and then re-snaps its covered
        // fragments, so the cost grows with the number of roles.
        UDiagram diag = this.getDiagram();
        if (!(diag instanceof USequenceDiagram)) return;
        for (Object obj : diag.getPresentations()) {
            if (obj instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation cpre = (IClassifierRolePresentation) obj;
                cpre.moveNormalMsgBlowCreateAboveDestroy();
                cpre.moveCoveredBy();
            }
        }
    }
    
    public double getLifelineLength() {
        return lifelineLength;
    }
    
    public void setLifelineLength(double length) {
    	// setChanged is called so that the next notifyObservers actually notifies.
    	setChanged();
        lifelineLength = length;
    }
    
    public void setLifeLength(String value) {
        // Double.parseDouble throws NumberFormatException on text that is not a number and
        // NullPointerException on null.
        setLifelineLength(Double.parseDouble(value));
    }

    public double getLifelineLocX() {
        // The lifeline runs down the horizontal centre of the head.
        return getLocation().x + getWidth() / 2;
    }
    
    public double getLifelineLocY() {
        // The lifeline starts at the bottom of the head, plus the label height when the name is
        // shown outside the icon.
        return getLocation().y + getHeight() + (isOuterNameIconDisp() ? getLabelHeight() : 0);
    }
    
    public Pnt2d getLifelineLocation() {
        return new Pnt2d(getLifelineLocX(), getLifelineLocY());
    }
    
    public void update(Observable arg0, Object arg1) {
        // Invalid presentations ignore updates. The superclass gets a null argument, while the
        // observers receive the original arg1.
        if (!isValid()) return;
        super.update(arg0, null);
        notifyObservers(arg1);
    }
    
    public double getLifelineMinLength() {
        // The first case that applies sets the base length. A destroy activation makes the
        // lifeline end exactly at its bottom, with no margin. Otherwise the lowest activation's
        // bottom plus 15 is used, then the create activation's height plus 15, and finally 15
        // alone. For example, a lifeline start of 100 and a lowest activation bottom of 300 give
        // 215.
        double topestLifeY = LIFELINE_OFFSET;
        
        if (getDestroyActivation() != null) {
            topestLifeY = getDestroyActivation().getMaxY() - getLifelineLocY();
        } else if (getLowestMaxYActivation() != null) {
            topestLifeY = getLowestMaxYActivation().getMaxY()
                    - getLifelineLocY() + LIFELINE_OFFSET;
        } else if (getCreateActivation() != null) {
            topestLifeY = getCreateActivation().getHeight() + LIFELINE_OFFSET;
        }
        
        // getLowestCoveredByY returns Double.MIN_VALUE when a termination exists, so this step
        // raises the length in practice only for roles without a termination.
        if (topestLifeY < getLowestCoveredByY() - getLifelineLocY()) {
            topestLifeY = getLowestCoveredByY() - getLifelineLocY()
                    + LIFELINE_OFFSET;
        }
        // With a termination, only fragments covering this role alone limit the length, through
        // getLimitYByInteractionFragment.
        if (hasTermination()) return Math.max(topestLifeY,
                getLimitYByInteractionFragment());

        UDiagram diagram = getDiagram();
        if (diagram == null) return topestLifeY;
        Iterator ite = diagram.getPresentations().iterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (!(obj instanceof ICombinedFragmentPresentation)
                    && !(obj instanceof IInteractionUsePresentation)) continue;
            ILabelPresentation p = (ILabelPresentation) obj;
            UInteractionFragment fragment = (UInteractionFragment) (p.getModel());
            // Combined fragments and interaction uses that include this role among their covered
            // lifelines push the lifeline end below their bottom edge by 15.
            if (fragment.getCovereds().contains(getClassifierRole())) {
                if (topestLifeY < p.getLocation().y + p.getHeight()
                        - getLifelineLocY()) {
                    topestLifeY = p.getLocation().y + p.getHeight()
                            - getLifelineLocY() + LIFELINE_OFFSET;
                }
            }
        }
        return topestLifeY;
    }
    
    private double getLimitYByInteractionFragment() {
        // Only fragments covering this role alone count. A combined fragment contributes its top
        // edge and any other fragment its bottom edge. For example, a single-role interaction use
        // with bottom 250 and a lifeline start of 100 give 165. With no such fragment the result
        // is negative infinity, so the caller's Math.max keeps its own value.
        double topestY = Double.NEGATIVE_INFINITY;
        List<ILabelPresentation> converedByList = getCoveredByPresentations();
        for (ILabelPresentation labelPre : converedByList) {
            UInteractionFragment model = (UInteractionFragment) labelPre
                    .getModel();
            if (model.getCovereds().size() > 1) continue;
            if (model instanceof UCombinedFragment) {
                double y = labelPre.getMinY();
                topestY = Math.max(topestY, y);
            } else {
                double y = labelPre.getMaxY();
                topestY = Math.max(topestY, y);
            }
        }
        return topestY - getLifelineLocY() + LIFELINE_OFFSET;
    }

    public List getCoveredByPresentations() {
        // Flattens every LabelPresentation of every covering fragment into one list. The model
        // must be a UClassifierRole.
        List converedBy = ((UClassifierRole) model).getConveredBy();
        List<ILabelPresentation> labels = new ArrayList<ILabelPresentation>();
        for (Iterator ite = converedBy.iterator(); ite.hasNext();) {
            UInteractionFragment fragment = (UInteractionFragment) ite.next();
            List presentations = fragment.getPresentations();
            for (Iterator pItr = presentations.iterator(); pItr.hasNext();) {
                Object obj = pItr.next();
                if (obj instanceof LabelPresentation) {
                    labels.add((ILabelPresentation) obj);
                }
            }
        }
        return labels;
    }
    
    double getLowestCoveredByY() {
        // Returns Double.MIN_VALUE immediately when a termination exists, or when no covering
        // fragment has a presentation. Otherwise it returns the largest bottom edge among the
        // first presentations of the covering fragments.
        double lowestY = Double.MIN_VALUE;
        if (getTermination() != null) return lowestY;
        UClassifierRole cr = ((UClassifierRole) getModel()); 
        List converedBy = cr.getConveredBy();
        for (Iterator ite = converedBy.iterator(); ite.hasNext();) {
            UInteractionFragment fragment = (UInteractionFragment) ite.next();
            List presentations = fragment.getPresentations();
            if (presentations.isEmpty()) continue;
            ILabelPresentation p = (ILabelPresentation) presentations.get(0);
            lowestY = Math.max(lowestY, p.getLocation().y + p.getHeight());
        }
        return lowestY;
    }
    
    public void setDepth(int depth) {
    	// Clients are put one depth level below this role and notified, as is the first
    	// presentation of each covering fragment, which is expected to exist. The role's own depth
    	// is set last.
    	for (Object obj : getClients()) {
    		if (obj instanceof IJomtPresentation) {
    			IJomtPresentation pre = (IJomtPresentation) obj;
    			pre.setDepth(depth - 1);
    			pre.notifyObservers(null);
    		}
    	}
    	// for covering interaction fragments
        if (getClassifierRole() != null
                && getClassifierRole().getConveredBy() != null) {
        	for (int i = 0; i < getClassifierRole().getConveredBy().size(); i++) {
        		UInteractionFragment uInteractionFragment = (UInteractionFragment)getClassifierRole().getConveredBy().get(i);
        		IJomtPresentation pre = (IJomtPresentation)uInteractionFragment.getPresentations().get(0);
        		pre.setDepth(depth - 1);
        		pre.notifyObservers(null);
        	}
        }
    	super.setDepth(depth);
    }

    public void alignToTop() {
        // Moves the head to the top row at y 30 and keeps its x.
        setLocation(new Pnt2d(getLocation().x, INITIAL_Y_COORDINATE));
    }
    
    public Rectangle2d getBoundsRect() {
        // A positive lifeline length extends the bounds to the lifeline's end point. For example,
        // a lifeline at (145, 130) with length 200 adds (145, 330). getBodyBoundsRect gives the
        // head alone.
        Rectangle2d bRect = super.getBoundsRect();
        if (lifelineLength > 0) {
            Pnt2d lifelineLoc = getLifelineLocation();
            bRect.add(lifelineLoc.x, lifelineLoc.y + lifelineLength);
        }
        return bRect;
    }
    
    public Rectangle2d getBodyBoundsRect() {
        return super.getBoundsRect();
    }
    
    public boolean hasTermination() {
        // Scans all clients and is true when any of them is a termination.
        boolean hasTermination = false;
        Iterator ite = getClients().iterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (obj instanceof ITerminationPresentation) {
                hasTermination = true;
            }
        }
        return hasTermination;
    }
    
    public static double getSpaceBetweenCpAndLifeline() {
        return 5.0;
    }
    
    public double getLifelineMaxY() {
        // The lifeline's end Y: its start plus its length.
        return getLifelineLocY() + getLifelineLength();
    }
    
    public double getMinLifelineMaxY() {
        // The highest point the lifeline may end at, measured from the head bottom plus the
        // minimum length.
        return getMaxY() + getLifelineMinLength();
    }
    
    public void updateLifeline() {
        // When the lowest activation is a destroy target, or a termination exists and the lifeline
        // ends above the lowest activation, the length is set to reach exactly that activation's
        // bottom. For example, a start of 100 and a length of 150 (end 250), with a termination
        // and a lowest bottom of 300, give length 200. Otherwise the length only grows to the
        // minimum and never shrinks. The termination is re-centred last.
        IActivationPresentation lastAp = getLowestMaxYActivation();
        ITerminationPresentation tp = getTermination();
        if ((lastAp != null && lastAp.isTargetApOfDestroyMsg()
                || tp != null
                && lastAp != null
                && getLifelineMaxY() < lastAp.getMaxY())) {
            setLifelineLength(lastAp.getMaxY() - getLifelineLocY());
        } else if (getLifelineLength() < getLifelineMinLength()) {
            setLifelineLength(getLifelineMinLength());
        }
        updateTermination();
    }
    
    public void storeState(Hashtable table) {
    	// Stores the length as a Double under "lifelinelength" before the superclass state.
    	table.put("lifelinelength", new Double(lifelineLength));
        super.storeState(table);            
    }
    
    public void restoreState(Hashtable table) {
        // A missing key keeps the current length. The field is assigned directly, with setChanged
        // called beforehand.
        setChanged();
        Double value = null;
        value = (Double) table.get("lifelinelength");
        if (value != null) {
            lifelineLength = value.doubleValue();
        }
        super.restoreState(table);
    }
    
    public Object clone() {
        return super.clone();
    }
    
    /**
     * get a List of related classifier role presentations
     * （ライフラインのアクティベーション関係に従って辿っていく）
     * @param result : 最初の一回だけ空を与える。recursiveな時、保持していく
     * @return a List which consists of the fathers of the activator source activations
     */
    public List getChainCRpsOfRelatedActivator(List result) {
        // For each client activation whose activator message comes from an activation, adds that
        // source activation's father if it is not already present and continues the walk from the
        // source activation. The contains check keeps each role once.
        Iterator iter = getClients().iterator();
        while (iter.hasNext()) {
            IUPresentation p = (IUPresentation) iter.next();
            if (!(p instanceof IActivationPresentation)) continue;
            IActivationPresentation related = (IActivationPresentation) p;
            IMessagePresentation rmm = related.getActivatorMp();
            if (rmm != null) {
                if (rmm.getSourcePresentation() instanceof IActivationPresentation) {
                    IActivationPresentation sourceAP = (IActivationPresentation) rmm
                            .getSourcePresentation();
                    ILabelPresentation c = sourceAP.getFather();
                    if (!result.contains(c)) result.add(c);
                    sourceAP.getChainCRpsOfRelatedActivator(result);
                }
            }
        }
        return result;
    }
    
    public double getMaxResizeUpHeight() {
        // In icon notation the limit for resizing upward leaves out the icon height.
        return isIconNotationType()
                && isIconNotation() ? getHeight() - getObjectIconHeight() : getHeight();
    }
    
    public double getMinResizeLeftWidth() {
        // Resizing left and right share the same floor: the minimum width or the stereotype width,
        // whichever is larger.
        return Math.max(getMinWidth(), getStereotypesWidth());
    }
    
    public double getMinResizeRightWidth() {
        return Math.max(getMinWidth(), getStereotypesWidth());
    }
    
    public double getMinResizeUpHeight() {
        return isIconNotationType()
                && isIconNotation() ? getHeight() - getObjectIconHeight() : getHeight();
    }
    
    public double getMaxResizeDownHeight() {
        // In icon notation the limit for resizing downward is the default height less the icon
        // height.
        return isIconNotationType()
                && isIconNotation() ? getDefaultHeight() - getObjectIconHeight()
                : getDefaultHeight();
    }
    
    public double getMinResizeDownHeight() {
        // With auto-resize the floor for resizing downward follows the default height. Otherwise
        // it is the fixed minimum of 30.
        if (getAutoResize()) {
            return isIconNotationType()
                    && isIconNotation() ? getDefaultHeight() - getObjectIconHeight()
                    : getDefaultHeight();
        }
        
        return getMinHeight();
    }
    
    /** Does nothing for classifier roles.
     */
    public void adjustToOneLine() {
    }
    
    public boolean attributesEqual(UPresentation aPresentation) {
        // Lifeline lengths are compared as exact doubles before the superclass attributes are
        // compared.
        if (!(aPresentation instanceof ClassifierRolePresentation)) return false;
        ClassifierRolePresentation  jp = (ClassifierRolePresentation)aPresentation;
        if(jp.lifelineLength!=this.lifelineLength){
            return false;
        }
        return super.attributesEqual(aPresentation);
    }
    
    public Rectangle2d getTextScrollRect() {
        // The text scroll area is the head only, leaving out the lifeline.
        return super.getBoundsRect();
    }
    
    public void fitAllLifelineLengthOfMine() {
        // Gathers every classifier role presentation in the diagram and hands them to
        // fitSomeLifelineLengthOfMine. It does nothing without a diagram.
        List<IClassifierRolePresentation> classifierRolePre = new ArrayList<IClassifierRolePresentation>();
        UDiagram diagram = getDiagram();
        if (diagram == null) return;
        for (Object obj : diagram.getPresentations()) {
            if (obj instanceof IClassifierRolePresentation) {
                classifierRolePre.add(IClassifierRolePresentation.class.cast(obj));
            }
        }
        fitSomeLifelineLengthOfMine(classifierRolePre);
    }
    
    public void fitSomeLifelineLengthOfMine(
            List roleList) {
        // Makes the other roles' lifelines end at the same Y as this one: length = own length -
        // (other start - own start). For example, own start 100 and length 300 (end 400) with
        // another start of 160 give 240, which also ends at 400. The result is clamped to the
        // other role's minimum. Nothing happens if this role has a termination, and roles with a
        // termination are skipped.
        if (hasTermination()) return;
        Iterator<IClassifierRolePresentation> ite = roleList.iterator();
        while (ite.hasNext()) {
            IClassifierRolePresentation tempP = ite.next();
            if (tempP.equals(this)) continue;
            IClassifierRolePresentation cp = IClassifierRolePresentation.class.cast(tempP);
            if (cp.hasTermination()) continue;
            double resizeLineLength = getLifelineLength() - (cp.getLifelineLocY() - getLifelineLocY());
            if (resizeLineLength < cp.getLifelineMinLength()) {
                resizeLineLength = cp.getLifelineMinLength();
            }
            cp.setLifelineLength(resizeLineLength);
            cp.updateTermination();
            // updateLifeline runs after the length is set and may lengthen the lifeline further to
            // reach that role's own activations.
            cp.updateLifeline();
        }
    }
    
    public double getMaxY(){
        // The bottom of the head, including the outer name label when shown. A create-target
        // activation is placed at this Y, and the minimum lifeline end is measured from it.
        return getMinY() + getHeight() + (isOuterNameIconDisp() ? getLabelHeight() : 0);
    }
}
