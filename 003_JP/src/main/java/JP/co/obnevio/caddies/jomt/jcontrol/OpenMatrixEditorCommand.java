/*
 * Opens a matrix diagram in an editor window, either bringing forward an editor that already shows
 * the same diagram object or building a new MatrixDiagramEditor with popup-menu, diagram-popup and
 * drag-and-drop modes. The diagram comes from setDiagram, setTarget, or setArgument, which matches
 * a hash code against every diagram in the model. When none was set, execute falls back to the
 * element selected in the palette. Editors are locked before the search for an existing editor,
 * and both later exits unlock them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.MatrixDiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MatrixEditorDndMode;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditorWindow;
import JP.co.obnevio.caddies.jomt.jview.MatrixDiagramEditor;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.EditorMode;
import unnamed.PopupMenuModel;
import unnamed.MenuItemSpec;
import unnamed.WindowContext;

/**
 * Command for Matrix Editor
 */
public class OpenMatrixEditorCommand extends AbstractEditorOpenCommand {
    /**
     * Diagram to open; stays null until a setter or the palette fallback in execute fills it, and
     * is kept for later execute calls on the same instance.
     */
    private UMatrixDiagram diagram;

    /**
     * 開く図を設定します。
     * @param d 開く図
     */
    public void setDiagram(UMatrixDiagram d) {
        diagram = d;
    }

    @Override
    public void setTarget(Object target) {
        // Targets of any other type are ignored, so a diagram set earlier stays in place.
        if (target instanceof UMatrixDiagram) {
            setDiagram((UMatrixDiagram) target);
        }
    }

    @Override
    public void execute() {
        // Returns when there is no current project or it has no document.
        if (AppContext.projectManager.getCurrentProject() == null
                || AppContext.projectManager.getCurrentProject().doc == null) {
            return;
        }

        // With no diagram set, the palette selection is used, and the command ends if that
        // selection is not a matrix diagram.
        if (this.diagram == null) {
            UModelElement u =
                    SwingPalettePeer.getInstance().getSelectedElement();
            if (!(u instanceof UMatrixDiagram)) {
                return;
            }
            this.diagram = (UMatrixDiagram) u;
        }
        // Any current diagram view is committed before the editors are locked and switched.
        DiagramView dvp = AppContext.applicationContext.getCurrentDiagramView();
        if (dvp != null) {
            dvp.commit();
        }
        // From here on, both exits call unlockEditors before returning.
        AppContext.applicationContext.lockEditors();
        AppContext.applicationContext.activateEditor(
                AppContext.applicationContext.getCurrentEditor());

        // multieditor
        if (!AppContext.preferences.getBoolean(
                "basic.allow_multi_editor")) {
            // Does same editor exist ?
            List<?> eds = AppContext.applicationContext.getOpenEditors();
            if (eds != null) {
                // Editors are matched by identity of the diagram object, and the first match is
                // activated instead of creating a new editor. This search runs only when the
                // multi-editor preference is off.
                for (EditorWindow win : (List<EditorWindow>) eds) {
                    if (win instanceof MatrixDiagramEditor) {
                        if (((MatrixDiagramEditor) win).getDiagram() == this.diagram) {
                            AppContext.applicationContext.activateEditor(win);
                            AppContext.applicationContext.unlockEditors();
                            return;
                        }
                    }
                }
            }
        }

        // No --> create new editor
        WindowContext cxt =
                AppContext.applicationContext.getDiagramContext();
        MatrixDiagramEditor editor =
                new MatrixDiagramEditor(this.diagram, cxt);

        // initialize is called only when AppContext.settings reports that it is not available.
        if (!AppContext.settings.isAvailable()) {
            editor.initialize();
        }

        List<?> editorModes = this.createEditorModes(editor);
        // Each mode in the list must be an EditorMode, or toArray throws ArrayStoreException; the
        // array keeps the list order.
        EditorMode[] modes = (EditorMode[]) editorModes.toArray(new EditorMode[0]);
        editor.setModes(modes);

        // Register the editor
        AppContext.applicationContext.addEditor(editor);
        AppContext.applicationContext.activateEditor(editor);
        AppContext.applicationContext.unlockEditors();
    }

    /**
     * 要素エディタのエディタ・モードを生成して返します。
     * @param editor 要素エディタ
     * @return 要素エディタのエディタ・モードのリスト
     */
    private List<?> createEditorModes(final MatrixDiagramEditor editor) {
        // Modes are returned in the order popup menu, diagram popup, drag-and-drop. The list is
        // typed as Object and converted to an EditorMode array by execute.
        List<Object> modes = new ArrayList<Object>();

        PopupMenuModel popupMenu = this.createPopupMenu();
        modes.add(popupMenu);

        MatrixDiagramPopupMode diagramPopupMode =
                new MatrixDiagramPopupMode();
        modes.add(diagramPopupMode);
        diagramPopupMode.setEditor(editor);

        MatrixEditorDndMode dndMode = new MatrixEditorDndMode();
        dndMode.setEditor(editor);
        modes.add(dndMode);

        return modes;
    }

    @Override
    public void setArgument(String arg) {

        // A current project is required here, because doc is read without a null check.
        JomtEntityStore doc =
                AppContext.projectManager.getCurrentProject().doc;

        SimpleUmlUtil.setEntityStore(doc);
        // The argument must be a decimal integer, or Integer.valueOf throws NumberFormatException;
        // for example "12345" matches a diagram whose hashCode() returns 12345.
        int hashcode = Integer.valueOf(arg);
        // 全ての図
        List<UDiagram> diagrams = (List<UDiagram>)
                SimpleUmlUtil.getSimpleUml(ModelUtil.getModel(doc)).getDiagrams(true);

        // The first diagram that has that hash code and is also a UMatrixDiagram is taken. If
        // nothing matches, any diagram set earlier is left unchanged.
        for (UDiagram uDiagram : diagrams) {
            if (uDiagram.hashCode() == hashcode
                    && uDiagram instanceof UMatrixDiagram) {
                this.setDiagram((UMatrixDiagram) uDiagram);
                break;
            }
        }

    }

    /**
     * ポップアップ・メニュー・モードを生成して返します。
     * @return ポップアップ・メニュー・モード
     */
    private PopupMenuModel createPopupMenu() {
        PopupMenuModel popupMenu = new PopupMenuModel();
        MenuItemSpec spec =
                new MenuItemSpec(
                        "JP.co.obnevio.caddies.jomt.jcontrol.HyperlinkInfoWithKey");
        // The hyperlink item is added only when the language setting is not "J"; for that language
        // the popup menu stays empty.
        if (!SystemSettings.getLanguage().equals("J")) {
            this.addMenuItem(
                    popupMenu,
                    "diagramview.popupmenu.edit_hyperlink.key", spec);
        }
        return popupMenu;
    }

}
