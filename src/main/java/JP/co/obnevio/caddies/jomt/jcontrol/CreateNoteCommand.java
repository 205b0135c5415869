/*
 * Adds a note to a diagram. It creates a UML comment attached to the diagram's parent element and
 * registers the given presentation in the current project's store. It then adds both to the
 * diagram, applies the default colour and the label size, and tells the note editor whether to
 * show. Callers set the presentation and the diagram, and optionally a name and the editor flag,
 * before calling execute. Work runs in a store transaction when useTransaction is set. Status 0 or
 * 1 records the outcome, while hasError and hasFailed tell a transaction error apart from other
 * failures.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ノートを作成するコマンド。指定された図にノートを追加する。
 * 
 */
public class CreateNoteCommand extends BaseCommand {

	private static final Logger logger = LoggerFactory.getLogger(CreateNoteCommand.class);

	/** 添付されたプレゼンテーション。 */
	private INotePresentation presentation = null;

	/** ノートを表示するための図。 */
	private UDiagram diagram;

	/** ノートエディタを表示するか。 */
	private boolean showAfterCreate = false;

	/** 作成されたコメント。 */
	private UComment comment;

	/** ノート名。 */
	private String noteName = null;

	/** エラー発生フラグ。 */
	private boolean hasError = false;

	/** 失敗フラグ。 */
	private boolean hasFailed = false;

	/**
	 * ノート名を設定する。
	 * 
	 * @param name
	 *            名前
	 */
	public void setNoteName(String name) {
		this.noteName = name;
	}

	/**
	 * 作成されたコメントを取得する。
	 * 
	 * @return 作成されたﾉｰﾄ
	 */
	public UComment getComment() {
		return comment;
	}

	/**
	 * プレゼンテーションを設定する。
	 * 
	 * @param p_
	 *            プレゼンテーション
	 */
	public void setPresentation(INotePresentation p_) {
		this.presentation = p_;
	}

	/**
	 * ノート作成直後にエディタを表示するかを設定する。
	 * 
	 * @param b
	 *            true:ﾉｰﾄｴﾃﾞｨﾀを表示する false:ﾉｰﾄｴﾃﾞｨﾀを表示しない
	 */
	public void setShowAfterCreate(boolean b) {
		this.showAfterCreate = b;
	}

	/**
	 * 親の図を設定する。
	 * 
	 * @param d_
	 *            図
	 */
	public void setDiagram(UDiagram d_) {
		this.diagram = d_;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * ノートを作成して、そのプロパティを設定する。
	 */
	@Override
	public void execute() {
		try {

			// The current project is not checked for null; a null project throws, and the outer
			// catch reports it.
			EntityStore store = AppContext.projectManager.getCurrentProject().doc;

			// This early return leaves the status unset and both flags false; the outer finally
			// still clears the busy state.
			if (presentation == null || store == null) {
				DebugLog.debug(
						"impossible action.  CreateNoteCommand#execute(): parameter error");
				return;
			}

			// The store is handed to SimpleUmlUtil before the Simple wrappers below are created
			// from it.
			SimpleUmlUtil.setEntityStore(store);

			try {
				try {
					// Busy is set inside the outer try, so the outer finally resets it on every
					// path.
					DiagramView.setBusy(true);
					if (useTransaction) {
						store.beginTransaction();
					}

					SimpleDiagram sdiagram = (SimpleDiagram) SimpleUmlUtil
							.getSimpleUml(diagram);

					// コメントを作成
					SimpleComment scomment = new SimpleComment(store);

					// UMLコメント。
					comment = scomment.createComment(null);

					// 図の親モデル要素にコメントを付加する
					scomment.addAnnotatedElement(sdiagram.getParent());

					// 名前を設定
					if (noteName != null) {
						// Without a name, the comment keeps whatever name createComment gave it.
						scomment.setName(noteName);
					}

					// プレゼンテーションをストアに登録する
					store.add(presentation);
					// モデルとプレゼンテーションを図に追加する
					sdiagram.addPresentation(presentation, comment);
					// 既定の色を設定する
					presentation.setDefaultColor();

					// ラベルのサイズを調整する
					resizeLabel(presentation);

					// The refresh runs before the commit, inside the same transaction.
					ElementRefresher.refresh(comment);

					if (useTransaction) {
						store.commitTransaction();
					}

					if(AppContext.noteEditor != null){

						// The editor is given the showAfterCreate flag only after the commit, and
						// only if an editor exists.
						AppContext.noteEditor.show(showAfterCreate);

					}
					// 成功
					setStatus(0);

				} catch (BadTransactionException ex) {
					logger.error("error has occurred.", ex);
					ErrorReporter.showException(ex);
					if (useTransaction) {
						store.abortTransaction();
					}
					// Only a transaction error sets hasError; an IllegalModelTypeException sets
					// status 1 but neither flag.
					hasError = true;

					setStatus(1);
				} catch (IllegalModelTypeException ex) {
					logger.error("error has occurred.", ex);
					ErrorReporter.showException(ex);
					if (useTransaction) {
						store.abortTransaction();
					}

					// 失敗
					setStatus(1);
				} catch (Exception e) {
					if (useTransaction) {
						store.abortTransaction();
					}

					setStatus(1);
					// Other exceptions are rethrown after rollback, so the outer catch reports
					// them and sets hasFailed.
					throw e;
				}
			} finally {

			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
			hasFailed = true;

			// 失敗
			setStatus(1);
		} finally {
			// The busy state is cleared on every path, including the early parameter-error return.
			DiagramView.setBusy(false);
		}

	}

	/**
	 * ラベルのサイズを調整する。
	 * 
	 * @param label
	 *            ラベル
	 */
	private void resizeLabel(ILabelPresentation label) {

		// ラベルの大きさを調整する
		LabelSizeSetting rls = new LabelSizeSetting(label);
		// A fixed size from the settings turns auto-resize off and applies that width and height.
		// Otherwise, auto-resize is turned on and the label is resized at once.
		if (rls.isFixedSize()) {
			label.setAutoResize(false);
			label.setWidth(rls.getWidth());
			label.setHeight(rls.getHeight());
		} else {
			label.setAutoResize(true);
			label.resize();
		}
	}

	/**
	 * エラー発生フラグを返す。
	 * 
	 * @return エラー発生フラグ
	 */
	public boolean hasError() {
		return hasError;
	}

	/**
	 * 失敗フラグを返す。
	 * 
	 * @return 失敗フラグ
	 */
	public boolean hasFailed() {
		return hasFailed;
	}
}
