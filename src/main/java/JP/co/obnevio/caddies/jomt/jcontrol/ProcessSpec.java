/*
 * Holds a program path and an optional argument list, and joins them into the command list that
 * ProcessBuilder takes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部ツールとして起動するプログラムとその引数です。
 */
class ProcessSpec {

    /** この起動を組み立てたコマンド */
    final ExecuteExternalToolCommand owner;

    /** プログラムのパス */
    String program;

    /** 引数 (文字列のリスト)。引数がなければ null */
    List arguments;

    ProcessSpec(ExecuteExternalToolCommand owner) {
        this.owner = owner;
    }

    /**
     * @return プログラムのパスに引数を続けた、ProcessBuilder に渡すコマンド行
     */
    List toCommandLine() {
        // The program always comes first, and a null argument list gives a one-element line.
        List line = new ArrayList();
        line.add(program);
        if (arguments != null) {
            line.addAll(arguments);
        }
        return line;
    }
}
