/*
 * Gives API callers one object for working with the globally current project: opening it from a
 * file or stream, creating it, saving and closing it, importing and exporting XMI, managing
 * reference projects, and searching its elements. Nearly every operation reads the current
 * document through ProjectManager's current project instead of a field, so all accessors act on
 * the same project. The static block sets up the shared application context once per class load,
 * before any instance exists. Project listeners are fed from three sources: entity store events of
 * edit type 1 become projectClosed, type 0 becomes projectChanged, and an isLoadedPrj change from
 * false becomes projectOpened. The accessorRegistry set gains this accessor in create and loses it
 * in disposeProject.
 */
package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEditListener;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.util.Resources;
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
import JP.co.obnevio.caddies.jomt.jcontrol.ReferenceCommandResolver;
import JP.co.obnevio.caddies.jomt.jcontrol.SavePrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.InternalModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jmodel.ReferenceEntityResolver;
import JP.co.obnevio.caddies.jomt.jsystem.DefaultPreferences;
import JP.co.obnevio.caddies.jomt.jsystem.ExitGuard;
import JP.co.obnevio.caddies.jomt.jsystem.FeatureSwitch;
import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLockManager;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jutil.ResourceManager;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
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

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandRegistry;
import unnamed.ApiElementConverter;
import unnamed.DefaultDiagramEditorFactory;
import unnamed.DefaultModelEditorFactory;
import unnamed.DefaultTransactionManager;
import unnamed.ElementAdapter;
import unnamed.XmiExporter;

public class ProjectAccessorImp implements EntityStoreListener, EntityStoreEditListener, EntityEditObserver, ProjectAccessor,
        PropertyChangeListener {
    /**
     * This is the set handed to the constructor and is kept without copying, so every holder of it
     * sees the changes. create adds this accessor after a project is built, and disposeProject
     * removes it. The set is not read here.
     */
    final Set accessorRegistry;
    static {
        // Defaults are filled in only when no preferences are set yet, so preferences assigned
        // earlier by the host program are kept.
        if (AppContext.preferences == null) {
            AppContext.preferences = new DefaultPreferences();
        }
        SystemSettings.initialize();
        SystemInitializer.initialize();
        AppContext.widgetFactory = JomtWidgetFactory.getInstance();
        // A plug-in loaded by the running program works on its window: the API (headless) mode
        // is for the stand-alone API only.
        if (!AppContext.pluginManagerStarted) {
            AppContext.setApiMode(true);
            EntityStore.setHeadless(true);
            ExitGuard.getInstance().setExitAllowed(false);
        }
        // The license, profile and server managers are singletons stored in the shared context,
        // and later calls such as saveAs read them from there.
        AppContext.licenseManager = LicenseManager.getInstance();
        AppContext.profileManager = UMLProfileManager.instance();
        AppContext.serverManager = ServerManager.getInstance();
        // easyMerge later builds a command from a configured action name through CommandFactory,
        // and this registration of the command package is what the registry searches.
        CommandRegistry.getInstance().registerPackage("JP.co.obnevio.caddies.jomt.jcontrol");
    }
    /**
     * This holds the name passed to create. While it is non-null, save goes to saveAs with it as
     * the file path. Example: create("a.asta") followed by save() writes to a.asta. close resets
     * it to null.
     */
    private String newProjectName;
    /**
     * transactionManager, modelEditorFactory, diagramEditorFactory and viewManager start null.
     * Each is built on its first getter call and reused after that.
     */
    private ITransactionManager transactionManager;
    private IModelEditorFactory modelEditorFactory;
    private IDiagramEditorFactory diagramEditorFactory;
    private IViewManager viewManager;
    /**
     * The project event listeners are held in order. Null and duplicate entries are refused when
     * added, and each fire method walks a copy of the list.
     */
    private List projectEventListeners = new ArrayList();
    /**
     * The first add to this list registers this accessor as an observer of EntityEditNotifier.
     */
    private List entityEditListeners = new ArrayList();
    /**
     * This is true once this accessor is registered as a property listener on the project manager.
     * It stops a second registration, and it is reset when the last project listener is removed.
     */
    private boolean documentListenerRegistered;

    public ProjectAccessorImp() {
        // With no shared set given, the accessor gets a fresh private registry.
        this(new HashSet());
    }

    public ProjectAccessorImp(Set r) {
        // The set must not be null, because create and disposeProject call add and remove on it.
        accessorRegistry = r;
    }

    public void open(String projectPath) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException,
            ClassNotFoundException, ProjectLockedException {
        // The project opens writable, a backup is requested, and usesDangerousPath is false.
        open(projectPath, false);
    }

    public void open(String projectPath, boolean readOnly)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        open(projectPath, readOnly, true, false);
    }

    public void open(String projectPath, boolean readOnly,
                     boolean isNeedMakeBackup, boolean usesDangerousPath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        openProjectFile(projectPath, readOnly, isNeedMakeBackup,
                usesDangerousPath);
    }

    private void openProjectFile(String projectPath, boolean readOnly,
                                 boolean isNeedMakeBackup,
                                 boolean usesDangerousPath)
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException,
            ProjectLockedException {
        // A missing file raises ProjectNotFoundException before any loader is built or any global
        // flag is touched.
        File file = new File(projectPath);
        if (!file.exists()) {
            throw new ProjectNotFoundException();
        }
        ProjectLoader s = new ProjectLoader(this, file, readOnly,
                isNeedMakeBackup, usesDangerousPath);
        // The initial false is what the finally block restores if isPluginMode itself throws.
        boolean isPlugins = false;
        try {
            isPlugins = AppContext.isPluginMode();
            // Plugin mode is forced on only for the time of the load. The finally block puts back
            // the earlier value even when the load throws.
            AppContext.setPluginMode(true);
            s.execute();
        } finally {
            AppContext.setPluginMode(isPlugins);
        }
    }

    private void openProjectStream(InputStream stream, boolean readOnly)
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException,
            ProjectLockedException {
        // The stream variant does no existence check and passes no backup or usesDangerousPath
        // flag. Unlike the file path, it does not toggle plugin mode.
        new ProjectLoader(this, stream, readOnly).execute();
    }

    private void executeOnEventThread(BaseCommand command)
            throws InterruptedException {
        // invokeAndWait throws an Error if called from the event thread, so a command already on
        // that thread runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            command.execute();
        } else {
            try {
                // The calling thread blocks until the command has run on the event thread. An
                // interrupt while waiting reaches the caller as InterruptedException.
                SwingUtilities.invokeAndWait(new CommandRunner(
                        this, command));
            } catch (InvocationTargetException e) {
                // Unchecked exceptions and errors from the command are rethrown unchanged, so
                // callers see the same failure as in a direct run. Any other cause is wrapped in
                // IllegalStateException.
                Throwable targetExcept = e.getTargetException();
                if (targetExcept instanceof RuntimeException) {
                    throw (RuntimeException) targetExcept;
                }
                if (targetExcept instanceof Error) {
                    throw (Error) targetExcept;
                }
                throw new IllegalStateException(targetExcept);
            }
        }
    }

    public IModel getProject() throws ProjectNotFoundException {
        // There are two failure cases: no current project, or a current document with no entity
        // registered under "ProjectModel".
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        UModel uModel = (UModel) getCurrentDocument().lookup("ProjectModel");
        if (uModel == null) {
            throw new ProjectNotFoundException();
        }
        // The UML model is wrapped through the shared converter into its API form.
        return (IModel) ApiElementConverter.getInstance().toApiElement(uModel);
    }

    public boolean hasProject() {
        return getCurrentDocument() != null;
    }

    public IModel getCurrentProject() throws ProjectNotFoundException {
        return getProject();
    }

    public void validateProject() throws ProjectNotFoundException, InvalidEditingException {
        // getProject already throws when no project is open, so that case reaches the caller
        // before validation runs.
        if (getProject() == null) {
            throw new ProjectNotFoundException();
        }
        // Validation covers the whole current model. Any invalid element turns into one
        // InvalidEditingException with the key "hasInvalidModel".
        if (!new ModelValidationCommand().isValid()) {
            throw new InvalidEditingException(
                    "hasInvalidModel",
                    "Invalid models are found.");
        }
    }

    public void close() {
        // With no project open, close does nothing and newProjectName is left untouched.
        if (hasProject()) {
            if (TransactionManager.isInTransaction()) {
                System.err.println(
                        "Transaction should be committed before closing project.");
                // An open transaction is aborted rather than committed, so its pending edits are
                // lost.
                TransactionManager.abortTransaction();
                System.err.println("The transaction was aborted.");
            }
            // In API mode the teardown is done here, in this order: dispose the document, release
            // the file lock, close the project in the manager, then disposeProject. Otherwise
            // ClosePrjCommand handles the close, and disposeProject is not called from this
            // method.
            if (AppContext.isApiMode()) {
                getCurrentDocument().dispose();
                ProjectLockManager.getInstance().releaseLock();
                Project currentProject = AppContext.projectManager.
                        getCurrentProject();
                if (currentProject != null) {
                    AppContext.projectManager.closeProject(currentProject);
                }
                disposeProject();
            } else {
                Project prj =
                        AppContext.projectManager.getCurrentProject();
                ClosePrjCommand cmd = new ClosePrjCommand();
                cmd.setProject(prj);
                cmd.execute();
            }
            // The creation name is cleared so that a later save cannot reuse it as a target path.
            newProjectName = null;
        }
    }

    /**
     * This clears the shared SimpleUmlUtil state, flushes the element converter and releases
     * resources held by ResourceManager. It also drops this accessor from the shared registry.
     */
    public void disposeProject() {
        SimpleUmlUtil.clear();
        ApiElementConverter.getInstance().flush();
        accessorRegistry.remove(this);
        ResourceManager.getInstance().release();
    }

    public void saveAs(String filePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, ProjectLockedException {
        // The checks run in this order: edition and license, then open project, then lock. So
        // edition "J" raises LicenseNotFoundException even when no project is open.
        if (SystemSettings.getEdition().equals("J") ||
                (!LicenseManager.getInstance().isLicensed())) {
            throw new LicenseNotFoundException();
        }
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        // A target path that the lock manager reports as locked is refused before ProjectSaver
        // writes anything.
        if (ProjectLockManager.getInstance().isLocked(filePath, true)) {
            throw new ProjectLockedException();
        }
        new ProjectSaver(this, filePath).save();
    }

    public void importXMI(String filePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            InvalidUsingException {
        importXMI(filePath, false);
    }

    public void importXMI(String filePath, boolean readOnly)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            InvalidUsingException {
        // Editions "J" and "U" are refused before the file is looked at.
        if (SystemSettings.getEdition().equals("J") ||
            SystemSettings.getEdition().equals("U")) {
            System.out.println(
                    "Can't use this method in astah* community and astah* UML.");
            throw new InvalidUsingException("illegalUseXmiError",
                    "XMI API is not available in astah* community and astah* UML.");
        }
        importXMIFile(filePath, readOnly);
    }

    private void importXMIFile(String filePath, boolean readOnly)
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException {
        // A missing file gives ProjectNotFoundException, the same exception open uses.
        File file = new File(filePath);
        if (!file.exists()) {
            throw new ProjectNotFoundException();
        }
        // XmiImporter declares ProjectLockedException but never throws it: the imported project
        // has no file, so no lock is checked or taken.
        XmiImporter importControl = new XmiImporter(this, file, readOnly);
        try {
            importControl.execute();
        } catch (ProjectLockedException e) {
            e.printStackTrace();
        }
    }

    public void exportXMI(String filePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, InvalidUsingException {
        // Edition "J" is always refused. Edition "U" is refused only when the boolean preference
        // checked below is false.
        if (SystemSettings.getEdition().equals("J")) {
            System.out.println(
                    "Can't use this method in astah* community and astah* UML.");
            throw new InvalidUsingException("illegalUseXmiError",
                    "XMI API is not available in astah* community and astah* UML.");
        }

        if (SystemSettings.getEdition().equals("U") &&
            !AppContext.preferences.getBoolean("file.export_obfuscated_xmi")) {
            System.out.println(
                    "Can't use this method in astah* community and astah* UML.");
            throw new InvalidUsingException("illegalUseXmiError",
                    "XMI API is not available in astah* community and astah* UML.");
        }
        // The edition checks come first, so a refused edition gets InvalidUsingException even with
        // no project open.
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        File outFile = new File(filePath);
        // The output file is created or truncated before export begins, so an export that fails
        // part-way leaves a partial or empty file.
        FileOutputStream out = new FileOutputStream(outFile);
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        try {
            // prepare and cleanup bracket the export. cleanup runs in a finally, and the writer is
            // closed in an inner finally so it is closed even if cleanup throws.
            XmiExporter.prepare();
            try {
                XmiExporter.export(getCurrentDocument(), writer);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } catch (SAXException e) {
                e.printStackTrace();
                throw new IOException();
            }
        } finally {
            try {
                XmiExporter.cleanup();
            } finally {
                writer.close();
            }
        }
    }

    public void open(InputStream stream)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        // The stream opens writable through openProjectStream.
        open(stream, false);
    }

    public void open(InputStream stream, boolean readOnly)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        openProjectStream(stream, readOnly);
    }

    public void create() throws IOException {
        // The call chain ends in create(null, null, false): no name, no template, writable.
        // Because no name is set, a later save uses the document's own path.
        create(null);
    }

    public void create(String name) throws IOException {
        create(name, false);
    }

    public void create(String name, boolean readOnly) throws IOException {
        // With a null template the four-argument create raises no ProjectNotFoundException of its
        // own. Any that does reach here is printed and swallowed.
        try {
            create(name, null, readOnly);
        } catch (ProjectNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void create(String productName, String templateFileName)
            throws IOException, ProjectNotFoundException {
        // The project is created writable from the given template.
        create(productName, templateFileName, false);
    }

    public void create(String productName, String templateFileName,
                       boolean readOnly) throws IOException, ProjectNotFoundException {
        // The template is resolved and checked before any project state changes, so a missing
        // template leaves the current project and newProjectName as they were.
        if (templateFileName != null) {
            // A built-in name is mapped into the install directory. Example: "Java5.asta" becomes
            // the installed path + "template" + separator + "project" + separator + "Java5.asta".
            // Any other value is used as given.
            templateFileName = resolveTemplatePath(templateFileName);
            if (!new File(templateFileName).exists()) {
                throw new IOException(
                        "template file : " + templateFileName + " not exists.");
            }
        }
        // The name is stored before creation so that save can treat it as the target path.
        newProjectName = productName;
        AppContext.projectManager = ProjectManager.getInstance();
        CreateNewPrjSeqCommand cmd = new CreateNewPrjSeqCommand();
        // In API mode plugin mode is switched on and left on, unlike openProjectFile, which
        // restores the earlier value.
        if (AppContext.isApiMode()) {
            AppContext.setPluginMode(true);
        }
        cmd.execute();
        if (templateFileName != null) {
            try {
                // The template's contents replace those of the freshly created document. A
                // ClassNotFoundException raised while reading is rethrown as an IOException that
                // keeps it as the cause.
                getCurrentDocument().setContents(getCurrentDocument().readFile(templateFileName));
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        AppContext.projectManager.getCurrentProject().setReadOnlyMode(readOnly);
        // The new project is marked unmodified, so creating it or loading a template does not
        // count as an edit.
        getCurrentDocument().setModified(false);
        // The accessor enters the shared registry only after a successful creation. A failure
        // earlier in this method leaves it out.
        accessorRegistry.add(this);
    }

    private String resolveTemplatePath(String templateFileName) {
        if (isBuiltinTemplate(templateFileName)) {
            // The installed path is joined directly to "template" with no separator added here.
            return JomtUtilities2.getInstalledPath() + "template" +
                   File.separator +
                   "project" + File.separator +
                   templateFileName;
        }
        return templateFileName;
    }

    private boolean isBuiltinTemplate(String templateFileName) {
        // Only four exact, case-sensitive file names count as built-in. Any other name, including
        // a different case, is treated as a path.
        return "C_Sharp.asta".equals(templateFileName) ||
               "C++.asta".equals(templateFileName) ||
               "Java1.4.asta".equals(templateFileName) ||
               "Java5.asta".equals(templateFileName);
    }

    public void save()
            throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, ProjectLockedException {
        JomtEntityStore doc = getCurrentDocument();
        // A pending creation name takes priority, so save becomes saveAs(newProjectName). If no
        // document exists, saveAs then raises ProjectNotFoundException.
        if (newProjectName != null) {
            saveAs(newProjectName);
        } else if (doc == null) {
            throw new ProjectNotFoundException();
        } else {
            if (AppContext.isApiMode()) {
                // The path "no_title" marks a document that has never been given a file, so there
                // is nowhere to write it.
                if ("no_title".equals(doc.getFilePath())) {
                    throw new IOException("Not specified path");
                }
                // A null path makes ProjectSaver write to the document's current location.
                new ProjectSaver(this, null).save();
            } else {
                SavePrjSeqCommand cmd = new SavePrjSeqCommand();
                // The command runs without a progress bar. Its success flag is the only signal of
                // failure and is turned into an IOException.
                cmd.setUseProgressBar(false);
                cmd.execute();
                if (!cmd.isSucceeded()) {
                    throw new IOException();
                }
            }
        }
    }

    final void registerReferenceModelListeners() {
        // Both resolvers are added only when reference files exist and the feature switch is on.
        // The check for an existing reference listener keeps a second call from adding them twice.
        if (ReferModelUtil.getReferFileNumber() > 0 &&
            FeatureSwitch.isEnabled() && EntityStore.getReferenceListener() == null) {
            EntityStore.addReferenceListener(new ReferenceEntityResolver());
            EntityStore.addReferenceListener(new ReferenceCommandResolver());
        }
    }

    private AddReferedModelsCommand createAddReferedModelsCommand() {
        AddReferedModelsCommand command = null;
        // The command class is named by the property "jude.add_refered_models_command" and built
        // by reflection. If the properties are missing, or loading, instantiating or casting
        // fails, the trace is printed and null is returned.
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                command = (AddReferedModelsCommand) Class.forName(
                        resource.getValue("jude.add_refered_models_command"))
                        .newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return command;
    }

    public void addReferenceProject(String filePath) throws ProjectNotFoundException, InvalidEditingException {
        // The edition check runs first. The command then runs on the event thread, and both an
        // interrupt and an unsuccessful command become the same "parameterError" exception.
        assertEditingAvailable();
        UpdateReferedModelsCommand command = createAddReferedModelsCommand();
        command.setReferPaths(new String[]{filePath});
        try {
            executeOnEventThread(command);
        } catch (InterruptedException ex) {
            // The thread's interrupt status is restored before it is reported as an editing error,
            // so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
        if (!command.isSucceeded()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    private DeleteReferedModelsCommand createDeleteReferedModelsCommand() {
        DeleteReferedModelsCommand command = null;
        // The property used here is "jude.delete_refered_models_command", and it is resolved the
        // same way as for the add command.
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                command = (DeleteReferedModelsCommand) Class.forName(
                        resource.getValue("jude.delete_refered_models_command"))
                        .newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return command;
    }

    public void removeReferenceProject(String filePath) throws ProjectNotFoundException, InvalidEditingException {
        assertEditingAvailable();
        // Removal runs like addReferenceProject: the path goes in a one-element array, the command
        // runs on the event thread, and its success flag decides the outcome.
        UpdateReferedModelsCommand command =
                createDeleteReferedModelsCommand();
        command.setReferPaths(new String[]{filePath});
        try {
            executeOnEventThread(command);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
        if (!command.isSucceeded()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    private UpdateReferedModelsCommand createUpdateReferedModelsCommand() {
        UpdateReferedModelsCommand command = null;
        // The property used here is "jude.update_refered_models_command". Missing properties or a
        // failed load yield null.
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                command = (UpdateReferedModelsCommand) Class.
                        forName(resource.getValue("jude.update_refered_models_command"))
                        .newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return command;
    }

    public void updateReferenceProject(String filePath) throws ProjectNotFoundException, InvalidEditingException {
        assertEditingAvailable();
        // An update follows the same path as add and remove, with only a different command class.
        UpdateReferedModelsCommand command =
                createUpdateReferedModelsCommand();
        command.setReferPaths(new String[]{filePath});
        try {
            executeOnEventThread(command);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
        if (!command.isSucceeded()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    public void clearReferenceProject(String filePath) throws ProjectNotFoundException, InvalidEditingException {
        assertEditingAvailable();
        // This command runs on the calling thread, not through executeOnEventThread.
        ClearReferenceModelInformationCommand command =
                new ClearReferenceModelInformationCommand();
        command.setReferencePaths(new String[]{filePath});
        command.execute();
        if (!command.isSucceeded()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    private ModifyReferencedPathCommand createModifyReferencedPathCommand() {
        ModifyReferencedPathCommand command = null;
        // The property used here is "jude.modify_refered_path_command". Missing properties or a
        // failed load yield null.
        Resources resource = SystemSettings.getJudeProperties();
        if (resource != null) {
            try {
                command = (ModifyReferencedPathCommand)Class.
                        forName(
                                resource.getValue("jude.modify_refered_path_command"))
                        .newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return command;
    }

    public void changeReferenceProject(String currentFilePath,
                                       String newFilePath) throws ProjectNotFoundException, InvalidEditingException {
        assertEditingAvailable();
        ModifyReferencedPathCommand command =
                createModifyReferencedPathCommand();
        // The old and new paths are set on the command, which then runs directly on the calling
        // thread. An unsuccessful result becomes "parameterError".
        command.setOriginalPath(currentFilePath);
        command.setSelectedPath(newFilePath);
        command.execute();
        if (!command.isSucceeded()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    public String[] getReferenceProjectPaths()
            throws ProjectNotFoundException {
        // The reference file list comes straight from ReferModelUtil, and the array it returns is
        // passed to the caller as is.
        return ReferModelUtil.getAllReferedFilePaths();
    }

    public int getReferenceProjectStatus(String filePath)
            throws ProjectNotFoundException {
        int index = ReferModelUtil.getReferedFilePathIndex(filePath);
        // An index of -1 means the path is not one of the referenced files, and the method answers
        // with IllegalArgumentException.
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        // The status compares the timestamp recorded at merge time for this index with the file's
        // current timestamp. The preference "merge_model.use_builtin_time" chooses how the current
        // timestamp is read.
        return ReferModelUtil.getFileStateForAPI(
                ReferModelUtil.getMergedTimeStamp(index),
                ReferModelUtil.getProjectTimeStamp(
                        filePath,
                        AppContext.preferences.getBoolean("merge_model.use_builtin_time")));
    }

    public boolean containsElement(IElement element) {
        // The element must be an ElementAdapter, or the cast throws ClassCastException. With no
        // project open, the document is null and the call throws NullPointerException.
        return getCurrentDocument().contains(((ElementAdapter) element).getUmlElement());
    }

    private void assertEditingAvailable() throws
            InvalidEditingException {
        // Only edition "J" is blocked. Every other edition may use the editing calls that start
        // with this check.
        if (SystemSettings.getEdition().equals("J")) {
            throw new InvalidEditingException("illegalVersionError",
                    "Editing API is not available in astah* community.");
        }
    }

    public void easyMerge(String filePath, boolean projectFirst) throws
            ProjectNotFoundException, InvalidEditingException {
        assertEditingAvailable();
        if (TransactionManager.isInTransaction()) {
            throw new InvalidEditingException("CanNotMergeInTransaction",
                    "Can not merge in transaction.");
        }
        String[] referenceProjectPaths = getReferenceProjectPaths();
        if (referenceProjectPaths != null && referenceProjectPaths.length > 0) {
            throw new InvalidEditingException(
                    "CanNotMergeWhenCurrentHasReferenceProject",
                    "Can not merge when the current project has reference models.");
        }
        String id = "managementview.menu.file.import_model_by_uuid.action";
        // The merge command is looked up by its configured action name. If it resolves to nothing
        // or to another type, the method returns quietly and no merge happens.
        BaseCommand cmd = CommandFactory.createCommand(
                SystemSettings.getActionNames().getValue(id));
        if (cmd == null || !(cmd instanceof ImportModelByUUIDCommand)) {
            return;
        }
        ImportModelByUUIDCommand cmdInvoke = (ImportModelByUUIDCommand) cmd;
        cmdInvoke.setFile(new File(filePath));
        // The merge mode is 1 when projectFirst is true and 2 otherwise.
        cmdInvoke.setMergeMode(projectFirst ? 1 : 2);
        try {
            executeOnEventThread(cmdInvoke);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
        // The merge command reports failure through hasError, not isSucceeded as the reference
        // commands do.
        if (cmdInvoke.hasError()) {
            throw new InvalidEditingException(
                    "parameterError",
                    "Parameter should be set correctly.");
        }
    }

    public ITransactionManager getTransactionManager() {
        // These lazy getters are not synchronized, and each instance they build is bound to this
        // accessor.
        if (transactionManager == null) {
            transactionManager = new DefaultTransactionManager(this);
        }
        return transactionManager;
    }

    public IModelEditorFactory getModelEditorFactory() {
        if (modelEditorFactory == null) {
            modelEditorFactory = new DefaultModelEditorFactory(this);
        }
        return modelEditorFactory;
    }

    public IDiagramEditorFactory getDiagramEditorFactory() {
        if (diagramEditorFactory == null) {
            diagramEditorFactory = new DefaultDiagramEditorFactory(this);
        }
        return diagramEditorFactory;
    }

    public INamedElement[] findElements(Class clazz, String name)
            throws ProjectNotFoundException {
        // Every entity of the current document is scanned. Non-UML entries and internal helper
        // elements are skipped, and the rest are converted and filtered. The result is a new
        // array, empty when nothing matches.
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        List<INamedElement> foundElements = new ArrayList<INamedElement>();
        Iterator iterator = getCurrentDocument().getEntities().iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (!(o instanceof UElement) ||
                isInternalElement((UElement) o)) {
                continue;
            }
            IElement iElement = ApiElementConverter.getInstance().toApiElement(
                    (UElement) o);
            if (matchesElement(clazz, name, iElement)) {
                foundElements.add((INamedElement) iElement);
            }
        }
        return foundElements.toArray(
                new INamedElement[0]);
    }

    public INamedElement[] findElements(Class clazz)
            throws ProjectNotFoundException {
        // A null name matches every element of the class. Example:
        // findElements(INamedElement.class) returns every visible named element.
        return findElements(clazz, null);
    }

    /**
     * The finder only sees named API elements and alone decides which ones are kept.
     * EntityIdFinder also uses it to collect state.
     */
    public INamedElement[] findElements(ModelFinder finder)
            throws ProjectNotFoundException {
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        List<INamedElement> foundElements = new ArrayList<INamedElement>();
        Iterator iterator = getCurrentDocument().getEntities().iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (!(o instanceof UElement) ||
                isInternalElement((UElement) o)) {
                continue;
            }
            IElement iElement = ApiElementConverter.getInstance().toApiElement(
                    (UElement) o);
            if ((iElement instanceof INamedElement) &&
                finder.isTarget((INamedElement) iElement)) {
                foundElements.add((INamedElement) iElement);
            }
        }
        return foundElements.toArray(
                new INamedElement[0]);
    }

    private boolean isInternalElement(UElement e) {
        // An element is internal if any of these holds: it is a classifier-in-state flagged
        // internal, it is a classifier-in-state whose first type entry is an object flow state, it
        // is a classifier flagged internal, it is an ER relationship end, or it is a classifier
        // owned by a template parameter. Such elements are left out of search results.
        return (e instanceof UClassifierInState &&
                InternalModelUtil.isInternalClassifierInState((UClassifierInState) e)) ||
               (e instanceof UClassifierInState &&
                hasObjectFlowState((UClassifierInState) e)) ||
               (e instanceof UClassifier &&
                InternalModelUtil.isInternalClassifier((UClassifier) e)) ||
               (e instanceof ERRelationshipEnd) ||
               isTemplateParameterClassifier(e);
    }

    private boolean hasObjectFlowState(UClassifierInState e) {
        // Only the first entry of the list is checked. An empty list gives false.
        List stateList = e.getTypeInv();
        return stateList.size() > 0 &&
               stateList.get(0) instanceof UObjectFlowState;
    }

    private boolean isTemplateParameterClassifier(Object o) {
        // A classifier whose owning parameter is a classifier template parameter counts as a
        // template parameter classifier, and anything that is not a UClassifier never does.
        return o instanceof UClassifier &&
               ((UClassifier) o).getOwningParameter()
                       instanceof UClassifierTemplateParameter;
    }

    private boolean matchesElement(Class clazz, String name,
                                   IElement iElement) {
        // The class filter is tested on the API wrapper, not on the UML element. So clazz must be
        // an API interface such as INamedElement.
        if (!(iElement instanceof INamedElement)) {
            return false;
        }
        if (!clazz.isInstance(iElement)) {
            return false;
        }
        // A null or empty name matches any name. Otherwise names must match exactly, including
        // case. A data flow also matches when its name is the given name in brackets. Example:
        // name "x" matches a data flow named "[x]".
        if (("".equals(name) || name == null) ||
            ((INamedElement) iElement).getName().equals(name) ||
            ((iElement instanceof IDataFlow) &&
             ((IDataFlow) iElement).getName().equals("[" + name + "]"))) {
            return true;
        }
        return false;
    }

    public int getAstahAPIModelVersion() {
        // This and the other version and edition getters pass straight through to VersionInfo and
        // need no open project.
        return VersionInfo.getApiModelVersion();
    }

    public String getAstahAPIVersion() {
        return VersionInfo.getApiVersion();
    }

    public String getAstahEdition() {
        return VersionInfo.getEdition();
    }

    public int getAstahModelVersion() {
        return VersionInfo.getModelVersion();
    }

    public String getAstahVersion() {
        return VersionInfo.getVersion();
    }

    public int getProjectModelVersion() throws ProjectNotFoundException {
        if (!hasProject()) {
            throw new ProjectNotFoundException();
        }
        // The version is 0 when the document carries no model management info.
        int version = 0;
        ModelManageInfo modelManageInfo =
                getCurrentDocument().getModelManageInfo();
        if (modelManageInfo == null) {
        } else {
            version = modelManageInfo.getCurrentModelVersion();
        }
        return version;
    }

    /**
     * Available only when AppContext.applicationContext is set. The view manager is created on first use
     * and then reused.
     */
    public IViewManager getViewManager() throws InvalidUsingException {
        if (AppContext.applicationContext == null) {
            throw new InvalidUsingException("illegalUseErrorPlugin",
                    "This API is not available in non-plugin");
        }
        if (viewManager == null) {
            viewManager = ViewManager.getInstance();
        }
        return viewManager;
    }

    public void addProjectEventListener(ProjectEventListener listener) {
        // Registration with the project manager and document happens even when the listener is
        // null or already present, since registerDocumentListeners guards itself with
        // documentListenerRegistered.
        registerDocumentListeners();
        if (listener != null &&
            !projectEventListeners.contains(listener)) {
            projectEventListeners.add(listener);
        }
    }

    final void registerDocumentListeners() {
        // The flag is set only when a project manager exists. Document listeners go on the project
        // open at this moment, and projects opened later get them in fireProjectOpened.
        if (documentListenerRegistered) {
            return;
        }
        if (AppContext.projectManager != null) {
            AppContext.projectManager.addPropertyChangeListener(this);
            documentListenerRegistered = true;
        }
        if (hasProject()) {
            Project currentProject = AppContext.projectManager.getCurrentProject();
            currentProject.doc.addEntityStoreListener(this);
            currentProject.doc.addEntityStoreEditListener(this);
            currentProject.doc.addPropertyChangeListener("documentName", this);
        }
    }

    public void removeProjectEventListener(ProjectEventListener listener) {
        // Removing a listener that is not in the list changes nothing. The manager and document
        // hooks are dropped only when the list ends up empty.
        projectEventListeners.remove(listener);
        if (projectEventListeners.isEmpty()) {
            if (AppContext.projectManager != null) {
                AppContext.projectManager.removePropertyChangeListener(this);
                documentListenerRegistered = false;
            }
            if (hasProject()) {
                Project currentProject = AppContext.projectManager.getCurrentProject();
                currentProject.doc.removeEntityStoreListener(this);
                currentProject.doc.removeEntityStoreEditListener(this);
                currentProject.doc.removePropertyChangeListener("documentName", this);
            }
        }
    }

    public void entityStoreChanged(EntityStoreEvent evt) {
        // The early return avoids building an event when nobody listens. Only edit type 1 is
        // forwarded here, as projectClosed.
        if (projectEventListeners.isEmpty()) {
            return;
        }
        ProjectEventImp projectEvent = new ProjectEventImp(evt);
        if (evt.getEditType() == 1) {
            fireProjectClosed(projectEvent);
        }
    }

    private void fireProjectChanged(ProjectEvent evt) {
        // Firing walks a copy, so a listener may add or remove listeners during its callback
        // without disturbing this loop. An exception from one listener is printed, and the
        // remaining listeners are still called.
        List copyListenrs =
                new ArrayList(projectEventListeners);
        for (Iterator i = copyListenrs.iterator(); i.hasNext(); ) {
            ProjectEventListener listener =
                    (ProjectEventListener) i.next();
            try {
                listener.projectChanged(evt);
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(ProjectEventListener::projectChanged())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    private void fireProjectClosed(ProjectEvent evt) {
        // Closing uses the same copy-and-guard loop as the change notification, calling
        // projectClosed instead.
        List copyListenrs =
                new ArrayList(projectEventListeners);
        for (Iterator i = copyListenrs.iterator(); i.hasNext(); ) {
            ProjectEventListener listener =
                    (ProjectEventListener) i.next();
            try {
                listener.projectClosed(evt);
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(ProjectEventListener::projectClosed())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only an isLoadedPrj change sent by the project manager whose old value was FALSE counts
        // as a project opening.
        if (evt.getPropertyName().equals("isLoadedPrj") &&
            evt.getSource().equals(AppContext.projectManager)
                ) {
            if (evt.getOldValue().equals(Boolean.FALSE)) {
                fireProjectOpened();
            }
        } else if (evt.getPropertyName().equals("documentName")) {
            // Document name changes go only to project listeners that also implement
            // PropertyChangeListener. Each call is guarded like the other fire methods.
            List copyListenrs =
                    new ArrayList(projectEventListeners);
            for (Iterator i = copyListenrs.iterator(); i.hasNext(); ) {
                ProjectEventListener listener =
                        (ProjectEventListener) i.next();
                if (listener instanceof PropertyChangeListener) {
                    try {
                        ((PropertyChangeListener) listener).
                                propertyChange(evt);
                    } catch (Exception e) {
                        System.err.println("Exception in a plugin" +
                                "(ProjectEventListener::propertyChange())");
                        System.err.println("The listener = " + listener);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void fireProjectOpened() {
        Project currentProject = AppContext.projectManager.getCurrentProject();
        // The accessor attaches itself to the newly current document before notifying, so later
        // edits and its closing reach the listeners.
        currentProject.doc.addEntityStoreListener(this);
        currentProject.doc.addEntityStoreEditListener(this);
        currentProject.doc.addPropertyChangeListener("documentName", this);
        // projectOpened always receives a null event here, so listeners cannot rely on its
        // argument.
        ProjectEvent evt = null;
        List copyListenrs =
                new ArrayList(projectEventListeners);
        for (Iterator i = copyListenrs.iterator(); i.hasNext(); ) {
            ProjectEventListener listener =
                    (ProjectEventListener) i.next();
            try {
                listener.projectOpened(evt);
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(ProjectEventListener::projectOpened())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    public void addEntityEditListener(EntityEditListener listener) {
        // The observer is registered whenever the list is empty at call time, even if the listener
        // passed is null. removeEntityEditListener only takes listeners off the list and leaves
        // that registration in place.
        if (entityEditListeners.isEmpty()) {
            EntityEditNotifier.getInstance().addObserver(this);
        }
        if (listener != null &&
            !entityEditListeners.contains(listener)) {
            entityEditListeners.add(listener);
        }
    }

    public void removeEntityEditListener(EntityEditListener listener) {
        entityEditListeners.remove(listener);
    }

    public void preDeleteEntities(UElement entities[]) {
        // A null or empty array, or an empty listener list, returns before any conversion work is
        // done.
        if (entities == null || entities.length == 0) {
            return;
        }
        if (entityEditListeners.isEmpty()) {
            return;
        }
        // The entities are converted one by one, keeping their order, and every listener receives
        // the same array.
        IEntity[] pmEntities = new IEntity[entities.length];
        for (int i = 0; i < pmEntities.length; i++) {
            pmEntities[i] =
                    ApiElementConverter.getInstance().toApiElement(entities[i]);
        }
        // This loop walks the live list, not a copy as the project event fires do.
        Iterator iterator = entityEditListeners.iterator();
        while (iterator.hasNext()) {
            EntityEditListener listener =
                    (EntityEditListener) iterator.next();
            try {
                listener.preDeleteEntity(pmEntities);
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(EntityEditListener::preDeleteEntity())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    public void preDeletePresentations(IUPresentation[] presentations) {
        if (presentations == null || presentations.length == 0) {
            return;
        }
        // Presentations are converted as a whole list before any listener check is made. A fresh
        // array is built from that list for each listener.
        List pmEntities = ApiElementConverter.getInstance().convertPresentations(
                Arrays.asList(presentations));
        Iterator iterator = entityEditListeners.iterator();
        while (iterator.hasNext()) {
            EntityEditListener listener =
                    (EntityEditListener) iterator.next();
            try {
                listener.preDeleteEntity(
                        (IEntity[]) pmEntities.toArray(new IEntity[0]));
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(EntityEditListener::preDeleteEntity())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    public void notifyEntityRenaming(UElement entity, String newName) {
        if (entityEditListeners.isEmpty()) {
            return;
        }
        // The element is converted once, and each listener receives it together with the proposed
        // new name, one at a time. An exception from a listener is printed and the rest still run.
        IElement pmEntity = ApiElementConverter.getInstance().toApiElement(
                entity);
        Iterator iterator = entityEditListeners.iterator();
        while (iterator.hasNext()) {
            EntityEditListener listener =
                    (EntityEditListener) iterator.next();
            try {
                listener.preRenameEntity(pmEntity, newName);
            } catch (Exception e) {
                System.err.println("Exception in a plugin" +
                        "(EntityEditListener::preRenameEntity())");
                System.err.println("The listener = " + listener);
                e.printStackTrace();
            }
        }
    }

    public String getProjectPath() throws ProjectNotFoundException {
        JomtEntityStore currentDoc = getCurrentDocument();
        if (currentDoc == null) {
            throw new ProjectNotFoundException();
        }
        // In API mode the path may be "no_title" for a project never saved to a file, which save
        // treats as having no path.
        return currentDoc.getFilePath();
    }

    final JomtEntityStore getCurrentDocument() {
        // The current project is read from ProjectManager.getInstance(), not from
        // AppContext.projectManager. hasProject and most of the public methods depend on this
        // lookup.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        if (currentProject == null) {
            return null;
        }
        // This returns null when no project is current, which is how hasProject reports that no
        // project is open.
        return currentProject.doc;
    }

    public void entityStoreEdited(EntityStoreEvent evt) {
        if (projectEventListeners.isEmpty()) {
            return;
        }
        ProjectEventImp projectEvent = new ProjectEventImp(evt);
        // Only edit type 0 is forwarded here, as projectChanged. Type 1 is handled by
        // entityStoreChanged.
        if (evt.getEditType() == 0) {
            fireProjectChanged(projectEvent);
        }
    }

    public IEntity getEntity(String uuid) {
        try {
            // The finder collects the matching entity while findElements scans, so the array
            // findElements returns is not needed.
            EntityIdFinder finder = new EntityIdFinder(uuid);
            findElements(finder);
            return finder.getFoundEntity();
        } catch (ProjectNotFoundException e) {
            // With no project open, the trace is printed and null is returned instead of an
            // exception.
            e.printStackTrace();
            return null;
        }
    }
}
