/*
 * Risk data object that owns a list of key controls. Adding or removing a control marks the object
 * changed, and storeState and restoreState carry the list in a state table under "biz6" alongside
 * the state the superclass handles.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jview.ParentNameUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RiskImp extends CommonDataObjectImp implements Risk {
    static final long serialVersionUID = 1037023444158457354L;

    private List keyControl = new ArrayList(0);

    /**
     * リスクに統制を追加する。
     * 
     * @param keyControl 統制
     */
    @Override
    public void addKeyControl(KeyControl keyControl) {
        // Duplicates are not checked, so adding the same control twice lists it twice; remove
        // drops only the first occurrence.
        this.keyControl.add(keyControl);
        setChanged();
    }

    /**
     * リスクから統制を除去する。
     * 
     * @param keyControl 統制
     */
    @Override
    public void removeKeyControl(KeyControl keyControl) {
        this.keyControl.remove(keyControl);
        setChanged();
    }

    /**
     * リスクに含まれる統制のリストを取得する。
     * 
     * @return 統制のリスト
     */
    @Override
    public List getKeyControl() {
        // Returns the list field itself, so changes made through it do not call setChanged.
        return keyControl;
    }

    @Override
    public void storeState(Hashtable state) {
        super.storeState(state);
        
        if (keyControl != null) {
            state.put("biz6", ClassChecks.copyList(keyControl));
        }
    }

    @Override
    public void restoreState(Hashtable state) {
        // The list is restored before the superclass state; an absent entry leaves the current
        // list in place.
        List keyControls = (List)state.get("biz6");
        if (keyControls != null) {
            this.keyControl = ClassChecks.copyList(keyControls);
        }

        super.restoreState(state);
    }

    /**
     * 親要素名を返す。
     * 
     * @return 親要素名
     */
    @Override
    public String getParentName() {
        return ParentNameUtil.getRiskParentName(this);
	}

}
