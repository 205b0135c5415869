/*
 * Concrete classifier template parameter that adds no state or behaviour of its own to
 * UTemplateParameterImp.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UClassifierTemplateParameter} の実装.
 */
public class UClassifierTemplateParameterImp extends UTemplateParameterImp implements UClassifierTemplateParameter {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UClassifierTemplateParameterImp() {
    }
}
