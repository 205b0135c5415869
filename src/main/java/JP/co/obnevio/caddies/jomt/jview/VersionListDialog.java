/*
 * Table dialog listing the versions from VersionChecker with their dates and, optionally, whether
 * each can be used. The constructor builds the table with empty rows and marks the version column
 * as the key column. refreshTable later fetches versions, builds rows, swaps in a new model and
 * resizes the columns by fixed ratios. getSelectedValues returns the version cell of each selected
 * row.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.VersionInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.VersionChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumnModel;

import unnamed.BaseTableModel;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;
import unnamed.VersionTable;
import unnamed.VersionTableModel;

public class VersionListDialog extends TableDialog {
	
	/**
	 * The headers and yes/no texts are looked up once, when the class loads, and are shared by
	 * every instance.
	 */
	protected static final String versionHeader =
		translate("ui.check_version_dialog_version.label");
	
	protected static final String dateHeader =
		translate("ui.check_version_dialog_date.label");
	
	protected static final String canUseHeader =
		translate("ui.check_version_dialog_can_use.label");
	
	protected static final String canUseYesText =
		translate("ui.check_version_dialog_can_use_y.label");
	
	protected static final String canUseNoText =
		translate("ui.check_version_dialog_can_use_n.label");
	
	/**
	 * Width ratios for every column except the last, which takes whatever width is left. With two
	 * columns, only 0.6 is used.
	 */
	protected static final double[] columnWidthRatios = new double[] {0.6, 0.3, 0.1};
	
	private List versions = null;

	/**
	 * Decides both the column count and whether availability is computed.
	 */
	private boolean showCanUse = true;
	
	/**
	 * Each call fetches the versions again through buildRows and replaces the model, then resizes
	 * the columns to match.
	 */
	public void refreshTable(){
		Object[][] data = buildRows(columnNames.length, showCanUse);
		tableModel = new BaseTableModel(data, columnNames);
		table.setModel(tableModel);
		adjustColumnWidths();
	}
	
	public VersionListDialog(boolean showCanUse) {
		this.showCanUse = showCanUse;
		setLayout(new BorderLayout());
		initTable();
		scrollPane = new JScrollPane(table);
		add(BorderLayout.CENTER, scrollPane);
	}

	private void initTable() {
		// Three columns when availability is shown, two without.
		if(showCanUse){
			columnNames = new String[]{versionHeader,dateHeader,canUseHeader};
		}else{
			columnNames = new String[]{versionHeader,dateHeader};
		}
		Object[][] data = createEmptyRows(columnNames.length, showCanUse);
		tableModel = new VersionTableModel(data, columnNames);
		table = new VersionTable(tableModel);
		table.setShowGrid(true);
		table.getColumnModel().setColumnMargin(0);
		table.setRowSelectionAllowed(true);
		// The key column is found by header text, so it points at the version column.
		tableModel.setKeyColumn(columnIndexOf(table, versionHeader));
		table.getTableHeader().addMouseListener(this);
		
	    table.getSelectionModel().addListSelectionListener(this);
	}

	// The rows are filled in later by refreshTable.
	private Object[][] createEmptyRows(int col, boolean showCanUse) {
		return null;
	}

	/**
	 * Returns null when no versions come back. Otherwise each row holds version and date, plus a
	 * yes/no text when showCanUse is set. Example: with showCanUse, one version gives the row
	 * {version, date, yes or no text}.
	 */
	private Object[][] buildRows(int col, boolean showCanUse) {
		versions = loadVersions();
		if(versions == null || versions.size() == 0){
			return null;
		}
		Object[][] data = new Object[versions.size()][col];
		int index = 0;
		for(Iterator i=versions.iterator(); i.hasNext(); ){
			int k = 0;
			VersionInfo version = (VersionInfo)i.next();
			if(showCanUse){
				data[index][k++] = version.getVersion();
				data[index][k++] = version.getDate();
				
				boolean b;
				// A version is usable when the app is unrestricted or a full license is held. Only
				// otherwise does the version's own availability flag decide.
				if (AppContext.unrestricted) {
					b = true;
				} else {
					b = LicenseManager.getInstance().hasFullLicense()
							? true
							: version.isAvailable();
				}
				data[index][k++] = canUseText(b);
			}else{
				data[index][k++] = version.getVersion();
				data[index][k++] = version.getDate();
			}
			index++;
		}
		return data;
	}

	private List loadVersions() {
		List result = new ArrayList();
		result = VersionChecker.fetchVersions(
			300000,
			true);
		return result;
	}

	private String canUseText(boolean b) {
		return b ? canUseYesText : canUseNoText;
	}
	
	@Override
	public List getSelectedValues() {
		// Looks up the version column by header for each call and reads each cell through the
		// table's view indices.
		List result = new ArrayList();
		// Collects the version cell of every selected row.
		int[] selectedRows = table.getSelectedRows();
		int versionColumn = columnIndexOf(table, versionHeader);
		for(int i = 0; i < selectedRows.length; i++){
			result.add(
				table.getValueAt(selectedRows[i], versionColumn));
		}
		return result;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {}
	
	/**
	 * Example: preferred width 500 with three columns gives 300 and 150, and the last column gets
	 * the remaining 50. Any width lost to truncation goes to the last column, so the widths always
	 * sum to the table width.
	 */
	public void adjustColumnWidths() {
		TableColumnModel colModel = table.getColumnModel();
		Dimension size = table.getPreferredSize();

		int count = table.getColumnCount();
		int sum = size.width;
		for(int i = 0; i < count - 1; ++i) {
			int needWidth = (int)(size.width * columnWidthRatios[i]);
			colModel.getColumn(i).setPreferredWidth(needWidth);
			sum -= needWidth;
		}
		colModel.getColumn(count - 1).setPreferredWidth(sum);
		table.revalidate();
	}
}
