/*
 * Binary relation line that stores the reversal of its name direction as an int.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IBinaryRelationNameDirectionPresentation extends IBinaryRelationPresentation {

	/** @return 名前の向きの反転（0: しない） */
	int getNameDirectionReverse();

	void setNameDirectionReverse(int reverse);
}
