/*
 * Lets an implementer show or hide a method's return value variable.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * メソッドのReturnTypeの表示状態を設定するinterfaceです。
 *
 */
public interface ReturnValueVisibility {
    void setReturnValueVariableVisibility(boolean bo);
    boolean getReturnValueVariableVisibility();
}
