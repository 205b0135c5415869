/*
 * Lets components set and read an update flag.
 */
package JP.co.obnevio.caddies.jomt.jview;

/**
 * 値の更新フラグを保持する型
 *
 * JTextField で使われる.
 */
public interface UpdateFlagHolder {
    public void setFlag(boolean flag);
    public boolean getFlag();
}
