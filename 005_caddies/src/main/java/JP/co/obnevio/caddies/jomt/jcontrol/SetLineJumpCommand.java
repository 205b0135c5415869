/*
 * Sets the "line.jump" style on path presentations and accepts only the strings "true" and
 * "false". When no value was given, getValue toggles the setting based on the first owner's
 * current value.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;

/**
 * 直線・矢印の飛び越え線の有無を変更するコマンドです。
 */
public class SetLineJumpCommand extends SetStyleValueCommand {

	/**
	 * 飛び越え線の有無を変更するキーです。
	 */
	@Override
	protected String getStyleKey() {
		return "line.jump";
	}

	/**
	 * 値が設定されていない場合は、先頭要素の現在値を反転した値を返します。
	 */
	@Override
	protected String getValue() {
		if (value != null) {
			return value;
		}

		String current = StyleSupport.getLineJumpValue(owners[0]);

		// Example: a current value of "true" or null gives "false". A current value of "false"
		// gives "true". A non-boolean string such as "yes" parses as false, so it also gives
		// "true".
		if (current == null || Boolean.valueOf(current)) {
			return String.valueOf(false);
		}
		return String.valueOf(true);
	}

	/**
	 * true を返します。
	 */
	@Override
	protected String getDefaultValue() {
		return String.valueOf(true);
	}

	@Override
	protected boolean matchesValue(final IStyleMapOwner presentation, final String key, final String value) {
		// A null value never matches, so a null request is never treated as already set.
		if (value == null) {
			return false;
		}
		String current = StyleSupport.getLineJumpValue(presentation);
		return value.equals(current);
	}

	@Override
	public boolean isValidValue(final String value) {
		return String.valueOf(true).equals(value)
				|| String.valueOf(false).equals(value);
	}

	/**
	 * owner がパス要素かどうかを判定します。
	 *
	 * @param owner 判定対象のオブジェクトです。
	 * @return owner がパス要素の場合、true を返します。
	 */
	@Override
	public boolean isApplicable(final IStyleMapOwner owner, final String key) {
		return owner != null
				&& owner instanceof IPathPresentation;
	}
}
