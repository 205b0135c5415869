/*
 * Picks a timing diagram and a predecessor from a base lifeline, which comes from the caller or
 * from a single selected lifeline, then lets the inherited lifeline creation insert after that
 * predecessor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

/**
 * 基準のライフラインの隣 (後ろまたは前) にライフラインを追加するコマンドの基底。<br>
 * どちら側に追加するかはサブクラスが {@link #setAddRight(boolean)} で決める。
 */
public abstract class CreateBrotherLifelineCommand extends CreateLifelineCommand {

    private ILifelinePresentation baseLifeline;

    /**
     * Defaults to true, so without a call to setAddRight the lifeline goes after the base.
     */
    private boolean addRight = true;

    /**
     * 基準のライフラインを設定する。設定しなければ今の図で選ばれているライフラインを使う。
     */
    public void setBaseLifeline(ILifelinePresentation baseLifeline) {
        this.baseLifeline = baseLifeline;
    }

    /**
     * true なら基準の後ろ (右側、次) に、false なら前に追加する。
     */
    public void setAddRight(boolean addRight) {
        this.addRight = addRight;
    }

    /**
     * 基準の後ろ (右側) に追加することを表す {@link #setAddRight(boolean)} の値。
     */
    protected boolean getRightSide() {
        // Always true; execute compares addRight with this value to decide which neighbour becomes
        // the predecessor.
        return true;
    }

    @Override
    public void execute() {
        if (baseLifeline == null) {
            // A lifeline found here is stored in the field, so a later run of the same command
            // reuses it.
            baseLifeline = findSelectedLifeline();
        }
        // Without a base lifeline on a timing diagram, the command returns and leaves its status
        // unchanged.
        if (baseLifeline == null || !(baseLifeline.getDiagram() instanceof UTimingDiagram)) {
            return;
        }
        setTimingDiagram((UTimingDiagram) baseLifeline.getDiagram());
        // With addRight true, the base itself is the predecessor, so the new lifeline follows it.
        // With false, the base's previous lifeline is the predecessor, so the new one lands just
        // before the base.
        setPreviousLifeline(addRight == getRightSide() ? baseLifeline : baseLifeline.getPrevious());
        super.execute();
    }

    private ILifelinePresentation findSelectedLifeline() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        UPresentation[] selected = view.getSelectedPresentations();
        // Exactly one selected element is required; several selections, even all lifelines, yield
        // no base.
        if (selected.length == 1 && selected[0] instanceof ILifelinePresentation) {
            return (ILifelinePresentation) selected[0];
        }
        return null;
    }
}
