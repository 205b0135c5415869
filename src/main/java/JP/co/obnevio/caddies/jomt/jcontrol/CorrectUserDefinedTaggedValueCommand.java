/*
 * Adds missing user-defined tagged values to model elements. correct reads the definitions from
 * CustomProperty. For each model element and definition it needs a tag name, no existing tag of
 * that name and a match in isTarget. The tag is then set to the default value, or to an empty
 * string when there is none.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.CustomProperty;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jutil.ProfileUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 利用者が定義したタグ付き値 (CustomProperty の tag.N.*) をモデルに揃えるコマンドです。
 * 定義の対象 (要素の種類と、あればステレオタイプ) に当たる要素がその名前のタグ付き値を持たなければ、
 * 定義の既定値で加えます。持っているタグ付き値は変えません。
 */
public class CorrectUserDefinedTaggedValueCommand extends CorrectModelCommand {

    @Override
    protected void correct() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        CustomProperty definitions = new CustomProperty();
        String[] ids = definitions.getTaggedValueIds();
        if (ids.length == 0) {
            // No definitions means the store is not touched.
            return;
        }
        JomtEntityStore doc = project.doc;
        // The store is registered before getSimpleUml wraps elements below.
        SimpleUmlUtil.setEntityStore(doc);
        // Tagged values are added while the loop runs, so it walks a copy of the entities.
        Object[] os = doc.getEntities().toArray();
        for (int i = 0; i < os.length; i++) {
            if (!(os[i] instanceof UModelElement)) {
                continue;
            }
            UModelElement element = (UModelElement) os[i];
            for (int j = 0; j < ids.length; j++) {
                String name = definitions.getTargetName(ids[j]);
                // A missing or empty tag name skips the definition.
                if (name == null || name.isEmpty()
                        || SimpleModelElement.getTaggedValue(element, name) != null
                        || !isTarget(element, definitions.getTargetClass(ids[j]),
                                definitions.getTargetStereotype(ids[j]))) {
                    continue;
                }
                String value = definitions.getTargetDefaultValue(ids[j]);
                ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(element))
                        .setTaggedValue(name, value == null ? "" : value);
            }
        }
    }

    /**
     * 要素の種類 (ProfileUtilities.getType) が対象の種類に含まれ、対象のステレオタイプがあれば
     * そのどれかを持つなら true。
     */
    private static boolean isTarget(UModelElement element, String[] kinds, String[] stereotypes) {
        // A null kinds list matches nothing; entries are trimmed before the exact comparison.
        if (kinds == null || !contains(kinds, ProfileUtilities.getType(element))) {
            return false;
        }
        // A null stereotype list lets any element of the kind qualify.
        if (stereotypes == null) {
            return true;
        }
        boolean any = false;
        for (int i = 0; i < stereotypes.length; i++) {
            String stereotype = stereotypes[i].trim();
            if (stereotype.isEmpty()) {
                continue;
            }
            any = true;
            if (element.hasStereotype(stereotype)) {
                return true;
            }
        }
        // If every entry is blank, e.g. [" ", ""], any stays false and the element qualifies;
        // otherwise it needs one of the named stereotypes.
        return !any;
    }

    private static boolean contains(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            // Entries are trimmed, but value is compared as given.
            if (values[i].trim().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
