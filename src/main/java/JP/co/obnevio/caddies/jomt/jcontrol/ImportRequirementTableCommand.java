/*
 * Imports a requirement table from the first sheet of an HSSF workbook into a namespace, which
 * defaults to the project model. execute reads the table title and the rows. It rejects the import
 * on empty or repeated names, repeated sheet IDs, or IDs that match several model requirements,
 * and only then opens one store transaction. Inside it, rows matched by ID and then by name update
 * existing requirements, unmatched rows create new ones, and the table is renamed or created. The
 * creation commands run without their own transaction, so a failure aborts every change together.
 * Before execute, excelPath must be set, plus either a workbook or excelFile.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ImportRequirementTableCommand extends BaseCommand {

	/** シートを追加するネーミングスペース */
	private UNamespace namespace;

	/** エクセルファイルのパス */
	private String excelPath;

	/** エクセルファイル */
	private HSSFWorkbook workbook;

	/** ワークブック未指定時に読み込むエクセルファイルのパス */
	private String excelFile;

	/**
	 * 要求テーブルエクセルをインポートします。
	 */
	@Override
	public void execute() {
		// モデル操作の準備
		EntityStore store = AppContext.projectManager.getCurrentProject().doc;
		// The default is applied before the input checks, so the field keeps the project model
		// even when execute returns early.
		if (namespace == null) {
			namespace = ModelUtil.getModel();
		}

		// The header scans use the supplied workbook or the one loaded from excelFile.
		// readTableName and readRequirements also reopen excelPath itself, so excelPath must name
		// a readable file even when a workbook is supplied.
		if (workbook == null && excelFile == null) {
			return;
		} else if (excelPath == null) {
			return;
		}

		// ファイルからのインポート
		String tableName;
		List rows;
		FileInputStream in = null;
		try {
			HSSFWorkbook workBook = workbook;
			if (workBook == null) {
				in = new FileInputStream(excelFile);
				// This stream is closed in the finally block; the read methods open and close
				// their own streams on excelPath.
				workBook = new HSSFWorkbook(in);
			}
			tableName = readTableName(workBook, excelPath);
			rows = readRequirements(workBook, excelPath);
		} catch (FileNotFoundException e) {
			// A missing file and any other read failure show the same open-failure message and
			// stop before anything is validated or changed.
			ErrorReporter.showError("app", "tell_open_fail.message");
			return;
		} catch (IOException e) {
			ErrorReporter.showError("app", "tell_open_fail.message");
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				ErrorReporter.showError("app", "tell_open_fail.message");
				return;
			}
		}

		if (rows == null) {
			return;
		}

		// 空または重複する要求名のチェック
		if (hasDuplicateNames(rows)) {
			ErrorReporter.showError("app",
					"tell_requirement_excel_including_invalid_name.message");
			return;
		}

		// 重複するIDのチェック
		if (hasDuplicateIds(rows)) {
			ErrorReporter.showError("app",
					"tell_requirement_excel_including_invalid_id.message");
			return;
		}

		// 同じIDの要求がモデル内に複数あるかのチェック
		List requirements = collectRequirements(namespace);
		// This check must pass before applying, because mapById keeps only the last requirement
		// for each ID. A sheet ID shared by two model requirements would otherwise update only one
		// of them.
		if (hasAmbiguousIds(requirements, rows)) {
			ErrorReporter.showError("app", "tell_requirement_including_invalid_id.message");
			return;
		}

		// Reached only after all three checks pass. SimpleUmlUtil is given the store before
		// applyRequirements uses any Simple wrapper.
		SimpleUmlUtil.setEntityStore(store);
		addEvent("ModelUpdate");
		addEvent("ModifyNameFromPrj");
		addEvent("ModifyName");
		AppContext.applicationContext.getMainFrame().getProgressBar().setValue(0);
		try {
			// One transaction covers every update, creation and table change. A
			// UMLSemanticsException, for example from ensureWellFormed in applyRequirements,
			// aborts it, so the sheet is not applied in part.
			store.beginTransaction();
			applyRequirements(requirements, tableName, rows);
			store.commitTransaction();
		} catch (UMLSemanticsException e) {
			ErrorReporter.showError("app", "tell_import_requirement_table_fail.message");
			store.abortTransaction();
		} catch (BadTransactionException e1) {
			ErrorReporter.showException(e1);
			store.abortTransaction();
		} catch (Exception e) {
			// Any other exception also aborts, so these failures likewise leave nothing of the
			// import committed.
			store.abortTransaction();
			ErrorReporter.showException(e);
		}
	}

	/**
	 * 同じIDの要求が複数存在するかチェックします。
	 */
	private boolean hasAmbiguousIds(List requirements, List rows) {
		// Rows with an empty ID are skipped. For each other row the matching model requirements
		// are counted from zero, and true is returned as soon as a second match is found. For
		// example, with two requirements whose model ID is "R1", a single row with ID "R1" gives
		// true.
		for (Iterator i = rows.iterator(); i.hasNext();) {
			RequirementRow row = (RequirementRow) i.next();
			if (row.getId().equals("")) {
				continue;
			}
			int ambiguousRequirementCount = 0;
			for (Iterator j = requirements.iterator(); j.hasNext();) {
				UClassifier requirement = (UClassifier) j.next();
				if (JomtUtilities.getModelId(requirement).equals(row.getId())) {
					ambiguousRequirementCount++;
				}
				if (ambiguousRequirementCount > 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 要求リストに空または重複する要求名があるかチェックします。
	 */
	private boolean hasDuplicateNames(List requirement) {
		// Returns true on the first row whose name is empty or already in the set: names "A", "",
		// "B" stop at the second row, and "A", "B", "A" stop at the third.
		Set names = new HashSet();
		for (Iterator i = requirement.iterator(); i.hasNext();) {
			RequirementRow row = (RequirementRow) i.next();
			if (!row.getName().equals("") && names.add(row.getName())) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 要求リストに重複する要求IDがあるかチェックします。
	 */
	private boolean hasDuplicateIds(List requirement) {
		// An empty ID may appear any number of times, since such rows are matched by name later; a
		// non-empty ID seen twice gives true.
		Set names = new HashSet();
		for (Iterator i = requirement.iterator(); i.hasNext();) {
			RequirementRow row = (RequirementRow) i.next();
			if (row.getId().equals("")) {
				continue;
			}
			if (!names.add(row.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * エクセルファイルから要求テーブル名を読み出します。
	 */
	private String readTableName(HSSFWorkbook book, String excelFileName)
			throws FileNotFoundException, IOException {

		// Scans the given book's first sheet row by row and cell by cell for the first string cell
		// equal to the configured title label, keeping only its row and column. If there is none,
		// null is returned, and applyRequirements treats that as no table name.
		FileInputStream in = new FileInputStream(excelFileName);
		// ワークブックから要求テーブル名を読み出すセルアドレスを選ぶ
		int requirementTitleRow = -1;
		short rqTitleCol = -1;

		try {
			HSSFSheet sheet = book.getSheetAt(0);
			int lastRow = sheet.getLastRowNum();
			for (int i = sheet.getFirstRowNum(); i <= lastRow; ++i) {
				HSSFRow row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				for (short cellNo = row.getFirstCellNum(); cellNo < row
						.getLastCellNum(); ++cellNo) {
					HSSFCell cell = row.getCell(cellNo);
					if (cell == null) {
						continue;
					}
					if (cell.getCellType() == CellType.STRING) {
						String title = cellToString(cell);
						if (SystemSettings.getRequirementTableTitleLabel().equals(title)) {
							requirementTitleRow = i;
							rqTitleCol = cellNo;
							break;
						}
					}
				}
				if (requirementTitleRow != -1) {
					break;
				}
			}
			if (requirementTitleRow == -1 || rqTitleCol == -1) {
				return null;
			}

			// The stream on excelFileName builds a second workbook here; the finally block closes
			// it either way. A label at column 2 gives the name from column 3.
			sheet = new HSSFWorkbook(in).getSheetAt(0);
			// 要求テーブル名を読み出す
			HSSFRow row = sheet.getRow(requirementTitleRow);
			if (row == null) {
				return null;
			} else {
				// The cell after the found address is read from the file's sheet, not from book.
				return cellToString(row.getCell(rqTitleCol + 1));
			}
		} finally {
			in.close();
		}
	}

	/**
	 * エクセルファイルから要求IDと要求名、要求説明のリストを読み出します。
	 */
	private List readRequirements(HSSFWorkbook book, String excelFileName)
			throws FileNotFoundException, IOException {

		// Every row is scanned. If labels appear more than once, the last row holding any label
		// becomes headerRow, and each column comes from that label's last occurrence. A missing
		// label leaves its column at -1, so that field reads as empty in every row. If no label is
		// found at all, headerRow stays -1 and reading starts at row index 0.
		FileInputStream in = new FileInputStream(excelFileName);
		// ヘッダに書かれた項目名から列を選ぶ
		int headerRow = -1;
		short requirementIdColumn = -1;
		short requirementNameColumn = -1;
		short requirementDescriptionColumn = -1;

		try {
			HSSFSheet sheet = book.getSheetAt(0);
			int lastRow = sheet.getLastRowNum();

			String caddiesIdTitle = SystemSettings.getRequirementIdLabel();
			String nameTitle = SystemSettings.getRequirementNameLabel();
			String descriptionTitle = SystemSettings.getRequirementTextLabel();
			for (int i = sheet.getFirstRowNum(); i <= lastRow; ++i) {
				HSSFRow row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				for (short cellNo = row.getFirstCellNum(); cellNo < row
						.getLastCellNum(); ++cellNo) {
					HSSFCell cell = row.getCell(cellNo);
					if (cell == null) {
						continue;
					}
					// Unlike readTableName, cells of any type are compared, through their
					// cellToString form.
					String title = cellToString(cell);
					if (caddiesIdTitle.equals(title)) {
						requirementIdColumn = cellNo;
					} else if (nameTitle.equals(title)) {
						requirementNameColumn = cellNo;
					} else if (descriptionTitle.equals(title)) {
						requirementDescriptionColumn = cellNo;
					}
					if (caddiesIdTitle.equals(title) || nameTitle.equals(title)
							|| descriptionTitle.equals(title)) {
						headerRow = i;
					}
				}
			}

			// ヘッダ行以降の要求を読み出し
			sheet = new HSSFWorkbook(in)
					.getSheetAt(0);
			int lastRowNo = sheet.getLastRowNum();
			List requirements = new ArrayList();
			// Reading starts at the row after the header.
			for (int rowNo = headerRow + 1; rowNo <= lastRowNo; ++rowNo) {
				// Only missing rows are skipped. A row that exists with blank cells still yields a
				// RequirementRow with an empty name, which hasDuplicateNames then rejects.
				HSSFRow row = sheet.getRow(rowNo);
				if (row == null) {
					continue;
				}
				String requirementId = (requirementIdColumn == -1) ? ""
						: cellToString(row.getCell(requirementIdColumn));
				String requirementName = (requirementNameColumn == -1) ? ""
						: cellToString(row.getCell(requirementNameColumn));
				String requirementDescription = (requirementDescriptionColumn == -1) ? ""
						: cellToString(row
								.getCell(requirementDescriptionColumn));
				requirements
						.add(new RequirementRow(requirementId, requirementName,
								requirementDescription));
			}
			return requirements;
		} finally {
			in.close();
		}
	}

	/**
	 * エクセルセルから文字列を取得します。
	 */
	private String cellToString(HSSFCell cell) {
		// String cells give their text, and numeric cells give their value without a fraction when
		// it is whole: 12.0 gives "12" and 2.5 gives "2.5". A value beyond int range, such as
		// 1.0E10, saturates intValue, so the comparison fails and the result is "1.0E10". Any
		// other cell type, and a null cell, give an empty string.
		String ret = "";
		if (cell != null) {
			if (cell.getCellType() == CellType.STRING) {
				ret = cell.getRichStringCellValue().getString();
			} else if (cell.getCellType() == CellType.NUMERIC) {
				double numVal = cell.getNumericCellValue();
				int intVal = Double.valueOf(numVal).intValue();
				if (intVal == numVal) {
					ret = String.valueOf(intVal);
				} else {
					ret = "" + numVal;
				}
			}
		}
		return ret;
	}

	/**
	 * 要求リストの改廃を行います。
	 */
	private void applyRequirements(List requirements, String requirementTableName,
			List requirementTable) {
		// First pass: each row whose ID matches a model requirement updates it. The namespace is
		// checked after each update, and any UMLSemanticsException propagates to execute, which
		// aborts. The handled rows are remembered in processedRows.
		Set processedRows = new HashSet();
		Map requirementsMap = mapById(requirements);
		for (Iterator i = requirementTable.iterator(); i.hasNext();) {
			RequirementRow row = (RequirementRow) i.next();
			UClassifier currentRequirement = (UClassifier) requirementsMap.get(row.getId());
			if (currentRequirement == null) {
				continue;
			}

			updateRequirement(currentRequirement, row);
			namespace.ensureWellFormed();
			processedRows.add(row);
		}
		// The name map is built only now, so it reflects names just changed by the ID pass. Each
		// remaining row, including those with an empty or unknown ID, updates the requirement of
		// the same name or a newly created one. For example, ("", "Login", text) updates an
		// existing Login, while ("R9", "Export", text), with neither R9 nor Export present,
		// creates Export with ID R9.
		requirementsMap = mapByName(requirements);
		for (Iterator i = requirementTable.iterator(); i.hasNext();) {
			RequirementRow row = (RequirementRow) i.next();
			if (processedRows.contains(row)) {
				continue;
			}

			UClassifier currentRequirement = (UClassifier) requirementsMap.get(row.getName());
			if (currentRequirement == null) {
				currentRequirement = createRequirement(row);
			}
			updateRequirement(currentRequirement, row);
		}

		// A missing or empty title skips the table step. Otherwise the first table found in the
		// namespace is renamed, or a new table is created when there is none.
		if (requirementTableName == null || requirementTableName.equals("")) {
			return;
		}
		UModelElementTable requirementTable_ = findRequirementTable(namespace);
		if (requirementTable_ != null) {
			SimpleUmlUtil.getSimpleUml(requirementTable_).setName(
					requirementTableName);
		} else {
			createRequirementTable(requirementTableName);
		}
	}

	/**
	 * 要求テーブルを作成します。
	 */
	private void createRequirementTable(String requirementTableName) {
		// setUseTransaction(false) keeps the command inside the transaction opened in execute.
		CreateRequirementTableFromPrjCommand command = new CreateRequirementTableFromPrjCommand();
		command.setUseTransaction(false);
		command.setNamespace(namespace);
		command.setName(requirementTableName);
		command.setShowTable(true);
		executeCommand(command);
	}

	/**
	 * 要求を作成します。
	 */
	private UClassifier createRequirement(RequirementRow row) {
		// Non-useTransaction for the same reason as the table command, so creation rolls back with
		// the import.
		CreateRequirementFromPrjCommand command = new CreateRequirementFromPrjCommand();
		command.setUseTransaction(false);
		command.setName(row.getName());
		command.setNamespace(namespace);
		executeCommand(command);
		// The created requirement goes back to the second pass, which then sets its ID and text
		// through updateRequirement.
		return command.getCreatedRequirement();
	}

	/**
	 * 指定した要求名、要求ID及び要求文を指定した要求に設定します。
	 */
	private void updateRequirement(UClassifier requirement, RequirementRow row) {
		// All three values are written from the row, so blank cells are stored as empty strings
		// rather than keeping the old values.
		SimpleClassifier slRequirement = (SimpleClassifier) SimpleUmlUtil
				.getSimpleUml(requirement);
		slRequirement.setName(row.getName());
		slRequirement.setTaggedValue("jude.require.id", row.getId());
		slRequirement.setTaggedValue("jude.require.text", row
				.getText());
	}

	/**
	 * ネームスペースから再帰的に要求リストを作成します。
	 */
	private List collectRequirements(UNamespace namespace) {
		// Only requirement classifiers are collected, and the recursion descends only into them,
		// so requirements nested under requirements are included.
		List ret = new ArrayList();
		for (Iterator i = namespace.getAllOwnedElements().iterator(); i.hasNext();) {
			Object owned = i.next();
			if (owned instanceof UClassifier) {
				UClassifier classifier = (UClassifier) owned;
				if (ModelKindUtil.isRequirement(classifier)) {
					ret.add(classifier);
					ret.addAll(collectRequirements(classifier));
				}
			}
		}
		return ret;
	}

	/**
	 * ネームスペースから要求テーブルを検索します。
	 */
	private UModelElementTable findRequirementTable(UNamespace namespace) {
		// Returns the first owned UModelElementTable of any kind, in iteration order; null makes
		// applyRequirements create a new table.
		for (Iterator i = namespace.getAllOwnedElements().iterator(); i.hasNext();) {
			Object owned = i.next();
			if (owned instanceof UModelElementTable) {
				return (UModelElementTable) owned;
			}
		}
		return null;
	}

	/**
	 * 要求リストをIDをキーにしたマップにします。
	 */
	private Map mapById(List requirements) {
		// Requirements with an empty model ID are left out, so no row reaches them by ID. When two
		// share an ID the later one wins, which hasAmbiguousIds has excluded for IDs used in the
		// sheet.
		Map ret = new HashMap();
		for (Iterator i = requirements.iterator(); i.hasNext();) {
			UClassifier requirement = (UClassifier) i.next();
			String caddiesId = JomtUtilities.getModelId(requirement);
			if (!caddiesId.equals("")) {
				ret.put(caddiesId, requirement);
			}
		}
		return ret;
	}

	/**
	 * 要求リストを要求名をキーにしたマップにします。
	 */
	private Map mapByName(List requirements) {
		// Keyed by current name, so it must be built after the ID pass; with duplicate names the
		// last requirement in the list wins.
		Map ret = new HashMap();
		for (Iterator i = requirements.iterator(); i.hasNext();) {
			UClassifier requirement = (UClassifier) i.next();
			ret.put(requirement.getNameString(), requirement);
		}
		return ret;
	}

	public void setNamespace(UNamespace namespace) {
		this.namespace = namespace;
	}

	public void setExcelPath(String excelPath) {
		this.excelPath = excelPath;
	}

	public void setWorkbook(HSSFWorkbook book) {
		this.workbook = book;
	}

	public void setExcelFile(String file) {
		this.excelFile = file;
	}

}
