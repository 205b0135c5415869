/*
 * Removes references to other project files from a model by deleting and renumbering the reference
 * tagged values on the model root. execute works on one store and one set of reference paths,
 * given through the setters or defaulting to the current store. When a list of ReferedModelEntry
 * objects is set, clearEntries takes over instead: it groups the entries by owning project file,
 * loads each non-current file, edits it and saves it back. Both paths open a transaction, strip
 * the matching jude.ref_prj.* tags, compact the remaining indices, update the count and commit.
 * For the current project, afterClear then drops undo history and read-only elements, runs an
 * optional configured hook and refreshes the views.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.ReadOnlyElementManager;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelEntry;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ClearReferenceModelInformationCommand extends BaseCommand {

	/**
	 * Store whose model is edited. When null, execute falls back to the current project's store.
	 * clearEntries overwrites it for each group because containsReference resolves paths against
	 * its file path.
	 */
	private EntityStore entityStore;

	/**
	 * Paths to clear; each must match a path the model already refers to, or execute fails.
	 */
	private String[] referencePaths;

	/**
	 * ReferedModelEntry objects; when non-empty they take precedence over entityStore and
	 * referencePaths.
	 */
	private List entries;

	/**
	 * When false, afterClear is skipped, so undo history, read-only elements, the hook and the
	 * view refresh are left as they were.
	 */
	private boolean runAfterClear = true;

	/**
	 * execute sets this false when the paths are missing, empty or not all referred to. On the
	 * entries path it ends true only if at least one group was cleared.
	 */
	public boolean succeeded = true;

	/**
	 * Set when a referenced project file is locked; clearEntries then returns before changing
	 * anything.
	 */
	private boolean locked = false;

	private static final Logger logger = LoggerFactory.getLogger(ClearReferenceModelInformationCommand.class);


	public boolean isSucceeded() {
	    return succeeded;
	}


	public boolean isLocked() {
	    return locked;
	}


	@Override
	public void execute() {

		if (entries != null && !entries.isEmpty()) {
			clearEntries();
			return;
		}

		if (entityStore == null) {
			entityStore = AppContext.projectManager.getCurrentStore();
		}

		if (entityStore == null) {
			return;
		}

		UModel model = ModelUtil.getModel(entityStore);

		if (model == null) {
			return;
		}

		// Asking for one path the model does not refer to fails the whole command; none of the
		// other paths are cleared.
		if (referencePaths == null ||
			referencePaths.length == 0 ||
			allReferencesReferred(referencePaths) == false) {
			succeeded = false;
			return;
		}

		try {
			entityStore.beginTransaction();

			SimpleModelElement modelElement;

			// The simple-UML layer is pointed at this store before the model is wrapped, so the
			// wrapper edits the store being cleared.
			SimpleUmlUtil.setEntityStore(entityStore);

			modelElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);

			// These three whole-model reference tags are dropped whichever paths are cleared; only
			// the indexed jude.ref_prj.* tags are filtered.
			modelElement.removeTaggedValue("jude.referenceModelPaths");
			modelElement.removeTaggedValue("jude.referenceModelsTimeStamp");
			modelElement.removeTaggedValue("jude.referenceModels");

			int refFileNumber = ReferModelUtil.getReferFileNumber(model);
			String[] referedPaths = ReferModelUtil.getAllReferedFilePaths(model);

			// Remove the tags of the cleared references and renumber the remaining ones
			for (int i = 0, ii = 0; i < referedPaths.length; i++) {
				// Example: the model refers to A, B and C at indices 0, 1 and 2, and B is cleared.
				// A keeps index 0 and ii becomes 1. B's three tags are removed and the count drops
				// from 3 to 2. C's tags are renamed from index 2 to index 1. A kept entry with no
				// path tag is neither renamed nor counted in ii.
				if (containsReference(referencePaths, referedPaths[i])) {
					modelElement.removeTaggedValue("jude.ref_prj.path." + i);
					modelElement.removeTaggedValue("jude.ref_prj.models." + i);
					modelElement.removeTaggedValue("jude.ref_prj.timestamp." + i);
					refFileNumber--;
				} else {
					UTaggedValue tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + i);
					if (tv != null) {
						tv.setTag(new UName("jude.ref_prj.path." + ii));
						tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.timestamp." + i);
						if (tv != null) {
							tv.setTag(new UName("jude.ref_prj.timestamp." + ii));
						}
						tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.models." + i);
						if (tv != null) {
							tv.setTag(new UName("jude.ref_prj.models." + ii));
						}
						ii++;
					}
				}
			}

			// A count of zero removes the num tag entirely instead of storing "0".
			if (refFileNumber == 0) {
				modelElement.removeTaggedValue("jude.ref_prj.num");
			} else {
				modelElement.setTaggedValue("jude.ref_prj.num",
						String.valueOf(refFileNumber));
			}

			entityStore.commitTransaction();

			if (runAfterClear) {
				afterClear(entityStore);
			}

		} catch (BadTransactionException e) {
			ErrorReporter.showException(e);
			// Any failure, including one thrown by commitTransaction, aborts the open transaction
			// and is shown through ErrorReporter.
			entityStore.abortTransaction();
		} catch (Exception e) {
			entityStore.abortTransaction();
			ErrorReporter.showException(e);
		}
	}

	/**
	 * Calls an optional hook named by the jude.do_after_clear_read_only_elements setting; an empty
	 * value means no hook. Otherwise the class is loaded, built with its no-argument constructor,
	 * and its doAfterClearReadOnlyElements(EntityStore, List) method gets the store and the
	 * removed read-only elements. Reflection failures, including exceptions thrown inside the
	 * hook, are only logged.
	 */
	private static void runAfterClearHook(EntityStore store, List list) {
		try {
			SystemSettings settings = SystemSettings.getInstance();
			String className = settings.getString("jude.do_after_clear_read_only_elements");
			if ("".equals(className)) {
				return;
			}
			Class clazz = Class.forName(className);
			if (clazz != null) {
				Method method = clazz.getMethod(
						"doAfterClearReadOnlyElements",
						new Class[] {EntityStore.class, List.class});
				method.invoke(
						clazz.newInstance(),
						new Object[] {store, list});
			}
		} catch (InstantiationException e) {
			logger.error("error has occurred.", e);
		} catch (IllegalArgumentException e) {
			logger.error("error has occurred.", e);
		} catch (IllegalAccessException e) {
			logger.error("error has occurred.", e);
		} catch (InvocationTargetException e) {
			logger.error("error has occurred.", e);
		} catch (ClassNotFoundException e) {
			logger.error("error has occurred.", e);
		} catch (SecurityException e) {
			logger.error("error has occurred.", e);
		} catch (NoSuchMethodException e) {
			logger.error("error has occurred.", e);
		}
	}

	/**
	 * Returns true when every requested path matches one that the model of entityStore refers to
	 * now. Matching goes through containsReference, so differently written paths that resolve
	 * alike count as equal. An empty request gives true, which is why execute rejects it
	 * separately.
	 */
	private boolean allReferencesReferred(String[] referencePaths) {
		String[] referredPaths = ReferModelUtil.getAllReferedFilePaths(
				ModelUtil.getModel(this.entityStore));
		for (int i = 0; i < referencePaths.length; i++) {
			if (!containsReference(referredPaths, referencePaths[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Resolves refPath and each candidate against entityStore's file path (null when no store is
	 * set). It passes both through convertForAllOsString and compares the resulting strings for
	 * exact equality.
	 */
	private boolean containsReference(final String[] paths, final String refPath) {
		String core = entityStore != null ? entityStore.getFilePath() : null;
		final String refPathAbs = JomtUtilities.convertForAllOsString(
				ReferModelUtil.resolveRefPathToAbsolute(refPath, core));
		for (int i = 0; i < paths.length; i++) {
			if (JomtUtilities.convertForAllOsString(
					ReferModelUtil.resolveRefPathToAbsolute(paths[i], core)).equals(refPathAbs)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Runs only for the project that is open, after a successful commit. Outside headless mode it
	 * clears the current project's undo history and updates the undo actions. The read-only
	 * element list is fetched before the manager is cleared and is handed to the hook, and the
	 * views are refreshed last.
	 */
	private void afterClear(EntityStore store) {

		if (!AppContext.isHeadless()) {
			AppContext.projectManager.getCurrentProject().clearAllUndoableEdit();

			if (AppContext.undoActionUpdater != null) {
				AppContext.undoActionUpdater.update();
			}
		}

		List list = ReadOnlyElementManager.getReadOnlyElements();

		ReadOnlyElementManager.clearReadOnlyElements();

		runAfterClearHook(store, list);


		refreshProject();
	}


	/**
	 * Groups entries by referenceFilePath, mapping null to "" for the current project; the TreeMap
	 * puts "" first. Every named project file is lock-checked before any edit, so one locked file
	 * stops the whole batch. Each group is then cleared as in execute. A group is skipped when its
	 * project can't be loaded, has no model, or is asked to clear paths it does not refer to.
	 */
	private void clearEntries() {
		// Group the entries by their owning project file; an empty key stands for the current project
		Map map = new TreeMap();
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			ReferedModelEntry entry = (ReferedModelEntry) it.next();
			List list = (List) map.computeIfAbsent(
					entry.referenceFilePath != null ? entry.referenceFilePath : "", key -> new ArrayList());
			list.add(entry);
		}

		// Locks are checked with file locking only outside edition "J" and when the
		// file.lock_project_file preference is on.
		boolean lockProjectFile = !SystemSettings.getEdition().equals("J") &&
			AppContext.preferences.getBoolean("file.lock_project_file");
		for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {

			String parentPath = (String) it.next();

			if (parentPath != null && !parentPath.isEmpty()) {
				// Any non-zero result sets locked and returns before any group is edited; the
				// message is shown only outside headless mode.
				if (ProjectFileLock.getInstance().check(parentPath, lockProjectFile) != 0) {
					locked = true;
					if (!AppContext.isHeadless()) {
						String filename = new File(parentPath).getName();
						ErrorReporter.showMessage("app",
							"tell_owner_locked_cannot_operate.message",
							new Object[] { filename });
					}
					return;
				}
			}
		}


		boolean isAllClear = false;
		for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();

			String key = (String) entry.getKey();
			List value = (List) entry.getValue();

			String[] refPaths = new String[value.size()];
			for (int i = 0; i < value.size(); i++) {
				refPaths[i] = ((ReferedModelEntry) value.get(i)).referenceFullName;
			}

			boolean loaded = false;
			EntityStore store;
			if (key.isEmpty()) {
				Project proj = AppContext.projectManager.getCurrentProject();
				if (proj == null || proj.doc == null) {
					continue;
				}
				store = proj.doc;
			} else {
				try {

					// Other project files are loaded from disk, and a load failure silently skips
					// that group. The file path is set on the loaded store so containsReference
					// resolves references against that file.
					Project p = ProjectLoader.load(new File(key), true);
					p.doc.setFilePath(key);
					store = p.doc;
					loaded = true;
				} catch (Exception e) {
					continue;
				}
			}

			UModel model = ModelUtil.getModel(store);

			if (model == null) {
				continue;
			}

			if (refPaths.length == 0) {
				continue;
			}

			// Both fields are overwritten for each group because allReferencesReferred and
			// containsReference read them; after the loop they hold the last group reached.
			this.entityStore = store;
			this.referencePaths = refPaths;

			if (!allReferencesReferred(referencePaths)) {
				continue;
			}

			try {
				store.beginTransaction();

				SimpleModelElement modelElement;

				SimpleUmlUtil.setEntityStore(store);

				modelElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);

				modelElement.removeTaggedValue("jude.referenceModelPaths");
				modelElement.removeTaggedValue("jude.referenceModelsTimeStamp");
				modelElement.removeTaggedValue("jude.referenceModels");

				int refFileNumber = ReferModelUtil.getReferFileNumber(model);
				String[] referedPaths = ReferModelUtil.getAllReferedFilePaths(model);

				for (int i = 0, ii = 0; i < referedPaths.length; i++) {
					if (containsReference(referencePaths, referedPaths[i])) {
						modelElement.removeTaggedValue("jude.ref_prj.path." + i);
						modelElement.removeTaggedValue("jude.ref_prj.models." + i);
						modelElement.removeTaggedValue("jude.ref_prj.timestamp." + i);
						refFileNumber--;
					} else {
						UTaggedValue tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + i);
						if (tv != null) {
							tv.setTag(new UName("jude.ref_prj.path." + ii));
							tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.timestamp." + i);
							if (tv != null) {
								tv.setTag(new UName("jude.ref_prj.timestamp." + ii));
							}
							tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.models." + i);
							if (tv != null) {
								tv.setTag(new UName("jude.ref_prj.models." + ii));
							}
							ii++;
						}
					}
				}

				if (refFileNumber == 0) {
					modelElement.removeTaggedValue("jude.ref_prj.num");
				} else {
					modelElement.setTaggedValue("jude.ref_prj.num",
							String.valueOf(refFileNumber));
				}

				store.commitTransaction();

				// Loaded files are written back to their own path. The current project is not
				// saved here and goes through afterClear instead.
				if (loaded) {
					store.save(key);
				}
				// Set by any group that succeeds, so succeeded ends true if at least one group was
				// cleared, even when others were skipped or failed.
				isAllClear = true;


				if (!loaded && runAfterClear) {
					afterClear(store);
				}

			} catch (Exception e) {
				// Failures are logged rather than shown, and an error while aborting is ignored so
				// the remaining groups still run.
				logger.error("error has occurred.", e);
				try {
					store.abortTransaction();
				} catch (Exception innerException) {
				}
			}

		}

		succeeded = isAllClear;
	}


	/**
	 * Does nothing when headless or without an applicationContext. Otherwise it refreshes the
	 * current project's view at once and queues a ProjectRefreshTask on BackgroundRunner.
	 */
	private void refreshProject() {

		final Project proj = AppContext.projectManager.getCurrentProject();

		if (AppContext.applicationContext != null) {
			if (AppContext.isHeadless() == false) {

				AppContext.viewManager.refresh(proj);

				BackgroundRunner.invokeLater(new ProjectRefreshTask(this, proj));


			}
		}
	}

	public void setEntityStore(EntityStore entityStore) {
	    this.entityStore = entityStore;
	}

	public void setReferencePaths(String[] p_referencePaths) {
	    this.referencePaths = p_referencePaths;
	}

	public void setEntries(List entries) {
	    this.entries = entries;
	}

	public void setRunAfterClear(boolean state) {
	    this.runAfterClear = state;
	}

}
