/*
 * Walks the given diagrams and calls resize on every presentation that carries a label, inside one
 * store transaction unless the caller owns it. Any exception aborts that transaction, is reported,
 * and marks the command FAILED. A null store does nothing and leaves the status at SUCCEEDED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 図の上のラベルを持つプレゼンテーションの大きさを、その文字列と現在のフォントに合わせ直すコマンド。
 * 別のプロジェクトから読み込んだ図のフォントを入れ替えた後に使う。
 */
public class AdjustDiagramCommand extends BaseCommand {

    private final EntityStore store;

    private final List diagrams;

    /**
     * @param store 図を持つストア
     * @param diagrams 合わせ直す図 (UDiagram)
     */
    public AdjustDiagramCommand(EntityStore store, List diagrams) {
        this.store = store;
        // A null list becomes empty, so execute then only opens and commits an empty transaction.
        this.diagrams = diagrams != null ? diagrams : new ArrayList();
    }

    /**
     * 図ごとに、ラベルを持つプレゼンテーションの大きさを合わせ直す。
     */
    @Override
    public void execute() {
        if (store == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            for (Iterator it = diagrams.iterator(); it.hasNext();) {
                UDiagram diagram = (UDiagram) it.next();
                // The loop walks a copy, so changes to the diagram's list during resize do not
                // disturb it.
                for (Iterator pi = new ArrayList(diagram.getPresentations()).iterator(); pi.hasNext();) {
                    Object presentation = pi.next();
                    if (presentation instanceof ILabelPresentation) {
                        ((ILabelPresentation) presentation).resize();
                    }
                }
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (Exception e) {
            // When the caller owns the transaction, aborting is left to the caller, and the FAILED
            // status tells it so.
            if (useTransaction) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
            setStatus(FAILED);
        }
    }
}
