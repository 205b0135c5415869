package JP.co.obnevio.caddies.jomt.jview;

/**
 * チェックの付け外しができる構造ツリーの節。
 */
public class CheckTreeNode extends JomtTreeNode {

    private static final long serialVersionUID = 1L;

    /** チェックされているか。 */
    private boolean checked;

    /**
     * @param userObject 節が持つもの
     */
    public CheckTreeNode(Object userObject) {
        super(userObject);
    }

    /** @return チェックされていれば true */
    public boolean isChecked() {
        return checked;
    }

    /** @param checked チェックするなら true */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** チェックを反転します。 */
    public void toggleChecked() {
        checked = !checked;
    }
}
