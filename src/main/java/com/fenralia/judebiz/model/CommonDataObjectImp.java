package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.HashMap;
import java.util.Map;

/**
 * 業務モデルのデータ (リスク、統制など) の実装の基底。項目の値を項目の id ごとに文字列で持つ。
 * 値は storeState/restoreState (UElementImp) で取り消しの記録に含まれる。
 */
public class CommonDataObjectImp extends UModelElementImp {
    private static final long serialVersionUID = 1L;

    private Map values = new HashMap();

    /**
     * @param key 項目の id
     * @return 項目の値。ないときは null
     */
    public String getString(String key) {
        return (String) values.get(key);
    }
}
