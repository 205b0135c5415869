package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;

/**
 * アクティビティ図のパーティション（スイムレーン）についての処理。
 */
public class PartitionUtil {

	private PartitionUtil() {
	}

	/**
	 * 図の、向きが isHorizontal のスイムレーンのうち model を含むパーティション（一番深いもの）。
	 * 無ければ null。
	 */
	public static UPartition getMyPartition(UActivityDiagram diagram, UModelElement model,
			boolean isHorizontal) {
		UPartition found = null;
		for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof ISwimlanePresentation)) {
				continue;
			}
			ISwimlanePresentation lane = (ISwimlanePresentation) o;
			UPartition p = lane.getPartition();
			if (p == null || lane.isHorizontal() != isHorizontal || !p.getContents().contains(model)) {
				continue;
			}
			if (found == null || p.getLevel() > found.getLevel()) {
				found = p;
			}
		}
		return found;
	}

	/**
	 * スイムレーンとその親レーンの名前の欄の大きさの合計（レーンの外側から中身が始まるまで）。
	 */
	public static double getNameBlockHeightWithChildren(UActivityDiagram diagram,
			ISwimlanePresentation lane) {
		double h = 0;
		UPartition p = lane.getPartition();
		while (p != null) {
			ISwimlanePresentation l = getSwimlanePs(diagram, p);
			if (l == null) {
				break;
			}
			h += l.getMyNameBlockHeight();
			p = p.getSuperPartition();
		}
		return h;
	}

	/**
	 * 図の上のスイムレーンの図要素 (ISwimlanePresentation) の一覧。
	 */
	public static List getSwimlanePs(UActivityDiagram diagram) {
		return diagram.getPresentations(ISwimlanePresentation.class::isInstance);
	}

	private static ISwimlanePresentation getSwimlanePs(UActivityDiagram diagram, UPartition p) {
		for (Iterator it = p.getPresentations().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ISwimlanePresentation
					&& ((ISwimlanePresentation) o).getDiagram() == diagram) {
				return (ISwimlanePresentation) o;
			}
		}
		return null;
	}
}
