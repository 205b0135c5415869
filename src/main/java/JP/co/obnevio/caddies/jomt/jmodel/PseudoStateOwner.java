package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 疑似状態を持てる図要素（区画に属さないものがある）。
 */
public interface PseudoStateOwner {

	/** @return 区画（スイムレーン）に属さないなら true */
	boolean isSwimlaneIndependent();
}
