/*
 * Runs a model correction as one guarded step. execute() binds SimpleUml to the project's store,
 * switches the screen to the current diagram's screen state and clears the entity-store snapshot.
 * It then calls the subclass's correct() inside an optional transaction and afterwards restores
 * the snapshot, the auto-save pause state and the screen. Subclasses implement only correct() and
 * may use the helpers to remove elements or repair presentation links. Success sets status 0; any
 * exception is reported and sets status 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.StoreSnapshot;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.awt.GraphicsEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ScreenContext;
import unnamed.ScreenState;

/**
 * モデルを補正するコマンドの基礎クラスです。
 *
 */
public abstract class CorrectModelCommand extends BaseCommand {

	private static final Logger logger =
			LoggerFactory.getLogger( CorrectModelCommand.class );

	/**
	 * Cleared only by setArgument("false"); when it is false, the store's auto update is switched
	 * off after a successful correction.
	 */
	private boolean saveEnabled = true;
	/**
	 * Taken from the project manager when the command is constructed; setProject can replace it
	 * before execute() runs.
	 */
	protected Project project =
			(AppContext.projectManager != null) ? AppContext.projectManager.getCurrentProject() : null;

	/**
	 * 設定されたプロジェクトをセットします。
	 * @param p Project
	 */
	public void setProject(Project p) {
		project = p;
	}

	@Override
	public void setArgument(String p) {
		// The match ignores case; any other value, or null, leaves saving enabled.
		if (p != null && p.equalsIgnoreCase("false")) {
			saveEnabled = false;
		}
	}

	@Override
	public void execute() {

		if (project == null) {
			logger.warn("CorrectModelCommand: project == null");
			return;
		}
		JomtEntityStore doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		ScreenContext screen = null;
		ScreenState state = null;
		// Without a display, a view manager or an open diagram, the screen state is neither switched
		// nor restored.
		if (!GraphicsEnvironment.isHeadless() &&
				AppContext.applicationContext != null &&
				AppContext.applicationContext.getViewManager() != null &&
				AppContext.applicationContext.getCurrentDiagramView() != null) {
			screen = AppContext.applicationContext.getViewManager().getScreen();
			state = screen.saveState();
			screen.apply(AppContext.applicationContext.getCurrentDiagramView().getScreenState());
		}

		// The snapshot is held aside while correct() runs and is put back in the outer finally,
		// even when correct() fails.
		StoreSnapshot snapshot = EntityStore.takeSnapshot();
		setStatus(0);
		try {
			// The pause state is saved here and restored in the finally; in between, it is forced
			// on just before the commit.
			boolean paused = AutoSavePrjSeqCommand.isAutoSavePaused();
			try {
				if (useTransaction) {
					doc.beginTransaction();
				}
				EntityStore.setSnapshot((StoreSnapshot) null);
				correct();
				if (useTransaction) {
					AutoSavePrjSeqCommand.setAutoSavePaused(true);
					doc.commitTransaction();
				}
				// Undo history is cleared after the correction, so the user cannot undo back into
				// the uncorrected model.
				project.clearAllUndoableEdit();
				if (!saveEnabled) {
					doc.setAutoUpdate(false);
				}
			} catch (Exception e) {
				// On failure the transaction, if one was begun, is aborted so the partial
				// correction is not committed.
				if (useTransaction) {
					doc.abortTransaction();
				}
				ErrorReporter.showException(e);
				setStatus(1);
			} finally {
				AutoSavePrjSeqCommand.setAutoSavePaused(paused);
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
			setStatus(1);
		} finally {
			EntityStore.setSnapshot(snapshot);
		}
		// screen is non-null only when the screen state was switched above, so only then is the
		// saved state restored.
		if (!GraphicsEnvironment.isHeadless() && screen != null) {
			screen.apply(state);
		}
	}

	/**
	 * モデルの補正を行います。
	 * @throws IllegalModelTypeException 変換されたエンティティの型が不正の場合
	 */
	protected abstract void correct()
			throws IllegalModelTypeException;

	/**
	 * Elementを削除します。
	 */
	protected void removeElement(UElement element) {
		SimpleUmlUtil.getSimpleUml(element).remove();
	}

	/**
	 * モデルの図要素の参照を作り直す。別のモデルを指す図要素はモデルの一覧から外し、
	 * モデルを持たない図要素はこのモデルを指すようにする。
	 *
	 * @param element モデル
	 */
	protected void correctModelReference(UModelElement element) {
		// The presentations are copied to an array because removePresentation changes the list
		// while the loop runs. Example: with p1 (no model), p2 (this element) and p3 (another
		// element), p1 is set to this element, p2 is kept and p3 is dropped.
		Object[] presentations = element.getPresentations().toArray();
		for (int i = 0; i < presentations.length; i++) {
			IUPresentation presentation = (IUPresentation) presentations[i];
			if (presentation.getModel() == null) {
				presentation.setModel(element);
			} else if (presentation.getModel() != element) {
				element.removePresentation(presentation);
			}
		}
	}
}
