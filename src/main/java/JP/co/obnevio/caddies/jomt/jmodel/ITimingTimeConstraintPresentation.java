/*
 * Time-constraint presentation for timing diagrams that also holds a server index through a get
 * and set pair.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * タイミング図 - タイム必須制約のインターフェース
 */
public interface ITimingTimeConstraintPresentation extends
		ITimeConstraintPresentation {

	void setServerIndex(int serverIndex);

	int getServerIndex();
}
