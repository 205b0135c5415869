/*
 * Renames the text of a presentation such as an element name or label on the current diagram. A
 * caller may preset the new text and presentation; otherwise execute takes both from the current
 * element view after finishing in-place editing. Unchanged text is skipped, a blank mind-map topic
 * name is refused, and topics on read-only diagrams are left alone. The change runs in a
 * transaction on the current project's store. For a root mind-map topic with synchronization
 * enabled, the diagram is renamed too and its namespace is made well formed. After the commit a
 * renamed topic is scrolled into view, and isSucceeded reports refusals and failures.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.CanvasScroller;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 要素名・ラベルを編集するコマンドです。<br>
 *
 */
public class ModifyTextCommand extends BaseCommand {

    /** 新しいテキスト */
    private String newText;

    /** 対象プレゼンテーション */
    private ITextPresentation presentation;

    /** 処理が成功したかどうか */
    private boolean succeeded = true;

    /** 新しいテキストを設定します。 */
    public void setNewText(final String newText) {
        this.newText = newText;
    }

    /** 対象プレゼンテーションを設定します。 */
    public void setPresentation(final ITextPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * 処理が成功したかどうかを返します。<br>
     *
     * @return 処理が成功した場合は true
     */
    public boolean isSucceeded() {
        return succeeded;
    }

    /**
     * テキストを変更します。<br>
     */
    @Override
    public void execute() {
        // The store is taken before the try, so the same store is used for begin, commit and
        // abort.
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        try {
            DiagramView dv = AppContext.applicationContext.getCurrentDiagramView();
            // Editing is finished before any text is read, so the label text below is taken after
            // the in-place editor closes.
            dv.getEditController().finishEditing();

            // If either value is missing, both are replaced from the current element view; a
            // complete pair given through the setters is used as is.
            if (newText == null || presentation == null) {
                DiagramElementView l =
                        dv.getCurrentElementView();
                if (l == null) {
                    return;
                }

                newText = l.getLabel().getText();
                IUPresentation uml =
                        ((PresentationHolder) l.getHolder()).getPresentation();
                // Presentations without editable text return with succeeded still true.
                if (!(uml instanceof ITextPresentation)) {
                    return;
                }

                presentation = (ITextPresentation) uml;
            }

            if (newText == null || presentation == null) {
                return;
            }

            // Identical text opens no transaction; for example "A" to "A" does nothing.
            if (newText.equals(presentation.getText())) {
                return;
            }

            // Only mind-map topics require a non-blank name; other presentations may be set to
            // blank text.
            if (presentation instanceof IMMTopicPresentation
                    && newText.trim().equals("")) {
                ErrorReporter.showError("uml", "model_element_no_name_error.message");
                succeeded = false;
                return;
            }

            // Topics on read-only diagrams are skipped silently, and succeeded stays true.
            if (presentation instanceof IMMTopicPresentation
                    && presentation.getDiagram().isReadOnly()) {
                return;
            }

            try {
                doc.beginTransaction();
                presentation.setText(newText);

                // The root topic's name is copied to the diagram inside the same transaction, so
                // both change or neither does.
                if (presentation instanceof IMMTopicPresentation) {
                    boolean synchronize =
                            AppContext.preferences.getBoolean("basic.synchronize_root_with_mindmap");
                    IMMTopicPresentation mtp = (IMMTopicPresentation) presentation;
                    if (mtp.isRoot() && synchronize) {
                        SimpleUmlUtil.getSimpleUml(presentation.getDiagram()).setName(
                                newText);
                        ensureNamespaceWellFormed(presentation);
                    }
                }

                doc.commitTransaction();

                // 名前変更したトピックが見えるようスクロール
                if (presentation instanceof IMMTopicPresentation) {
                    // Scrolling happens only after the commit and only for topics.
                    refreshMindMapView((IMMTopicPresentation) presentation);
                }

            } catch (UMLSemanticsException ex) {
                // Semantic rule violations show their message under the "uml" resource, then abort
                // and mark failure.
                ErrorReporter.showError("uml", ex.getMessage());
                doc.abortTransaction();
                succeeded = false;

            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                doc.abortTransaction();
                succeeded = false;
            } catch (Exception ex) {
                // Any other error aborts and is rethrown so the outer catch shows it.
                doc.abortTransaction();
                succeeded = false;
                throw ex;
            } finally {
            }

        } catch (Exception ex) {
            // The outer catch also covers failures before the transaction, such as finishing the
            // edit.
            ErrorReporter.showException(ex);
        } finally {

        }
    }


    /**
     * 名前変更したトピックが見えるようにビューをスクロールします。<br>
     *
     * @param renamed 名前変更したプレゼンテーション
     */
    private void refreshMindMapView(IMMTopicPresentation renamed) {
        DiagramView dv = null;
        // The application context may be absent; then there is no view and nothing is scrolled.
        if (AppContext.applicationContext != null) {
            dv = AppContext.applicationContext.getCurrentDiagramView();
        }


        if (renamed == null || dv == null) {
            return;
        }
        // The current element view's rectangle is passed as the previous area so the scroller can
        // move from it to the renamed topic.
        Rectangle2d prevRect = CanvasScroller.elementViewRect(dv.getCoordinateConverter(), dv.getCurrentElementView());
        CanvasScroller diagramScroller = new CanvasScroller(dv);
        diagramScroller.scrollToPresentationsIn(
                new IUPresentation[] {renamed}, prevRect);

    }

    private void ensureNamespaceWellFormed(ILabelPresentation p) {
        UNamespace ns = p.getDiagram().getNamespace();
        // Diagrams without a namespace are left as they are.
        if (ns != null) {
            ns.ensureWellFormed();
        }
    }
}
