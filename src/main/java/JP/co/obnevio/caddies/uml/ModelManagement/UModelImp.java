package JP.co.obnevio.caddies.uml.ModelManagement;

/**
 * {@link UModel} の実装.
 */
public class UModelImp extends UPackageImp implements UModel {
    private static final long serialVersionUID = 1L;

    /** 空の要素を作る. */
    public UModelImp() {
    }
}
