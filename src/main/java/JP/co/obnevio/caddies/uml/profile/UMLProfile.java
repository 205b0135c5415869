/*
 * Keeps a named, ordered list of stereotype definitions and looks them up by UUID or by stereotype
 * name. For a presentation, it collects the definitions that can draw a custom icon for its model
 * element: it takes the element's distinct stereotype names in order and keeps the definitions
 * whose name, meta-model code and image all fit.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * UML Profile.
 */

public class UMLProfile {

    private String name     = null;
    /**
     * The list is shared with callers: getAllStereotypeDefinitions returns it and
     * setStereotypeDefinitions stores the caller's list, so outside changes show up here.
     */
    private List stereotypeDefinitions = null;


    public UMLProfile(String name) {
        this.name = name;
        this.stereotypeDefinitions = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


	public List getAllStereotypeDefinitions() {
		return this.stereotypeDefinitions;
	}

    public void setStereotypeDefinitions(List stereotypes) {
        this.stereotypeDefinitions = stereotypes;
    }

    /**
     * 指定したUUIDにマッチングするステレオタイプ定義を返します.
     */
    public StereotypeDefinition getStereotypeDefinition(String uuid) {

        StereotypeDefinition ret = null;
        for (Iterator iter = stereotypeDefinitions.iterator(); iter.hasNext();) {
            StereotypeDefinition elem = (StereotypeDefinition) iter.next();
            if (elem.getUuid().equals(uuid)) {
                ret = elem;
                break;
            }
        }

        return ret;
    }

    /**
     * カスタマイズアイコンを登録します.
     */
    public void addStereotypeDefinition(String uuid, int metaModel, String stereotype, String desc, String ext, String str) {

        addStereotypeDefinition(new StereotypeDefinition(uuid, metaModel, stereotype, desc, ext, str));
    }

    /**
     * Duplicates are not checked, so the same definition can be added more than once.
     */
    public void addStereotypeDefinition(StereotypeDefinition stereotypeDefinition) {

        stereotypeDefinitions.add(stereotypeDefinition);
    }

    /**
     * List.remove uses equals, so the first definition whose six fields all match is removed; it
     * is marked changed before removal.
     */
    public void removeStereotypeDefinition(StereotypeDefinition stereotypeDefinition) {

        stereotypeDefinition.setChanged();
        stereotypeDefinitions.remove(stereotypeDefinition);
    }

    /**
     * ステレオタイプ定義をすべて破棄します.
     */
    public void clearStereotypeDefinitions() {

        stereotypeDefinitions.clear();
    }

    /**
     * With validOnly, definitions without a buildable image are skipped before the name test;
     * isValidIcon checks the image again in either case.
     */
    public List getValidStereotypeDefinitionsByName(UElement uml, UDiagram diagram, String stereotypeName, boolean validOnly) {
        List ret = new ArrayList();
        for (Iterator iter = stereotypeDefinitions.iterator(); iter.hasNext();) {
            StereotypeDefinition sdef = (StereotypeDefinition) iter.next();

            if (validOnly && sdef.getIconImage() == null) {
                continue;
            }

            if (sdef.getStereotype().equals(stereotypeName)
                &&  sdef.isValidIcon(uml, diagram)) {
                ret.add(sdef);
            }
        }

        return ret;
    }

    public List getValidCustomizedIconStereotypeDefinitions(IJomtPresentation view) {
        return getValidCustomizedIconStereotypeDefinitions(view.getModelForIcon(), view.getDiagram());
    }

    /**
     * The LinkedHashSet keeps each stereotype name once, in the element's order, so a definition
     * is not added twice for repeated names; a null element gives an empty list.
     */
    private List getValidCustomizedIconStereotypeDefinitions(UModelElement uml, UDiagram diagram) {

        List ret = new ArrayList();

        if (uml == null) {
            return ret;
        }

        Set set = new LinkedHashSet();
        for (Object obj : uml.getStereotypes()) {
            set.add(((UModelElement) obj).getNameString());
        }

        for (Iterator iter = set.iterator(); iter.hasNext(); ) {
            ret.addAll(getValidStereotypeDefinitionsByName(uml, diagram, (String)iter.next(), true));
        }

        return ret;
    }
}
