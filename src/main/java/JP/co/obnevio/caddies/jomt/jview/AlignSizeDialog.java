/*
 * Asks for one width and height to apply to the selected diagram elements, starting from the size
 * of the first label presentation in the selection. initContents builds the two spinners,
 * createButtonPanel adds a cancel button to the base buttons, and getSelectedSize returns the
 * entered size only when the dialog ended with OK.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.GridLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

/**
 * 選択した図要素を揃える幅と高さを入力するダイアログ。<br>
 * 初めは選択の先頭の図要素の大きさを表示します。
 */
public class AlignSizeDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    /** 入力できる最大の大きさ */
    private static final double MAX_SIZE = 100000.0;

    private JSpinner widthSpinner;

    private JSpinner heightSpinner;

    private JButton cancelButton;

    /**
     * @param elements 揃える図要素
     * @param owner 親フレーム
     */
    public AlignSizeDialog(Collection elements, JFrame owner) {
        super(owner);
        setTitle(getMessage("ui.align_size_dialog.title"));
        // Only the first ILabelPresentation sets the start values; if none is present both
        // spinners keep 1.0.
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof ILabelPresentation) {
                widthSpinner.setValue(Double.valueOf(((ILabelPresentation) o).getWidth()));
                heightSpinner.setValue(Double.valueOf(((ILabelPresentation) o).getHeight()));
                break;
            }
        }
    }

    @Override
    protected void initContents() {
        // The value starts at 1.0 with minimum 1.0, maximum MAX_SIZE and step 1.0, so a zero or
        // negative size cannot be entered.
        widthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 1.0, MAX_SIZE, 1.0));
        heightSpinner = new JSpinner(new SpinnerNumberModel(1.0, 1.0, MAX_SIZE, 1.0));
        JPanel panel = new JPanel(new GridLayout(2, 2, 8, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        panel.add(new JLabel(getMessage("ui.align_size_dialog.width.label")));
        panel.add(widthSpinner);
        panel.add(new JLabel(getMessage("ui.align_size_dialog.height.label")));
        panel.add(heightSpinner);
        // Assigned before super.initContents runs, so the panel is in place for it.
        mainComponent = panel;
        super.initContents();
    }

    @Override
    protected JPanel createButtonPanel() {
        JPanel panel = super.createButtonPanel();
        cancelButton = new JButton(getMessage("projectview.button.cancel.label"));
        // The dialog itself handles the cancel click.
        cancelButton.addActionListener(this);
        panel.add(cancelButton);
        return panel;
    }

    /**
     * OK で閉じられたときに入力された大きさを返します。
     *
     * @return 幅を x、高さを y に持つ点。取り消されたときは null
     */
    public Pnt2d getSelectedSize() {
        if (!isOk()) {
            return null;
        }
        // Spinner values come back as Number, so the doubles are read through it; x holds the
        // width and y the height.
        return new Pnt2d(((Number) widthSpinner.getValue()).doubleValue(),
                ((Number) heightSpinner.getValue()).doubleValue());
    }
}
