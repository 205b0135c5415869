/*
 * Sets the font color of diagram shapes, of their sub-items (such as attribute and operation lines
 * or requirement fields), or of one feature chosen by argument, inside one model transaction.
 * setArgument runs first and can narrow what is colored to the name or one requirement field, pick
 * a feature by index, or preset the color. execute gathers targets, and with no preset color opens
 * a color chooser seeded from a single target's current color. It then applies the color per
 * target kind, creating empty tagged values when a sub-item has no model element to key the color
 * on. After a choice made in the dialog, a ColorActionListener on the button that fired the
 * command gets the color as its new argument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.ColorFormat;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRequirementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.ColorPalette;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import unnamed.DiagramElement;
import unnamed.ColorActionListener;
import unnamed.ColorFactory;
import unnamed.ColorValue;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorChooser;

public class SetFontColorCommand extends BaseCommand {
    protected EntityStore store;

    /**
     * Preset by setArgument through setColorFromArgument; when non-null, execute skips the color
     * chooser.
     */
    protected ColorValue chosenColor;

    /**
     * Set together by selectFeatureFromArgument; when pendingFeature is non-null it becomes the
     * only target, and featurePresentation is the shape its sub-item color is written on.
     */
    private Object pendingFeature = null;
    private IUPresentation featurePresentation = null;

    /**
     * Read once when the command is built; when true, coloring a whole shape changes only its name
     * and not its sub-items.
     */
    private boolean titleColorOnlyWhenSelected =
    	AppContext.preferences.getBoolean(
    		"basic.set_font_color_for_title_only_when_the_frame_is_selected");

    /**
     * At most one of these three flags is set per setArgument call; they narrow what a requirement
     * shape or plain shape gets colored.
     */
    private boolean nameOnly = false;

    private boolean requirementIdOnly = false;

    private boolean requirementTextOnly = false;

    protected ColorValue[] defaultColors = ColorPalette.PRESET_COLORS;

    /**
     * The three keywords are checked before anything else, so an argument equal to one of them is
     * never read as a feature index or a color.
     */
    @Override
    public void setArgument(String argument) {
        if (argument == null) {
            return;
        }

        if (argument.equals("name")) {
            nameOnly = true;
        } else if (argument.equals("requirement_id")) {
            requirementIdOnly = true;
        } else if (argument.equals("requirement_text")) {
            requirementTextOnly = true;
        } else if (!selectFeatureFromArgument(argument)) {
            setColorFromArgument(argument);
        }

    }

    @Override
    public void execute() {
        this.store = AppContext.projectManager.getCurrentProject().doc;
        try {
            List fontChangeTargets = getFontColorTargets();
            // With no targets (no view, a restricted diagram, or nothing colorable selected) only
            // the diagram is refreshed.
            if (fontChangeTargets.size() != 0) {
                if (this.chosenColor == null) {
        		    Color color = null;
        		    // The chooser is seeded only when there is exactly one target that is a
        		    // DiagramElement; otherwise it opens with a null color.
        		    if (fontChangeTargets.size() == 1) {
        			    Object obj = fontChangeTargets.get(0);
        			    if (obj instanceof DiagramElement) {
                    		Object uo = ((DiagramElement) obj).getUserObject();
                    		IUPresentation node =
                    			((PresentationHolder) uo).getPresentation();
                    		UElement umlElement =
                    			((PresentationHolder) uo).getElement();
                    		IUPresentation parentNode =
                    			((IJomtPresentation) node).
                    			getCompositeParent();
                    		// A part of a composite shape reads its style from the composite
                    		// parent, so the parent stands in for the node here.
                    		if (parentNode != null) {
                    		    node = parentNode;
                    		}

                		    // For a sub-item whose element is an attribute link, the attribute
                		    // itself is the key its color is stored under; the color is read only
                		    // when the node supports the sub-item color key.
                		    if (JomtUtilities.isSubItem(
                			    (PresentationHolder) uo)) {
                			    if (umlElement instanceof UAttributeLink)
                			    {
                				    umlElement =
                					    ((UAttributeLink) umlElement)
                					    .getAttribute();
                			    }
                			if (node.isSupportedStyleKey(
                				    "font.color.subitem")) {
                				color = pickColor(color,
                			StyleSupport.getSubItemFontColorWithAuto(node, umlElement));
                			}
                		    } else {
                			if (node.isSupportedStyleKey("font.color")) {
                			    color = pickColor(color,
                				StyleSupport.getFontColorWithAuto(node));
                			}
                		    }
                		}
        		    }
                    // color may still be null here when the style gave no value or the
                    // single-target case did not apply.
                    ColorChooser shallowHistoryElement = ColorChooser.create(color,
                    	AppContext.applicationContext.getMainFrame(),
                    	AppContext.preferences);

                    shallowHistoryElement.showDialog();
                    // Any result other than 1 leaves the model untouched and ends the command.
                    if (shallowHistoryElement.getResult() != 1) {
                        return;
                    }
                    this.chosenColor = shallowHistoryElement.getSelectedColor();

                    // When the command came from a button, the first ColorActionListener on it is
                    // updated with the chosen color, so the next press reruns this command with
                    // that color as its argument and skips the chooser.
                    if ((this.chosenColor != null) &&
                            (event.getSource() instanceof
                                    AbstractButton)) {
                        AbstractButton origin = (AbstractButton)event
                                .getSource();
                        for (int i = 0;
                                i < origin.getActionListeners().length;
                                i++) {
                            if (origin.getActionListeners()[i]
                    instanceof ColorActionListener) {
                                ColorActionListener cal = (ColorActionListener)
                    origin.getActionListeners()[i];
                                String chosenColorCmdArg =
                    ColorFormat
                    .toHtmlString(this.chosenColor);
                                cal.updateButton(chosenColorCmdArg,
                    origin);
                                // The color after the percent sign is the HTML form of the color,
                                // which setArgument hands to setColorFromArgument.
                                cal.setCommand("SetFontColor%" +
                    chosenColorCmdArg);
                                break;
                            }
                        }
                    }

                }
                // Guards the case where the chooser returned 1 but gave no color.
                if (this.chosenColor == null) {
                    return;
                }

                try {
                    this.store.beginTransaction();

                    for (int i = 0; i < fontChangeTargets.size(); i++) {
                        Object obj = fontChangeTargets.get(i);
                        // Branch order matters: an object is handled by the first test it matches,
                        // so DiagramElementView targets never reach the DiagramElement branch
                        // below.
                        if (obj instanceof DiagramElementView) {
                            Object uo = ((DiagramElementView)obj).getUserObject();
                            UElement umlElement =
                    ((PresentationHolder)uo).getElement();
                            IUPresentation node =
                    ((PresentationHolder)uo).getPresentation();

                            IUPresentation parentNode =
                    ((IJomtPresentation)
                    ((PresentationHolder)uo)
                    .getPresentation()).getCompositeParent();
                            if (parentNode != null) {
                                node = parentNode;
                            }

                            if (JomtUtilities.isSubItem(
                    (PresentationHolder)uo)) {
                                // A sub-item row with no UML element is colored through a tagged
                                // value named by its sub-item key, created empty if it does not
                                // exist.
                                if (umlElement == null) {
                                    umlElement =
                    getTaggedValueElement(
                    (PresentationHolder)uo);
                                }
                                // Attribute links map to their attribute and ER subtype
                                // relationships to their discriminator attribute, matching the key
                                // the color lookup in the chooser-seeding step reads.
                                if (umlElement instanceof UAttributeLink) {
                                    umlElement =
                    ((UAttributeLink)umlElement).getAttribute();
            }
            else if (umlElement instanceof ERSubtypeRelationship) {
                umlElement =
                    ((ERSubtypeRelationship)umlElement)
                    .getDiscriminatorAttribute();
                                }
                                node.setSubItemFontColor(umlElement,
                    this.chosenColor);
                            } else {
                                node.setNameFontColor(this.chosenColor);
                            }

                        } else if (obj instanceof UAttribute
                || obj instanceof UOperation) {
                            // Only reached for the single target set from an argument, so
                            // featurePresentation was set by selectFeatureFromArgument.
                            UElement umlElement = (UElement)obj;
                            this.featurePresentation.setSubItemFontColor(umlElement,
                    this.chosenColor);
                        } else if (obj instanceof DiagramElement) {
                            Object uo = ((DiagramElement)obj).getUserObject();
                            IUPresentation child =
                    ((PresentationHolder)uo).getPresentation();
                            // Requirement shapes take the narrower rules in applyFontColor; other
                            // shapes get the name color, plus sub-items unless the preference or
                            // nameOnly limits it.
                            if (child instanceof IRequirementPresentation) {
                                applyFontColor(child);

                            } else {
                                child.setNameFontColor(this.chosenColor);

                                if ((!titleColorOnlyWhenSelected)
                    && (!this.nameOnly)) {
                                    child.setSubItemFontColor(this.
                    chosenColor);
                                }
                            }
                        }
                    }
                    // The diagram is refreshed only after the commit, so views redraw from the
                    // committed colors.
                    this.store.commitTransaction();
                    AppContext.diagramUpdater.update();
                } catch (BadTransactionException e) {
                    ErrorReporter.showException(e);
                    this.store.abortTransaction();
                } catch (Exception e) {
                    this.store.abortTransaction();
                    throw e;
                }
            }
            else {
                AppContext.diagramUpdater.update();
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * nameOnly wins over requirementTextOnly, which wins over requirementIdOnly; with no flag the
     * name is colored and, unless titleColorOnlyWhenSelected, both requirement fields too.
     */
    private void applyFontColor(IUPresentation child) {
        if (this.nameOnly) {
            child.setNameFontColor(this.chosenColor);
        }
        else if (this.requirementTextOnly) {
            applyTaggedValueFontColor(child,"jude.require.text");
        }
        else if (this.requirementIdOnly) {
            applyTaggedValueFontColor(child,"jude.require.id");
        } else {
            child.setNameFontColor(this.chosenColor);
            if (!titleColorOnlyWhenSelected) {
                applyTaggedValueFontColor(child,"jude.require.text");
                applyTaggedValueFontColor(child,"jude.require.id");
            }
        }
    }

    /**
     * Creates the tagged value named by the sub-item key with an empty string when it does not
     * exist yet, then returns that tagged value element.
     */
    private UElement getTaggedValueElement(PresentationHolder uo) {
        String taggedValueName = uo.getSubItemKey().toString();
        IUPresentation node = uo.getPresentation();
        if (node.getModel().getTaggedValue(taggedValueName) == null) {
            SimpleClassifier simpleUml = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(node.getModel());
            simpleUml.setTaggedValue(taggedValueName, "");
        }
        return node.getModel().getTaggedValue(taggedValueName);
    }

    /**
     * The tagged value is created with an empty string when missing so there is always a model
     * element to hold the sub-item color.
     */
    private void applyTaggedValueFontColor(IUPresentation element, String tVName) {
        UTaggedValue uElement = element.getModel().getTaggedValue(tVName);
        if (uElement == null) {
            SimpleClassifier uTaggedTarget = (SimpleClassifier) SimpleUmlUtil
                .getSimpleUml(element.getModel());
            uTaggedTarget.setTaggedValue(tVName, "");
            uElement = element.getModel().getTaggedValue(tVName);
        }

        element.setSubItemFontColor(uElement, chosenColor);
    }

    /**
     * Keeps the incoming color when the style gives null, so a missing value does not clear an
     * earlier one.
     */
    private Color pickColor(Color color, ColorValue psContent) {
	    if (psContent != null) {
		    color = psContent.getColor();
	    }
	    return color;
    }

    /**
     * A feature chosen by argument takes precedence over the selection. No diagram editor or a
     * read-only diagram gives an empty list, so execute only refreshes the view.
     */
    protected List getFontColorTargets() {
        List list = new ArrayList();
        if (this.pendingFeature != null) {
            list.add(this.pendingFeature);
            return list;
        }

        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || ModelKindUtil.isRestrictedDiagram(view.getDiagram())) {
            return list;
        }

        // Targets come from the current selection as filtered by StyleSupport, so which selected
        // objects are colorable is decided there.
        return StyleSupport.getTargetsForFontColor(
            view.getSelectionManager().getSelection());
    }

    /**
     * Needs a current view with a selected holder whose element is a classifier; the argument's
     * numeric tail indexes its structural features for "attribute" and its behavioral features for
     * "method".
     */
    private boolean selectFeatureFromArgument(String argument) {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        Object[] obj = view != null ? view.getSelectedHolders() : new Object[0];
        if (obj.length == 0) {
            return false;
        }
        PresentationHolder uo = (PresentationHolder)obj[0];
        UElement umlElement = uo.getElement();

        if (umlElement instanceof UClassifier) {
            UClassifier clf = (UClassifier)umlElement;
            int index = parseSuffixIndex(argument, "attribute");
            if (index != -1) {
                // An index past the end of the feature list makes List.get throw
                // IndexOutOfBoundsException, which setArgument does not catch.
                this.pendingFeature = clf.getStructuralFeatures()
    	.get(index);
                this.featurePresentation = uo.getPresentation();
                return true;
            }
            index = parseSuffixIndex(argument,
            "method");
            if (index != -1) {
                this.pendingFeature = clf.getBehavioralFeatures()
    	.get(index);
                this.featurePresentation =
            uo.getPresentation();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the digits after the suffix, or -1 when the suffix is absent. Example: "attribute3"
     * with suffix "attribute" gives substring(9) = "3", so 3; a non-numeric tail makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int parseSuffixIndex(String argument, String suffix) {
        if (argument.indexOf(suffix) != -1) {
            return Integer.parseInt(
                argument.substring(suffix.length()));
        }
        return -1;
    }

    /**
     * Only the red, green and blue parts of the parsed color are carried into the ColorValue; an
     * unparseable string leaves chosenColor unchanged.
     */
    private void setColorFromArgument(String argument) {
        Color color = ColorFormat.parseColor(argument);
        if (color != null) {
            this.chosenColor = ColorFactory.getInstance()
                .createColor(color.getRed(), color.getGreen(), color.getBlue());
        }
    }

}
