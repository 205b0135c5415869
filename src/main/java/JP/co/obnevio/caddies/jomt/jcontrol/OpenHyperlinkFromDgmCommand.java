/*
 * Opens the hyperlink at a given index of the element the current editor is focused on.
 * setArgument parses the index. createHyperlink asks findObservable for the element and takes that
 * position from HyperlinkUtil.getHyperlinks. It returns null when the index is past the end, so
 * execute does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.List;

/**
 * ダイアグラム上要素からハイパーリンクを開くコマンドクラス
 * 
 */
public class OpenHyperlinkFromDgmCommand extends OpenHyperlinkCommand {

    /** インデックス */
    private int index = 0;

    /**
     * オブジェクトを返すメソッドです。
     * 
     * @return 要素のオブジェクト
     */
    private IExObservable findObservable() {
        // The result stays null for editors that are neither a DiagramView nor a StateView, and
        // then no link is created.
        IExObservable observable = null;
        EditableElement view = AppContext.applicationContext.getCurrentEditor();
        if (view instanceof DiagramView) {
            DiagramView diagramView = (DiagramView) view;
            UPresentation[] presentations = diagramView.getSelectedPresentations();
            // With no selection or several selected presentations the diagram's own links are
            // used; exactly one selection uses that presentation.
            if (presentations == null || presentations.length != 1) {
                observable = diagramView.getDiagram();
            } else {
                observable = presentations[0];
                // For an object flow state typed by a classifier in state, the links come from
                // that classifier's type rather than from the presentation.
                if (observable instanceof IObjectFlowStatePresentation) {
                    UObjectFlowState objFlowState = (UObjectFlowState) ((IObjectFlowStatePresentation) observable)
                            .getModel();
                    if (ModelKindUtil.isTypedByClassifierInState(objFlowState)
                            || ModelKindUtil.isTypedByClassifierInStates(objFlowState)) {
                        UClassifierInState classifierInState = (UClassifierInState) objFlowState.getType();
                        observable = classifierInState.getType();
                    }
                }
            }
        } else if (view instanceof StateView) {
            observable = ((StateView) view).getTargetElement();
        }
        return observable;
    }

    /**
     * コマンドにデータを渡すメソッド。
     * 
     * @param data １行のテキストデータ
     */
    @Override
    public void setArgument(String data) {
        // Integer.parseInt throws NumberFormatException on text that is not a whole number.
        index = Integer.parseInt(data);
    }

    @Override
    protected Hyperlink createHyperlink() {
        List linkList;
        Hyperlink link = null;

        IExObservable obj = findObservable();

        if (obj != null) {
            linkList = HyperlinkUtil.getHyperlinks(obj);

            // With two links, index 1 returns the second and index 2 returns null.
            if (index < linkList.size()) {
                link = (Hyperlink) linkList.get(index);
            }
        }

        return link;
    }
}
