/*
 * Switches the editing mode of diagram views and forwards a few settings to them. A mode is an
 * EditMode loaded by class name through reflection and placed as the only entry in the view's mode
 * registry; the default selection mode from SystemSettings is represented by an empty registry.
 * The public switch methods act on the current diagram view: they end any edit in progress and
 * clear the editor state, then make the switch and ask the view's DiagramEditorPeer to show the
 * new mode by name or by index. The same object keeps a list of drop target listeners and passes
 * flag values through to a given view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramEditorPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.fenralia.judebiz.model.BizDiagramUtil;

import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.EditMode;
import unnamed.EditorState;

/**
 * ダイアグラムのモードの内容を管理するクラスです。
 */
public class DiagramModeManager {

    /**
     * instance を返します。
     * 
     * @return instance
     */
    public static DiagramModeManager getInstance() {
        // Created on the first call and reused afterwards; the constructor is private, so this
        // method is the only way to obtain the manager.
        if (instance == null) {
            instance = new DiagramModeManager();
        }
        return instance;
    }

    private List dropTargetListeners = new ArrayList();

    private static DiagramModeManager instance;

    private static final Logger logger = LoggerFactory.getLogger(DiagramModeManager.class);

    private DiagramModeManager() {
    }

    /**
     * modeName に対応するダイアグラムモードを、現在の ダイアグラムエディタに適用します。
     * 
     * @param modeName
     *            モード名
     */
    public void setMode(String modeName) {
        // A current diagram view is required. setMode is the only entry point that also calls
        // cancel on the editor state before switching.
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        EditorState editorState = view.getEditorState();
        view.getEditController().finishEditing();
        editorState.reset();
        editorState.clear();
        editorState.release();
        editorState.cancel();
        switchMode(view, modeName, true);
    }

    /**
     * modeName に対応するダイアグラムモードを、現在のダイアグラム エディタに適用し、
     * "SetMode%" 付きのモード名で表示します。
     * 
     * @param modeName
     *            モード名
     */
    public void setModeTemporarily(String modeName) {
        // Same preparation as setMode except that editorState.cancel() is not called; a current
        // view is required here too.
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        EditorState editorState = view.getEditorState();
        view.getEditController().finishEditing();
        editorState.reset();
        editorState.clear();
        editorState.release();
        switchModeTemporarily(view, modeName, true);
    }

    /**
     * mode を変更する。 <br>
     * 一度削除してから再登録するため、 単一のダイアグラムエディタでしか利用できない。
     * 
     * @param modeName
     *            next mode
     */
    protected void switchMode(DiagramView view, String modeName,
            boolean setpopupMenu) {
        // All registered modes are removed first, so afterwards the registry holds at most the one
        // new mode. For the default mode name createModeInstance returns null, so the registry
        // stays empty and the view's mode name is not updated.
        view.getModeRegistry().removeAllModes();
        EditMode mode = DiagramModeManager.this
                .createModeInstance(modeName, view);
        if (mode != null) {
            view.getModeRegistry().addMode(mode);
            view.setModeName(modeName);
        }
        // With setpopupMenu false, the peer shows the default mode name whatever modeName was;
        // resetMode uses this.
        if (setpopupMenu) {
            DiagramModeManager.this.showMode(modeName, view);
        } else {
            DiagramModeManager.this.showMode(getDefaultModeName(),view);
        }
    }

    /**
     * デフォルトのコマンドモード名を返します。
     * @return デフォルトのコマンドモード名
     */
    private String getDefaultModeName(){
        // createModeInstance treats this value as no mode, so switching to it leaves the registry
        // empty.
        return SystemSettings.getInstance().getString(
                "jude.default_selection_command_manager");
    }

    protected void switchModeTemporarily(DiagramView view, String modeName,
            boolean setpopupMenu) {
        view.getModeRegistry().removeAllModes();
        EditMode mode = DiagramModeManager.this
                .createModeInstance(modeName, view);
        if (mode != null) {
            view.getModeRegistry().addMode(mode);
            view.setModeName(modeName);
        }
        if (setpopupMenu) {
            // The peer is shown the prefixed name, so "Foo" is displayed as "SetMode%Foo", while
            // the view's mode name stays "Foo".
            DiagramModeManager.this.showMode("SetMode%" + modeName, view);
        } else {
            DiagramModeManager.this.showMode(getDefaultModeName(), view);
        }
    }

    /**
     * モードをリセットします.
     * 
     * @param isGC
     *            ガベージコレクションフラグ
     */
    public void resetMode(boolean isGC) {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return;
        }

        DiagramEditorPeer peer = (DiagramEditorPeer) view.getPeer();
        boolean isModeLock = peer.getState(
                "diagramview.modetoolbar.lock");

        // Does nothing when isGC is true or the peer reports the mode toolbar lock, so a locked
        // mode survives a reset.
        if (isGC || isModeLock) {
            return;
        }
        // Passing false makes switchMode show the default mode name on the peer.
        switchMode(view, getDefaultModeName(), false);
    }

    private void showMode(String modeName, DiagramView view) {

        DiagramEditorPeer peer = (DiagramEditorPeer) view.getPeer();
        peer.showMode(modeName);
    }

    private EditMode createModeInstance(String modeName, DiagramView view) {
        // A null name and the default mode name both give no mode instance.
        if (modeName == null) {
            return null;
        }
        if (modeName.equals(getDefaultModeName())) {
            return null;
        }

        // パッケージ名を含まないモード名は標準のモードパッケージのクラスとみなす
        String className = "";
        // Example: "Foo" loads JP.co.obnevio.caddies.jomt.jcontrol.mode.Foo, while "a.b.Foo" is loaded
        // exactly as given.
        if (modeName.indexOf(".") == -1) {
            className = "JP.co.obnevio.caddies.jomt.jcontrol.mode." + modeName;
        } else {
            className = modeName;
        }

        Object obj = null;
        try {
            // A missing class, a class without an accessible no-argument constructor or any other
            // reflection failure is logged and yields null, which leaves the registry empty after
            // removeAllModes.
            Class modeClass = Class.forName(className);
            if (modeClass == null)
                return null;

            obj = modeClass.newInstance();
        } catch (Exception e) {
            logger.error("error has occurred.", e);
            return null;
        }
        // An instance that is not an EditMode is dropped, and a DiagramMode is given the view
        // before it is returned.
        if (obj instanceof EditMode) {
            if (obj instanceof DiagramMode) {
                ((DiagramMode) obj).setEditor(view);
            }
            return (EditMode) obj;
        }
        return null;
    }

    /**
     * A null view is ignored here and in the other setFlag methods; otherwise the flag is passed
     * straight to the view.
     */
    public void setFlag0(DiagramView view, boolean flag) {
        if (view == null) {
            return;
        }
        view.setFlag0(flag);
    }

    public void setDiagramName(DiagramView view, String tool) {
        if (view == null) {
            return;
        }
        view.setTool(tool);
        // Each call adds another DiagramViewCallback, so calling it twice for one view registers
        // two callbacks.
        view.addCallback(new DiagramViewCallback(this, view));
    }

    static String getLineShapeSelectionKey(DiagramView view) {
        String selectedPropertyKey = null;
        UDiagram diagram = view.getDiagram();
        // Maps the diagram type to the preference key that holds its selected line shape. For
        // example, "ER Diagram" gives "uml.er_diagram.line_shape.selected", and an unlisted type
        // gives null. The view and its diagram must not be null.
        if (diagram.getDiagramType().equals("Class Diagram")) {
            selectedPropertyKey = "uml.class_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("UseCase Diagram")) {
            selectedPropertyKey = "uml.usecase_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("StateChart Diagram")) {
            selectedPropertyKey = "uml.state_chart_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("Activity Diagram")) {
            // Activity diagrams are split three ways: business diagrams are checked first, then
            // data flow diagrams, and the rest are plain activity diagrams.
            if (BizDiagramUtil.isBizDiagram(diagram)) {
                selectedPropertyKey = "uml.flow_chart.line_shape.selected";
            } else if (DataFlowUtil.isDataFlowDiagram(diagram)) {
                selectedPropertyKey = "uml.data_flow_diagram.line_shape.selected";
            } else {
                selectedPropertyKey = "uml.activity_diagram.line_shape.selected";
            }
        } else if (diagram.getDiagramType().equals("Sequence Diagram")) {
            selectedPropertyKey = "uml.sequence_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("Collaboration Diagram")) {
            selectedPropertyKey = "uml.collaboration_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("Component Diagram")) {
            selectedPropertyKey = "uml.component_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("Deployment Diagram")) {
            selectedPropertyKey = "uml.deployment_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals(
                "CompositeStructure Diagram")) {
            selectedPropertyKey = "uml.compositestructure_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("Requirement Diagram")) {
            selectedPropertyKey = "uml.requirement_diagram.line_shape.selected";
        } else if (diagram.getDiagramType().equals("ER Diagram")) {
            selectedPropertyKey = "uml.er_diagram.line_shape.selected";
        }
        return selectedPropertyKey;
    }

    /**
     * 現在の線タイプを返す。
     * 
     * @return 線タイプ。ダイアグラムビューが無い場合は <code>line</code>
     */
    public String getCurrentLineType() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        // "line" is the answer when no diagram view is current.
        String answer = "line";
        if (view != null) {
            answer = view.getLineType();
        }
        return answer;
    }

    public void setFlag1(DiagramView view, boolean flag) {
        if (view != null) {
            view.setFlag1(flag);
        }
    }

    /**
     * 現在のダイアグラムビューのオプション状態を返します。
     */
    public boolean isCurrentOptionSet() {
        boolean answ = false;
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            answ = view.isOptionSet();
        }
        return answ;
    }

    public void setFlag2(DiagramView view, boolean flag) {
        if (view != null) {
            view.setFlag2(flag);
        }
    }

    /**
     * mode を変更する。 <br>
     * 一度削除してから再登録するため、 単一のダイアグラムエディタでしか利用できない。
     * 
     * @param modeName
     *            next mode
     */
    public void switchModeByIndex(String modeName) {
        // Same preparation as setMode but without the cancel step; modeName must have the form
        // name$index.
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        EditorState editorState = view.getEditorState();
        view.getEditController().finishEditing();
        editorState.reset();
        editorState.clear();
        editorState.release();
        switchModeByIndexWithFlag(view, modeName, true);
    }

    protected void switchModeByIndexWithFlag(DiagramView view, String modeName,
            boolean flag) {
        // For "Foo$3", baseModeName is "Foo" and subIndex is 3. A name without "$" makes substring
        // throw, and a non-integer suffix makes parseInt throw; both happen before removeAllModes,
        // so the registry is left untouched.
        int index = modeName.indexOf("$");
        String baseModeName = modeName.substring(0, index);
        int subIndex = Integer.parseInt(modeName.substring(index + 1));
        view.getModeRegistry().removeAllModes();
        EditMode mode = DiagramModeManager.this
                .createModeInstance(baseModeName, view);

        if (mode != null) {
            view.getModeRegistry().addMode(mode);
            view.setModeName(baseModeName);
        }
        // When flag is false, the peer is given -1 instead of the parsed index.
        if (flag) {
            DiagramModeManager.this.setEditorIndex(subIndex, view);
        } else {
            DiagramModeManager.this.setEditorIndex(-1, view);
        }
    }

    public void setFlag3(DiagramView view, boolean flag) {
        if (view != null) {
            view.setFlag3(flag);
        }
    }

    /**
     * 現在のダイアグラムビューのフラグ状態を返します。
     */
    public boolean isCurrentFlagSet() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        boolean answ = false;
        if (view != null) {
            answ = view.isFlagSet();
        }
        return answ;
    }

    public List getListeners() {
        // Returns the internal list itself, so callers see later additions and can change its
        // contents.
        return dropTargetListeners;
    }

    public void addDropTargetListener(DropTargetListener dropCloneAction) {
        // Listeners are appended in order, and duplicates are kept.
        dropTargetListeners.add(dropCloneAction);
    }

    /**
     * 委譲メソッド.
     * 
     * @param modeName
     *            モード名
     */
    public void switchModeDelegate(DiagramView view, String modeName,
            boolean setpopupMenu) {
        // Public route to the protected switchMode, with the same effect.
        switchMode(view, modeName, setpopupMenu);
    }

    private void setEditorIndex(int index, DiagramView view) {
        DiagramEditorPeer peer = (DiagramEditorPeer) view.getPeer();
        peer.showModeIndex(index);
    }

    public void setFlag4(DiagramView view, boolean flag) {
        if (view!=null) {
            view.setFlag4(flag);
        }
    }

    public void setFlag5(DiagramView view, boolean flag) {
        if (view!=null) {
            view.setFlag5(flag);
        }
    }
}
