/*
 * Repairs extension data on three kinds of entity in one pass over a copy of the store's entities.
 * Use cases that hold description tagged values get their description created. Usages gain a
 * realize stereotype placed first when the store has no model manage info or its model version is
 * below 23. ER diagrams have a non-empty third alias cleared. Each repair goes through the
 * SimpleUml wrapper bound to the project's store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

/**
 * 拡張要素を回復するコマンドです。
 */
public class CorrectExtentionElementsCommand extends CorrectModelCommand {


    /**
     * 拡張要素を回復します。
     */
    @Override
    protected void correct() throws IllegalModelTypeException {

        if (project == null) {
            return;
        }
        JomtEntityStore doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // The entities are copied to an array first, so the loop runs over a fixed set even if the
        // repairs below change the store.
        Object[] os = doc.getEntities().toArray();
        for (int i = 0; i < os.length; i++) {
            Object o = os[i];
            if (o instanceof UUseCase) {
                UUseCase uuc = (UUseCase) o;
                SimpleUseCase simpleUml = (SimpleUseCase) SimpleUmlUtil.getSimpleUml(uuc);
                // A description is created only once: use cases already carrying the
                // create_description tagged value are left alone.
                if (hasDescription(uuc) && !hasCreateDescription(uuc)) {
                    simpleUml.createDescription();
                }
            } else if (o instanceof UUsage) {
                UUsage usage = (UUsage) o;
                // Runs when the store has no model manage info or its current model version is
                // below 23.
                if (doc.getModelManageInfo() == null ||
                        (doc.getModelManageInfo() != null && doc.getModelManageInfo().getCurrentModelVersion() < 23)) {
                    ( (SimpleModelElement) SimpleUmlUtil.getSimpleUml(usage)).addStereotype("realize");
                    // Moves the last stereotype to the front, e.g. [a, realize] becomes [realize,
                    // a]; a list with one entry stays as it is.
                    List stereotypes = usage.getStereotypes();
                    if (stereotypes.size() > 1) {
                        stereotypes.add(0, stereotypes.remove(stereotypes.size() - 1));
                    }
                }
            } else if (o instanceof UERDiagram) {
                SimpleModelElement simpleUml = (SimpleModelElement) SimpleUmlUtil.getSimpleUml( (UERDiagram) o);
                // A non-empty third alias is reset to null; an empty one is kept.
                if (!simpleUml.getAlias3().equals("")) {
                    simpleUml.setAlias3(null);
                }
            }
        }
    }

    /**
     * True when at least one of the eleven uc.description tagged values exists; false only when
     * all of them are absent.
     */
    private boolean hasDescription(UUseCase uuc) {
        if (getTaggedValue(uuc, "uc.description.branch_sequence") == null &&
            getTaggedValue(uuc, "uc.description.level") == null &&
            getTaggedValue(uuc, "uc.description.basicinsurance") == null &&
            getTaggedValue(uuc, "uc.description.note") == null &&
            getTaggedValue(uuc, "uc.description.precondition") == null &&
            getTaggedValue(uuc, "uc.description.benefit") == null &&
            getTaggedValue(uuc, "uc.description.successinsurance") == null &&
            getTaggedValue(uuc, "uc.description.base_sequence") == null &&
            getTaggedValue(uuc, "uc.description.trigger") == null &&
            getTaggedValue(uuc, "uc.description.scope") == null &&
            getTaggedValue(uuc, "uc.description.context") == null) {
            return false;
        } else {
            return true;
        }
    }

    private UTaggedValue getTaggedValue(UUseCase uuc, String name) {
        return SimpleModelElement.getTaggedValue(uuc, name);
    }

    private boolean hasCreateDescription(UUseCase uuc) {
        return getTaggedValue(uuc, "create_description") != null;
    }
}
