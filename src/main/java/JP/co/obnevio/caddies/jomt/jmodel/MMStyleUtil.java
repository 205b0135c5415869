/*
 * Static helpers that read and write mind-map style keys on topics. Boundary visibility is stored
 * as the string form of a boolean under BOUNDARY. applyBoundary sets that value and then refits
 * the topic's boundary rectangle.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * マインドマップの図要素のスタイル（形、マップの広げ方、境界線）の読み書き。
 */
public class MMStyleUtil {

	/** トピック・枝・境界線の形のスタイルキー */
	public static final String SHAPE = "shape";

	/** ルートトピックに持つ、子を広げる向き（"left_and_right", "right", "left"）のスタイルキー */
	public static final String MAP_STRUCTURE = "map_structure";

	/** トピックに持つ、境界線を表示するかのスタイルキー */
	public static final String BOUNDARY = "boundary";

	private MMStyleUtil() {
	}

	/**
	 * 形（要素・図・プロジェクト・システムの順に探した値）。
	 */
	public static String getShape(IStyleMapOwner owner) {
		return owner.getValueStringWithAuto(SHAPE);
	}

	/**
	 * ルートトピックの子を広げる向き。
	 */
	public static String getTopicLayout(IMMTopicPresentation root) {
		return root.getValueStringWithAuto(MAP_STRUCTURE);
	}

	/**
	 * マップの構造（{@link #getTopicLayout(IMMTopicPresentation)} と同じ）。
	 */
	public static String getMapStructure(IMMTopicPresentation root) {
		return getTopicLayout(root);
	}

	/**
	 * トピックの境界線を表示する設定か。
	 */
	public static boolean isBoundaryVisible(IMMTopicPresentation topic) {
		// Boolean.valueOf(String) is true only for "true", ignoring case, so a missing or other
		// value reads as hidden.
		return topic != null && Boolean.valueOf(topic.getStyleMapFromKey(BOUNDARY)).booleanValue();
	}

	/**
	 * トピックの境界線の表示をスタイルに設定します。
	 */
	public static void setBoundaryVisible(IMMTopicPresentation topic, boolean visible) {
		if (topic != null) {
			// Stores "true" or "false"; a null topic is ignored.
			topic.addStyleMap(BOUNDARY, String.valueOf(visible));
		}
	}

	/**
	 * 境界線の表示を設定し、トピックに境界線があればトピックと子孫を囲む大きさに合わせます。
	 */
	public static void applyBoundary(IMMTopicPresentation topic, boolean enabled) {
		if (topic == null) {
			return;
		}
		setBoundaryVisible(topic, enabled);
		// The boundary is refit whether it was enabled or disabled. Only MMBoundaryPresentation
		// instances are refit; a null boundary or other implementations are left as they are.
		IMMBoundaryPresentation boundary = topic.getBoundary();
		if (boundary instanceof MMBoundaryPresentation) {
			((MMBoundaryPresentation) boundary).fitToTopic();
		}
	}
}
