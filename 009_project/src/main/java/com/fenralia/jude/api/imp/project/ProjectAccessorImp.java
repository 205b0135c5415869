/*
 * Opens, creates, saves, imports and exports project files through one entity store, manages
 * referenced projects, and searches the loaded model for named elements. Opening, importing,
 * saving and most reference-project edits run on the Swing event thread. Each task object's
 * failure is read back after it finishes and rethrown, with checked exceptions passed out through
 * sneakyThrow. The entityStore field is the shared state: create assigns it, close clears it, and
 * getProject, validateProject, saveAs, save and exportXMI throw ProjectNotFoundException while it
 * is null. projectPath is set only by create, so save after create goes through saveAs to that
 * path, while save after open hands the task a null file name.
 */
package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClearReferenceModelInformationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNewPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.D;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ImportModelByUUIDCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModelValidationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyReferencedPathCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.J;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.s;
import JP.co.obnevio.caddies.jomt.jmodel.u;
import JP.co.obnevio.caddies.jomt.jutil.m;
import JP.co.obnevio.caddies.jomt.jutil.y;
import JP.co.obnevio.caddies.jomt.jview.gm;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.jude.api.inf.editor.IDiagramEditorFactory;
import com.fenralia.jude.api.inf.editor.IModelEditorFactory;
import com.fenralia.jude.api.inf.editor.ITransactionManager;
import com.fenralia.jude.api.inf.editor.TransactionManager;
import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.exception.InvalidUsingException;
import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IDataFlow;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.project.ModelFinder;
import com.fenralia.jude.api.inf.project.ProjectAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

import unnamed.eC;
import unnamed.fw;
import unnamed.gb;
import unnamed.hi;
import unnamed.j;
import unnamed.jJ;
import unnamed.sz;
import unnamed.ti;

/**
 * Implementation of ProjectAccessor.
 * 
 * @see com.fenralia.jude.api.inf.project.ProjectAccessor
 */
public class ProjectAccessorImp implements ProjectAccessor {

    static {
        // Runs once when the class is first loaded, so every instance shares this setup; the null
        // check keeps any value already assigned to e.l instead of replacing it.
        if (JP.co.obnevio.caddies.jomt.jsystem.e.l == null) {
            JP.co.obnevio.caddies.jomt.jsystem.e.l = new JP.co.obnevio.caddies.jomt.jsystem.c();
        }
        JP.co.obnevio.caddies.jomt.jsystem.b.a();

        JP.co.obnevio.caddies.jomt.jsystem.e.e = eC.a();
        JP.co.obnevio.caddies.jomt.jsystem.e.b(true);
        gm.a(true);

        // Security Manager
        System.setSecurityManager(JP.co.obnevio.caddies.jomt.jsystem.f.a());
        JP.co.obnevio.caddies.jomt.jsystem.e.a = UMLProfileManager.instance();
        ti.a().a("JP.co.obnevio.caddies.jomt.jcontrol");
    }

    /**
     * Null whenever no project is loaded; create assigns it and close resets it, and most public
     * methods test it before touching the model.
     */
    JomtEntityStore entityStore = null;
    /**
     * Set only by create and cleared by openProject and close; when non-null, save delegates to
     * saveAs with this path.
     */
    private String projectPath;
    /**
     * Registry of accessors holding a project, possibly shared with other accessors; create adds
     * this instance and close removes it.
     */
    final Set openProjects;

    /**
     * Gives this accessor its own empty registry instead of a shared one.
     */
    public ProjectAccessorImp() {
        this(new HashSet());
    }

    /**
     * Keeps the given set itself, not a copy, so additions and removals are seen by every holder
     * of that set.
     */
    public ProjectAccessorImp(Set openProjects) {
        this.openProjects = openProjects;
    }

    public void open(String fileName) throws NonCompatibleException, ProjectLockedException, ProjectNotFoundException, IOException,
            ClassNotFoundException {
        open(fileName, false);
    }

    public void open(String fileName, boolean readonly) throws NonCompatibleException, ProjectLockedException,
            ProjectNotFoundException, IOException, ClassNotFoundException {
        // The convenience overloads open with alerts on and repair off.
        open(fileName, readonly, true, false);
    }

    public void open(String fileName, boolean readonly, boolean isAlert, boolean isRepair) throws NonCompatibleException,
            ProjectLockedException, ProjectNotFoundException, IOException, ClassNotFoundException {
        openProject(fileName, readonly, isAlert, isRepair);
    }

	private void openProject(String fileName, boolean isReadOnly,
			boolean isAlert, boolean isRepair) throws NonCompatibleException,
			ProjectLockedException, ProjectNotFoundException, IOException,
			ClassNotFoundException {
    	// The existence check runs on the calling thread before any event-thread work, so a
    	// missing path fails at once with ProjectNotFoundException.
    	File f = new File(fileName);
		if (!f.exists()) {
		    throw new ProjectNotFoundException();
		}
		a task = new a(this, f, isReadOnly, isAlert, isRepair);
		runAndRethrow(task);
		// Reached only when the task recorded no failure; clearing the path makes a later save use
		// the task's default target rather than a path left from an earlier create.
		projectPath = null;
	}


    private void openProject(InputStream fileName, boolean isReadOnly) throws NonCompatibleException, ProjectLockedException, IOException,
            ClassNotFoundException {
        // A stream has no file to check, so unreadable input surfaces only as an exception
        // recorded by the task.
        a task = new a(this, fileName, isReadOnly);
        runAndRethrow(task);
        projectPath = null;


    }
    
    /**
     * Run the open task on AWT event thread, fetching exceptions. Known exceptions thrown 
     * by the open task will be re-thrown for client to handle; others are wrapped in an IOException.
     * @param task
     * @throws NonCompatibleException
     * @throws ProjectLockedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
	private void runAndRethrow(a task) throws NonCompatibleException, ProjectLockedException,
			IOException, ClassNotFoundException {
		// Exceptions other than the four rethrown types are wrapped in an IOException, so a failed
		// open never returns normally.
		runOnEventThread(task);
        // The failure recorded by the task is read back through b() once it has finished; null
        // means the open succeeded.
        Exception ex = task.b();
        if (ex instanceof ProjectLockedException) {
            throw (ProjectLockedException) ex;
        } else if (ex instanceof NonCompatibleException) {
            throw (NonCompatibleException) ex;
        } else if (ex instanceof ClassNotFoundException) {
            throw (ClassNotFoundException) ex;
        } else if (ex instanceof IOException) {
            throw (IOException) ex;
        } else if (ex != null) {
            throw new IOException(ex);
        }
	}

    /**
     * Run in AWT event thread.
     * @param runnable
     */
    private void runOnEventThread(Runnable runnable){
        // Running inline on the event thread matters because invokeAndWait throws an Error when
        // called from that thread.
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(runnable);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing so callers further up can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (InvocationTargetException e) {
                    // Unwraps the exception so callers get the runnable's own failure instead of
                    // the reflection wrapper.
                    throw e.getTargetException();
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through sneakyThrow, so this method declares
            // nothing yet can throw checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public IModel getProject() throws ProjectNotFoundException {
        if (entityStore == null) {
            throw new ProjectNotFoundException();
        }
        // The root model is stored under the key "ProjectModel"; a loaded store without that entry
        // is still reported as no project.
        UModel projectModel =  (UModel)entityStore.e("ProjectModel");
        if(projectModel == null){
            throw new ProjectNotFoundException();
        }
        // The UModel is passed through j.a().a and the result cast to IModel, so a result of
        // another type would throw ClassCastException.
        return (IModel)j.a().a(projectModel);
    }

    public void validateProject() throws InvalidEditingException, ProjectNotFoundException {
        if (entityStore == null) {
            throw new ProjectNotFoundException();
        }
        UModel projectModel =  (UModel)entityStore.e("ProjectModel");
        if (projectModel == null) {
            throw new ProjectNotFoundException();
        }
        // Validation runs only after both checks pass; a false result from c() becomes
        // InvalidEditingException with the key hasInvalidModel.
        ModelValidationCommand modelValid = new ModelValidationCommand();

        if(!modelValid.c()){
            throw new InvalidEditingException("hasInvalidModel", "Invalid models are found.");
        }
    }

    public void close() {
        // Does nothing when no project is loaded, so a second close is harmless.
        if(entityStore != null) {
            // Leaves the shared registry first, then tears down the store and related state.
            openProjects.remove(this);
            entityStore.a();
            j.a().b();
            m.a().b();
            // A null current system project is skipped; otherwise it is passed to b.
            Project project = JP.co.obnevio.caddies.jomt.jsystem.e.g.p();
            if (project != null) {
                JP.co.obnevio.caddies.jomt.jsystem.e.g.b(project);
            }
            // After this, getProject and both save methods throw ProjectNotFoundException until
            // create loads a project again.
            entityStore = null;
            projectPath = null;
        }
    }

    public void saveAs(String fileName) {
        try {
            if (entityStore == null) {
                throw new ProjectNotFoundException();
            }
            // A true result for this path aborts with ProjectLockedException before any task runs.
            if (m.a().a(fileName, true)) {
                throw new ProjectLockedException();
            }

            EntityStore.f(true);

            e task = new e(this, fileName);
            // Same event-thread dispatch as runOnEventThread, written inline.
            if (SwingUtilities.isEventDispatchThread()) {
                task.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // Only an IOException from the task reaches the caller; any other recorded exception
            // is printed and saveAs returns normally.
            Exception ex = task.a();
            if (ex instanceof IOException) {
                throw (IOException) ex;
            } else if (ex != null) {
                ex.printStackTrace();
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as ProjectNotFoundException and ProjectLockedException
            // escape here although saveAs declares none.
            throw sneakyThrow(thrown);
        }
    }

    public void importXMI(String fileName) throws InvalidUsingException {
        importXMI(fileName, false);
    }

    public void importXMI(String fileName, boolean sync) throws InvalidUsingException {
        // Edition codes "J" and "U" both refuse XMI, whereas checkEditingAvailable refuses only
        // "J"; a line is also printed to standard output before the throw.
        if (JP.co.obnevio.caddies.jomt.jsystem.b.c().equals("J") || JP.co.obnevio.caddies.jomt.jsystem.b.c().equals("U")) {
            System.out.println("Can't use this method in Astah/Community and Astah/Standard.");
            throw new InvalidUsingException("illegalUseXmiError",
                    "XMI API is not available in astah* community and astah* UML.");
        }
        importProject(fileName, sync);
    }

    private void importProject(String fileName, boolean sync) {
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                throw new ProjectNotFoundException();
            }
            // The import task is held as type a, so its recorded failure is read back with b() in
            // the same way as for opening.
            a task = new b(this, f, sync);
            if (SwingUtilities.isEventDispatchThread()) {
                task.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            Exception ex = task.b();
            // Exceptions other than the three listed types are rethrown as they are.
            if (ex instanceof NonCompatibleException) {
                throw (NonCompatibleException) ex;
            } else if (ex instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) ex;
            } else if (ex instanceof IOException) {
                throw (IOException) ex;
            } else if (ex != null) {
                throw ex;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void exportXMI(String fileName) throws InvalidUsingException, ProjectNotFoundException, IOException {

        OutputStreamWriter ows = null;
        FileOutputStream fos = null;
        if (JP.co.obnevio.caddies.jomt.jsystem.b.c().equals("J") || JP.co.obnevio.caddies.jomt.jsystem.b.c().equals("U")) {
            System.out.println("Can't use this method in Astah/Community and Astah/Standard.");
            throw new InvalidUsingException("illegalUseXmiError",
                    "XMI API is not available in astah* community and astah* UML.");
        }
        if (entityStore == null) {
            throw new ProjectNotFoundException();
        }
        // FileOutputStream creates or truncates the target before any XMI is written, so a failed
        // export can leave the file empty or partial.
        File f = new File(fileName);
        fos = new FileOutputStream(f);
        ows = new OutputStreamWriter(fos, "UTF-8");
        try {
            // jJ.a() and jJ.b() bracket the write; b() sits in finally so it runs even when
            // writing fails.
            jJ.a();
            try {
                jJ.a(entityStore, ows);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } catch (SAXException e) {
                e.printStackTrace();
                throw new IOException();
            }
        } finally {
            jJ.b();
            // Closing the writer also closes the underlying FileOutputStream.
            ows.close();
        }
    }

    public void open(InputStream in) throws NonCompatibleException, ProjectLockedException, IOException, ClassNotFoundException {
        open(in, false);
    }

    public void open(InputStream in, boolean isReadOnly) throws NonCompatibleException, ProjectLockedException, IOException,
            ClassNotFoundException {
        openProject(in, isReadOnly);
    }

    public void create(String fileName) {
        create(fileName, false);
    }

    public void create(String fileName, boolean suppressDialog) {
        // The stored path makes a later save() write to this file through saveAs.
        projectPath = fileName;
        JP.co.obnevio.caddies.jomt.jsystem.e.g = s.o();
        CreateNewPrjCommand createCom = new CreateNewPrjCommand();
        // The flag setters configure the command before b_() runs it; afterward the store is taken
        // from the current system project's doc.
        createCom.c(suppressDialog);
        JP.co.obnevio.caddies.jomt.jsystem.e.b(true);
        JP.co.obnevio.caddies.jomt.jsystem.e.a(true);
        createCom.a(false);
        createCom.b(false);
        createCom.d(false);
        createCom.b_();
        entityStore = JP.co.obnevio.caddies.jomt.jsystem.e.g.p().doc;
        entityStore.a(false);
        // Registered only after the store is set, so the registry holds accessors that have a
        // loaded project.
        openProjects.add(this);
    }

    public void save() {
        try {
            // A path from create takes priority, sending the save through saveAs and its lock
            // check.
            if (projectPath != null) {
                saveAs(projectPath);
                return;
            }
            if (entityStore == null) {
                throw new ProjectNotFoundException();
            }
            // A null file name is handed to the task when no create path is stored.
            e task = new e(this, null);
            if (SwingUtilities.isEventDispatchThread()) {
                task.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // As in saveAs, only an IOException is rethrown; any other recorded exception is
            // printed and save returns normally.
            Exception ex = task.a();
            if (ex instanceof IOException) {
                throw (IOException) ex;
            } else if (ex != null) {
                ex.printStackTrace();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    final void initEntityStore() {
        // Registers the two objects only when y.d() is positive, the jsystem.a check passes and
        // EntityStore.t() is still null.
        if (y.d() > 0 && JP.co.obnevio.caddies.jomt.jsystem.a.a()
                && EntityStore.t() == null) {
            EntityStore.a(new u());
            EntityStore.a(new D());
        }
    }

    public void addReferenceProject(String fileName) throws InvalidEditingException {
        // Rejected only for edition code "J", before the command is built.
        checkEditingAvailable();
        UpdateReferedModelsCommand addModel = new AddReferedModelsCommand();
        addModel.a(new String[] {fileName});
        try {
            // Any failure while running on the event thread, including an exception unwrapped from
            // the command, is reported as the same parameterError.
            runOnEventThread(new d(this, addModel));
        } catch (Throwable e) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
        // The command's d() flag is checked after it has run; false also yields parameterError.
        if (!addModel.d()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    public void removeReferenceProject(String fileName) throws InvalidEditingException {
        checkEditingAvailable();
        UpdateReferedModelsCommand delModel = new DeleteReferedModelsCommand();
        delModel.a(new String[] {fileName});
        try {
            runOnEventThread(new g(this, delModel));
        } catch (Throwable e) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        if (!delModel.d()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    public void updateReferenceProject(String fileName) throws InvalidEditingException {
        checkEditingAvailable();
        UpdateReferedModelsCommand updateModel = new UpdateReferedModelsCommand();
        updateModel.a(new String[] {fileName});
        try {
            runOnEventThread(new f(this, updateModel));
        } catch (Throwable e) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        if (!updateModel.d()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    public void clearReferenceProject(String fileName) throws InvalidEditingException {
        checkEditingAvailable();
        ClearReferenceModelInformationCommand clearModel = new ClearReferenceModelInformationCommand();
        clearModel.a(new String[] {fileName});
        // Unlike add, remove and update, this command and the path change below run on the calling
        // thread, and only a false c() is mapped to InvalidEditingException; other exceptions
        // propagate unchanged.
        clearModel.b_();

        if (!clearModel.c()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }
    }

    public void changeReferenceProject(String fileFrom, String fileTo) throws InvalidEditingException {
        checkEditingAvailable();
        ModifyReferencedPathCommand changeModel = new ModifyReferencedPathCommand();
        // fileFrom goes to b and fileTo to c, both before b_() runs.
        changeModel.b(fileFrom);
        changeModel.c(fileTo);
        changeModel.b_();

        if (!changeModel.c()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

    }

    public String[] getReferenceProjectPaths() {
        return y.e();
    }

    public int getReferenceProjectStatus(String fileName) {
        // A path that is not a listed reference gives index -1 and throws
        // IllegalArgumentException; otherwise the entry at that index and a value computed from
        // the path and the merge_model.use_builtin_time setting are passed to y.b.
        int index = y.f(fileName);
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        return y.b(y.a(index), y.a(fileName, JP.co.obnevio.caddies.jomt.jsystem.e.l.n("merge_model.use_builtin_time")));
    }

    public boolean a(IElement elem) {
        // The cast requires an element of type fw, otherwise ClassCastException; the id from g()
        // is then looked up in the store, which must be loaded.
        String entityID = ((fw) elem).g();
        return entityStore.e(entityID);
    }

    private void checkEditingAvailable() throws InvalidEditingException {
        if (JP.co.obnevio.caddies.jomt.jsystem.b.c().equals("J")) {
            throw new InvalidEditingException("illegalVersionError", "Editing API is not available in astah* community.");
        }
    }

    public void easyMerge(String fileName, boolean isUUID) throws InvalidEditingException {
        checkEditingAvailable();
        // Merging is refused during an open transaction and when any reference project is listed;
        // a null or empty path array lets it proceed.
        if (TransactionManager.isInTransaction()) {
            throw new InvalidEditingException("CanNotMergeInTransaction", "Can not merge in transaction.");
        }
        String[] paths = getReferenceProjectPaths();

        if (paths != null && paths.length > 0) {
            throw new InvalidEditingException("CanNotMergeWhenCurrentHasReferenceProject",
                    "Can not merge when the current project has reference models.");
        }
        ImportModelByUUIDCommand importCommand = new ImportModelByUUIDCommand();
        importCommand.a(new File(fileName));
        // The isUUID flag reaches the command as 1 when true and 2 when false.
        importCommand.a(isUUID ? 1 : 2);
        try {
            runOnEventThread(new c(this, importCommand));
        } catch (Throwable e) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

        // Here a true i() leads to parameterError, the reverse sense of the d() and c() checks in
        // the reference methods.
        if (importCommand.i()) {
            throw new InvalidEditingException("parameterError", "Parameter should be set correctly.");
        }

    }

    /**
     * Each of these three is created lazily on first request and then reused, each bound to this
     * accessor.
     */
    private ITransactionManager transactionManager;
    private IModelEditorFactory modelEditorFactory;
    private IDiagramEditorFactory diagramEditorFactory;

    public ITransactionManager getTransactionManager() {
        if (transactionManager == null) {
            transactionManager = new sz(this);
        }
        return transactionManager;
    }

    public IModelEditorFactory getModelEditorFactory() {
        if (modelEditorFactory == null) {
            modelEditorFactory = new hi(this);
        }
        return modelEditorFactory;
    }

    public IDiagramEditorFactory getDiagramEditorFactory() {
        if (diagramEditorFactory == null) {
            diagramEditorFactory = new gb(this);
        }
        return diagramEditorFactory;
    }

    public INamedElement[] findElements(Class type, String name) {
        List result = new ArrayList();
        // Scans every entity in the store; entries that are not UElement, and hidden elements, are
        // skipped before conversion.
        for (Object o : entityStore.u()) {
            if(o instanceof UElement){
                if(isHidden((UElement)o)){
                    continue;
                }
                IElement ielem = (IElement) j.a().a((UElement) o);
                if (matches(type, name, ielem)) {
                    result.add(ielem);
                }
            }
        }
        // Returns an empty array, never null, when nothing matches.
        return (INamedElement[]) (INamedElement[]) result.toArray(new INamedElement[0]);
    }

    public INamedElement[] findElements(Class type) {
        // Passes a null name, which matches every named element of the type.
        return findElements(type, null);
    }
    
    public INamedElement[] findElements(ModelFinder finder) {
        List result = new ArrayList();
        for (Object o : entityStore.u()) {
            if(o instanceof UElement){
                if(isHidden((UElement)o)){
                    continue;
                }
                IElement ielem = (IElement) j.a().a((UElement) o);
                if (ielem instanceof INamedElement) {
                    // The finder sees only named elements, and its isTarget alone decides
                    // inclusion.
                    if( finder.isTarget((INamedElement)ielem) ){
                        result.add(ielem);
                    }
                }
            }
        }
        return (INamedElement[]) (INamedElement[]) result.toArray(new INamedElement[0]);
    }

    private boolean isHidden(UElement element) {
        // Checks run in order and the first match hides the element; every ERRelationshipEnd is
        // hidden.
        if(element instanceof UClassifierInState && J.a((UClassifierInState) element)) {
            return true;
        }
        if(element instanceof UClassifierInState && hasObjectFlowType((UClassifierInState) element)){
            return true;
        }
        if(element instanceof UClassifier && J.h((UClassifier) element)) {
            return true;
        }
        if(element instanceof ERRelationshipEnd) {
            return true;
        }
        // Classifiers owned by a classifier template parameter are hidden too.
        if(isTemplateParameterOwned(element)){
            return true;
        }

        return false;
    }

    private boolean hasObjectFlowType(UClassifierInState element) {
        List typeInv = element.getTypeInv();
        // Only the first entry of the type list is inspected; an empty list gives false.
        if(typeInv.size()>0){
            Object object = typeInv.get(0);
            if(object instanceof UObjectFlowState){
                return true;
            }
        }
        return false;
    }

    private boolean isTemplateParameterOwned(Object element) {
        // Elements that are not classifiers return false at once.
        if(!(element instanceof UClassifier)){
            return false;
        }
        
        Object parameter = ((UClassifier) element).getOwningParameter();
        if (parameter instanceof UClassifierTemplateParameter) {
            return true;
        } else {
            return false;
        }
    }

    private boolean matches(Class type, String name, IElement ielem) {
        if (ielem instanceof INamedElement) {
            if (type.isInstance(ielem)) {
                // A null or empty name accepts every named element of the type; for example, name
                // "" with type INamedElement accepts all named elements.
                if ("".equals(name) || name == null) {
                    return true;
                }
                if (((INamedElement) ielem).getName().equals(name)) {
                    return true;
                }
                // Data flows also match when their name is the search name in square brackets; for
                // example, name "x" matches a data flow named "[x]" after the plain comparison has
                // failed.
                if (ielem instanceof IDataFlow) {
                    if (((IDataFlow) ielem).getName().equals("[" + name + "]")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged; at
        // call sites T is inferred as RuntimeException, and the throw sneakyThrow(...) form lets
        // the compiler treat the statement as ending the method.
        throw (T) thrown;
    }

}
