/*
 * Lists the operators a combined fragment can use, each paired with the lowercase name drawn on
 * the diagram. Lookup by that name is a linear scan over values(). Unknown names, null included,
 * give null from get and false from isParticularOperator.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * 複合フラグメントの演算子 (alt, opt, loop ...).
 */
public enum UInteractionOperator {
    ALT("alt"), OPT("opt"), PAR("par"), LOOP("loop"), CRITICAL("critical"), NEG("neg"),
    ASSERT("assert"), STRICT("strict"), SEQ("seq"), IGNORE("ignore"), CONSIDER("consider"),
    BREAK("break");

    private final String name;

    UInteractionOperator(String name) {
        this.name = name;
    }

    /** 図に書く名前. */
    public String getName() {
        return name;
    }

    /**
     * 名前から演算子を返す. 知らない名前なら null.
     */
    public static UInteractionOperator get(String name) {
        for (UInteractionOperator op : values()) {
            // The call is made on the constant's name, so a null argument gives false rather than
            // an exception. Example: get("loop") returns LOOP, while get("LOOP") returns null.
            if (op.name.equals(name)) {
                return op;
            }
        }
        return null;
    }

    /**
     * オペランドを一つしか持てない演算子 (opt, loop, break, neg) か.
     */
    public static boolean isParticularOperator(String name) {
        UInteractionOperator op = get(name);
        // A null from get matches none of the four constants, so isParticularOperator("alt") and
        // isParticularOperator("xyz") are both false.
        return op == OPT || op == LOOP || op == BREAK || op == NEG;
    }

    public String toString() {
        // Gives the diagram name, so String.valueOf(LOOP) is "loop"; Enum.valueOf still needs the
        // constant name "LOOP".
        return name;
    }
}
