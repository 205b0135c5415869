/*
 * Relation line whose two ends are set as use case presentations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IIncludePresentation extends IBinaryRelationPresentation {

	void setAddition(IUseCasePresentation p);

	void setBase(IUseCasePresentation p);
}
