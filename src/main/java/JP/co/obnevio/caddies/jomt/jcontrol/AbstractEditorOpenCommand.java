package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 図や表のエディタを開くコマンドの基底クラス。<br>
 * 開く対象は {@link #setTarget(Object)} で渡すか、"Name%id" の引数で指定します。
 */
public abstract class AbstractEditorOpenCommand extends BaseCommand {

    /** 開く対象 */
    protected Object target;

    /**
     * 開く対象を設定します。サブクラスは受け付ける型だけを取り込みます。
     *
     * @param target 開く対象 (図、表など)
     */
    public void setTarget(Object target) {
        this.target = target;
    }
}
