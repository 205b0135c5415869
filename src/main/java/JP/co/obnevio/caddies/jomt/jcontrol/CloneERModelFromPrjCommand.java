/*
 * Clones ER attributes and entities inside the same project, then copies the original's tagged
 * values onto the copy. cloneElement sends attributes to cloneERAttribute and entities to
 * cloneEntity; any other element gives a null copy, which still reaches postProcess. For entity
 * copies, postProcess also handles each association reached through the entity's association ends
 * and each subtype generalization.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

public class CloneERModelFromPrjCommand extends CloneModelFromPrjCommand {

    @Override
    protected UModelElement cloneElement(UModelElement original)
            throws IllegalModelTypeException {
        UModelElement copy = null;
        if (original instanceof UAttribute) {
            // Attribute copies receive tagged values twice, once inside cloneERAttribute and once
            // below. The second pass finds each tag already present and only rewrites its value.
            copy = cloneERAttribute((ERAttribute) original, true);
        } else if (original instanceof EREntity) {
            copy = cloneEntity((EREntity) original, true);
        }
        if (copy != null) {
            copyTaggedValues(copy, original);
        }
        this.postProcess(copy);
        return copy;
    }

    @Override
    protected void postProcess(UModelElement copy) {
        super.postProcess(copy);
        if (copy instanceof EREntity) {
            postProcessRelations((EREntity) copy);
        }
    }


    private void postProcessRelations(EREntity entity) {
        for (ERRelationshipEnd end : (List<ERRelationshipEnd>) entity.getAssociationEnds()) {
            postProcess((ERRelationship) end.getAssociation());
        }
        for (ERSubtypeRelationship generalization : (List<ERSubtypeRelationship>) entity.getGeneralizations()) {
            postProcess(generalization);
        }
    }


    /**
     * For each tagged value of the original, a same-named tag already on the copy gets its value
     * overwritten. Otherwise a simple wrapper of the original tag creates a tagged value on the
     * copy and then sets the name and value.
     */
    private void copyTaggedValues(UModelElement copy, UModelElement original) {
        SimpleModelElement copySimple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(copy);
        for (UTaggedValue originalTag : (List<UTaggedValue>) original.getTaggedValue()) {
            String tagString = originalTag.getTag().getName();
            String valueString = originalTag.getValue().getBody();
            if (copySimple.getTaggedValue(tagString) != null) {
                copySimple.setTaggedValue(tagString, valueString);
            } else {
                SimpleTaggedValue copyTag = (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(originalTag);
                copyTag.createTaggedValue(copy);
                copyTag.setTag(tagString);
                copyTag.setValue(valueString);
            }
        }
    }


    private UAttribute cloneERAttribute(ERAttribute original, boolean inPackage) {
        String name = this.uniqueName(original, inPackage);
        SimpleModelElement simpleAtt = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(original);
        // The alias is the original's alias3 plus the copy index; for example, "CUST_ID" with
        // copyIndex 2 becomes "CUST_ID_2".
        String alias = simpleAtt.getAlias3() + "_" + copyIndex;
        ERAttribute copy = ElementCopier.cloneERAttribute(
                name, alias,
                (EREntity) original.getOwner(),
                original, true);
        this.copyTaggedValues(copy, original);
        return copy;
    }


    /**
     * The entity copy is created in the original's namespace under a unique name, and
     * elementCopier.copyEntity then fills it from the original.
     */
    protected UModelElement cloneEntity(EREntity original, boolean inPackage ) {
    	String name = this.uniqueName(original, inPackage);
        SimpleEREntity simpleER = new SimpleEREntity(entityStore);
        EREntity copy = simpleER.createEntity(original
                .getNamespace(), name);
        this.elementCopier.copyEntity(original, copy);
        return copy;
    }

}
