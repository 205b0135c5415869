/*
 * Keeps the application's single registry of open views: the main editor window, the project tree,
 * the palette, the property windows and the editors. The `editors` and `managementViews` lists are
 * kept in activation order, and the last entry is the current one. `setCurrentView` routes each
 * activation through `updateCurrentView`, which makes an editor current and shows its element in
 * the management view and, in follow mode, in the selected tree. Model changes arrive through
 * `entityStoreChanged`, which retitles or closes editors and refreshes the trees. Diagram
 * selections arrive through `selectionChanged`, which syncs the trees and the management view.
 * Listeners receive boolean events such as "isEditor" when the first window of a kind opens or the
 * last one closes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.golf.model.EntityEditUnit;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.swing.TreeViewPanel;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import com.fenralia.astah.extension.plugin.PluginModelElement;
import com.fenralia.jude.api.inf.ui.IPluginUserObject;
import com.fenralia.jude.api.inf.ui.ISelectionListener;
import com.fenralia.jude.api.inf.view.IViewManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ElementSelection;
import unnamed.ManagementViewContainer;
import unnamed.ModelElementText;
import unnamed.ScreenContext;
import unnamed.ToolBarComponentHost;
import unnamed.ToolBarHost;
import unnamed.View;
import unnamed.ViewListener;
import unnamed.ViewManagerBase;
import unnamed.ViewPanel;

/**
 * One instance is shared through `getInstance`. It is registered as a selection listener on each
 * diagram editor in `addEditor`, and it receives store events in `entityStoreChanged` and plugin
 * objects in `notify`.
 */
public class ViewManager extends ViewManagerBase implements ViewListener,
		EntityStoreListener, ISelectionListener, IViewManager {

	/**
	 * `addEditor`, `removeEditor`, `setCurrentEditor` and `activateEditor` call this directly, so
	 * it must be set before any editor is added.
	 */
	private ManagementView editorWindow;

	private ProjectView hierarchyView;

	private ProjectWindow projectWindow;

	/**
	 * These are `EditableElement`s in activation order. `setCurrentEditor` moves an editor to the
	 * end, and `getCurrentEditor` reads the last entry.
	 */
	private List editors = new ArrayList();

	/**
	 * These are `PropertyView`s in the same scheme as `editors`: `setCurrentManagementView` moves
	 * a view to the end, and the last entry is the current one.
	 */
	private List managementViews = new ArrayList(2);

	/**
	 * A change between empty and non-empty fires "IsPropertyWindow".
	 */
	private List propertyWindows = new ArrayList();

	private PaletteWindow paletteWindow;

	/**
	 * This is created by the first `addPropertyChangeListener`. While it is null,
	 * `fireBooleanProperty` sends nothing.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * This is optional, and every use checks it for null. It is told about diagram selections,
	 * element selections and editor changes.
	 */
	private TreeSyncHandler treeSyncHandler;

	/**
	 * This is created on the first `getInstance` call and then reused.
	 */
	private static ViewManager instance;

	/**
	 * This is static but assigned in the constructor, so it exists once `getInstance` has run.
	 */
	private static ToolBarManager toolBarManager;
	
	private static final Logger logger = LoggerFactory.getLogger(ViewManager.class);

	private ViewManager() {
		for (int i = 0; i < managementViews.size(); i++) {
			managementViews.add(null);
		}

		// ToolTipの表示時間の設定
		ToolTipManager.sharedInstance().setDismissDelay(10000);

		toolBarManager = new ToolBarManager();
	}

	/**
	 * Builds the manager on the first call. Later calls return the same object, so the
	 * constructor's tool tip and tool bar setup runs once.
	 */
	public static ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}

		return instance;
	}

	@Override
	public void setCurrentView(View uiview) {
		// Reactivating the same view would rerun `updateCurrentView`, which reorders the editors,
		// notifies the tree sync handler and moves the tree selection again.
		if (getCurrentView() == uiview) {
			logger.trace("same current view");
			return;
		}

		logger.debug("uiview = {}",uiview);

		// The base class is updated before `updateCurrentView` reorders the editors and syncs the
		// trees.
		super.setCurrentView(uiview);

		updateCurrentView(uiview);
	}

	public ManagementView getEditorWindow() {
		return editorWindow;
	}

	/**
	 * @return 図の表示の状態 (アプリケーションで一つ)
	 */
	public ViewSettings getViewSettings() {
		return AppContext.applicationContext.getViewSettings();
	}
	
	public ToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	/**
	 * With null, the window held so far is detached and disposed, so one must already be set. A
	 * non-null window is attached as a view.
	 */
	public void setEditorWindow(ManagementView editorWindow) {
		if (editorWindow == null) {
			detachView(this.editorWindow);
			this.editorWindow.dispose();
		} else {
			attachView(editorWindow);
		}
		this.editorWindow = editorWindow;
	}

	public ProjectView getHierarchyView() {
		return hierarchyView;
	}

	public void setHierarchyView(ProjectView hierarchyView) {
		this.hierarchyView = hierarchyView;
		attachView(this.hierarchyView);
	}

	/**
	 * If the tree was the current view, the field is pointed at the editor window directly. This
	 * bypasses `setCurrentView`, so no editor is reactivated.
	 */
	public void closeHierarchyView() {
		if (hierarchyView == null) {
			return;
		}

		detachView(hierarchyView);
		if (currentView == hierarchyView) {
			currentView = editorWindow;
		}

		hierarchyView = null;
	}

	/**
	 * Saves the divider locations and closes the project window.
	 */
	public void closeProjectWindow() {
		// Both divider locations are written to preferences before anything is torn down, while
		// the split pane and the window still report them.
		if (projectWindow != null) {
			int splitPaneLocation = getEditorWindow().getProjectSplit().getDividerLocation();
			AppContext.preferences.setInt("jude.projectView.jSplitPane.dividerLocation",
					splitPaneLocation);
			int right = projectWindow.getDividerLocation();
			AppContext.preferences.setInt("jude.projectView.propertyView.dividerLocation",
					right);
			
			// The split pane releases the panel before the two views inside it are closed and
			// disposed.
			editorWindow.getProjectSplit().setPanel((ViewPanel) null);
			// `closeView` routes the project view to `closeHierarchyView` and the property view to
			// `removeManagementView`, which may move the current view.
			closeView(projectWindow.getProjectView());
			closeView(projectWindow.getPropertyView());
			projectWindow.dispose();
			projectWindow = null;
			fireBooleanProperty("isProjectWindow", true, false);
			// A divider location of 0 collapses the now empty project area of the split.
			getEditorWindow().getProjectSplit().setDividerLocation(0);
		}
	}

	/**
	 * Saves the divider location of the management view.
	 */
	public void saveManagementViewDivider() {
		// Nothing is saved when there is no container or the extra panel holds no component.
		ManagementViewContainer container = getEditorWindow().getManagementViewContainer();
		if (container == null) {
			return;
		}
		ViewPanel panel = container.getExtraPanel();
		if (panel.getComponent() == null) {
			return;
		}
		// A height below one pixel means the extra view is collapsed. In that case the split
		// pane's last divider location is stored, which is where the divider stood before it was
		// collapsed.
		if (panel.getBounds().height < 1) {
			// the extra view is hidden
			AppContext.preferences.setBoolean("jude.managementView.jSplitPane.dividerLocation.visible", false);
			int divLoc = ((JSplitPane) container.getComponent()).getLastDividerLocation();
			AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow", divLoc);
		} else {
			// the extra view is shown
			AppContext.preferences.setBoolean("jude.managementView.jSplitPane.dividerLocation.visible", true);
			// When the extra view is shown, the current location is saved under the same key, and
			// the visible flag tells the two cases apart.
			int divLoc = container.getDividerLocation();
			AppContext.preferences.setInt("jude.managementView.jSplitPane.dividerLocation.extraViewHideShow", divLoc);
		}
		editorWindow.getManagementViewContainer().setExtraPanel(null);
		container.setDividerLocation(1.0);
	}

	/**
	 * Only the front editor is checked. If it is a `StateView` or a `TableEditor`, the result is
	 * null even when older diagram editors are open.
	 */
	public DiagramView getCurrentDiagramEditor() {
		int n = editors.size();
		if (n == 0) {
			return null;
		}

		EditableElement uidiagram = (EditableElement) editors.get(n - 1);
		if (uidiagram instanceof DiagramView) {
			return (DiagramView) uidiagram;
		}

		return null;
	}

	public EditableElement getCurrentEditor() {
		int n = editors.size();
		if (n == 0) {
			return null;
		}

		return (EditableElement) editors.get(n - 1);
	}

	/**
	 * Returns a new list of the `DiagramView`s in activation order, so callers can loop over it
	 * while editors are being closed.
	 */
	public List getDiagramEditors() {
		List diagrams = new ArrayList();

		for (Iterator i = editors.iterator(); i.hasNext();) {
			Object editor = i.next();
			if (editor instanceof DiagramView) {
				diagrams.add(editor);
			}
		}

		return diagrams;
	}

	/**
	 * project を表示しているビューを表示し直します (プロジェクトビューのツリーと図エディタ)。
	 *
	 * @param project プロジェクト
	 */
	public void refresh(Project project) {
		// A null project is ignored. Otherwise the tree reloads from `project.doc` and every open
		// diagram editor redraws.
		if (project == null) {
			return;
		}
		if (getHierarchyView() != null) {
			getHierarchyView().reload(project.doc);
		}
		for (Iterator i = getDiagramEditors().iterator(); i.hasNext();) {
			((DiagramView) i.next()).refreshContents();
		}
	}

	/**
	 * Each id in tab order gets a trailing comma. With a current editor, the last comma becomes
	 * ';' followed by the current id. For example, tabs d1 and d2 with d2 in front give
	 * "d1,d2;d2". A null editor window gives "".
	 */
	public String getEditorIds() {
		StringBuilder idStr = new StringBuilder();
		if (editorWindow == null) {
			return idStr.toString();
		}
		List l = editorWindow.getOrderedEditors();
		for (Object object : l) {
			idStr.append(getEditorId((EditableElement)object));
			idStr.append(",");
		}
		if (getCurrentEditor() != null) {
			idStr.replace(idStr.length() - 1, idStr.length(), ";");
			idStr.append(getEditorId(getCurrentEditor()));
		}
		return idStr.toString();
	}
	
	/**
	 * Types other than the three checked here, `ModelEditor` among them, give an empty id.
	 */
	private String getEditorId(EditableElement editorElement) {
		String id="";
		if (editorElement instanceof DiagramView) {
			id = ((DiagramView) editorElement).getDiagram().getId();
		} else if (editorElement instanceof StateView) {
			id = ((StateView) editorElement).getTargetElement().getId();
		} else if (editorElement instanceof TableEditor) {
			id = ((TableEditor) editorElement).getTargetElement().getId();
		}
		return id;
	}

	/**
	 * This is the live list, not a copy, so changing it changes which editor counts as current.
	 */
	public List getEditors() {
		return editors;
	}

	/**
	 * Returns the screen of the main window: which editor is in front and where it is scrolled.
	 */
	public ScreenContext getScreen() {
		return new ScreenContext(this);
	}

	/**
	 * Editors are matched by identity with the diagram, so several editors of the same diagram can
	 * be returned.
	 */
	public Iterator getEditorsForDiagram(UDiagram diagram) {
		List vec = new ArrayList();

		for (int i = 0; i < editors.size(); i++) {
			Object editor = editors.get(i);
			if (editor instanceof DiagramView) {
				DiagramView di = (DiagramView) editor;
				if (diagram == di.getDiagram()) {
					vec.add(di);
				}
			}
		}

		return vec.iterator();
	}

	/**
	 * This handles the old editor's tool bars first, then reorders the list, then deactivates
	 * every other editor. Finally it refreshes the tool bars and tells the tree sync handler.
	 */
	public void setCurrentEditor(EditableElement diagram) {
		EditableElement oldEditor = getCurrentEditor();

		if ((oldEditor != null) && (oldEditor != diagram)) {
			toolBarManager.removeToolBar(oldEditor);
		}

		// On platforms without floating tool bars, the old editor's floating tool bars are docked
		// so none stays floating for an editor that is no longer in front.
		if (!Platform.allowsFloatingToolBars() && (oldEditor != null)) {
			// dock the floating tool bars of the previous editor
			ToolBarHost host = oldEditor.getToolBarHost();
			if (host != null) {
				if (host.getToolBarUI() instanceof BasicToolBarUI) {
					dockToolBar((BasicToolBarUI) host.getToolBarUI());
				}
			}

			if (oldEditor instanceof DiagramView) {
				JToolBar t = ((DiagramView) oldEditor).getDiagramToolBar();
				if ((t != null) && (t.getUI() instanceof BasicToolBarUI)) {
					dockToolBar((BasicToolBarUI) t.getUI());
				}
			}
		}

		// Removing and then adding keeps a single entry and puts it last, where `getCurrentEditor`
		// reads it. An editor that was not in the list is added.
		this.editors.remove(diagram);
		this.editors.add(diagram);
		if (diagram instanceof DiagramView) {
			((DiagramView) diagram).getViewer().setActive(true);
		}
		logger.trace("ViewManager.setCurrentEditor()");

		editorWindow.selectEditor(diagram, false);

		// The loop stops before the last index, which is the new current editor. Every other
		// diagram editor ends in-place editing and has its viewer made inactive.
		for (int i = 0; i < editors.size() - 1; i++) {
			EditableElement editor = (EditableElement) editors.get(i);
			if (editor instanceof DiagramView) {
				DiagramView diagrameditor = (DiagramView) editor;
				diagrameditor.stopEditing();
				diagrameditor.getViewer().setActive(false);
			}
		}

		toolBarManager.updateToolBars();

		notifyEditorChanged();
	}

	/**
	 * Docks the tool bar if it is floating.
	 */
	protected void dockToolBar(BasicToolBarUI ui) {
		// `BasicToolBarUI.setFloating(false, null)` puts the tool bar back into its docked place.
		if (ui.isFloating()) {
			ui.setFloating(false, null);
		}
	}

	/**
	 * The emptiness check runs before the add, so "isEditor" fires only for the first editor. The
	 * new editor is not made current here.
	 */
	public void addEditor(EditableElement diagram) {
		boolean exist = editors.size() != 0;

		editors.add(diagram);
		editorWindow.addEditorTab(diagram);

		if (diagram instanceof DiagramView) {
			((DiagramView) diagram).getSelectionManager().addSelectionListener(this);
		}
		attachView(diagram);
		if (!exist) {
			fireBooleanProperty("isEditor", false, true);
		}
	}

	/**
	 * The editor is unregistered before the next current view is chosen, so `getCurrentEditor`
	 * already sees the remaining editors.
	 */
	public void removeEditor(EditableElement diagram) {
		diagram.stopEditing();

		editorWindow.removeEditorTab(diagram);

		// unregister
		detachView(diagram);
		editors.remove(diagram);

		// With no editors left, the closed editor's tool bar is dropped, the editor window becomes
		// current and "isEditor" changes from true to false.
		if (editors.size() == 0) {
			toolBarManager.removeToolBar(diagram);
			toolBarManager.updateToolBars();
			setCurrentView(editorWindow);
			fireBooleanProperty("isEditor", true, false);
		} else {
			// Otherwise the most recently activated remaining editor becomes current through
			// `updateCurrentView`.
			setCurrentView(getCurrentEditor());
		}
		// This receives null when the new front editor is not a diagram editor.
		editorWindow.updateDiagramEditor(getCurrentDiagramEditor());

		if (diagram instanceof DiagramView) {
			DiagramView diagrameditor = (DiagramView) diagram;
			diagrameditor.getSelectionManager().removeSelectionListener(this);

			// The viewer is taken before `dispose`, so it can still be released afterwards.
			DiagramViewElement diagramviewelement = diagrameditor.getViewer();

			diagrameditor.dispose();
			diagramviewelement.release();
		} else {
			diagram.dispose();
		}
	}
	
	public void removeAllEditors() {
		// Going from the end means each removal leaves the unvisited indexes unchanged.
		for (int i = editors.size()-1; i >= 0; i--) {
			removeEditor((EditableElement) editors.get(i));
		}
	}
	
	public void removeEditors(Collection editor) {
		// The argument is copied first, because it may be the `editors` list itself, which
		// `removeEditor` shrinks.
		Object[] copied = editor.toArray();
		for(int i=0; i<copied.length; i++) {
			removeEditor((EditableElement)copied[i]);
		}
	}	

	/**
	 * The tab is selected with true here, and `setCurrentView` then runs `setCurrentEditor`, which
	 * selects it again with false.
	 */
	public void activateEditor(EditableElement diagram) {
		editorWindow.selectEditor(diagram, true);
		setCurrentView(diagram);
	}

	/**
	 * Returns null when no management view is registered.
	 */
	public PropertyView getCurrentManagementView() {
		if (managementViews.size() > 0) {
			return (PropertyView) managementViews.get(managementViews.size() - 1);
		} else {
			return null;
		}
	}

	public void setCurrentManagementView(PropertyView view) {
		managementViews.remove(view);
		managementViews.add(view);
	}

	/**
	 * The layout is refreshed only while the project tree is open.
	 */
	public void addManagementView(PropertyView uiview) {
		managementViews.add(uiview);
		if (hierarchyView != null) {
			getViewBase().refreshLayout();
		}
		attachView(uiview);
	}

	/**
	 * If the removed view was current, the most recent remaining management view takes over, or
	 * the editor window when none is left. The view is disposed last.
	 */
	public void removeManagementView(PropertyView uiview) {
		detachView(uiview);
		managementViews.remove(uiview);
		if (uiview == getCurrentView()) {
			if (managementViews.size() == 0) {
				setCurrentView(editorWindow);
			} else {
				setCurrentView(getCurrentManagementView());
			}
		}

		uiview.dispose();
	}

	public void addPropertyWindow(PropertyWindow window) {
		propertyWindows.add(window);
		// This fires only on the change from no windows to one.
		if (propertyWindows.size() == 1) {
			fireBooleanProperty("IsPropertyWindow", false, true);
		}
	}

	public void removeAllPropertyWindows() {
		// The list is copied because `removePropertyWindow` removes from it.
		Object[] copied = this.propertyWindows.toArray();
		for (int i = 0; i < copied.length; i++) {
			this.removePropertyWindow((PropertyWindow) copied[i]);
		}
	}
	
	/**
	 * The window's property view also leaves the management views, which can change the current
	 * view. When the last window closes, "IsPropertyWindow" changes from true to false.
	 */
	public void removePropertyWindow(PropertyWindow window) {
		propertyWindows.remove(window);
		removeManagementView(window.getPropertyView());
		window.dispose();
		if (propertyWindows.size() == 0) {
			fireBooleanProperty("IsPropertyWindow", true, false);
		}
	}

	public boolean hasPropertyWindows() {
		return (propertyWindows.size() != 0);
	}

	public PaletteWindow getPaletteWindow() {
		return paletteWindow;
	}

	public void setPaletteWindow(PaletteWindow paletteWindow) {
		this.paletteWindow = paletteWindow;
		attachView(this.paletteWindow);
	}

	/**
	 * This closes the palette. If no view is current afterwards, the editor window becomes current
	 * without running `updateCurrentView`.
	 */
	public void closeView() {
		detachView(paletteWindow);
		paletteWindow = null;
		if (currentView == null) {
			currentView = editorWindow;
		}
	}

	public void closeView(View view) {
		if (view instanceof PropertyView) {
			removeManagementView((PropertyView) view);
		} else if (view instanceof ProjectView) {
			closeHierarchyView();
		}
	}

	public void showPopups() {
		// With no display there are no pop-ups to show, so the call is skipped.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		getViewBase().showPopups();
	}

	public void hidePopups() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		getViewBase().hidePopups();
	}

	private DefaultView getViewBase() {
		return (DefaultView) defaultView;
	}

	/**
	 * `UIManager.setLookAndFeel` throws before any window is touched, so the preference is saved
	 * only after the new look and feel has been applied to every window and editor.
	 */
	public void setLookAndFeel(String lnf) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(lnf);

		if (editorWindow != null) {
			editorWindow.updateLookAndFeel();
		}
		if (paletteWindow != null) {
			paletteWindow.updateLookAndFeel();
		}

		for (Iterator i = getEditors().iterator(); i.hasNext();) {
			EditableElement view = (EditableElement) i.next();
			view.updateLookAndFeel();
		}

		AppContext.preferences.setString("ui.look_and_feel", lnf);
	}

	/**
	 * Each edit unit is handled only for diagrams, use cases, tagged values and the store's
	 * "ProjectModel" object. Edit type 1 retitles editors, type 2 closes the editors that depend
	 * on the element, and type 0 on a diagram shows it. The tree and search bar refresh at the end
	 * runs for every event, even one with no edit units.
	 */
	@Override
	public void entityStoreChanged(EntityStoreEvent event) {
		EntityEditUnit[] editunits = event.getEntityEditUnit();
		if (editunits != null) {
			for (int i = 0; i < editunits.length; i++) {
				StateEditable se = editunits[i].getTarget();

				// The event source is cast to `JomtEntityStore` only when the target is none of
				// the three checked types, because `||` stops at the first true test.
				if ((se instanceof UDiagram) || (se instanceof UUseCase) || se instanceof UTaggedValue || ((JomtEntityStore) event.getSource()).lookup("ProjectModel") == se) {

					// a tagged value stands for its owner; "create_description" values are skipped
					UModelElement me = null;
					if (se instanceof UTaggedValue) {
						me = ((UTaggedValue) se).getInvTaggedValue();
						// A tagged value is handled as its owner. If the owner carries a
						// "create_description" tagged value, the whole unit is skipped, including
						// the diagram check below.
						if (SimpleModelElement.getTaggedValue(me, "create_description") != null) {
							continue;
						}
					} else {
						me = (UModelElement) se;
					}
					if (editunits[i].getEditType() == 1) {
						updateEditors(me);
					} else {
						// Tagged value units never close editors. They can only retitle editors,
						// through type 1.
						if (!(se instanceof UTaggedValue)) {
							if (editunits[i].getEditType() == 2) {
								removeEditorsOf(me);
							}
						}
					}

					// For a tagged value, `me` is the owner, so a type 0 unit on a diagram's
					// tagged value also shows that diagram.
					if (me instanceof UDiagram) {
						if (editunits[i].getEditType() == 0) {
							showElement(me);
						}
					}

				}
			}
		}

		// The tree and the management panel are refreshed only when the project tree is open.
		if (getHierarchyView() != null) {
			TreeRefresher ttm = getHierarchyView().getTreeRefresher();
			if (ttm != null) {
				ttm.refresh();
			}
			ManagementPanel panel = getHierarchyView().getManagementPanel();
			if (panel != null) {
				panel.refresh();
			}
		}
		List diagramEditors = getDiagramEditors();
		for (int i = 0; i < diagramEditors.size(); i++) {
			DiagramView editor = (DiagramView) diagramEditors.get(i);
			ToolBarHost host = editor.getSearchToolBarHost();
			// Only hosts that wrap a `SearchToolBar` component are updated, with true as the
			// second argument.
			if (host instanceof ToolBarComponentHost) {
				Component comp = ((ToolBarComponentHost) host).getComponent();
				if (comp instanceof SearchToolBar) {
					((SearchToolBar) comp).update(editor, true);
				}
			}
		}
	}

	/**
	 * Closes the editors that depend on the element.
	 */
	private void removeEditorsOf(UModelElement element) {
		// iterate over a copy, removeEditor changes the list
		EditableElement[] copied = (EditableElement[]) editors.toArray(new EditableElement[editors.size()]);
		for (int i = 0; i < copied.length; i++) {
			EditableElement editor = copied[i];
			// Closing uses `dependsOn`, while retitling in `updateEditors` uses `refersTo`.
			if (editor.dependsOn(element)) {
				removeEditor(editor);
			}
		}
	}

	/**
	 * Maps each editor type to the element it edits. Unlisted types give null.
	 */
	private UModelElement getModelElement(EditableElement ee) {
		if (ee instanceof DiagramView) {
			return ((DiagramView) ee).getDiagram();
		}
		if (ee instanceof StateView) {
			return ((StateView) ee).getTargetElement();
		}
		if (ee instanceof TableEditor) {
			return ((TableEditor) ee).getTargetElement();
		}
		if (ee instanceof ModelEditor) {
			return ((ModelEditor) ee).getTargetElement();
		}
		return null;
	}

	/**
	 * Updates the titles of the editors showing the element.
	 */
	private void updateEditors(UModelElement element) {
		// Editors for which `refersTo` holds take the changed element's text. When the element is
		// a `UModel`, every editor is retitled from its own element, so an editor referring to
		// that model is retitled twice, ending with its own element's text.
		for (int i = 0; i < editors.size(); i++) {
			EditableElement ee = (EditableElement) editors.get(i);
			if (ee.refersTo(element)) {
				ee.setTitle(ModelElementText.getText((Object) element), ModelElementText.getToolTip(element));
				editorWindow.updateEditorTab(ee);
			}
			if (element instanceof UModel) {
				UModelElement me = getModelElement(ee);
				ee.setTitle(ModelElementText.getText((Object) me), ModelElementText.getToolTip(me));
				editorWindow.updateEditorTab(ee);
			}
		}
	}

	/**
	 * Synchronizes the trees and the management view with the selection in
	 * the current diagram editor.
	 */
	@Override
	public void selectionChanged(ElementSelection selection) {
		// The trees are synced before any early return, so a mixed selection still moves the tree
		// selection while the management view stays unchanged.
		DiagramView diagrameditor = getCurrentDiagramEditor();
		UElement element = null;

		if (treeSyncHandler != null) {
			treeSyncHandler.onDiagramSelection();
		}

		selectTreeNode(diagrameditor);

		syncStructureTree(diagrameditor);

		syncHierarchyTree(diagrameditor);

		// all selected presentations must belong to the same element
		boolean uniq = true;
		// For example, two holders of the same class are shown as that class, while holders of two
		// different classes end the method here.
		Object[] ph = diagrameditor.getSelectedHolders();
		if (ph.length > 0) {
			element = ((PresentationHolder) ph[0]).getElement();
			for (int i = 1; i < ph.length; i++) {
				if (element != ((PresentationHolder) ph[i]).getElement())
					uniq = false;
			}
			if (!uniq) {
				return;
			}
		} else if (ph.length == 0) {
			// An empty selection stands for the diagram itself.
			element = diagrameditor.getDiagram();
			uniq = true;
		}
		if (uniq) {
			if (ph.length == 0) {
				element = diagrameditor.getDiagram();
			} else {
				IUPresentation p = ((PresentationHolder) ph[0])
						.getPresentation();
				Object property = ((PresentationHolder) ph[0]).getProperty();
				// A frame presentation maps to the diagram. In a referring diagram, the "refer.id"
				// style names the element to show, and it is looked up in the current project's
				// root.
				if (p instanceof IFramePresentation) {
					element = diagrameditor.getDiagram();
				} else if (ModelKindUtil.isReferringDiagram(p.getDiagram())) {
					String referId = p.getStyleMapFromKey("refer.id");
					if (referId != null) {
						IExObservable observable = ModelUtil
								.findElementById(AppContext.projectManager.getCurrentProject().doc
										.getRoot(), referId);
						if (observable instanceof UElement) {
							element = (UElement) observable;
						}
					}
				}
				// This is reached only when the first holder gives no element and neither override
				// applied. Process boxes, data flow nodes and requirement cells then fall back to
				// the presentation's model when the selected property matches.
				if (element == null) {
					if (DataFlowUtil.isProcessBox(p)
							&& ("jude.dfd.id".equals(property) || "jude.dfd.operation"
									.equals(property))) {
						element = p.getModel();
					} else if (ModelKindUtil.isDataFlowNode(p.getModel())
							&& "jude.dfd.id".equals(property)) {
						element = p.getModel();
					} else if (("jude.require.text".equals(property) || "jude.require.id"
							.equals(property))) {
						element = p.getModel();
					}
				}
			}
		}

		// A selection that yields no element changes neither the management view nor the structure
		// diagram.
		if (element != null) {
			notifyElementSelected(element, selection);
			refreshStructure(element);
		}
	}

	public void setTreeSyncHandler(TreeSyncHandler treeSyncHandler) {
		this.treeSyncHandler = treeSyncHandler;
	}

	/**
	 * Shows the selected element in the structure tree when the tree follows
	 * the diagram selection.
	 * 
	 * @param editor
	 *            the diagram editor holding the selection
	 */
	private void syncStructureTree(DiagramView editor) {
		// Acts only in follow mode and when the selected project view is a `StructureView` that is
		// not a `HierarchyView`. Only the first selected presentation is used.
		UPresentation[] presentations = editor.getSelectedPresentations();
		boolean followMode = AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
		View view = AppContext.applicationContext.getProjectView().getSelectedView();
		if (presentations.length > 0) {
			IUPresentation p = presentations[0];
			if (!(view instanceof StructureView)) {
				return;
			} else if (view instanceof HierarchyView) {
				return;
			} else {
				if (followMode) {
					if (p instanceof IMMTopicPresentation) {
						JomtUtilities.showTreeNodeInStructureView(p, false);
					} else {
						UModelElement model = p.getModel();
						// Some model elements are shown as a related element: a submachine state
						// as its submachine's diagram, and an instance as its first classifier.
						if (model instanceof USubmachineState) {
							UStateMachine machine = ((USubmachineState) model)
									.getSubmachine();
							if (machine != null) {
								JomtUtilities
										.showTreeNodeInStructureView(
												machine.getDiagram(),
												false);
							}
						} else if (model instanceof UInstance) {
							List allClassifiers = ((UInstance)model).getAllClassifiers();
							if(allClassifiers.size() > 0) {
								JomtUtilities
										.showTreeNodeInStructureView(
												allClassifiers.get(0),
												false);								
							}
						} else if (model instanceof UObjectFlowState) {
							UClassifier type = ((UObjectFlowState) model)
									.getType();
							// An object flow state is shown as the classifier inside its
							// classifier-in-state type, and a classifier role as its base. Nothing
							// is shown when those are missing.
							if (type instanceof UClassifierInState) {
								UClassifier classifier = ((UClassifierInState) type)
										.getType();
								if (classifier != null) {
									JomtUtilities
											.showTreeNodeInStructureView(
													classifier,
													false);
								}
							}
						} else if (model instanceof UClassifierRole) {
							UClassifier classifier = ((UClassifierRole) model)
									.getBase();
							if (classifier != null) {
								JomtUtilities
										.showTreeNodeInStructureView(
												classifier,
												false);
							}
						} else {
							JomtUtilities
									.showTreeNodeInStructureView(
											model, false);
						}
					}
				}
			}
		} else {
			// With nothing selected, the editor's diagram is shown instead.
			UDiagram diagram = editor.getDiagram();
			if (view instanceof StructureView
					&& !(view instanceof HierarchyView)) {
				if (diagram != null && followMode) {
					JomtUtilities.showTreeNodeInStructureView(diagram, false);
				}
			}
		}
	}

	/**
	 * Shows the diagram in the hierarchy tree when the tree follows the
	 * diagram selection.
	 * 
	 * @param editor
	 *            the diagram editor holding the selection
	 */
	private void syncHierarchyTree(DiagramView editor) {

		// The hierarchy tree always shows the editor's diagram, whatever is selected inside it.
		boolean followMode = AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
		View view = AppContext.applicationContext.getProjectView().getSelectedView();
		UDiagram diagram = editor.getDiagram();
		if (view instanceof HierarchyView) {
			if (diagram != null && followMode) {
				JomtUtilities.showTreeNodeInHierarchyView(diagram, false);
			}
		}
	}

	/**
	 * Works only when the project pane is shown and its selected view is an active `TreeView`. If
	 * no node matches, the tree selection is left as it was.
	 */
	private void selectTreeNode(DiagramView editor) {
		UPresentation[] presentations = editor.getSelectedPresentations();
		if (presentations.length > 0) {
			UPresentation p = presentations[0];
			TreeView view = null;
			AliasTreeTableModel model = null;
			if (AppContext.applicationContext.getProjectView().isPaneShown()) {
				View currentView = AppContext.applicationContext.getProjectView().getSelectedView();
				if (!(currentView instanceof TreeView)) {
					return;
				}
				view = (TreeView) currentView;
				if (view.isActive()) {
					model = view.getTreeTableModel();
					JomtTreeNode node = findTreeNode(model, p);
					// When the presentation has no node of its own, the first holder's element is
					// tried. A submachine state uses its submachine's diagram, a relationship uses
					// its path presentation, a link uses its first presentation, and anything else
					// uses the element.
					if (node == null) {
						UElement element = getEditorElement(editor);
						if (element instanceof USubmachineState) {
							UStateMachine machine = ((USubmachineState) element)
									.getSubmachine();
							if (machine != null) {
								node = findTreeNode(model, machine
										.getDiagram());
								if (node != null) {
									selectPath(view, node);
									return;
								}
							}
						} else if (element instanceof URelationship) {
							IUPresentation path = findPathPresentation(
									(URelationship) element, p);
							node = findTreeNode(model, path);
							if (node != null) {
								selectPath(view, node);
								return;
							}
						} else if (element instanceof ULink) {
							IUPresentation path = (IUPresentation) ((UModelElement)element).getPresentations().get(0);
							node = findTreeNode(model, path);
							if (node != null) {
								selectPath(view, node);
								return;
							}
						} else {
							node = findTreeNode(model, element);
							if (node != null) {
								selectPath(view, node);
								return;
							}
						}
						return;
					}
					selectPath(view, node);
				}
			}
		} else {
			if (AppContext.applicationContext.getProjectView().isPaneShown()) {
				View currentView = AppContext.applicationContext.getProjectView().getSelectedView();
				if (!(currentView instanceof TreeView)) {
					return;
				}
				TreeView treeView = (TreeView) currentView;
				if (treeView.isActive()) {
					UDiagram diagram = editor.getDiagram();
					JomtTreeNode node = findTreeNode(
							treeView.getTreeTableModel(), diagram);
					if (node == null) {
						return;
					}
					selectPath(treeView, node);
				}
			}
		}
	}

	/**
	 * Clearing the selection first makes the new path a change even if it was already selected, so
	 * tree selection listeners are notified. The table row is then selected and scrolled to, so
	 * the table follows the tree.
	 */
	private void selectPath(TreeView view, JomtTreeNode node) {
		TreePath newPath = new TreePath(node.getPath());
		TreeViewPanel panel = view.getPanel();
		AliasTreeTable table = panel.getComponent();
		AliasTreeView tree = table.getTree();
		tree.setSelectionPath(null);
		tree.setSelectionPath(newPath);
		tree.scrollPathToVisible(newPath);
		int row = tree.getRowForPath(newPath);
		table.changeSelection(row, 0, false, false);
		table.scrollRectToVisible(table.getCellRect(row, 0, false));
	}

	/**
	 * Returns the path presentation of the relationship whose name
	 * presentation is p.
	 */
	private IUPresentation findPathPresentation(URelationship link,
			IUPresentation p) {
		// Returns the first path presentation whose name presentation is `p`, compared by
		// identity, or null if there is none.
		for (Object o : link.getPresentations()) {
			if(o instanceof IPathPresentation){
				if(((IPathPresentation)o).getNamePresentation() == p){
					return (IPathPresentation)o;
				}
			}
		}
		return null;
	}

	private UElement getEditorElement(DiagramView diagrameditor) {
		Object[] ph = diagrameditor.getSelectedHolders();
		if (ph.length > 0) {
			return ((PresentationHolder) ph[0]).getElement();
		} else {
			return null;
		}
	}

	/**
	 * Object nodes and data flow nodes are looked up by the classifier inside their
	 * classifier-in-state type.
	 */
	private JomtTreeNode findTreeNode(AliasTreeTableModel model, Object p) {
		if (p instanceof IObjectFlowStatePresentation) {
			UObjectFlowState state = (UObjectFlowState) ((IObjectFlowStatePresentation) p)
					.getModel();
            if(ModelKindUtil.isObjectNode(state)
                    || ModelKindUtil.isDataFlowNode(state)) {
                p = ((UClassifierInState) state.getType()).getType();
            }
		}
		// The table maps each key either to one node or to a list of nodes.
		Object o = model.table.get(p);
		if (o instanceof JomtTreeNode) {
			return (JomtTreeNode) o;
		}
		// From a list, the first node that has a parent wins, and otherwise the first entry. For
		// example, [detached, attached] gives the attached node.
		if (o instanceof List) {
			for (Iterator i = ((List) o).iterator(); i.hasNext();) {
				JomtTreeNode node = (JomtTreeNode) i.next();
				if (node.getParent() != null) {
					return node;
				}
			}
			return (JomtTreeNode) ((List) o).get(0);
		}
		return null;
	}

	/**
	 * Shows the element in the structure diagram view of the hierarchy view.
	 * 
	 * @param element
	 *            the selected element
	 */
	public void refreshStructure(UElement element) {
		// Nothing happens without an element, a project tree or a structure diagram view.
		// Otherwise the view is always cleared, so an excluded element leaves it empty.
		if(element == null) return;
		if(getHierarchyView() == null) return;
		DiagramView3 diagramView = getHierarchyView().getStructureDiagramView();
		if(diagramView == null) return;
		diagramView.clear();
		if ((element instanceof UClassifier && !isStructureExcluded((UClassifier)element))
				|| element instanceof UPackage) {
			diagramView.show((UGeneralizableElement) element);
		}
	}
	
	/**
	 * Tells whether refreshStructure does not show the classifier.
	 * @param element
	 * @return true if the classifier is not shown
	 */
	private boolean isStructureExcluded(UClassifier element) {
		// Classifier roles, required interfaces and business actors are never drawn in the
		// structure diagram.
		if(element instanceof UClassifierRole) {
			return true;
		}
		if(ModelKindUtil.isRequiredInterface(element)) {
			return true;
		}
		if(ModelKindUtil.isBusinessActor(element)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Passing no event means the tree sync handler is told as well.
	 */
	public void showElement(UElement modelelement) {
		notifyElementSelected(modelelement, null);
	}

	/**
	 * Nothing happens while AppContext.suppressNotification is set. The tree sync handler is told
	 * only for tree selections or calls without an event.
	 */
	public void notifyElementSelected(UElement element, EventObject e) {

		// While this flag is set, neither the management view nor the tree sync handler hears
		// about the selection.
		if (AppContext.suppressNotification) {
			return;
		}

		PropertyView managementView = getCurrentManagementView();
		if (managementView != null) {
			managementView.showElement(element, e);
		}

		if (treeSyncHandler != null) {
			// Diagram selections pass an event of another type, so they reach the handler only
			// through `onDiagramSelection` in `selectionChanged`.
			if (e instanceof TreeSelectionEvent || e == null) {
				treeSyncHandler.onElementSelected();
			}
		}
	}

	/**
	 * Every open popup menu is closed first. An editor becomes the current editor and its element
	 * is shown, and a `PropertyView` becomes the current management view. Other views only close
	 * the popups.
	 */
	protected void updateCurrentView(View uiview) {
		hidePopupMenus();
		if (uiview instanceof EditableElement) {
			setCurrentEditor((EditableElement) uiview);
			View v = AppContext.applicationContext.getProjectView().getSelectedView();
			boolean followMode = AppContext.preferences.getBoolean("basic.structure_tree_sync_with_diagram_selection");
			if (uiview instanceof DiagramView) {
				DiagramView de = (DiagramView) uiview;
				editorWindow.updateDiagramEditor(de);
				UDiagram diagram = de.getDiagram();
				showElement(diagram);
				// A diagram editor without a diagram is not looked up in the tree.
				if (diagram != null && followMode) {
					showInTreeView(v, diagram);
				}
			} else if (uiview instanceof StateView) {
				StateView sp = (StateView) uiview;
				showElement(sp.getTargetElement());
				if (followMode) {
					showInTreeView(v, sp.getTargetElement());
				}
			} else if (uiview instanceof TableEditor) {
				TableEditor te = (TableEditor) uiview;
				showElement(te.getTargetElement());
				if (followMode) {
					showInTreeView(v, te.getTargetElement());
				}
			}
		}
		else if (uiview instanceof PropertyView) {
			setCurrentManagementView((PropertyView) uiview);
		}
	}

	/**
	 * Only structure and hierarchy views can show the node. Other views ignore it.
	 */
	private void showInTreeView(View v, UModelElement p) {
		if (v instanceof StructureView) {
			JomtUtilities.showTreeNodeInStructureView(p, false);
		} else if (v instanceof HierarchyView) {
			JomtUtilities.showTreeNodeInHierarchyView(p, false);
		}

	}

	private void hidePopupMenus() {
		logger.trace("ViewManager::hidePopupMenus");
		for (Iterator i = getEditors().iterator(); i.hasNext();) {
			EditableElement element = (EditableElement) i.next();
			element.hidePopupMenu();
		}

		if (hierarchyView != null) {
			hierarchyView.hidePopupMenu();
		}
	}

	public void fireBooleanProperty(String property, boolean oldValue,
			boolean newValue) {
		// Nothing is sent without listeners or when the two values are equal.
		if (propertyChangeSupport != null && oldValue != newValue) {
			propertyChangeSupport.firePropertyChange(property, oldValue,
					newValue);
		}
	}

	/**
	 * Synchronized so that concurrent first registrations create a single support object.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(l);
		}
	}

	public ProjectWindow getProjectWindow() {
		return projectWindow;
	}

	public void setProjectWindow(ProjectWindow projectWindow) {
		this.projectWindow = projectWindow;
		// This always reports a change from false to true, whatever window was set before.
		fireBooleanProperty("isProjectWindow", false, true);
	}

	@Override
	protected UIViewPeer createDefaultView() {
		return AppContext.viewFactory.createDefaultView();
	}
	
	@Override
	public void notify(IPluginUserObject pluginUserObject) {
		// The plugin object is wrapped so it is shown through the same path as model elements.
		showElement(new PluginModelElement(pluginUserObject));
	}
	
	/**
	 * Called at the end of `setCurrentEditor`, after the tool bars have been updated.
	 */
	private void notifyEditorChanged() {
		if (treeSyncHandler != null) {
			treeSyncHandler.onEditorChanged();
		}
	}

}
