/*
 * Opens a diagram editor for one diagram, given as a UDiagram (setTarget), as a decimal hashCode
 * string (setArgument) or as a prepared DiagramViewInfo. execute either reactivates a view already
 * showing the same diagram, when multiple editors are not allowed, or builds a new DiagramView. It
 * then installs edit modes chosen by diagram kind and edition, registers the view with the
 * application context and applies scrolling set by preferences. Mode classes named in the
 * class-name bundle are created by reflection, and the popup and hyperlink key bindings are
 * collected into ActionMaps from the editor's action table. Subclasses can supply the view, the
 * default view info, the data-flow presentation and the two hooks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DirectEditingMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.IconButtonMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MessageModifyMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MindMapMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveFeatureMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.OverlayMapMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.PluralMoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.RelationMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ResizeMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ResizeSwimlaneMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.TimingDiagramMode;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.SelectionCommandRegistry;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import unnamed.ActionMap;
import unnamed.AtelierDiagramUtil;
import unnamed.CoordinateConverter;
import unnamed.DesktopFacade;
import unnamed.EditMode;
import unnamed.EditorPane;
import JP.co.obnevio.caddies.jomt.jview.ModeManager;

/**
 * エディタのオープンに関して。
 *
 */
public class OpenDiagramEditorCommand extends AbstractEditorOpenCommand {

    /**
     * View info for the next openEditor call. It is set through setDiagramViewInfo or
     * setArgument; if it is still null, openEditor asks createDefaultViewInfo for one.
     */
    protected DiagramViewInfo diagramViewInfo;
    /**
     * View opened or reused by the latest execute. It is set before onEditorOpening runs, and
     * createEditingModes reads this field (not its parameter) when deciding on the overlay map
     * mode.
     */
    protected DiagramView editor;

    /**
     * エディタを開く。
     * @param item モデル要素。
     */
    @Override
    public void setTarget(Object item) {
        // Any other object is ignored and diagramViewInfo is left as it was. The diagram's
        // hashCode is turned into a decimal string that setArgument parses back, e.g. hashCode
        // 48213 becomes "48213" and then 48213 again.
        if (item instanceof UDiagram) {
            String diagramId = Integer.toString(item.hashCode());
            setArgument(diagramId);
        }
    }

    /**
     * diagramIdからDiagram情報を再取得してDiagramViewInfoを取り直す
     * @param diagramId ダイアグラムID
     */
    @Override
    public void setArgument(String diagramId) {
        // The current project's entity store is set on SimpleUmlUtil before the model is read, so
        // the diagram list comes from that project only.
        Project project = AppContext.projectManager.getCurrentProject();
        JomtEntityStore jes = project.doc;
        SimpleUmlUtil.setEntityStore(jes);
        // Integer.valueOf throws NumberFormatException for a non-numeric id, so only strings made
        // from an int are accepted.
        int id = Integer.valueOf(diagramId);
        // The first diagram whose hashCode matches wins. If none matches, diagramViewInfo keeps
        // its previous value, which may be null.
        for (UDiagram diagram : (List<UDiagram>) SimpleUmlUtil.getSimpleUml(ModelUtil.getModel(jes))
                .getDiagrams(true)) {
            if (diagram.hashCode() == id) {
                // Each lookup builds a fresh CoordinateConverter as the camera, so no scroll or
                // zoom state carries over from an earlier view.
                DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateConverter());
                setDiagramViewInfo(info);
                break;
            }
        }
    }

    /**
     * DiagramViewInfoを設定する。
     * @param info DiagramViewInfo
     */
    public void setDiagramViewInfo(DiagramViewInfo info) {
        diagramViewInfo = info;
    }

    @Override
    public void execute() {
        // createDefaultViewInfo returns null in this class, so a plain instance opens nothing
        // unless a view info was set first.
        if (diagramViewInfo == null) {
            diagramViewInfo = createDefaultViewInfo();
        }
        // These early returns come before beginBusy, so no busy state needs ending on them.
        if (diagramViewInfo == null ||
            diagramViewInfo.getDiagram() == null ||
            diagramViewInfo.getDiagram().getDiagramType() == null) {
            return;
        }
        // A view info without a camera gets a default CoordinateConverter before the view is built
        // from it.
        if (diagramViewInfo.getCamera() == null) {
            diagramViewInfo.setCamera(new CoordinateConverter());
        }
        // From here on, every exception is caught below, so onOpenComplete and endBusy still run
        // after a failure on the new-view path.
        AppContext.applicationContext.beginBusy();
        try {
            // The tool panel is updated with the view that is current before the new one opens.
            AppContext.applicationContext.getToolPanel().update(AppContext.applicationContext.getCurrentDiagramView());
            // 追従させる機能の適用
            DiagramMode.setAutoPanToShow(AppContext.preferences.getBoolean(
                    "basic.editor.do_auto_pan_to_show"));
            // When false, a diagram already open in a DiagramView is reused instead of getting a
            // second view.
            boolean canMultiEditor =
                AppContext.preferences.getBoolean("basic.allow_multi_editor");

            UDiagram diagram = diagramViewInfo.getDiagram();
            if (!canMultiEditor) {
                // Reuse path: the found view is activated, busy state ends and onEditorOpening
                // runs. It returns early, so onOpenComplete is not called and no modes or settings
                // are applied again.
                DiagramView registeredEditor = findEditorFor(diagram);
                if (registeredEditor != null) {
                    registerEditor(registeredEditor);
                    AppContext.applicationContext.endBusy();
                    editor = registeredEditor;
                    onEditorOpening();
                    return;
                }
            }
            // createEditor may be overridden. initComponents is skipped in batch mode, where no
            // Swing components are built.
            editor = createEditor(AppContext.applicationContext.getDiagramContext());
            if (!AppContext.isBatchMode()) {
                editor.initComponents();
            }

            // Three mode sets. Selection-and-popup-only diagrams and the viewer edition get the
            // reduced set. Restricted diagrams get draw-suggest mode first and then the reduced
            // set. All others get the full list plus the drag-and-drop helper.
            if (JomtUtilities.onlySelectionAndPopUpMode(diagram) ||
                SystemSettings.isViewerEdition()) {
                editor.getModeManager().setModes(createEditingModes(editor));
            } else if (ModelKindUtil.isRestrictedDiagram(diagram)) {
                JomtUtilities2.setDrawSuggestMode(editor);
                editor.getModeManager().setModes(
                    createEditingModes(editor));
            } else {
                List list = createEditingModeList(editor);
                applyDnDMode(editor);
                ModeManager mode = editor.getModeManager();
                mode.setModes((EditMode[]) list.toArray(new EditMode[0]));
                // With focus traversal keys disabled, Swing sends Tab and Shift+Tab to the
                // component as key events instead of moving focus.
                if (mode.getView() instanceof EditorPane) {
                    ((EditorPane) mode.getView()).component.setFocusTraversalKeysEnabled(false);
                }
            }

            // The view is activated and then added to the open editors, so findEditorFor can find
            // it on a later open.
            AppContext.applicationContext.activateEditor(editor);
            AppContext.applicationContext.addEditor(editor);

            Project project = AppContext.projectManager.getCurrentProject();
            // The project is set before initialize, which runs with the project in place.
            editor.setProject(project);
            editor.initialize();
            // The selection command manager class name is read from the class-name bundle on every
            // open.
            SelectionCommandRegistry.setManagerClassName(
                    SystemSettings.getJudeProperties().getString(
                            "jude.default_selection_command_manager"));

            if (AppContext.preferences.getBoolean("basic.open_dgm_at_coordinate_on_topleft")) {
                editor.scrollToTopLeft();
            }

            // Editing starts only when a subclass returns a presentation; this class returns null.
            if (DataFlowUtil.isDataFlowDiagram(diagram) && getDataFlowPresentation() != null) {
                AppContext.applicationContext.startEditing(getDataFlowPresentation());
            }

            // Root Topicを中心に置く。
            if (ModelKindUtil.isMindMapDiagram(diagram)) {
                // Centering runs only for mind maps when the preference is on and the root topic
                // exists.
                boolean isCentering =
                    AppContext.preferences.getBoolean("basic.show_root_at_the_center");
                if (isCentering) {
                    UMindMapDiagram mmDiagram = (UMindMapDiagram) diagram;
                    IMMTopicPresentation ptr = mmDiagram.getRoot();
                    if (ptr != null) {
                        // ルートより左にある要素が存在するか判定する。
                        if (hasPresentationLeftOfRoot(mmDiagram)) {
                            editor.scrollToCenter(ptr);
                        } else {
                            editor.scrollToCenter(ptr);
                        }
                    }
                    // A restricted mind map turns its auto-scroller off, and only when centering
                    // is on.
                    if (ModelKindUtil.isRestrictedDiagram(mmDiagram)) {
                        editor.getEditor().getAutoScroller().setActive(false);
                    }
                }
            }
        } catch (BadTransactionException e) {
            // Errors are reported to the user, and control still goes on to onOpenComplete and
            // endBusy.
            ErrorReporter.showException(e);
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
        onOpenComplete();
        AppContext.applicationContext.endBusy();
    }

    /**
     * True when any IJomtPresentation starts left of the root's minimum x. For example, with the
     * root's min X at 100, a topic whose bounds x is 40 gives true. Other presentation types are
     * ignored, and the caller has already checked that the root is non-null.
     */
    private boolean hasPresentationLeftOfRoot(UMindMapDiagram mmDiagram) {
        IMMTopicPresentation ptr = mmDiagram.getRoot();
        for (Object obj : mmDiagram.getPresentations()) {
            if (obj instanceof IJomtPresentation) {
                IJomtPresentation jp = (IJomtPresentation) obj;
                if (jp.getBoundsRect().getX() < ptr.getMinX()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 開く図を作るコマンドを、このコマンドの中で実行します。
     */
    protected void openDiagram(BaseCommand command) {
        // The given command runs through this command's executeCommand.
        executeCommand(command);
    }

    // 既に開いているエディタを使う時の処理
    protected void onEditorOpening() {
    }

    // openEditor終了時の処理
    protected void onOpenComplete() {
    }

    /**
     * Hook for subclasses that need another DiagramView subtype.
     */
    protected DiagramView createEditor(DesktopFacade context) {
        // The view is built from the current diagramViewInfo, so that info must be set before this
        // is called.
        return new DiagramView(diagramViewInfo, context);
    }

    /**
     * Override point used by execute when no view info was set. Returning null makes execute do
     * nothing.
     */
    protected DiagramViewInfo createDefaultViewInfo() {
        return null;
    }

    /**
     * Reduced mode set: the selection and popup modes from the bundle, then mind map or hyperlink
     * modes outside the viewer edition, then the overlay map mode. A null editor gives an empty
     * array.
     */
    private EditMode[] createEditingModes(DiagramView editor) {
        List modes = new ArrayList();
        if (editor != null) {
            Resources bundle = SystemSettings.getJudeProperties();
            if (bundle != null) {
                // Both classes share one try. If the selection mode class fails, the popup mode is
                // not added, but a popup failure keeps the selection mode already added. Either
                // way the failure is logged and the editor still opens.
                try {
                    modes.add(
                        (DefaultSelectionMode)
                        Class.forName(
                            bundle.getString(
                                "jude." +
                                "default_selection_mode_manager"))
                                    .newInstance());
                    modes.add(
                        (DiagramPopupMode)
                        Class.forName(
                            bundle.getString(
                                "jude." +
                                "diagram_popup_mode_manager"))
                                    .newInstance());
                } catch (Exception e) {
                    logger.error("error has occurred." , e);
                }
            }
            // Mind maps add MindMapMode and IconButtonMode, and restricted diagrams add a
            // hyperlink ActionMap. A restricted mind map gets all three.
            if (!SystemSettings.isViewerEdition()) {
                if (ModelKindUtil.isMindMapDiagram(editor.getDiagram())) {
                    modes.add(new MindMapMode(editor.getActionTable()));
                    modes.add(new IconButtonMode());
                }
                if (ModelKindUtil.isRestrictedDiagram(editor.getDiagram())) {
                    modes.add(
                        createHyperlinkActionMap(
                            editor.getActionTable(),
                            editor.getDiagram()));
                }
            }
            // The check reads this.editor, which execute has already set to the new view.
            if (isMapPaneShownInEditor(this.editor)) {
                modes.add(new OverlayMapMode());
            }
            // Only DiagramMode entries are given the editor. ActionMap entries are left as they
            // are.
            for (Iterator ite = modes.iterator(); ite.hasNext();) {
                Object mode = ite.next();
                if (mode instanceof DiagramMode) {
                    ((DiagramMode) mode).setEditor(editor);
                }
            }
        }
        return (EditMode[]) modes.toArray(new EditMode[modes.size()]);
    }

    /**
     * The ActionMap holds a single binding, the edit-hyperlink key to the HyperlinkInfoWithKey
     * action, checked against the editor's action table. The diagram argument is not read.
     */
    private ActionMap createHyperlinkActionMap(Map actionMap,
                                               UDiagram diagram) {

        ActionMap hyperlinkActionMap = new ActionMap();
        bindNamedAction(
            hyperlinkActionMap,
            actionMap,
            "diagramview.popupmenu.edit_hyperlink.key",
            "HyperlinkInfoWithKey");
        return hyperlinkActionMap;
    }

    /**
     * The helper class is named in the class-name bundle, created through its no-arg constructor,
     * and called as setDnDMode(DiagramView). Any listed reflection failure is logged, and the
     * editor opens without it.
     */
    private void applyDnDMode(DiagramView editor) {
        try {
            Class cls = Class.forName(
                SystemSettings.getJudeProperties().getString("jude.set_dnd_mode_util"));
            // A new helper instance is made on each call.
            cls.getMethod("setDnDMode", new Class[] {DiagramView.class}).invoke(cls.newInstance(), new Object[] {editor});
        } catch (InstantiationException e) {
            logger.error("error has occurred." , e);
        } catch (IllegalArgumentException e) {
            logger.error("error has occurred." , e);
        } catch (IllegalAccessException e) {
            logger.error("error has occurred." , e);
        } catch (InvocationTargetException e) {
            logger.error("error has occurred." , e);
        } catch (ClassNotFoundException e) {
            logger.error("error has occurred." , e);
        } catch (SecurityException e) {
            logger.error("error has occurred." , e);
        } catch (NoSuchMethodException e) {
            logger.error("error has occurred." , e);
        }
    }

    /**
     * Full mode list, in this order: popup ActionMap, direct editing, the six bundle modes,
     * relation mode, at most one kind-specific mode, icon button mode and, when enabled, the
     * overlay map mode.
     */
    private List createEditingModeList(DiagramView editor) {
        List modes = new ArrayList();
        modes.add(
            createPopupActionMap(
                editor.getActionTable(),
                editor.getDiagram()));
        modes.add(
            new DirectEditingMode(editor.getActionTable()));
        Resources bundle = SystemSettings.getJudeProperties();
        if (bundle != null) {
            // All six reflective modes share one try, so the first failure drops it and every mode
            // after it in the block. For example, if move_mode_manager cannot be loaded, only the
            // selection mode is added from this block.
            try {
                modes.add(
                    (DefaultSelectionMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "default_selection_mode_manager"))
                                .newInstance());
                modes.add(
                    (MoveMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "move_mode_manager"))
                                .newInstance());
                modes.add(
                    (PluralMoveMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "plural_move_mode_manager"))
                                .newInstance());
                modes.add(
                    (DiagramPopupMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "diagram_popup_mode_manager"))
                                .newInstance());
                modes.add(
                    (ResizeMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "resize_mode_manager"))
                                .newInstance());
                modes.add(
                    (MoveFeatureMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "move_feature_mode_manager"))
                                .newInstance());
            } catch (Exception e) {
                logger.error("error has occurred." , e);
            }
        }
        modes.add(new RelationMode());
        // The branches are tried in order and at most one adds a mode. A diagram of none of these
        // kinds adds nothing here.
        if (editor.getDiagram() instanceof USequenceDiagram) {
            modes.add(new MessageModifyMode());
        } else if (editor.getDiagram() instanceof UActivityDiagram) {
            // The swimlane mode has its own try, so a failure here only loses that mode.
            try {
                modes.add(
                    (ResizeSwimlaneMode)
                    Class.forName(
                        bundle.getString(
                            "jude." +
                            "resize_swimlane_mode_manager"))
                                .newInstance());
            } catch (Exception e) {
                logger.error("error has occurred." , e);
            }
        } else if (ModelKindUtil.isMindMapDiagram(editor.getDiagram())) {
            modes.add(new MindMapMode(editor.getActionTable()));
        } else if (editor.getDiagram() instanceof UTimingDiagram) {
            modes.add(new TimingDiagramMode());
        }
        // The icon button mode is added for every diagram kind, so a mind map here gets it after
        // MindMapMode.
        modes.add(new IconButtonMode());
        if (isMapPaneShownInEditor(editor)) {
            modes.add(new OverlayMapMode());
        }
        // Only DiagramMode entries receive the editor, and ActionMap and other entries are
        // skipped.
        for (Object object : modes) {
            if (object instanceof DiagramMode) {
                ((DiagramMode) object).setEditor(editor);
            }
        }
        return modes;
    }

    /**
     * Substring test, e.g. a stored value of "editor" or one that contains "editor" gives true.
     * The editor argument is not read.
     */
    private boolean isMapPaneShownInEditor(DiagramView editor) {
        String displayPane =
            AppContext.preferences.getString("basic.map.display_pane.selected");
        if (displayPane.contains("editor")) {
            return true;
        }
        return false;
    }

    /**
     * Only activates the view. It is already in the open editor list, so it is not added again.
     */
    private void registerEditor(DiagramView editor) {
        AppContext.applicationContext.activateEditor(editor);
    }

    /**
     * Matches by reference among the open diagram editors (matrix and table editors are skipped),
     * and the first match wins.
     */
    private DiagramView findEditorFor(UDiagram diag) {
        List editors = AppContext.applicationContext.getOpenEditors();
        for (Iterator ite = editors.iterator(); ite.hasNext();) {
            Object aEditor = ite.next();
            // Compared by reference, so only the same diagram object matches.
            if (aEditor instanceof DiagramView && ((DiagramView) aEditor).getDiagram() == diag) {
                return (DiagramView) aEditor;
            }
        }
        return null;
    }

    /**
     * Binds the start-editing key, then keys that depend on the diagram kind (atelier, ER or
     * other), then the common keys: enter, escape, bold, italic, move up and down, plus
     * language-dependent delete and hyperlink keys.
     */
    private ActionMap createPopupActionMap(Map actionMap, UDiagram diagram) {

        ActionMap popupActionMap = new ActionMap();
        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.start_editing_node.key",
            "StartEditingNode");
        // Atelier diagrams bind ActionAdapters made from class-name strings instead of named
        // actions.
        if (AtelierDiagramUtil.isAtelierDiagram(diagram)) {
            bindAction(
                popupActionMap,
                "diagramview.popupmenu.attribute.key",
                new ActionAdapter(
                    "JP.co.obnevio.caddies.jomt.extension.atelier.control.CreateProperty"));
            bindAction(
                popupActionMap,
                "diagramview.popupmenu.method.key",
                new ActionAdapter(
                    "JP.co.obnevio.caddies.jomt.extension.atelier.control.CreateUserMethod"));
        } else if (diagram instanceof UERDiagram) {
            bindNamedAction(
                popupActionMap,
                actionMap,
                "diagramview.popupmenu.create_attribute_for_er_entity.key",
                "CreateERAttribute");
            // The primary-key action is taken from the action table under this key. If it is
            // absent, an ActionAdapter made from the same key is used.
            String createActionKey = "CreateERAttribute%pk";
            Action act =
                (Action) actionMap.get(createActionKey);
            if (act == null) {
                act = new ActionAdapter(createActionKey);
            }
            bindAction(
                popupActionMap,
                "diagramview.popupmenu.create_primary_key_for_er_entity.key",
                act);
        } else {
            // Action names for attribute and method creation come from the action-name bundle, not
            // from literals.
            bindNamedAction(
                popupActionMap,
                actionMap,
                "diagramview.popupmenu.attribute.key",
                SystemSettings.getActionNames().getString(
                    "diagram.editor.action.create_attribute"));
            bindNamedAction(
                popupActionMap,
                actionMap,
                "diagramview.popupmenu.method.key",
                SystemSettings.getActionNames().getString(
                    "diagram.editor.action.create_method"));
            bindNamedAction(
                popupActionMap,
                actionMap,
                "diagramview.popupmenu.add_stereotype.key",
                "CreateStereotypeFromPrj");
        }
        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.dgm_editor_pressed_enter.key",
            SystemSettings.getActionNames().getString(
                "diagram.editor.action.pressed_enter"));
        // The escape action name comes from the action-name bundle. A missing table entry falls
        // back to an ActionAdapter made from that name.
        String escapeActKey =
            SystemSettings.getActionNames().getString(
                "diagramview.action.dgm_editor_released_escape.action");
        Action escapeAct =
            (Action) actionMap.get(escapeActKey);
        if (escapeAct == null) {
            escapeAct = new ActionAdapter(escapeActKey);
        }
        bindAction(
            popupActionMap,
            "diagramview.action.dgm_editor_released_escape.key",
            escapeAct);

        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.toggle_font_bold.key",
            "ToggleFontBold");

        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.toggle_font_italic.key",
            "ToggleFontItalic");

        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.dgm_editor_move_up.key",
            "DgmEditorMoveUp");

        bindNamedAction(
            popupActionMap,
            actionMap,
            "diagramview.action.dgm_editor_move_down.key",
            "DgmEditorMoveDown");

        // Only language code "T" adds delete-from-model, and every code except "J" adds the
        // hyperlink key. The same string is compared both times.
        if (SystemSettings.getLanguage().equals("T")) {
            addDeleteFromModelAction(actionMap, popupActionMap);
        }
        if (!SystemSettings.getLanguage().equals("J")) {
            bindNamedAction(
                popupActionMap,
                actionMap,
                "diagramview.popupmenu.edit_hyperlink.key",
                "HyperlinkInfoWithKey");
        }
        return popupActionMap;
    }

    /**
     * Binds the delete-from-model key to the DeleteFromModel action from the table, falling back
     * to an ActionAdapter made from that name when the table has none.
     */
    private void addDeleteFromModelAction(Map actionMap,
                                          ActionMap popupActionMap) {

        String deleteActtionKey = "DeleteFromModel";
        Action act = (Action) actionMap.get(deleteActtionKey);
        if (act == null) {
            act = new ActionAdapter(deleteActtionKey);
        }
        bindAction(popupActionMap, "diagramview.popupmenu.delete_from_model.key", act);
    }

    /**
     * DataFlow用<br>
     * エディタを開いた後に編集を開始するプレゼンテーションを返す。
     * @return IUPresentation
     */
    protected IUPresentation getDataFlowPresentation() {
        // Returning null makes execute skip startEditing even for data-flow diagrams.
        return null;
    }

    private static final Logger logger = LoggerFactory.getLogger(OpenDiagramEditorCommand.class);
}
