/*
 * Artifact model element with no state of its own; its behaviour comes from UClassifierImp.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * {@link UArtifact} の実装.
 */
public class UArtifactImp extends UClassifierImp implements UArtifact {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UArtifactImp() {
    }
}
