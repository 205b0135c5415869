/*
 * Lets callers show or hide a return type and read that setting back.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ReturnTypeVisible {

    /**
     *  リターンタイプの可視性を設定する
     * @param visibility 可視性
     */
    public abstract void setReturnTypeVisibility(boolean visibility);

    public abstract boolean getReturnTypeVisibility();
}
