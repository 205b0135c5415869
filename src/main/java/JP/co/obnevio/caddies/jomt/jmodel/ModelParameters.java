package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.HashMap;

/**
 * プロパティパネルからモデルへ書き戻す値の組です。
 * 対象の要素、操作の種類、対象が持つべき型と、キー ("n0" が名前、"d0" が定義、"tv." + タグがタグ付き値)
 * ごとの値を保持します。
 * 書き戻しは ModelUpdateCommand が行います。
 */
public class ModelParameters extends HashMap {

    private static final long serialVersionUID = 1L;

    /** 要素の値を書き換える操作 */
    public static final int UPDATE = 1;

    /** 名前のキー */
    public static final String NAME = "n0";

    /** 定義のキー */
    public static final String DEFINITION = "d0";

    /** タグ付き値のキーの前置き。続く文字列がタグ */
    public static final String TAGGED_VALUE_PREFIX = "tv.";

    private final UModelElement target;

    private final int operation;

    private final Class type;

    /**
     * @param target 書き戻す先の要素
     * @param operation 操作の種類 ({@link #UPDATE})
     * @param type 対象が持つべき型
     */
    public ModelParameters(UModelElement target, int operation, Class type) {
        this.target = target;
        this.operation = operation;
        this.type = type;
    }

    /**
     * @return 書き戻す先の要素
     */
    public UModelElement getTarget() {
        return target;
    }

    /**
     * @return 操作の種類
     */
    public int getOperation() {
        return operation;
    }

    /**
     * @return 対象が持つべき型
     */
    public Class getType() {
        return type;
    }
}
