package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;

import java.util.Iterator;

/**
 * Shows the project again in the main window when run, after its referred files information was
 * cleared: the project tree is reloaded from the project's store, the open diagrams are redrawn
 * and the editor tabs are updated. Does nothing without a main window or when the project is
 * closed.
 */
class ProjectRefreshTask implements Runnable {
        final ClearReferenceModelInformationCommand command;

        final Project project;

        ProjectRefreshTask(ClearReferenceModelInformationCommand command, Project project) {
            this.command = command;
            this.project = project;
        }

        @Override
        public void run() {
            refreshViews(project);
        }

        /**
         * Reloads the project tree from the project's store, redraws the open diagrams and updates
         * the editor tabs.
         */
        static void refreshViews(Project project) {
            if (AppContext.applicationContext == null || project == null || project.doc == null) {
                return;
            }
            ProjectView view = AppContext.applicationContext.getProjectView();
            if (view != null) {
                view.reload(project.doc);
            }
            for (Iterator it = AppContext.applicationContext.getOpenEditors().iterator(); it.hasNext();) {
                Object editor = it.next();
                if (editor instanceof DiagramView) {
                    ((DiagramView) editor).refreshContents();
                }
            }
            AppContext.applicationContext.updateEditors();
        }
    }
