/*
 * Links a note presentation (the source end) to the presentation it annotates (the target end) and
 * keeps the annotated model element, which defaults to the target's model when unset. On each
 * observer update, its visibility follows both ends, and for definition comments the note's
 * visibility is set back from the line. An attribute or operation with no presentation of its own
 * is drawn inside a label presentation; for such a target, getTargetRect, getTargetEndPnt,
 * updateOuterPoints and canBeVisible work from the feature's area and shown state instead of the
 * whole box. storeState and restoreState persist the annotated element, and validate checks
 * diagram membership and the comment–element links in both directions.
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

/**
 * 注釈接続線プレゼンテーションです。
 */
public class NoteAnchorPresentation
		extends BinaryRelationPresentation
		implements INoteAnchorPresentation {

	static final long serialVersionUID = 8648616591812293013L;

    //(B) データメンバ

    private UModelElement annotatedElement;

    /**
     * 注釈対象要素をセットします。
     * 
     * @param elem 注釈対象要素
     */
    @Override
    public void setAnnotatedElement(UModelElement elem) {
        // setChanged only marks this observable as changed, so a later notifyObservers reaches
        // observers; this setter notifies nobody itself.
        setChanged();
        annotatedElement = elem;
    }

    /**
     * 注釈対象要素を返します。
     * 
     * @return 注釈対象要素。
     */
    @Override
    public UModelElement getAnnotatedElement() {
        // 注釈対象要素がnullの場合は、ターゲットのモデルをセットします。
        if (annotatedElement == null
        		&& getTargetPresentation() != null) {
            // Filled in lazily and cached, so once set it no longer follows later changes of the
            // target presentation.
            annotatedElement = getTargetPresentation().getModel();
        }
        return annotatedElement;
    }

    //(C) 対象関係管理

    /**
     * すべての要素を有効な注釈対象として扱います。
     * 
     * @param element null可
     * @return 常にtrue
     */
    @Override
    public boolean isValidModel(UModelElement element) {
        // Any element is accepted, null included.
        return true;
    }

    /**
     * 注釈元プレゼンテーションをセットします。
     * 
     * @param presentation 注釈元プレゼンテーション
     */
    @Override
    public void setNotePresentation(IUPresentation presentation) {
        // The note is kept as the source end of the binary relation, so note and source accessors
        // share one slot.
        setSourcePresentation(presentation);
    }

    /**
     * 注釈元プレゼンテーションを返します。
     * 
     * @return 注釈元プレゼンテーション
     */
    @Override
    public IUPresentation getNotePresentation() {
        return getSourcePresentation();
    }

    /**
     * 注釈先プレゼンテーションをセットします。
     * 
     * @param presentation 注釈先プレゼンテーション
     */
    @Override
	public void setTargetPresentation(IUPresentation presentation) {
        super.setTargetPresentation(presentation);
    }

    /**
     * 注釈先プレゼンテーションを返します。
     * 
     * @return 注釈先プレゼンテーション
     */
    @Override
	public IUPresentation getTargetPresentation() {
        return super.getTargetPresentation();
    }

    //(D) Observerパターン

    /**
     * プレゼンテーションの更新処理を実行します。
     * <p>注釈接続線の可視状態を更新します。</p>
     * 
     * @param observable 通知もとのオブジェクト
     * @param o 通知引数
     */
    @Override
    public void update(Observable observable, Object o) {
        // Invalid presentations are skipped entirely: no visibility change and no notification.
        if(! isValid()) {
            return;
        }
        IUPresentation targetPre = getTargetPresentation();
        IUPresentation srcPre = getNotePresentation();
        // If the source is not a note, the update stops here, so super.update and notifyObservers
        // are not reached either.
        if(! (srcPre instanceof INotePresentation)) {
            return;
        }
        INotePresentation notePre = (INotePresentation)getNotePresentation();
        if( targetPre instanceof IJomtPresentation) {
            IJomtPresentation jomtPre = (IJomtPresentation)targetPre;
            // The line is visible only when both the target and the note are visible; a target
            // that is not an IJomtPresentation leaves the current visibility as it is.
            setVisibility(jomtPre.isVisible() && notePre.isVisible());
        }
        super.update(observable, null);
        // For a definition comment the note follows the line, taking isVisibility, which also
        // includes canBeVisible; NotePresentation.setVisibility refuses true when its own
        // canBeVisible is false.
        if(SimpleComment.isDefinitionComment(notePre.getModel()) == true) {
			notePre.setVisibility(isVisibility());
        }
        notifyObservers(null);
    }

    //(F) 描画

    /**
     * 座標編集時に直交座標を修正します。
     * <p>属性、操作へ接続線をドラッグした際に接続線が要素の中に
     * 食い込まないようにします。</p>
     */
    @Override
    public void updatePointsForRightAngle() {
    	UModelElement me = getAnnotatedElement();
        if(me instanceof UFeature) {
            // Only for attribute or operation annotations: the points are truncated before the
            // right-angle pass, so no bend stays inside the feature area.
            points = removeOverlappingPoints();
        }
        super.updatePointsForRightAngle();
    }

    /**
     * 注釈接続線とターゲットと重複する座標を取り除きます。
     * @return ターゲットの矩形に入る手前までの座標
     */
    private Pnt2d[] removeOverlappingPoints() {
        List result;
        result = new ArrayList();
        Rectangle2d targetRect;
        targetRect = getTargetRect();
        // Copying stops at the first point inside the target rect, and later points are dropped
        // even if they lie outside it; for points A (outside), B (inside), C (outside) the result
        // is [A], and it is empty if the first point is inside.
        for(Pnt2d pt : points) {
            if(targetRect.contains(pt)) {
                break;
            }
            result.add(pt);
        }
        return (Pnt2d[])result.toArray(new Pnt2d[0]);
    }

    //(I) 永続化

    /**
	 * プレゼンテーションの状態をstoreします。
	 * <p>注釈対象要素を保存します。</p>
	 * 
	 * @param ht
	 *            保存ハッシュテーブル
	 */
    @Override
    public void storeState(Hashtable ht) {
        if(getAnnotatedElement() != null) {
			// Saved only when non-null; the getter may first derive the element from the target,
			// so the stored value can be the target's model.
			ht.put("a18", getAnnotatedElement()); //$NON-NLS-1$
        }
        super.storeState(ht);
    }

    /**
	 * プレゼンテーションの状態を復元します。
	 * <p>注釈対象要素を復元します。</p>
	 * 
	 * @param ht
	 *            復元ハッシュテーブル
	 */
    @Override
    public void restoreState(Hashtable ht) {
        setChanged();
		Object o = ht.get("a18"); //$NON-NLS-1$
        if(o != null) {
			// If the key is absent, the field keeps its current value, and a null field is derived
			// again from the target later.
			annotatedElement = (UModelElement)o;
        }
        super.restoreState(ht);
    }

    //(J) その他

    /**
     * 注釈接続線をクローンします。
     * 
     * @return クローンした注釈接続線
     */
    @Override
	public Object clone() {
        return super.clone();
    }

    /**
     * 注釈接続線をストリング表記します。
     * 
     * @return ストリング表記。
     */
    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[NoteAnchor,"); //$NON-NLS-1$
		sb.append(super.toString());
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
    }

    /**
     * 注釈接続線の要素が有効かどうかをチェックします。
     * 
     * @param store エンティティストア
     */
    @Override
    public void validate(JomtEntityStore store) {
        // Diagram checks run first, then note checks; problems are reported through the message
        // helpers rather than by throwing.
        validateDiagram(store);
        validateNote();
    }

    private void validateDiagram(JomtEntityStore store) {
        UDiagram dgm = getDiagram();
        // With no diagram nothing is checked; otherwise the diagram must be in the store and must
        // list this presentation among its presentations.
        if(dgm != null) {
			if(!store.contains(dgm)) {
				entityErrorMsg(this, "diagram"); //$NON-NLS-1$
            }
			if(!dgm.getPresentations().contains(this)) {
				inverseErrorMsg(this, "diagram"); //$NON-NLS-1$
            }
        }
    }

    private void validateNote() {
        INotePresentation notePre;
        notePre = (INotePresentation)getNotePresentation();
        IUPresentation target = getTargetPresentation();
        // The null checks are exclusive, so only the first missing piece is reported, and the link
        // checks run only when the note, target and annotated element are all present.
        if(notePre == null) {
			nullErrorMsg(this, "notePresentation"); //$NON-NLS-1$
        } else if(target == null) {
			nullErrorMsg(this, "targetPresentation"); //$NON-NLS-1$
        } else if(getAnnotatedElement() == null) {
			nullErrorMsg(this, "annotatedElement"); //$NON-NLS-1$
        } else {
            // The link must hold both ways: the element's inverse list holds the comment, and the
            // comment's annotated list holds the element.
            UComment comment = (UComment)notePre.getModel();
            if(! getAnnotatedElement().getAnnotatedElementInv().contains(comment)) {
				inverseErrorMsg(this, "UModelElement"); //$NON-NLS-1$
            }
            if(! comment.getAnnotatedElement().contains(getAnnotatedElement())) {
				inverseErrorMsg(this, "UComment"); //$NON-NLS-1$
            }
        }
    }

    /**
     * モデル削除で備える同時削除モデルを確認します。
     * 
     * @param listeningOnly <br>
     *            true モデル削除を要求していた場合<br>
     *            false その他
     * @param list 同時削除対象リスト<br>
     *            同時削除するモデルは、このリストに追加して返す
     * @return list 同時削除対象リスト<br>
     *            同時削除するモデルは、このリストに追加して返す
     */
    @Override
    public List getSurviveTogetherElements(boolean listeningOnly, List list) {
        // Only when listeningOnly is true: it adds the annotated element and the note's model,
        // plus the target's model if the target is itself a note, or else the target presentation.
        if(listeningOnly) {
            list.add(getAnnotatedElement());
            list.add(getNotePresentation().getModel());
            IUPresentation target = getTargetPresentation();
            if( target instanceof INotePresentation ){
                list.add(target.getModel());
            } else {
                list.add(target);
            }
        }
        return list;
    }

    /**
     * ターゲットの包含矩形を返します。
     * <p>表示非表示を考慮したターゲットの包含矩形を返します。</p>
     * @return 属性・操作プレゼンテーションが非表示の場合は
     *         クラスプレゼンテーションの包含矩形
     */
    @Override
	public Rectangle2d getTargetRect() {
        // A hidden line or a missing target falls back to the inherited rectangle.
        if(isVisibility() && (getTargetPresentation() != null)) {
            if(isTargetEndFeature()) {
                ILabelPresentation pre = (ILabelPresentation)getTargetPresentation();
                // For a feature drawn inside a label presentation, the rect comes from
                // NoteAnchorUtil for that feature; state-line and time-unit targets use their own
                // rect.
                return NoteAnchorUtil.getFeatureRect(
                	pre, (UFeature)getAnnotatedElement());
            }  else if(getTargetPresentation() instanceof IStateLinePresentation
                    || getTargetPresentation() instanceof ITimeUnitPresentation) {
                return ((IRectPresentation)getTargetPresentation()).getRect();
            }
        }
        return super.getTargetRect();
    }

    /**
     * ターゲット終端点を修正します。
     * <p>注釈対象が属性・操作で属性・操作の非表示であった場合
     * 属性・操作が表示されない領域に描画します。</p>
     */
    @Override
    public void updateOuterPoints() {
        // The inherited end points are computed first; for feature targets the last one is then
        // replaced, and only when there are at least two, so the start point is kept.
        super.updateOuterPoints();
        if(isTargetEndFeature()) {
            if(outerPoints != null && outerPoints.length > 1) {
                outerPoints[outerPoints.length - 1] = getTargetEndPnt();
            }
        }
    }

    /**
     * 終端点を返します。
     * <p>注釈対象が属性・操作で属性・操作の非表示であった場合
     * 直近の座標がターゲットの中心より右にあれば右辺の外側、
     * そうでなければ左辺の外側を終端点とします。</p>
     * @return 属性・操作が表示されていない場合、終端点
     */
    @Override
	public Pnt2d getTargetEndPnt() {
        if(isTargetEndFeature() && getTargetPresentation() != null) {
            Pnt2d refPoint = null;
            // The side is chosen from the last bend point, or from the source end when there are
            // no bends.
            Pnt2d[] points = getPoints();
            if(points.length > 0) {
                refPoint = points[points.length - 1];
            } else {
                refPoint = getSourceEndPnt();
            }
            Rectangle2d targetRect = getTargetRect();
            Pnt2d result = null;
            // Strictly greater, so a reference point exactly on the centre goes left; e.g. a rect
            // centred at x=150 with the reference at x=180 takes getPntOnRect(1.0, 0.5) moved 1
            // right, and at x=120 takes (0.0, 0.5) moved 2 left; both are moved 1 down.
            if(refPoint.x > targetRect.getCenterX()) {
                result = getPntOnRect(targetRect, 1.0, 0.5);
                result.x += 1.0;
            } else {
                result = getPntOnRect(targetRect, 0.0, 0.5);
                result.x -= 2.0;
            }
            result.y += 1.0;
            return result;
        }
        return super.getTargetEndPnt();
    }

    /**
     * 要素が表示されているかどうか返します。
     * @return 要素が表示されれば true、表示されて無ければ false
     */
    @Override
	public boolean isVisibility() {
        // The stored flag must be on and the target side must be displayable.
        if (!visibility){
            return false;
        }
        return canBeVisible();
    }

    /**
     * コメントから辿れるプレゼンテーションが表示可能であるかどうか返します。
     * @return 属性・操作が非表示の場合に false
     */
    @Override
	public boolean canBeVisible() {
        // For feature targets: an ER entity needs an ERAttribute that is shown, a classifier asks
        // ClassifierPresentationUtil, a subsystem uses its detail visibility, and other label
        // types count as visible; a non-feature IJomtPresentation target uses its isVisible.
        IUPresentation target = getTargetPresentation();
        if(isTargetEndFeature()) {
            ILabelPresentation pre = (ILabelPresentation)target;
            if(pre instanceof IEREntityPresentation) {
                IEREntityPresentation ppre = (IEREntityPresentation)pre;
                return getAnnotatedElement() instanceof ERAttribute
                    && EREntityPresentationUtil.
                        isShown(ppre, (ERAttribute)getAnnotatedElement());
            } else if( pre instanceof IClassifierPresentation ) {
				return ClassifierPresentationUtil.isShown((IClassifierPresentation) pre,
						(UFeature) getAnnotatedElement());
            } else if(pre instanceof ISubsystemPresentation) {
            	return ((ISubsystemPresentation) pre).getDetailVisibility();
            }
        } else if(target instanceof IJomtPresentation) {
			return ((IJomtPresentation) target).isVisible();
        }
        return true;
    }

    /**
     * ターゲットの終端が属性もしくは操作プレゼンテーションであるかどうか返します。
     * @return 属性もしくは操作に注釈している場合に true
     */
    private boolean isTargetEndFeature() {
        // True only when the annotated element is an attribute or operation, has no presentations
        // of its own, and the target is a label presentation that draws it.
        return (getAnnotatedElement() instanceof UAttribute
            || getAnnotatedElement() instanceof UOperation)
            && getAnnotatedElement().getPresentations().isEmpty()
            && getTargetPresentation() instanceof ILabelPresentation;
    }

	@Override
	public UModelElement getAnnotatedElementFromTarget() {
		// With no target the result is null; a definition-comment source with an IJomtPresentation
		// target yields the target's definition model, and every other case yields the target's
		// model.
		IUPresentation pre = getTargetPresentation();
        if( pre == null) {
            return null;
        }
        IUPresentation srcPresentation = getSourcePresentation();
        if(srcPresentation != null) {
            UModelElement srcModel = srcPresentation.getModel();
            if(SimpleComment.isDefinitionComment(srcModel)) {
                if( pre instanceof IJomtPresentation) {
                    return ((IJomtPresentation) pre).getDefinitionModel();
                }
            }
        }

        return pre.getModel();
	}
}
