/*
 * Applies a color to the presentations selected in the current diagram, as body color or, in line
 * mode, as line color. The color comes from setArgument or setColor; when neither set one, execute
 * opens a color dialog. If the command was run from a button carrying a ColorActionListener, that
 * listener's command is rewritten to hold the picked color. Before painting, filterPresentations
 * drops path, line, generalization-group, message and time-constraint presentations, and the color
 * is also stored as the default body color. Painting runs in one store transaction when
 * useTransaction is set, then the diagram updater and the current view are refreshed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.ColorFormat;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingManagementViewPeer;
import JP.co.obnevio.caddies.jomt.jviewElement.ColorPalette;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorActionListener;
import unnamed.ColorChooser;
import unnamed.ColorFactory;
import unnamed.ColorValue;

public class SetColorCommand extends BaseCommand {

    /**
     * Targets of the change; when still null at execute, it is filled from the current view's
     * selection, and execute then replaces it with filtered and anchored copies.
     */
    protected IUPresentation[] presentations;

    /**
     * Color to apply; a null value when execute starts means the color dialog is shown.
     */
    protected ColorValue color;
    protected ColorValue[] defaultColors = ColorPalette.PRESET_COLORS;
    /**
     * Set by setArgument when the argument contains a vertical bar; it switches rectangles from
     * body color to line color and decides which current color seeds the dialog.
     */
    protected boolean lineColorMode = false;

    /**
     * 引数：色(HTML形式)
     * &nbsp;ex &quot; #FFCC00&quot;
     * &quot;line|#FFCC00&quot; の形式の場合は線の色だけを変える。
     */
    @Override
    public void setArgument(String arg) {
        // A null argument changes nothing. For "line|#FFCC00", i is 4, "#FFCC00" is parsed and
        // lineColorMode is set; any text before the bar, not only "line", turns on line mode. If
        // parseColor yields null, color keeps its previous value.
        if (arg != null) {
            Color awtColor = null;
            int i = arg.indexOf("|");
            if (i != -1) { // 色変更対象指定あり
                lineColorMode = true;
                awtColor = ColorFormat.parseColor(arg.substring(i + 1));
            } else {
                awtColor = ColorFormat.parseColor(arg);
            }
            if (awtColor != null) {
                // Only the red, green and blue channels are carried over; any alpha in the parsed
                // color is dropped.
                color = ColorFactory.getInstance().createColor(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
            }
        }
    }

    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    public void setColor(ColorValue color) {
        this.color = color;
    }

    @Override
    public void execute() {

        final EntityStore store = AppContext.projectManager.getCurrentProject().doc;

        try {

            if (this.presentations == null) {
                if (AppContext.applicationContext != null) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    // No view, no diagram, a restricted diagram or a read-only diagram yields an
                    // empty selection, so nothing is painted, though a preset color is still
                    // stored as the default body color.
                    if (
                        (view == null)
                            || (view.getDiagram() == null)
                            || (ModelKindUtil.isRestrictedDiagram(view.getDiagram()))
                            || (view
                                .getDiagram()
                                .isReadOnly())) {
                        this.presentations = new IUPresentation[0];
                    } else {
                        this.presentations = view.getSelectedPresentations();
                    }
                }
            }

            // Filtering happens before the dialog is seeded, so the single-selection check below
            // counts only presentations that survive the filter.
            this.filterPresentations();

            // A preset color becomes the default body color at once, and the management view's
            // color button opacity is refreshed to match.
            if (this.color != null) {
                this.applyDefaultBodyColor(this.color);
                this.applyBodyColorToView();
            }

            if (this.color == null
                && AppContext.applicationContext != null) {
                Color currentColor = null;
                // The dialog starts from the current color only when exactly one presentation
                // remains; with zero or several it opens with null.
                if (presentations.length == 1) {
                    ColorValue cv = lineColorMode ? StyleSupport.getLineColorWithAuto(presentations[0]) : StyleSupport.getBodyColorWithAuto(presentations[0]);
                    if (cv != null) {
                        currentColor = cv.getColor();
                    }
                }
                // 色選択ダイアログ。
                ColorChooser colorChooser =
                    ColorChooser.create(
                        currentColor,
                        AppContext.applicationContext.getMainFrame(),
                        AppContext.preferences);

                colorChooser.showDialog();
                // Any dialog result other than 1 ends the command with nothing changed.
                if (colorChooser.getResult() != 1) {
                    return;
                }
                this.color = colorChooser.getSelectedColor();
                // 色がnullでない場合のみ、
                //イベントの送り先のリスナーにこのイベント情報が渡される。 

                if (this.color != null) {
                    // When the command came from a button, the first ColorActionListener on it
                    // shows the picked color and gets a command string with the color in the form
                    // setArgument parses, for example "SetColor%#FFCC00" or, in line mode,
                    // "SetLineColor%line|#FFCC00". The break leaves any later listeners untouched.
                    if (event.getSource() instanceof AbstractButton) {
                        AbstractButton button =
                            (AbstractButton) event.getSource();
                        for (int i = 0;
                            i < button.getActionListeners().length;
                            i++) {
                            if (button.getActionListeners()[i]
                                instanceof ColorActionListener) {
                                ColorActionListener listener =
                                    (ColorActionListener) button.getActionListeners()[i];

                                // 上の色選択ダイアログで選択された色が渡される。 

                                String hPack = ColorFormat.toHtmlString(this.color);
                                listener.updateButton(hPack, button);
                                if (lineColorMode) {
                                    listener.setCommand("SetLineColor%line|" + hPack);
                                } else {
                                    listener.setCommand("SetColor%" + hPack);
                                }
                                this.applyDefaultBodyColor(this.color);
                                this.applyColorAction(listener);

                                break;
                            }
                        }
                    }
                }
            }

            // The dialog can still return no color, in which case nothing is painted.
            if (this.color == null) {
                return;
            }

            // setAssociationClassAnchor may return a different array, so the field is replaced; an
            // empty selection skips the call.
            if (presentations.length > 0) {
            //Association Class対応
                presentations =
                    JomtUtilities.setAssociationClassAnchor(presentations);
            }

            try {
                // With useTransaction false, no transaction is begun, committed or aborted here.
                if (useTransaction) {

                    store.beginTransaction();
                }
                for (int i = 0; i < this.presentations.length; ++i) {
                    if (this.presentations[i] instanceof RectPresentation) {
                        RectPresentation presentation =
                            (RectPresentation) this.presentations[i];
                        // Rectangles get the body color in three places: the presentation itself,
                        // the filled flag and the style. Message presentations, and any rectangle
                        // in line mode, get only the line color.
                        if (!lineColorMode && !(presentation instanceof IMessageCLPresentation )) {

                            presentation.setBodyColor(this.color);
                            StyleSupport.setFilledColor(presentation, true);
                            StyleSupport.setBodyColor(presentation,this.color);

                        } else {
                            StyleSupport.setLineColor(presentation,this.color);
                        }
                    } else if (
                        this.presentations[i] instanceof IMMEdgePresentation
                            || this.presentations[i]
                                instanceof IMMLinkPresentation) {
                        // Mind-map edges and links always get the line color when no topic is
                        // among the presentations; with a topic present they change only in line
                        // mode, so a body color applied to a mix with topics leaves those
                        // connectors alone.
                        if (hasTopicPresentation()) {
                            if (lineColorMode) {
                                StyleSupport.setLineColor(
                                    presentations[i],
                                    this.color);
                            }
                        } else {
                            StyleSupport.setLineColor(
                                presentations[i],
                                this.color);
                        }
                    } else if (this.presentations[i] instanceof ILinePresentation) {
                        StyleSupport.setLineColor(
                            (ILinePresentation) presentations[i],
                            this.color);
                    } else if (
                        this.presentations[i]
                            instanceof IBinaryRelationPresentation) {

                        StyleSupport.setLineColor(
                            (IBinaryRelationPresentation) presentations[i],
                            this.color);
                    } else if (this.presentations[i] instanceof ITimeConstraintPresentation) {

                        StyleSupport.setLineColor(
                            (ITimeConstraintPresentation) presentations[i],
                            this.color);
                    }
                }
                if (useTransaction) {
                    store.commitTransaction();
                }
                // The updater and view refresh run only after the loop and commit finished without
                // an exception.
                AppContext.diagramUpdater.update();
                if (AppContext.applicationContext != null) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    if (view != null) {
                        view.refresh();

                    }
                }

            }

            catch (BadTransactionException e) {
                // A transaction failure is reported and aborted here; any other exception aborts
                // and is rethrown, so the outer catch reports it after the store has been rolled
                // back.
                ErrorReporter.showException(e);
                if (useTransaction) {
                    store.abortTransaction();
                }
            }

            // Rollback on exception.

            catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            }

        } catch (Exception e) {
            // Report an error message to the user.

            ErrorReporter.showException(e);
        }

    }

    /**
     * True as soon as any presentation is a mind-map topic; an empty array gives false.
     */
    private boolean hasTopicPresentation() {
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本体色設定の対象から線系のプレゼンテーションを除外する
     */
    protected void filterPresentations() {
        // Works on a mutable copy so removals do not disturb the loop over the array, and the
        // result keeps the original order of the remaining elements. Each entry is cast to
        // UPresentation before the type tests.
        List elems = new ArrayList(Arrays.asList(this.presentations));
        for (int i = 0; i < this.presentations.length; i++) {
            UPresentation pre = (UPresentation) this.presentations[i];
            if (pre instanceof IPathPresentation
                    || pre instanceof ILinePresentation
                    || pre
                    instanceof IGeneralizationGroupPresentation
                     || pre
                      instanceof IMessageCLPresentation
                      || pre
                       instanceof ITimeConstraintPresentation) {
                elems.remove(pre);
                continue;
            }
        }
        this.presentations =
            (IUPresentation[]) elems.toArray(
                new IUPresentation[elems.size()]);
    }

    /**
     * Sets the in-memory default body color, and writes it to preferences under
     * "default_body_color" only when ColorUtil says it should be stored.
     */
    protected void applyDefaultBodyColor(ColorValue color) {
        ColorUtil.setDefaultBodyColor(color);
        if (ColorUtil.shouldStoreDefaultColor()) {
            AppContext.preferences.setColor("default_body_color",
                                             color.getColor());
        }
    }

    /**
     * Any exception along the management-view chain, including a null link, is swallowed, so
     * updating the button state never stops the color change.
     */
    protected void applyBodyColorToView() {
        try {
            AppContext.applicationContext.getManagementView().getPeer()
                .setButtonOpaqueByName(
                SwingManagementViewPeer.setColorButtonName,
                ColorUtil.shouldApplyDefaultBodyColor());
        } catch (Exception e) {}
    }

    /**
     * Hands the listener to the management view peer with the current apply-default flag; failures
     * are swallowed as in applyBodyColorToView.
     */
    protected void applyColorAction(ColorActionListener listener) {
        try {
            AppContext.applicationContext
                      .getManagementView().getPeer()
                      .applyColor(listener, ColorUtil.shouldApplyDefaultBodyColor());
        } catch (Exception e) {}
    }

}
