/*
 * Rectangle-shaped state line presentation exposing its lifeline, its state-condition label and
 * its time-unit presentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * <p>UMLStateLineのプレゼンテーション・インターフェース</p>
 */
public interface IStateLinePresentation extends IRectPresentation {


    public ILifelinePresentation getLifelinePresentation();


    public ILabelPresentation getStateConditionPresentation();


    public ITimeUnitPresentation getTimeUnitPresentation();
}
