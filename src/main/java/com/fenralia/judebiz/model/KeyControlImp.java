/*
 * Key control data object that points to one risk; setting the risk marks the object changed, its
 * parent name comes from ParentNameUtil, and its text form is the "control_purpose" value.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.jomt.jview.ParentNameUtil;

public class KeyControlImp extends CommonDataObjectImp implements KeyControl {
    static final long serialVersionUID = -2072568363331246886L;
    private Risk risk = null;

    /**
     * リスクを返す。
     * 
     * @return リスク
     */
    @Override
    public Risk getRisk() {
        return risk;
    }

    /**
     * リスクを設定する。
     * 
     * @param risk
     */
    @Override
    public void setRisk(Risk risk) {
        this.risk = risk;
        setChanged();
    }

    /**
     * 親要素名を返す。
     * 
     * @return 親要素名
     */
    @Override
    public String getParentName() {
        return ParentNameUtil.getKeyControlParentName(this);
	}


    /**
     * toStringメソッド
     * 
     * @return toString
     */
    @Override
    public String toString() {
        return getString("control_purpose");
    }


}
