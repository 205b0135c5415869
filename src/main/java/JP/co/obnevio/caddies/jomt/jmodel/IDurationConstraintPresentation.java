/*
 * Presentation type for duration constraints that declares no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IDurationConstraintPresentation extends IJomtPresentation {
}
