/*
 * Adds a time unit next to a base time unit on a timing diagram. The base comes from the caller or
 * from the first matching selection. execute stores its diagram both in a field for subclasses and
 * in the inherited setting, then runs the inherited creation. The initPresentation hook is
 * redirected to the abstract placeTimeUnit, which subclasses use to position and number the new
 * unit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

/**
 * 基準の時点の隣に時点を追加するコマンドの基底。<br>
 * 時点はタイミング図の時点の作成 ({@link CreateTimeUnitCommand}) と同じように作り、
 * 置き場所と番号はサブクラスの {@link #placeTimeUnit(ITimeUnitPresentation)} が決める。
 */
public abstract class CreateBrotherTimeUnitCommand extends CreateTimeUnitCommand {

    /** 基準の時点のあるタイミング図。 */
    protected UTimingDiagram diagram;

    /** 基準の時点。 */
    protected ITimeUnitPresentation baseTimeUnit;

    /**
     * 基準の時点を設定する。設定しなければ今の図で選ばれている時点 (またはそのラベル) を使う。
     */
    public void setBaseTimeUnit(ITimeUnitPresentation baseTimeUnit) {
        this.baseTimeUnit = baseTimeUnit;
    }

    @Override
    public void execute() {
        if (baseTimeUnit == null) {
            // A time unit found here is stored in the field and reused on later runs of the same
            // command.
            baseTimeUnit = findSelectedTimeUnit();
        }
        if (baseTimeUnit == null || !(baseTimeUnit.getDiagram() instanceof UTimingDiagram)) {
            // Having no base, or a base outside a timing diagram, ends the command quietly with no
            // status change.
            return;
        }
        // Filled before super.execute(), so the diagram is available to subclasses from then on.
        diagram = (UTimingDiagram) baseTimeUnit.getDiagram();
        setTimingDiagram(diagram);
        super.execute();
    }

    /**
     * 作った時点を基準の時点の隣に置く。
     */
    @Override
    protected void initPresentation(ITimeUnitPresentation presentation) {
        // The inherited initPresentation is not called, so placeTimeUnit replaces whatever setup
        // the parent would apply.
        placeTimeUnit(presentation);
    }

    /**
     * 新たに作成された時点を置き、番号を付け、図枠につなぐ。
     *
     * @param created 新たに作成された時点
     */
    protected abstract void placeTimeUnit(ITimeUnitPresentation created);

    /**
     * 選ばれている時点、または選ばれているラベルが属する時点。無ければ null。
     */
    private ITimeUnitPresentation findSelectedTimeUnit() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        UPresentation[] selected = view.getSelectedPresentations();
        // Scans the selection in order and takes the first hit. A time unit is returned itself;
        // for a label whose composite parent is a time unit, that parent is returned.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] instanceof ITimeUnitPresentation) {
                return (ITimeUnitPresentation) selected[i];
            }
            if (selected[i] instanceof ILabelPresentation
                    && ((ILabelPresentation) selected[i]).getCompositeParent() instanceof ITimeUnitPresentation) {
                return (ITimeUnitPresentation) ((ILabelPresentation) selected[i]).getCompositeParent();
            }
        }
        return null;
    }
}
