/*
 * Answers whether a model element is of a kind that its stereotypes decide. Most checks go through
 * has, which gives false for anything that is not a UModelElement, so any object, null included,
 * may be passed. The icon checks compare the element's stereotype string against a fixed list, and
 * the role size helpers turn that answer into a default icon size or 0. outTextFlowchart uses only
 * the first of several comma-separated stereotypes and asks StereotypeInfo where the name goes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.StereotypeInfo;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ステレオタイプで種類が決まるモデル要素の判定。
 */
public class StereotypeUtil {

	/** アイコンで描けるクラスのステレオタイプ */
	private static final String[] ICON_STEREOTYPES = {"interface", "actor", "control", "boundary",
			"entity"};

	/** 要求の依存関係のステレオタイプ */
	private static final String[] REQUIREMENT_DEPENDENCIES = {"deriveReqt", "copy", "satisfy",
			"verify", "refine", "trace"};

	private StereotypeUtil() {
	}

	/**
	 * instanceof is false for null, so a null e gives false without calling hasStereotype.
	 */
	private static boolean has(Object e, String name) {
		return e instanceof UModelElement && ((UModelElement) e).hasStereotype(name);
	}

	public static boolean isInterface(Object e) {
		return has(e, "interface");
	}

	/** 実現（"realize"）の依存関係かどうか */
	public static boolean isRealization(Object e) {
		return has(e, "realize");
	}

	/** 使用（"use"）の依存関係かどうか */
	public static boolean isUsage(Object e) {
		return has(e, "use");
	}

	public static boolean isDeriveReqt(Object e) {
		return has(e, "deriveReqt");
	}

	public static boolean isCopy(Object e) {
		return has(e, "copy");
	}

	public static boolean isSatisfy(Object e) {
		return has(e, "satisfy");
	}

	public static boolean isVerify(Object e) {
		return has(e, "verify");
	}

	public static boolean isRefine(Object e) {
		return has(e, "refine");
	}

	public static boolean isTrace(Object e) {
		return has(e, "trace");
	}

	/**
	 * アクティビティ終了ノード（ステレオタイプ flow_final_node を持つアクション状態）かどうか。
	 */
	public static boolean isFlowFinalNode(UModelElement e) {
		// Both conditions must hold: an element that carries flow_final_node but is not an action
		// state gives false.
		return e instanceof UActionState && has(e, "flow_final_node");
	}

	/**
	 * 要求図の依存関係（deriveReqt, copy, satisfy, verify, refine, trace）かどうか。
	 */
	public static boolean isRequirementDependency(Object e) {
		// Returns at the first stereotype found, so the order of the array changes only how many
		// checks run.
		for (int i = 0; i < REQUIREMENT_DEPENDENCIES.length; i++) {
			if (has(e, REQUIREMENT_DEPENDENCIES[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ステレオタイプの名前の一覧。要素が無ければ空。
	 */
	public static List getStereotypes(UModelElement e) {
		List result = new ArrayList();
		if (e == null) {
			return result;
		}
		// Each entry is cast to UStereotype, and the names keep the order that getStereotypes
		// gives.
		for (Iterator it = e.getStereotypes().iterator(); it.hasNext();) {
			result.add(((UStereotype) it.next()).getNameString());
		}
		return result;
	}

	/**
	 * 最初のステレオタイプがアイコンで描けるもの（interface, actor, control, boundary, entity）か。
	 */
	public static boolean canBeIcon(UModelElement e) {
		if (e == null) {
			return false;
		}
		// The whole string from getStereotypeString must equal one of the five names exactly, case
		// included, so "Actor" does not match.
		String st = e.getStereotypeString();
		for (int i = 0; i < ICON_STEREOTYPES.length; i++) {
			if (ICON_STEREOTYPES[i].equals(st)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 分類子ロールの基底クラスがアイコンで描けるか。
	 */
	public static boolean canObjectBeIcon(UClassifierRole role) {
		return role != null && canBeIcon(role.getBase());
	}

	/**
	 * ロールの基底のステレオタイプをアイコンで描くときの幅。アイコンで描けなければ 0。
	 */
	public static double getIconPreferredWidthForRole(UModelElement base) {
		return canBeIcon(base) ? IJomtPresentation.ICON_DEFAULT_WIDHT : 0;
	}

	/**
	 * ロールの基底のステレオタイプをアイコンで描くときの高さ。アイコンで描けなければ 0。
	 */
	public static double getIconPreferredHeightForRole(UModelElement base) {
		return canBeIcon(base) ? IJomtPresentation.ICON_DEFAULT_HEIGHT : 0;
	}

	/**
	 * 名前を図形の外 (下) に描くフローチャートの形状のステレオタイプかどうか。
	 *
	 * @param stereotypes モデル要素のステレオタイプ (カンマ区切り、先頭のものが形状を決める)
	 * @return 先頭のステレオタイプの形状定義があり、名前を図形の外に描くなら true
	 */
	public static boolean outTextFlowchart(String stereotypes) {
		if (stereotypes == null || stereotypes.length() == 0) {
			return false;
		}
		// For "oval, entity" only "oval" is looked up, after trimming.
		String first = stereotypes.split(",")[0].trim();
		StereotypeInfo info = StereotypeInfo.find(first);
		// A stereotype with no StereotypeInfo entry gives false, just as one that puts the name
		// inside does.
		return info != null && !info.isNameInside();
	}
}
