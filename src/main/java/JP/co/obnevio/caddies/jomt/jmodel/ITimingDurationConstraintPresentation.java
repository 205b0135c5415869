/*
 * Duration-constraint presentation for timing diagrams; it adds no members of its own.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITimingDurationConstraintPresentation extends
		IDurationConstraintPresentation {

}
