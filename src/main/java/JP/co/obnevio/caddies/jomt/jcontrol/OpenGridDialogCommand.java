/*
 * Shows the grid dialog and applies its options to the open diagram editors. collectGridSettings
 * prefills the dialog from the current diagram view using the keys grid.diagram_visibility,
 * grid.interval_x, grid.interval_y and grid.color, and applyGridSettings reads the same keys back.
 * Only a dialog result of 1 leads to changes. These are made inside one transaction on the current
 * project's document, committed, and followed by a view refresh. An exception aborts the
 * transaction and is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.GridDiagramElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ColorValue;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import unnamed.GridDialog;
import unnamed.GridSettings;

/**
 * グリッドダイアログを表示するコマンドクラス
 * 
 */
public class OpenGridDialogCommand extends BaseCommand {

    /**
     * コマンド実行
     *  
     */
    @Override
    public void execute() {
        // Taken before the try so the catch can abort on it; a missing current project makes this
        // line throw without being reported here.
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        try {
            ManagementView diagramView = AppContext.applicationContext.getMainFrame();
            GridDialog dialog = JomtWidgetFactory.getInstance().createGridDialog(diagramView);

            // Prefilled before showing, so the dialog opens with the current view's values.
            collectGridSettings(dialog);
            dialog.setVisible(true);

            // ダイアログの結果が1以外の場合は何もしない
            if (dialog.getResult() != 1) {
                return;
            }

            Map optionMap = dialog.getOptions();
            // The transaction covers only applying the options; any exception from here on reaches
            // the catch, which aborts it.
            doc.beginTransaction();

            applyGridSettings(optionMap);
            doc.commitTransaction();
            // Views are refreshed only after a successful commit.
            AppContext.viewManager.refresh(AppContext.projectManager.getCurrentProject());

        } catch (Exception e) {
            doc.abortTransaction();
            ErrorReporter.showException(e);
        }
    }

    /**
     *　オプションをグリッドに適用するメソッド。
     * 
     * @param map オプションのマップ
     */
    private void applyGridSettings(Map map) {
        // Settings go to every open diagram view, not only the current one. Null entries, matrix
        // and table editors are skipped.
        List diagramViews = AppContext.applicationContext.getOpenEditors();

        for (Iterator i = diagramViews.iterator(); i.hasNext();) {
            Object editor = i.next();
            if (!(editor instanceof DiagramView)) {
                continue;
            }
            DiagramView diagramView2 = (DiagramView) editor;

            // Wraps the single viewer in an array, so the inner loop runs once per editor.
            DiagramElementView[] elements = {diagramView2.getViewer()};

            for (int j = 0; j < elements.length; j++) {
                Object temp = elements[j];
                // Viewers that do not carry grid settings are left alone.
                if (!(temp instanceof GridDiagramElement)) {
                    continue;
                }

                GridDiagramElement diagramElement = (GridDiagramElement) temp;
                DiagramViewElement diagramViewElement = diagramElement.getViewElement();
                GridSettings settings = diagramViewElement.getGridSettings();
                Object tmp;

                // A null option map changes nothing.
                if (map != null) {
                    Boolean b = (Boolean) map.get("grid.diagram_visibility");
                    if (b != null) {
                        // Visibility is kept on the view info, while intervals and color go to the
                        // GridSettings object.
                        diagramElement.getDiagramViewInfo().setGridMode(b);
                    }

                    String s = (String) map.get("grid.interval_x");
                    if (s != null) {
                        // Interval text is parsed as a double and raised to at least 1: "0" and
                        // "0.5" both give 1.0, and "12" gives 12.0. Text that is not a number
                        // throws NumberFormatException, which aborts the transaction.
                        double xpitch = Math.max(Double.valueOf(s).doubleValue(), 1);
                        settings.setGridIntervalX(xpitch);
                    }

                    s = (String) map.get("grid.interval_y");
                    if (s != null) {
                        double ypitch = Math.max(Double.valueOf(s).doubleValue(), 1);
                        settings.setGridIntervalY(ypitch);
                    }

                    tmp = map.get("grid.color");
                    if (tmp != null) {
                        ColorValue colorValue = (ColorValue) tmp;
                        settings.setGridColor(colorValue);
                    }
                }
            }
        }
    }

    /**
     * ダイアログボックスへグリットの情報を取得するメソッド。
     * 
     * @param gdialog ダイアログボックス
     */
    private void collectGridSettings(GridDialog gdialog) {
        // Without a current diagram view the dialog keeps whatever options it already had.
        DiagramView diagramView = AppContext.applicationContext.getCurrentDiagramView();
        if (diagramView == null) {
            return;
        }

        DiagramElementView[] temp = {diagramView.getViewer()};
        if (temp.length <= 0) {
            return;
        }

        if (!(temp[0] instanceof GridDiagramElement)) {
            return;
        }

        GridDiagramElement diagramElement = (GridDiagramElement) temp[0];
        DiagramViewElement diagramViewElement = diagramElement.getViewElement();
        DiagramViewInfo info = diagramElement.getDiagramViewInfo();
        GridSettings settings = diagramViewElement.getGridSettings();

        Map map = new HashMap();
        map.put("grid.diagram_visibility", info.isGridMode());
        // Intervals are truncated for display: 12.7 is shown as 12.
        map.put("grid.interval_x", new Integer((int) settings.getGridIntervalX()));
        map.put("grid.interval_y", new Integer((int) settings.getGridIntervalY()));
        map.put("grid.color", settings.getGridColor());

        gdialog.setOptions(map);
    }

}
