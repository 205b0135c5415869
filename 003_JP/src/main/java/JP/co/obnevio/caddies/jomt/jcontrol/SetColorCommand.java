/*
 * Sets the body or line color of diagram presentations. The color comes from setArgument or
 * setColor, or from a color chooser dialog that execute opens when neither gave one; a "|" in the
 * argument switches to line-color mode. execute picks the targets (given presentations or the
 * current view's selection), drops the kinds filterColorTargets excludes, updates the default body
 * color and the palette button that fired the event, then writes the color by presentation kind in
 * one transaction and refreshes the property view and drawing area. The fields presentations,
 * color and lineColorMode carry state between these steps, and execute overwrites them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeConstraintPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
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

import unnamed.ColorActionListener;
import unnamed.ColorChooserDialog;
import unnamed.ColorManager;
import unnamed.ColorValue;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 色設定コマンド
 *
 */
public class SetColorCommand extends BaseCommand {

    /** プレゼンテーションの配列 */
    protected IUPresentation[] presentations;

    /** 選択された色 */
    protected ColorValue color;

    /**
     * 既定のパレットの配列
     */
    protected ColorValue[] palette = ColorPalette.colors;

    /** 線色設定 */
    protected boolean lineColorMode = false;

    /**
     * {@inheritDoc}<br>
     * <br>
     * 色指定文字列を解析します。"|" を含む場合は線色の設定とします。<br>
     * <br>
     */
    @Override
    public void setArgument(String arg) {
        // A null argument leaves color and lineColorMode untouched, so with no color set execute
        // goes to the dialog path when an application context exists.
        if (arg != null) {
            java.awt.Color cr = null;
            // Only the text after the first bar is parsed, so for an argument shaped like
            // "line|<color>" the prefix is ignored and line mode is switched on.
            int index = arg.indexOf("|");
            if (index != -1) {
                lineColorMode = true;
                cr = ClassChecks.parseColor(arg.substring(index + 1));
            } else {
                cr = ClassChecks.parseColor(arg);
            }
            // When parsing yields null, color keeps its earlier value (null on a fresh command),
            // while lineColorMode may already have been set to true above.
            if (cr != null) {
                // The parsed AWT color is turned into a ColorValue through the ColorManager
                // singleton.
                color = ColorManager.getInstance().getColorValue(cr);
            }
        }
    }

    /**
     * 色設定対象にするプレゼンテーションを設定します。<br>
     *
     * @param presentations
     *            プレゼンテーション
     */
    public void setPresentations(IUPresentation[] presentations) {
        // A null array is allowed and makes execute use the current view's selection instead;
        // execute later replaces this field with new arrays instead of writing into the one given.
        this.presentations = presentations;
    }

    /**
     * 色を設定します。
     *
     * @param color
     *            設定色
     */
    public void setColor(ColorValue color) {
        this.color = color;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void execute() {
        // The store is taken before any target checks and is the one the transaction below runs
        // on.
        EntityStore inStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            // 対象の指定がない場合は現在の図の選択要素を対象にする
            if (presentations == null && AppContext.applicationContext != null) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null && view.getDiagram() != null && !ModelKindUtil.isRestrictedDiagram(view.getDiagram())
                        && !view.getDiagram().isReadOnly()) {
                    presentations = view.getSelectedPresentations();
                } else {
                    presentations = new IUPresentation[0];
                }
            }

            // 作図対象のフィルタリング
            filterColorTargets();

            // 色が指定されている場合はデフォルト色を変更して図に反映
            if (color != null) {
                // An explicit color first becomes the application default body color and refreshes
                // the management view's color controls, before any selected element is touched.
                applyDefaultBodyColor(color);
                refreshViewColors();
            }
            if (color == null && AppContext.applicationContext != null) {

                // カラーチューザーの設定色を求める。
                Color startColor = null;
                // A start color is taken only for exactly one target; with zero or several, the
                // dialog opens with a null start color.
                if (presentations.length == 1) {
                    ColorValue elmColor = lineColorMode
                            ? StyleSupport.getLineColorWithAuto(presentations[0])
                            : StyleSupport.getBodyColorWithAuto(presentations[0]);
                    if (elmColor != null) {
                        startColor = elmColor.toColor();
                    }
                }
                ColorChooserDialog dialog = ColorChooserDialog.create(startColor,
                        AppContext.applicationContext.getMainFrame(), AppContext.preferences);
                dialog.showDialog();
                // Only result 1 counts as a confirmed choice; any other result ends execute with
                // nothing changed.
                if (dialog.getResult() == 1) {
                    color = dialog.getColorValue();
                } else {
                    return;
                }

                // When a button with a ColorActionListener fired the command, that listener's
                // button face is updated and its command becomes "SetColor%" plus the color
                // string, or "SetLineColor%line|" plus it in line mode, which setArgument parses
                // back through the bar, so the next click applies this color without the dialog.
                if (color != null && event.getSource() instanceof AbstractButton) {
                    AbstractButton btn = (AbstractButton) event.getSource();

                    for (int i = 0; i < btn.getActionListeners().length; i++) {
                        if (btn.getActionListeners()[i] instanceof ColorActionListener) {
                            ColorActionListener lis =
                                    (ColorActionListener) btn.getActionListeners()[i];

                            String colorStr = ClassChecks.toColorString(color);

                            lis.updateButton(colorStr, btn);
                            if (lineColorMode) {
                                lis.setCommand("SetLineColor%line|" + colorStr);
                            } else {
                                lis.setCommand("SetColor%" + colorStr);
                            }
                            // The default body color is updated here even in line mode, followed
                            // by the view update for this listener; break stops after the first
                            // matching listener.
                            applyDefaultBodyColor(color);
                            applyToView(lis);
                            break;
                        }
                    }
                }
            }
            // color can still be null here if the dialog confirmed without giving a color value.
            if (color == null) {
                return;
            }

            // The anchor adjustment's result replaces the target array; it is skipped for an empty
            // array.
            if (presentations.length > 0) {
                presentations = JomtUtilities.setAssociationClassAnchor(
                        presentations);
            }

            try {
                // Begin, commit and abort are all guarded by useTransaction, so when it is false
                // this method makes no transaction calls.
                if (useTransaction) {
                    inStore.beginTransaction();
                }
                for (int i = 0; i < presentations.length; ++i) {
                    // Rectangle presentations get their own body color, the filled flag and the
                    // style body color, or only a line color in line mode or for
                    // IMessageCLPresentation.
                    if (presentations[i] instanceof RectPresentation) {
                        RectPresentation presentation = (RectPresentation) presentations[i];
                        if (lineColorMode || (presentation instanceof IMessageCLPresentation)) {
                            StyleSupport.setLineColor(presentation, color);
                        } else {
                            presentation.setBodyColor(color);
                            StyleSupport.setFilledColor(presentation, true);
                            StyleSupport.setBodyColor(presentation, color);
                        }
                    } else if (presentations[i] instanceof IMMEdgePresentation
                            || presentations[i] instanceof IMMLinkPresentation) {
                        // Mind-map edges and links get the line color always when no topic is
                        // among the targets; when a topic is among them, they change only in line
                        // mode, so a body color chosen for topics leaves them alone.
                        if (hasTopicPresentation()) {
                            if (lineColorMode) {
                                StyleSupport.setLineColor(presentations[i], color);
                            }
                        } else {
                            StyleSupport.setLineColor(presentations[i], color);
                        }
                    } else if (presentations[i] instanceof ILinePresentation) {
                        StyleSupport.setLineColor((ILinePresentation) presentations[i], color);
                    } else if (presentations[i] instanceof IBinaryRelationPresentation) {
                        StyleSupport.setLineColor(
                                (IBinaryRelationPresentation) presentations[i], color);
                    } else if (presentations[i] instanceof ITimeConstraintPresentation) {
                        StyleSupport.setLineColor(
                                (ITimeConstraintPresentation) presentations[i], color);
                    }
                }
                if (useTransaction) {
                    inStore.commitTransaction();
                }
                // The property view and drawing area refresh only after the loop and commit
                // complete.
                if (AppContext.propertyView != null) {
                    AppContext.propertyView.update(false);
                }
                if (AppContext.applicationContext != null) {
                    DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                    if (view != null) {
                        view.getDrawingArea().refresh();
                    }
                }
            } catch (BadTransactionException exception) {
                ErrorReporter.showException(exception);
                if (useTransaction) {
                    inStore.abortTransaction();
                }
            } catch (Exception exception) {
                if (useTransaction) {
                    inStore.abortTransaction();
                }
                throw exception;
            }
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }

    /**
     * Linear scan of the current targets; returns false for an empty array.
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
     * 作図対象から操作の色設定による影響のない要素をフィルタリングします。
     *
     */
    protected void filterColorTargets() {
        // The list is a mutable copy, and the loop reads the original array, so removals from the
        // list do not shift the indices being walked.
        List<IUPresentation> filteredList =
                new ArrayList<IUPresentation>(Arrays.asList(presentations));
        for (int i = 0; i < presentations.length; i++) {

            UPresentation presentation = (UPresentation) presentations[i];
            // Path, line, generalization-group, message CL and time-constraint presentations are
            // removed from the targets.
            if (presentation instanceof IPathPresentation
                    || presentation instanceof ILinePresentation
                    || presentation instanceof IGeneralizationGroupPresentation
                    || presentation instanceof IMessageCLPresentation
                    || presentation instanceof ITimeConstraintPresentation) {
                filteredList.remove(presentation);
            }
        }
        presentations =
                filteredList.toArray(new IUPresentation[filteredList.size()]);
    }

    /**
     * デフォルトのボディ色を指定の色に設定し、必要なら設定に保存します。<br>
     *
     * @param color
     *            選択されたボディ色
     */
    protected void applyDefaultBodyColor(ColorValue color) {
        ColorUtil.setDefaultBodyColor(color);
        // The new default is written to preferences under "default_body_color" only when ColorUtil
        // says it should be stored; otherwise it lasts only in ColorUtil.
        if (ColorUtil.shouldStoreDefaultColor()) {
            AppContext.preferences.setColor("default_body_color",
                    color.toColor());
        }
    }

    /**
     * 図にデフォルトの図形色の変更を反映します。
     *
     */
    protected void refreshViewColors() {
        // Any exception from the view update is swallowed, so a failed refresh never stops the
        // color command.
        try {
            AppContext.applicationContext.getViewManager().getManagementView().updateBodyColor(
                    SwingManagementViewPeer.bodyColorListener,
                    ColorUtil.shouldApplyDefaultBodyColor());
        } catch (Exception ex) {
            // エラーが発生してもなにもしない
        }
    }

    /**
     * レシーバの遣り取りすべてに作図設定のボディ色ボタンの変更を適用します。
     *
     * @param source
     *            レシーバ
     */
    protected void applyToView(ColorActionListener source) {
        // Exceptions are swallowed the same way as in refreshViewColors, with the given listener
        // passed instead of the shared body-color listener.
        try {
            AppContext.applicationContext.getViewManager().getManagementView().updateBodyColor(source,
                    ColorUtil.shouldApplyDefaultBodyColor());
        } catch (Exception ex) {
            // エラーが発生してもなにもしない
        }
    }
}
