/*
 * Represents one link kept on a model element or presentation, with a type, a folder path and a
 * name whose meaning depends on the type. Links are rebuilt from stored text with decode and
 * turned back into text with encode. Once storage is set, setType and setName push the new text
 * there through writeBack. Lookups go through the current project: model links find an element by
 * ID in the project's store, and relative file links are read against the folder of the project
 * file.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.File;

/**
 * モデル要素か図要素に付けたハイパーリンク。種類 (type) は "file" (path のフォルダにある name の
 * ファイル)、"url" (name の URL)、"model" (ID が name の要素か図要素)。
 * <p>
 * モデル要素のリンクはタグ "jude.hyperlink" のタグ付き値に一つずつ、モデルの無い図要素のリンクは
 * スタイルマップの "jude.hyperlink.0", "jude.hyperlink.1", … に保存される ({@link HyperlinkUtil})。
 * 保存済みのリンクの変更はその保存先に書き戻される。
 */
public class Hyperlink {

    /** 要素か図要素へのリンクの種類. */
    private static final String MODEL = "model";

    /**
     * writeBack needs this to be a presentation when the storage is a style map key.
     */
    private IExObservable owner;

    /**
     * The fields start empty and the setters turn null into an empty string, so encode never meets
     * null.
     */
    private String type = "";

    private String name = "";

    private String path = "";

    /** 保存先: タグ付き値か、図要素のスタイルマップのキー. 未保存なら null. */
    private Object storage;

    public Hyperlink() {
    }

    /**
     * リンクを持つ要素か図要素を設定します。
     */
    public void setOwner(IExObservable owner) {
        this.owner = owner;
    }

    /**
     * リンクを持つ要素か図要素。
     */
    public IExObservable getOwner() {
        return owner;
    }

    /**
     * 種類 ("file", "url", "model")。
     */
    public String getType() {
        return type;
    }

    /**
     * 種類を設定します。保存済みなら保存先にも書き戻します。
     */
    public void setType(String type) {
        this.type = type == null ? "" : type;
        // Every setter call writes the whole link back, not just the changed field.
        writeBack();
    }

    /**
     * ファイル名、URL、またはリンク先の ID。
     */
    public String getName() {
        return name;
    }

    /**
     * ファイル名、URL、またはリンク先の ID を設定します。保存済みなら保存先にも書き戻します。
     */
    public void setName(String name) {
        this.name = name == null ? "" : name;
        writeBack();
    }

    /**
     * ファイルのあるフォルダ ("file" のとき)。
     */
    public String getPath() {
        return path;
    }

    /**
     * 表に出す名前: "model" ならリンク先の名前 (見つからなければ ID)、それ以外は name。
     */
    public String getDisplayName() {
        if (MODEL.equals(type)) {
            IExObservable target = getExObservable();
            // A presentation with a model is named after its model. A presentation without one
            // falls back to the stored ID unless it is itself a UModelElement, and a missing
            // target also falls back to the ID.
            if (target instanceof IUPresentation && ((IUPresentation) target).getModel() != null) {
                target = ((IUPresentation) target).getModel();
            }
            if (target instanceof UModelElement) {
                return ((UModelElement) target).getNameString();
            }
        }
        return name;
    }

    /**
     * "model" のリンク先 (現在のプロジェクトの中で ID が name の要素か図要素)。"model" でないか、
     * 見つからなければ null。
     */
    public IExObservable getExObservable() {
        if (!MODEL.equals(type)) {
            return null;
        }
        EntityStore store = ProjectManager.getInstance().getCurrentStore();
        // With no open project store there is nothing to search, so the link resolves to null.
        return store == null ? null : ModelUtil.findElementById(store.getRoot(), name);
    }

    /**
     * リンクのファイル ("file" のとき)。相対パスは開いているプロジェクトのファイルのあるフォルダから見る。
     */
    public File getFile() {
        // An empty path means name alone is the file; otherwise name is resolved inside path.
        // Example: path "docs" and name "a.txt" with the project file at /work/p.x give
        // /work/docs/a.txt.
        File file = path.length() == 0 ? new File(name) : new File(path, name);
        if (file.isAbsolute()) {
            return file;
        }
        EntityStore store = ProjectManager.getInstance().getCurrentStore();
        File project = store == null ? null : new File(store.getFilePath());
        // Without a project, or with a project file that has no parent folder, a relative file is
        // resolved against the working directory through getAbsoluteFile.
        return project != null && project.getParentFile() != null
                ? new File(project.getParentFile(), file.getPath()) : file.getAbsoluteFile();
    }

    /**
     * @return リンク先があれば true: "model" はリンク先の要素か図要素が、"file" はそのファイルがあるとき。
     *         ほかの種類 (URL) は確かめずに true
     */
    public boolean isValid() {
        if (MODEL.equals(type)) {
            return getExObservable() != null;
        }
        // Only file links are checked on disk; url and any other type count as valid without a
        // check.
        return !"file".equals(type) || getFile().exists();
    }

    // ---------------------------------------------------------------- storage

    Object getStorage() {
        return storage;
    }

    /**
     * Setting storage writes nothing; the next setter call or writeBack does.
     */
    void setStorage(Object storage) {
        this.storage = storage;
    }

    /**
     * 保存済みなら、今の内容を保存先に書き込みます。
     */
    void writeBack() {
        // Tagged-value storage gets the text as a new uninterpreted value. A string key stores it
        // in the owner's style map, which needs the owner to be a presentation. Without storage
        // nothing is written.
        if (storage instanceof UTaggedValue) {
            ((UTaggedValue) storage).setValue(new UUninterpreted(encode()));
        } else if (storage instanceof String && owner instanceof IUPresentation) {
            ((IUPresentation) owner).addStyleMap((String) storage, encode());
        }
    }

    /**
     * 保存する文字列: "type=…", "path=…", "name=…" の行 (値の "\" と改行はエスケープ)。
     */
    String encode() {
        // Example: type "file", path a\b and name x.txt give three lines: type=file, path=a\\b and
        // name=x.txt.
        return "type=" + escape(type) + "\npath=" + escape(path) + "\nname=" + escape(name);
    }

    /**
     * {@link #encode()} の文字列から、owner のリンクを作ります。
     */
    static Hyperlink decode(IExObservable owner, String text, Object storage) {
        // Owner and storage are set directly on the fields, so building the link triggers no
        // writeBack.
        Hyperlink link = new Hyperlink();
        link.owner = owner;
        link.storage = storage;
        if (text == null) {
            return link;
        }
        // Splitting on raw newlines works because encode escapes every newline inside a value.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Lines with no '=' are skipped, and unknown keys are ignored. A value may itself hold
            // '=', since only the first one splits. A missing key leaves its field empty.
            int eq = lines[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = lines[i].substring(0, eq);
            String value = unescape(lines[i].substring(eq + 1));
            if ("type".equals(key)) {
                link.type = value;
            } else if ("path".equals(key)) {
                link.path = value;
            } else if ("name".equals(key)) {
                link.name = value;
            }
        }
        return link;
    }

    private static String escape(String value) {
        // Backslashes are doubled first, so the backslash added for a newline is not doubled
        // again.
        return value.replace("\\", "\\\\").replace("\n", "\\n");
    }

    private static String unescape(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash keeps the next character as is, except that 'n' means newline; a lone
            // trailing backslash is kept. Example: a, two backslashes, b, backslash, n, c becomes
            // a\b, a newline, then c.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                result.append(next == 'n' ? '\n' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
