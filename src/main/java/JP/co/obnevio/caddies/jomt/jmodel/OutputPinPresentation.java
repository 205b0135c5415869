/*
 * An output pin of an action, with all of its behaviour inherited from PinPresentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * アクションの出力ピン。
 */
public class OutputPinPresentation extends PinPresentation implements IOutputPinPresentation {

	static final long serialVersionUID = -5534203170986357402L;

	public OutputPinPresentation() {
	}
}
