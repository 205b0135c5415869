package JP.co.obnevio.caddies.jomt.jview;

/**
 * ツリーテーブルの木の列を表す列の型。AliasTreeTable はこの型の列を木で描き、木で編集します。
 */
public final class TreeColumn {

    private TreeColumn() {
    }
}
