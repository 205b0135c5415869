package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 読み込んだプロジェクトのモデルを UML2 の表記で扱えるように補正するコマンドです。
 * このモデルは UML 1.4 の表記 (設定 basic.show_with_uml14_notation) でも UML2 の表記でも同じ形で
 * 要素を持ち、表記の違いは図の描き方 (コンポーネントの印、戻り値の " = " と " := ") だけにあるため、
 * 補正で変える要素はありません。
 */
public class CorrectUML2Command extends CorrectModelCommand {

    @Override
    protected void correct() throws IllegalModelTypeException {
    }
}
