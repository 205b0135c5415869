/*
 * Opens a hyperlink according to its type string. "file" and "url" links are turned into URLs and
 * handed to JomtUtilities.openDocument, and "model" links are shown in the structure view. Any
 * other type does nothing. An IOException from building or opening the URL is shown through
 * ErrorReporter instead of being thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.IOException;
import java.net.URL;

/**
 * ハイパーリンクを開く: ファイルはその種類のアプリケーションで、URL はブラウザで開き、要素への
 * リンクはリンク先 (図要素ならそのモデル) を構造ツリーで選択する。
 */
class HyperlinkNavigator {

    private HyperlinkNavigator() {
    }

    /**
     * link を開きます。開けなかったときはエラーを表示します。
     */
    static void open(Hyperlink link) {
        try {
            if ("file".equals(link.getType())) {
                JomtUtilities.openDocument(link.getFile().toURI().toURL());
            } else if ("url".equals(link.getType())) {
                JomtUtilities.openDocument(new URL(link.getName()));
            } else if ("model".equals(link.getType())) {
                IExObservable target = link.getExObservable();
                // A presentation that has a model is swapped for that model, so a link to a
                // diagram element selects its model element; a presentation without a model is
                // shown as itself.
                if (target instanceof IUPresentation && ((IUPresentation) target).getModel() != null) {
                    target = ((IUPresentation) target).getModel();
                }
                if (target != null) {
                    JomtUtilities.showTreeNodeInStructureView(target, true);
                }
            }
        } catch (IOException e) {
            ErrorReporter.showException(e);
        }
    }
}
