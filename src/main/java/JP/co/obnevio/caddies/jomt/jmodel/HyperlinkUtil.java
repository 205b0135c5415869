/*
 * Reads and appends the hyperlinks of a model element or diagram element. holderOf first redirects
 * a presentation that has a model to that model, so getHyperlinks and addHyperlink always work on
 * the same holder. Links live either in tagged values named TAG or in numbered style keys.
 * createHyperlink is addHyperlink applied to a new, empty Hyperlink owned by the given owner.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ハイパーリンクの読み書き。モデル要素のリンクは、一つずつタグ "jude.hyperlink" のタグ付き値に
 * (要素の複製でも複数のまま写される)、モデルの無い図要素 (トピック、テキストなど) のリンクは
 * スタイルマップのキー "jude.hyperlink.0", "jude.hyperlink.1", … に保存する。モデルを持つ図要素の
 * リンクはそのモデルのリンク。変更はトランザクションの中で行う (取り消しはストアの記録による)。
 */
public class HyperlinkUtil {

    /** ハイパーリンクのタグ. */
    public static final String TAG = "jude.hyperlink";

    /**
     * Holds only static helpers, so no instance is ever created.
     */
    private HyperlinkUtil() {
    }

    /**
     * owner のハイパーリンクを保存順に返します。無ければ空のリスト。
     */
    public static List<Hyperlink> getHyperlinks(IExObservable owner) {
        List<Hyperlink> result = new ArrayList<Hyperlink>();
        IExObservable holder = holderOf(owner);
        if (holder instanceof UModelElement) {
            for (Iterator it = ((UModelElement) holder).getTaggedValue().iterator(); it.hasNext();) {
                UTaggedValue tv = (UTaggedValue) it.next();
                // Tagged values with no tag, or with another tag name, are skipped; each matching
                // one yields its own link, in iteration order.
                if (tv.getTag() != null && TAG.equals(tv.getTag().getName())) {
                    String body = tv.getValue() == null ? null : tv.getValue().getBody();
                    result.add(Hyperlink.decode(owner, body, tv));
                }
            }
        } else if (holder instanceof IUPresentation) {
            IUPresentation presentation = (IUPresentation) holder;
            // Reads keys from index 0 upward and stops at the first missing one; with keys .0 and
            // .1 present, the loop ends at .2.
            for (int i = 0; presentation.getStyleMapFromKey(styleKey(i)) != null; i++) {
                result.add(Hyperlink.decode(owner, presentation.getStyleMapFromKey(styleKey(i)),
                        styleKey(i)));
            }
        }
        return result;
    }

    /**
     * owner に空のハイパーリンクを作って保存し、返します。以後の setType, setName は保存先に
     * 書き戻されます。
     */
    public static Hyperlink createHyperlink(IExObservable owner) {
        Hyperlink link = new Hyperlink();
        link.setOwner(owner);
        addHyperlink(link);
        return link;
    }

    /**
     * link をその持ち主 ({@link Hyperlink#getOwner()}) のハイパーリンクの最後に加えて保存します。
     */
    public static void addHyperlink(Hyperlink link) {
        // Uses the same redirection as getHyperlinks, so the link is stored where it will later be
        // read back.
        IExObservable holder = holderOf(link.getOwner());
        if (holder instanceof UModelElement) {
            EntityStore store = ProjectManager.getInstance().getCurrentStore();
            SimpleTaggedValue editor = new SimpleTaggedValue(store);
            UTaggedValue tv = editor.createTaggedValue((UModelElement) holder);
            // Naming the tag TAG is what lets getHyperlinks find this tagged value.
            editor.setTag(TAG);
            link.setStorage(tv);
        } else if (holder instanceof IUPresentation) {
            // The next key is the current count: with two links stored at .0 and .1, the new key
            // ends in .2.
            link.setStorage(styleKey(getHyperlinks(holder).size()));
        } else {
            // A null owner also lands here, since instanceof fails on null.
            throw new IllegalArgumentException("a hyperlink needs an element or a presentation: "
                    + link.getOwner());
        }
        link.writeBack();
    }

    /**
     * リンクを保存する要素: モデルを持つ図要素ならそのモデル、そうでなければ owner 自身。
     */
    private static IExObservable holderOf(IExObservable owner) {
        if (owner instanceof IUPresentation && ((IUPresentation) owner).getModel() != null) {
            return ((IUPresentation) owner).getModel();
        }
        return owner;
    }

    /**
     * For example, index 3 gives TAG followed by ".3".
     */
    private static String styleKey(int index) {
        return TAG + "." + index;
    }
}
