/*
 * Classifier presentation for a test case; the constructor only sets classType to TESTCASE and
 * leaves all other behaviour to the classifier base.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * テストケースの図要素。区画の位置はテストケースの型 (TESTCASE) で決まります。
 */
public class TestCasePresentation extends ClassifierPresentation implements ITestCasePresentation {

	static final long serialVersionUID = -2417745380955134216L;

	public TestCasePresentation() {
		classType = TESTCASE;
	}
}
