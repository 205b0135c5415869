/*
 * Creates a fork pseudostate and names it from a configured label chosen by diagram type, numbered
 * by the project's fork counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;
import com.fenralia.judebiz.model.BizDiagramUtil;

/**
 * 
 * フォーク作成コマンドクラス<br>
 * 
 */
public class CreateForkCommand extends CreatePseudoStateCommand {
    /**
     * フォークを作成し、図の種類に応じた名前を付ける<br>
     * 
     * @param store データストア
     * @return 作成したノード
     */
    @Override
    protected UPseudostate createPseudostate(EntityStore store) {
        SimplePseudoState uPseudoState = new SimplePseudoState(store);
        UPseudostate node = uPseudoState.createFork();
        String forkName;
        // Activity diagrams get the flowchart label when the diagram is a business diagram and the
        // plain fork label otherwise; any other diagram type gets the pseudostate label. All three
        // branches read and then increase the same project counter, so forks on different diagram
        // kinds take consecutive numbers from one sequence.
        if ("Activity Diagram".equals(diagram.getDiagramType())) {
            if (BizDiagramUtil.isBizDiagram(diagram)) {
                forkName = SystemSettings.getInstance().getString("uml.fork_flowchart.label")
                        + (AppContext.projectManager.getCurrentProject().forkNum++);
            } else {
                forkName = SystemSettings.getInstance().getString("uml.fork.label")
                        + (AppContext.projectManager.getCurrentProject().forkNum++);
            }
        } else {
            forkName = SystemSettings.getInstance().getString("uml.fork_pseudo_state.label")
                    + (AppContext.projectManager.getCurrentProject().forkNum++);
        }
        uPseudoState.setName(forkName);
        return node;
    }
    /**
     * 作成後の処理。フォークでは何もしない<br>
     */
    protected void afterCreate() {
    }
}
