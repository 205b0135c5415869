package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.List;

/**
 * 基準の時点の次に時点を追加するコマンド。<br>
 *
 */
public class CreateNextTimeUnitCommand
	extends CreateBrotherTimeUnitCommand {

	/**
	 * 兄弟時点を追加する。<br>
	 *
	 * @param created 新たに作成された時点
	 */
	@Override
	protected void placeTimeUnit(ITimeUnitPresentation created) {
		// New time unit is placed one unit width right of the base, on its row. For example, minX
		// 100 and width 40 give x 140, with index base+1.
		IFramePresentation fp = SimpleDiagram
			.getFramePresentation(diagram);
		List list = fp.getClients();
		int cindex = list.indexOf(baseTimeUnit);
		double dx = diagram.getUnitWidth();
		double ldx = baseTimeUnit.getMinX() + dx;
		created.setLocation(new Pnt2d(ldx, baseTimeUnit.getMinY()));
		created.addServer(fp);
		created.setIndex(baseTimeUnit.getIndex() +
						 1);
		// 時間上、最後の時点以外の場合、
		if (cindex < list.size() - 2) {

			// cindex+1以降の時点を一つずつ右へずらし、
			// インデックスを更新する。
			for (int i = list.size() - 1; i > cindex + 1; --i) {
				ITimeUnitPresentation tmp = (ITimeUnitPresentation)
					list.get(i - 1);
				list.set(i, tmp);
				tmp.setIndex(tmp.getIndex() + 1);
			}

			// cindex+1に新しい時点を設定
			list.set(cindex + 1, created);

			// 次の時点を取得
			ITimeUnitPresentation nextUnit = (ITimeUnitPresentation)
				list.get(cindex + 2);
			// 右へ移動
			nextUnit.move(new Vec2d(dx, 0));
		}
	}
}
