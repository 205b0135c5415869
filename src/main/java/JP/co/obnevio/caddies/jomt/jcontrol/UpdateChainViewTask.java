package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * Shows the open project again in the main window when run, after a chain of referring projects
 * was updated: the project tree is reloaded, the open diagrams are redrawn and the editor tabs are
 * updated. Does nothing when the open project was not in the chain (project null).
 */
class UpdateChainViewTask implements Runnable {

    final UpdateReferedModelsCommand command;

    final Project project;

    UpdateChainViewTask(UpdateReferedModelsCommand command, Project project) {
        this.command = command;
        this.project = project;
    }

    @Override
    public void run() {
        ProjectRefreshTask.refreshViews(project);
    }
}
