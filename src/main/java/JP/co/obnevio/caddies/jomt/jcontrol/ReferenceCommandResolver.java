package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 参照モデルを持つプロジェクトで、参照モデルのリスナとして EntityStore に登録されるコマンド側のもの。
 * 登録は ProjectAccessorImp が参照モデルのあるプロジェクトを開いたときに行う。
 */
public class ReferenceCommandResolver {
}
