/*
 * Dialog showing a message above a column of mutually exclusive radio-button choices and an OK
 * button. Each constructor stores its inputs and then calls buildUi, which lays out the content,
 * centres the dialog and makes it visible. getResult and getSelectedIndex report the outcome
 * afterwards.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SingleChoiceDialog extends BaseDialog {

	/**
	 * Starts at 3, and keyPressed sets it to 2 when Escape hides the dialog. selectedIndex stays
	 * -1 unless set elsewhere.
	 */
	protected int result = 3;
	protected int selectedIndex = -1;
	
	private String messageFormat;
	
	private String messageArg;
	
	/**
	 * A copy of the caller's list, so later changes to that list do not affect the dialog. Each
	 * element is cast to String.
	 */
	private List items;
	
	private JLabel messageLabel;

	protected ButtonGroup buttonGroup;
	
	/**
	 * Index-aligned with items, and null in the first two constructors. Only the exact string
	 * "false" disables a choice.
	 */
	private List enabledFlags;
	
	/**
	 * Index of the preselected choice. It stays 0 unless the third constructor sets it, so those
	 * two constructors select the first item.
	 */
	private int defaultSelection = 0;

	public SingleChoiceDialog(JFrame parent, String title, String classDispName, String methodDispName, List items) {
		super(parent, true);
		setTitle(title);
		this.messageFormat = methodDispName;
		this.items = new ArrayList(items);
		messageArg = classDispName;
		buildUi();
	}
	
	public SingleChoiceDialog(JDialog parent, String title, String classDispName, String methodDispName, List items) {
		super(parent, true);
		setTitle(title);
		this.messageFormat = methodDispName;
		this.items = new ArrayList(items);
		messageArg = classDispName;
		buildUi();
	}
	
	public SingleChoiceDialog(JFrame parent, String title, String classDispName, String methodDispName, List items, List enabledFlags, int defaultSelection) {
		super(parent, true);
		setTitle(title);
		this.messageFormat = methodDispName;
		this.items = new ArrayList(items);
		messageArg = classDispName;
		this.enabledFlags = enabledFlags;
		this.defaultSelection = defaultSelection;
		buildUi();
	}
	
	private void buildUi() {
		JPanel messagePanel = new JPanel();
		getContentPane().add(messagePanel, BorderLayout.NORTH);
		// The label text combines the method display name, used as the format, with the class
		// display name.
		String errorMsg = ErrorReporter.formatMessage(messageArg, messageFormat);
		messageLabel = new JLabel(errorMsg);
		messagePanel.add(messageLabel, BorderLayout.CENTER);

		ItemLayout l = new ItemLayout();
		JPanel choicePanel = new JPanel(l);
		getContentPane().add(choicePanel, BorderLayout.CENTER);
		buttonGroup = new ButtonGroup();

		for(int i = 0; i < items.size(); i++) {
			String title = (String)items.get(i);
			JRadioButton button = new JRadioButton(title, true);
			// The action command is the row index as a string, such as "2" for the third item, so
			// a listener can map the selection back to its position.
			button.setActionCommand(String.valueOf(i));
			// The size check lets a flag list be shorter than items. Example: flags
			// ["true","false"] with three items disables only the second item, and the third stays
			// enabled.
			if (enabledFlags != null && enabledFlags.size() >= i + 1 && "false".equals(enabledFlags.get(i))) {
				button.setEnabled(false);
			}
			// If defaultSelection lies outside the item range, no choice starts selected.
			if (i == defaultSelection) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
			// Blank labels on each side frame the button within the row's three cells.
			l.addRow(choicePanel, new JComponent[] {new JLabel(), button, new JLabel() });
			buttonGroup.add(button);
		}
		layoutItems(choicePanel, l);
		JPanel buttonPanel = createButtonPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// pack comes before centring so the dialog's final size is known when the screen position
		// is computed.
		pack();
		JomtUtilities2.setLocationScreenCenter(this);
		this.setVisible(true);
		setResizable(false);
	}
	
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(translate("projectview.button.ok.label"));
		buttonPanel.add(okButton, BorderLayout.WEST);
		okButton.addActionListener(new OkButtonListener(this));
		return buttonPanel;
	}

	/**
	 * Empty here. Because it is protected and called after all rows are added, a subclass can
	 * override it to arrange the choice panel.
	 */
	protected void layoutItems(JPanel panel, ItemLayout l) {
	}
	
	public int getResult() {
		return result;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	protected String translate(String key) {
		return SystemSettings.getMessageResource().getString(key);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only Escape is handled, and it records result 2 before hiding the dialog.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			result = 2;
			this.setVisible(false);
		}
	}
}
