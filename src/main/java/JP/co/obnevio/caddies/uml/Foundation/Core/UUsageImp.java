/*
 * Gives UUsage a concrete class; all of its behaviour comes from UDependencyImp, and only an empty
 * constructor is added.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UUsage} の実装.
 */
public class UUsageImp extends UDependencyImp implements UUsage {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UUsageImp() {
    }
}
