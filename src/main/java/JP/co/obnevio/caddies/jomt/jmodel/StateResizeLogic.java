/*
 * Lets the sizing of state diagram elements be swapped out. The create method reads a class name
 * from the system settings under the given key and builds that class by reflection, using its
 * no-argument constructor. It returns null if the setting is missing or blank, or if the class
 * cannot be built, so callers must handle null. An implementation first answers isApplicable, and
 * is then asked to resize the element or to report minimum and name sizes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 状態の図要素の大きさの求め方を差し替えるためのロジック。
 * 製品の設定でキーに実装クラスの名前を指定します。
 */
public abstract class StateResizeLogic {

	private static final Logger logger = LoggerFactory.getLogger(StateResizeLogic.class);

	/**
	 * 設定のキー key に書かれたクラスのインスタンスを作ります。指定が無いか作れなければ null。
	 */
	public static StateResizeLogic create(String key) {
		String className = null;
		try {
			className = SystemSettings.getInstance().getString(key);
		} catch (RuntimeException e) {
			logger.debug("no resize logic setting {}", key, e);
		}
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		try {
			Class c = Class.forName(className.trim());
			// A class that is not a StateResizeLogic fails this cast. Like a missing class or
			// constructor, it is logged and gives null.
			return (StateResizeLogic) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			logger.warn("cannot create resize logic {}", className, e);
			return null;
		}
	}

	/** @return このロジックで大きさを求める図要素なら true */
	public abstract boolean isApplicable(ILabelPresentation state);

	/** 大きさを求め直して設定します。 */
	public abstract void resize(ILabelPresentation state);

	public abstract double getMinWidth(ILabelPresentation state);

	public abstract double getMinHeight(ILabelPresentation state);

	/** @return 名前の幅 */
	public abstract double getNameWidth(ILabelPresentation state);

	/** @return 名前の高さ */
	public abstract double getNameHeight(ILabelPresentation state);
}
