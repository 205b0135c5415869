/*
 * Holds the view settings of one diagram: the diagram itself, the CoordinateConverter used as the
 * view camera, and the grid and center point flags. It is serializable, and its undo hooks store
 * and restore nothing, so undo leaves these settings as they are.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import JP.co.obnevio.caddies.jomt.jutil.ElementNameUtil;
import unnamed.CoordinateConverter;

/**
 * ﾀﾞｲｱｸﾞﾗﾑﾋﾞｭｰの情報を保持するクラスです。
 *
 */
public class DiagramViewInfo implements Serializable, StateEditable {
    
    /**
     * serial version uid
     */
    static final long serialVersionUID = 2349766621791766452L;
    
    /**
     * ﾀﾞｲｱｸﾞﾗﾑ
     */
    private UDiagram dgm = null;
    
    /**
     * ﾋﾞｭｰのｶﾒﾗ情報
     */
    private CoordinateConverter camera = null;

    //----------------------------
    //ﾀﾞｲｱｸﾞﾗﾑﾋﾞｭｰの設定を保存・復元用ﾌﾗｸﾞ
    //----------------------------
    
    /**
     * 格子点ﾓｰﾄﾞ
     */
    private boolean gridMode = false;
    
    /**
     * ｺﾝﾎﾟｰﾈﾝﾄ設定の中央点ﾓｰﾄﾞ
     */
    private boolean setCenterPntMode = true;

 
    /**
     * インスタンスを生成します。
     *
     * @param d ﾀﾞｲｱｸﾞﾗﾑ
     * @param cam ｶﾒﾗ情報
     */
    public DiagramViewInfo(UDiagram d, CoordinateConverter cam) {
        // Neither argument is checked, but getDiagramType and toString dereference the diagram, so
        // it must not be null.
        dgm = d;
        camera = cam;
    }
 
    /**
     * ﾀﾞｲｱｸﾞﾗﾑを返します。
     *
     * @return Diagram
     */
    public UDiagram getDiagram() {
        return dgm;
    }
    
    /**
     * ｶﾒﾗ情報を返します。
     *
     * @return ｶﾒﾗ情報
     */
    public CoordinateConverter getCamera() {
        return camera;
    }
 
    /**
     * ﾀﾞｲｱｸﾞﾗﾑ名を返します。
     *
     * @return ﾀﾞｲｱｸﾞﾗﾑ名
     */
    public String getDiagramName() {
        // The name comes from ElementNameUtil rather than from the diagram directly.
        return ElementNameUtil.getName((Object) dgm);
    }
    
    /**
     * ﾀﾞｲｱｸﾞﾗﾑのﾀｲﾌﾟを返します。
     *
     * @return ﾀﾞｲｱｸﾞﾗﾑのﾀｲﾌﾟ
     */
    public String getDiagramType() {
        return dgm.getDiagramType();
    }
    
    /**
     * アンドゥエディタ用の状態を復元します（何もしません）
     */
    public void restoreState(Hashtable hashtable) {

    }
    
    /**
     * アンドゥエディタ用の状態を保存します（何もしません）
     */
    public void storeState(Hashtable hashtable) {
        
    }
    
    public String toString(){
        return dgm.toString();
    }
    
    /**
     * This replaces the reference; the previous CoordinateConverter is not touched.
     */
    public void setCamera(CoordinateConverter cam){
        camera = cam;
    }

    /**
     * A new instance starts with grid mode off and center point mode on.
     */
    public boolean isGridMode() {
        return gridMode;
    }

    public void setGridMode(boolean b) {
        gridMode = b;
    }

    public boolean isSetCenterPntMode() {
        return setCenterPntMode;
    }

    public void setSetCenterPntMode(boolean b) {
        setCenterPntMode = b;
    }
}
