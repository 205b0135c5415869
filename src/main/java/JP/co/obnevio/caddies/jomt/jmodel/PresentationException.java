/*
 * Checked exception carrying only a message, for presentation operations that cannot be performed.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 図要素の操作（線をまとまりに入れるなど）ができないときの例外。
 */
public class PresentationException extends Exception {

	private static final long serialVersionUID = -4203418523302178610L;

	public PresentationException(String message) {
		super(message);
	}
}
