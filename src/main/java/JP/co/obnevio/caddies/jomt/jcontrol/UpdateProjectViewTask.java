package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * Shows the open project again in the main window when run, after its referred models were
 * merged: the project tree is reloaded, the open diagrams are redrawn and the editor tabs are
 * updated.
 */
class UpdateProjectViewTask implements Runnable {

    final UpdateReferedModelsCommand command;

    final Project project;

    UpdateProjectViewTask(UpdateReferedModelsCommand command, Project project) {
        this.command = command;
        this.project = project;
    }

    @Override
    public void run() {
        ProjectRefreshTask.refreshViews(project);
    }
}
