/*
 * Include arrow that maps the two use case setters onto the generic source and target ends.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 包含（include）の矢印。基底のユースケースから包含されるユースケースへ引きます。
 */
public class IncludePresentation extends BinaryRelationPresentation implements IIncludePresentation {

	/**
	 * Fixed serial version for serialized instances of this class.
	 */
	static final long serialVersionUID = 2968371402251937780L;

	public IncludePresentation() {
	}

	/** 包含されるユースケース（矢印の先）。 */
	@Override
	public void setAddition(IUseCasePresentation p) {
		setTargetPresentation(p);
	}

	/** 基底のユースケース（矢印の元）。 */
	@Override
	public void setBase(IUseCasePresentation p) {
		setSourcePresentation(p);
	}
}
