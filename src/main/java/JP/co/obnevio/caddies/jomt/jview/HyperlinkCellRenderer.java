/*
 * Renders the cells of a hyperlink table. Each row's Hyperlink is fetched from the owning panel's
 * hyperlink list by row index, and the cell text is replaced by the link's display name unless the
 * link has a balloon. In the column whose header matches the localized name label, a shared label
 * holding an icon and the name is returned with the table's selection or normal colors. Other
 * columns fall back to the default renderer. The icon is picked by link type: a system file icon,
 * a URL icon, or an icon for the linked model element or presentation.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkList;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.PathUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer to render cells adding icons.
 */
class HyperlinkCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Reused for every name-column cell. It holds iconLabel and nameLabel laid out by
	 * IconLabelLayout, and its colors and contents are overwritten on each call.
	 */
	private JLabel linkPanel;

	private JLabel iconLabel = new JLabel();

	private JLabel nameLabel = new JLabel();

	final HyperlinkTablePanel panel;

	public HyperlinkCellRenderer(HyperlinkTablePanel panel) {
		super();
		this.panel = panel;
		linkPanel = new JLabel();
		IconLabelLayout layout = new IconLabelLayout(Spacing.HORIZONTAL_GAP, Spacing.VERTICAL_GAP);
		linkPanel.setLayout(layout);
		linkPanel.setOpaque(true);
		iconLabel.setOpaque(true);
		linkPanel.add(iconLabel);
		linkPanel.add(nameLabel);
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
	 */
	public java.awt.Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		nameLabel.setText((String) value);
		// The row index is used directly as a list index, so table rows must stay in the same
		// order as the owner's hyperlink list.
		Hyperlink link = (Hyperlink) HyperlinkList.getHyperlinks(panel.hyperlinkOwner).get(row);
		boolean balloonExist = HyperlinkUtil.hasBalloon(link);
		if (!balloonExist)
		     nameLabel.setText(link.getDisplayName());
		// The name column is looked up by its localized header text on each call rather than taken
		// from a fixed position.
		int nameField = JomtUtilities.getColumnIndex(table, HyperlinkTablePanel.getString("projectview.table.header.name.label"));
		if (column == nameField) { // 名称カラム
			iconLabel.setIcon(iconFor(link));
			if (isSelected) {
				linkPanel.setForeground(panel.linkTable.getSelectionForeground());
				linkPanel.setBackground(panel.linkTable.getSelectionBackground());
				nameLabel.setForeground(panel.linkTable.getSelectionForeground());
				nameLabel.setBackground(panel.linkTable.getSelectionBackground());
			} else {
				linkPanel.setForeground(panel.linkTable.getForeground());
				linkPanel.setBackground(panel.linkTable.getBackground());
				nameLabel.setForeground(panel.linkTable.getForeground());
				nameLabel.setBackground(panel.linkTable.getBackground());
			}
			return linkPanel;
		}

		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

	/**
	 * Returns null for a type other than file, url or model. It also returns null for a file that
	 * cannot be canonicalized or read, and for a model link whose observable is none of the
	 * handled kinds.
	 */
	private Icon iconFor(Hyperlink link) {
		Icon icon = null;
		String type = link.getType();
		if (type.equals("file")) {
			// For example, path docs and name a.txt give docs/a.txt, which is not absolute and so
			// is resolved by PathUtil before the file is checked.
			String fname = link.getPath() + "/" + link.getName();
			if (!PathUtil.isAbsolutePath(fname)) {
				fname = PathUtil.toAbsolutePath(fname);
			}
			File file = new File(fname);
			File cf = null;

			try {
				cf = file.getCanonicalFile();
			} catch (IOException ex) {
				HyperlinkTablePanel.logger.error("error has occurred.", ex);
			}

			if (cf != null && cf.canRead()) {
				icon = FileSystemView.getFileSystemView().getSystemIcon(cf);
			}
		} else if (type.equals("url")) {
			icon = IconOverlay.getUrlIcon();
		} else if (type.equals("model")) {
			IExObservable obs = link.getExObservable();
			if (obs instanceof IUPresentation) {
				UModelElement me = ((IUPresentation) obs).getModel();
				if (obs instanceof IMMTopicPresentation) {
					icon = IconOverlay.getTopicIcon();
				} else if (obs instanceof IObjectPresentation) { // オブジェクトへのリンク
					// Object links get a diagram-specific icon: collaboration and timing diagrams
					// have their own, and any other diagram type uses the plain object icon.
					String dgmType = ((IObjectPresentation) obs).getDiagram().getDiagramType();
					if (dgmType.equals("Collaboration Diagram"))
						icon = IconOverlay.getCollaborationObjectIcon();
					else if (dgmType.equals("Timing Diagram"))
						icon = IconOverlay.getTimingObjectIcon();
					else
						icon = IconOverlay.getObjectIcon();
				} else if (obs instanceof IObjectFlowStatePresentation
						&& (ModelKindUtil.isTypedByClassifierInStates(me) || ModelKindUtil.isClassifierInStateType(me))) {
					// The preceding ModelKindUtil checks gate these casts. The icon shows the type
					// of the classifier in state rather than the object flow state itself.
					UClassifierInState action = (UClassifierInState) ((UObjectFlowState) me)
							.getType();
					icon = IconOverlay.getIcon(action.getType());
				} else {
					icon = IconOverlay.getModelIcon(
							((IUPresentation) obs).getModel(), true/* 小さいIcon */);
				}
			} else if (obs instanceof UModelElement) {
				icon = IconOverlay.getIcon((UModelElement) obs);
			} else if (obs instanceof UTaggedValue) {
				icon = IconOverlay.getTaggedValueIcon();
			}
		}
		return icon;
	}
}
