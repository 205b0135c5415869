package JP.co.obnevio.caddies.jomt.jview;

/**
 * 別名の表示設定ダイアログのツリーに並ぶ、設定のグループです。ツリーには表示名で示します。
 */
class AliasGroupNode {

    /** グループの設定項目の一覧を持つ設定のキー */
    final String groupKey;

    /** 表示名 */
    final String label;

    /**
     * @param owner グループを示すダイアログ
     * @param groupKey グループのキー
     * @param label 表示名
     */
    AliasGroupNode(BaseDialog owner, String groupKey, String label) {
        this.groupKey = groupKey;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
