/*
 * Adds a lifeline next to a parent lifeline by telling the base command to add it on the right
 * side.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 生存線を追加するためのCommand。<br>
 * 親生存線の右側に生存線を追加する。
 *
 */
public class CreateNextLifelineCommand
		extends CreateBrotherLifelineCommand {

	/**
	 * コンストラクタ。
	 *
	 */
	public CreateNextLifelineCommand() {
		setAddRight(getRightSide());
	}

}
