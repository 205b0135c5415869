package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ThumbnailKind;

/**
 * Uses the project-wide targets of the parent command and only switches the kind to Related.
 */
public class ShowRelatedDiagramThumbnailFromProjectCommand extends
                                                        ShowDiagramThumbnailFromProjectCommand {

    @Override
	protected ThumbnailKind getThumbnailKind() {
        return ThumbnailKind.Related;
    }
}
