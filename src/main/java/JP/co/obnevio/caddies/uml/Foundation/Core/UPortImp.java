/*
 * Concrete port whose copyAttributes takes only visibility and multiplicity from another port,
 * through the inherited property setters.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UPort} の実装.
 */
public class UPortImp extends UPropertyImp implements UPort {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UPortImp() {
    }

    public void copyAttributes(UPort source) {
        setVisibility(source.getVisibility());
        setMultiplicity(source.getMultiplicity());
    }
}
