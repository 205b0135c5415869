package JP.co.obnevio.caddies.golf.model;

/**
 * 読み取り専用にできるエンティティ.
 */
public interface ReadOnlyCapable {
	/**
	 * 読み取り専用かどうか.
	 */
	boolean isReadOnly();

	/**
	 * 読み取り専用かどうかを設定する.
	 */
	void setReadOnly(boolean readOnly);
}
