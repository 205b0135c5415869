/*
 * Adds no fields or methods; classifier, link-end and slot handling all come from UInstanceImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

/**
 * {@link UComponentInstance} の実装.
 */
public class UComponentInstanceImp extends UInstanceImp implements UComponentInstance {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UComponentInstanceImp() {
    }
}
