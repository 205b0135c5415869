/*
 * Implements the project accessor API over one process-wide current project: every query reads the
 * entity store of the ProjectManager singleton's current project, so most state lives in
 * AppContext and the static initializer rather than in the instance. Opening, XMI import, saving
 * and reference-model changes are wrapped in task objects that run on the Swing event dispatch
 * thread, after which the exception the task recorded is rethrown to the caller. Finder methods
 * walk every stored object, skip internal kinds and convert the rest to API elements through the
 * shared ModelConverter. Project and entity-edit listeners are kept in lists, and the instance
 * subscribes itself to the project manager, the entity store and the edit notifier when the first
 * listener of each kind arrives.
 */
package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEditListener;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClearReferenceModelInformationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClosePrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNewPrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.EntityEditNotifier;
import JP.co.obnevio.caddies.jomt.jcontrol.EntityEditObserver;
import JP.co.obnevio.caddies.jomt.jcontrol.ImportModelByUUIDCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModelValidationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyReferencedPathCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ReferenceModelCommandHandler;
import JP.co.obnevio.caddies.jomt.jcontrol.SavePrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.ReferenceModelResolver;
import JP.co.obnevio.caddies.jomt.jsystem.DefaultPreferences;
import JP.co.obnevio.caddies.jomt.jsystem.JomtSecurityManager;
import JP.co.obnevio.caddies.jomt.jsystem.ReferenceMode;
import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;
import JP.co.obnevio.caddies.jomt.jutil.CacheUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLockManager;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ViewOptions;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingJomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;
import JP.co.obnevio.caddies.jomt.server.ServerManager;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.jude.api.inf.editor.IDiagramEditorFactory;
import com.fenralia.jude.api.inf.editor.IModelEditorFactory;
import com.fenralia.jude.api.inf.editor.ITransactionManager;
import com.fenralia.jude.api.inf.editor.TransactionManager;
import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.exception.InvalidUsingException;
import com.fenralia.jude.api.inf.exception.LicenseNotFoundException;
import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IDataFlow;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IEntity;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.project.EntityEditListener;
import com.fenralia.jude.api.inf.project.ModelFinder;
import com.fenralia.jude.api.inf.project.ProjectAccessor;
import com.fenralia.jude.api.inf.project.ProjectEvent;
import com.fenralia.jude.api.inf.project.ProjectEventListener;
import com.fenralia.jude.api.inf.view.IViewManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandRegistry;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DiagramEditorFactoryImp;
import unnamed.ElementAdapter;
import unnamed.ModelConverter;
import unnamed.ModelEditorFactoryImp;
import unnamed.TransactionManagerImp;
import unnamed.ViewManagerFactory;

/**
 * Serves as both the API facade and a listener: it receives entity store change and edit events,
 * edit-notifier callbacks and project manager property changes, and turns them into
 * ProjectEventListener and EntityEditListener calls.
 */
public class ProjectAccessorImp implements EntityStoreListener, EntityStoreEditListener, EntityEditObserver, ProjectAccessor, PropertyChangeListener {
	/**
	 * Uses a fresh set of its own, so the registration that create adds and dispose removes is
	 * seen by no other instance.
	 */
	public ProjectAccessorImp() {
		this(new HashSet());
	}

	/**
	 * The given set is shared with whoever passed it in; create adds this instance to it and
	 * dispose removes it, so the caller can track which accessors hold a created project.
	 */
	public ProjectAccessorImp(Set openAccessors) {
		this.openAccessors = openAccessors;
	}

	public void open(String projectPath) throws LicenseNotFoundException, ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException, ProjectLockedException, Throwable {
		open(projectPath, false);
	}

	/**
	 * Defaults to reading through an input stream and not treating the file as a model import.
	 */
	public void open(String projectPath, boolean readOnly) throws LicenseNotFoundException, ProjectNotFoundException,
			NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException, Throwable {
		open(projectPath, readOnly, true, false);
	}

	public void open(String projectFilePath, boolean readOnly, boolean useInputStream, boolean isImportModel)
			throws LicenseNotFoundException, ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException, ProjectLockedException, Throwable {
		openProjectFile(projectFilePath, readOnly, useInputStream, isImportModel);
	}

	/**
	 * Fails with ProjectNotFoundException when the file is missing, before any global state is
	 * touched. Plugin mode is forced on for the load and restored in the finally block even when
	 * the task throws; for example, if the flag was false it is true while ProjectOpenTask runs
	 * and false again afterwards.
	 */
	private void openProjectFile(String projectPath, boolean readOnly, boolean useInputStream, boolean isImportModel)
			throws ProjectNotFoundException, LicenseNotFoundException, IOException, ClassNotFoundException, NonCompatibleException,
			ProjectLockedException, Throwable {
		File projectFile = new File(projectPath);
		if (!projectFile.exists()) {
			throw new ProjectNotFoundException();
		}
		ProjectOpenTask opener = new ProjectOpenTask(this, projectFile, readOnly, useInputStream, isImportModel);
		// Holds the plugin-mode flag as it was before this call, so it can be put back.
		boolean oldDebugMode = false;
		try {
			oldDebugMode = AppContext.isPluginMode();
			AppContext.setPluginMode(true);
			runProjectTask(opener);
			// Reached only after a successful load, because runProjectTask throws on failure; with
			// no stored path, save() goes through the save task or save command instead of saveAs.
			this.projectPath = null;
		} finally {
			AppContext.setPluginMode(oldDebugMode);
		}
	}

	/**
	 * Stream variant: unlike openProjectFile it makes no existence check and leaves the
	 * plugin-mode flag alone.
	 */
	private void openProjectStream(InputStream is, boolean readOnly) throws ProjectNotFoundException, LicenseNotFoundException,
			IOException, ClassNotFoundException, NonCompatibleException, ProjectLockedException, Throwable {
		ProjectOpenTask opener = new ProjectOpenTask(this, is, readOnly);
		runProjectTask(opener);
		this.projectPath = null;
	}

	/**
	 * Exceptions thrown out of run itself propagate from runOnEventThread, separately from the one
	 * the task records. The instanceof checks only narrow the static type, since each branch
	 * rethrows the same object; a task that recorded null lets this method return normally.
	 */
	private void runProjectTask(ProjectOpenTask task) throws NonCompatibleException, ClassNotFoundException, IOException,
			ProjectLockedException, Throwable {
		runOnEventThread(task);

		// Every recorded exception reaches the caller as it is, so a failed open never returns
		// normally.
		Exception exception = task.getException();

		if (exception instanceof ProjectLockedException) {
			throw (ProjectLockedException) exception;
		}
		if (exception instanceof NonCompatibleException) {
			throw (NonCompatibleException) exception;
		}
		if (exception instanceof ClassNotFoundException) {
			throw (ClassNotFoundException) exception;
		}
		if (exception instanceof IOException) {
			throw (IOException) exception;
		}
		if (exception != null) {
			throw exception;
		}
	}

	/*
	 * Runs the task on the event dispatch thread and rethrows the exception it threw there.
	 */
	private void runOnEventThread(Runnable runnable) throws Throwable {
		// Running inline on the event thread is required because SwingUtilities.invokeAndWait
		// throws an Error when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				// もし runnable が await で interrupted されると、 InterruptedException が発生する。
				// それを呼び出しもとの例外にする。
				// interrupted された場合は、 この例外をそのまま throw する。
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				throw e;
			} catch (InvocationTargetException e) {
				// Unwraps the throwable raised inside run, so the caller sees its original type
				// rather than the InvocationTargetException wrapper.
				throw e.getTargetException();
			}
		}
	}

	/**
	 * Needs both an open entity store and an object stored under the key ProjectModel; either one
	 * missing yields ProjectNotFoundException. The UML model is wrapped through the shared
	 * ModelConverter instance.
	 */
	public IModel getProject() throws ProjectNotFoundException {
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		JomtEntityStore store = getEntityStore();
		UModel model = (UModel) store.getObject("ProjectModel");
		if (model == null) {
			throw new ProjectNotFoundException();
		}
		return (IModel) ModelConverter.getInstance().convert(model);
	}

	/**
	 * True whenever the ProjectManager singleton has a current project, whichever accessor opened
	 * it.
	 */
	public boolean hasProject() {
		if (getEntityStore() == null) {
			return false;
		}
		return true;
	}

	public IModel getCurrentProject() throws ProjectNotFoundException {
		return getProject();
	}

	/**
	 * getProject already throws when no project is open, so the null check guards only a null
	 * conversion result. Validation covers the whole current project, and a failed command becomes
	 * InvalidEditingException with the key hasInvalidModel.
	 */
	public void validateProject() throws ProjectNotFoundException, InvalidEditingException {
		IModel model = getProject();
		if (model == null) {
			throw new ProjectNotFoundException();
		}
		ModelValidationCommand cmd = new ModelValidationCommand();
		cmd.execute();
		if (!cmd.isSucceeded()) {
			throw new InvalidEditingException("hasInvalidModel",
					"Invalid models are found.");
		}
	}

	/**
	 * Does nothing without a project. In API mode it tears down directly: closes the store,
	 * releases every project lock, closes the manager's current project and clears caches through
	 * dispose; outside API mode it hands the current project to ClosePrjCommand, and dispose is
	 * not called here.
	 */
	public void close() {
		if (hasProject()) {
			if (AppContext.isApiMode()) {
				getEntityStore().close();
				ProjectLockManager.getInstance().releaseAll();
				Project prj = AppContext.projectManager.getCurrentProject();
				if (null != prj) {
					AppContext.projectManager.closeProject(prj);
				}
				dispose();
			} else {
				Project prj = AppContext.projectManager.getCurrentProject();
				ClosePrjCommand cc = new ClosePrjCommand();
				cc.setProject(prj);
				cc.execute();
			}
		}
	}

	/**
	 * Clears the model and cache utilities shared by all accessors and drops this instance from
	 * openAccessors; it does not close the project itself.
	 */
	public void dispose() {
		SimpleUmlUtil.clear();
		ModelConverter.getInstance().clear();
		openAccessors.remove(this);
		CacheUtil.clear();
	}

	/**
	 * Checks run in order: edition and license, then an open project, then the lock on the target
	 * path, so a missing license is reported even when no project is open. The save task runs on
	 * the event thread as in runOnEventThread, and only an IOException it recorded propagates; any
	 * other recorded exception is printed and the method returns normally.
	 */
	public void saveAs(String projectPath) throws LicenseNotFoundException, ProjectNotFoundException, IOException,
			ProjectLockedException, Throwable {
		String edition = SystemSettings.getEdition();
		if (edition.equals("J") || (!LicenseManager.getInstance().isLicensed())) {
			throw new LicenseNotFoundException();
		}
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		// A locked target path yields ProjectLockedException before the save task is created, so
		// nothing is written.
		boolean locked = ProjectLockManager.getInstance().isLocked(projectPath, true);
		if (locked) {
			throw new ProjectLockedException();
		}
		ProjectSaveTask saver = new ProjectSaveTask(this, projectPath);
		if (SwingUtilities.isEventDispatchThread()) {
			saver.run();
		} else {
			try {
				// もし runnable が await で interrupted されると、 InterruptedException が発生する。
				// それを呼び出しもとの例外にする。
				// interrupted された場合は、 この例外をそのまま throw する。
				SwingUtilities.invokeAndWait(saver);
			} catch (InterruptedException e) {
				throw e;
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		Exception exception = saver.getException();
		if (exception instanceof IOException) {
			throw (IOException) exception;
		} else if (exception != null) {
			exception.printStackTrace();
		}
	}

	/**
	 * Defaults to not importing XMI comments.
	 */
	public void importXMI(String xmiPath) throws LicenseNotFoundException, ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException, InvalidUsingException, Throwable {
		importXMI(xmiPath, false);
	}

	public void importXMI(String xmiPath, boolean isImportXMIComment) throws LicenseNotFoundException, ProjectNotFoundException,
			NonCompatibleException, IOException, ClassNotFoundException, InvalidUsingException, Throwable {
		// Editions J and U are refused with InvalidUsingException, after a message is printed to
		// standard output.
		if (SystemSettings.getEdition().equals("J") || SystemSettings.getEdition().equals("U")) {
			String message = "Can't use this method in astah* community and astah* UML.";
			System.out.println(message);
			throw new InvalidUsingException("illegalUseXmiError", "XMI API is not available in astah* community and astah* UML.");
		}
		importXmiFile(xmiPath, isImportXMIComment);
	}

	/**
	 * Reuses the open-task machinery: XmiImportTask is a ProjectOpenTask, so the same getException
	 * contract applies. A missing XMI file is reported as ProjectNotFoundException. There is no
	 * ProjectLockedException branch here, but the last branch still rethrows any other recorded
	 * exception.
	 */
	private void importXmiFile(String xmiPath, boolean isImportXMIComment) throws ProjectNotFoundException, LicenseNotFoundException,
			IOException, ClassNotFoundException, NonCompatibleException, Throwable {
		File xmiFile = new File(xmiPath);
		if (!xmiFile.exists()) {
			throw new ProjectNotFoundException();
		}
		ProjectOpenTask opener = new XmiImportTask(this, xmiFile, isImportXMIComment);
		if (SwingUtilities.isEventDispatchThread()) {
			opener.run();
		} else {
			try {
				// もし runnable が await で interrupted されると、 InterruptedException が発生する。
				// それを呼び出しもとの例外にする。
				// interrupted された場合は、 この例外をそのまま throw する。
				SwingUtilities.invokeAndWait(opener);
			} catch (InterruptedException e) {
				throw e;
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		Exception exception = opener.getException();
		if (exception instanceof NonCompatibleException) {
			throw (NonCompatibleException) exception;
		} else if (exception instanceof ClassNotFoundException) {
			throw (ClassNotFoundException) exception;
		} else if (exception instanceof IOException) {
			throw (IOException) exception;
		} else if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Edition J is always refused, and edition U is refused unless a boolean preference is set.
	 * The exporter's static usage flag is switched on for the write and switched back in finally,
	 * so a failed export does not leave it set for later exports. A SAXException is printed and
	 * replaced by an IOException with no message.
	 */
	public void exportXMI(String xmiFilePath) throws LicenseNotFoundException, ProjectNotFoundException, IOException,
			InvalidUsingException {
		if (SystemSettings.getEdition().equals("J")
				|| (SystemSettings.getEdition().equals("U") && !AppContext.preferences.getBoolean("file.export_obfuscated_xmi"))) {
			String message = "Can't use this method in astah* community and astah* UML.";
			System.out.println(message);
			throw new InvalidUsingException("illegalUseXmiError", "XMI API is not available in astah* community and astah* UML.");

		}
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		File xmiExportFile = new File(xmiFilePath);
		// Opening the stream creates or truncates the target file before writing starts, so a
		// failed export can leave a partial or empty file.
		FileOutputStream fos = new FileOutputStream(xmiExportFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
		try {
			XMLExporter.setXmiUsageAlsoForObfuscation();
			try {
				XMLExporter.writeAll(getEntityStore(), osw);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw new IOException();
			}
		} finally {
			XMLExporter.setXmiUsageNeverForObfuscation();
			// Closing the writer also closes the FileOutputStream beneath it.
			osw.close();
		}
	}

	public void open(InputStream projectStream) throws LicenseNotFoundException, ProjectNotFoundException, NonCompatibleException,
			IOException, ClassNotFoundException, ProjectLockedException, Throwable {
		open(projectStream, false);
	}

	public void open(InputStream projectStream, boolean readOnly) throws LicenseNotFoundException, ProjectNotFoundException,
			NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException, Throwable {
		openProjectStream(projectStream, readOnly);
	}

	/**
	 * Creates an editable project with no template.
	 */
	public void create(String projectPath) throws IOException {
		create(projectPath, false);
	}

	/**
	 * The ProjectNotFoundException declared by the three-argument form is printed and not
	 * rethrown, so this overload declares only IOException.
	 */
	public void create(String projectPath, boolean readOnly) throws IOException {
		try {
			// テンプレートなし
			create(projectPath, null, readOnly);
		} catch (ProjectNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void create(String projectPath, String templatePath) throws IOException, ProjectNotFoundException {
		create(projectPath, templatePath, false);
	}

	/**
	 * A template name is first mapped to the installed template folder when built in, then must
	 * exist, or IOException names the resolved path. The project path is stored before the command
	 * runs, so a later save() goes through saveAs to that path. Example: Java5.asta resolves to
	 * the installed path followed by template, project and Java5.asta joined with the file
	 * separator.
	 */
	public void create(String projectPath, String templatePath, boolean readOnly) throws IOException, ProjectNotFoundException {
		
		if (templatePath != null) {
			templatePath = resolveTemplatePath(templatePath);
			
			if (!new File(templatePath).exists()) {
				throw new IOException("template file : " + templatePath + " not exists.");
			}
		}
		
		this.projectPath = projectPath;
		// Binds the global project manager to the singleton, so listener registration and
		// getEntityStore read the same manager.
		AppContext.projectManager = ProjectManager.getInstance();
		
		CreateNewPrjSeqCommand prjCommand = new CreateNewPrjSeqCommand();
		
		if (templatePath != null) {
			prjCommand.setTemplatePath(templatePath);
		}
		prjCommand.setReadOnly(readOnly);
		// Plugin mode is switched on only in API mode and, unlike openProjectFile, is not restored
		// afterwards.
		if (AppContext.isApiMode()) {
			AppContext.setPluginMode(true);
		}
		prjCommand.setConfirmClose(false);
		if (templatePath != null) {
			prjCommand.setFromTemplate(true);
		} else {
			prjCommand.setFromTemplate(false);
		}
		prjCommand.setInteractive(false);
		prjCommand.execute();
		// Relies on the command having produced a current project; otherwise getEntityStore
		// returns null and this call throws NullPointerException.
		getEntityStore().setModified(false);
		// Registration in openAccessors happens only after the command has run and the store is
		// marked unmodified.
		openAccessors.add(this);
	}

	/**
	 * Only the four exact built-in names are rewritten; any other string, including a relative
	 * path, is returned unchanged. The installed path is joined without adding a separator, so it
	 * must already end with one.
	 */
	private String resolveTemplatePath(String templatePath) {
		if (isBuiltinTemplate(templatePath)) {
			return JomtUtilities2.getInstalledPath() + "template" + File.separator + "project" + File.separator + templatePath;
		}
		return templatePath;
	}
	
	/**
	 * Comparison is exact and case-sensitive, so java5.asta is not treated as built in.
	 */
	private boolean isBuiltinTemplate(String templatePath) {
		return "C_Sharp.asta".equals(templatePath) ||
			   "C++.asta".equals(templatePath) || 
			   "Java1.4.asta".equals(templatePath) || 
			   "Java5.asta".equals(templatePath);
	}

	/**
	 * With a stored path, set by create, it defers to saveAs and therefore to its license and lock
	 * checks. Without one, API mode runs ProjectSaveTask with a null path on the event thread and
	 * throws only a recorded IOException; outside API mode SavePrjSeqCommand runs
	 * non-interactively and any failure becomes an IOException with no message.
	 */
	public void save() throws LicenseNotFoundException, ProjectNotFoundException, IOException, ProjectLockedException, Throwable {
		JomtEntityStore eStore = getEntityStore();
		if (projectPath != null) {
			saveAs(projectPath);
		} else {
			if (eStore == null) {
				throw new ProjectNotFoundException();
			}
			if (AppContext.isApiMode()) {
				ProjectSaveTask saver = new ProjectSaveTask(this, null);
				if (SwingUtilities.isEventDispatchThread()) {
					saver.run();
				} else {
					try {
						// もし runnable が await で interrupted されると、 InterruptedException が発生する。
						// それを呼び出しもとの例外にする。
						// interrupted された場合は、 この例外をそのまま throw する。
						SwingUtilities.invokeAndWait(saver);
					} catch (InterruptedException e) {
						throw e;
					} catch (InvocationTargetException e) {
						throw e.getTargetException();
					}
				}
				Exception exception = saver.getException();
				if (exception instanceof IOException) {
					throw (IOException) exception;
				} else if (exception != null) {
					exception.printStackTrace();
				}
			} else {
				SavePrjSeqCommand spc = new SavePrjSeqCommand();
				spc.setInteractive(false);
				spc.execute();
				if (!spc.isSucceeded()) {
					throw new IOException();
				}
			}
		}
	}

	/**
	 * Registers the reference resolver and command handler only when the project refers to at
	 * least one file, reference mode is on and no handler is registered yet; the last condition
	 * keeps repeated calls from registering twice.
	 */
	final void initReferenceStores() {
		if (ReferModelUtil.getReferFileNumber() > 0 && ReferenceMode.isEnabled() && (EntityStore.getRegisteredHandler() == null)) {
			EntityStore.register(new ReferenceModelResolver());
			EntityStore.register(new ReferenceModelCommandHandler());
		}
	}

	/**
	 * Runs the add command as a task on the event thread. Any throwable from the task and a
	 * command that reports no update both become the same parameterError exception, so callers
	 * cannot tell them apart.
	 */
	public void addReferenceProject(String projectFilePath) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		UpdateReferedModelsCommand cmd = new AddReferedModelsCommand();
		cmd.setPaths(new String[] { projectFilePath });
		try {
			runProjectTask(new AddReferenceTask(this, cmd));
		} catch (Throwable e) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
		if (!cmd.isUpdated()) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
	}

	/**
	 * Same flow as addReferenceProject, using the delete command inside its own task.
	 */
	public void removeReferenceProject(String projectFilePath) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		UpdateReferedModelsCommand cmd = new DeleteReferedModelsCommand();
		cmd.setPaths(new String[] { projectFilePath });
		try {
			runProjectTask(new RemoveReferenceTask(this, cmd));
		} catch (Throwable e) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
		if (!cmd.isUpdated()) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
	}

	/**
	 * Same flow as addReferenceProject, using the update command inside its own task.
	 */
	public void updateReferenceProject(String projectFilePath) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		UpdateReferedModelsCommand cmd = new UpdateReferedModelsCommand();
		cmd.setPaths(new String[] { projectFilePath });
		try {
			runProjectTask(new UpdateReferenceTask(this, cmd));
		} catch (Throwable e) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
		if (!cmd.isUpdated()) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
	}

	/**
	 * Runs the clear command directly on the calling thread, unlike add, remove and update, which
	 * go through runProjectTask.
	 */
	public void clearReferenceProject(String projectFilePath) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		ClearReferenceModelInformationCommand cmd = new ClearReferenceModelInformationCommand();
		cmd.setPaths(new String[] { projectFilePath });
		cmd.execute();
		if (!cmd.isSucceeded()) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
	}

	/**
	 * Also runs on the calling thread; an unsuccessful command maps to parameterError.
	 */
	public void changeReferenceProject(String oldPath, String newPath) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		ModifyReferencedPathCommand cmd = new ModifyReferencedPathCommand();
		cmd.setOldPath(oldPath);
		cmd.setNewPath(newPath);
		cmd.execute();
		if (!cmd.isSucceeded()) {
			throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
		}
	}

	/**
	 * Reads paths from ReferModelUtil without checking for an open project.
	 */
	public String[] getReferenceProjectPaths() throws ProjectNotFoundException {
		return ReferModelUtil.getAllReferedFilePaths();
	}

	/**
	 * Compares the time stamp recorded at the last merge with the referenced file's current time
	 * stamp and lets ReferModelUtil map the pair to a status code. A path that is not referenced,
	 * index -1, throws IllegalArgumentException; a boolean preference controls how the current
	 * time stamp is read.
	 */
	public int getReferenceProjectStatus(String projectFilePath) throws ProjectNotFoundException {
		int fileIndex = ReferModelUtil.getReferedFilePathIndex(projectFilePath);
		if (fileIndex == -1) {
			throw new IllegalArgumentException();
		}
		long lastCreateTime = ReferModelUtil.getMergedTimeStamp(fileIndex);
		long currentModifiedTime = ReferModelUtil.getProjectTimeStamp(projectFilePath,
				AppContext.preferences.getBoolean("merge_model.use_builtin_time"));
		return ReferModelUtil.getFileStateForAPI(lastCreateTime, currentModifiedTime);
	}

	/**
	 * The element must come from this API, since it is cast to ElementAdapter to reach the model
	 * element; with no project open getEntityStore returns null and the call throws
	 * NullPointerException.
	 */
	public boolean containsElement(IElement element) {
		JomtEntityStore store = getEntityStore();
		return store.contains(((ElementAdapter) element).getModelElement());
	}

	/**
	 * Throws InvalidEditingException when editing is not available in the running edition.
	 * @throws InvalidEditingException
	 */
	private void checkEditingAllowed() throws InvalidEditingException {
		if (SystemSettings.getEdition().equals("J")) {
			String message = "Editing API is not available in astah* community.";
			throw new InvalidEditingException("illegalVersionError", message);
		}
	}

	/**
	 * Guards run in order: edition, no open transaction, no reference models in the current
	 * project. The import command is looked up by its action name after the registry is refreshed;
	 * if none is found or it has another type, the method returns without merging or reporting
	 * anything. overlap true sets import mode 1 and false sets 2.
	 */
	public void easyMerge(String projectFilePath, boolean overlap) throws ProjectNotFoundException, InvalidEditingException {
		checkEditingAllowed();
		if (TransactionManager.isInTransaction()) {
			throw new InvalidEditingException("CanNotMergeInTransaction", "Can not merge in transaction.");
		}
		
		String[] referenceProjectPaths = getReferenceProjectPaths();
		if (referenceProjectPaths != null && referenceProjectPaths.length > 0) {
			throw new InvalidEditingException("CanNotMergeWhenCurrentHasReferenceProject", "Can not merge when the current project has reference models.");
		}
		
		String commandID = "managementview.menu.file.import_model_by_uuid.action";
		String commandName = SystemSettings.getActionNames().getString(commandID);
		CommandRegistry.getInstance().refresh();
		BaseCommand tmpCommand = CommandFactory.createCommand(commandName);
		if (tmpCommand != null && tmpCommand instanceof ImportModelByUUIDCommand) {
			ImportModelByUUIDCommand cmd = (ImportModelByUUIDCommand) tmpCommand;
			cmd.setProjectFile(new File(projectFilePath));
			cmd.setImportMode(overlap ? 1 : 2);
			try {
				runProjectTask(new ImportModelTask(this, cmd));
			} catch (Throwable e) {
				throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
			}
			// Errors recorded by the command itself are reported as parameterError too, just like
			// a throwable from the task.
			if (cmd.hasError()) {
				throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
			}
		}
	}

	/**
	 * Created on first call and reused by this accessor; the null check is not synchronized.
	 */
	public ITransactionManager getTransactionManager() {
		if (transactionManager == null) {
			transactionManager = new TransactionManagerImp(this);
		}
		return transactionManager;
	}

	/**
	 * Created on first call and reused, bound to this accessor.
	 */
	public IModelEditorFactory getModelEditorFactory() {
		if (modelEditorFactory == null) {
			modelEditorFactory = new ModelEditorFactoryImp(this);
		}
		return modelEditorFactory;
	}

	/**
	 * Created on first call and reused, bound to this accessor.
	 */
	public IDiagramEditorFactory getDiagramEditorFactory() {
		if (diagramEditorFactory == null) {
			diagramEditorFactory = new DiagramEditorFactoryImp(this);
		}
		return diagramEditorFactory;
	}

	/**
	 * Scans every object in the store, so the cost grows with project size. Objects that are not
	 * UElements, or are hidden, are skipped before conversion; every remaining element is
	 * converted and kept when matchesElement accepts it. An empty array, never null, is returned
	 * when nothing matches.
	 */
	public INamedElement[] findElements(Class eleClass, String elementName) throws ProjectNotFoundException {
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		List elementList = new ArrayList();
		for (Object tmpElement : getEntityStore().getAllObjects()) {
			if (tmpElement instanceof UElement) {
				UElement uElement = (UElement) tmpElement;
				if (isHiddenElement(uElement)) {
					continue;
				}
				IElement transElement = ModelConverter.getInstance().convert(uElement);
				if (matchesElement(eleClass, elementName, transElement)) {
					elementList.add(transElement);
				}
			}
		}
		return (INamedElement[]) elementList.toArray(new INamedElement[] {});
	}

	/**
	 * A null name matches every named element of the class.
	 */
	public INamedElement[] findElements(Class eleClass) throws ProjectNotFoundException {
		return findElements(eleClass, null);
	}

	/**
	 * Same scan as the class-based search, but only INamedElement results reach the finder, and
	 * the finder alone decides which are kept.
	 */
	public INamedElement[] findElements(ModelFinder finder) throws ProjectNotFoundException {
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		List elementList = new ArrayList();
		for (Object tmpElement : getEntityStore().getAllObjects()) {
			if (tmpElement instanceof UElement) {
				UElement uElement = (UElement) tmpElement;
				if (isHiddenElement(uElement)) {
					continue;
				}
				IElement transElement = ModelConverter.getInstance().convert(uElement);
				if (!(transElement instanceof INamedElement)) {
					continue;
				}
				INamedElement namedElement = (INamedElement) transElement;
				if (finder.isTarget(namedElement)) {
					elementList.add(transElement);
				}
			}
		}
		return (INamedElement[]) elementList.toArray(new INamedElement[] {});
	}

	/**
	 * Any one condition is enough; the object-flow test is tried only after the internal-state
	 * test fails, so order affects cost but not the result.
	 */
	private boolean isHiddenElement(UElement uElement) {
		// Elements of these kinds are not returned by the finder methods.
		if ((uElement instanceof UClassifierInState && JomtModelUtil.isInternalState((UClassifierInState) uElement))
				|| (uElement instanceof UClassifierInState && isObjectFlowState((UClassifierInState) uElement))
				|| (uElement instanceof UClassifier && JomtModelUtil.isInternalClassifier((UClassifier) uElement))) {
			return true;
		}
		if (uElement instanceof ERRelationshipEnd) {
			return true;
		}
		if (isTemplateParameterType(uElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks only at the first entry of the inverse type list; an empty list means the element is
	 * not treated as an object-flow state.
	 */
	private boolean isObjectFlowState(UClassifierInState uElement) {
		List type = uElement.getTypeInv();
		if (type.size() > 0 && type.get(0) instanceof UObjectFlowState) {
			return true;
		}
		return false;
	}

	/**
	 * Takes Object so it can be applied to any stored element; anything that is not a classifier
	 * returns false.
	 */
	private boolean isTemplateParameterType(Object obj) {
		if (obj instanceof UClassifier) {
			UClassifier uElement = (UClassifier) obj;
			// テンプレートパラメータで選択されたエンティティなのかを調べる。
			if (uElement.getOwningParameter() instanceof UClassifierTemplateParameter) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The element must be named and an instance of the requested class. A null or empty name
	 * matches all; otherwise the name must match exactly, or for a data flow its bracketed form.
	 * Example: searching order finds a data flow named [order] as well as any element named order.
	 */
	private boolean matchesElement(Class eleClass, String elementName, IElement transElement) {
		if (transElement instanceof INamedElement && eleClass.isInstance(transElement)) {
			if ("".equals(elementName) || elementName == null) {
				return true;
			} else if (((INamedElement) transElement).getName().equals(elementName)) {
				return true;
			} else if (transElement instanceof IDataFlow && ((IDataFlow) transElement).getName().equals("[" + elementName + "]")) {
				return true;
			}
		}
		return false;
	}

	public int getAstahAPIModelVersion() {
		return VersionInfo.getApiModelVersion();
	}

	public String getAstahAPIVersion() {
		return VersionInfo.getApiVersion();
	}

	/**
	 * Maps the leading word of the version string to an edition name; a string with any other
	 * prefix yields the empty string. For example, a string starting with UML followed by a space
	 * yields UML.
	 */
	public String getAstahEdition() {
		String version = VersionInfo.getVersionString();
		String edition = "";
		if (version.startsWith("professional")) {
			edition = "professional";
		} else if (version.startsWith("UML")) {
			edition = "UML";
		} else if (version.startsWith("community")) {
			edition = "community";
		} else if (version.startsWith("think")) {
			edition = "think";
		}
		return edition;
	}

	public int getAstahModelVersion() {
		return VersionInfo.getModelVersion();
	}

	/**
	 * Strips the edition word and the space after it; an unknown prefix yields the empty string.
	 * The substring assumes that space is present: a string that is exactly think has length 5, so
	 * substring(6) throws StringIndexOutOfBoundsException.
	 */
	public String getAstahVersion() {
		String version = VersionInfo.getVersionString();
		String displayVersion = "";
		if (version.startsWith("professional")) {
			displayVersion = version.substring("professional ".length());
		} else if (version.startsWith("UML")) {
			displayVersion = version.substring("UML ".length());
		} else if (version.startsWith("community")) {
			displayVersion = version.substring("community ".length());
		} else if (version.startsWith("think")) {
			displayVersion = version.substring("think ".length());
		}
		return displayVersion;
	}

	/**
	 * Returns 0 when the store has no model management info, rather than throwing.
	 */
	public int getProjectModelVersion() throws ProjectNotFoundException {
		if (!hasProject()) {
			throw new ProjectNotFoundException();
		}
		ModelManageInfo info = getEntityStore().getModelManageInfo();
		if (info == null) {
			return 0;
		}
		return info.getCurrentModelVersion();
	}

	/**
	 * Fetched from ViewManagerFactory once and cached for this accessor.
	 */
	public IViewManager getViewManager() {
		if (viewManager == null) {
			viewManager = ViewManagerFactory.getViewManager();
		}
		return viewManager;
	}

	/**
	 * Subscription happens only for the first listener: this accessor starts watching the project
	 * manager for loads and, if a project is already open, its entity store for changes and edits.
	 * Later listeners only join the list; a project opened later gets the store subscriptions
	 * through propertyChange.
	 */
	public void addProjectEventListener(ProjectEventListener listener) {
		if (projectListeners.isEmpty()) {
			// PropertyChangeEventを取得(openされたときを監視)
			AppContext.projectManager.addPropertyChangeListener(this);
			if (hasProject()) {
				Project project = AppContext.projectManager.getCurrentProject();
				project.doc.addEntityStoreListener((EntityStoreListener) this);
				project.doc.addEntityStoreEditListener((EntityStoreEditListener) this);
			}
		}
		projectListeners.add(listener);
	}

	/**
	 * Mirrors addProjectEventListener: once the list is empty, all three subscriptions are
	 * dropped. Removing a listener that was never added still unsubscribes when the list is empty.
	 */
	public void removeProjectEventListener(ProjectEventListener listener) {
		projectListeners.remove(listener);
		if (projectListeners.isEmpty()) {
			AppContext.projectManager.removePropertyChangeListener(this);
			if (hasProject()) {
				Project project = AppContext.projectManager.getCurrentProject();
				project.doc.removeEntityStoreListener((EntityStoreListener) this);
				project.doc.removeEntityStoreEditListener((EntityStoreEditListener) this);
			}
		}
	}

	/**
	 * Notifies the project event listeners that the project was closed when the edit type is 1.
	 */
	public void entityStoreChanged(EntityStoreEvent evt) {
		// Returns early so no event object is built while nobody listens.
		if (projectListeners.isEmpty()) {
			return;
		}
		EditEvent projectEvent = new EditEvent(evt);
		if (evt.getEditType() == 1) {
			fireProjectClosed(projectEvent);
		}
	}

	private void fireProjectChanged(ProjectEvent evt) {
		// Iterate over a copy so that listeners may add or remove listeners.
		for (Iterator iterator = new ArrayList(projectListeners).iterator(); iterator.hasNext();) {
			ProjectEventListener l = (ProjectEventListener) iterator.next();
			l.projectChanged(evt);
		}
	}

	/**
	 * Same copy-then-iterate rule as fireProjectChanged.
	 */
	private void fireProjectClosed(ProjectEvent evt) {
		for (Iterator iterator = new ArrayList(projectListeners).iterator(); iterator.hasNext();) {
			ProjectEventListener l = (ProjectEventListener) iterator.next();
			l.projectClosed(evt);
		}
	}

	/**
	 * Reacts only to the project manager's isLoadedPrj property whose old value was FALSE; other
	 * properties and sources are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("isLoadedPrj") && evt.getSource().equals(AppContext.projectManager)
				&& evt.getOldValue().equals(Boolean.FALSE)) {
			notifyProjectOpened();
		}
	}

	/**
	 * Subscribes to the newly loaded project's store before notifying, so edits listeners make
	 * inside projectOpened already reach projectChanged.
	 */
	private void notifyProjectOpened() {
		Project project = AppContext.projectManager.getCurrentProject();
		project.doc.addEntityStoreListener((EntityStoreListener) this);
		project.doc.addEntityStoreEditListener((EntityStoreEditListener) this);
		ProjectEvent projectEvent = null;
		for (Iterator iterator = new ArrayList(projectListeners).iterator(); iterator.hasNext();) {
			ProjectEventListener l = (ProjectEventListener) iterator.next();
			l.projectOpened(projectEvent);
		}
	}

	/**
	 * Subscribes to the global edit notifier only when the first listener is added.
	 */
	public void addEntityEditListener(EntityEditListener l) {
		if (entityEditListeners.isEmpty()) {
			EntityEditNotifier.getInstance().addObserver(this);
		}
		entityEditListeners.add(l);
	}

	/**
	 * Removing the last listener leaves this accessor subscribed to the notifier; the notify
	 * methods then return early or loop over nothing.
	 */
	public void removeEntityEditListener(EntityEditListener l) {
		entityEditListeners.remove(l);
	}

	/**
	 * Converts all deleted elements once and hands every listener the same array.
	 */
	public void notifyEntitiesDeleting(UElement[] deletedUElements) {
		if (deletedUElements == null || deletedUElements.length == 0 || entityEditListeners.isEmpty()) {
			return;
		}

		IEntity[] es = new IEntity[deletedUElements.length];
		for (int i = 0; i < es.length; i++) {
			es[i] = ModelConverter.getInstance().convert(deletedUElements[i]);
		}
		for (EntityEditListener listener : (List<EntityEditListener>) entityEditListeners) {
			listener.preDeleteEntity(es);
		}
	}

	/**
	 * Unlike notifyEntitiesDeleting it does not check for listeners first, so the conversion runs
	 * even when the loop then does nothing. A fresh array is built for each listener.
	 */
	public void notifyPresentationsDeleting(IUPresentation[] deletedPresentations) {
		if (deletedPresentations == null || deletedPresentations.length == 0) {
			return;
		}
		List presentationList = Arrays.asList(deletedPresentations);
		List entityList = ModelConverter.getInstance().convertPresentations(presentationList);
		for (EntityEditListener listener : (List<EntityEditListener>) entityEditListeners) {
			listener.preDeleteEntity((IEntity[]) entityList.toArray(new IEntity[] {}));
		}
	}

	/**
	 * Converts once and passes the same element, together with the proposed name, to each
	 * listener.
	 */
	public void notifyEntityRenaming(UElement uElement, String newName) {
		if (entityEditListeners.isEmpty()) {
			return;
		}
		IElement element = ModelConverter.getInstance().convert(uElement);
		for (EntityEditListener listener : (List<EntityEditListener>) entityEditListeners) {
			listener.preRenameEntity(element, newName);
		}
	}

	/**
	 * Returns the store's own file path, which is separate from the projectPath field used by
	 * save().
	 */
	public String getProjectPath() throws ProjectNotFoundException {
		JomtEntityStore eStore = getEntityStore();
		if (eStore == null) {
			throw new ProjectNotFoundException();
		}
		return eStore.getFilePath();
	}

	/**
	 * @return the entity store of the current project, or null when no project is open
	 */
	final JomtEntityStore getEntityStore() {
		// Reads the singleton directly, so it does not depend on AppContext.projectManager having
		// been assigned.
		final Project project = ProjectManager.getInstance().getCurrentProject();
		if (project == null) {
			return null;
		}
		return project.doc;
	}

	/**
	 * Notifies the project event listeners that the project changed when the edit type is 0.
	 */
	public void entityStoreEdited(EntityStoreEvent evt) {
		// Other edit types are dropped; closing is handled by entityStoreChanged.
		if (projectListeners.isEmpty()) {
			return;
		}
		EditEvent projectEvent = new EditEvent(evt);
		if (evt.getEditType() == 0) {
			fireProjectChanged(projectEvent);
		}
	}

	/**
	 * Runs the finder scan only for its side effect: EntityLookup keeps the match and the returned
	 * array is ignored. With no project open the exception is printed and null returned.
	 */
	public IEntity getEntity(String id) {
		try {
			EntityLookup lookup = new EntityLookup(id);
			findElements(lookup);
			return lookup.getResult();
		} catch (ProjectNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	static {
		// Runs once when the class loads, before any accessor exists, and sets process-wide state
		// that every instance shares: preferences, system settings, environment, headless widgets,
		// API mode, license, security, profile and server managers, and the command package.
		// Default preferences are supplied only when none were set earlier.
		if (AppContext.preferences == null) {
			AppContext.preferences = new DefaultPreferences();
		}
		SystemSettings.initialize();
		EnvironmentSetup.setUp();
		AppContext.widgetFactory = SwingJomtWidgetFactory.getInstance();
		AppContext.setApiMode(true);
		EntityStore.setStartingUp(true);

		ViewOptions.setHeadless(true);

		AppContext.licenseManager = LicenseManager.getInstance();
		// Replaces the JVM-wide security manager, which then applies to all code in the process.
		System.setSecurityManager(JomtSecurityManager.getInstance());
		AppContext.profileManager = UMLProfileManager.instance();

		AppContext.serverManager = ServerManager.getInstance();

		// Registers the command package with the same registry that easyMerge refreshes before
		// looking up its import command.
		CommandRegistry.getInstance().registerPackage("JP.co.obnevio.caddies.jomt.jcontrol");
	}

	/**
	 * These four are created by their getters on first use and held per accessor.
	 */
	private ITransactionManager transactionManager;
	private IModelEditorFactory modelEditorFactory;
	private IDiagramEditorFactory diagramEditorFactory;
	private IViewManager viewManager;
	/**
	 * Project listeners; the first addition and the last removal drive subscription to the manager
	 * and the store.
	 */
	private List projectListeners = new ArrayList();
	/**
	 * Entity-edit listeners called from the EntityEditObserver callbacks.
	 */
	private List entityEditListeners = new ArrayList();
	/**
	 * Set by create and cleared after a successful open; when non-null, save() delegates to saveAs
	 * with it.
	 */
	private String projectPath;
	/* Set<ProjectAccessorImp> */final Set openAccessors;
}
