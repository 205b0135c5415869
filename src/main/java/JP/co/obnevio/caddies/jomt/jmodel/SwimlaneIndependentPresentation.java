package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 区画（スイムレーン）に属さないことがある図要素。
 */
public interface SwimlaneIndependentPresentation {

	/** @return 区画（スイムレーン）に属さないなら true */
	boolean isSwimlaneIndependent();
}
