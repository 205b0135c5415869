/*
 * Writes new text into a text presentation inside one transaction of the current project's store.
 * The text and the target come from the setters or, when either is missing, from the selected
 * element of the current diagram view after its in-place editing has been finished. Unchanged text
 * and mind map topics of read-only diagrams end the command with no change, and an empty topic
 * name is reported as an error. For the root topic, the diagram's name follows the text when the
 * synchronize preference is on. Failures in the transaction abort it and clear the flag read by
 * isSucceeded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.SelectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 *Changes the text of a text presentation.
 */
public class ModifyTextCommand extends BaseCommand {

	/**
	 * Both fields stay set after execute, including values taken from the selection, so a later
	 * execute on this instance reuses them.
	 */
	private String text;
	private ITextPresentation textPresentation;

	private boolean succeeded = true;

	/**
	 *Sets the text attribute of the ModifyTextCommand object
	 *
	 *@param  text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 *Sets the textPresentation attribute of the ModifyTextCommand object
	 *
	 *@param  textPresentation
	 */
	public void setTextPresentation(ITextPresentation textPresentation) {
		this.textPresentation = textPresentation;
	}
	public boolean isSucceeded() {
		return succeeded;
	}
	@Override
	public void execute() {
		JomtEntityStore doc =
			AppContext.projectManager.getCurrentProject().doc;
		try {
			DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
			// Called before anything is read, so an edit in progress is closed before the text
			// editor's content is taken below.
			view.getSelectionManager().finishEditing();
			if (text == null || textPresentation == null) {
				SelectableElement selectedFigure = view.getSelectedElement();
				if (selectedFigure == null) {
					return;
				}
				// This replaces text set through setText whenever the presentation was not also
				// set.
				text = selectedFigure.getTextEditor().getText();
				PresentationHolder ph =
					(PresentationHolder) selectedFigure.getModel();
				IUPresentation presentation = ph.getPresentation();
				if (!(presentation instanceof ITextPresentation)) {
					return;
				}
				textPresentation = (ITextPresentation) presentation;
			}
			if (text == null || textPresentation == null) {
				return;
			}
			// text is unchanged
			if (text.equals(textPresentation.getText())) {
				return;
			}
			// a mind map topic must not get an empty name
			if (textPresentation instanceof IMMTopicPresentation) {
				// The empty-name check runs before the read-only check, so a blank topic name is
				// reported even on a read-only diagram.
				if (text.trim().equals("")) {
					ErrorReporter.showError("uml",
					"model_element_no_name_error.message");
					succeeded = false;
					return;
				}
			}
			/* an MMTopic of a read-only diagram cannot be edited */
			if (textPresentation instanceof IMMTopicPresentation
				&& textPresentation.getDiagram()
				.isReadOnly()) {
				return;
			}
			try {
				doc.beginTransaction();
				textPresentation.setText(text);
				if (textPresentation instanceof IMMTopicPresentation) {
					boolean isSyncMode =
						AppContext.preferences.getBoolean(
							  "basic.synchronize_root_with_mindmap");
					// Only a root topic with the preference on renames the diagram itself, inside
					// the same transaction, and then checks its namespace.
					if (((IMMTopicPresentation) textPresentation).isRoot()
						&& isSyncMode) {
						SimpleUmlUtil.getSimpleUml(
							  textPresentation.getDiagram()).setName(text);

						// Any exception from here, such as a failed cast, reaches the generic
						// handler, which aborts the transaction and rethrows.
						this.ensureNamespaceWellFormed((ILabelPresentation) textPresentation);
					}
				}
				doc.endTransaction();
				// Repainting happens after the commit, so it shows the stored text; a failed
				// transaction skips it.
				if (textPresentation instanceof IMMTopicPresentation) {
					this.repaintMindMapTopic(
						  (IMMTopicPresentation) textPresentation);
				}
			} catch (UMLSemanticsException ex) {
				ErrorReporter.showError("uml", ex.getMessage());
				doc.abortTransaction();
				succeeded = false;
				return;
			} catch (BadTransactionException ex) {
				ErrorReporter.showException(ex);
				doc.abortTransaction();
				succeeded = false;
				return;
			} catch (Exception ex) {
				doc.abortTransaction();
				succeeded = false;
				// The outer handler shows it; that handler also catches failures raised before any
				// transaction began, such as from the view lookup.
				throw ex;
			}
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 *Refreshes the given mind map topic in the active diagram view.
	 *
	 *@param  topic         
	 */
	private void repaintMindMapTopic(IMMTopicPresentation topic) {
		// A missing application context or view makes this skip refreshing instead of failing.
		DiagramView active =
			AppContext.applicationContext == null
				? null
				: AppContext.applicationContext.getCurrentDiagramView();
		if (topic == null
			|| active == null) {
			return;
		}
		// The refresher takes an array, so the single topic is wrapped in one.
		IUPresentation[] covered = {topic};
		new JP.co.obnevio.caddies.jomt.jview.PresentationRefresher(
			  active).refresh(
			  covered);
	}
	/**
	 *Checks the namespace of the presentation's diagram for well-formedness.
	 *
	 */
	private void ensureNamespaceWellFormed(ILabelPresentation labelPresentation) {
		UNamespace namespace = labelPresentation.getDiagram().getNamespace();
		// A diagram without a namespace is skipped.
		if (namespace != null) {
			namespace.ensureWellFormed();
		}
	}
}
