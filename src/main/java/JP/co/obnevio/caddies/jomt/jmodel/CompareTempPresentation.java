/*
 * A polyline presentation that adds one flag, isChangedOnlyPresentation, on top of
 * PolyLinePresentation. The flag is stored and returned unchanged through its getter and setter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * ICompareTempLinePresentationの実装です。
 */
public class CompareTempPresentation extends PolyLinePresentation
											implements ICompareTempLinePresentation {
    
	/** serialVersionUID */
	private static final long serialVersionUID = -5035763933814287737L;
	
	/**
	 * Starts false, and only the setter changes it.
	 */
	private boolean isChangedOnlyPresentation = false;
	/**
	 * コンストラクタです。
	 */
	public CompareTempPresentation() {
		super();
	}

	/**
	 * @see ICompareTempLinePresentation#isChangedOnlyPresentation()
	 */
    @Override
    public boolean isChangedOnlyPresentation() {
        return isChangedOnlyPresentation;
    }

    /**
     * @see ICompareTempLinePresentation#setChangedOnlyPresentation(boolean)
     */
    @Override
    public void setChangedOnlyPresentation(boolean isChangedOnlyPresentation) {
        this.isChangedOnlyPresentation = isChangedOnlyPresentation;
    }
}
