/*
 * Dependency line used for the interface ball-and-socket notation. Whether it is a usage or a
 * realization is asked of StereotypeUtil from the model on each call rather than stored. Partner
 * lookups go through the supplier end's classifier presentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateableElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用（use）または実現の依存の線。インターフェースのボール・ソケットの表記で使います。
 */
public class UsagePresentation extends DependencyPresentation implements IUsagePresentation {

	static final long serialVersionUID = -6605392012934719735L;

	public UsagePresentation() {
	}

	@Override
	public boolean isRealization() {
		return StereotypeUtil.isRealization(getModel());
	}

	@Override
	public boolean isUsage() {
		return StereotypeUtil.isUsage(getModel());
	}

	/**
	 * テンプレートを束縛したインターフェース（束縛を持つ側のインターフェース）への実現か。
	 */
	@Override
	public boolean isRealizationToBindedInterface() {
		if (!isRealization()) {
			return false;
		}
		UModelElement supplier = getSupplierPresentation() == null ? null
				: getSupplierPresentation().getModel();
		// True only when the supplier is an interface with at least one template binding; a
		// missing supplier presentation gives a null supplier, which fails the instanceof test.
		return StereotypeUtil.isInterface(supplier) && supplier instanceof UTemplateableElement
				&& !((UTemplateableElement) supplier).getTemplateBinding().isEmpty();
	}

	/**
	 * 線の先（サプライヤ）の分類子と同じモデルを表すパートナー（ボールとソケット）の図要素。
	 */
	@Override
	public List getPartnerTargetPresentations() {
		IUPresentation target = getSupplierPresentation();
		if (target instanceof IClassifierPresentation) {
			return ((IClassifierPresentation) target).getPartner();
		}
		// A supplier that is absent or is not a classifier presentation yields a new empty list.
		return new ArrayList();
	}
}
