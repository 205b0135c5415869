/*
 * Holds custom tagged-value definitions as a property table, loaded from a file in the user
 * settings directory and saved back to the same file. Definitions are keyed as "tag.<id>.<field>".
 * getTaggedValueIds finds the ids that have a name entry, and the getTarget accessors read each
 * field for one id, splitting list fields on commas. The static hasLoaded flag is shared by all
 * instances and is set after any successful load.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomProperty extends GolfProperties {
	private static final Logger logger = LoggerFactory.getLogger(CustomProperty.class);

	private static final long serialVersionUID = -2614416233994955015L;
	
	/**
	 * Stays null unless the edition equals "P"; in that case load finds no file and store logs an
	 * error.
	 */
	protected String fileName = null;
	
	public static boolean hasLoaded = false;
	
	public static CustomProperty instance;
	
	public CustomProperty(final String inFileName) {
		super();
		// Any other edition leaves fileName null, so the load call below fails inside its catch
		// and nothing is read.
		if (SystemSettings.getEdition().equals("P")) {
			fileName = inFileName;
		}
		load(fileName);
	}
	
	public CustomProperty() {
		if (SystemSettings.getEdition().equals("P")) {
			fileName = this.getLocation() + File.separator + "astah_customproperty_def.properties";
		}
		load(fileName);
	}
	
    private String getLocation() {
		return SystemSettings.getUserSettingsDirectory();
	}
	
	public void store() {
		try {
			logger.info("file: {}", fileName);
			// Overwrites the file; every failure, including a null fileName, is logged rather than
			// thrown.
			final FileOutputStream _out = new FileOutputStream(fileName);
			try {
				store(_out, null);
			} finally {
				_out.close();
			}
		} catch (final Exception e) {
			logger.error("error has occurred.", e);
		}
	}
	
	public String[] getSubkey(final String inKey) {
		final String _value = this.getString(inKey);
		final Enumeration<?> _keyNames = propertyNames();
		if (_value == null) {
			return null;
		}
		// Splits the stored value on commas without trimming, so "A, B" gives "A" and " B"; a
		// missing key gives null.
		return _value.split(",");
	}
	
	public String[] getTaggedValueIds() {
		String _key;
		String _prefix;
		String _str;
		final List<String> _list = new ArrayList<String>();
		final String _keyPrefix = "tag";
		final Enumeration<?> _keyNames = propertyNames();
		while (_keyNames.hasMoreElements()) {
			_str = (String)_keyNames.nextElement();
			// Example: "tag.3.name" has length 10, and the id runs from index 4 to five characters
			// before the end, giving "3", whose rebuilt key matches. "tag.3.target" gives "3.t",
			// whose rebuilt key does not match, so each id is taken only from its name key.
			if (_str.indexOf(_keyPrefix) == 0	&& _str.length() >= _keyPrefix.length() + 6) {
				_prefix = _str.substring(_keyPrefix.length() + 1,
											_str.length() - 5);
				if (!_list.contains(_prefix)) {
					_key = "tag." + _prefix + ".name";
					if (_str.equals(_key)) {
						_list.add(_prefix);
					}
				}
			}
		}
		return _list.toArray(new String[0]);
	}
	
	/**
	 * プロパティの変更リスナーをこのプロパティに登録します。
	 */
	public void addPropertyChangeListener(final PropertyChangeListener inListener) {
		// The support object is created on first registration, so removing listeners and firing
		// changes do nothing before any listener is added.
		if (propChangeSupport == null) {
			propChangeSupport = new PropertyChangeSupport(this);
		}
		propChangeSupport.addPropertyChangeListener(inListener);
	}
	
	/**
	 * 登録してあるプロパティの変更リスナーをこのプロパティから削除します。
	 */
	public void removePropertyChangeListener(final PropertyChangeListener inListener) {
		if (propChangeSupport != null) {
			propChangeSupport.removePropertyChangeListener(inListener);
		}
	}
	
	/**
	 * プロパティの変更を通知します。
	 */
	public void firePropertyChange(final String inName,
									final Object inOldValue,
									final Object inNewValue) {
		if (propChangeSupport != null) {
			propChangeSupport.firePropertyChange(inName, inOldValue, inNewValue);
		}
}
	
	public void load(final String inName) {
		final FileInputStream _stream;
		try {
			_stream = new FileInputStream(inName);
			try {
				// hasLoaded is set only after the stream loads without error; a missing or
				// unreadable file is ignored by the empty catch and leaves the flag unchanged.
				load(_stream);
				hasLoaded = true;
			} finally {
				_stream.close();
			}
		} catch (final Exception _e) {
		}
	}
	
	/**
	 * 指定されたindexに該当するtaggedvalue名を戻す。データ不正の場合nullを戻す。
	 * @param index
	 */
	public String getTargetName(final String index) {
		final String key = "tag" + "." + index + "." + "name";
		return getString(key);
	}
	
	/**
	 * 指定されたindexに該当するtaggedvalue対象modelクラス名を戻す。データ不正の場合nullを戻す。
	 * @param index
	 * @return String[]
	 */
	public String[] getTargetClass(final String index) {
		final String key = "tag" + "." + index + "." + "target";
		return getSubkey(key);
	}
	
	
	public String[] getTargetStereotype(final String index) {
		final String key = "tag" + "." + index + "." + "stereotype";
		return getSubkey(key);
	}
	
	public String getTargetDefaultValue(final String index) {
		final String key = "tag" + "." + index + "." + "defaultvalue";
		return getString(key);
	}
	
	public String getTargetDefinition(final String index) {
		final String key = "tag" + "." + index + "." + "definition";
		return getString(key);
	}
	
	public boolean getTargetShowInDiagram(final String index){
		final String key = "tag" + "." + index + "." + "showInDiagram";
		// parseBoolean returns false for a missing key or for any text other than "true", ignoring
		// case.
		return Boolean.parseBoolean(getString(key));
	}
	
	private PropertyChangeSupport propChangeSupport;
}
