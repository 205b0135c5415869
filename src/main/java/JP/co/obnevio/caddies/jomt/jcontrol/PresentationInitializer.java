/*
 * Prepares newly created presentations. It copies the diagram's style map entries that a
 * presentation supports, then sizes presentations with labels to fit their text. It also creates a
 * classifier role for a lifeline: the role is registered in the store first, then given its base
 * and owning namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRoleImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Iterator;
import java.util.Map;

/**
 * 作ったばかりの図要素の初期設定（図の初期表示設定と、文字に合わせた大きさ）。
 */
public class PresentationInitializer {

	private PresentationInitializer() {
	}

	/**
	 * 文字を持つ図要素を、文字が入る初期の大きさにします。
	 */
	public static void initialize(IUPresentation presentation) {
		// Presentations without labels keep their current size.
		if (presentation instanceof ILabelPresentation) {
			((ILabelPresentation) presentation).setDefaultInitialSize();
		}
	}

	/**
	 * 図の初期表示設定（図のスタイル）を適用してから、初期の大きさにします。
	 */
	public static void initialize(UDiagram diagram, IUPresentation presentation) {
		// Styles are applied before setDefaultInitialSize runs, and a null diagram skips straight
		// to sizing.
		if (diagram != null) {
			applyStyleMap(presentation, diagram.getStyleMap());
		}
		initialize(presentation);
	}

	/**
	 * 図のスタイルのうち、図要素が持てるもの（isSupportedStyleKey）を図要素に設定します。
	 */
	public static void applyStyleMap(IUPresentation presentation, Map styleMap) {
		if (presentation == null || styleMap == null) {
			return;
		}
		for (Iterator it = styleMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object key = e.getKey();
			Object value = e.getValue();
			// Only entries with String keys and values are copied. An entry whose value already
			// equals the presentation's value is skipped, so addStyleMap runs only for real
			// changes.
			if (key instanceof String && value instanceof String
					&& presentation.isSupportedStyleKey((String) key)
					&& !value.equals(presentation.getStyleMapFromKey((String) key))) {
				presentation.addStyleMap((String) key, (String) value);
			}
		}
	}

	/**
	 * ライフラインの図要素が表すクラスロールを作り、store に登録して namespace の所有にします。
	 * base があればそれを基底にします。
	 */
	public static UClassifierRole createClassifierRole(EntityStore store, UNamespace namespace,
			UClassifier base) {
		UClassifierRole role = new UClassifierRoleImp();
		// The role is added to the store before its base and namespace are set; a null base or
		// namespace is simply left unset.
		store.add(role);
		if (base != null) {
			role.setBase(base);
		}
		if (namespace != null) {
			// Ownership is set through a SimpleModelElement that wraps the store and the role.
			new SimpleModelElement(store, role).setNamespace(namespace, role);
		}
		return role;
	}
}
