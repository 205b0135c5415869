/*
 * Opens a common table editor for each of a set of model elements, using a resource bundle named
 * by setArgument. The elements come from setTarget or setElements, or from the presentations in
 * the current selection if neither was called. Before opening, editing is stopped and the current
 * editor is pushed onto the editor history. When multiple editors are disallowed, an existing
 * table editor for an element is activated instead of creating another.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.commontable.BundleLoader;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ModelCommonTableEditor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;

import unnamed.DesktopContainer;

/** <p> 共通テーブルエディタを開きます。</p>
 * 
 */
public class OpenModelCommonTableEditorCommand extends AbstractEditorOpenCommand {
    
    /**
     * Bundle name that createEditor hands to BundleLoader; it is set through setArgument.
     */
    private String resourceBundleName;
    /**
     * Elements to open. execute never clears this list, so a later run reuses it.
     */
    private List elements;

    @Override
    public void setArgument( String name ){
        resourceBundleName = name;
    }
    
    /**
     * 指定した要素をテーブルエディタで開く対象に設定します。
     */
    @Override
    public void setTarget( Object element ){
        
        // An object that is not a UModelElement leaves the current element list unchanged.
        if( element instanceof UModelElement ){
            List list = new ArrayList();
            list.add( element );
            setElements( list );
        }
    }
    
    @Override
    public void execute() {
        
        Project p = AppContext.projectManager.getCurrentProject();
        if( p == null ){
            return;
        }
        
        if (p.doc == null) {
            return;
        }
        
        // Collected elements are stored in the field. An empty result ends execute without
        // touching any editor.
        if( elements == null ){
            elements = collectElements();
        }
        if( elements.isEmpty() ){
            return;
        }
        
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        if (editor != null) {
            editor.stopEditing();
        }
        
        AppContext.applicationContext.stopEditing();
        AppContext.applicationContext.getEditorHistory().addEntry( AppContext.applicationContext.getCurrentEditor() );
        
        // 選択されているモデルエレメントのテーブルエディタを開く。
        
        boolean allowMultiEditor = AppContext.preferences.getBoolean( "basic.allow_multi_editor" );
        // The snapshot is taken once, before the loop, so editors created for earlier elements in
        // this same run are not found by the duplicate check.
        Object[] views = AppContext.applicationContext.getOpenEditors().toArray(); 
        for( Iterator it = elements.iterator(); it.hasNext(); ){
            UModelElement element = (UModelElement)it.next();
            boolean editorExists = false;
            if( !allowMultiEditor ){
                // 開いているエディタをなめて、既に開いていれば、アクティブにする。
                int size = views.length;
                // The scan does not stop at the first match, so every table editor showing this
                // element is activated.
                for( int i = 0; i < size; i++ ){
                    EditableElement edit = (EditableElement)views[i];
                    if( edit instanceof ModelCommonTableEditor
                        && ((ModelCommonTableEditor)edit).getElement() == element ){
                        AppContext.applicationContext.activateEditor( edit );
                        editorExists = true;
                    }
                }
            }
            if( !editorExists ){
                DesktopContainer desktop = (DesktopContainer)AppContext.applicationContext.getDiagramContext();
                JDesktopPane desktopPane = (JDesktopPane)desktop.getDesktopPane();
                ModelCommonTableEditor editor1 = createEditor( element, desktopPane );
                editor1.initializeFrame();
                
                AppContext.applicationContext.addEditor( editor1 );
                AppContext.applicationContext.activateEditor( editor1 );
            }
        }
        AppContext.applicationContext.updateEditors();
    }
    
    /**
     * Overridable factory. The bundle is looked up again for every editor it creates.
     */
    protected ModelCommonTableEditor createEditor( UModelElement element, JDesktopPane desktopPane ){
        ResourceBundle bundle = BundleLoader.getBundle( resourceBundleName );
        return new ModelCommonTableEditor( element, new DesktopContainer(desktopPane), bundle );
    }
    
    private List collectElements(){
        List result = new ArrayList();
        Object[] selection = AppContext.applicationContext.getSelectionManager().getSelection();
        for( int i = 0; i < selection.length; i++ ){
            // Each selected item must be a PresentationHolder, or the cast throws
            // ClassCastException. The result keeps the selection order.
            result.add( (UModelElement)((PresentationHolder)selection[i]).getElement() );
        }
        return result;
    }

    public void setElements(List elements) {
        this.elements = elements;
    }
}
