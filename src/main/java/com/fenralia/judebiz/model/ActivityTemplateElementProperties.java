/*
 * Keeps an element template as flat properties: keys "element.N.*" for the N-th element, keys
 * prefixed by a stereotype profile ID for that profile's definition, and "element_num" for the
 * count. It loads from a plain file or from an entry inside a ZIP archive, and an instance loaded
 * from an archive never writes back. Element edits work in three steps: gather the keys under one
 * index prefix with the index rewritten, remove the old prefixes, then put the gathered map back.
 * Removing an element shifts every higher index down by one.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jutil.ZipUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 要素テンプレートのプロパティ情報。
 *
 */
public class ActivityTemplateElementProperties extends GolfProperties {
    private static final long	serialVersionUID	= -1913864267097904428L;
    private static final Logger	logger	= LoggerFactory
		    .getLogger(ActivityTemplateElementProperties.class);
    /**
     * Path passed to the constructor; reload and store(null) fall back to it.
     */
    private String fileName = null;
    /**
     * Set once load finds the path inside an archive; from then on store does nothing.
     */
    private boolean isZipped = false;

    /**
     * コンストラクタ
     * @param fileName プロパティファイルパス
     */
    public ActivityTemplateElementProperties(String fileName) {
        this.fileName = fileName;
        // A failing load is ignored, leaving the object empty but still holding fileName for a
        // later reload.
        try {
			this.load(fileName);
		} catch (Exception e) {
		}

    }
    
    /**
     * 指定されたパスからプロパティを読み込み
     * @param path プロパティファイルの絶対パス
     */
    public void load(String path) {
    	InputStream iStream = null;
    	ZipFile file = null;
    	try {
	       // ZIPアーカイブ内のパスの場合はアーカイブから読み込む
	       File zipFile = ZipUtilities.getArchiveFile(path);
	       // A non-null archive file means the path names an entry inside a ZIP; the entry name is
	       // taken from the same path.
	       if (zipFile != null) {
	    	   isZipped = true;
	    	   file = ZipUtilities.openZipFile(zipFile);
	    	   ZipEntry zipEntry = file.getEntry(ZipUtilities.getEntryName(path));
	    	   iStream = file.getInputStream(zipEntry);
	       } else {
	    	   iStream = new FileInputStream(path);
	       }
	       // Any failure to open or read is swallowed, so the caller cannot tell a missing file
	       // from an empty one.
	       this.load(iStream);
    	} catch (Exception e) {
    	} finally {
    		// Stream and archive are closed in separate try blocks so a failure closing one still
    		// lets the other close.
    		try {
    			if (iStream != null) {
    				iStream.close();
    			}
    		} catch (Exception e) {
    		}
    		try {
    			if (file != null) {
    				file.close();
    			}
    		} catch (Exception e) {
    		}
    	}
    }

    /**
     * 指定されたパスにプロパティを保存する。
     * @param path
     */
    public void store(String path) {
    	// Writing is refused for archive entries, so changes to such an instance stay in memory
    	// only.
    	if (isZipped) {
    		return;
    	}
    	String file = path;
    	// A null path writes back to the file the instance was built from.
    	if (file == null) {
			file= this.fileName;
		}
    	OutputStream oStream = null;
    	try {
    		logger.info("file: {}", file);
	        oStream = new FileOutputStream(file);
	        this.store(oStream, null);
	        oStream.close();
    	} catch (Exception e) {
    		logger.error("error has occurred", e);
		} finally {
			try {
				if (oStream != null) {
					oStream.close();
				}
			} catch (Exception e) {
			}
		}
    }
    public String getFileName() {
		return fileName;
	}
    public void setFileName(String fileName) {
		this.fileName = fileName;
	}

    public boolean isZipped() {
		return isZipped;
	}

   /**
     * 要素インデックス同士を交換する。
     * @param index1 交換する要素インデックス
     * @param index2 交換する要素インデックス
     */
    public void swapElementOrder(int index1, int index2) {
       // Both maps are read before anything is removed, since once index1's keys are removed they
       // could not be gathered for the swap. Example: element.1.name=A and element.2.name=B end as
       // element.1.name=B and element.2.name=A.
       Map originalMap = getElementInformation(index1, index2);
        Map tmpMap = getElementInformation(index2, index1);

        removeResources("element." + index1 + ".");
        removeResources("element." + index2 + ".");
        putAll(originalMap);
        putAll(tmpMap);
    }

    /**
     * 指定した要素プロパティのインデックスを変更する。
     */
    private void changeElementIndex(int original, int result) {
        // Keys under both indexes are removed before the moved keys are put, so keys of the
        // destination that the source lacks do not survive.
        Map map = getElementInformation(original, result);

        removeResources("element." + original + ".");
        removeResources("element." + result + ".");

        putAll(map);
    }

    /**
     * スレッドタイプが有効か否かを返します。
     * @param stereotypeProfileID スレッドタイプ
     * @return 有効な場合：true、無効の場合はfalseを返します。
     */
    private boolean isValidStereotypeProfileID(String stereotypeProfileID) {
        if (stereotypeProfileID != null && stereotypeProfileID.length() > 0) {
            return true;
        } else {
			return false;
		}
    }
    
    /**
     * Appends the listed elements to the end of the target, after its current element_num, then
     * removes them from this instance. Elements without a profile ID are not copied but are still
     * removed in the second loop. A profile's definition is gathered before it may be deleted
     * here, and is deleted only when this element is its last referer.
     */
    public void moveElement(List indexes, ActivityTemplateElementProperties templateElementProps) {
        int index = templateElementProps.getElementNum();
        for (Iterator iter = indexes.iterator(); iter.hasNext();) {
            // 自分のindex
			int myIndex = ((Integer) iter.next()).intValue();
            // theProfileID
			String myProfile = getStereotypeProfile(myIndex);
			if (!isValidStereotypeProfileID(myProfile)) {
				continue;
			}
			// Target indexes continue from the target's count, e.g. a target holding 3 elements
			// receives the first copied element as 4; element_num is updated per element.
			index++;
			// elementの情報
			Map info = getElementInformation(myIndex, index);
			templateElementProps.putAll(info);
			
			templateElementProps.setElementNum(index);
			// thread定義
			Map map = getStereotypeDefinitionInformation(myProfile);
		    // 自分からスレッド定義を削除
			if (getStereotypeProfileRefererNum(myProfile) == 1) {
				removeResources(myProfile + ".");
			}
			// コピー先に追加
			templateElementProps.putAll(map);
		}
        // Reverses the caller's list in place; for an ascending list this removes higher indexes
        // first, so one removal does not shift the indexes still to be removed.
        Collections.reverse(indexes);
        for (Iterator iter = indexes.iterator(); iter.hasNext();) {
			Integer element = (Integer) iter.next();
			removeElement(element.intValue());
		}
    }

    /**
     * 指定したインデックスの要素にElementNameを付ける。
     * @param index
     */
    public void setElementName(int index) {
        String key = "element." + index + ".name";
        String value = (String)get(key);
        if (value != null) {
            put("element." + index + ".name", value);
        }
    }

    /**
     * 可変要素テンプレートを除去する。
     * 
     * @param index 当該要素テンプレートのインデックス
     */
    public void removeElement(int index) {
        // 自分のプロファイルIDを取得する
        String theProfileID = getStereotypeProfile(index);

        // 当該スレッドが1つのとき(自分しか利用されていないとき)は
        // スレッド定義も削除する
        if (isValidStereotypeProfileID(theProfileID)
                && getStereotypeProfileRefererNum(theProfileID) == 1) {
            // スレッドプロファイル削除
            removeResources(theProfileID + ".");
        }

        // 自分の情報を除去する
        removeResources("element." + index + ".");

        // インデックスを一つずつ繰り下げる
        for (int i = index; i < getElementNum(); i++) {
            // getElementNum still gives the old count here, so for count 3 and index 2 the loop
            // runs once, turning element.3.* into element.2.*; the count drops only afterwards.
            changeElementIndex(i + 1, i);
        }

        setElementNum(getElementNum() - 1);
    }

    /**
     * 指定したプロファイルIDが参照されている回数(インデックス上不整合データも含む)
     * @param profileID
     * @return 参照されている回数
     */
    private int getStereotypeProfileRefererNum(String profileID) {
        // Counts every index from 1 to element_num whose stereotype_profile equals the ID; the ID
        // must be non-null, and callers check this first.
        int counter = 0;
        int num = getElementNum();
        for (int i = 1; i <= num; i++) {
            if (profileID.equals(getStereotypeProfile(i))) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * 指定したprefixで始まるresourceを除去する。
     * @param prefix
     */
    private void removeResources(String prefix) {
        // Matching keys are collected first and removed afterwards, so the map is not changed
        // while its key set is being iterated.
        List list = new ArrayList();
        Set keys = this.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.startsWith(prefix)) {
                list.add(key);
            }
        }
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            remove(key);
        }
    }

    /**
     * 指定したインデックスのプロファイルIDを取得する。
     * @param index
     * @return プロファイルID
     */
    private String getStereotypeProfile(int index) {
        return (String) get("element." + index + ".stereotype_profile");
    }

    /**
     * 指定したインデックスの要素情報を、インデックスを置き換えて取得する。
     * @param original 取得元のインデックス
     * @param result 置き換え後のインデックス
     * @return 要素情報のマップ
     */
    public Map getElementInformation(int original, int result) {
        Map map = new HashMap();
        Set keys = this.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            // The trailing dot keeps index 1 from also matching keys of index 10 or 11.
            if (key.startsWith("element." + original + ".")) {
                map.put(key.replaceFirst("element." + original, "element."
                        + result), get(key));
            }
        }
        return map;
    }

    /**
     * 指定したスレッドタイプの定義情報を取得する。
     * @param stereoTypeProfileID
     * @return 定義情報のマップ
     */
    private Map getStereotypeDefinitionInformation(String stereoTypeProfileID) {
        Map map = new HashMap();
        Set keys = this.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.startsWith(stereoTypeProfileID + ".")) {
                map.put(key, get(key));
            }
        }
        return map;
    }

    /**
     * 要素テンプレートのプロパティ情報をロードする。
     */
    public void reload() {
        // Without a stored file name nothing is reloaded.
        if (fileName != null) {
            load(fileName);
        }
    }

    /**
     * template_nameを返す。
     * 
     * @return template_name
     */
    public String getTemplateName() {
        return getString("template_name");
    }
    
    public int getElementNum() {
		return getInt("element_num");
	}

    /**
     * プロパティファイルの要素テンプレートの名称を設定する。
     * @param value 名称
     */
    public void setTemplateName(String value) {
        put("template_name", value);
	}

    public void setElementNum(int i) {
    	// The count is stored as a string, like the other property values.
    	put("element_num", String.valueOf(i));
	}
}
