/*
 * Chooses and installs a drop handler when a diagram editor is opened. A type-specific
 * DiagramDnDMode is created from the diagram's class or type string and installed on the view; if
 * none fits, a FileDnDMode goes on the canvas so that project files can still be dropped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.DiagramCanvas;

/**
 * 図エディタのドラッグアンドドロップの設定 (製品の設定 jude.set_dnd_mode_util で名前を引かれ、
 * 図エディタを開くときに呼ばれます)。構造ツリーのモデル要素を落とせる図 (クラス図、ユースケース図、
 * コンポーネント図、配置図、ステートチャート図、タイミング図、マインドマップ図) には図の種類の DiagramDnDMode を付けます。
 * どの図でも、キャンバスにプロジェクトファイルを落とすと、メインウィンドウと同じくそのプロジェクトを開きます。
 */
public class DnDModeUtil {

    /**
     * @param view ドロップを受け付ける図エディタ (キャンバスがまだ無ければ何もしません)
     */
    public void setDnDMode(DiagramView view) {
        // A view without a canvas gets no drop handling.
        DiagramCanvas canvas = view.getCanvas();
        if (canvas == null) {
            return;
        }
        DiagramDnDMode mode = createMode(view.getDiagram());
        if (mode != null) {
            mode.install(view);
        } else {
            new FileDnDMode().install(canvas);
        }
    }

    /**
     * diagram must not be null, because its type is read before any check.
     */
    private static DiagramDnDMode createMode(UDiagram diagram) {
        String type = diagram.getDiagramType();
        // The order matters: a timing diagram is matched by class first, and an activity diagram
        // is left out of the state chart branch even though it is a UStateChartDiagram.
        if (diagram instanceof UTimingDiagram) {
            return new TimingDiagramDndMode();
        } else if (diagram instanceof UStateChartDiagram && !(diagram instanceof UActivityDiagram)) {
            return new StateChartDiagramDnDMode();
        } else if ("Deployment Diagram".equals(type)) {
            return new DeploymentDiagramDnDMode();
        } else if ("Class Diagram".equals(type) || "UseCase Diagram".equals(type) || "Component Diagram".equals(type)) {
            return new DiagramDnDMode();
        } else if (diagram instanceof UMindMapDiagram) {
            return new MindMapDiagramDnDMode();
        }
        return null;
    }
}
