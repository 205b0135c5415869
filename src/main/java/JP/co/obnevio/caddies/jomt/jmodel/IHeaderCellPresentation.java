/*
 * Declares a header cell that is also a presentation container. Header cells form a chain through
 * parent links, carry their own visibility, and have an int header type.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IHeaderCellPresentation extends ICellPresentation, PresentationContainer {

	/**
	 * Int values for setHeaderType: 0 and 1.
	 */
	public static final int HEADER_TYPE_COLUMN = 0;
	public static final int HEADER_TYPE_ROW = 1;

	/**
	 * String constants for label type and header title direction, two values each.
	 */
	public static final String LABEL_TYPE_PHYSICAL = "physical";
	public static final String LABEL_TYPE_LOGICAL = "logical";

	public static final String HEADER_TITLE_DOWNWARD = "downward";
	public static final String HEADER_TITLE_UPWARD = "upward";


	IHeaderCellPresentation getParent();

	void setParent(IHeaderCellPresentation parent);

	@Override
	boolean isVisible();

	void setVisible(boolean isVisible);

	int getHeaderType();

	void setHeaderType(int headerType);

	boolean isColumnHeader();
}
