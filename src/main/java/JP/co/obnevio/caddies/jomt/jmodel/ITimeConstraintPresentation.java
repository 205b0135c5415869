/*
 * Presentation type for time constraints that declares no members.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITimeConstraintPresentation extends IJomtPresentation {
}
