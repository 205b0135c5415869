/*
 * Input pin type that adds nothing to PinPresentation except its serial version.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * アクションの入力ピン。
 */
public class InputPinPresentation extends PinPresentation implements IInputPinPresentation {

	static final long serialVersionUID = 2201817390414557063L;

	public InputPinPresentation() {
	}
}
