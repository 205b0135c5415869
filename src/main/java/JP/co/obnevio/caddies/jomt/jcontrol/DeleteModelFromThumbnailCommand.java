/*
 * Deletes diagrams through a DeleteFromModelCommand tagged DeleteFromThumbnail. Targets come from
 * a comma-separated list of model ids given as the argument, resolved against the current
 * project's root. If no argument was set, they come from the thumbnail dialog's selection instead.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ThumbnailDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class DeleteModelFromThumbnailCommand extends BaseCommand {
	/**
	 * Holds the diagrams resolved by setArgument; it stays empty when no argument is given.
	 */
	List diagrams;
	public DeleteModelFromThumbnailCommand() {
		diagrams = new ArrayList();
	}

	@Override
	public void execute() {
		// Targets are the diagrams named by the argument, if one was given, else the diagrams
		// selected in the thumbnail manager when execute runs.
		List selectedItems = argument != null ? diagrams
				: ThumbnailDialog.getInstance().getSelectedDiagrams();
		DeleteFromModelCommand theCommand = new DeleteFromModelCommand();
		theCommand.setArgument("DeleteFromThumbnail");
		theCommand.setTargetElements(selectedItems);
		executeCommand(theCommand);
	}

	@Override
	public void setArgument(String parameter) {
		super.setArgument(parameter);
		String[] modelIDs = parameter.split(",");
		EntityStore model = AppContext.projectManager.getCurrentProject().doc;
		for(String modelID : modelIDs) {
			IExObservable diagam = ModelUtil.findElementById(model.getRoot(), modelID);
			// Ids that resolve to nothing, or to an element that is not a diagram, are skipped.
			// For example, "a,b" where only a names a diagram yields one entry.
			if(diagam instanceof UDiagram) {
				diagrams.add((UDiagram) diagam);
			}
		}
	}
}
