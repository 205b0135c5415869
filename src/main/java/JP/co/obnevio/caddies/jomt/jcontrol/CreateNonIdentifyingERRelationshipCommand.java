/*
 * Builds a non-identifying ER relationship. The base command creates the relationship; this
 * subclass then names it from a configured label plus a per-project counter and runs
 * setupRelationship. It also marks the relationship non-identifying, with a child end multiplicity
 * of 0..*.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

/**
 * 非識別関連を作成するコマンド。
 * 
 */
public class CreateNonIdentifyingERRelationshipCommand extends
        CreateERRelationshipCommand {

    @Override
    protected UModelElement createModelElement(EntityStore store) {
        UModelElement me = super.createModelElement(store);
        SimpleERRelationship simple = new SimpleERRelationship(store,
                (ERRelationship) me);

        // The counter's current value is appended to the label, and the counter is then
        // incremented. For example, a counter of 3 gives the label followed by 3 and leaves the
        // counter at 4.
        String name = SystemSettings.getInstance().getString(
                "er.nonidentifying_relationship.label")
                + AppContext.projectManager.getCurrentProject().nonIdentifyingRelationshipNum++;
        simple.setName(name);
        // The wrapper and the raw relationship are both passed on, after the name has been set.
        setupRelationship(simple, (ERRelationship) me);
        return me;
    }

    @Override
    protected void setRelationshipKind(ERRelationship relationship) {
        SimpleERRelationship simple = (SimpleERRelationship) SimpleUmlUtil
                .getSimpleUml(relationship);
        simple.setNonIdentifying();
        // 0..* lets a parent have any number of children, including none.
        simple.setChildEndMultiplicity("0..*");
    }
}
