package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 参照モデルを持つプロジェクトで、参照モデルのリスナとして EntityStore に登録されるモデル側のもの。
 * 登録は ProjectAccessorImp が参照モデルのあるプロジェクトを開いたときに行う。
 */
public class ReferenceEntityResolver {
}
