/*
 * Abstract base for table property sets in which each column or group is described by keys formed
 * from its id plus a suffix, such as ".data_type" or ".editable". Accessors read the value through
 * getValue and convert it; isMandatory and the array accessors give false or an empty array when
 * nothing is set. Subclasses fill the properties from a Template through update.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.golf.util.StringArrayUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Template;

import java.util.Iterator;
import java.util.List;

import unnamed.BaseTableProperty;

public abstract class CommonTableProperty extends BaseTableProperty {

    private static final long	serialVersionUID	= -8158719408584134675L;
    public final static String SUFFIX_LABEL = ".column_header_name";
    public final static String SUFFIX_MANDATORY = ".mandatory";


    abstract void update(Template template);

    protected String getAllItemString(List itemList) {
	    // Each item is followed by one space, so ["a", "b"] gives "a b " with a trailing space,
	    // and an empty list gives an empty string.
	    StringBuilder sb = new StringBuilder();
	    for (Iterator i = itemList.iterator(); i.hasNext();) {
		    sb.append((String) i.next());
		    sb.append(" ");
	    }
	    return sb.toString();
	}

    protected String[] getSubKeys(String key) {
	    String[] subKeys = new String[] {};
	    String keyString = getValue(key);
	    // An absent key yields an empty array, never null.
	    if (keyString != null) {
		    subKeys = StringArrayUtil.split(keyString);
	    }
	    return subKeys;
	}

    /**
     * プロパティとして、ユニークか否かを返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return keyの設定が存在したらfalse
     */
    public boolean isUnique(String key){
        // Only whether the ".key" entry exists matters; any value, even "false", makes the key
        // non-unique.
        String sortFlag = getValue(key + ".key");
        if(sortFlag == null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * プロパティから、インデックスを返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return インデックス
     */
    public String getElementIndex(String key){
        return getValue(key + ".element_index");
    }

    /**
     * プロパティから、データ型を返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return データ型
     */
    @Override
    public String getDataType(String key){
        return getValue(key + ".data_type");
    }

    /**
     * プロパティから、データの選択肢を返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return データの選択肢
     */
    public String getChoiceItems(String key){
        return getValue(key + ".choice_items");
    }

    /**
     * プロパティから、編集可否を返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return 編集可否
     */
    @Override
    public boolean isEditable(String key){
        return toBoolean(getValue(key + ".editable"));
    }

    /**
     * プロパティから、カラムを縦書きにするか否かを返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return カラムを縦書きにするか否か。
     */
    public boolean isShowVertical(String key){
        String isVertical= getValue(key + ".is_show_vertical_name");
        return toBoolean(isVertical);
    }

    /**
     * プロパティから、必須項目かを返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return 必須項目か否か
     */
    public boolean isMandatory(String key){
        // An absent ".mandatory" entry is treated as "false".
        return toBoolean(
            getValue(key + SUFFIX_MANDATORY) == null 
          ? "false" : getValue(key + SUFFIX_MANDATORY));
    }

    /**
     * プロパティから、BOやUPなどのアイテム(オブジェクト)を返す。
     * @param key プロパティに設定されているBOやUPや列のid(group,settings)
     * @return アイテムの配列、取得できない場合は空の配列
     */
    public String[] getItems(String key){
        // Any exception from the lookup or split, such as for a missing group entry, yields an
        // empty array.
        try {
            return StringArrayUtil.split(getValue(key + ".group"));
        } catch (Exception e) {
            return new String[] {};
        }
    }

}
