/*
 * Opens a matrix diagram in a StateView editor, or re-activates one already showing it. Before
 * anything opens, editing is stopped in the current diagram view and in the application, and the
 * current editor is pushed onto the editor history. A new editor is given three edit modes, in
 * this order: a hyperlink action map, a popup mode and a drag-and-drop mode, each bound to the new
 * view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.MatrixDiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MatrixEditorDndMode;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import unnamed.ActionMap;
import unnamed.DesktopFacade;
import unnamed.EditMode;

/**
 * Opens a matrix diagram in a StateView editor. The target comes from setTarget or setArgument,
 * or else from the current selection.
 */
public class OpenMatrixEditorCommand extends AbstractEditorOpenCommand {
    
    /**
     * Diagram to open. Once set it is never cleared, so later execute calls on the same instance
     * reopen it instead of reading the selection.
     */
    private UMatrixDiagram matrixDiagram;
    
    public void setMatrixDiagram( UMatrixDiagram diagram ){
        
        this.matrixDiagram = diagram;
    }
    
    @Override
    public void setTarget( Object diagram ){
        // Objects that are not matrix diagrams are ignored and leave any earlier diagram in place.
        if( diagram instanceof UMatrixDiagram ){
            setMatrixDiagram( (UMatrixDiagram)diagram );
        }
    }
    
    @Override
    public void execute() {
        
        // With no project or no project document loaded there is nothing to open, so no editor
        // state is touched.
        if (AppContext.projectManager.getCurrentProject() == null
                || AppContext.projectManager.getCurrentProject().doc == null) {
            return;
        }
        
        // Falls back to the selection. The selected diagram is stored in the field, so it is kept
        // for later calls.
        if( matrixDiagram == null ) {
            UModelElement model = SelectionManager.getInstance().getSelectedElement();
            if (!(model instanceof UMatrixDiagram)) {
                return;
            }
            matrixDiagram = (UMatrixDiagram) model;
        }
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        if (editor != null) {
            editor.stopEditing();
        }
        
        AppContext.applicationContext.stopEditing();
        AppContext.applicationContext.getEditorHistory().addEntry( AppContext.applicationContext.getCurrentEditor() );
        
        // When multiple editors are disallowed, an open StateView whose diagram is this same
        // object (compared by identity, not equality) is activated instead of opening a second
        // one.
        if( !AppContext.preferences.getBoolean("basic.allow_multi_editor" ) ){
            List list = AppContext.applicationContext.getOpenEditors();
            if( list != null ){
                for( Iterator it = list.iterator(); it.hasNext(); ){
                    EditableElement edit = (EditableElement)it.next();
                    if( edit instanceof StateView && ((StateView)edit).getDiagram() == matrixDiagram ){
                        AppContext.applicationContext.activateEditor( edit );
                        AppContext.applicationContext.updateEditors();
                        return;
                    }
                }
            }
        }
        
        DesktopFacade ctx = AppContext.applicationContext.getDiagramContext();
        StateView diagramView = new StateView( matrixDiagram, ctx );
        // In tab mode the view is not given its own frame.
        if( !AppContext.windowSettings.isTabMode() ){
            diagramView.initializeFrame();
        }
        List list = createEditorModes( diagramView );
        // The array is sized to the list, so toArray fills it instead of allocating a new one.
        EditMode[] editModeArray = new EditMode[list.size()];
        diagramView.setEditModes((EditMode[])list.toArray( editModeArray ));
        
        // The editor is registered before it is activated, and updateEditors runs last on both the
        // reuse path and the new-editor path.
        AppContext.applicationContext.addEditor( diagramView );
        AppContext.applicationContext.activateEditor( diagramView );
        
        AppContext.applicationContext.updateEditors();
    }
    
    private List createEditorModes( StateView view ){
        
        List list = new ArrayList();
        list.add( createHyperlinkEditMode() );
        
        MatrixDiagramPopupMode popupMode = new MatrixDiagramPopupMode();
        list.add(popupMode);
        popupMode.setStateView( view );
        
        // モデルエクスプローラーからの要素ドロップ用
        MatrixEditorDndMode dnd = new MatrixEditorDndMode();
        dnd.setStateView( view );
        list.add( dnd );
        
        return list;
    }
    
    /**
     * 引数の ID (ハッシュコード) に一致するマトリクス図を開く対象に設定します。
     */
    @Override
    public void setArgument( String id ){
		
        // The current project and its document must already be loaded. The store is also handed to
        // SimpleUmlUtil for the lookups below.
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(store);
        
        // The argument must be a decimal int, or Integer.valueOf throws NumberFormatException. For
        // example, "12345" selects the diagram whose hashCode() is 12345.
        int id_int = Integer.valueOf( id ).intValue();
        
        for( Iterator it = SimpleUmlUtil.getSimpleUml( ModelUtil.getModel(store) ).getDiagrams( true ).iterator(); it.hasNext(); ){
            UDiagram diagram = (UDiagram)it.next();
            // A non-matrix diagram with the same hash is skipped and the search continues. If
            // nothing matches, any previously set diagram is kept.
            if( diagram.hashCode() != id_int ){ continue; }
            if( diagram instanceof UMatrixDiagram ){
                setMatrixDiagram( (UMatrixDiagram)diagram );
                break;
            }
        }
    }
    
    /**
     * ハイパーリンク機能の切替用ActionMapModeを作成して返します。
     * @return ActionMapMode
     */
    private ActionMap createHyperlinkEditMode() {
        // 動作用アクションマップ作成
        ActionMap map = new ActionMap();
        
        // ポップアップメニュー用ハイパーリンク編集Action生成
        ActionAdapter updateLinkAction = new ActionAdapter(
        "JP.co.obnevio.caddies.jomt.jcontrol.HyperlinkInfoWithKey");
        
        // For edition "J" nothing is bound, and the returned map is empty.
        if( !SystemSettings.getEdition().equals("J") ){
            // ハイパーリンク編集Actionからの追加・削除用Actionの作成
            this.bindAction(
                    map, "diagramview.popupmenu.edit_hyperlink.key",
                    updateLinkAction);
        }
        
        return map;
    }
}
