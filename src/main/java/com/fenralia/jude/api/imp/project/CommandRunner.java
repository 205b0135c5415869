package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * API からのコマンドをイベントディスパッチスレッドで実行するための Runnable。
 */
public class CommandRunner implements Runnable {

    private final BaseCommand command;

    /**
     * @param accessor コマンドを依頼したプロジェクトアクセサ (実行には使わない)
     * @param command 実行するコマンド
     */
    public CommandRunner(Object accessor, BaseCommand command) {
        this.command = command;
    }

    /**
     * コマンドを実行します。
     */
    @Override
    public void run() {
        command.execute();
    }
}
