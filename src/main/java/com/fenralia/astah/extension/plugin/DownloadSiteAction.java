/*
 * Opens the product download page in a browser when the button is pressed; the address is read
 * from the system settings on each press, not when the listener is created.
 */
package com.fenralia.astah.extension.plugin;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * プラグインを配布するサイト (製品プロパティ product.download_url) をブラウザで開きます。
 */
public class DownloadSiteAction implements ActionListener {

    /**
     * @param owner ボタンを持つ画面
     */
    public DownloadSiteAction(Component owner) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OpenURLCommand command = new OpenURLCommand();
        command.setURL(SystemSettings.getDownloadUrl());
        command.execute();
    }
}
