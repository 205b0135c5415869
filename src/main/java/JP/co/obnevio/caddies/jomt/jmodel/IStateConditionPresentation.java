package JP.co.obnevio.caddies.jomt.jmodel;

/**
  * ステイトラインプレゼンテーションの開始時刻条件、終了時刻条件を表すインターフェイスです。
  */
public interface IStateConditionPresentation extends ILabelPresentation {
}
