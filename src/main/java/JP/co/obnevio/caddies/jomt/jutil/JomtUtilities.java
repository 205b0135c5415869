/*
 * Static helpers used across the editor: text and file-name handling, type filtering of raw lists,
 * reading product settings, and revealing nodes in the project view's trees. Others choose
 * association or link ends by position, render template bindings, recognise special labels by
 * label key or composite parent, and check whether direct-edit input differs from the model. The
 * tree and preference helpers read the static AppContext and return early when it has no UI parts;
 * the others depend only on their arguments and SystemSettings.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.HierarchyView;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.EditableTextElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文字列、ファイル名、型による絞り込みなど、あちこちで使う小さな関数。
 */
public class JomtUtilities {

    /** ファイル名に使えない文字. */
    private static final String ILLEGAL_FILE_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * matches() requires the whole string to be "#" plus exactly eight hex digits: "#80FF0000"
     * passes, while the six-digit "#FF0000" does not.
     */
    private static final Pattern RGBA = Pattern.compile("#[0-9a-fA-F]{8}");

    private JomtUtilities() {
    }

    /**
     * パスの区切りを "/" にそろえる (どの OS で作ったパスでも同じ文字列で比べられるように)。
     */
    public static String convertForAllOsString(String path) {
        // A null path stays null; C:\dir\a.txt becomes C:/dir/a.txt.
        return path == null ? null : path.replace('\\', '/');
    }

    /**
     * list のうち type の要素だけを順に並べたリスト。
     */
    public static <T> List<T> cast(Class<T> type, List list) {
        List<T> result = new ArrayList<T>();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object o = it.next();
            // isInstance is false for null and true for subclasses, so nulls are dropped and
            // subtypes are kept, in the list's order.
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    /**
     * list のうち最初の type の要素。無ければ null。
     */
    public static <T> T getFirst(Class<T> type, List list) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object o = it.next();
            // Returns the first instance in iteration order; an empty list or one with no match
            // yields null.
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }

    /**
     * 製品の設定 (JudeProp) の値。無ければ null。
     */
    public static String getResourceString(String key) {
        return SystemSettings.getJudeProperties().getString(key);
    }

    /**
     * 製品の設定 key に書かれたクラスのインスタンスを作る。作れなければ IllegalStateException。
     */
    public static Object getSpecialClassFromProperties(String key) {
        String className = SystemSettings.getJudeProperties().getString(key);
        if (className == null) {
            throw new IllegalStateException("no class for " + key);
        }
        try {
            // The class name is trimmed, and the class must have a no-argument constructor. Any
            // reflective failure, including an exception thrown by that constructor, is rethrown
            // as IllegalStateException with the cause attached.
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /**
     * ファイル名に使えない文字 (\ / : * ? " < > |) を含まず、空でなければ true。
     */
    public static boolean isLegalFileName(String name) {
        // Null, empty and blank names such as "   " are rejected before the character scan.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            // Besides the listed characters, control characters below the space, such as tab or
            // newline, also make the name illegal.
            if (ILLEGAL_FILE_NAME_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * ファイル名に使えない文字を "_" に置き換えた名前。
     */
    public static String getLegalFileName(String name) {
        StringBuilder buf = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each character that isLegalFileName rejects becomes one "_", so the length is kept:
            // "a/b:c" becomes "a_b_c"; name must not be null.
            buf.append(ILLEGAL_FILE_NAME_CHARS.indexOf(c) >= 0 || c < ' ' ? '_' : c);
        }
        return buf.toString();
    }

    /**
     * ディレクトリ名に使えない文字を "_" に置き換え、末尾の "." と空白を除いた名前。
     */
    public static String getLegalDirectoryName(String name) {
        String legal = getLegalFileName(name);
        int end = legal.length();
        // Only trailing dots and spaces are trimmed, and leading ones stay: "doc. ." becomes
        // "doc".
        while (end > 0 && (legal.charAt(end - 1) == '.' || legal.charAt(end - 1) == ' ')) {
            end--;
        }
        // A name made only of dots and spaces, such as "...", trims to nothing and is replaced by
        // "_".
        return end == 0 ? "_" : legal.substring(0, end);
    }

    /**
     * 改行 (\r\n, \r, \n) で分けた行。
     */
    public static String[] splitMultiLineString(String text) {
        // \r\n is tried first so that a CRLF counts as one break, and limit -1 keeps trailing
        // empty lines: "a\n" gives ["a", ""], and "" gives [""].
        return text.split("\r\n|\r|\n", -1);
    }

    /**
     * 改行を含めば true。
     */
    public static boolean containsLineBreak(String text) {
        // Null counts as having no line break.
        return text != null && (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0);
    }

    /**
     * Unicode 正規化形式 C にした文字列。
     */
    public static String normalizeToNFC(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * 二つの属性値 (文字列) が等しいかどうか。どちらも null なら等しい。
     */
    public static boolean isEqualAttribute(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * α 値付きの色 ("#AARRGGBB") なら true。
     */
    public static boolean isRgbaValue(String value) {
        return value != null && RGBA.matcher(value).matches();
    }

    /**
     * a と b を結ぶ汎化 (どちらが親でもよい)。無ければ null。
     */
    public static UGeneralization getGeneralizableRelation(UGeneralizableElement a,
            UGeneralizableElement b) {
        // Both directions are gathered into a new list so that a's own collections are not
        // modified, and the ends are compared by identity.
        List relations = new ArrayList(a.getGeneralizations());
        relations.addAll(a.getSpecializations());
        for (Iterator it = relations.iterator(); it.hasNext();) {
            UGeneralization g = (UGeneralization) it.next();
            if ((g.getSupertype() == a && g.getSubtype() == b)
                    || (g.getSupertype() == b && g.getSubtype() == a)) {
                return g;
            }
        }
        return null;
    }

    /**
     * プロジェクトビューの構造ツリーで element の節を選択し、見える所までスクロールします。
     * 構造ツリーが無いか、element の節が無ければ何もしません。
     *
     * @param element モデル要素など、節が持つもの
     * @param focus true なら構造ツリーにキーボードフォーカスを移します
     */
    public static void showTreeNodeInStructureView(Object element, boolean focus) {
        ProjectView projectView = AppContext.applicationContext != null
                ? AppContext.applicationContext.getProjectView() : null;
        // With no application context or project view there is no tree, so nothing happens.
        if (projectView == null) {
            return;
        }
        TreeView treeView = projectView.getTreeView();
        // Focus moves only when selectObject reports that it found and selected the node.
        if (treeView.selectObject(element) && focus) {
            treeView.getComponent().requestFocusInWindow();
        }
    }

    /**
     * @return プロジェクトビューの構造ツリーの木 (構造ツリーのツリーテーブルの木の列)。プロジェクトビューが無ければ null
     */
    public static AliasTreeView getStructureViewTree() {
        ProjectView projectView = AppContext.applicationContext != null
                ? AppContext.applicationContext.getProjectView() : null;
        return projectView != null ? projectView.getTreeView().getTreeTable().getTree() : null;
    }

    /**
     * プロジェクトビューで継承ツリーのタブが選ばれていれば、その木で element の節を選択し、見える
     * 所までスクロールします。そうでなければ何もしません。
     *
     * @param element モデル要素など、節が持つもの
     * @param focus true なら継承ツリーにキーボードフォーカスを移します
     */
    public static void showTreeNodeInHierarchyView(Object element, boolean focus) {
        ProjectView projectView = AppContext.applicationContext != null
                ? AppContext.applicationContext.getProjectView() : null;
        // Returns unless the hierarchy tab is the one currently selected; that selected view is
        // then used as a TreeView.
        if (projectView == null || !(projectView.getSelectedView() instanceof HierarchyView)) {
            return;
        }
        TreeView treeView = (TreeView) projectView.getSelectedView();
        if (treeView.selectObject(element) && focus) {
            treeView.getComponent().requestFocusInWindow();
        }
    }

    /**
     * シーケンス図の上のメッセージの図要素 (IMessagePresentation) をすべて並べたリスト。
     */
    public static List getAllMsgs(USequenceDiagram diagram) {
        return diagram.getPresentations(p -> p instanceof IMessagePresentation);
    }

    /**
     * 関係の線に付いた文字 (名前、ステレオタイプ、制約、関連端のロール名や多重度のラベル) を、ビューの
     * 選択から外します。
     */
    public static void unselectedRelatedTextNode(DiagramView view, IBinaryRelationPresentation relation) {
        // The texts are collected in a new list so that the relation's stereotype list is not
        // changed; constraints may be null and are then skipped.
        List texts = new ArrayList(relation.getStereotypePresentations());
        texts.add(relation.getNamePresentation());
        if (relation.getConstraintPresentations() != null) {
            texts.addAll(relation.getConstraintPresentations());
        }
        if (relation instanceof PathPresentation) {
            // Paths also own their end labels, such as role names and multiplicities, and these
            // are removed from the selection too.
            texts.addAll(((PathPresentation) relation).getOwnedPresentations());
        }
        List kept = new ArrayList();
        for (Object selected : view.getSelectionManager().getSelection()) {
            // Selected items may be PresentationHolders for sub-items; these are compared by their
            // presentation, and an entry with no presentation is always kept.
            Object p = selected instanceof PresentationHolder ? ((PresentationHolder) selected).getPresentation() : selected;
            if (p == null || !texts.contains(p)) {
                kept.add(selected);
            }
        }
        // The selection is replaced by the kept entries in their original order.
        view.getSelectionManager().setSelection(kept.toArray());
    }

    /**
     * 線の点の並び points の、point に近い方の端に当たる関連端。points の先頭が関連の最初の端、
     * 末尾が二番目の端。どちらの端か決められなければ null。
     */
    public static UAssociationEnd getAssociationEnd(UAssociation association, Pnt2d point, Pnt2d[] points) {
        int index = getNearerEndIndex(point, points);
        // An index past the connections, for example 1 on a relation with one connection, gives
        // null rather than an exception.
        if (index < 0 || association.getConnections().size() <= index) {
            return null;
        }
        return (UAssociationEnd) association.getConnections().get(index);
    }

    /**
     * 線の点の並び points の、point に近い方の端に当たるリンク端。points の先頭がリンクの最初の端、
     * 末尾が二番目の端。どちらの端か決められなければ null。
     */
    public static ULinkEnd getLinkEnd(ULink link, Pnt2d point, Pnt2d[] points) {
        int index = getNearerEndIndex(point, points);
        if (index < 0 || link.getConnections().size() <= index) {
            return null;
        }
        return (ULinkEnd) link.getConnections().get(index);
    }

    /** point が points の先頭に近ければ 0、末尾に近ければ 1 (同じなら 0)。点が無ければ -1。 */
    private static int getNearerEndIndex(Pnt2d point, Pnt2d[] points) {
        if (point == null || points == null || points.length == 0) {
            return -1;
        }
        double toFirst = point.distance(points[0]);
        double toLast = point.distance(points[points.length - 1]);
        // Ties go to the first end. For point (1,0) and points [(0,0), (10,0)], toFirst is 1 and
        // toLast is 9, so the index is 0.
        return toLast < toFirst ? 1 : 0;
    }

    /**
     * 要求の ID (要求テーブルの ID 列)。無ければ空文字列。
     */
    public static String getModelId(UClassifier requirement) {
        return ModelKindUtil.getRequirementId(requirement);
    }

    /**
     * 要求のテキスト (要求テーブルのテキスト列)。無ければ空文字列。
     */
    public static String getModelText(UClassifier requirement) {
        return ModelKindUtil.getRequirementText(requirement);
    }

    /**
     * text から中括弧で囲んだ部分 ("{...}") をすべて除いた文字列。閉じない "{" から後ろはそのまま残す。
     */
    public static String removeMiddleBracket(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        while (from < text.length()) {
            // The first "}" after each "{" closes it, so "a{x}b{y" becomes "ab{y" and "{a{b}c}"
            // becomes "c}".
            int open = text.indexOf('{', from);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                result.append(text.substring(from));
                break;
            }
            // Copies only the text before the brace, then resumes just after the closing brace.
            result.append(text, from, open);
            from = close + 1;
        }
        return result.toString();
    }

    /**
     * url の文書を、その種類に結び付いたアプリケーションで開く。開けなければ IOException。
     */
    public static void openDocument(URL url) throws IOException {
        // Without a display or Desktop support nothing can open the document, so the caller gets
        // an IOException.
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) {
            throw new IOException("no desktop to open " + url);
        }
        try {
            // File URLs open in the application associated with the file, and any other protocol
            // goes to the default browser; a malformed URI is wrapped in an IOException.
            if ("file".equals(url.getProtocol())) {
                Desktop.getDesktop().open(new File(url.toURI()));
            } else {
                Desktop.getDesktop().browse(url.toURI());
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * 図のタグ付き値のうち、値が value のもの (持つ順)。
     */
    public static List getTaggedValues(UDiagram diagram, String value) {
        List result = new ArrayList();
        for (Iterator it = diagram.getTaggedValue().iterator(); it.hasNext();) {
            UTaggedValue tv = (UTaggedValue) it.next();
            // Tagged values with no value are skipped; value itself must be non-null because
            // equals is called on it.
            if (tv.getValue() != null && value.equals(tv.getValue().getBody())) {
                result.add(tv);
            }
        }
        return result;
    }

    /**
     * テンプレートの束縛の表記 "テンプレート名<仮引数->実引数,...>"。fullName なら
     * テンプレートを "::" で区切った完全な名前で書く。実引数が複数あれば "," で並べる。
     */
    public static String getTemplateBindingInfo(UTemplateBinding binding, boolean fullName) {
        StringBuilder text = new StringBuilder();
        // A binding with no signature or template still produces the brackets, for example
        // "<T->String>".
        UModelElement template = binding.getSignature() == null ? null
                : binding.getSignature().getTemplate();
        if (template != null) {
            // For template List in namespace util with T bound to String, the result is
            // "List<T->String>", or "util::List<T->String>" when fullName is true.
            text.append(fullName ? template.getFullName("::") : template.getNameString());
        }
        text.append("<");
        for (Iterator it = binding.getParameterSubstition().iterator(); it.hasNext();) {
            UTemplateParameterSubstition substitution = (UTemplateParameterSubstition) it.next();
            UTemplateParameter formal = substitution.getFormal();
            if (formal != null && formal.getOwnedParameteredElement() instanceof UModelElement) {
                text.append(formal.getOwnedParameteredElement().getNameString());
            }
            // The arrow is written even when the formal parameter has no name, and actuals that
            // are not model elements leave only their separating commas.
            text.append("->");
            for (Iterator a = substitution.getActual().iterator(); a.hasNext();) {
                Object actual = a.next();
                if (actual instanceof UModelElement) {
                    text.append(((UModelElement) actual).getNameString());
                }
                if (a.hasNext()) {
                    text.append(",");
                }
            }
            if (it.hasNext()) {
                text.append(",");
            }
        }
        text.append(">");
        return text.toString();
    }

    /**
     * 名前の無い束縛クラスの表示名。束縛ごとの {@link #getTemplateBindingInfo} を "," で並べる。
     */
    public static String getAnonymousBoundClassName(UClassifier classifier) {
        StringBuilder text = new StringBuilder();
        for (Iterator it = classifier.getTemplateBinding().iterator(); it.hasNext();) {
            // Each binding uses short template names, so two bindings give something like
            // "List<T->String>,Map<K->Integer>".
            text.append(getTemplateBindingInfo((UTemplateBinding) it.next(), false));
            if (it.hasNext()) {
                text.append(",");
            }
        }
        return text.toString();
    }

    /**
     * holder が図要素の中のサブ項目 (図要素のモデルとは別の要素、例えばクラスの属性の行) なら true。
     */
    public static boolean isSubItem(PresentationHolder holder) {
        // Both the presentation and the element must exist; a holder whose element is the
        // presentation's own model refers to the element itself and yields false.
        return holder != null && holder.getPresentation() != null && holder.getElement() != null
                && holder.getElement() != holder.getPresentation().getModel();
    }

    /**
     * supplier から client への依存関係 (UUsage) が既にあれば true。realization が true なら実現
     * ("realize")、false なら使用 ("use") の依存関係を探す。
     */
    public static boolean isUsageExisted(UModelElement client, UModelElement supplier, boolean realization) {
        if (client == null || supplier == null) {
            return false;
        }
        // Only the supplier's incoming dependencies are searched. A match must be a UUsage whose
        // client list contains client and whose stereotype fits the requested kind.
        for (Iterator it = supplier.getSupplierDependencys().iterator(); it.hasNext();) {
            Object dependency = it.next();
            if (dependency instanceof UUsage && ((UUsage) dependency).getClient().contains(client)
                    && (realization ? StereotypeUtil.isRealization(dependency)
                            : StereotypeUtil.isUsage(dependency))) {
                return true;
            }
        }
        return false;
    }

    /**
     * プロパティビューにタグ付き値のタブを出す表示設定 (basic.show_tagged_value) が on なら true。
     */
    public static boolean isShowTaggedValue() {
        // Without a preferences object, the tab defaults to shown.
        return AppContext.preferences == null || AppContext.preferences.getBoolean("basic.show_tagged_value");
    }

    /**
     * プロパティビューにハイパーリンクのタブを出すなら true。図やマトリクスの編集メニューと同じく、
     * 日本語版 (言語コード "J") ではハイパーリンクを扱わない。
     */
    public static boolean isShowHyperlink() {
        return !"J".equals(SystemSettings.getLanguage());
    }

    /**
     * 関連クラスの箱や関連の線を含む図要素の並びに、それらの関連クラス接続線 (破線) を後ろに加えた並び。
     * 接続線が既に含まれていれば加えない。箱と線に付けた変更 (色、重なりの順) を接続線にも及ぼすために使う。
     *
     * @param presentations 図要素の並び
     * @return 接続線を加えた並び (加えるものが無ければ presentations そのもの)
     */
    public static IUPresentation[] setAssociationClassAnchor(IUPresentation[] presentations) {
        // result starts as a copy of the input, so the caller's array is not changed, and anchors
        // are appended after all the originals.
        List result = new ArrayList(Arrays.asList(presentations));
        for (int i = 0; i < presentations.length; i++) {
            List anchors = null;
            if (presentations[i] instanceof IAssociationClassPresentation) {
                anchors = ((IAssociationClassPresentation) presentations[i]).getAssociationClassAnchorPresentations();
            } else if (presentations[i] instanceof IAssociationPathPresentation) {
                anchors = ((IAssociationPathPresentation) presentations[i]).getAssociationClassAnchorPresentations();
            }
            if (anchors == null) {
                continue;
            }
            for (Iterator it = anchors.iterator(); it.hasNext();) {
                Object anchor = it.next();
                // An anchor that is already present, whether given in the input or shared by a box
                // and its line, is added only once.
                if (!result.contains(anchor)) {
                    result.add(anchor);
                }
            }
        }
        // If nothing was added the sizes match and the original array is returned; otherwise, for
        // example, [box] whose anchor is absent gives [box, anchor].
        if (result.size() == presentations.length) {
            return presentations;
        }
        return (IUPresentation[]) result.toArray(new IUPresentation[result.size()]);
    }

    /**
     * 関連クラスの図要素から関連への破線 (アンカー) の図要素。無ければ null。
     */
    public static IAssociationClassAnchorPresentation getAnchorPs(IAssociationClassPresentation presentation) {
        if (presentation == null) {
            return null;
        }
        List anchors = presentation.getAssociationClassAnchorPresentations();
        // Only the first anchor is returned, and an empty list gives null.
        return anchors.isEmpty() ? null : (IAssociationClassAnchorPresentation) anchors.get(0);
    }

    /**
     * 図エディタで選択とポップアップメニューしか使えない図 (読み取り専用の、参照したモデルの図) なら true。
     *
     * @param diagram 図
     * @return 選択とポップアップメニューのモードだけで開く図なら true
     */
    public static boolean onlySelectionAndPopUpMode(UDiagram diagram) {
        // A null diagram counts as editable.
        return diagram != null && diagram.isReadOnly();
    }

    /**
     * データフロー図のプロセスボックスかデータフローのノードの ID (タグ付き値 "jude.dfd.id") のラベルなら true。
     */
    public static boolean isDFDID(PresentationHolder holder) {
        IUPresentation p = holder.getPresentation();
        // Both the label key and the kind of presentation must match, and only process boxes,
        // data-flow nodes and data stores qualify.
        return p != null && "jude.dfd.id".equals(holder.getLabelKey())
                && (DataFlowUtil.isProcessBox(p) || ModelKindUtil.isDataFlowNode(p.getModel())
                        || ModelKindUtil.isDataStore(p.getModel()));
    }

    /**
     * データフロー図のプロセスボックスの担当 (タグ付き値 "jude.dfd.operation") のラベルなら true。
     */
    public static boolean isDFDOperator(PresentationHolder holder) {
        IUPresentation p = holder.getPresentation();
        return p != null && "jude.dfd.operation".equals(holder.getLabelKey()) && DataFlowUtil.isProcessBox(p);
    }

    /** オブジェクトノードの control のラベルなら true。 */
    public static boolean isObjectNodeControl(IUPresentation p) {
        IObjectFlowStatePresentation node = getObjectNodeOfLabel(p);
        return node != null && node.getControlPresentation() == p;
    }

    /** オブジェクトノードの effect のラベルなら true。 */
    public static boolean isObjectNodeEffect(IUPresentation p) {
        IObjectFlowStatePresentation node = getObjectNodeOfLabel(p);
        return node != null && node.getEffectPresentation() == p;
    }

    /** オブジェクトノードの ordering のラベルなら true。 */
    public static boolean isObjectNodeOrdering(IUPresentation p) {
        IObjectFlowStatePresentation node = getObjectNodeOfLabel(p);
        return node != null && node.getOrderingPresentation() == p;
    }

    /** オブジェクトノードの stream のラベルなら true。 */
    public static boolean isObjectNodeStream(IUPresentation p) {
        IObjectFlowStatePresentation node = getObjectNodeOfLabel(p);
        return node != null && node.getStreamPresentation() == p;
    }

    /** オブジェクトノードの upperBound のラベルなら true。 */
    public static boolean isObjectNodeUpperBound(IUPresentation p) {
        IObjectFlowStatePresentation node = getObjectNodeOfLabel(p);
        return node != null && node.getUpperBoundPresentation() == p;
    }

    private static IObjectFlowStatePresentation getObjectNodeOfLabel(IUPresentation p) {
        // Shared by the five object-node label checks: a label belongs to an object node when its
        // composite parent is an IObjectFlowStatePresentation. Each check then compares the label
        // with the node's matching presentation by identity.
        if (p instanceof ILabelPresentation
                && ((ILabelPresentation) p).getCompositeParent() instanceof IObjectFlowStatePresentation) {
            return (IObjectFlowStatePresentation) ((ILabelPresentation) p).getCompositeParent();
        }
        return null;
    }

    /**
     * 遷移の重み (タグ付き値 "weight") のラベルなら true。
     */
    public static boolean isTransitionWeight(PresentationHolder holder) {
        IUPresentation p = holder.getPresentation();
        if (!(p instanceof ILabelPresentation)) {
            return false;
        }
        Object parent = ((ILabelPresentation) p).getCompositeParent();
        // The weight label is identified by identity with the parent transition's weight
        // presentation, not by its label key.
        return parent instanceof TransitionPresentation && ((TransitionPresentation) parent).getWeightPresentation() == p;
    }

    /** 要求の ID (タグ付き値 "jude.require.id") のラベルなら true。 */
    public static boolean isRequirementID(PresentationHolder holder) {
        return ModelKindUtil.REQUIREMENT_ID_TAG.equals(holder.getLabelKey());
    }

    /** 要求のテキスト (タグ付き値 "jude.require.text") のラベルなら true。 */
    public static boolean isRequirementText(PresentationHolder holder) {
        return ModelKindUtil.REQUIREMENT_TEXT_TAG.equals(holder.getLabelKey());
    }

    /**
     * @return 入力がタグ付き値の今の値と違えば true
     */
    public static boolean isTaggedValueValueModified(String input, UTaggedValue taggedValue) {
        String value = taggedValue.getValue() != null ? taggedValue.getValue().getBody() : null;
        // A missing value is treated as "", so empty input for a tagged value with no value counts
        // as unchanged; input is compared untrimmed and must be non-null.
        return !input.equals(value == null ? "" : value);
    }

    /**
     * インスタンスの "名前:型" の入力が今の名前 (と型) と違えば true。":" が無ければ名前だけを比べます。
     */
    public static boolean isInstanceModified(String input, UInstance instance) {
        List classifiers = instance.getClassifiers();
        // Only the first classifier is compared as the type; with none, the type name is "".
        UModelElement type = classifiers.isEmpty() ? null : (UModelElement) classifiers.get(0);
        return isNameAndTypeModified(input, instance, type);
    }

    /**
     * ライフライン (分類子ロール) の "名前:基底クラス" の入力が今の名前 (と基底) と違えば true。
     */
    public static boolean isLifeLineModified(String input, UClassifierRole role) {
        return isNameAndTypeModified(input, role, role.getBase());
    }

    /**
     * オブジェクトフロー状態の "名前:型" の入力が今の名前 (と型) と違えば true。
     */
    public static boolean isObjectFlowStateModified(String input, UObjectFlowState state) {
        return isNameAndTypeModified(input, state, state.getType());
    }

    /**
     * データフロー図のデータやノード (オブジェクトフロー状態) の入力が今の名前と違えば true (型は持ちません)。
     */
    public static boolean isDFDObjectFlowStateModified(String input, UObjectFlowState state) {
        return !input.equals(nameOf(state));
    }

    /**
     * サブアクティビティ状態 (プロセスボックスを含む) の入力が今の名前と違えば true。
     */
    public static boolean isSubactivityStateModified(String input, UModelElement state) {
        return !input.equals(nameOf(state));
    }

    /**
     * 関連端のラベルの入力が今の値と違えば true。多重度のラベル (キー "Multiplicity") なら多重度と、
     * ほかは関連端の名前と比べます。
     */
    public static boolean isAssociationEndModified(String input, PresentationHolder holder) {
        UAssociationEnd end = (UAssociationEnd) holder.getElement();
        if ("Multiplicity".equals(holder.getLabelKey())) {
            // The multiplicity is compared by its toString form against the trimmed input, and a
            // missing multiplicity reads as "".
            String multiplicity = end.getMultiplicity() != null ? end.getMultiplicity().toString() : "";
            return !input.trim().equals(multiplicity);
        }
        // Role names are compared with the input as typed, without trimming.
        return !input.equals(nameOf(end));
    }

    private static boolean isNameAndTypeModified(String input, UModelElement element, UModelElement type) {
        // The last colon splits the name from the type, so "a:b:C" means name "a:b" and type "C",
        // and "obj : Foo" compares "obj" and "Foo" after trimming.
        int colon = input.lastIndexOf(':');
        if (colon < 0) {
            // Without a colon only the name is compared, so the current type never counts as a
            // change.
            return !input.trim().equals(nameOf(element));
        }
        return !input.substring(0, colon).trim().equals(nameOf(element))
                || !input.substring(colon + 1).trim().equals(nameOf(type));
    }

    private static String nameOf(UModelElement element) {
        // Null elements and null names both read as "", so every comparison above works on
        // non-null strings.
        String name = element != null ? element.getNameString() : null;
        return name != null ? name : "";
    }

    /**
     * 直接編集していた文字の要素の文字を、編集を始める前の (モデルの) 文字に戻します。
     *
     * @param element 直接編集していた文字の要素
     * @param holder 編集していたモデルとプレゼンテーションの組
     */
    public static void setSelectedString(EditableTextElement element, Object holder) {
        // The text is restored before the relayout so that the element is sized for the restored
        // text.
        element.restoreText();
        element.updateLayout();
    }
}
