/*
 * Unchecked exception raised while a model update runs. It keeps the command that failed in a
 * package-visible field so that handlers can reach it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * モデル更新実行中に発生した例外を表します。
 */
class ModelUpdateException
    extends RuntimeException {

    /**
     * この例外を発生させたコマンドです。
     */
    final ModelUpdateCommand command;

    /**
     * メッセージを指定してインスタンスを作成します。
     *
     * @param command 例外の発生源となったコマンド。
     * @param message 例外メッセージ。
     */
    public ModelUpdateException(ModelUpdateCommand command, String message) {
        super(message);
        this.command = command;
    }

    /**
     * この例外の文字列表現を返します。
     * この例外のメッセージが定義されていればその文字列が返され、定義されていなければ基底クラスの実装と等価です。
     *
     * @return このオブジェクトの文字列表現。
     */
    @Override
    public String toString() {
        // A non-null message is returned on its own, without the class name that the inherited
        // form puts in front.
        String s = getMessage();
        if (s != null) {
            return s;
        }
        return super.toString();
    }
}
