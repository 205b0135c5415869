/*
 * Creates a mind-map topic under a parent topic and puts an image file on it, as one transaction
 * on the current project's entity store. Two nested commands do the work, first topic creation and
 * then image editing. Each has its own transaction switched off, so both changes commit or abort
 * together. The created topic is kept in a field, and any exception aborts the transaction and is
 * reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateTopicWithImageCommand extends BaseCommand {

	private File imageFile = null;

	private UMindMapDiagram diagram;

	private IMMTopicPresentation parentTopic;

	private IMMTopicPresentation createdTopic = null;

	@Override
	public void execute() {
		EntityStore doc = AppContext.projectManager
				.getCurrentProject().doc;
		try {
			doc.beginTransaction();
			createdTopic = createTopic();
			// The image command targets the topic created on the line above, so this must run
			// after createTopic.
			attachImage(createdTopic);
			doc.commitTransaction();
		} catch (BadTransactionException e) {
			ErrorReporter.showException(e);
			doc.abortTransaction();
		} catch (Exception e) {
			doc.abortTransaction();
			ErrorReporter.showException(e);
		}
	}

	private IMMTopicPresentation createTopic() {
		CreateMMTopicCommand command = new CreateMMTopicCommand();
		command.setParentTopic(parentTopic);
		command.setDiagram(diagram);
		command.setUseTransaction(false);
		executeCommand(command);
		return command
				.getCreatedTopic();
	}

	private void attachImage(
			IMMTopicPresentation topic) {
		EditMMImageCommand command = new EditMMImageCommand();
		command.setImageFile(imageFile);
		// The setter takes an array of targets; wrapping the single new topic means only that
		// topic receives the image.
		command.setTargets(new IUPresentation[] { topic });
		command.setUseTransaction(false);
		executeCommand(command);
	}

	public void setDiagram(UMindMapDiagram diagram) {
		this.diagram = diagram;
	}

	public void setParentTopic(
			IMMTopicPresentation parent) {
		this.parentTopic = parent;
	}

	public void setImageFile(File file) {
		this.imageFile = file;
	}
}
