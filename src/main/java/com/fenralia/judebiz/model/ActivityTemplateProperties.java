/*
 * Holds the application-wide template list as one shared instance: "template_num" and, for each
 * index from 1, a "template.N.file" path and a "template.N.enable" flag. The instance reads its
 * file from the user settings directory, choosing the file name by edition, and any key missing
 * from that file falls back to a bundled resource. Removal and reordering rewrite the indexed keys
 * in place, and store writes everything back to the same file. A static cache also hands out one
 * TemplateStencilProperties per template file name.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/** 
 * テンプレート設定に対するプロパティ情報クラス。
 *
 */
public class ActivityTemplateProperties extends GolfProperties {

    private static final long serialVersionUID = 6252703689698868659L;
    
    // デフォルト値格納リソースファイルパス
    private static final String DEFAULT_RESOURCE_FILEPATH = 
    		"com.fenralia.judebiz.resource.ActivityTemplate";
    
    // デフォルト値格納リソース
    private ResourceBundle defaultResourceBundle;
    
    /**
     * Declared before instance so it is still false when the static initializer builds instance;
     * set only after a file has been read through.
     */
    public static boolean hasLoaded = false;
    
    /**
     * Built during class initialization; reLoad replaces it, so callers holding the old reference
     * keep the old data.
     */
    private static ActivityTemplateProperties instance = new ActivityTemplateProperties();
    /**
     * Kept across reLoad calls and never pruned, so a file name always maps to the first object
     * built for it.
     */
    private static Map stencilProperties = new HashMap();
    protected String fileName = null;

    /**
     * コンストラクター
     */
    private ActivityTemplateProperties() {
    	// Settings are initialized first because the edition and the user settings directory both
    	// come from them.
    	SystemSettings.initialize();
        // デフォルト値格納リソース初期化
		defaultResourceBundle = ResourceBundle.getBundle(DEFAULT_RESOURCE_FILEPATH);
	    if (SystemSettings.getEdition().equals("P")) {
	        fileName = getLocation() + File.separator + 
	        	"ActivityTemplatePropP.properties";
	    } else {
		    fileName = getLocation() + File.separator + 
		    	"ActivityTemplateProp.properties";
		}

	    // Skipped when a load already succeeded; reLoad clears the flag first, so each rebuild
	    // reads the file again.
	    if (!hasLoaded) {
		    this.load(fileName);
	    }
	}

    /**
     * ReLoad
     */
    public static void reLoad() {
        hasLoaded = false;
        instance = new ActivityTemplateProperties();
    }
    
    /**
     * インスタンスを取得する。
     * @return 設定ファイルモデル
     */
    public static ActivityTemplateProperties getInstance() {
        return instance;
    }

    /**
     * 指定されたパスからプロパティを読み込み
     * 
     * @param path プロパティファイルの絶対パス
     */
    public void load(String path) {
    	InputStream iStream = null;
    	try {
	       iStream = new FileInputStream(path);
	       this.load(iStream);
	       iStream.close();
	       // Reached only after a full read; a missing or unreadable file leaves hasLoaded false
	       // and every value coming from the resource bundle.
	       hasLoaded = true;
    	} catch (Exception e) {
    	} finally {
    		if (iStream != null) {
    			try {
    				iStream.close();
    			} catch (Exception e) {
    			}
    		}
    	}
    }

    /**
     * ＜概要＞ActivityTemplateプロパティファイルのフル パスを返します。
     * @return フルパス
     */
    private String getLocation() {
        return SystemSettings.getUserSettingsDirectory();
    }

    /**
     * 指定されたパスにプロパティを保存する
     */
    public void store() {
    	OutputStream oStream = null;
    	try {
	        oStream = new FileOutputStream(fileName);
	        this.store(oStream, null);
	        oStream.close();
    	} catch (Exception e) {
		} finally {
			if (oStream != null) {
				try {
					oStream.close();
				} catch (Exception e) {
				}
			}
		}
    }

    /**
     * デフォルト値からキーに対する値を取得する。
     * @param key キー
     * @return デフォルト値
     */
    public String getDefaultString(String key) {
    	return getDefaultValue(key);
    }

    /**
     * デフォルト値からキーに対する値を取得する。
     * @param key キー
     * @return デフォルト値
     */
    public int getDefaultInt(String key) {
        return parseInt(getDefaultValue(key));
    }

    /**
     * デフォルト値からキーに対する値を取得する。
     * 失敗したときは指定されたデフォルト値をかえす。
     * @param key キー
     * @param defaultValue デフォルト値
     * @return 失敗したときは指定されたデフォルト値
     */
    public int getDefaultIntWithDefault(String key, int defaultValue) {
        return parseIntWithDefault(getDefaultValue(key), defaultValue);
    }

    /**
     * 文字列をintに変換する。
     * 
     * @param value 文字列
     * @param defaultValue 変換に失敗したときに返す値
     * @return 成功時は変換した値、失敗時はdefaultValue
     */
    private int parseIntWithDefault(String value, int defaultValue) {
        // Any parse failure, including a null value, yields the caller's default; e.g. "abc" with
        // default 5 gives 5.
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * デフォルト値からキーに対する値を取得する。
     * @param key キー
     * @return デフォルト値
     */
    public boolean getDefaultBoolean(String key) {
        return toBoolean(getDefaultValue(key));
    }

    /**
     * デフォルト値からキーに対する値を取得する。
     * @param key キー
     * @return デフォルト値
     */
    public String getDefaultValue(String key) {
    	// プロパティファイルに存在したらその値を取得、
    	// 存在していなかったらデフォルト値格納リソースから取得
    	String value = null, store = getString(key);
    	if (store != null) {
    		value = store;
    	} else {
    		// ResourceBundle.getString throws MissingResourceException when the key is absent
    		// there too, so unknown keys fail instead of returning null.
    		value = defaultResourceBundle.getString(key);
    	}
    	return value;
    }

    /**
     * 指定したインデックス同士のelementをコピーする。
     * 
     * @param org コピー元要素テンプレートのインデックス
     * @param dest コピー先要素テンプレートのインデックス
     */
    private void copy(int org, int dest) {
        // ファイルパス
        put("template." + dest + ".file", getString("template." + org + ".file"));
        // 有効フラグ
        put("template." + dest + ".enable", getString("template." + org + ".enable"));
    }

    /**
     * 可変要素テンプレートを除去する。
     * 
     * @param index 当該要素テンプレートのインデックス
     */
    public void removeElement(int index) {
        // インデックスを一つずつ繰り下げる
        for (int i = index; i < getTemplateNumber(); i++) {
            // Each later entry moves down one place. Example: with 3 templates and index 1,
            // entries 2 and 3 move to 1 and 2, entry 3 is removed and template_num becomes 2;
            // template_num is reread each pass but changes only at the end.
            copy(i + 1, i);
        }
        remove("template." + getTemplateNumber() + ".file");
        remove("template." + getTemplateNumber() + ".enable");

        put("template_num", String.valueOf(getTemplateNumber() - 1));
    }

    /**
     * デフォルトテンプレート数を取得する。
     * 
     * @return デフォルトテンプレート数
     */
    public int getDefaultTemplateNumber() {
	    return getDefaultInt("default_template_num");
	}

    /**
     * テンプレート数を取得する。
     * 
     * @return テンプレート数
     */
    public int getTemplateNumber() {
	    // Read through the default lookup, so a file without template_num uses the bundled value.
	    return getDefaultInt("template_num");
	}
    
    /**
     * テンプレート数に値をセットする。
     * 
     * @param num テンプレート数値
     */
    public void setTemplateNumber(int num) {
		setInt("template_num", num);
	}

    /**
     * デフォルトテンプレートのファイルパスを取得する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @return ファイルパスを示す文字列
     */
    public String getDefaultTemplatePath(int index) {
    	return defaultResourceBundle.getString("default_template." + index + ".file");
    }

    /**
     * デフォルトテンプレートの有効フラグ状態を判定する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @return 有効な場合true
     */
    public boolean isDefaultTemplateEnable(int index) {
    	// Only the text "true", in any letter case, counts as enabled; every other text is
    	// disabled.
    	return Boolean.valueOf(
    			defaultResourceBundle.getString("default_template." + index + ".enable")).booleanValue();
	}

    /**
     * ユーザ定義テンプレートのファイルパスを取得する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @return ファイルパスを示す文字列
     */
    public String getTemplatePath(int index) {
	    return getString("template." + index + ".file");
	}
    
    /**
     * テンプレートファイルパスを設定する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @param path ファイルパス
     */
    public void setTemplatePath(int index, String path) {
		setString("template." + index + ".file", path);
	}

    /**
     * ユーザ定義テンプレートの有効フラグ状態を判定する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @return 有効な場合true
     */
    public boolean isTemplateEnable(int index) {
    	// Only the text "true", in any letter case, counts as enabled.
    	return Boolean.valueOf(getString("template." + index + ".enable")).booleanValue();
	}

    /**
     * 当該要素プロパティを有効化する。
     * 
     * @param index 当該要素テンプレートのインデックス
     * @param enable ファイルの有効無効
     */
    public void setTemplateEnable(int index, boolean enable) {
		setBoolean("template." + index + ".enable", enable);
	}

    /**
     * 各要素プロパティの順序を入れ替える。
     * 
     * @param elements 対象要素
     */
    public void upElementOrder(List elements) {
        // The utility yields a map whose keys are source indexes and values destination indexes,
        // which is how moveOrder reads it.
        moveOrder(JomtUtilities2.getBackwardedOrderMap(elements));
    }

    /**
     * 各要素プロパティの順序を入れ替える。
     * 
     * @param elements 対象要素
     */
    public void downElementOrder(List elements) {
        moveOrder(JomtUtilities2.getForwardedOrderMap(elements));
    }

    /**
     * 各要素プロパティの順序を移動させる。
     * 
     * @param orderMap ファイル順序情報
     */
    private void moveOrder(Map orderMap) {
        // All moved entries are gathered into a separate map before anything is written, so a
        // destination overwritten by one move is still read with its old value as the source of
        // another. Indexes not in the map keep their entries.
        Map map = new HashMap();
        for (Iterator iter = orderMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            map.putAll(getCopiedElement((Integer)entry.getKey(),
                        (Integer)entry.getValue()));
        }
        putAll(map);
    }

    /**
     * 当該要素プロパティを取得する。
     * 
     * @param org 当該要素インデックス
     * @param dest 移動後インデックス
     * @return Map 変数のマップ
     */
    private Map getCopiedElement(int org, int dest) {
        Map map = new HashMap();
        map.put("template." + dest + ".file", get("template." + org + ".file"));
        map.put("template." + dest + ".enable", get("template." + org + ".enable"));
        return map;
    }
    
    /**
     * 可変要素テンプレートを除去する。
     * @param page 当該要素テンプレート
     */
    public void removeElement(TemplateStencilProperties page) {
    	int index = getIndex(page);
    	// A template whose file path is not listed gives index 0, and nothing is removed.
    	if (index == 0) {
			return;
		}
        // インデックスを一つずつ繰り下げる
        for (int i = index; i < getTemplateNumber(); i++) {
            copy(i + 1, i);
        }
        // 最終要素を削除
        remove("template." + getTemplateNumber() + ".file");
        remove("template." + getTemplateNumber() + ".enable");

        put("template_num", String.valueOf(getTemplateNumber() - 1));
	}

    /**
     * 可変要素テンプレートのインデックスを検出する。
     * @param page 当該要素テンプレート
     * @return インデックス、見つからない場合は0
     */
    private int getIndex(TemplateStencilProperties page) {
        for (int i = 1; i <= getTemplateNumber(); i++) {
            String fileName = (String)get("template." + i + ".file");
            // Matching is by exact file path against each listed template from 1 to template_num;
            // the first match wins.
            if (page.getTemplateFilePath().equals(fileName)) {
                return i;
			}
		}
		return 0;
	}

    /**
     * テンプレートのプロパティ情報を取得する。
     * @param fileName テンプレートのファイル名
     * @param b 生成時にテンプレートへ渡すフラグ
     * @return TemplateStencilProperties テンプレート
     */
	public static TemplateStencilProperties getTemplateStencilProperties(String fileName, boolean b) {
		// The flag b takes effect only when the first object for a file name is built; later calls
		// return the cached object whatever b is.
		if (stencilProperties.containsKey(fileName)) {
			return (TemplateStencilProperties) stencilProperties.get(fileName);
		} else {
			TemplateStencilProperties prop = new TemplateStencilProperties(fileName, b);
			stencilProperties.put(fileName, prop);
			return prop;
		}
	}
}
