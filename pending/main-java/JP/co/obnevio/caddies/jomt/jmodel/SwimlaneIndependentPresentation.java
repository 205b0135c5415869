package JP.co.obnevio.caddies.jomt.jmodel;

public interface SwimlaneIndependentPresentation {

	/** @return 区画（スイムレーン）に属さないなら true */
	boolean isSwimlaneIndependent();
}
