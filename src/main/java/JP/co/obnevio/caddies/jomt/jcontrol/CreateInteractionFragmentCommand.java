/*
 * Holds the shared state and helpers for commands that place an interaction fragment on a sequence
 * diagram. Setters collect the covered lifeline presentations, the diagram, the y position, the
 * label presentation and an optional enclosing combined fragment. A subclass's execute creates the
 * fragment. It can call isBelowTermination to reject positions under a destroyed lifeline, and
 * enclose to move the result into the operand at locationY.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * シーケンス図の相互作用フラグメント (状態不変式など) を、覆うライフラインの上の高さ
 * {@link #setLocationY(double)} に作るコマンドの基底。作る処理はサブクラスの execute が行う。
 */
public abstract class CreateInteractionFragmentCommand extends BaseCommand {

    /** フラグメントが覆うライフライン (分類子ロール) の図要素。 */
    protected List presentations = new ArrayList();

    /** フラグメントを置く図。 */
    protected UDiagram diagram;

    /** フラグメントを置く高さ (モデル座標の y)。 */
    protected double locationY;

    /** フラグメントのラベルの図要素。作った後に画面で描き直す対象。 */
    protected Object target;

    /** フラグメントを入れるオペランドを持つ複合フラグメント。null なら相互作用の直下に置く。 */
    protected ICombinedFragmentPresentation enclosingFragment;

    /**
     * フラグメントが覆うライフラインの図要素を設定する。
     */
    public void setCoveredPresentations(List presentations) {
        // null is replaced by an empty list, so the loops over presentations never need a null
        // check.
        this.presentations = presentations == null ? new ArrayList() : presentations;
    }

    /**
     * フラグメントの図要素を設定する。
     */
    public void setPresentation(ILabelPresentation presentation) {
        setLabelPresentation(presentation);
    }

    /**
     * フラグメントのラベルの図要素を設定する。作った後に描き直す対象にもなる。
     */
    public void setLabelPresentation(ILabelPresentation labelPresentation) {
        // setPresentation and setLabelPresentation both write this one field. Whichever is called
        // last wins.
        this.target = labelPresentation;
    }

    /**
     * フラグメントを置く高さを設定する。
     */
    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    /**
     * フラグメントを置く図を設定する。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * フラグメントを入れる複合フラグメント (置く高さのオペランドに入れる) を設定する。
     */
    public void setEnclosingFragment(ICombinedFragmentPresentation enclosingFragment) {
        this.enclosingFragment = enclosingFragment;
    }

    /**
     * 作ったフラグメントとその図要素を、囲む複合フラグメントの置く高さのオペランドに入れる。
     */
    protected void enclose(EntityStore store, UInteractionFragment fragment, ILabelPresentation presentation) {
        // With no enclosing fragment, nothing is added to an operand or sub-element list, and the
        // fragment keeps whatever parent the subclass gave it.
        if (enclosingFragment == null) {
            return;
        }
        // The operand is chosen by locationY using the same boundary rule as for messages. If the
        // combined fragment has no operands, the result is null and nothing is changed.
        UInteractionOperand operand = CreateMessageCommand.findOperand(enclosingFragment, locationY);
        if (operand != null) {
            new SimpleInteractionOperand(store, operand).addFragment(fragment);
            enclosingFragment.addSubElement(presentation);
            // The presentation is registered both as a sub-element and with the fragment as its
            // container, so each side refers to the other.
            presentation.setContainer(enclosingFragment);
        }
    }

    /**
     * 置く高さが、覆うライフラインのどれかの終了 (×) の位置より下なら true。
     * 終了したライフラインの下にはフラグメントを作れない。
     */
    protected boolean isBelowTermination() {
        for (Iterator it = presentations.iterator(); it.hasNext();) {
            Object o = it.next();
            // Covered presentations that are not lifelines have no termination and are skipped.
            if (!(o instanceof IClassifierRolePresentation)) {
                continue;
            }
            ITerminationPresentation termination = ((IClassifierRolePresentation) o).getTermination();
            // The comparison is inclusive. Example: with a termination whose min y is 300, a
            // locationY of 300 counts as below, while 299.5 does not.
            if (termination != null && locationY >= termination.getMinY()) {
                return true;
            }
        }
        return false;
    }
}
