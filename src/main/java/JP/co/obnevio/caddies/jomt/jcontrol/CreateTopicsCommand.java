/*
 * Turns multi-line text into a tree of mind-map topics on the current diagram view. The text is
 * split into lines, and buildTopics makes one topic per line, choosing its parent from leading
 * spaces or tabs and falling back to the first selected topic. Inside one transaction, execute
 * adds each topic to the store and diagram, plus an edge for each child, then runs layout and
 * commits. It then selects the new topics, refreshes the editor and scrolls to the previously
 * selected topic. Lines left with no parent become floating topics placed from the point given to
 * setLocation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.EditorPane;

public class CreateTopicsCommand extends BaseCommand {

	private String topicsText = null;

	private Pnt2d location;

	@Override
	public void setArgument(String topicsText) {
		this.topicsText = topicsText;
	}

	public void setLocation(Pnt2d point) {
		this.location = point;
	}

	@Override
	public void execute() {
		EntityStore doc = AppContext.projectManager
				.getCurrentProject().doc;

		// Empty or unset text, no current view, or a non-mind-map diagram each make execute return
		// before any transaction is opened.
		if (topicsText == null || topicsText.equals("")) {
			return;
		}

		DiagramView view = AppContext.applicationContext
				.getCurrentDiagramView();
		if (view == null) {
			return;
		}
		UDiagram diagram = view.getDiagram();
		if (!ModelKindUtil.isMindMapDiagram(diagram)) {
			return;
		}

		// This is read before the transaction starts. When no topic is selected, findSelectedTopic
		// clears the view's selection. Its result becomes the parent for unindented lines and the
		// scroll target afterwards.
		IMMTopicPresentation selectedTopic = findSelectedTopic();

		UMindMapDiagram mindMapDiagram = (UMindMapDiagram) diagram;
		// Counts floating topics to space them 100 units apart: with location (50, 20) the first
		// lands at (50, 20) and the second at (50, 120). location must be set whenever some line
		// ends up without a parent.
		int rootIndex = 0;
		try {
			doc.beginTransaction();
			SimpleUmlUtil.setEntityStore(doc);
			List createdTopicNodeList = buildTopics(JomtUtilities2
					.splitStringByReturnMark(topicsText), mindMapDiagram,
					selectedTopic);
			// Nodes are in line order, and parents come only from earlier lines or the selected
			// topic, so every parent is already on the diagram when its child is attached.
			for (int i = 0; i < createdTopicNodeList.size(); i++) {
				SimpleDiagram simpleDiagram = (SimpleDiagram) SimpleUmlUtil
						.getSimpleUml(mindMapDiagram);
				IMMTopicPresentation topic = ((TopicNode) createdTopicNodeList.get(i))
						.getTopic();
				IMMTopicPresentation parent = topic
						.getParent();
				doc.add(topic);
				simpleDiagram.addPresentation(topic, null);
				if (parent == null) {
					// top-level lines become floating topics stacked downwards from the location
					topic.setLocation(new Pnt2d(location.x, location.y + rootIndex++
							* 100.0));
					topic.setPosition("center");
					mindMapDiagram.addFloatingTopic(topic);
				} else {
					parent.addChildren(topic);

					// Children of the top topic alternate sides when the root's map structure is
					// "left_and_right": child indexes 0, 2 and 4 go left, and 1 and 3 go right.
					// With any other structure they all go right. Deeper topics take their
					// parent's side.
					if (parent.isTop()) {
						int index = parent.getChildren().indexOf(topic);
						String structure = MMStyleUtil.getMapStructure(mindMapDiagram
								.getRoot());
						if (index % 2 == 0
								&& structure.equals("left_and_right")) {
							topic.setPosition("left");
						} else {
							topic.setPosition("right");
						}
					} else {
						topic.setPosition(parent.getPosition());
					}
					IMMEdgePresentation edge = new MMEdgePresentation();
					edge.setDiagram(diagram);
					edge.setParentTopic(parent);
					topic.setEdge(edge);
					// The new topic receives the parent's depth value unchanged.
					topic.setDepth(parent.getDepth());
					doc.add(edge);
					simpleDiagram.addPresentation(edge, null);
				}
			}
			// Layout runs while the transaction is still open, so any changes it makes commit or
			// abort together with the new topics.
			mindMapDiagram.startLayout();
			doc.commitTransaction();

			// In batch mode the view is not activated, but the selection and editor refresh below
			// still run.
			if (!AppContext.isBatchMode()) {
				view.activate();
			}
			view.clearSelection();
			for (int i = 0; i < createdTopicNodeList.size(); i++) {
				IMMTopicPresentation topic = ((TopicNode) createdTopicNodeList
						.get(i)).getTopic();
				view.addSelection(topic);
			}
			EditorPane resetter = view.getEditor();
			resetter.clear();
			resetter.update();
			resetter.validate();
			resetter.repaint();
			// Scrolls to the topic selected before the command, not to the new topics; nothing
			// scrolls when no topic was selected.
			centerOnTopic(selectedTopic);
		} catch (UMLSemanticsException e) {
			ErrorReporter.showError("uml", e
					.getMessage());
			doc.abortTransaction();
		} catch (BadTransactionException e) {
			ErrorReporter.showException(e);
			doc.abortTransaction();
		} catch (IllegalModelTypeException e) {
			logger.error("error has occurred.", e);
			doc.abortTransaction();
		} catch (Exception e) {
			doc.abortTransaction();
			ErrorReporter.showException(e);
		}
	}

	/**
	 * Strips one leading character per pass, so each space and each tab counts as one level: "\t
	 * x" has indent 3 and "x" has indent 0.
	 */
	private int countIndent(String str) {
		int cnt = 0;
		while (str != null && startsWithIndent(str)) {
			str = stripIndent(str);
			cnt++;
		}
		return cnt;
	}

	/**
	 * Returns the first selected presentation that is a topic. If the view or diagram is
	 * unsuitable it returns null. If nothing selected is a topic, it also clears the selection
	 * before returning null.
	 */
	private IMMTopicPresentation findSelectedTopic() {
		DiagramView view = AppContext.applicationContext
				.getCurrentDiagramView();
		if (view == null) {
			return null;
		}
		UDiagram diagram = view.getDiagram();
		if (!ModelKindUtil.isMindMapDiagram(diagram)) {
			return null;
		}
		UMindMapDiagram mindDiagram = (UMindMapDiagram) diagram;
		UPresentation[] sels = view.getSelectedPresentations();
		for (int i = 0; i < sels.length; i++) {
			if (sels[i] instanceof IMMTopicPresentation) {
				return (IMMTopicPresentation) sels[i];
			}
		}
		view.clearSelection();
		return null;
	}

	private void centerOnTopic(IMMTopicPresentation topic) {
		DiagramView view = AppContext.applicationContext
				.getCurrentDiagramView();
		if (topic == null || view == null) {
			return;
		}
		double wx = view.getCoordinateConverter().toViewX(
				topic.getCenterX());
		double wy = view.getCoordinateConverter().toViewY(
				topic.getCenterY());
		PresentationScroller ctrl = new PresentationScroller(view);
		ctrl.scrollTo(new IUPresentation[] { topic }, wx, wy);
	}

	private boolean startsWithIndent(String str) {
		return str.startsWith(" ") || str.startsWith("\t");
	}

	private String stripIndent(String str) {
		if (str.startsWith(" ")) {
			return str.substring(" ".length());
		}
		if (str.startsWith("\t")) {
			return str.substring("\t".length());
		}
		return str;
	}

	/**
	 * Creates one topic per line, not yet in the store or diagram, with its parent and text set.
	 * For lines "A", " B", " C" and "D", both B and C get A as parent, while A and D get the
	 * selected topic, or null when none is selected.
	 */
	private List buildTopics(String[] topicTokens, UMindMapDiagram diagram,
			IMMTopicPresentation selected) {
		List createdTopicNodeList = new ArrayList();
		for (int i = 0; i < topicTokens.length; i++) {
			String str = topicTokens[i];
			int indent = countIndent(str);
			String topicStr = trimIndent(str);
			IMMTopicPresentation topic = new MMTopicPresentation();
			IMMTopicPresentation parent = findParentTopic(createdTopicNodeList,
					indent);
			if (parent == null) {
				parent = selected;
			}
			topic.setParent(parent);
			topic.setDiagram(diagram);
			topic.setText(topicStr);
			createdTopicNodeList.add(new TopicNode(this, topic, indent));
		}
		return createdTopicNodeList;
	}

	// the parent is the nearest preceding topic with a smaller indent
	private IMMTopicPresentation findParentTopic(List createdTopicNodeList,
			int parentLevel) {
		if (createdTopicNodeList == null) {
			return null;
		}
		for (int i = createdTopicNodeList.size() - 1; i >= 0; i--) {
			TopicNode node = (TopicNode) createdTopicNodeList.get(i);
			// A line with indent 0 never finds a parent here, because no level is below 0, so it
			// always falls back to the selected topic.
			if (node.getIndentLevel() < parentLevel) {
				return node.getTopic();
			}
		}
		return null;
	}

	/**
	 * Strips the same leading spaces and tabs that countIndent counted. Trailing whitespace stays
	 * in the topic text.
	 */
	private String trimIndent(String str) {
		while (startsWithIndent(str)) {
			str = stripIndent(str);
		}
		return str.equals("") ? "" : str;
	}

	private static final Logger logger = LoggerFactory.getLogger(CreateTopicsCommand.class);
}
