/*
 * Dependency presentation that reports whether it is a realization, a usage, or
 * isRealizationToBindedInterface, and lists its partner target presentations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IUsagePresentation extends IDependencyPresentation {

	public boolean isRealization();

	public boolean isUsage();

	public boolean isRealizationToBindedInterface();

	public List getPartnerTargetPresentations();

}
