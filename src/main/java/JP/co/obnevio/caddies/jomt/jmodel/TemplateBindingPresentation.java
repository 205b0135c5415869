/*
 * Presentation of a template-binding line; every behaviour comes from the binary-relation base
 * class, and this class adds only a serialization ID.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * テンプレートの束縛の線。束縛される分類子から、テンプレートの分類子へ引きます。
 */
public class TemplateBindingPresentation extends BinaryRelationPresentation
		implements ITemplateBindingPresentation {

	static final long serialVersionUID = -4721506038911284605L;

	public TemplateBindingPresentation() {
	}
}
