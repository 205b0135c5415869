/*
 * Gives the parent mind-map template command the diagram of the active editor. With no application
 * context, no editor, or a diagram of another kind, it gives null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

/**
 * 開いているマインドマップ図にスタイルのテンプレートを当てるコマンド。
 */
public class ApplyTemplateFromDgmCommand extends ApplyMindmapTemplateCommand {

    /**
     * 今のエディタの図を返します。エディタが無いか、マインドマップ図でなければ null。
     */
    @Override
    protected UMindMapDiagram findDiagram() {
        // The application context may be absent, for example when running without a window.
        DiagramView view = AppContext.applicationContext == null ? null
                : AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || !(view.getDiagram() instanceof UMindMapDiagram)) {
            return null;
        }
        return (UMindMapDiagram) view.getDiagram();
    }
}
