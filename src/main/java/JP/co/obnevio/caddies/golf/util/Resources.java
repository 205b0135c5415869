package JP.co.obnevio.caddies.golf.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * キーから文字列を引くリソース (ラベル、メッセージ、製品の設定)。
 * <p>
 * クラスパス上の UTF-8 のプロパティファイルから読む。ロケール別のファイル
 * (名前_ja.properties など) があれば、その値が基本のファイルの値より優先される。
 */
public class Resources {

    private final String name;

    private final Properties values;

    /** このリソースに無いキーを探す先。無ければ null。 */
    private final Resources parent;

    /**
     * 値を指定してリソースを作る。
     * @param name リソースの名前
     * @param values 値
     */
    public Resources(String name, Properties values) {
        this(name, values, null);
    }

    /**
     * 値と、無いキーを探す先を指定してリソースを作る。
     * @param name リソースの名前
     * @param values 値
     * @param parent 無いキーを探す先。null なら探さない
     */
    public Resources(String name, Properties values, Resources parent) {
        this.name = name;
        this.values = values != null ? values : new Properties();
        this.parent = parent;
    }

    /**
     * クラスパスからリソースを読む。
     * @param path ".properties" を除いたリソースのパス (例 "/a/b/AppMessageProp")
     * @param locale ロケール
     * @return リソース。ファイルが無いときは空
     */
    public static Resources load(String path, Locale locale) {
        return load(path, locale, null);
    }

    /**
     * クラスパスからリソースを読む。
     * @param path ".properties" を除いたリソースのパス
     * @param locale ロケール
     * @param parent 無いキーを探す先。null なら探さない
     * @return リソース。ファイルが無いときは空
     */
    public static Resources load(String path, Locale locale, Resources parent) {
        Properties p = new Properties();
        read(p, path + ".properties");
        if (locale != null && locale.getLanguage().length() > 0) {
            read(p, path + "_" + locale.getLanguage() + ".properties");
        }
        return new Resources(path, p, parent);
    }

    private static void read(Properties p, String file) {
        InputStream in = Resources.class.getResourceAsStream(file);
        if (in == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(reader);
        } catch (IOException e) {
            DebugLog.error(file + ": " + e);
        }
    }

    /**
     * リソースの名前。
     * @return 名前
     */
    public String getName() {
        return name;
    }

    /**
     * 文字列を引く。
     * @param key キー
     * @return 値。無いときは null
     */
    public String getString(String key) {
        if (key == null) {
            return null;
        }
        String value = values.getProperty(key);
        if (value == null && parent != null) {
            return parent.getString(key);
        }
        return value;
    }

    /**
     * 表示用の文字列を引く。
     * @param key キー
     * @return 値。無いときは null
     */
    public String getText(String key) {
        return getString(key);
    }

    /**
     * 値を引く。
     * @param key キー
     * @return 値。無いときは null
     */
    public String getValue(String key) {
        return getString(key);
    }

    /**
     * 値を引く。
     * @param key キー
     * @return 値。無いときは null
     */
    public String getProperty(String key) {
        return getString(key);
    }

    /**
     * 空白で区切られた値を配列で引く。
     * @param key キー
     * @return 値の配列。キーが無いときは null
     */
    public String[] getStringArray(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(value);
        String[] result = new String[tokenizer.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = tokenizer.nextToken();
        }
        return result;
    }

    /**
     * キーがあるかどうか。
     * @param key キー
     * @return あれば true
     */
    public boolean containsKey(String key) {
        return key != null && (values.containsKey(key) || (parent != null && parent.containsKey(key)));
    }

    /**
     * このリソース自身のすべてのキー (探す先のキーは含まない)。
     * @return キーのリスト
     */
    public List getKeys() {
        List keys = new ArrayList(values.stringPropertyNames());
        Collections.sort(keys);
        return keys;
    }
}
