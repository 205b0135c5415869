/*
 * Creates a generalization between the model elements behind two label presentations and draws it
 * as a line on a diagram, in one store transaction. execute may reuse a relation that already
 * links the pair, refusing a reversed one as a loop and a pair already joined by a generalization
 * line as a duplicate. Otherwise it creates a new model through registerGeneralization. When a
 * sibling line is given for a new model, the new line is bundled with it in a group whose
 * direction and bundle point come from the label geometry. Subclasses hook in through onLinked,
 * onCreated, createGeneralization and createGroupPresentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 汎化関連作成コマンドクラス<br>
 * 
 */
public class CreateGeneralizationCommand extends BaseCommand {
    /** Presentation */
    protected IGeneralizationPresentation generalizationPresentation; 
    
    /** 上位側Presentation */
    protected ILabelPresentation superLabel; 
    
    /** 下位側 */
    protected ILabelPresentation subLabel;
    
    /** 図 */
    protected UDiagram diagram;

    /** 既存の Presentation */
    protected IGeneralizationPresentation siblingPresentation;
    
    /** 選択する／しない */
    protected boolean highlighted = false;

    /** 関連Model */
    UGeneralization generalization;

    /** 汎化の名前 */
    private String name;
    
    /** Model Element */
    private UModelElement modelElement;

    /**
     * バンドルの向き（1: 水平, 0: 垂直）
     */
    protected int direction = 0;

    public void setGeneralizationPresentation(
            IGeneralizationPresentation presentation) {
        this.generalizationPresentation = presentation;
    }

    public void setSuperLabel(
            ILabelPresentation superLabel) {
        this.superLabel = superLabel;
    }

    public void setSubLabel(
            ILabelPresentation subLabel) {
        this.subLabel = subLabel;
    }

    public void setSiblingPresentation(
            IGeneralizationPresentation sibling) {
        this.siblingPresentation = sibling;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    /**
     * 汎化の名前を設定します。
     * @param name 汎化の名前
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * バンドル表示の向き（"vertical"または"horizontal"）を指定する
     * 
     * @param direction
     *            バンドルの向き
     */
    public void setArgument(String direction) {
        // A null argument keeps the current direction. "horizontal" sets 1, and any other text,
        // including "vertical", sets 0.
        if (direction == null) {
            return;
        }
        this.direction = direction.equals("horizontal") ? 1 : 0;
    }

    @Override
    public void execute() {

        Project p = AppContext.projectManager.getCurrentProject();
        final EntityStore store = p.doc;
        try {
            // These early returns happen before any transaction begins, so a missing presentation,
            // store or end label creates nothing.
            if (generalizationPresentation == null) {
                return;
            }
            if (store == null) {
                return;
            }
            if (superLabel == null || subLabel == null) {
                return;
            }

            // The casts throw if a label's model is not generalizable; that exception is caught by
            // the outer catch and reported.
            UGeneralizableElement supertype = (UGeneralizableElement) 
                    superLabel.getModel();
            UGeneralizableElement subtype = (UGeneralizableElement) 
                    subLabel.getModel();

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }
                
                SimpleDiagram sd = new SimpleDiagram(store, diagram);
                
                generalization = 
                    JomtUtilities.getGeneralizableRelation(supertype, subtype);
                // A relation already linking the pair is reused. When its supertype is the sub
                // label's model and its subtype is the super label's model, the new line would
                // close a loop and is refused.
                if (generalization != null) {
                    if (generalization.getSupertype() == subLabel.getModel()
                            && generalization.getSubtype() == superLabel.getModel()) {
                        // loop is not allowed
                        reportLoop();
                    } else if (sharesGeneralization(superLabel, subLabel)) {
                        // When both labels already list the same generalization presentation among
                        // their clients, the new line would duplicate it, so only a message is
                        // shown.
                        reportDuplicate();
                    } else {
                        //associate that model to presentations        
                        store.add(generalizationPresentation);
                        // In the reuse case the line is only attached to the existing model;
                        // sibling bundling is limited to the branch that creates a new model.
                        generalizationPresentation
                                .setSuperPresentation(superLabel);
                        generalizationPresentation
                                .setSubPresentation(subLabel);
                        sd.addPresentation(generalizationPresentation, generalization);
                        CreateRelationCommand.setupLineShape(generalizationPresentation);
                        onLinked();
                    }
                } else {
                    // A new model is created and its ends are made well formed before the
                    // presentation is stored and bound to it.
                    registerGeneralization(store, supertype, subtype);
                    store.add(generalizationPresentation);
                    generalizationPresentation.setSuperPresentation(superLabel);
                    generalizationPresentation.setSubPresentation(subLabel);
                    sd.addPresentation(generalizationPresentation, generalization);
                    CreateRelationCommand.setupLineShape(
                            generalizationPresentation);
                    onLinked();
                    
                    //associate to sibling presentation if exists
                    if (siblingPresentation != null) {
                        IGeneralizationGroupPresentation groupPresentation = null;
                        List children = null;
                        // A sibling already in a shared group just gains the new line. Otherwise a
                        // new group is created, added to the diagram and store, and given both
                        // lines.
                        if (siblingPresentation.isShared()) {
                            groupPresentation = siblingPresentation
                                    .getSharedGroup();
                            groupPresentation.add(generalizationPresentation);
                        } else {
                            groupPresentation = 
                                    createGroupPresentation();
                            sd.addPresentation(groupPresentation, null);
                            store.add(groupPresentation);
                            children = new ArrayList();
                            children.add(generalizationPresentation);
                            children.add(siblingPresentation);
                            groupPresentation.add(generalizationPresentation);
                            groupPresentation.add(siblingPresentation);
                            // The direction comes from where the midpoint of the new sub label and
                            // the sibling's sub label lies relative to the super label's
                            // diagonals. The bundle point is computed for that direction with the
                            // new line first in the list, so its super label is the reference box.
                            groupPresentation.setBundledDirection(sideOfLine(superLabel,subLabel,(ILabelPresentation)siblingPresentation.getSubPresentation()));
                            groupPresentation.setBundledPoint(
                                    computeBundlePoint(children, groupPresentation
                                            .getBundledDirection()));
                        }
                    }
                }

                // These run on every branch, including after a loop or duplicate message, and the
                // transaction is then committed.
                applyDefaultColor();
                onCreated(generalization);
                
                if (useTransaction) {
                    store.commitTransaction();
                }
            } catch (UMLSemanticsException e) {
                ErrorReporter.showError("uml", e.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (IllegalModelTypeException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (ERException e) {
                ErrorReporter.showError("er", e.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            } finally {
                // The selection highlighter flag is applied whether the command succeeded, was
                // refused or failed.
                if (AppContext.selectionHighlighter != null) {
                    AppContext.selectionHighlighter.setHighlighted(highlighted);
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
    
    /**
     * <p>Creates the Generalization model between the given elements,
     * makes both elements well formed and initializes the created model.</p>
     * 
     * <p>This method will not catch any <code>Exception</code>.</p>
     * 
     * @param store persistence storage
     * @param supertype the super side of model to register
     * @param subtype the sub side of model to register
     */
    public void registerGeneralization(EntityStore store,
            UGeneralizableElement supertype, UGeneralizableElement subtype) {
        // Both ends are made well formed after the relation is created, and the relation is
        // refreshed last. Exceptions pass to the caller, which in execute aborts the transaction.
        generalization = createGeneralization(store, supertype, subtype);

        supertype.ensureWellFormed();
        subtype.ensureWellFormed();

        ElementRefresher.refresh(generalization);
    }

    /**
     * 汎化関係が重複している場合の警告を出します。
     */
    protected void reportDuplicate() {
        ErrorReporter.showError("uml", "duplicated_generalization.message");
    }

    /**
     * 汎化関係がループになる場合の警告を出します。
     */
    protected void reportLoop() {
        ErrorReporter.showError("uml", "generalization_loop_detected.message");
    }

    /**
     * <p>
     * Creates the UGeneralization model. This default implementation makes use of SimpleGeneralization.
     * Returns <code>getModelElement()</code> as is when it is
     * a <code>UGeneralization</code>.</p>
     * @param supertype the super side of model to register
     * @param subtype the sub side of model to register
     * @return created UGeneralization model
     */
    protected UGeneralization createGeneralization(EntityStore store,
            UGeneralizableElement supertype, UGeneralizableElement subtype) {
        // A preset model element that is a generalization is returned as is, without the name set
        // through setName; only a newly built relation receives that name.
        UModelElement existingModel = getModelElement();
        if (existingModel instanceof UGeneralization) {
            return (UGeneralization) existingModel;
        }
        SimpleGeneralization uGeneralization = new SimpleGeneralization(store);
        UGeneralization generalization = uGeneralization
                .createGeneralization(supertype, subtype);
        if (name != null) {
            uGeneralization.setName(name);
        }
        return generalization;
    }

    /**
     * this method is called after
     * creation/registration actions are
     * complete. Does nothing here.
     */
    protected void onCreated(UGeneralization generalization) {
    }

    /*
     * 指定クライアントが汎化関係を共有しているか
     */
    private boolean sharesGeneralization(ILabelPresentation p1,
            ILabelPresentation p2) {
        // Compares every generalization presentation among p1's clients with every client of p2
        // using equals, so the cost grows with the product of the two list sizes. An empty list on
        // either side gives false.
        List clients1 = p1.getClients();
        List clients2 = p2.getClients();
        for (int i = 0; i < clients1.size(); i++) {
            Object obj = clients1.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                for (int j = 0; j < clients2.size(); j++) {
                    if (clients2.get(j).equals(obj)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * バンドルポイント計算
     */
    protected Pnt2d computeBundlePoint(List list, int direction) {
        // get super presentation location;
        IGeneralizationPresentation p = (IGeneralizationPresentation) list.get(0);
        // The first list entry must be a generalization presentation; its super label is the
        // reference box for the bundle point.
        ILabelPresentation superP = (ILabelPresentation) p.getSuperPresentation();
        Pnt2d loc = superP.getLocation();
        double width = superP.getWidth();
        double height = superP.getHeight();
        double right = loc.x + width;
        double bottom = loc.y + height;

        // Direction 1 puts the point at the super label's vertical middle, shifted from its right
        // edge by the horizontal offset. Otherwise the point is centered horizontally and shifted
        // from the bottom edge by the vertical offset.
        if (direction == 1) {
            double offsetX = computeHorizontalOffset(list, right, width);
            return new Pnt2d(right + offsetX, loc.y + height / 2.0);
        }
        // default vertical
        double offsetY = computeVerticalOffset(list, bottom, height);
        return new Pnt2d(loc.x + width / 2.0, bottom + offsetY);
    }

    /*
     * 水平バンドル時の右端からのオフセット
     */
    protected double computeHorizontalOffset(List list, double superX,
            double width) {
        // superX is the super label's right edge. For a super label at x 100 with width 80, the
        // right edge is 180; subs starting at 250 and 300 give (250-180)/2 = 35, so the point lies
        // at 215, midway into the gap. A sub at 185 gives 2.5, which is raised to the minimum of
        // 15.
        double offsetX = 0.0D;
        if (hasSubBeyondX(list, superX, width)) {
            // If no sub starts at or right of the right edge, minSubX returns 0, the difference is
            // negative, and the minimum of 15 applies.
            offsetX = (minSubX(list, superX) - superX) / 2.0D;
            if (offsetX < 15.0D) {// min
                offsetX = 15.0D;
            }
        } else {
            // When every sub lies left of the super label, the point goes midway between the
            // rightmost sub's right edge and the super label's left edge. A sub ending at 40 gives
            // (40-180+80)/2 = -30, and subtracting the width of 80 gives -110, so x = 70. The gap
            // is at least 15.
            offsetX = (maxSubRight(list, superX) - superX + width) / 2.0D;
            if (offsetX > -15.0D) {
                offsetX = -15.0D;
            }
            offsetX -= width;
        }
        return offsetX;
    }

    /*
     * 垂直バンドル時の下端からのオフセット
     */
    protected double computeVerticalOffset(List list, double superY,
            double height) {
        // Vertical counterpart of computeHorizontalOffset, using y and height. A super label at y
        // 50 with height 40 has its bottom at 90; a sub at y 150 gives (150-90)/2 = 30, so the
        // point lies at y 120. Offsets below 15 are raised to 15.
        double offsetY = 0.0D;
        if (hasSubBeyondY(list, superY, height)) {
            offsetY = (minSubY(list, superY) - superY) / 2.0D;
            if (offsetY < 15.0D) {// min
                offsetY = 15.0D;
            }
        } else {
            // When all subs lie above the super label, the point is placed midway between the
            // lowest sub bottom and the super label's top, at least 15 above the top. A sub ending
            // at 20 with a super top of 50 gives (20-90+40)/2 = -15, and subtracting 40 gives -55,
            // so y = 35.
            offsetY = (maxSubBottom(list, superY) - superY + height) / 2.0D;
            if (offsetY > -15.0D) {
                offsetY = -15.0D;
            }
            offsetY -= height;
        }
        return offsetY;
    }

    /*
     * 自分の左端より右に他のsubがあるかどうか
     */
    protected boolean hasSubBeyondX(List list, double x, double width) {
        // x is the right edge, so subtracting the width gives the super label's left edge. Any sub
        // starting at or right of that edge counts, even one overlapping the super label.
        double original = x - width;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                if (sub.getLocation().x >= original) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * super_x以上で最も左にあるsubのx座標（なければ0）
     */
    protected double minSubX(List list, double super_x) {
        double left = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                double x = sub.getLocation().x;
                if (x < left && x >= super_x) {
                    left = x;
                }
            }
        }
        if (left == Double.MAX_VALUE) {// no child
            left = 0.0D;// no correction
        }
        return left;
    }

    /**
     * super_x以下で最も右にあるsubの右端
     */
    protected double maxSubRight(List list, double super_x) {
        double maxX = Double.MIN_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                double right = sub.getLocation().x + sub.getWidth();
                if (right <= super_x && right > maxX) {
                    maxX = right;
                }
            }
        }
        return maxX;
    }

    /**
     * 自分の上端より下に他のsubがあるかどうか
     * 
     * @param list
     *            <IGeneralizationPresentation>
     * @return あればtrue
     */
    protected boolean hasSubBeyondY(List list, double super_y, double height) {
        // super_y is the bottom edge, so border is the super label's top. Any sub whose top is at
        // or below that line counts.
        double border = super_y - height;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                if (sub.getLocation().y >= border) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * super_y以上で最も上にあるsubのy座標（なければ0）
     */
    protected double minSubY(List list, double super_y) {
        double top = Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                double y = sub.getLocation().y;
                if (y < top && y >= super_y) {
                    top = y;
                }
            }
        }
        if (top == Double.MAX_VALUE) {
            top = 0.0D;
        }
        return top;
    }

    /**
     * super_y以下で最も下にあるsubの下端
     */
    protected double maxSubBottom(List list, double super_y) {
        double maxY = Double.MIN_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof IGeneralizationPresentation) {
                ILabelPresentation sub = (ILabelPresentation) ((IGeneralizationPresentation) obj)
                        .getSubPresentation();
                double bottom = sub.getLocation().y + sub.getHeight();
                if (bottom <= super_y && bottom > maxY) {
                    maxY = bottom;
                }
            }
        }
        return maxY;
    }

    /**
     * Model参照の設定が完了した段階で呼び出されるコールバックメソッド.
     * 
     * Do nothing
     */
    protected void onLinked() {
    }

    /**
     * Overridable factory for the group presentation used when bundling with a sibling.
     */
    protected IGeneralizationGroupPresentation createGroupPresentation() {
        return new GeneralizationGroupPresentation();
    }
    
    /**
     * <p>Returns created UGeneralization instance.</p>
     * @return the UGeneralization instance created inside of this.
     */
    public UGeneralization getGeneralization() {
        // This is null until execute looks up or registers a relation, and it stays null after an
        // early return.
        return generalization;
    }
    
    /**
     * @return Returns the modelElement.
     */
    public UModelElement getModelElement() {
        return modelElement;
    }
    
    /**
     * @param modelElement The modelElement to set.
     */
    public void setModelElement(UModelElement modelElement) {
        this.modelElement = modelElement;
    }
    
    /*
     * pの対角線2本に対する中点の位置からバンドルの向きを決める
     */
    private int sideOfLine(ILabelPresentation p,
            ILabelPresentation super_, ILabelPresentation sub) {
        // Takes the midpoint between the centers of super_ and sub and tests it against both
        // diagonals of p's box. In execute, p is the super label, super_ is the new sub label, and
        // sub is the sibling's sub label.
        Pnt2d point = new Pnt2d((super_.getCenterX()+sub.getCenterX())/2,(super_.getCenterY()+sub.getCenterY())/2);
        Line2d l1 = new Line2d(p.getLocation().x,
                p.getLocation().y,
                p.getLocation().x+p.getWidth(),
                p.getLocation().y+p.getHeight());
        Line2d l2 = new Line2d(p.getLocation().x+p.getWidth(),
                p.getLocation().y,
                p.getLocation().x,
                p.getLocation().y+p.getHeight());
        int direction = 0;
        // The diagonals cut the plane into four wedges. A point on the same side (relativeCCW of
        // at least 1) of both diagonals or of neither gets 1, and the mixed cases get 0, so
        // opposite wedges share a direction.
        if(l1.relativeCCW(point)>=1) {
            if(l2.relativeCCW(point)>=1) {
                direction = 1;
            } else {
                direction = 0;
            }
        } else {
            if(l2.relativeCCW(point)>=1) {
                direction = 0;
            } else {
                direction = 1;
            }
        }    
        return direction;
    }
    
    
    /**
     * Does nothing when no presentation is set. Only the line gets the default color, not any
     * group presentation.
     */
    protected void applyDefaultColor(){
        if(this.generalizationPresentation == null){
            return;
        }
        this.generalizationPresentation.setDefaultColor();
    }
}
