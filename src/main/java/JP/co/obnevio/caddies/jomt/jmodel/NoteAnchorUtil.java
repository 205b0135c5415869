/*
 * Keeps note anchors on attributes and operations consistent and measures where such anchors end.
 * When a feature moves to another classifier, updateNoteAnchor walks every presentation of its
 * current classifier: anchors on the feature are retargeted to the new classifier's presentation
 * in the same diagram, or deleted when that diagram has none. Deletion unlinks the comment from
 * the element, removes the anchor from its diagram and clears its element. getFeatureRect returns
 * a feature's row rectangle by asking the helper that matches the label's type.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * NoteAnchorPresentation のサービスクラス
 */
public class NoteAnchorUtil {

    /**
     * UDiagram と UClassifier に対応した Presentation を返す
     * 
     * @param diagram UDiagram
     * @param classifier UClassifier
     * @return Presentation
     */
    private static JomtPresentation getPresentationOnDiagram(UDiagram diagram,
            UClassifier classifier) {
        // Returns the first presentation whose diagram is the same object, or null; each entry is
        // cast to JomtPresentation.
        for (Object pre : classifier.getPresentations()) {
            if (((JomtPresentation)pre).getDiagram() == diagram) {
                return (JomtPresentation)pre;
            }
        }
        return null;
    }
    
    /**
     * Note Anchor の位置を更新する
     * 
     * @param feature 注釈対象
     * @param classifier 注釈対象を内包するClassifier
     */
    public static void updateNoteAnchor(UFeature feature, UClassifier classifier) {
        
        // Features with no annotating comments return before anything is recorded.
        if (feature.getAnnotatedElementInv() == null
                || feature.getAnnotatedElementInv().isEmpty()) {
            return;
        }
        
        // The feature's current namespace is taken as the old classifier, so this must run before
        // the feature is moved; both classifiers are recorded before any anchor changes.
        UClassifier old = (UClassifier)feature.getNamespace();
        EntityStore.recordChange(old);
        EntityStore.recordChange(classifier);
        
        // 現在の所属クラスを元に注釈対象の Presentation に Note Anchor があれば、
        // 注釈対象の所属クラスの Presentaion に移動する
        for (Object pre : old.getPresentations()) {
            // Per diagram of the old classifier: retarget when the new classifier appears there,
            // otherwise delete that diagram's anchors for the feature.
            JomtPresentation target = getPresentationOnDiagram(((JomtPresentation)pre).getDiagram(), classifier);
            if (target != null) {
                moveNoteAnchor(feature, (JomtPresentation)pre, target);
            } else {
                deleteNoteAnchor(feature, (JomtPresentation)pre);
            }
        }
    }
    
    /**
     * 対象モデルに貼られたノートを取得します。
     * 
     * @param presentation 対象表現
     * @return 貼られたノートの表現リスト
     */
    private static List getNoteAnchorPss(IJomtPresentation presentation) {
        List list = new ArrayList();
        // Builds a fresh list of the anchor clients, so callers may delete anchors while looping
        // over it.
        for (Object obj : presentation.getClients()) {
            if (obj instanceof INoteAnchorPresentation) {
                list.add((INoteAnchorPresentation)obj);
            }
        }
        return list;
    }
    
    /**
     * 該当する NoteAnchor を削除する
     * 
     * @param feature UFeature
     * @param presentation JomtPresentation
     */
    private static void deleteNoteAnchor(UFeature feature, JomtPresentation presentation) {
        for (INoteAnchorPresentation note : (List<INoteAnchorPresentation>) getNoteAnchorPss(presentation)) {
            // Compared by identity, so only anchors holding this exact feature object are deleted.
            if (note.getAnnotatedElement() == feature) {
                deleteNoteAnchor(note);
            }
        }
    }
    
    /**
     * NoteAnchor を削除する
     * 
     * @param note NoteAnchor
     */
    private static void deleteNoteAnchor(INoteAnchorPresentation note) {
        
        SimpleDiagram simpleUml =
            (SimpleDiagram)SimpleUmlUtil.getSimpleUml(note.getDiagram());
        IUPresentation noteP = note.getNotePresentation();
        // With no element or no note the anchor is left untouched; otherwise the comment is
        // removed from the element's inverse list, then the anchor from its diagram, then the
        // element is cleared.
        if (note.getAnnotatedElement() != null && noteP != null) {
            UComment note2 = (UComment)noteP.getModel();
            SimpleModelElement simpleNote =
                (SimpleModelElement)SimpleUmlUtil.getSimpleUml(note.getAnnotatedElement());
            simpleNote.removeAnnotatedElementInv(note2);
            simpleUml.removePresentation(note);
            note.setAnnotatedElement(null);
        }
    }
    
    /**
     * 該当する NoteAnchor を移動する
     * 
     * @param feature UFeature
     * @param oldPresentation JomtPresentation
     * @param newPresentation JomtPresentation
     */
    private static void moveNoteAnchor(UFeature feature, IJomtPresentation oldPresentation,
            IJomtPresentation newPresentation) {
        for (INoteAnchorPresentation note : (List<INoteAnchorPresentation>) getNoteAnchorPss(oldPresentation)) {
            if (note.getAnnotatedElement() == feature) {
                // Only the target changes; the anchor keeps the same note and annotated element.
                note.setTargetPresentation(newPresentation);
            }
        }
    }
    
    /**
     * あるフィーチャの枠 Rectangle2d を返す
     * 
     * @param label Presentation
     * @param feature 属性または操作
     * @return あるフィーチャの Rectangle2d
     */
    public static Rectangle2d getFeatureRect(ILabelPresentation label, UFeature feature) {
        
        // A null or invalid label, like a label of an unmatched type at the end, yields an empty
        // rectangle.
        if (label == null || !label.isValid()) {
            return new Rectangle2d();
        }
        
        if (label instanceof IEREntityPresentation) {
            IEREntityPresentation entity = (IEREntityPresentation)label;
            // The cast assumes features of ER entities are ERAttribute instances.
            return EREntityPresentationUtil.getFeatureRect(entity, (ERAttribute)feature);
        } else if (label instanceof IClassifierPresentation) {
            IClassifierPresentation classifier = (IClassifierPresentation)label;
            return ClassifierPresentationUtil.getFeatureRect(classifier, feature);
        } else if (label instanceof ISubsystemPresentation) {
            ISubsystemPresentation subsystem = (ISubsystemPresentation)label;
            return SubsystemPresentationUtil.getFeatureRect(subsystem, feature);
        }
        
        return new Rectangle2d();
    }
}
