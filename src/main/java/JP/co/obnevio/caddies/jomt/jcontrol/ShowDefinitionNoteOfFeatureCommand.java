/*
 * Shows or hides the definition note of one feature, chosen by id, of the classifier behind the
 * first selected presentation, reusing the parent's execute, transaction handling and
 * updateNoteVisibility.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定した特徴の定義ノートを表示するコマンド
 */
public class ShowDefinitionNoteOfFeatureCommand extends ShowDefinitionNoteCommand {

    /**
     * Stays empty until setArgument sets it; this override never sets visibilityOverridden, so the
     * note state always toggles.
     */
    String featureId = "";

    /**
     * 特徴量に対して、定義ノート表示を対象とするためのパラメータ
     */
    @Override
    public void setArgument(String key) {
        featureId = key;
    }

    @Override
    protected void attachNotes() {
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        // At least one presentation must be selected; only the first one is used.
        IUPresentation pre = editor.getSelectedPresentations()[0];
        UModelElement definitionElem = pre.getModel();
        List<UFeature> features = new ArrayList<UFeature>();
        if (definitionElem instanceof UClassifier) {
            UClassifier classifier = (UClassifier) definitionElem;
            features.addAll(classifier.getStructuralFeatures());
            features.addAll(classifier.getBehavioralFeatures());
        }

        // Searches structural and then behavioural features for the first whose id equals
        // featureId; a non-classifier model or no match gives null, which updateNoteVisibility
        // ignores.
        definitionElem = features.stream()
                .filter(UModelElement.class::isInstance)
                .map(UModelElement.class::cast)
                .filter(m -> Objects.equal(m.getId(), featureId)).findFirst().orElse(null);

        // The feature, not the classifier, becomes the definition element, so the note is placed
        // beside that feature's row.
        updateNoteVisibility(pre, definitionElem);
    }

}
