/*
 * Reuses the project-based thumbnail command unchanged, except that it requests the Related view
 * mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ThumbnailViewMode;

public class ShowRelatedDiagramThumbnailFromProjectCommand extends
                                                        ShowDiagramThumbnailFromProjectCommand {

    @Override
	protected ThumbnailViewMode getThumbnailMode() {
        return ThumbnailViewMode.Related;
    }
}
