/*
 * Rectangular time-unit presentation carrying an index, a visibility flag, a name label and links
 * to the neighbouring units before and after it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITimeUnitPresentation extends IRectPresentation {

    int getIndex();

    void setIndex(int value);

    boolean isUnitVisible();

    void setUnitVisible(boolean value);

    ILabelPresentation getNamePresentation();

    void setNamePresentation(ILabelPresentation value);

    ITimeUnitPresentation getPrevious();

    ITimeUnitPresentation getNext();

}
