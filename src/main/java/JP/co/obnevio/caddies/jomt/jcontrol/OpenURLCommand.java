/*
 * Opens a URL string with the desktop browse action. A URL set through either setURL takes
 * priority over the command argument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * URL (Web ページやファイル) を既定のアプリケーションで開くコマンド。<br>
 * URL は {@link #setURL(URL)}、{@link #setURL(String)}、または "OpenURL%url" の引数で指定します。
 */
public class OpenURLCommand extends BaseCommand {

    /**
     * Kept as text; the URL overload converts with toExternalForm, and passing null clears it.
     */
    private String url;

    /**
     * 開く URL を設定します。
     *
     * @param url URL
     */
    public void setURL(URL url) {
        this.url = url != null ? url.toExternalForm() : null;
    }

    /**
     * 開く URL を設定します。
     *
     * @param url URL の文字列
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * URL を開きます。開けない場合はエラーを知らせ、状態を失敗にします。
     */
    @Override
    public void execute() {
        // A null or empty target fails quietly, with no dialog, unlike the failures below.
        String target = url != null ? url : argument;
        if (target == null || target.length() == 0) {
            setStatus(FAILED);
            return;
        }
        try {
            // Lack of desktop or browse support is turned into an IOException, so it is reported
            // the same way as a browse failure.
            if (!Desktop.isDesktopSupported()
                    || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                throw new IOException("no browser to open " + target);
            }
            Desktop.getDesktop().browse(new URI(target));
        } catch (IOException | URISyntaxException | RuntimeException e) {
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
