/*
 * Keeps one shared UPrimitive per Java primitive name in a static map. getPrimitive accepts only
 * names in NAMES, creates and names the instance on the first request, and returns that same
 * instance afterwards. clearPrimitive empties the map, so later requests create fresh instances.
 */
package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitiveImp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java のプリミティブ型. 名前ごとに一つだけ作り, プロジェクトを閉じるときに忘れる.
 */
public class JUPrimitive extends UPrimitiveImp {
    private static final long serialVersionUID = 1L;

    /** プリミティブ型の名前. */
    public static final List NAMES = Arrays.asList(new String[] {
            "boolean", "byte", "char", "short", "int", "long", "float", "double", "void" });

    private static Map primitives = new HashMap();

    /** 空のプリミティブ型を作る. */
    public JUPrimitive() {
    }

    /**
     * 名前のプリミティブ型を返す. 初めてなら作る. プリミティブ型の名前でなければ null.
     */
    public static synchronized UPrimitive getPrimitive(String name) {
        // A name outside the list, such as "Integer", or a null name, returns null without
        // touching the map.
        if (!NAMES.contains(name)) {
            return null;
        }
        UPrimitive primitive = (UPrimitive) primitives.get(name);
        if (primitive == null) {
            primitive = new JUPrimitive();
            primitive.setNameString(name);
            primitives.put(name, primitive);
        }
        return primitive;
    }

    /** 作ったプリミティブ型を忘れる. */
    public static synchronized void clearPrimitive() {
        primitives.clear();
    }
}
