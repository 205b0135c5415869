/*
 * Peer for the diagram list tab. initialize builds a table in a scroll pane, gives the view a
 * ProjectViewModel over that table, adds the panel to the view and starts listening for selection
 * changes. It also attaches a DiagramViewMode to handle opening and menus. setView must be called
 * before initialize. release stops the selection listener, and refreshUI reapplies the look and
 * feel to the whole panel.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramViewMode;
import JP.co.obnevio.caddies.jomt.jview.ProjectDiagramView;
import JP.co.obnevio.caddies.jomt.jview.ProjectViewModel;
import JP.co.obnevio.caddies.jomt.jview.ProjectViewPeer;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.SwingPanelFacade;
import unnamed.View;

/**
 * 図の一覧のタブ (ProjectDiagramView) の Swing の peer。図を並べる表を作り、選択をビューに知らせます。
 * 製品の設定 jude.project_view_peer に書かれたクラスとして作られます。
 */
public class SwingProjectViewPeer implements ProjectViewPeer, ListSelectionListener {

    /**
     * Cast without a check, so setView with any other view type throws ClassCastException.
     */
    private ProjectDiagramView view;

    /**
     * Created once per peer and shared by the model, the action map and the selection listener.
     */
    private final JTable table = new JTable();

    private final JPanel panel = new JPanel(new BorderLayout());

    @Override
    public void setView(View view) {
        this.view = (ProjectDiagramView) view;
    }

    /**
     * 表とそのモデルを作ってビューに渡し、表の選択を受け始めます。
     */
    @Override
    public void initialize() {
        // Lets the table fill the whole viewport even when there are few rows.
        table.setFillsViewportHeight(true);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The model is given the table before the panel is added and before the selection listener
        // is attached.
        view.setModel(new ProjectViewModel(table));
        view.addComponent(new SwingPanelFacade(panel));
        // Listens only after the model is in place, so the first selection event already has a
        // model to work with.
        table.getSelectionModel().addListSelectionListener(this);
        // ダブルクリックと Enter で選んだ図のエディタを開き、右ボタンでメニューを出すモード
        new DiagramViewMode().attachView(view);
    }

    /**
     * アクションを表のアクションの表に、アクションの名前で登録します。
     */
    @Override
    public void setActions(Resources resources, Map actions) {
        for (Iterator i = actions.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Each value is cast to Action, so any other value throws; an existing entry with the
            // same key is replaced.
            table.getActionMap().put(entry.getKey(), (Action) entry.getValue());
        }
    }

    /**
     * 部品は initialize で作り終えています。
     */
    @Override
    public void buildView() {
    }

    /**
     * 表の選択を受けるのをやめます。
     */
    @Override
    public void release() {
        // Removes only the selection listener; the panel stays in the view.
        table.getSelectionModel().removeListSelectionListener(this);
    }

    @Override
    public void refreshUI() {
        // Walks the whole panel, scroll pane included, so every part picks up a changed look and
        // feel.
        SwingUtilities.updateComponentTreeUI(panel);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events from a selection that is still changing, such as a drag, are skipped, so the view
        // is told once the selection settles.
        if (!e.getValueIsAdjusting()) {
            view.onSelectionChanged(e);
        }
    }
}
