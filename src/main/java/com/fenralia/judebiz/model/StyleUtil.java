package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

/**
 * フローチャートの図要素のスタイルの設定。
 */
public class StyleUtil {

    private StyleUtil() {
    }

    /**
     * 線の種類 (スタイル "line.type") を設定し、変更を通知できるようにします。
     *
     * @param owner スタイルを持つ図要素
     * @param lineType 線の種類 (例: "line")
     */
    public static void setLineType(IStyleMapOwner owner, String lineType) {
        StyleSupport.setValueWithSetChanged(owner, StyleSupport.LINE_TYPE, lineType);
    }
}
