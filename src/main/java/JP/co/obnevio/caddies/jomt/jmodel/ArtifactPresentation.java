/*
 * Sizes and labels a diagram node for an artifact model element, and accepts only UArtifact models
 * that also pass the inherited check. The label is the element name, or empty while the name is
 * hidden, and the default width and height are built from the label and stereotype sizes plus
 * fixed offsets and a mark area. When the customized-icon notation is chosen and the icon is
 * valid, the icon's own size is used instead. Changing name visibility marks the node changed and
 * resizes it, and resizing is skipped while suppressResize is set.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Observable;

public class ArtifactPresentation extends ClassifierPresentation
                               implements IArtifactPresentation {
    static final long serialVersionUID = 1160016315923872457L;
    public static final double NAME_TOP_OFFSET = 4.0;
    public static final double NAME_BOTTOM_OFFSET = 4.0;
    public static final double NAME_BB_OFFSET = 4.0;
    public static final double NAME_BT_OFFSET = 4.0;
    public static final double LINE_OFFSET = 0.0;
    /**
     * Width kept beside the label: added to the default width and taken away from the wrap width
     * in getLabelHeight.
     */
    public static final double MARK_AREA_WIDTH = 20.0;
    private boolean nameVisibility = true;

    @Override
    public boolean isValidModel(UModelElement clazz) {
        // The type test comes first, so the inherited check only ever sees UArtifact instances.
        if (!(clazz instanceof UArtifact)) {
            return false;
        }
        if (!super.isValidModel(clazz)) {
            return false;
        }
        return true;
    }
    @Override
    public String getLabel() {
        // A hidden name gives an empty label, which also makes getNameWidth measure an empty
        // string.
        String name = "";
        if (getNameVisibility()) {
            name = getName();
        }
        return name;
    }
    @Override
	public boolean getNameVisibility() {
        return super.isNameVisibility();
    }
    @Override
	public void setNameVisibility(boolean value) {
        // The node is marked changed before the flag is stored, and resize then recomputes the
        // size with the label shown or hidden.
        setChanged();
        super.setNameVisibility(value);
        resize();
    }
    @Override
    public double getNameWidth() {
        return FontUtils.measureWidth(getFont(),getLabel());
    }
    @Override
    public double getMinWidth(){
        return 40.0;
    }
    @Override
    public double getMinHeight(){
        return 30.0;
    }
    @Override
	public double getDefaultWidth() {
        // A valid custom icon overrides all label-based sizing; without a valid icon the label
        // path is used even in icon notation.
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return getCustomIconWidth();
        }
        double nameWidth = getDefaultLabelWidth();
        double stereotypesWidth = getStereotypesWidth();
        double labelWidth = Math.max(stereotypesWidth, nameWidth);
        // Example: a name 50 wide with narrower stereotypes gives 10 + 50 + 20 = 80, while a name
        // 5 wide gives 35 and is raised to the minimum of 40.
        return Math.max(10.0+labelWidth+MARK_AREA_WIDTH,getMinWidth());
    }
    @Override
	public Font getNameFont() {
        return getFont();
    }
    @Override
	public double getDefaultHeight() {
        double labelHeight = getLabelHeight();
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return getCustomIconHeight();
        }
        // Example: label height 12 and no stereotypes give 4 + 12 + 0 + 4 = 20, which is raised to
        // the minimum of 30.
        return Math.max(NAME_TOP_OFFSET+labelHeight+getStereotypesHeight()+NAME_BOTTOM_OFFSET,getMinHeight());
    }
    @Override
	public void restoreState(Hashtable source) {
        super.restoreState(source);
    }
    @Override
	public void storeState(Hashtable dest) {
        super.storeState(dest);
    }
    @Override
    public void update(Observable o, Object obj) {
        // Updates that reach an invalid node are dropped, and its observers are not notified.
        if (!isValid()) {
            return;
        }
        // The inherited update is handed null instead of the incoming argument, and observers are
        // then notified with null as well.
        super.update(o,null);
        notifyObservers(null);
    }
    @Override
    public void setVisibilities() {
    }
    @Override
    public void resize() {
        // While suppressResize is set, callers such as setNameVisibility change the state without
        // the node being resized.
        if (suppressResize) {
            return;
        }
        super.resize();
    }
    @Override
	public boolean isLegalParent(IJomtPresentation imp) {
        return SimpleArtifact.isLegalParent(imp);
    }

    /**
     * Get the label height. An inner label that may span several lines
     * wraps to the width left beside the offset and the mark area.
     *
     * @return the label height
     */
    @Override
	public double getLabelHeight() {
        // An outer label, or one not allowed to span lines, is measured as a single line. Example:
        // node width 100 gives a wrap width of 100 - 10 - 20 = 70.
        if (!isOuterLabel() && isAllowedMultiLineLabel()) {

            return getMultiLineHeight(getFont(), getLabelForSize(),
                        getWidth() - 10.0 - MARK_AREA_WIDTH);
        }

        return getSingleLineHeight(getFont(), getLabelForSize());
    }
}
