/*
 * Stores a lower and upper bound pair in which UNLIMITED marks an open upper end. Two instances
 * are equal when both bounds match, and they print in the short form used in diagrams.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

/**
 * 多重度. 下限と上限を持ち, 上限 -1 は無制限 ("*") を表す. 既定は 1.
 */
public class UMultiplicity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 無制限を表す上限. */
    public static final int UNLIMITED = -1;

    private int lower = 1;
    private int upper = 1;

    /** 多重度 1 を作る. */
    public UMultiplicity() {
    }

    /** 下限と上限を指定して作る. */
    public UMultiplicity(int lower, int upper) {
        // Bounds are stored exactly as given; nothing checks that lower is at most upper or that
        // either is non-negative.
        this.lower = lower;
        this.upper = upper;
    }

    /** 下限. */
    public int getLower() {
        return lower;
    }

    /** 上限 (無制限なら -1). */
    public int getUpper() {
        return upper;
    }

    public boolean equals(Object obj) {
        return obj instanceof UMultiplicity && ((UMultiplicity) obj).lower == lower
                && ((UMultiplicity) obj).upper == upper;
    }

    public int hashCode() {
        // Example: 0..* hashes to 0*31 + -1 = -1, and 1..1 hashes to 1*31 + 1 = 32.
        return lower * 31 + upper;
    }

    public String toString() {
        String up = upper == UNLIMITED ? "*" : String.valueOf(upper);
        // Equal bounds print once, so 1..1 gives "1"; 0..* gives "*"; any other pair gives
        // lower..upper, so 1..* gives "1..*" and 2..5 gives "2..5".
        return lower == upper ? up : (lower == 0 && upper == UNLIMITED ? "*" : lower + ".." + up);
    }
}
