/*
 * Computes the label for a structure-tree or tree-table node from the model element behind its
 * PresentationHolder. getNodeText first resolves the element, either from the holder directly or
 * from the presentation's model. It then runs a sequence of rules by element kind: entities and
 * template classifiers, other classifiers, tagged values, ER attributes, relationship ends, and
 * other typed properties. Several rules choose between a display-name form in tree mode and
 * TreeUtil's formatting otherwise. TreeUtil is looked up from a properties-configured class on
 * every use.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds a tree node's label from its user object. The given text is returned unchanged when the
 * user object is not a PresentationHolder or no rule below matches.
 */
public class TreeNodeTextProvider {
    /**
     * Checks tree mode against the structure view tree returned by JomtUtilities.
     */
    public String getNodeText
        (DefaultMutableTreeNode node, String text) {

        return getNodeText(JomtUtilities.getStructureViewTree(), node, text);
    }

    public String getNodeText
        (JTree tree, DefaultMutableTreeNode node, String text) {

        String nodeText = new String(text);
        Object obj = node.getUserObject();
        if ((obj != null) && obj instanceof PresentationHolder) {
            UElement element = ((PresentationHolder) obj).getElement();
            // When the holder has no element, the presentation's model is used instead. The
            // exception is IMMTopicPresentation and ITextPresentation, which leave element null,
            // so no rule below matches and the given text is kept.
            if (element == null) {
                IUPresentation pre = ((PresentationHolder) obj).getPresentation();
                if ((pre instanceof IMMTopicPresentation)
                 || (pre instanceof ITextPresentation)) {
                } else {
                    element = pre.getModel();
                }
            }
            // Use cases are skipped here. Entities and template classifiers are relabelled only in
            // tree mode and keep the given text otherwise; any other classifier is formatted by
            // getClassifierText.
            if (element instanceof UModelElement
             && !(element instanceof UUseCase)) {
                if (element instanceof EREntity
                        || (element instanceof UClassifier
                               && ModelKindUtil.isTemplate(
                                       (UClassifier) element))) {
                    if (isTreeMode(tree)) {
                        nodeText = getElementText(element);
                    }
                } else if (element instanceof UClassifier) {
                        nodeText = getClassifierText((UClassifier) element);
                }
            }
            // A tagged value gets the fixed use-case description label only while at least one
            // built-in description template exists.
            if (element instanceof UTaggedValue
                && (UCDescriptionTemplate.getBuiltInTemplates().size() != 0)) {
                nodeText = SystemSettings.getMessageResource().getString("uml.usecase_description.label");
            }
            // The rules run one after another, so a later match replaces the text set by an
            // earlier one. ER attributes use the display name and type in tree mode and TreeUtil's
            // attribute text otherwise.
            if (element instanceof UProperty) {
                UProperty property = (UProperty) element;
                if (property instanceof ERAttribute) {
                    if (isTreeMode(tree)) {
                        nodeText = getElementText(property);
                    } else {
                        nodeText = getTreeUtil().getAttributeText(property);
                    }
                } else if (element instanceof ERRelationshipEnd) {
                    ERRelationshipEnd end = (ERRelationshipEnd) element;
                    // A relationship end without a type keeps the text from the earlier steps. The
                    // same holds for any other property without a type.
                    if (end.getType() != null) {
                        if (isTreeMode(tree)) {
                            nodeText = getRelationshipEndTypeText(end);
                        } else {
                            nodeText = getRelationshipEndText(end);
                        }
                    }
                } else {
                    if (property.getType() != null) {
                        // The holder is passed along with the property so that TreeUtil can use
                        // the presentation when it builds the text.
                        nodeText = getTreeUtil().getPropertyText((PresentationHolder) obj, property);
                    }
                }
            }
        }
        return nodeText;
    }

    /**
     * Tree mode holds only for the tree-table's label tree that keeps its nodes expanded.
     */
    private boolean isTreeMode(JTree tree) {
        if (tree instanceof TreeTableTree) {
            return ((TreeTableTree) tree).getKeepExpanded();
        }
        return false;
    }

    /**
     * Falls back to the element's toString wrapped in parentheses when the display name is empty.
     * ER attributes also get a colon and TreeUtil's attribute type text appended.
     */
    private String getElementText(UElement element) {
        String result = ElementNameUtil.getDisplayName(element);
        if ("".equals(result)) {
            result = "(" + element.toString() + ")";
        }
        if (element instanceof ERAttribute) {
            result += ":" + getTreeUtil().getAttributeTypeText((ERAttribute) element);
        }
        return result;
    }
    /**
     * Non-tree-mode form: the end's name, a colon, TreeUtil's type text, and then TreeUtil's
     * suffix.
     */
    private String getRelationshipEndText(ERRelationshipEnd end) {
        StringBuilder text = new StringBuilder();
        text.append(end.getNameString());
        text.append(":");
        text.append(getTreeUtil().getTypeText(end));
        text.append(getTreeUtil().getSuffixText(end));
        return text.toString();
    }
    /**
     * Tree-mode form: writes UnknownType when the simple-UML view marks the type as undefined.
     * Otherwise it uses the type's display name, falling back to the type's raw name in
     * parentheses when that is empty. TreeUtil's suffix is appended in both cases.
     */
    private String getRelationshipEndTypeText(ERRelationshipEnd end) {
        StringBuilder text = new StringBuilder();
        text.append(end.getNameString());
        text.append(":");
        if (((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end))
                .isTypeUndefined()) {
            text.append("UnknownType");
        } else {
            String typeName =
                ElementNameUtil.getDisplayName(end.getType());
            if ("".equals(typeName)) {
                typeName =
                    "(" + end.getType().getNameString() + ")";
            }
            text.append(typeName);
        }
        text.append(getTreeUtil().getSuffixText(end));
        return text.toString();
    }

    /**
     * Looks up the class configured under "jude.TreeUtil" on each call and casts it, so that class
     * must be a TreeUtil.
     */
    protected TreeUtil getTreeUtil(){
        return  (TreeUtil)JomtUtilities.getSpecialClassFromProperties("jude.TreeUtil");
    }
    /**
     * Named classifiers get their template parameters in angle brackets. For example, with name
     * text List and two parameters whose full names are T and E, the result is List<T,E>; no
     * brackets are added when there are no parameters. Unnamed classifiers instead get the info of
     * each binding that has a signature, separated by commas. If the text is still empty, it is
     * replaced by a run of spaces rather than left empty.
     */
    String getClassifierText (UClassifier classifier) {
        StringBuilder text = new StringBuilder();
        text.append(getTreeUtil().getClassifierName(classifier));
        if (!classifier.getNameString().equals("")) {
            UTemplateSignature signature =
                classifier.getOwnedTemplateSignature();
            if (signature != null) {
                List parameters = signature.getOwnedParameters();
                if (!parameters.isEmpty()) {
                    text.append("<");
                }
                for (Iterator i = parameters.iterator(); i.hasNext();) {
                    UClassifierTemplateParameter parameter = 
                        (UClassifierTemplateParameter) i.next();
                    text.append(ClassifierUtil.getTemplateParameterFullName(parameter));
                    if (i.hasNext()) {
                        text.append(",");
                    }
                }
                if (!parameters.isEmpty()) {
                    text.append(">");
                }
            }
        } else {
            if (!classifier.getTemplateBinding().isEmpty()) {
                // The flag puts commas only between bindings that were actually written, so
                // skipped signature-less bindings leave no stray separator.
                boolean appended = false;
                for (Iterator i = classifier.getTemplateBinding().iterator(); i.hasNext();) {
                    UTemplateBinding binding = 
                        (UTemplateBinding) i.next();
                    if (binding.getSignature() != null) {
                        if (appended) {
                            text.append(",");
                        }
                        text.append(JomtUtilities
                                .getTemplateBindingInfo(binding, false));
                        appended = true;
                    }
                }
            }
            if (text.toString().equals("")) {
                text.append("               ");
            }
        }
        return text.toString();
    }
}
