/*
 * Collects the current project's diagrams, plus use cases when asked, into a multi-select list
 * that shows each entry by name, optionally with every entry preselected. The constructor fills
 * the list once from findTargets and places it in the base dialog's first content panel.
 * getSelection later reads the list's selection, but only if the base dialog reports OK. With no
 * project manager or no open project, the list is empty.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 画像に書き出す図をまとめて選ぶダイアログ。現在のプロジェクトの図 (とユースケース記述) を一覧し、
 * OK で閉じたときに選ばれたものを返します。
 */
public class MultiImageDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private JList list;

    /**
     * @param parent 親フレーム
     * @param modal モーダルにするなら true
     * @param useCases ユースケース (記述) も一覧に載せるなら true
     * @param selectAll 初めにすべてを選んでおくなら true
     */
    public MultiImageDialog(JFrame parent, boolean modal, boolean useCases, boolean selectAll) {
        super(parent);
        // Modality is set after the superclass constructor, so the caller chooses it.
        setModal(modal);
        DefaultListModel model = new DefaultListModel();
        // Entries keep the order in which the project's store iterates its entities.
        for (Iterator i = findTargets(useCases).iterator(); i.hasNext();) {
            model.addElement(i.next());
        }
        list = new JList(model);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The renderer draws getNameString for model elements and an empty string for anything
        // else. The list model still holds the element objects themselves, and those are what
        // getSelection returns.
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList l, Object value, int index,
                    boolean selected, boolean focus) {
                String text = value instanceof UModelElement ? ((UModelElement) value).getNameString() : "";
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        // The size guard skips selection on an empty list. With 5 entries, the selected interval
        // is 0 to 4.
        if (selectAll && model.getSize() > 0) {
            list.setSelectionInterval(0, model.getSize() - 1);
        }
        // The scroll pane is kept in the inherited mainComponent field and also added to the
        // center of the first content panel.
        mainComponent = new JScrollPane(list);
        ((JPanel) getContentPane().getComponent(0)).add(mainComponent, BorderLayout.CENTER);
        pack();
    }

    private static List findTargets(boolean useCases) {
        List targets = new ArrayList();
        // Either a missing manager or no open project yields an empty list, never null.
        if (AppContext.projectManager == null || AppContext.projectManager.getCurrentProject() == null) {
            return targets;
        }
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        for (Iterator i = store.entityIterator(); i.hasNext();) {
            Object next = i.next();
            // Diagrams are always collected; use cases only when useCases is true.
            if (next instanceof UDiagram || (useCases && next instanceof UUseCase)) {
                targets.add(next);
            }
        }
        return targets;
    }

    /**
     * @return OK で閉じたなら選ばれた図 (とユースケース)、そうでなければ空
     */
    @Override
    public List getSelection() {
        List selection = new ArrayList();
        // Closing any way other than OK gives an empty list, not null. Selected values come back
        // in increasing list index order.
        if (isOk()) {
            selection.addAll(list.getSelectedValuesList());
        }
        return selection;
    }
}
