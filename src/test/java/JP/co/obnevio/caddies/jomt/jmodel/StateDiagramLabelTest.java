/*
 * Checks state-diagram labels: a transition is named as trigger, guard in brackets and effect
 * after a slash, and a weight tagged value does not change that name; a state shows its tagged
 * values only while the diagram preference allows it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignalImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuardImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransitionImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValueImp;

/**
 * 状態遷移図のラベル: 遷移の名前と、状態のタグ付き値の表示。
 */
class StateDiagramLabelTest {

    /**
     * A temporary directory backs the preference file that the second test writes to.
     */
    @TempDir
    Path dir;

    @Test
    void aTransitionIsNamedTriggerGuardEffectAndItsWeightIsLeftToTheWeightLabel() {
        UTransitionImp transition = new UTransitionImp();
        USignalImp trigger = new USignalImp();
        trigger.setNameString("push");
        UGuardImp guard = new UGuardImp();
        guard.setNameString("ready");
        UActionImp effect = new UActionImp();
        effect.setNameString("start");
        transition.setTrigger(trigger);
        transition.setGuard(guard);
        transition.setEffect(effect);
        TransitionPresentation p = new TransitionPresentation();
        p.setModel(transition);

        // The name joins the three parts as trigger, guard in square brackets, then a slash and
        // the effect.
        assertEquals("push [ready] / start", p.getName());

        UTaggedValueImp weight = new UTaggedValueImp();
        weight.setTag(new UName(ModelKindUtil.WEIGHT_TAG));
        weight.setValue(new UUninterpreted("3"));
        transition.addTaggedValue(weight);
        // After the weight tag is added the name is the same, so the weight is not part of it.
        assertEquals("push [ready] / start", p.getName());
    }

    @Test
    void aStateShowsItsTaggedValuesOnlyWhileThePreferenceIsOn() {
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        SimpleStatePresentation p = new SimpleStatePresentation();
        p.setModel(new USimpleStateImp());
        // Although the style map holds the hide key set to true, the tagged values are shown while
        // the preference is on; only the preference turns them off below.
        p.addStyleMap("jude.hidetaggedvalue", "true");

        assertTrue(p.isShowTaggedValues());
        AppContext.preferences.setBoolean(PresentationUtil.SHOW_TAGGED_VALUE_ON_DIAGRAM, false);
        assertFalse(p.isShowTaggedValues());
    }
}
