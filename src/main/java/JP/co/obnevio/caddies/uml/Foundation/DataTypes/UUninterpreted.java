/*
 * Extends UExpression with a back-reference to the model element that holds this value as its
 * definition. Body and identifier handling come unchanged from UExpression.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 解釈されない文字列. モデル要素の定義やタグ付き値の値に使う.
 */
public class UUninterpreted extends UExpression {
    private static final long serialVersionUID = 1L;

    /**
     * A plain reference: setDefinitionInv only stores it and makes no change on the model
     * element's side.
     */
    private UModelElement definitionInv;

    /** 空の値を作る. */
    public UUninterpreted() {
    }

    /** 本体を指定して作る. */
    public UUninterpreted(String body) {
        super(body);
    }

    /** これを定義に持つモデル要素, なければ null. */
    public UModelElement getDefinitionInv() {
        return definitionInv;
    }

    /** これを定義に持つモデル要素を設定する. */
    public void setDefinitionInv(UModelElement definitionInv) {
        this.definitionInv = definitionInv;
    }
}
