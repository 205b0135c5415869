/*
 * Labelled container that keeps its divider positions as a list of offsets, each addressed by
 * index, and can name an enclosing fragment of the same type.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface ICombinedFragmentPresentation extends ILabelPresentation, PresentationContainer {

	/** @return 分割線（オペランド境界）の上端からの位置 */
	List<Double> getOperandOffsets();

	double getOperandOffset(int index);

	void setOperandOffset(int index, double offset);

	/** @return 中の複合フラグメント */
	List getAllOwnedFragments();

	void updateOperands();

	/** @return 演算子の見出しの高さ */
	double getLabelHeight();

	ICombinedFragmentPresentation getParentCombinedFragment();
}
