/*
 * Opens the editor for the diagram that holds a presentation chosen by ID, then, for ordinary
 * diagram views, selects it and scrolls it into view. setArgument stores the IDs, and execute
 * looks the presentation up in the current project. It then finds its diagram with findDiagramOf
 * and hands the opening to a matrix, table or diagram editor command run through CommandExecutor.
 * After that, the current diagram view is read back and used for selection and centring, so those
 * steps act on whichever view is current once the open command has run. Both ID fields keep their
 * values between calls.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IHeaderCellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import unnamed.CoordinateConverter;
import unnamed.DiagramElement;
import unnamed.EditorPane;

/**
 * 選択オブジェクトに応じた図エディタを開きます。<p>
 * プロジェクト内から選択されたプレゼンテーションを表示します。<p>
 * 
 */
public class OpenModelFromPrjCommand extends BaseCommand {
    
    /**
     * While this is null, execute does nothing. Only setArgument sets it.
     */
    String presentationId = null;
    /**
     * setArgument overwrites this only when a second field is present, so after "p1,m1" a later
     * "p2" still keeps the model ID m1.
     */
    String modelId = null;
    
    public OpenModelFromPrjCommand(){
    }
    
    /**
     * argumentにはプレゼンテーションIDを設定して置かなければなりません。<br>
     * もしも同一プレゼンテーションで異なったモデルを選択させたい場合は、2つ目のパラメータにモデルIDを設定して下さい。<br>
     */
    @Override
    public void setArgument( String arg ){
        // The format is "presentationId[,modelId]". For example, "p1,m1" sets both IDs. Fields
        // after the second are ignored.
        String[] args = arg.split( "," );
        // String.split drops trailing empty strings, so an argument of "," yields no fields and
        // leaves both IDs unchanged.
        if( args.length >= 1 ){
            presentationId  = args[0];
        }
        if( args.length >= 2 ){
            modelId = args[1];
        }
    }
    
    @Override
    public void execute(){
        
        if( presentationId == null ){ return; }

        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        
        // プレゼンテーション取得
        IExObservable element = ModelUtil.findElementById(store.getRoot(), presentationId);
        // An unknown presentation ID returns quietly without opening anything.
        if( element == null ) return;
        
        // 図を開く
        if( element instanceof IUPresentation ){
            
            // 対象となる図の取得
            IUPresentation presentation = (IUPresentation)element;
            // This can be null when no diagram lists the presentation, and then the last branch of
            // openDiagramEditor is taken.
            UDiagram diagram = findDiagramOf( presentation );
            // Matrix diagrams and model element tables only get their editor opened. The selection
            // and scrolling below apply to ordinary diagram views only.
            openDiagramEditor(diagram);

            if (diagram instanceof UMatrixDiagram) {
                return;
            }
            if (diagram instanceof UModelElementTable) {
                return;
            }
            
            // アクティブエディタの取得
            DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
            EditorPane er = editor.getEditor();
            
            UElement elementToSelect = null;
            // Without a model ID, the presentation's own model is selected in the frame. With one,
            // the first model found for that ID is used; an ID that matches none returns quietly.
            if( modelId == null ){
                selectOnlyPresentation( er, presentation, editor );
                // The frame keeps the presentation's own elements selected, while the application
                // selection gets its model.
                elementToSelect = presentation.getModel();
            } else {
                List modelli = ModelUtil.findElements(store, modelId );
                if( modelli.isEmpty() ) return;
                // When several elements share the ID, only the first one found is used.
                UElement destination = (UElement)modelli.get(0);
                // Matching needs the same presentation and the same model, so the same
                // presentation drawn for a different model stays unselected.
                selectMatchingPresentation( er, presentation, destination );
                elementToSelect = destination;
            }

            AppContext.applicationContext.selectElement( elementToSelect );
            
            centerViewOn( er.getVisibleRect(), presentation, editor );
        }
    }
    
    /**
     * Selects only elements whose presentation and model both match. Every other element with a
     * holder is deselected, and elements without a holder are left as they were.
     */
    private void selectMatchingPresentation( EditorPane er, IUPresentation presentation, UElement destination ){
        
        List elements = er.getElements();
        for( Iterator it = elements.iterator(); it.hasNext(); ){
            DiagramElement dElement = (DiagramElement) it.next();
            
            PresentationHolder holder = dElement.getPresentationHolder();
            if( holder == null ){ continue; }
            
            IUPresentation p = holder.getPresentation();
            UElement m = holder.getElement();
            // Both tests use ==, so an equal but distinct object does not count as a match.
            boolean select = (p == presentation && m == destination );
            dElement.setSelected(select);
        }
        
    }
    
    /**
     * <p>プレゼンに対応する図を探して返します。</p>
     * 
     * ヘッダセルのプレゼンテーションはマトリクス図からのみ探します。
     */
    private static UDiagram findDiagramOf( IUPresentation presentation ){
        
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        List diagrams = ModelUtil.getDiagrams(store);
        // Diagrams are tried in list order, and the first one whose presentations contain this
        // presentation is returned.
        for( int i = 0; i < diagrams.size(); ++i ){
            UDiagram diagram = (UDiagram)diagrams.get(i);
            // A header cell presentation skips every non-matrix diagram, even one that lists it.
            if( presentation instanceof IHeaderCellPresentation ){
                if( !(diagram instanceof UMatrixDiagram) ){
                    continue;
                }
            }
            if( diagram.getPresentations().contains( presentation ) ){
                return diagram;
            }
        }
  
        // This is reached when no diagram contains the presentation.
        return null;
    }
    
    /**
     * 対応する図エディタを開きます。
     */
    private static void openDiagramEditor( UDiagram diagram ){
        
        // Each branch runs its command through the shared CommandExecutor instead of calling
        // execute directly.
        if( diagram instanceof UMatrixDiagram ){
            OpenMatrixEditorCommand cmd = new OpenMatrixEditorCommand();
            cmd.setTarget( diagram );
            CommandExecutor queue = CommandExecutor.getInstance();
            queue.execute( cmd );
        }
        else if( diagram instanceof UModelElementTable ){
            OpenRequirementTableEditorCommand cmd = new OpenRequirementTableEditorCommand();
            cmd.setTarget( diagram );
            CommandExecutor queue = CommandExecutor.getInstance();
            queue.execute( cmd );
        }
        else {
            OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
            // Only the diagram is given, with a fresh CoordinateConverter for the new view.
            DiagramViewInfo info = new DiagramViewInfo( diagram, new CoordinateConverter() );
            cmd.setDiagramViewInfo( info );
            CommandExecutor queue = CommandExecutor.getInstance();
            queue.execute( cmd );
        }
    }
    
    //ダイアグラム内の要素を全て選択した後、
    //該当する presentation を持たないエレメントを非選択状態にします。
    public static void selectOnlyPresentation( EditorPane er, IUPresentation presentation, DiagramView editor ){

        // The element list is read before select-all. Select-all marks everything, and the loop
        // then clears each holder element whose presentation differs, so elements without a holder
        // stay selected.
        List elements = er.getElements();
        SelectAllCommand.selectAllInDiagram(editor);
        for( Iterator it = elements.iterator(); it.hasNext(); ){
            DiagramElement dElement = (DiagramElement) it.next();
            PresentationHolder holder = dElement.getPresentationHolder();
            if( holder == null ){ continue; }
            IUPresentation p = holder.getPresentation();
            // The presentation is compared by identity, as in selectMatchingPresentation.
            if( p == presentation ){ continue; }
            dElement.setSelected(false);
        }
    }
    
    //選択されたエレメント（プレゼンテーション）が表示されるようにスクロールします。
    private static void centerViewOn( Rectangle r, IUPresentation presentation, DiagramView editor ){

        List ps = new ArrayList();
        ps.add(presentation);
        Rectangle2D bounds = PresentationUtil.getBoundsRect(ps, true);
        // Null bounds never scroll. Empty bounds only scroll for activations.
        if(  bounds == null || ( bounds.isEmpty() && !(presentation instanceof IActivationPresentation) ) ){
            //何もしない
        } else {
            double rx = editor.getViewport().getX();
            double ry = editor.getViewport().getY();
            double zoom = editor.getZoom();
            // xx and yy are the middle of the visible area: the viewport origin plus half the
            // visible size divided by the zoom. For example, rx=100, width 800 and zoom 2 give xx
            // = 100 + 400/2 = 300.
            double xx = rx + (r.getWidth()/2)/zoom;
            double yy = ry + (r.getHeight()/2)/zoom;
 
            // The scroll is the distance from that middle to the centre of the bounds. With bounds
            // x=500 and width 100 the centre is 550, so destX = 550 - 300 = 250.
            double destX = bounds.getX()+(bounds.getWidth()/2)-xx;
            // Classifier roles are aligned by their top edge instead, so the scroll places the top
            // of the bounds 30 below the viewport top. For example, y=200 and ry=50 give destY =
            // 120.
            double destY = ( presentation instanceof IClassifierRolePresentation ) ? bounds.getY()-30-ry : bounds.getY()+(bounds.getHeight()/2)-yy ;
            
            editor.scrollBy(new Vec2d( destX , destY));
            editor.refresh();
        }
    }
}
