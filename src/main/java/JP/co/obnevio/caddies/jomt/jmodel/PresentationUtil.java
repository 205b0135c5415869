/*
 * Static helpers over presentations: type tests, frame lookup and resizing, depth range, combined
 * bounds, collections of related presentations, and settings reads. Most methods take a diagram or
 * a collection and walk it, returning results rather than changing it. updateFrame is the one that
 * resizes and notifies frames. One static flag, shared across the process, is exposed through a
 * getter and a setter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 図要素についての判定と集計。
 */
public class PresentationUtil {

	/**
	 * This class only stores and returns the flag, so every caller sees the same value; it starts
	 * false.
	 */
	private static boolean keepCenterFalseContainerSlackShrinkSuppressed = false;

	private PresentationUtil() {
	}

	// ---- kinds ----

	public static boolean isPresentation(Object o) {
		return o instanceof IJomtPresentation;
	}

	public static boolean isBinaryRelationPresentation(Object o) {
		return o instanceof IBinaryRelationPresentation;
	}

	public static boolean isLabelPresentation(Object o) {
		return o instanceof ILabelPresentation;
	}

	public static boolean isRectPresentation(Object o) {
		return o instanceof IRectPresentation;
	}

	public static boolean isStateVertexPresentation(Object o) {
		return o instanceof IStateVertexPresentation;
	}

	public static boolean isFramePresentation(Object o) {
		return o instanceof IFramePresentation;
	}

	public static boolean isMessageCLPresentation(Object o) {
		return o instanceof IMessageCLPresentation;
	}

	public static boolean isNodePresentation(Object o) {
		return o instanceof INodePresentation;
	}

	public static boolean isNodeInstancePresentation(Object o) {
		return o instanceof INodeInstancePresentation;
	}

	/**
	 * ポートのように他の図要素の辺に付く図要素かどうか。
	 */
	public static boolean isPortTypePresentation(Object o) {
		// True for ports, pins and activity parameter nodes alike.
		return o instanceof IPortPresentation || o instanceof IPinPresentation
				|| o instanceof IActivityParameterNodePresentaion;
	}

	/**
	 * 線の形を他の線と共有（束ね）できる関係線かどうか。
	 */
	/**
	 * 隠蔽された依存関係（線を描かない依存関係）の線なら true。
	 */
	public static boolean isHiddenDependency(Object o) {
		// The model is type-checked before the cast, so a dependency presentation with some other
		// model returns false instead of throwing.
		return o instanceof IDependencyPresentation
				&& ((IDependencyPresentation) o).getModel() instanceof UDependency
				&& ModelKindUtil.isHiddenDependency((UDependency) ((IDependencyPresentation) o).getModel());
	}

	public static boolean isSharablePresentation(Object o) {
		return o instanceof IGeneralizationPresentation || o instanceof IContainmentPresentation;
	}

	/**
	 * 図枠（フレーム）をサーバに持つ図要素かどうか。
	 */
	public static boolean isFramePresentationClient(IJomtPresentation p) {
		return getFramePresentationFromClient(p) != null;
	}

	/**
	 * サーバのうち図枠を返します。無ければ null。
	 */
	public static IFramePresentation getFramePresentationFromClient(IUPresentation p) {
		if (p == null) {
			return null;
		}
		// Returns the first frame among the servers, in server-list order; a null presentation
		// gives null.
		for (Iterator it = p.getServers().iterator(); it.hasNext();) {
			Object s = it.next();
			if (s instanceof IFramePresentation) {
				return (IFramePresentation) s;
			}
		}
		return null;
	}

	/**
	 * 図の図枠を中身が収まる大きさに広げます（{@link FramePresentation#NEED_UPDATED} が false なら何もしません）。
	 */
	public static void updateFrame(UDiagram diagram) {
		if (diagram == null) {
			return;
		}
		// Iterates a copy of the presentation list, so changes to that list during a resize do not
		// affect the loop. Each frame is resized and then its observers are notified.
		for (Iterator it = new ArrayList(diagram.getPresentations()).iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof FramePresentation) {
				FramePresentation frame = (FramePresentation) p;
				frame.resize();
				frame.notifyObservers(null);
			}
		}
	}

	// ---- depth ----

	/**
	 * 図の図要素（関係線を除く）の depth の最小値（最前面）。図要素が無ければ 0。
	 */
	public static int getMinDepth(UDiagram diagram) {
		boolean found = false;
		int min = Integer.MAX_VALUE;
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			// Relation lines are skipped. found separates an empty diagram (result 0) from real
			// depths: depths 3, -2 and 5 give -2.
			if (o instanceof IJomtPresentation && !(o instanceof IBinaryRelationPresentation)) {
				min = Math.min(min, ((IJomtPresentation) o).getDepth());
				found = true;
			}
		}
		return found ? min : 0;
	}

	/**
	 * 図の図要素（関係線を除く）の depth の最大値（最背面）。図要素が無ければ 0。
	 */
	public static int getMaxDepth(UDiagram diagram) {
		boolean found = false;
		int max = Integer.MIN_VALUE;
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			// Same filter as getMinDepth; depths 3, -2 and 5 give 5.
			if (o instanceof IJomtPresentation && !(o instanceof IBinaryRelationPresentation)) {
				max = Math.max(max, ((IJomtPresentation) o).getDepth());
				found = true;
			}
		}
		return found ? max : 0;
	}

	// ---- bounds ----

	/**
	 * 図要素の外接矩形をまとめた矩形。withoutIconLabel なら、アイコン記法の外側の名前は含めず
	 * 本体（getRect）だけを使います。図要素が無ければ空の矩形。
	 */
	public static Rectangle2d getBoundsRect(Collection presentations, boolean withoutIconLabel) {
		Rectangle2d result = null;
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			Object o = it.next();
			Rectangle2d r;
			// Rectangle presentations use their body rectangle when labels are excluded. Other
			// presentations use getBoundsRect, and non-presentations are skipped.
			if (withoutIconLabel && o instanceof IRectPresentation) {
				r = ((IRectPresentation) o).getRect();
			} else if (o instanceof IJomtPresentation) {
				r = ((IJomtPresentation) o).getBoundsRect();
			} else {
				continue;
			}
			if (result == null) {
				// The first rectangle is copied, so later add calls grow the copy and not the
				// rectangle a presentation returned.
				result = new Rectangle2d(r.x, r.y, r.width, r.height);
			} else {
				result.add(r);
			}
		}
		return result == null ? new Rectangle2d() : result;
	}

	// ---- related presentations ----

	/**
	 * 要素を表す図要素と、そのクライアント（関係線やラベル）。
	 */
	public static List getAllRelatedPresentations(UElement element) {
		List result = new ArrayList();
		if (!(element instanceof UModelElement)) {
			return result;
		}
		for (Iterator it = ((UModelElement) element).getPresentations().iterator(); it.hasNext();) {
			IUPresentation p = (IUPresentation) it.next();
			addWithClients(p, result);
		}
		return result;
	}

	private static void addWithClients(IUPresentation p, List result) {
		// The contains check stops duplicates and cycles between clients. Each presentation
		// appears once, before its clients, in depth-first order.
		if (p == null || result.contains(p)) {
			return;
		}
		result.add(p);
		// The client list is copied before recursing.
		for (Iterator it = new ArrayList(p.getClients()).iterator(); it.hasNext();) {
			addWithClients((IUPresentation) it.next(), result);
		}
	}

	/**
	 * 要素を注釈・参照している図要素（要素の図要素をサーバに持つ関係線の図要素）。
	 */
	public static List getAllRefferredModelPresentations(UElement element) {
		List result = new ArrayList();
		if (!(element instanceof UModelElement)) {
			return result;
		}
		for (Iterator it = ((UModelElement) element).getPresentations().iterator(); it.hasNext();) {
			IUPresentation p = (IUPresentation) it.next();
			for (Iterator c = p.getClients().iterator(); c.hasNext();) {
				Object client = c.next();
				// Only direct clients that are relation lines are collected, once each; clients of
				// those clients are not followed.
				if (client instanceof IBinaryRelationPresentation && !result.contains(client)) {
					result.add(client);
				}
			}
		}
		return result;
	}

	/**
	 * 一緒に動く関係線を加えます。両端が両方とも一覧にある関係線です。
	 */
	public static List addRelationsMoveTogether(List presentations) {
		List result = new ArrayList(presentations);
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			IUPresentation p = (IUPresentation) it.next();
			for (Iterator c = p.getClients().iterator(); c.hasNext();) {
				Object o = c.next();
				// Both ends are checked against the original list, not the growing result. With
				// classes A and B listed, an A–B association is added and an A–C one is not.
				if (o instanceof IBinaryRelationPresentation && !result.contains(o)
						&& movesTogether((IBinaryRelationPresentation) o, presentations)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/**
	 * 両端の一方しか一覧に無い関係線を取り除きます。
	 */
	public static List removeRelationsNotMoveTogether(List presentations) {
		List result = new ArrayList();
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			Object o = it.next();
			// Non-relations always pass, relations need both ends in the list, and input order is
			// kept.
			if (o instanceof IBinaryRelationPresentation
					&& !movesTogether((IBinaryRelationPresentation) o, presentations)) {
				continue;
			}
			result.add(o);
		}
		return result;
	}

	private static boolean movesTogether(IBinaryRelationPresentation rel, List presentations) {
		return presentations.contains(rel.getSourcePresentation())
				&& presentations.contains(rel.getTargetPresentation());
	}

	// ---- settings ----

	/**
	 * ツールが内部で使うタグ付き値（"jude." で始まる名前）かどうか。図には表示しません。
	 */
	public static boolean isInvalidateTaggedValue(String name) {
		// A null name does not count as internal.
		return name != null && name.startsWith("jude.");
	}

	/**
	 * アイコン表記でも名前を図形の内側に描くアクション状態のステレオタイプ (形状定義の無いもの)。
	 * シグナル送信と受信の図形は名前を左右のマージンの内側に描きます。
	 */
	public static final List<String> NAME_INSIDE_STEREOTYPES = java.util.Collections.unmodifiableList(
			java.util.Arrays.asList("signal sending", "signal receipt"));

	/** 図にタグ付き値を表示するかどうかの設定のキー. */
	public static final String SHOW_TAGGED_VALUE_ON_DIAGRAM = "basic.show_tagged_value_on_diagram";

	/**
	 * 図にタグ付き値を表示する設定かどうか。設定 (AppContext.preferences) が無ければ false。
	 */
	public static boolean isShowTaggedValueOnDiagram() {
		// Missing preferences read as false rather than throwing.
		return AppContext.preferences != null
				&& AppContext.preferences.getBoolean(SHOW_TAGGED_VALUE_ON_DIAGRAM);
	}

	/**
	 * 中心を保たないコンテナで、中身に対する余白を縮めないようにしているかどうか。
	 */
	public static boolean isKeepCenterFalseContainerSlackShrinkSuppressed() {
		return keepCenterFalseContainerSlackShrinkSuppressed;
	}

	public static void setKeepCenterFalseContainerSlackShrinkSuppressed(boolean b) {
		keepCenterFalseContainerSlackShrinkSuppressed = b;
	}

	/**
	 * 製品の設定にある余白の値。無いか数でなければ 0。
	 */
	public static double getOffset(String key) {
		String v;
		try {
			// Any runtime failure of the settings lookup reads as 0, as do a null value and text
			// that is not a number. Surrounding spaces are trimmed, so " 8.5 " gives 8.5.
			v = SystemSettings.getInstance().getString(key);
		} catch (RuntimeException e) {
			return 0;
		}
		if (v == null) {
			return 0;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * クリップボードにコピーされているプレゼンテーション。クリップボードが null なら長さ 0。
	 */
	public static IUPresentation[] getClipedPresentations(ClipboardHandler clipboard) {
		// Otherwise the clipboard's own array is returned as it is.
		if (clipboard == null) {
			return new IUPresentation[0];
		}
		return clipboard.getPresentations();
	}
}
