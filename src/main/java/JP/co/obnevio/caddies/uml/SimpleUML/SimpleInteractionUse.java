/*
 * Sets the argument text and the referred interaction of an interaction use; all other editing and
 * removal are inherited from the fragment editor.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

/**
 * 相互作用の利用のエディタ。
 */
public class SimpleInteractionUse extends SimpleInteractionFragment {

    /**
     * This is the only constructor, so this editor always wraps an existing interaction use and
     * never creates one.
     */
    public SimpleInteractionUse(EntityStore entityStore, UInteractionUse use) {
        super(entityStore, use);
    }

    /**
     * 引数を設定する。
     */
    public void setArgument(String argument) {
        ((UInteractionUse) uElement).setArgument(argument);
    }

    /**
     * 参照する相互作用を設定する。
     */
    public void setRefersTo(UInteraction interaction) {
        ((UInteractionUse) uElement).setRefersTo(interaction);
    }
}
