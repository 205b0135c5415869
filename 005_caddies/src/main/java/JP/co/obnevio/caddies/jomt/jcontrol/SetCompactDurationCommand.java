/*
 * Sets the duration compact pattern of the timing diagram in the current diagram view, taking the
 * pattern from a constant name passed as the argument. execute does nothing unless the view holds
 * a UTimingDiagram in compact mode and the name matched a constant. When it proceeds, it writes
 * the pattern through the diagram's SimpleTimingDiagram wrapper and flags every lifeline
 * presentation as changed, all inside one store transaction.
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
	public void setArgument(String argument) {
		// An argument that is not exactly the name of a DurationCompactPattern constant leaves
		// pattern null, which turns execute into a no-op.
		pattern =
			Enums.getIfPresent(
				DurationCompactPattern.class,
				argument).orNull();
	}

	@Override
	public void execute() {
		final EntityStore store = AppContext.projectManager.getCurrentProject().doc;
		final DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
		if (!(view.getDiagram() instanceof UTimingDiagram) || pattern == null) {
			return;
		}
		UTimingDiagram diagram = (UTimingDiagram) view.getDiagram();
		if (!diagram.isCompactMode()) {
			return;
		}
		try {
			try {
				store.beginTransaction();
				SimpleTimingDiagram simpleDiagram =
					(SimpleTimingDiagram) SimpleUmlUtil.getSimpleUml(diagram);
				simpleDiagram.setDurationCompactPattern(pattern);
				for (ILifelinePresentation ll : (List<ILifelinePresentation>) diagram
					.getLifelinePresentations()) {
					ll.setChanged();
				}
				store.commitTransaction();
			} catch (BadTransactionException e) {
				ErrorReporter.showException(e);
				store.abortTransaction();
			} catch (Exception e) {
				store.abortTransaction();
				throw e;
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}
}
