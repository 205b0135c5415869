/*
 * Reads per-language stereotype and tag definitions from four resource bundles and answers lookups
 * on them. The lazily created single instance loads all four bundles in its constructor.
 * loadBundle parses each one into two maps, keyed by the ids listed under the bundle's
 * "stereotypes" and "tags" keys. While loading, the currentBundle field says which bundle
 * getBundleString and hasBundleKey read from. Every query picks its map by one of the language
 * names "java", "c_sharp", "c_plus" or "idl".
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 各言語のステレオタイプ、タグ定義情報を保持するクラスです。<br>
 * 
 * 言語は
 * 「java」「c_sharp」「c_plus」「idl」
 * のみをサポートします。<br>
 */
public class ProfileDefinitions{
	private static ProfileDefinitions instance;
	private ResourceBundle javaBundle;
	private ResourceBundle csharpBundle;
	private ResourceBundle cplusBundle;
	private ResourceBundle idlBundle;
	private ResourceBundle currentBundle;
	/**
	 * These map keys are the ids from the comma-separated lists, not the definitions' name values.
	 * getStereotypeDetails and getTagDetails look up by those ids.
	 */
	private Map javaStereotypes = new HashMap();
	private Map javaTags = new HashMap();
	private Map csharpStereotypes = new HashMap();
	private Map csharpTags = new HashMap();
	private Map cplusStereotypes = new HashMap();
	private Map cplusTags = new HashMap();
	private Map idlStereotypes = new HashMap();
	private Map idlTags = new HashMap();

	/**
	 * 各言語のリソースファイルを読み込みます。
	 */
	private ProfileDefinitions(){
		javaBundle = ResourceBundle.getBundle("JP.co.obnevio.caddies.jomt.resource.jude_customproperty_def_java");
		csharpBundle = ResourceBundle.getBundle("JP.co.obnevio.caddies.jomt.resource.jude_customproperty_def_c_sharp");
		cplusBundle = ResourceBundle.getBundle("JP.co.obnevio.caddies.jomt.resource.jude_customproperty_def_c_plus");
		idlBundle = ResourceBundle.getBundle("JP.co.obnevio.caddies.jomt.resource.jude_customproperty_def_idl");

		// The four bundle fields must be assigned before loading, because loadBundle picks the
		// target maps by comparing the bundle with them by identity.
		loadBundle(javaBundle);
		loadBundle(csharpBundle);
		loadBundle(cplusBundle);
		loadBundle(idlBundle);
	}

	/**
	 * シングルトンインスタンス取得メソッドです。
	 * 
	 * @return シングルトンインスタンス
	 */
	public static ProfileDefinitions getInstance(){
		// Created on the first call and reused afterwards; there is no synchronization.
		if(instance == null){
			instance = new ProfileDefinitions();
		}

		return instance;
	}

	/**
	 * 指定された言語のステレオタイプ一覧をコンマ区切り文字列と
	 * して取得します。
	 * 
	 * @param type
	 *            「java」「c_sharp」「c_plus」「idl」
	 *            のいずれか。
	 * 
	 * @return ステレオタイプ一覧。それ以外の言語の場合はnull
	 */
	public String getStereotypeNames(String type){
		// Returns the raw comma-separated value from the bundle, without splitting or trimming.
		if("java".equals(type)){
			return javaBundle.getString("stereotypes");
		} else if("c_sharp".equals(type)){
			return csharpBundle.getString("stereotypes");
		} else if("c_plus".equals(type)){
			return cplusBundle.getString("stereotypes");
		} else if("idl".equals(type)){
			return idlBundle.getString("stereotypes");
		}

		return null;
	}

	/**
	 * 指定された言語のタグ定義名一覧をコンマ区切り文字列と
	 * して取得します。
	 * 
	 * @param type
	 *            「java」「c_sharp」「c_plus」「idl」
	 *            のいずれか。
	 * 
	 * @return タグ定義名一覧。それ以外の言語の場合はnull
	 */
	public String getTagNames(String type){
		if("java".equals(type)){
			return javaBundle.getString("tags");
		} else if("c_sharp".equals(type)){
			return csharpBundle.getString("tags");
		} else if("c_plus".equals(type)){
			return cplusBundle.getString("tags");
		} else if("idl".equals(type)){
			return idlBundle.getString("tags");
		}

		return null;
	}

	/**
	 * 指定した言語のステレオタイプ詳細を改行区切り文字列で取得します。
	 * 
	 * @param name
	 *            ステレオタイプ名
	 * @param type
	 *            言語
	 * 
	 * @return ステレオタイプ詳細
	 */
	public String getStereotypeDetails(String name, String type) {
		StereotypeDefinition2 def = null;
		if("java".equals(type)){
			def = (StereotypeDefinition2) javaStereotypes.get(name);
		} else if("c_sharp".equals(type)){
			def = (StereotypeDefinition2) csharpStereotypes.get(name);
		} else if("c_plus".equals(type)){
			def = (StereotypeDefinition2) cplusStereotypes.get(name);
		} else if("idl".equals(type)){
			def = (StereotypeDefinition2) idlStereotypes.get(name);
		}

		if(def == null){
			return null;
		}

		// Fields are joined with "\r\n", for example "name=X\r\ntarget=Y\r\n...label=Z". A null
		// field appears as the text "null".
		return "name=" + def.getName() + "\r\n" + "target=" + def.getTarget()
				+ "\r\n" + "visibility=" + def.getVisibility() + "\r\n"
				+ "required=" + def.getRequired() + "\r\n" + "tags="
				+ def.getTags() + "\r\n" + "label=" + def.getLabel();
	}

	/**
	 * 指定した言語のタグ詳細を改行区切り文字列で取得します。
	 * 
	 * @param name
	 *            タグ名
	 * @param type
	 *            言語
	 * 
	 * @return タグ詳細
	 */
	public String getTagDetails(String name, String type){
		TagDefinition def = null;
		if("java".equals(type)){
			def = (TagDefinition) javaTags.get(name);
		} else if("c_sharp".equals(type)){
			def = (TagDefinition) csharpTags.get(name);
		} else if("c_plus".equals(type)){
			def = (TagDefinition) cplusTags.get(name);
		} else if("idl".equals(type)){
			def = (TagDefinition) idlTags.get(name);
		}

		if(def == null){
			return null;
		}

		// A tag without omit still ends with "\r\n", because getOmitDetail then adds an empty
		// string.
		return "name=" + def.getName() + "\r\n" + "target=" + def.getTarget()
				+ "\r\n" + "stereotype=" + def.getStereotype() + "\r\n" + "defaultvalue="
				+ def.getDefaultValue() + "\r\n" + "definition=" + def.getDefinition() + "\r\n"
				+ "type=" + def.getType() + "\r\n" + "label=" + def.getLabel() + "\r\n"
				+ getOmitDetail(def);
	}

	/**
	 * omitがないばあい空文字列を返し、存在する場合付加する
	 */
	private String getOmitDetail(TagDefinition def){
		if(def.getOmit() == null){
			return "";
		}
		return "omit=" + def.getOmit();
	}

	/**
	 * 指定された言語で、指定要素の必須または任意のステレオタイプ名の一覧を取得します。
	 * 
	 * @param element
	 *            対象となる要素
	 * @param required
	 *            true:必須ステレオタイプ / false:任意ステレオタイプ
	 * @param type
	 *            言語
	 * 
	 * @return ステレオタイプ名の一覧
	 */
	public List getRequiredStereotypes(UModelElement element, boolean required,
			String type){
		// Maps the element to its type string with ProfileUtilities, then filters that language's
		// stereotypes by the required flag.
		String target = ProfileUtilities.getType(element);

		return findRequiredStereotypesOfType(target, required, type);
	}

	/**
	 * 要素ごとのステレオタイプ名の一覧を取得します。<br>
	 * 同一の要素種類についてはすべて同じ一覧を返します。
	 * 
	 * @param element
	 *            対象となる要素
	 * @param type
	 *            言語
	 * 
	 * @return 要素ごとのステレオタイプ名の一覧
	 */
	public List getStereotypesForElement(UModelElement element, String type){
		return findStereotypesForType(ProfileUtilities.getType(element), type);
	}

	/**
	 * 要素ごとのタグ定義一覧を取得します。<br>
	 * 各タグ定義の文字列は "定義名=デフォルト値"の形式です。<br>
	 * 
	 */
	public List getTagDefinitions(UElement element, String type,
			boolean excludeOmit){
		// Elements that are not UModelElement always get an empty list.
		if(element instanceof UModelElement){
			return findTagsForType(ProfileUtilities.getType((UModelElement) element), type,
					excludeOmit);
		}

		return new ArrayList(); // 何も返さない
	}

	/**
	 * 要素ごとのタグ定義一覧中の定義名のみを取得します。<br>
	 * 
	 */
	public List getTagNamesFor(UElement element, String type, boolean False){
		// The argument is passed on as excludeOmit.
		List names = getTagDefinitions(element, type, False);
		List results = new ArrayList();

		for(Iterator names_i = names.iterator(); names_i.hasNext();){
			String name = (String) names_i.next();
			// Keeps the text before the first "=", so "final=false" gives "final". The default
			// value never contains the name.
			String[] buf = name.split("=");
			results.add(buf[0]);
		}

		return results;
	}

	/**
	 * 要素の種類を指定して、その要素に定義されているタグを取得します。<br>
	 * 
	 * @param type
	 *            言語
	 */
	private List findTagsForType(String target, String type,
			boolean excludeOmit){
		List results = new ArrayList();
		Collection col = null;
		if("java".equals(type)){
			col = javaTags.values();
		} else if("c_sharp".equals(type)){
			col = csharpTags.values();
		} else if("c_plus".equals(type)){
			col = cplusTags.values();
		} else if("idl".equals(type)){
			col = idlTags.values();
		}

		// type must be one of the four language names, because otherwise col stays null and
		// iterator() throws NullPointerException. The same holds for the two stereotype finders
		// below.
		for(Iterator col_i = col.iterator(); col_i.hasNext();){
			TagDefinition def = (TagDefinition) col_i.next();

			// excludeエントリ
			if(excludeOmit){
				// Only an omit value of exactly "true" is skipped; tags with no omit key (null)
				// are kept.
				if("true".equals(def.getOmit())){
					continue;
				}
			}

			// ターゲット
			String definedTarget = def.getTarget();
			// This is a substring test on the whole target string. For example, "Class,Interface"
			// matches the type "Interface", and it also matches any type that appears inside one
			// of its entries.
			if(definedTarget.indexOf(target) > -1){
				String defName = def.getName();
				String defDefaultValue = def.getDefaultValue();

				results.add(defName + "=" + defDefaultValue);
			}
		}

		return results;
	}

	/**
	 * 要素の種類を指定して、その要素の有しているステレオタイプ名の
	 * 一覧を取得します。
	 * 
	 * @param type
	 *            要素の種類
	 */
	private List findStereotypesForType(String type, String language){
		List names = new ArrayList();
		Collection col = null;
		if("java".equals(language)){
			col = javaStereotypes.values();
		} else if("c_sharp".equals(language)){
			col = csharpStereotypes.values();
		} else if("c_plus".equals(language)){
			col = cplusStereotypes.values();
		} else if("idl".equals(language)){
			col = idlStereotypes.values();
		}

		for(Iterator col_i = col.iterator(); col_i.hasNext();){
			StereotypeDefinition2 def = (StereotypeDefinition2) col_i.next();

			// targetsType runs a substring test against each comma-separated target.
			if(def.targetsType(type)){
				String name = def.getName();

				names.add(name);
			}
		}

		return names;
	}

	/**
	 * 要素の種類を指定して、その要素の必須または任意のステレオタイプ名を
	 * 一覧で返します。
	 * 
	 * @param type
	 *            言語
	 */
	private List findRequiredStereotypesOfType(String target, boolean required,
			String type){
		List results = new ArrayList();
		Collection col = null;
		if("java".equals(type)){
			col = javaStereotypes.values();
		} else if("c_sharp".equals(type)){
			col = csharpStereotypes.values();
		} else if("c_plus".equals(type)){
			col = cplusStereotypes.values();
		} else if("idl".equals(type)){
			col = idlStereotypes.values();
		}

		for(Iterator col_i = col.iterator(); col_i.hasNext();){
			StereotypeDefinition2 def = (StereotypeDefinition2) col_i.next();

			if(def.targetsType(target)){
				String name = def.getName();
				String val = def.getRequired();

				// Compared with "true" or "false" exactly, so a bundle value like "TRUE" matches
				// neither choice.
				if(val.equals(Boolean.valueOf(required).toString())){
					results.add(name);
				}
			}
		}

		return results;
	}

	/**
	 * 指定されたリソースバンドルから、カスタムプロパティ定義情報を取得します。
	 * @param bundle リソースバンドル
	 */
	private void loadBundle(ResourceBundle bundle){
		// Must be set before the getBundleString calls below, which read from this field. After
		// construction it is left pointing at the idl bundle.
		currentBundle = bundle;

		// ステレオタイプ
		StereotypeDefinition2 stereoDef;
		String stereoCombinedKeys = getBundleString("stereotypes");
		// Ids are neither trimmed nor filtered here, so each listed id needs all six
		// "stereotype.<id>.*" keys. ResourceBundle.getString throws MissingResourceException for a
		// missing key, which makes the constructor fail.
		String[] buf = stereoCombinedKeys.split(",");
		for(int j = 0; j < buf.length; j++){
			String prefix = "stereotype." + buf[j]
					+ ".";

			String name = getBundleString(prefix + "name");
			String target = getBundleString(prefix + "target");
			String visibility = getBundleString(prefix + "visibility");
			String required = getBundleString(prefix + "required");
			String tags = getBundleString(prefix + "tags");
			String label = getBundleString(prefix + "label");

			stereoDef = new StereotypeDefinition2(this, name, target, visibility, required,
					tags, label);

			if(bundle == javaBundle){
				javaStereotypes.put(buf[j], stereoDef);
			} else if(bundle == csharpBundle){
				csharpStereotypes.put(buf[j], stereoDef);
			} else if(bundle == cplusBundle){
				cplusStereotypes.put(buf[j], stereoDef);
			} else if(bundle == idlBundle){
				idlStereotypes.put(buf[j], stereoDef);
			}
		}

		// タグ
		TagDefinition tagDef;
		String tagCombinedKeys = getBundleString("tags");
		String[] tagbuf = tagCombinedKeys.split(",");
		for(int j = 0; j < tagbuf.length; j++){
			// Blank tag ids are skipped, but non-blank ids are used untrimmed, so "a, b" looks up
			// keys under "tag. b.".
			if(!"".equals(tagbuf[j].trim())){
				String prefix = "tag." + tagbuf[j]
						+ ".";

				String name = getBundleString(prefix + "name");
				String target = getBundleString(prefix + "target");
				String stereotype = getBundleString(prefix + "stereotype");
				String defaultvalue = getBundleString(prefix + "defaultvalue");
				String definition = getBundleString(prefix + "definition");
				String type = getBundleString(prefix + "type");
				String label = getBundleString(prefix + "label");
				String omit = null;
				// omit is the only optional tag key and is checked first. Every other tag key must
				// exist.
				if(hasBundleKey(prefix + "omit")){
					omit = getBundleString(prefix + "omit");
				}
				tagDef = new TagDefinition(this, name, target, stereotype, defaultvalue,
						definition, type, label, omit);

				if(bundle == javaBundle){
					javaTags.put(tagbuf[j], tagDef);
				} else if(bundle == csharpBundle){
					csharpTags.put(tagbuf[j], tagDef);
				} else if(bundle == cplusBundle){
					cplusTags.put(tagbuf[j], tagDef);
				} else if(bundle == idlBundle){
					idlTags.put(tagbuf[j], tagDef);
				}
			}
		}
	}

	/**
	 * 現在のバンドルからリソースを取得します。
	 * 
	 * @return 指定されたキーのリソース。バンドルがない場合はnull
	 */
	private String getBundleString(String name){
		if(currentBundle == null){
			return null;
		}

		return currentBundle.getString(name);
	}

	/**
	 * 指定されたキーのリソースが存在するかを確認します。
	 * 
	 * @return 現在のバンドルに指定されたキーのリソースが存在する場合
	 */
	private boolean hasBundleKey(String name){
		if(currentBundle == null){
			return false;
		}

		// A linear scan over the bundle's keys, which for ResourceBundle also include those of its
		// parents.
		Enumeration enumeration = currentBundle.getKeys();
		Object key;
		while(enumeration.hasMoreElements()){
			key = enumeration.nextElement();

			if((key instanceof String) && (key.equals(name))){
				return true;
			}
		}
		return false;
	}

}
