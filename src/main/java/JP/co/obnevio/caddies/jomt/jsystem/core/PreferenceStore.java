/*
 * Keeps user preferences in a Properties table whose own entries come from the user's settings
 * file, layered over a shipped defaults table that is loaded once, so getProperty falls back to a
 * shipped value for any key the file lacks. Every typed setter funnels into setString, which
 * writes the entry and fires a property change named by the key. Colors are kept as a "#RRGGBB"
 * entry plus a hex alpha under the key with ".alpha" appended. save writes back only the entries
 * that differ from the shipped defaults.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 利用者の設定 (プリファレンス)。
 * <p>
 * 製品に同梱された既定値の上に、ユーザ設定ディレクトリの設定ファイルの値を重ねて持つ。
 * {@link #save()} は既定値と異なる値だけをそのファイルへ書き出すので、変更は再起動後も残る。
 * キーは {@code file.auto_save}, {@code basic.allow_multi_editor} のような形をしている。
 */
public class PreferenceStore extends Properties {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(PreferenceStore.class);

    /** 同梱の既定値のリソース名。 */
    public static final String DEFAULT_RESOURCE = "/JP/co/obnevio/caddies/jomt/jsystem/resources/DefaultPreferences.properties";

    /** ユーザ設定ディレクトリに置く設定ファイルの名前。 */
    public static final String FILE_NAME = "preferences.properties";

    private static final String ALPHA_SUFFIX = ".alpha";

    /**
     * Filled once by getShippedDefaults and then passed as the defaults table of each store the
     * constructors create.
     */
    private static Properties shippedDefaults;

    /** 読み書きする設定ファイル。null のときは保存しない。 */
    private final File file;

    /**
     * Replaced in clone, so a copy starts with no listeners and never fires to the original's
     * listeners.
     */
    private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * ユーザ設定ディレクトリの設定ファイルを使うストアを作る。
     */
    public PreferenceStore() {
        this(new File(SystemSettings.getUserSettingsDirectory(), FILE_NAME));
    }

    /**
     * 指定した設定ファイルを使うストアを作る。ファイルがあれば読み込む。
     * @param file 設定ファイル。null なら既定値だけを持ち、保存しない
     */
    public PreferenceStore(File file) {
        // Passing the shipped table as the Properties defaults makes lookups fall back to it. file
        // is set before load because load reads that field.
        super(getShippedDefaults());
        this.file = file;
        load();
    }

    /**
     * 同梱の既定値。
     * @return 既定値 (読み取り専用として扱う)
     */
    protected static synchronized Properties getShippedDefaults() {
        if (shippedDefaults == null) {
            Properties p = new Properties();
            InputStream in = PreferenceStore.class.getResourceAsStream(DEFAULT_RESOURCE);
            // A missing resource leaves the table empty. Any lookup the user file does not cover
            // then returns null, and the numeric getters return 0.
            if (in != null) {
                try {
                    p.load(in);
                } catch (IOException e) {
                    logger.error("error has occurred.", e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error("error has occurred.", e);
                    }
                }
            } else {
                logger.warn("default preferences not found: {}", DEFAULT_RESOURCE);
            }
            // Cached even when empty or only partly read after an IOException, so those cases are
            // not retried on later calls.
            shippedDefaults = p;
        }
        return shippedDefaults;
    }

    /**
     * 設定ファイル。
     * @return 設定ファイル。無いときは null
     */
    public File getFile() {
        return file;
    }

    /**
     * 設定ファイルの値を読み込む。ファイルが無いときは既定値だけになる。
     */
    public synchronized void load() {
        // A null file, or a path that is not a regular file, leaves the current entries untouched.
        if (file == null || !file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Properties.load adds and overwrites entries but never removes any. A reload
            // therefore merges the file over what is already held; values set only in memory
            // survive it.
            load(in);
        } catch (IOException e) {
            logger.error("error has occurred.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("error has occurred.", e);
                }
            }
        }
    }

    /**
     * 画面を作る前に設定ファイルの値を読み直す。
     */
    public void prepare() {
        load();
    }

    /**
     * 既定値と異なる値を設定ファイルへ書き出す。ディレクトリが無ければ作る。
     */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        // Only the store's own entries are visited, because keySet does not include the defaults
        // table, and an entry equal to its shipped value is dropped. Example: if file.auto_save
        // ships as true, setting true writes nothing for it, while setting false writes
        // file.auto_save=false.
        Properties changed = new Properties();
        for (Object k : keySet()) {
            String key = (String) k;
            String value = super.getProperty(key);
            if (value != null && !value.equals(defaults.getProperty(key))) {
                changed.setProperty(key, value);
            }
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the directory cannot be made, opening the stream below throws an IOException,
            // which is logged and ends the save.
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // The whole file is rewritten, so a key whose value was set back to its shipped value
            // disappears from the file.
            out = new FileOutputStream(file);
            changed.store(out, null);
        } catch (IOException e) {
            logger.error("error has occurred.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("error has occurred.", e);
                }
            }
        }
    }

    /**
     * 文字列の値。
     * @param key キー
     * @return 値。利用者の値も既定値も無いときは null
     */
    public String getString(String key) {
        return getProperty(key);
    }

    /**
     * 同梱の既定値。利用者が変えた値には影響されない。
     * @param key キー
     * @return 既定値。無いときは null
     */
    public String getDefaultValue(String key) {
        return defaults.getProperty(key);
    }

    /**
     * 論理値。"true" (大文字小文字は問わない) だけが true。
     * @param key キー
     * @return 値
     */
    public boolean getBoolean(String key) {
        // A missing key gives null, which parseBoolean treats as false, as it does any text other
        // than true.
        return Boolean.parseBoolean(getProperty(key));
    }

    /**
     * 整数値。値が無いか整数でないときは既定値を、それも使えないときは 0 を返す。
     * @param key キー
     * @return 値
     */
    public int getInt(String key) {
        try {
            // A missing key makes trim throw NullPointerException, and bad text throws
            // NumberFormatException. Both are RuntimeExceptions, so either one drops to the
            // shipped value. Example: a user value "abc" with shipped "5" returns 5, and " 12 "
            // returns 12.
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            try {
                return Integer.parseInt(getDefaultValue(key).trim());
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    /**
     * 実数値。値が無いか数でないときは既定値を、それも使えないときは 0 を返す。
     * @param key キー
     * @return 値
     */
    public double getDouble(String key) {
        try {
            // Uses the same fallback as getInt, and "1e3" parses to 1000.0.
            return Double.parseDouble(getProperty(key).trim());
        } catch (RuntimeException e) {
            try {
                return Double.parseDouble(getDefaultValue(key).trim());
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    /**
     * 値を設定し、変わったときはリスナに通知する。null は無視する。
     * @param key キー
     * @param value 値
     */
    public void setString(String key, String value) {
        if (value == null) {
            return;
        }
        // The old value includes the fallback to the shipped value. PropertyChangeSupport fires
        // nothing when old and new are equal and non-null, so setting the current value again
        // sends no event.
        String old = getProperty(key);
        // The entry is stored even when it equals the shipped value; save later leaves such
        // entries out.
        setProperty(key, value);
        changeSupport.firePropertyChange(key, old, value);
    }

    /**
     * 論理値を設定する。
     * @param key キー
     * @param value 値
     */
    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * 整数値を設定する。
     * @param key キー
     * @param value 値
     */
    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    /**
     * 実数値を設定する。
     * @param key キー
     * @param value 値
     */
    public void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    /**
     * 値の型を見て設定する。Boolean, Integer, Double, Color, String 以外と null は無視する。
     * @param key キー
     * @param value 値
     */
    public void setValue(String key, Object value) {
        // Only these exact types match, so a Float, a Long, any other object or null sets nothing.
        if (value instanceof Boolean) {
            setBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            setInt(key, ((Integer) value).intValue());
        } else if (value instanceof Double) {
            setDouble(key, ((Double) value).doubleValue());
        } else if (value instanceof Color) {
            setColor(key, (Color) value);
        } else if (value instanceof String) {
            setString(key, (String) value);
        }
    }

    /**
     * 値を設定し、呼び出し側が知っている以前の値とともにリスナに通知する。
     * @param key キー
     * @param oldValue 以前の値
     * @param newValue 新しい値
     */
    public void setValue(String key, String oldValue, String newValue) {
        // The stored value is not consulted. The event carries the caller's oldValue, so if it
        // equals newValue no event is sent.
        if (newValue == null) {
            return;
        }
        setProperty(key, newValue);
        changeSupport.firePropertyChange(key, oldValue, newValue);
    }

    /**
     * 色を "#RRGGBB" と、キー + ".alpha" の 16 進のアルファ値で設定する。null は無視する。
     * @param key キー
     * @param color 色
     */
    public void setColor(String key, Color color) {
        if (color == null) {
            return;
        }
        // Alpha is written before the color, so a listener reacting to the color key already finds
        // the new alpha. Example: Color(255, 128, 0, 64) stores "40" under key.alpha and "#FF8000"
        // under key.
        setString(key + ALPHA_SUFFIX, toHex(color.getAlpha()));
        setString(key, "#" + toHex(color.getRed()) + toHex(color.getGreen()) + toHex(color.getBlue()));
    }

    /**
     * 色を設定値の文字列 ("#RRGGBB" または "#RRGGBBAA") で設定する。
     * @param key キー
     * @param value 設定値の文字列
     */
    public void setColor(String key, String value) {
        if (value == null) {
            return;
        }
        // Only a nine-character "#RRGGBBAA" is split: "#ff800080" stores "80" as alpha and
        // "#FF8000" as color. Any other text is stored unchanged and leaves an earlier alpha in
        // place.
        if (value.startsWith("#") && value.length() == 9) {
            setString(key + ALPHA_SUFFIX, value.substring(7).toUpperCase());
            setString(key, value.substring(0, 7).toUpperCase());
        } else {
            setString(key, value);
        }
    }

    /**
     * 色の値。アルファはキー + ".alpha" (16 進 2 桁または 0〜1 の小数) から読み、無ければ不透明。
     * @param key キー
     * @return 色。値が無いか読めないときは null
     */
    public ColorValue getColorValue(String key) {
        Color color = readColor(key);
        return color != null ? new AwtColorValue(color) : null;
    }

    /**
     * ER のエンティティ型の色。"er.entity.type.name.N" が型名と一致する N の
     * "er.entity.type.color.N" を返す。
     * @param type エンティティ型の名前
     * @return 色。その型が無いときは null
     */
    public ColorValue getEntityTypeColor(String type) {
        if (type == null) {
            return null;
        }
        // Indices are scanned from 0 up to the first missing name, so names after a gap in the
        // numbering are never reached. The first matching index wins.
        for (int i = 0; getProperty("er.entity.type.name." + i) != null; i++) {
            if (type.equals(getProperty("er.entity.type.name." + i))) {
                return getColorValue("er.entity.type.color." + i);
            }
        }
        return null;
    }

    private Color readColor(String key) {
        String value = getProperty(key);
        if (value == null) {
            return null;
        }
        Color color;
        try {
            // Color.decode accepts forms such as "#FF8000", "0xFF8000" or decimal text and gives
            // an opaque color. Text it cannot parse makes the whole result null.
            color = Color.decode(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        int alpha = 255;
        String alphaString = getProperty(key + ALPHA_SUFFIX);
        if (alphaString != null) {
            try {
                // A dot marks a fraction of 255, truncated, so "0.5" gives 127. Otherwise the text
                // is read as hex, so "80" gives 128. Unparsable text falls back to opaque.
                if (alphaString.indexOf('.') >= 0) {
                    alpha = (int) (Float.parseFloat(alphaString) * 255);
                } else {
                    alpha = Integer.parseInt(alphaString.trim(), 16);
                }
            } catch (NumberFormatException e) {
                alpha = 255;
            }
            // Clamped to 0..255, so "1.5" (382) becomes 255, "1FF" (511) becomes 255 and "-0.2"
            // (-51) becomes 0.
            alpha = Math.max(0, Math.min(255, alpha));
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Pads to two uppercase hex digits for channel values 0 to 255, so 10 gives "0A" and 200 gives
     * "C8".
     */
    private static String toHex(int value) {
        String s = Integer.toHexString(value).toUpperCase();
        return s.length() == 1 ? "0" + s : s;
    }

    /**
     * 設定項目の表示名。リソースの キー + ".label" を引く。
     * @param key 設定のキー
     * @return 表示名。無いときはキーそのもの
     */
    public String getLabel(String key) {
        if (key == null) {
            return null;
        }
        // Labels come from the SystemSettings instance, not from this store.
        String label = SystemSettings.getInstance().getString(key + ".label");
        return label != null ? label : key;
    }

    /**
     * 関係線の既定の形 ("uml.class_diagram.line_shape.selected")。
     * @return 線の形
     */
    public String getLineShape() {
        return getString("uml.class_diagram.line_shape.selected");
    }

    /**
     * 図上の要素を変更するとき確認するかどうか。
     * @return 確認するなら true
     */
    public boolean isConfirmModelModification() {
        return getBoolean("basic.confirm_modifying_elements_on_diagram");
    }

    /**
     * 図上の要素を変更するとき確認するかどうかを設定する。
     * @param confirm 確認するなら true
     */
    public void setConfirmModelModification(boolean confirm) {
        setBoolean("basic.confirm_modifying_elements_on_diagram", confirm);
    }

    /**
     * 値の変更を通知するリスナを加える。イベントのプロパティ名はキー、ソースはこのストア。
     * @param listener リスナ
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * リスナを外す。
     * @param listener リスナ
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public synchronized Object clone() {
        PreferenceStore copy = (PreferenceStore) super.clone();
        // super.clone gives the copy its own entry table and the same file. With the new listener
        // support, changes to either store notify only that store's listeners.
        copy.changeSupport = new PropertyChangeSupport(copy);
        return copy;
    }
}
