/*
 * Adds no fields or methods to ListenerRegistry, so the rule is carried by the type of the
 * instance alone.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.ListenerRegistry;

/**
 * 参照先プロジェクトから取り込んだ要素を読み取り専用として扱う規則。ストアに設定すると
 * ストアの読み取り専用の扱い ({@code EntityStore.isReadOnlyEnabled()}) が有効になる。
 */
public class JomtReadOnlyElementRule extends ListenerRegistry {

    public JomtReadOnlyElementRule() {
    }
}
