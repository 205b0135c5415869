/*
 * Base flow for commands that let the user pick a font in a dialog and apply it to a set of
 * presentations. execute runs initialize, filterFontTargets and isExecutable, shows the font
 * dialog unless a font was preset through setFont, then builds the font and calls onBeforeApply,
 * applyFontToTargets and onApplied while repaint is suspended. Subclasses supply the style owner,
 * dialog title, target setup and the actual apply step, and may override the other hooks. The same
 * class answers style-value questions (applicability, default, validity, whether a font part is
 * already set) for the inherited style-setting framework.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.view.swing.FontStyleSelector;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.FontSettings;
import JP.co.obnevio.caddies.jomt.jutil.FontFactory;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.SimpleStateElement;

/**
 * Subclasses must implement getStyleOwner, initialize, getDialogTitle and applyFontToTargets; the
 * other hooks have working defaults.
 */
public abstract class SetFontCommand extends SetStyleValueCommand {
    /**
     * May be null; filterFontTargets and refreshTargets then do nothing, and subclasses decide how
     * applyFontToTargets treats it.
     */
    protected UPresentation[] targets;
    /**
     * font is what the dialog returned or setFont preset; appliedFont is createFont's result,
     * computed after the transaction opens and read by subclasses.
     */
    protected JFont font = null;
    protected JFont appliedFont = null;
    /**
     * Record whether the user left the name, style or size on automatic in the dialog; they stay
     * false when the dialog is skipped because a font was preset.
     */
    protected boolean fontNameAuto = false;
    protected boolean fontStyleAuto = false;
    protected boolean fontSizeAuto = false;
    protected EntityStore entityStore = null;

    public void setTargets(UPresentation[] targets) {
        this.targets = targets;
    }

    public void setEntityStore(EntityStore store) {
        this.entityStore = store;
    }

    /**
     * Returning false ends execute after a diagram refresh, before the dialog is shown.
     */
    protected boolean isExecutable() {
        return true;
    }

    protected abstract IStyleMapOwner getStyleOwner();

    /**
     * With no store set, the current project's document is used.
     */
    @Override
    public void execute() {
        if (entityStore == null) {
            entityStore = AppContext.projectManager.getCurrentProject().doc;
        }
        // When useTransaction and a transaction is already open, the command returns without any
        // change rather than begin a second transaction.
        if (entityStore.isInTransaction() && useTransaction) {
            return;
        }
        // Points the model helpers at this same store before initialize runs, so edits made
        // through them land in the transaction opened below.
        SimpleUmlUtil.setEntityStore(entityStore);
        try {
            // initialize must set targets before filterFontTargets narrows them to presentations
            // supporting the "font" key.
            initialize();
            filterFontTargets();
            if (!isExecutable()) {
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.update();
                }
                return;
            }
            showFontDialog();
            // A cancelled or closed dialog leaves font null, and a subclass can veto through
            // shouldApply; both exit before any transaction.
            if (font == null || !shouldApply()) {
                return;
            }
            try {
                // When not useTransaction, the caller is expected to hold the transaction.
                if (useTransaction) {
                    entityStore.beginTransaction();
                }
                // Repaint is suspended during the edits and resumed in the finally block, even
                // when applying fails. Without a window (batch mode) there is nothing to repaint.
                if (AppContext.applicationContext != null) {
                    AppContext.applicationContext.beginUpdate();
                }
                // The font is built inside the transaction and repaint suspension, so a subclass's
                // createFont can change the model.
                appliedFont = createFont();
                onBeforeApply();
                applyFontToTargets();
                onApplied();
                if (useTransaction) {
                    entityStore.commitTransaction();
                }
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.update();
                }
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    entityStore.abortTransaction();
                }
                throw e;
            } finally {
                if (AppContext.applicationContext != null) {
                    AppContext.applicationContext.endUpdate();
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Skipped when a font was preset, so commands run with setFont never show UI.
     */
    private void showFontDialog() {
        if (font != null) {
            return;
        }
        // show dialog
        SimpleStateElement.setParentComponent(AppContext.applicationContext.getMainFrame()
                .getComponent());
        SimpleStateElement simpleStateElement = SimpleStateElement.getInstance();
        IStyleMapOwner styleOwner = getStyleOwner();

        simpleStateElement.setApplyButtonVisible(false);
        simpleStateElement.setDefaultButtonVisible(false);

        FontStyleSelector fontSelector = simpleStateElement.getFontSelector();
        fontSelector.setTitleText(getDialogTitle());

        simpleStateElement.setSizeParameters(6, getScreenResolution());

        // The dialog is first filled from the style values and auto flags, then the initial font,
        // when non-null, overrides the selected font, underline and strike-through.
        initDialogFromStyle(styleOwner, fontSelector);
        JFont jfont = getInitialFont();
        if (jfont != null) {
            fontSelector.setSelectedFont(FontFactory.toFont(jfont));
            fontSelector.setUnderlined(jfont.isUnderlined());
            fontSelector.setStruckthrough(jfont.isStruckthrough());
        }
        if (font == null) {
            int result = simpleStateElement
                    .showDialog(SystemSettings.getMessageResource()
                            .getString("tell_font_size_error.message"));
            // Cancel and close both return with font still null, which execute treats as "do
            // nothing".
            if (result == simpleStateElement.getCancelOption()) {
                return;
            } else if (result == simpleStateElement.getCloseOption()) {
                return;
            }
            // The auto flags are captured from the selector right after the dialog closes,
            // alongside the font built from it.
            font = FontSettings.fromDialog(simpleStateElement);
            fontNameAuto = fontSelector.isFontNameAuto();
            fontStyleAuto = fontSelector.isFontStyleAuto();
            fontSizeAuto = fontSelector.isFontSizeAuto();
        }
    }

    protected abstract void initialize();

    /**
     * Font the dialog starts from: by default the style owner's font.
     */
    protected JFont getInitialFont() {
        return StyleSupport.getJFontWithAuto(getStyleOwner());
    }


    // a property which value is null is regarded as the "auto".
    private void initDialogFromStyle(IStyleMapOwner styleOwner,
            FontStyleSelector fontSelector) {
        // For each of name, style and size: the dialog shows the diagram, project or system
        // default; auto is on when the owner has no own value, otherwise it follows the stored
        // ".auto" string, otherwise it is off. Example: font.name set with font.name.auto "true"
        // gives auto on; set with no ".auto" gives auto off.
        fontSelector.setFontName(StyleSupport
                        .getDefaultStyleFromDiagramOrProjectOrSystem(styleOwner,
                                        "font.name"));
        if (StyleSupport.getValueString(styleOwner, "font.name") == null) {
            fontSelector.setFontNameAuto(true);
        } else if (StyleSupport.getValueString(styleOwner,
                        "font.name.auto") != null) {
            fontSelector
                            .setFontNameAuto(Boolean.valueOf
                                    (StyleSupport.getValueString
                                            (styleOwner,
                                                    "font.name.auto"))
                                            .booleanValue());
        } else {
            fontSelector.setFontNameAuto(false);
        }
        fontSelector.setFontStyle(StyleSupport
                        .getDefaultStyleFromDiagramOrProjectOrSystem(styleOwner,
                                        "font.style"));
        // Boolean.valueOf yields true only for "true" in any case, so any other stored ".auto"
        // text turns auto off.
        if (StyleSupport.getValueString(styleOwner, "font.style") == null) {
            fontSelector.setFontStyleAuto(true);
        } else if (StyleSupport.getValueString(styleOwner,
                        "font.style.auto") != null) {
            fontSelector.setFontStyleAuto(Boolean
                            .valueOf(StyleSupport.getValueString
                                    (styleOwner,
                                            "font.style.auto"))
                            .booleanValue());
        } else {
            fontSelector.setFontStyleAuto(false);
        }
        // The default size string must be an integer, or Integer.parseInt throws and execute
        // reports the error.
        fontSelector
                        .setFontSize(Integer.parseInt
                                (StyleSupport
                                        .getDefaultStyleFromDiagramOrProjectOrSystem
                                        (styleOwner,
                                                "font.size")));
        // Size has no string null check; a value of -1 from getValueInteger is what marks it as
        // unset.
        if (StyleSupport.getValueInteger(styleOwner, "font.size") == -1) {
            fontSelector.setFontSizeAuto(true);
        } else if (StyleSupport.getValueString(styleOwner,
                        "font.size.auto") != null) {
            fontSelector.setFontSizeAuto(Boolean
                            .valueOf(StyleSupport.getValueString
                                    (styleOwner,
                                            "font.size.auto"))
                            .booleanValue());
        } else {
            fontSelector.setFontSizeAuto(false);
        }
    }

    /**
     * Drops every target that does not support the "font" key; an empty result stays an empty
     * array rather than null.
     */
    protected void filterFontTargets() {
        if (targets == null) {
            return;
        }
        List result = new ArrayList();
        for (int i = 0; i < targets.length; i++) {
            IStyleMapOwner node = targets[i];
            if (node.isSupportedStyleKey("font")) {
                result.add(node);
            }
        }
        targets = (UPresentation[]) result.toArray(new UPresentation[result
                        .size()]);
    }

    /**
     * Adds two limits to the inherited check: the owner must be a label presentation, and its
     * diagram must not be restricted.
     */
    @Override
    public boolean isApplicable(IStyleMapOwner styleOwner,
            java.lang.String styleKey) {
        return super.isApplicable(styleOwner, styleKey)
                        && styleOwner instanceof ILabelPresentation
                        && !ModelKindUtil
                                        .isRestrictedDiagram((
                                                        (ILabelPresentation) styleOwner)
                                                        .getDiagram());
    }

    @Override
    protected String defaultValue() {
        return FontSettings.getDefaultFont().toString();
    }

    /**
     * Only null and the empty string are rejected; the content is not parsed as a font.
     */
    @Override
    public boolean isValidValue(java.lang.String value) {
        return (value != null && !value.equals(""));
    }

    /**
     * Compares value with the owner's effective font (automatic parts resolved) for one sub-key;
     * null values and unknown keys give false.
     */
    @Override
    protected boolean isAlreadySet(IStyleMapOwner styleOwner, String styleKey,
            String value) {
        String fontName;
        String fontStyle;
        int fontSize;
        boolean struckthrough;
        boolean underlined;
        JFont jfont = StyleSupport.getJFontWithAuto(styleOwner);
        if (styleKey.equals("font.name")) {
            fontName = jfont.getFontName();
            if (value != null && value.equals(fontName)) {
                return true;
            }
            return false;
        }
        if (styleKey.equals("font.style")) {
            fontStyle = jfont.getFontStyle();
            if (value != null && value.equals(fontStyle)) {
                return true;
            }
            return false;
        }
        if (styleKey.equals("font.size")) {
            fontSize = jfont.getFontSize();
            if (value != null) {
                // A non-numeric size counts as 0, so "abc" matches only a font whose size is 0.
                // Example: value "12" against size 12 returns true.
                int setValue = 0;
                try {
                    setValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    setValue = 0;
                }
                if (setValue == fontSize) {
                    return true;
                }
                return false;
            }
            return false;
        }
        // Boolean.toString gives lowercase "true" or "false", so "TRUE" does not match.
        if (styleKey.equals("font.struckthrough")) {
            struckthrough = jfont.isStruckthrough();
            if (value != null) {
                if (value.equals(Boolean.toString(struckthrough))) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        if (styleKey.equals("font.underlined")) {
            underlined = jfont.isUnderlined();
            if (value != null) {
                if (value.equals(Boolean.toString(underlined))) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected String getStyleKey() {
        return "font";
    }

    // hook methods

    public void setFont(JFont font) {
        this.font = font;
    }

    protected abstract String getDialogTitle();

    /**
     * Passed to the dialog's size setup; subclasses can override it.
     */
    protected int getScreenResolution() {
        return 96;
    }

    /**
     * Runs after the dialog and before any transaction; returning false ends execute without
     * change.
     */
    protected boolean shouldApply() {
        return true;
    }

    protected abstract void applyFontToTargets();

    protected void onBeforeApply() {
    }

    /**
     * Default post-apply hook; overriding it without calling refreshTargets leaves targets
     * unmarked and unresized.
     */
    protected void onApplied() {
        refreshTargets();
    }

    /**
     * Font to apply: by default the one chosen in the dialog or given through setFont.
     */
    protected JFont createFont() {
        return font;
    }

    /**
     * Marks each font-capable target changed and resizes it to fit the new font, with exceptions
     * for mind-map content.
     */
    protected void refreshTargets() {
        if (targets == null) {
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            UPresentation node = targets[i];
            if (node.isSupportedStyleKey("font")) {
                node.setChanged();
                // Text presentations are tested first, so a mind-map topic that is also a text
                // presentation is not resized even if it is a label too; labels on mind-map
                // diagrams are likewise left unresized.
                if (node instanceof ITextPresentation) {
                    if (!(node instanceof IMMTopicPresentation)) {
                        ((ITextPresentation) node).resize();
                    }
                } else if (node instanceof INotePresentation) {
                    ((INotePresentation) node).resize();
                }
                else if (node instanceof ILabelPresentation
                                && !(node.getDiagram() instanceof UMindMapDiagram)) {
                    ((ILabelPresentation) node).resize();
                }
            }
        }
    }
}
