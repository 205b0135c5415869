/*
 * Builds two checkbox lists, one for the classifier's structural features and one for its
 * behavioral features. Each checkbox starts checked when presentation.isFeatureVisible is true.
 * Each feature list is copied once and its checkboxes are appended in the same order, so index i
 * of a checks list matches index i of its feature list, and collect depends on that pairing. OK
 * and Cancel both go through close, which records approved and disposes. Callers then read
 * isApproved and the two getVisible lists.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * クラス図の分類子に表示する属性と操作をチェックボックスで選ぶモーダルダイアログです。
 * チェックボックスは図要素で今その特性が表示されていれば入った状態で始まります。OK で閉じたときだけ承認されます。
 */
public class FeatureVisibilityDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /**
     * This is a copy taken at construction, so later changes to the classifier cannot shift the
     * pairing with structuralChecks.
     */
    private final List structural;

    private final List behavioral;

    /** 構造的特性 (属性) と同じ順のチェックボックス */
    final List structuralChecks = new ArrayList();

    /** 振る舞い的特性 (操作) と同じ順のチェックボックス */
    final List behavioralChecks = new ArrayList();

    final JButton okButton;

    final JButton cancelButton;

    private boolean approved;

    /**
     * @param owner 親フレーム
     * @param presentation 特性の表示を選ぶ分類子の図要素
     */
    public FeatureVisibilityDialog(JFrame owner, IClassifierPresentation presentation) {
        super(owner, true);
        UClassifier classifier = (UClassifier) presentation.getModel();
        structural = new ArrayList(classifier.getStructuralFeatures());
        behavioral = new ArrayList(classifier.getBehavioralFeatures());

        // GridLayout(0, 1) stacks the attribute pane above the operation pane, and the two get
        // equal height.
        JPanel lists = new JPanel(new GridLayout(0, 1));
        lists.add(createList("ui.dialog.feature_visibility.attributes.label", structural,
                structuralChecks, presentation));
        lists.add(createList("ui.dialog.feature_visibility.operations.label", behavioral,
                behavioralChecks, presentation));

        // Button texts come from UIManager so they match the look and feel's option pane labels.
        okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> close(true));
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(lists, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private static JScrollPane createList(String titleKey, List features, List checks,
            IClassifierPresentation presentation) {
        JPanel list = new JPanel(new GridLayout(0, 1));
        for (Iterator i = features.iterator(); i.hasNext();) {
            UFeature feature = (UFeature) i.next();
            JCheckBox check = new JCheckBox(feature.getNameString(), presentation.isFeatureVisible(feature));
            checks.add(check);
            list.add(check);
        }
        // Placing the checkbox column at NORTH keeps the boxes at their preferred height at the
        // top instead of stretched over the viewport.
        JPanel north = new JPanel(new BorderLayout());
        north.add(list, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(north);
        scroll.setBorder(BorderFactory.createTitledBorder(
                SystemSettings.getMessageResource().getString(titleKey)));
        return scroll;
    }

    /**
     * approved is set before disposing; closing the window any other way leaves it at its default
     * false.
     */
    private void close(boolean approve) {
        approved = approve;
        setVisible(false);
        dispose();
    }

    /**
     * @return OK で閉じたとき true
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * @return チェックの入った構造的特性 (分類子での順)
     */
    public List getVisibleStructuralFeatures() {
        return collect(structural, structuralChecks);
    }

    /**
     * @return チェックの入った振る舞い的特性 (分類子での順)
     */
    public List getVisibleBehavioralFeatures() {
        return collect(behavioral, behavioralChecks);
    }

    private static List collect(List features, List checks) {
        List result = new ArrayList();
        // For example, features [a, b, c] with checks [on, off, on] give [a, c].
        for (int i = 0; i < features.size(); i++) {
            if (((JCheckBox) checks.get(i)).isSelected()) {
                result.add(features.get(i));
            }
        }
        return result;
    }
}
