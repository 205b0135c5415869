/*
 * Collects the model elements behind the presentations selected in the current diagram view and
 * offers them as targets for a Related thumbnail view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ThumbnailViewMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ShowRelatedDiagramThumbnailFromDiagramCommand extends
                                                           AbstractShowDiagramThumbnailCommand {

    @Override
	protected Collection getElements() {
		DiagramView dv = null;
		// A null application context and a missing diagram view both give an empty list instead of
		// an error.
		if (AppContext.applicationContext != null) {
			dv = AppContext.applicationContext.getCurrentDiagramView();
		}

		if (dv == null) {
			return Collections.emptyList();
		}

		// Each selected presentation is resolved to a model, and null results are dropped.
		return Stream.of(dv.getSelectedPresentations())
			.map(this::resolveModel)
			.filter(it -> it != null)
			.collect(Collectors.toList());
	}

    private UModelElement resolveModel(IUPresentation presentation) {
		// A topic presentation on a traceability map resolves to its traceability map model; every
		// other presentation resolves to getModel.
		if (presentation instanceof IMMTopicPresentation &&
			ModelKindUtil.isTraceabilityMap(presentation.getDiagram())) {
			return ((IMMTopicPresentation) presentation).getTraceabilityMapModel();
		}

		return presentation.getModel();
	}

    @Override
	protected ThumbnailViewMode getThumbnailMode() {
        return ThumbnailViewMode.Related;
    }
}
