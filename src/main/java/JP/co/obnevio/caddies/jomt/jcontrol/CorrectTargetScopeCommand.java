/*
 * Gives every structural feature in the store whose target scope is null the INSTANCE scope,
 * leaving features that already have a scope untouched. The SimpleUml utility is given the store
 * first, and the command does nothing when no project is loaded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;

public class CorrectTargetScopeCommand extends CorrectModelCommand {
    @Override
    protected void correct() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        JomtEntityStore doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);
        // ドキュメント上の構造的特徴を走査
        for (Iterator it = doc.getEntities().iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UStructuralFeature) {
                defaultTargetScope((UStructuralFeature)obj);
            }
        }
    }

    private void defaultTargetScope(UStructuralFeature usf) {
        // Only a null scope is replaced, so running the command again changes nothing.
        if (usf.getTargetScope() == null) {
            usf.setTargetScope(UScopeKind.INSTANCE);
        }
    }
}
