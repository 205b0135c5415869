/*
 * Presentation for an object flow state, layered on ISimpleStatePresentation. It exposes the
 * UObjectFlowState model, icon and text sizing, visibility flags for the base, name and ID, and
 * data-store ID details. It also holds six attached sub-presentations, each paired with a
 * same-named UTaggedValue getter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

/**
 * <p>ObjectFlowStateのプレゼンテーション・インターフェース</p>
 */
public interface IObjectFlowStatePresentation extends ISimpleStatePresentation {


    public UObjectFlowState getObjectFlowState();

    public double getObjectIconWidth();

    public double getObjectIconHeight();

    public boolean getBaseVisibility();

    public void setBaseVisibility(boolean baseVisibility);

    public boolean getNameVisibility();

    public void setNameVisibility(boolean name);

    public double getNameHeight();

    /**
     * Takes text and an available width and returns an int number of lines.
     */
    public int getLineCount(String name, double width);

    public double getInStateWidth();

    public double getInStateHeight();

    public boolean isIconNotation();

    /**
     * Data-store ID comes in three forms: its string, its drawn width, and the UTaggedValue it
     * comes from.
     */
    public String getIDForDataStore();

    public double getIDWidthForDataStore();

    public UTaggedValue getIDTaggedValueForDataStore();

    public boolean getIdVisibility();

    public void setIdVisibility(boolean visibility);

    public double getW_OFFSET();

    /**
     * Upper bound, ordering, stream, effect and control are held as ILabelPresentation. Exception,
     * further down, is held as IRectPresentation.
     */
    public void setUpperBoundPresentation(ILabelPresentation presentation);

    public ILabelPresentation getUpperBoundPresentation();

    public void setOrderingPresentation(ILabelPresentation presentation);

    public ILabelPresentation getOrderingPresentation();

    public void setStreamPresentation(ILabelPresentation presentation);

    public ILabelPresentation getStreamPresentation();

    public void setEffectPresentation(ILabelPresentation presentation);

    public ILabelPresentation getEffectPresentation();

    public void setControlPresentation(ILabelPresentation presentation);

    public ILabelPresentation getControlPresentation();

    public void setExceptionPresentation(IRectPresentation presentation);

    public IRectPresentation getExceptionPresentation();

    /**
     * Tagged-value getters whose names match the six sub-presentation setters above.
     */
    public UTaggedValue getUpperBound();

    public UTaggedValue getOrdering();

    public UTaggedValue getStream();

    public UTaggedValue getException();

    public UTaggedValue getEffect();

    public UTaggedValue getControl();
}
