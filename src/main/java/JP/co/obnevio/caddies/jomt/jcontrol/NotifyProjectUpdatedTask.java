package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * Shows the project again in the main window when run, after a referred project was added to it:
 * the project tree is reloaded, the open diagrams are redrawn and the editor tabs are updated.
 */
class NotifyProjectUpdatedTask implements Runnable {

    final UpdateReferedModelsCommand command;

    final Project project;

    NotifyProjectUpdatedTask(UpdateReferedModelsCommand command, Project project) {
        this.command = command;
        this.project = project;
    }

    @Override
    public void run() {
        ProjectRefreshTask.refreshViews(project);
    }
}
