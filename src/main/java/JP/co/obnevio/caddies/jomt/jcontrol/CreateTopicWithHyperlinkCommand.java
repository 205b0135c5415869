/*
 * Creates a mind-map topic under a given parent and attaches a hyperlink to it, all in one
 * transaction on the current project's entity store. The nested topic-creation command runs with
 * its own transaction switched off, so its changes join this one. The hyperlink's owner is set to
 * the new topic before the link is registered. Any exception aborts the whole transaction and is
 * reported to the user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateTopicWithHyperlinkCommand extends
		BaseCommand {
	private IMMTopicPresentation parentPresentation;
	private UMindMapDiagram diagram;
	private Hyperlink hyperlink;
	private String topicText;

	@Override
	public void execute() {
		EntityStore doc = AppContext.projectManager
				.getCurrentProject().doc;
		try {
			doc.beginTransaction();
			IMMTopicPresentation createdTopic = createTopic();
			// The owner must point at the topic just created before addHyperlink registers the
			// link, so this step has to come between createTopic and applyHyperlink.
			hyperlink.setOwner(createdTopic);
			applyHyperlink();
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
		command.setLabel(topicText);
		command.setParentTopic(parentPresentation);
		command.setDiagram(diagram);
		// Switched off so the nested command's changes join the transaction opened in execute and
		// commit or abort with the hyperlink.
		command.setUseTransaction(false);
		executeCommand(command);
		return command
				.getCreatedTopic();
	}

	private void applyHyperlink() {
		HyperlinkUtil.addHyperlink(hyperlink);
	}

	public void setParentPresentation(
			IMMTopicPresentation parentPresentation) {
		this.parentPresentation = parentPresentation;
	}

	public void setDiagram(UMindMapDiagram diagram) {
		this.diagram = diagram;
	}

	public void setHyperlink(Hyperlink hyperlink) {
		this.hyperlink = hyperlink;
	}

	public void setTopicText(String topicText) {
		this.topicText = topicText;
	}
}
