/*
 * Changes how durations are drawn on a timing diagram in compact mode. setArgument maps the
 * argument to a DurationCompactPattern constant, and execute, only when the current view shows
 * such a diagram in compact mode, stores the pattern through the Simple wrapper inside a
 * transaction and marks every lifeline presentation changed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram.DurationCompactPattern;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.google.common.base.Enums;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SetCompactDurationCommand extends BaseCommand {

    private DurationCompactPattern pattern;

    @Override
    public void setArgument(final String arg) {
        // Guava's getIfPresent matches the exact constant name, case-sensitively; an unknown name
        // leaves pattern null, and execute then does nothing.
        pattern =
                Enums
                        .getIfPresent(UTimingDiagram.DurationCompactPattern.class, arg).orNull();
    }

    @Override
    public void execute() {
        EntityStore inStore = AppContext.projectManager.getCurrentProject().doc;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        // The checks run in order of diagram kind, pattern and compact mode, and each failure
        // returns silently before any transaction.
        if (!(view.getDiagram() instanceof UTimingDiagram)) {
            return;
        }
        if (pattern == null) {
            return;
        }
        UTimingDiagram diagram = (UTimingDiagram) view.getDiagram();
        if (!diagram.isCompactMode()) {
            return;
        }
        try {
            try {
                inStore.beginTransaction();
                SimpleTimingDiagram simple =
                        (SimpleTimingDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                simple.setDurationCompactPattern(pattern);
                // Every lifeline presentation is flagged as changed after the pattern is set,
                // inside the same transaction.
                for (ILifelinePresentation life : (List<ILifelinePresentation>) diagram.getLifelinePresentations()) {
                    life.setChanged();
                }
                inStore.commitTransaction();
            } catch (final BadTransactionException e) {
                ErrorReporter.showException(e);
                inStore.abortTransaction();
            } catch (final Exception e) {
                inStore.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

}
