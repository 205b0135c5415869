/*
 * Makes the stored project the current one of the project view manager, then refreshes that view;
 * setProject must be called before execute, since execute passes the field on as is.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * プロジェクトのビュー (プロジェクトビュー) を作り直す一連の操作。ClosePrjCommand がビューから外すのと対になる。
 */
public class CreateViewSeqCommand extends BaseCommand {

    private Project project;

    /**
     * @param project ビューに表示するプロジェクト
     */
    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void execute() {
        AppContext.ProjectViewManager.setCurrentProject(project);
        AppContext.ProjectViewManager.refresh();
    }
}
