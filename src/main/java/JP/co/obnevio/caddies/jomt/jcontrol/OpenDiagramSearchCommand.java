/*
 * Shows the search panel of the current diagram view and fills its keyword with the name of a
 * selected element. Selected figures are replaced by their owning element, and only selected
 * diagram element views, links and nodes are considered. The first of these whose name is neither
 * empty nor a single space ends the scan. The command returns early without an application
 * context, for edition "J", or without a current diagram view, and reports any exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.jomt.jviewElement.LinkElement;
import JP.co.obnevio.caddies.jomt.jviewElement.NodeElement;
import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DiagramElement;
import unnamed.PathFigure;
import unnamed.PolylineFigure;
import unnamed.RectFigure;

/**
 * 選択中の要素名でダイアグラム検索を開くコマンドクラス
 *
 */
public class OpenDiagramSearchCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            if (AppContext.applicationContext == null || SystemSettings.getEdition().equals("J")) {
                return;
            }
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view == null) {
                return;
            }
            // The panel is shown before the scan, so it opens even when nothing selected yields a
            // name.
            view.setSearchVisible(true);
            List list = view.getEditor().getSelectedElements();
            String name = "";

            for (Object oo : list) {
                // 選択された図形の場合は所有する要素を対象にする
                if (oo instanceof RectFigure) {
                    if (((RectFigure) oo).isSelected()) {
                        oo = ((DiagramElement) oo).getOwner();
                    }
                } else if (oo instanceof PathFigure) {
                    if (((PathFigure) oo).isSelected()) {
                        oo = ((DiagramElement) oo).getOwner();
                    }
                } else if (oo instanceof PolylineFigure) {
                    if (((PolylineFigure) oo).isSelected()) {
                        oo = ((DiagramElement) oo).getOwner();
                    }
                }

                // Passes only when the object is a selected DiagramElementView, LinkElement or
                // NodeElement; anything else is skipped.
                if (!(oo instanceof DiagramElementView) || !((DiagramElement) oo).isSelected()) {
                    if (!(oo instanceof LinkElement) || !((DiagramElement) oo).isSelected()) {
                        if (!(oo instanceof NodeElement) || !((DiagramElement) oo).isSelected()) {
                            continue;
                        }
                    }
                }
                name = ElementNameUtil.getName(oo, true);
                // A single-space name does not end the scan but stays in name if no later element
                // replaces it, so it can still become the keyword.
                if (!"".equals(name) && !" ".equals(name)) {
                    break;
                }
            }

            // When no element produced a name, the existing keyword is left unchanged.
            if (!"".equals(name)) {
                view.setSearchKeyword(name);
            }
        } catch (BadTransactionException e) {
            ErrorReporter.showException(e);
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
}
