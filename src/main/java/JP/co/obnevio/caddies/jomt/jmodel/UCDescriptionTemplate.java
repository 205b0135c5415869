/*
 * Named, ordered lists of use-case description items, read from the built-in bundle and an
 * optional user properties file that share one key layout. getAllTemplates returns the built-ins
 * followed by the user templates. getAppliedTemplate picks from that list the template whose name
 * matches the stored preference. Instances are immutable, and the lists are rebuilt from their
 * sources on every call.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * ユースケース記述のテンプレート。記述の項目 (タグ付き値 uc.description.項目 の項目名) の並びです。
 * <p>
 * 組み込みのテンプレートは UcDescriptionProp に、利用者のテンプレートはユーザ設定ディレクトリの
 * UcDescriptionTemplate.properties に同じ形で書きます: ucdescription.templates に id を空白区切りで並べ、
 * id ごとに ucdescription.template.id.name (名前) と ucdescription.template.id.items (項目)。
 * 適用するテンプレートは設定 ucdescription.applied_template に名前で保存します。
 */
public class UCDescriptionTemplate {

    /** 利用者のテンプレートのファイル名 */
    public static final String USER_FILE = "UcDescriptionTemplate.properties";

    /** 適用するテンプレートの名前の設定キー */
    public static final String APPLIED_KEY = "ucdescription.applied_template";

    private final String name;

    private final List items;

    private final boolean builtIn;

    public UCDescriptionTemplate(String name, List items, boolean builtIn) {
        this.name = name;
        // The list is copied and wrapped, so later changes to the caller's list do not reach the
        // template and getItems cannot be used to modify it; a null list fails in the ArrayList
        // constructor.
        this.items = Collections.unmodifiableList(new ArrayList(items));
        this.builtIn = builtIn;
    }

    /** @return テンプレートの名前 */
    public String getName() {
        return name;
    }

    /** @return 記述の項目名 (uc.description. の後ろ) の並び */
    public List getItems() {
        return items;
    }

    /** @return 製品に組み込みのテンプレートなら true */
    public boolean isBuiltIn() {
        return builtIn;
    }

    /**
     * @param item 項目名
     * @return 項目の見出し (UcDescriptionProp の uc.description.項目.label)。無ければ項目名
     */
    public static String getItemLabel(String item) {
        Resources res = SystemSettings.getUcDescriptionProperties();
        // For item "actor" the key is "uc.description.actor.label"; a missing bundle or key yields
        // the item name itself.
        String label = res != null ? res.getString("uc.description." + item + ".label") : null;
        return label != null ? label : item;
    }

    @Override
    public String toString() {
        return name;
    }

    /** @return 組み込みのテンプレート (UcDescriptionProp の順) */
    public static List getBuiltInTemplates() {
        return read(SystemSettings.getUcDescriptionProperties(), true);
    }

    /** @return 組み込みのテンプレートと、その後ろに利用者のテンプレート */
    public static List getAllTemplates() {
        List all = getBuiltInTemplates();
        File file = new File(SystemSettings.getUserSettingsDirectory(), USER_FILE);
        // When the user file is absent, or the path is a directory, only the built-in list is
        // returned.
        if (file.isFile()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                // If reading the user file throws, user templates are dropped and only the
                // built-ins are returned.
                return all;
            }
            // Wraps the loaded properties as a Resources named after the file, so read parses them
            // with the same keys as the built-in bundle.
            all.addAll(read(new Resources(USER_FILE, props), false));
        }
        return all;
    }

    /**
     * @return 設定に保存した名前のテンプレート。無ければ最初のテンプレート、テンプレートが無ければ null
     */
    public static UCDescriptionTemplate getAppliedTemplate() {
        List all = getAllTemplates();
        // Without a preference store the name is null, no template matches, and the first template
        // is returned.
        String applied = AppContext.preferences != null ? AppContext.preferences.getString(APPLIED_KEY) : null;
        for (Object t : all) {
            // Matching is by exact name in list order, so a user template sharing a built-in's
            // name is never chosen over the built-in.
            if (((UCDescriptionTemplate) t).getName().equals(applied)) {
                return (UCDescriptionTemplate) t;
            }
        }
        return all.isEmpty() ? null : (UCDescriptionTemplate) all.get(0);
    }

    /**
     * @param template 適用するテンプレート。その名前を設定に保存します
     */
    public static void setAppliedTemplate(UCDescriptionTemplate template) {
        // Needs AppContext.preferences to be non-null; only the name is stored, so the choice
        // holds as long as some template keeps that name.
        AppContext.preferences.setString(APPLIED_KEY, template.getName());
    }

    private static List read(Resources res, boolean builtIn) {
        List result = new ArrayList();
        String[] ids = res != null ? res.getStringArray("ucdescription.templates") : null;
        if (ids == null) {
            return result;
        }
        for (int i = 0; i < ids.length; i++) {
            String name = res.getString("ucdescription.template." + ids[i] + ".name");
            String[] items = res.getStringArray("ucdescription.template." + ids[i] + ".items");
            // An id missing either its name or its items key is skipped without failing the read;
            // a missing id list gives an empty result.
            if (name != null && items != null) {
                result.add(new UCDescriptionTemplate(name, Arrays.asList(items), builtIn));
            }
        }
        return result;
    }
}
