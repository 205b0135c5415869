/*
 * Wraps a model element's name as an immutable string that is never null, so equality, hashing and
 * printing can all use the body directly.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

/**
 * モデル要素の名前.
 */
public class UName implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 名前の文字列. */
    public final String body;

    /** 名前を作る. null は "" として扱う. */
    public UName(String name) {
        // Because null becomes "", new UName(null) equals new UName("").
        this.body = name == null ? "" : name;
    }

    /** 名前の文字列. */
    public String getName() {
        return body;
    }

    public boolean equals(Object obj) {
        return obj instanceof UName && ((UName) obj).body.equals(body);
    }

    public int hashCode() {
        return body.hashCode();
    }

    public String toString() {
        return body;
    }
}
