/*
 * Links a note's presentation (the relation's source end) to a target presentation and records the
 * model element the note annotates, falling back to the target's model when none was set. When
 * that element is an attribute or operation with no presentations of its own and the target is a
 * label presentation, the anchor ends at the feature's row: getTargetRect asks
 * NoteAnchorUtil.getFeatureRect for it, getTargetEndPnt snaps to its left or right side, and
 * updateOuterPoints writes that point into the route. The element is persisted under key "a18" by
 * storeState and restoreState, and validate checks diagram membership and both directions of the
 * comment-to-element link.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

/**
 * ノートアンカーの表現
 */
public class NoteAnchorPresentation extends BinaryRelationPresentation
                                    implements INoteAnchorPresentation {

    /**
     * Serial id
     */
    static final long serialVersionUID = 8648616591812293013L;

    /**
     * 注釈付き要素。
     */
    private UModelElement annotatedElement;

    /**
     * AnnotatedElementメソッドの実装です。<BR>
     * 
     * @param element 注釈付き要素
     */
    public void setAnnotatedElement(UModelElement element) {
        // setChanged comes first so the next notifyObservers call (for example in update) actually
        // reaches observers; this setter notifies no one itself.
        setChanged();
        annotatedElement = element;
    }

    /**
     * AnnotatedElementメソッドの実装です。<BR>
     * 
     * @return 注釈付き要素
     */
    public UModelElement getAnnotatedElement() {
        // Lazy default: with no element set, the target presentation's model is taken and cached;
        // this class only replaces it in setAnnotatedElement and restoreState, so a cached value
        // outlives a later target change.
        if (annotatedElement == null && getTargetPresentation() != null) {
            annotatedElement = getTargetPresentation().getModel();
        }
        return annotatedElement;
    }

    /**
     * {@link IJomtPresentation}のメソッドの実装です。</br>
     * 
     * @param model 親モデル
     * @return 常にtrue
     */
    public boolean isValidModel(UModelElement model) {
        // Accepts any model, including null.
        return true;
    }

    /**
     * NotePresentationを設定します。<BR>
     * 
     * @param notePresentation ノートプレゼンテーション
     */
    public void setNotePresentation(IUPresentation notePresentation) {
        // The note occupies the source slot of the binary relation, so getNotePresentation and
        // getSourcePresentation return the same object.
        setSourcePresentation(notePresentation);
    }

    /**
     * NotePresentationを返します。<BR>
     * 
     * @return ノートプレゼンテーション
     */
    public IUPresentation getNotePresentation() {
        return getSourcePresentation();
    }

    /**
     * 親クラスオブジェクトのメソッドのオーバーライドです。
     * {@link BinaryRelationPresentation}の実装を再定義します。
     * 
     * @param targetPresentation ターゲットプレゼンテーション
     */
    public void setTargetPresentation(IUPresentation targetPresentation) {
        super.setTargetPresentation(targetPresentation);
    }

    /**
     * 親クラスオブジェクトのメソッドのオーバーライドです。
     * {@link BinaryRelationPresentation}の実装を再定義します。
     * 
     * @return ターゲットプレゼンテーション
     */
    public IUPresentation getTargetPresentation() {
        return super.getTargetPresentation();
    }

    /**
     * @param o Observable
     * @param arg Observableへの引数
     * @see Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {

        // An invalid anchor ignores updates and notifies nobody.
        if (!isValid()) {
            return;
        }

        // The incoming arg is dropped: super gets null and observers get null, and under
        // java.util.Observable they are only called if setChanged was set earlier.
        super.update(o, null);
        this.notifyObservers(null);

    }

    /**
     * この{@code NoteAnchorPresentation}の状態を保存します。<br>
     * 下位クラスで保存したい状態がある場合、
     * この処理をオーバーライドし、<var>t</var>に状態を格納するようにしてください。<br>
     * <var>t</var>に格納された状態は復元時に使用されます。(親クラスで処理済み)<p>
     * [保存状態]<br>
     * &nbsp; AnnotatedElement --- Hashtable.put("a18", 対応付けされたUML要素オブジェクト)<br>
     * 
     * @param t プレゼンテーションの状態が保存されるテーブル。
     * @see IJomtPresentation#storeState(Hashtable)
     */
    public void storeState(Hashtable t) {
        // The getter is used so a lazily derived element is stored too; with no element the key is
        // left out, since Hashtable rejects null values.
        if (getAnnotatedElement() != null) {
            t.put("a18", getAnnotatedElement());
        }
        super.storeState(t);
    }

    /**
     * この{@code NoteAnchorPresentation}の状態を復帰します。<br>
     * 下位クラスで保存された状態を復元したい場合、
     * この処理をオーバーライドし、<var>t</var>から状態を格納するようにしてください。<br>
     * 処理対象の状態は、{@link #storeState(Hashtable)}で格納されます。(親クラスで処理済み)<p>
     * [復帰状態]<br>
     * &nbsp; AnnotatedElement --- Hashtable.get("a18")<br>
     * 
     * @param t プレゼンテーションの状態が保存されるテーブル。
     * @see IJomtPresentation#restoreState(Hashtable)
     */
    public void restoreState(Hashtable t) {
        // A table without "a18" keeps the current field rather than clearing it; a value of
        // another type makes the cast throw ClassCastException.
        setChanged();
        Object segment;
        if ((segment = t.get("a18")) != null) {
        	annotatedElement = (UModelElement) segment;
        }
        super.restoreState(t);
    }

    /**
     * オブジェクトのクローンを作成します。
     * 
     * @return オブジェクトのクローン。
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * この{@code NoteAnchorPresentation}を表す文字列を返します。
     * 
     * @return この{@code NoteAnchorPresentation}を表す文字列。
     */
    public String toString() {
        // For example "[NoteAnchor," followed by the parent's text and "]".
        StringBuilder sb = new StringBuilder();
        sb.append("[NoteAnchor,");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }

    /**
     * モデルの一貫性をチェックします。<br>
     * 
     * @param s エンティティストア
     */
    public void validate(JomtEntityStore s) {
        // Problems are reported through the message helpers rather than thrown, so both checks
        // always run.
        validateDiagram(s);
        validateNote();
    }

    /**
     * ダイアグラムを検証する。
     * 
     * @param s エンティティストア
     */
    private void validateDiagram(JomtEntityStore s) {
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            // Two separate checks: the store test on the diagram, then whether the diagram lists
            // this presentation back.
            if (!s.e(diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!diagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }

    /**
     * 注釈を検証する。
     */
    private void validateNote() {
    	// The cast assumes the source end is an INotePresentation; any other source type throws
    	// ClassCastException here.
    	INotePresentation notePresentation = (INotePresentation)getNotePresentation();
        IUPresentation targetPresentation = getTargetPresentation();
        // Only the first missing piece among note, target and element is reported, and the link
        // checks run only when all three exist.
        if (notePresentation == null) {
            nullErrorMsg(this, "notePresentation");
        } else if (targetPresentation == null) {
            nullErrorMsg(this, "targetPresentation");
        } else if (getAnnotatedElement() == null) {
            nullErrorMsg(this, "annotatedElement");
        } else {
            UComment note = (UComment)notePresentation.getModel();
            // Each direction is checked alone, so a one-sided link yields exactly one of the two
            // inverse messages.
            if (!getAnnotatedElement().getAnnotatedElementInv().contains(note)) {
                inverseErrorMsg(this, "UModelElement");
            }
            if (!note.getAnnotatedElement().contains(getAnnotatedElement())) {
                inverseErrorMsg(this, "UComment");
            }
        }
    }

    /**
     * このPresentationと共に残すべき要素をリストに追加して返します。
     * 
     * @param isSource trueの場合に要素を追加する
     * @param list 追加先のリスト
     * @return element
     */
    public List getSurviveTogetherElements(boolean isSource, List list) {
    	// With isSource false the list comes back unchanged; otherwise three entries are added:
    	// the annotated element, the note's model, and either the target's model when the target
    	// is itself a note or the target presentation.
    	if (isSource) {
    		list.add(getAnnotatedElement());
    		list.add(getNotePresentation().getModel());
    		if (getTargetPresentation() instanceof INotePresentation) {
    			list.add(getTargetPresentation().getModel());
    		} else {
    			list.add(getTargetPresentation());
    		}
    	}
    	return list;
    }
    
    /**
     * TargetRect を計算します。
     * 
     * <br>フィーチャを target に設定している場合、
     * フィーチャの Rect を返します。
     * 
     * @return TargetRect
     */
    public Rectangle2d getTargetRect() {
        
        // A hidden anchor or one with no target uses the parent's rectangle.
        if (!isVisibility()
                || getTargetPresentation() == null) {
            return super.getTargetRect();
        }
        
        if (isTargetEndFeature()) {
            return NoteAnchorUtil.getFeatureRect((ILabelPresentation)getTargetPresentation(),
                    (UFeature)getAnnotatedElement());
        } else {
            return super.getTargetRect();
        }
    }
    
    /**
     * {@link BinaryRelationPresentation#updateOuterPoints()} のオーバーライドです。
     * 
     * <br>ターゲットがフィーチャの場合、最後の外側点を
     * {@link #getTargetEndPnt()} の点に置き換えます。
     */
    public void updateOuterPoints() {
        super.updateOuterPoints();
        // Only the last outer point is replaced, and only when there are at least two, so a single
        // point stays as the parent computed it.
        if (isTargetEndFeature() && outerPoints != null && outerPoints.length > 1) {
            outerPoints[outerPoints.length - 1] = getTargetEndPnt();
        }
    }
    
    /**
     * TargetEndPnt を計算します。
     * 
     * <br>フィーチャを target に設定している場合、
     * 枠にくっ付くようにPntを計算する。
     * 
     * @return TargetEndPnt
     */
    public Pnt2d getTargetEndPnt () {
        
        if (!isTargetEndFeature() || getTargetPresentation() == null) {
            return super.getTargetEndPnt();
        }
        
        Pnt2d pnt = null;
        // The reference point is the last bend point, or the source end when the route has no bend
        // points.
        Pnt2d[] pnts = getPoints();
        if (pnts.length > 0) {
            pnt = pnts[pnts.length - 1];
        } else {
            pnt = getSourceEndPnt();
        }
        
        Rectangle2d targetRect = getTargetRect();
        Pnt2d targetPnt = null;
        // Picks the feature row's side facing the reference point; with the row centred at x 100,
        // a reference at x 150 gives the point for (1.0, 0.5) moved 1 right, and one at x 50 or
        // exactly 100 gives the point for (0.0, 0.5) moved 2 left; y is moved down 1 in both
        // cases.
        if (pnt.x > targetRect.getCenterX()) {
            targetPnt = getPntOnRect(targetRect, 1.0d, 0.5d);
            targetPnt.x += 1;
        } else {
            targetPnt = getPntOnRect(targetRect, 0.0d, 0.5d);
            targetPnt.x -= 2;
        }
        targetPnt.y += 1;
        return targetPnt;
    }
    
    /**
     * {@link INoteAnchorPresentation}のメソッドの実装です。</br>
     * 非表示の場合このメソッドはfalseを返します。</br>
     * 割り当てられている要素がAttribute, Operationの場合は
     * ターゲットの表現で表示されているかによって判断します。
     * 
     * @return 有効な場合はtrue 無効な場合はfalse
     */
    public boolean isVisibility() {
        
        // A cleared visibility flag hides the anchor whatever its target.
        if (!visibility) {
            return false;
        }
        
        // For feature targets visibility follows the target: an ER entity needs an ERAttribute it
        // shows, a classifier asks ClassifierPresentationUtil, a subsystem uses its detail
        // visibility, and any other label type falls through to true.
        if (isTargetEndFeature()) {
            ILabelPresentation targetLabel = (ILabelPresentation)getTargetPresentation();
            if (targetLabel instanceof IEREntityPresentation) {
                IEREntityPresentation er = (IEREntityPresentation)targetLabel;
                return getAnnotatedElement() instanceof ERAttribute
                    && EREntityPresentationUtil.isShown(er, (ERAttribute)getAnnotatedElement());
            } else if (targetLabel instanceof IClassifierPresentation) {
                IClassifierPresentation classifier =
                    (IClassifierPresentation)targetLabel;
                return ClassifierPresentationUtil.isShown(classifier,
                        (UFeature)getAnnotatedElement());
            } else if (targetLabel instanceof ISubsystemPresentation) {
                return ((ISubsystemPresentation)targetLabel).getDetailVisibility();
            }
        }
        return true;
    }
    
    /**
     * Targetがサブ構造か決定します。
     * 
     * @return Targetがサブ構造の場合は true
     */
    private boolean isTargetEndFeature() {
        // True only when the element is an attribute or operation, has no presentations of its
        // own, and the target is a label presentation.
        return (getAnnotatedElement() instanceof UAttribute
                || getAnnotatedElement() instanceof UOperation)
            && getAnnotatedElement().getPresentations().isEmpty()
            && getTargetPresentation() instanceof ILabelPresentation;
    }
}
