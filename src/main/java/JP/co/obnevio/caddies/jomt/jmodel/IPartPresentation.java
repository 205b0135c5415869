/*
 * Declares a label presentation for a UProperty with name, multiplicity and type visibility flags
 * and an internal-part flag. It also provides text queries for name and type, constraints and
 * multi-line measurement.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

public interface IPartPresentation extends ILabelPresentation {
	
	public UProperty getProperty();

	public boolean getNameVisibility();
	
	public void setNameVisibility(boolean visibility);
	
	public boolean getMultiplicityVisibility();

	public void setMultiplicityVisibility(boolean visibility);
	
	public void notifyRelatedModel();

	/**
	 * The flag here is a boolean, while the INTERNAL_PART and EXTERNAL_PART constants below are
	 * the ints 0 and 1.
	 */
	public boolean isInternalPart();

	public void setInternalPart(boolean aIsInternalPart);

	public boolean getTypeVisibility();

	public void setTypeVisibility(boolean typeVisibility);

	public String getNameAndType();
	
	public int getLineCount(String strNameAndType);

	public double getMultiLineStringHeight(String swk);

	public String getConstraintsString();
	
	/** パーツ表示の内部のPartを表します。 */
	public int INTERNAL_PART = 0;

	/** パーツ表示の外部連結のPartを表します。 */
	public int EXTERNAL_PART = 1;

}
