/*
 * Exports the process-box hierarchy of the current activity diagram to a one-sheet .xls workbook,
 * then offers to open the file. execute fills the sheet through collectHierarchyRows, which walks
 * nested subactivity diagrams depth-first and writes each box's ID and name into the column pair
 * for its level. It then sizes the columns, draws the borders and merges vertical runs before
 * asking where to save. The workbook, sheet, root diagram and deepest level are fields shared by
 * all these steps. Level d uses columns 2d+1 (ID) and 2d+2 (name); row 0 holds the diagram name,
 * rows 1-2 the headers, and data starts at row 3.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DataFlowUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CellRangeUtil;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SaveDialog;

public class ExportDFDHierarchyCommand extends BaseCommand {

    /**
     * Built new on each execute call and shared by all the sheet helpers; every cell style is
     * created on it.
     */
    private HSSFWorkbook workbook;

    private HSSFSheet sheet;

    /**
     * Deepest level index reached by collectHierarchyRows; column sizing, borders and merging loop
     * over levels 0 to maxDepth, so it must be final before they run.
     */
    private int maxDepth;

    /**
     * Header texts are read from SystemSettings once, when the class loads; each level caption is
     * this prefix followed by the level number.
     */
    private static final String levelHeaderPrefix = SystemSettings.getDfdHierarchyLevelPrefix();

    private static final String idHeaderText = SystemSettings.getDfdHierarchyIdHeader();
    private static final String nameHeaderText = SystemSettings
            .getDfdHierarchyNameHeader();

    /**
     * Medium border that frames each level's two-column block, while inner edges use thin or
     * dashed lines.
     */
    private static final BorderStyle outerBorderStyle = BorderStyle.MEDIUM;
    /**
     * Diagram that was current when execute began; it supplies the title, the top-level boxes and
     * the default file name.
     */
    private UActivityDiagram rootDiagram;

    private static final Logger logger = LoggerFactory.getLogger(ExportDFDHierarchyCommand.class);
    @Override
    public void execute() {
        FileOutputStream out = null;
        // The cast requires the current view to show an activity diagram; any other diagram type
        // throws ClassCastException here.
        rootDiagram = (UActivityDiagram) AppContext.applicationContext.getCurrentDiagramView().getDiagram();
        String path = "";
        try {
            workbook = new HSSFWorkbook();
            sheet = workbook.createSheet(SystemSettings
                    .getDfdHierarchySheetName());
            // Stays 1 when the root has no process boxes, which applyBorderStyles and
            // mergeVerticalCells treat as nothing to style.
            int row = 1;

            List formListUp = DataFlowUtil.getSortedProcessBoxesByID(rootDiagram);
            if (formListUp.size() > 0) {
                // Data starts at row 3 because rows 0-2 hold the title and the two header rows;
                // the result is the next unused row.
                row = collectHierarchyRows(null, rootDiagram, 3, 0);
            }
            
            // Negative results come only from collectHierarchyRows: -1 for a diagram reached
            // twice, -2 for too many levels, and nothing is saved in either case.
            if (row == -1) {
                ErrorReporter.showWarning("app",
                  "fail_to_export_dfd_loop_hierarchy.message");
                return;
            } else if (row == -2) {
                ErrorReporter.showWarning("app",
                  "fail_to_export_dfd_more_than_excel_column.message");
                return;
            }
            
            // Title row holding the root diagram name, merged over columns 0-2.
            HSSFRow hssfRow = sheet.createRow(0);
            HSSFCell hssfCell = hssfRow.createCell( 0);
            hssfCell.setCellValue(new HSSFRichTextString(rootDiagram.getNameString()));
            CellRangeUtil.mergeRegion(sheet, 0, 0, 0, 2);
            // Each level i owns columns 1+2i (ID) and 2+2i (name); with maxDepth 2 the loop sizes
            // columns 1 to 6.
            for (int i = 0; i < (maxDepth + 1); i++) {
                autoSizeColumn((short) (1 + 2 * i));
                autoSizeColumn((short) (1 + 2 * i + 1));
            }
            // Must come before mergeVerticalCells, because it creates a cell in every ID and name
            // column of rows 3 to row-1, and the merge pass reads those cells without null checks.
            applyBorderStyles(row);
            mergeVerticalCells(row);
            SaveDialog dialog = createSaveDialog();
            // A false result means the dialog was dismissed, so the export stops without writing.
            if (!dialog.showSaveDialog()) {
                
                return;
            }
            File file = dialog.getSelectedFile();
            
            if (file == null) {
                return;
            }
            if (!JomtUtilities.isLegalFileName(file.getName())) {
                ErrorReporter.showError("app",
                  "tell_save_fail_illegal_file_name.message");
                return;
            }
            path = file.getAbsolutePath();
            // The chosen folder is remembered before the overwrite check, so it is kept even if
            // the user then cancels.
            AppContext.setCurrentDirectory(file.getParent());
            // For example, report becomes report.xls, while report.xls is left as it is.
            if (!path.endsWith(getFileExtension())) {
                path = path + getFileExtension();
            }
            File dfdFile = new File(path);
            if (dfdFile.exists()) {
                int answer = ErrorReporter.showConfirmDialog("app",  
                    "confirm_cover_existed_dfd_excel.message");
                // An answer of 1 abandons the export; any other answer goes on to overwrite the
                // file.
                if (answer == 1) {
                    return;
                }
                if (!dfdFile.canWrite()) {
                    ErrorReporter.showError(
                        "app", "read_only.message");
                    return;
                }
            } else {
                // Missing parent folders are created first so that the file and its output stream
                // can be opened at the chosen path.
                if (dfdFile.getParentFile() != null 
                    && !dfdFile.getParentFile().exists()) {
                    dfdFile.getParentFile().mkdirs();
                }
                dfdFile.createNewFile();
            }
            logger.info("file: {}", path);
            out = new FileOutputStream(path);
            workbook.write(out);
        } catch (FileNotFoundException ex) {
            ErrorReporter.showError("app",
              "fail_to_export_dfd_hierarchy.message");
            return;
        } catch (IOException ex) {
            logger.error("error has occurred.", ex);
            ErrorReporter.showError("app",
              "fail_to_export_dfd_hierarchy.message");
            return;
        } finally {
            // Runs on every exit from the try, including the early returns where out is still
            // null; a failed close returns before the open prompt.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException exception) {
                    ErrorReporter.showException(exception);
                    return;
                }
            }
        }

        // Reached only after a successful write; an answer of 0 opens the saved file through
        // OpenURLCommand using its file URL.
        int answer = ErrorReporter.showConfirmDialog("app",  
            "confirm_open_dfd_excel.message");

        if (answer == 0) {
            OpenURLCommand command = new OpenURLCommand();
            try {
                command.setURL(new File(path).toURI().toURL());
                command.execute();
            } catch (MalformedURLException e) {
                ErrorReporter.showError("app", 
                    "tell_open_fail.message");
            }
        }
    }
    // Returns the next free row, -1 for a cyclic hierarchy, or -2 when the columns exceed the sheet limit.
    private int collectHierarchyRows(List formSet, 
        UActivityDiagram rootActD, int startRow, int depth) {

        // maxDepth is raised before the column check, so it can hold the level that caused a -2
        // result.
        if (depth > maxDepth) {
            maxDepth = depth;
        }
        // An .xls sheet has 256 columns, indices 0-255, so depth 126 passes (2*127+1 = 255) and
        // depth 127 fails (257).
        if (2 * (depth + 1) + 1 >= 256) {
            return -2;
        }

        List formList = DataFlowUtil.getSortedProcessBoxesByID(rootActD);
        int startCol = 1;
        int currRow = startRow;
        int currCol = startCol + 2 * depth;
        // Header cells for a level are written only once, and only if that level has boxes.
        createHeaderCells(formList.size(), depth);
        for (int i = 0; i < formList.size(); i++) {
            // Each top-level box starts a new formSet, so the loop check below covers the diagrams
            // entered beneath that one box; the root itself is never added.
            if (depth == 0) {
                formSet = new ArrayList();
            }
            HSSFRow uexRow;
            USubactivityState subAct = (USubactivityState) formList.get(i);
            
            // The row may already exist, because a parent box writes on the same row where its
            // first child lands.
            uexRow = sheet.getRow(currRow);
            if (uexRow == null) {
                uexRow = sheet.createRow(currRow);
            }
            // The ID is the body of the jude.dfd.id tagged value, or empty when the box has none.
            UTaggedValue taggedValue = subAct.getTaggedValue("jude.dfd.id");
            String dfdId = taggedValue == null ? "" : taggedValue.getValue().getBody();
            uexRow.createCell(currCol).setCellValue(new HSSFRichTextString(dfdId));
            uexRow.createCell(currCol + 1).setCellValue(
                    new HSSFRichTextString(getFlatStateName(subAct)));
            if (subAct.getSubmachine() != null) {
                UActivityDiagram nestedActD = (UActivityDiagram) subAct
                        .getSubmachine().getDiagram();
                // A nested diagram already in formSet was entered before under this top-level box,
                // and the whole walk aborts with -1.
                if (formSet.contains(nestedActD)) {
                    return -1;
                }
                List nestedFormList = DataFlowUtil.getAllProcessBox(nestedActD);
                // Only a nested diagram with process boxes gets its own level; its first box
                // shares currRow with this box, and the call returns the next free row. Example:
                // box A on row 3 with children B and C puts B on row 3, C on row 4 and A's next
                // sibling on row 5.
                if (nestedFormList.size() > 0) {
                    formSet.add(nestedActD);
                    currRow = collectHierarchyRows(formSet, nestedActD,
                            currRow, depth + 1);
                    // Passes -1 or -2 straight up so every level stops at once.
                    if (currRow < 0) {
                        return currRow;
                    }
                } else {
                    // A box with no children below it takes exactly one row.
                    ++currRow;
                }
            } else {
                ++currRow;
            }
        }
        return currRow;
    }

    private void createHeaderCells(int processSize, int depth) {
        // An empty level gets no header cells.
        if (processSize == 0) {
            return;
        }
        HSSFRow headerUpRow = sheet.getRow(1);
        HSSFRow headerDownRow = sheet.getRow(2);
        // Rows 1 and 2 are created together, so checking row 1 is enough to know that both exist.
        if (sheet.getRow(1) == null) {
            headerUpRow = sheet.createRow(1);
            headerDownRow = sheet.createRow(2);
        }

        // A level caption cell that already exists marks the level as done, so later calls for the
        // same depth, one per nested diagram, skip all the styling.
        if (headerUpRow.getCell(2 * depth + 1) == null) {
            HSSFCell cell = headerUpRow.createCell(2 * depth + 1);
            HSSFCellStyle cellStyle = workbook.createCellStyle();
            cellStyle.setFillForegroundColor(
                    HSSFColor.HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle.setBorderLeft(outerBorderStyle);
            cellStyle.setBorderTop(outerBorderStyle);
            cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
            // The caption is merged over the ID and name columns below it; the empty name-side
            // cell carries only the top and right edges of the frame.
            cell.setCellValue(
                new HSSFRichTextString(levelHeaderPrefix + depth));
            cell.setCellStyle(cellStyle);
            
            HSSFCell cell1 = headerUpRow.createCell(2 * depth + 1 + 1);
            HSSFCellStyle cellStyle1 = workbook.createCellStyle();
            cellStyle1.setFillForegroundColor(
                    HSSFColor.HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle1.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle1.setBorderTop(outerBorderStyle);
            cellStyle1.setBorderRight(outerBorderStyle);
            cellStyle1.setVerticalAlignment(VerticalAlignment.TOP);
            cell1.setCellValue(
                new HSSFRichTextString(""));
            cell1.setCellStyle(cellStyle1);
            
            HSSFCell cell2 = headerDownRow.createCell(2 * depth + 1);
            HSSFCellStyle cellStyle2 = workbook.createCellStyle();
            cellStyle2.setFillForegroundColor(
                    HSSFColor.HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle2.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle2.setBorderLeft(outerBorderStyle);
            // The dashed right edge separates the ID header from the name header in row 2.
            cellStyle2.setBorderRight(BorderStyle.DASHED);
            cellStyle2.setBorderTop(BorderStyle.THIN);
            cellStyle2.setBorderBottom(outerBorderStyle);
            cellStyle2.setVerticalAlignment(VerticalAlignment.TOP);
            cell2.setCellValue(
                new HSSFRichTextString(idHeaderText));
            cell2.setCellStyle(cellStyle2);     
            
            HSSFCell cell3 = headerDownRow.createCell(2 * depth + 1 + 1);
            HSSFCellStyle cellStyle3 = workbook.createCellStyle();
            cellStyle3.setFillForegroundColor(
                    HSSFColor.HSSFColorPredefined.PALE_BLUE.getIndex());
            cellStyle3.setFillPattern(
                    FillPatternType.SOLID_FOREGROUND);
            cellStyle3.setBorderTop(BorderStyle.THIN);
            cellStyle3.setBorderBottom(outerBorderStyle);
            cellStyle3.setBorderRight(outerBorderStyle);
            cellStyle3.setVerticalAlignment(VerticalAlignment.TOP);
            cell3.setCellValue(
                new HSSFRichTextString(nameHeaderText));
            cell3.setCellStyle(cellStyle3);
            CellRangeUtil.mergeRegion(sheet, 1, 1, 2 * depth + 1, 2 * depth + 1 + 1);
        }
    }

    private SaveDialog createSaveDialog() {
        String dir = AppContext.getCurrentDirectory();
        SaveDialog dialog = new SaveDialog(dir, "Save Dialog");
        dialog.setFileFilter(
                getFormatName(), getFormatDescription());
        // Preselects a file in the current directory named after the root diagram; execute adds
        // .xls if the name lacks it.
        dialog.setSelectedFile(new File(dir + File.separator
                        + rootDiagram.getFileNameString()));
        return dialog;
    }
    private void applyBorderStyles(int rows) {
        // rows is the next free row, so data covers rows 3 to rows-1, and a value of 1 means
        // nothing was written.
        if (rows == 1) {
            return;
        }
        HSSFCellStyle leftBorderStyle = workbook.createCellStyle();
        leftBorderStyle.setBorderLeft(outerBorderStyle);
        leftBorderStyle.setVerticalAlignment(VerticalAlignment.TOP);
        HSSFCellStyle rightBorderStyle = workbook.createCellStyle();
        rightBorderStyle.setBorderLeft(BorderStyle.DASHED);
        rightBorderStyle.setBorderRight(outerBorderStyle);
        rightBorderStyle.setVerticalAlignment(VerticalAlignment.TOP);
        // Row 3 has no top border of its own because the medium bottom border of header row 2 lies
        // directly above it.
        HSSFRow row = sheet.getRow(3);
        for (int i = 0; i <= maxDepth; i++) {
            HSSFCell cell = row.getCell(2 * i + 1);
            // Missing cells are created so every level has a full grid, including rows where a
            // shallower box has no children.
            if (cell == null) {
                cell = row.createCell(2 * i + 1);
            }
            cell.setCellStyle(leftBorderStyle);
            HSSFCell uexcell = row.getCell(2 * i + 1 + 1);
            if (uexcell == null) {
                uexcell = row.createCell(2 * i + 1 + 1);
            }
            uexcell.setCellStyle(rightBorderStyle);
        }
        HSSFCellStyle topLeftBorder = workbook.createCellStyle();
        topLeftBorder.setBorderLeft(outerBorderStyle);
        topLeftBorder.setBorderTop(BorderStyle.THIN);
        topLeftBorder.setVerticalAlignment(VerticalAlignment.TOP);
        HSSFCellStyle topRightBorder = workbook.createCellStyle();
        topRightBorder.setBorderLeft(BorderStyle.DASHED);
        topRightBorder.setBorderRight(outerBorderStyle);
        topRightBorder.setBorderTop(BorderStyle.THIN);
        topRightBorder.setVerticalAlignment(VerticalAlignment.TOP);
        // The middle rows, 4 to rows-2, get a thin top line between entries.
        for (int i = 4; i < rows - 1; i++) {
            for (int j = 0; j <= maxDepth; j++) {
                HSSFRow rowentity = sheet.getRow(i);
                HSSFCell cell = rowentity.getCell(2 * j + 1);
                if (cell == null) {
                    cell = rowentity.createCell(2 * j + 1);
                }
                cell.setCellStyle(topLeftBorder);
                HSSFCell uexcell = rowentity.getCell(2 * j + 1 + 1);
                if (uexcell == null) {
                    uexcell = rowentity.createCell(2 * j + 1 + 1);
                }
                uexcell.setCellStyle(topRightBorder);
            }
        }
        HSSFCellStyle bottomLeftBorder = workbook.createCellStyle();
        bottomLeftBorder.setBorderLeft(outerBorderStyle);
        bottomLeftBorder.setBorderTop(BorderStyle.THIN);
        bottomLeftBorder.setBorderBottom(outerBorderStyle);
        bottomLeftBorder.setVerticalAlignment(VerticalAlignment.TOP);
        HSSFCellStyle bottomRightBorder = workbook.createCellStyle();
        bottomRightBorder.setBorderLeft(BorderStyle.DASHED);
        bottomRightBorder.setBorderRight(outerBorderStyle);
        bottomRightBorder.setBorderTop(BorderStyle.THIN);
        bottomRightBorder.setBorderBottom(outerBorderStyle);
        bottomRightBorder.setVerticalAlignment(VerticalAlignment.TOP);
        // The last data row gets the closing medium bottom border. With a single data row (rows
        // 4), row 3 is styled first and then restyled here, and the middle loop runs zero times.
        HSSFRow bottomRow = sheet.getRow(rows - 1);
        for (int j = 0; j <= maxDepth; j++) {
            HSSFCell cellCellStyle = bottomRow.getCell(2 * j + 1);
            if (cellCellStyle == null) {
                cellCellStyle = bottomRow.createCell(2 * j + 1);
            }
            cellCellStyle.setCellStyle(bottomLeftBorder);
            HSSFCell uexcell = bottomRow.getCell(2 * j + 1 + 1);
            if (uexcell == null) {
                uexcell = bottomRow.createCell(2 * j + 1 + 1);
            }
            uexcell.setCellStyle(bottomRightBorder);
        }
    }
    /**
     * For each level, a non-empty name at row j starts a run over the following rows whose name
     * cell at that level is empty. For levels above 0, the run also stops at a row with a name in
     * any level from 0 to i-1. ID and name columns are merged over runs longer than one row.
     * Example: a level-0 box on row 3 whose children fill rows 3-5, followed by another level-0
     * box on row 6, is merged over rows 3-5.
     */
    private void mergeVerticalCells(int rows) {
        if (rows == 1) {
            return;
        }
        for (int i = 0; i <= maxDepth; i++) {
            for (int j = 3; j < rows; j++) {
                // Only a row with a name at level i starts a run; rows inside a run have empty
                // names and fail this test, so a run is never merged twice.
                if (!sheet.getRow(j).getCell(2 * i + 1 + 1).
                                getRichStringCellValue().
                                        equals(new HSSFRichTextString(""))) {
                    int index = j + 1;
                    while (true) {
                        if (index >= rows) {
                            break;
                        } else {
                            HSSFRow executedrow = sheet.getRow(index);
                            HSSFCell uexcell = executedrow.getCell(2 * i + 1 + 1);
                            // At level 0 only a name in the level's own column ends the run.
                            if (i == 0) {
                                if (uexcell.getRichStringCellValue().
                                        equals(new HSSFRichTextString(""))) {
                                    index++;
                                } else {
                                    break;
                                }
                            } else {
                                // Deeper levels also stop where a shallower level starts a new
                                // box, so a run never crosses into another parent's rows.
                                if (uexcell.getRichStringCellValue().
                                          equals(new HSSFRichTextString(""))
                                        && isRowEmptyAbove(executedrow, i)) {
                                    index++;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // index is the first row past the run, and a one-row run needs no merge; for j
                    // 3 and index 6 both columns are merged over rows 3-5.
                    if ((index - j) > 1) {
                        CellRangeUtil.mergeRegion(sheet, j, index - 1, 
                                2 * i + 1, 
                                2 * i + 1);
                        CellRangeUtil.mergeRegion(sheet, j, index - 1, 
                                2 * i + 1 + 1, 
                                2 * i + 1 + 1);
                    }
                }
            }
        }
    }
    /**
     * Checks the name columns of levels depth-1 down to 0. For depth 3 that means columns 6, 4
     * and 2. For depth 1 only column 2 is checked.
     */
    private boolean isRowEmptyAbove(HSSFRow row, int depth) {
        boolean isEmpty = true;
        for (int i = 1; i <= depth; i++) {
            // Stops at the first non-empty name; for depth 0 the loop does not run and the result
            // is true.
            HSSFCell cell = row.getCell(2 * (depth - i) + 1 + 1);
            if (!cell.getRichStringCellValue().
                      equals(new HSSFRichTextString(""))) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }
    protected String getFileExtension() {
        return ".xls";
    }

    protected String getFormatName() {
        return "xls";
    }

    protected String getFormatDescription() {
        return "Excel of Microsoft Office 1997-2002";
    }
    private void autoSizeColumn(int column) {
        // The width unit is the advance of the digit 0 in the workbook's first font, and every
        // measured string also gets one trailing 0 as padding.
        final int space = (int) '0';
        FontRenderContext frc = new FontRenderContext(null, true, true);
        HSSFFont font = workbook.getFontAt((short) 0);
        AttributedString attrStr = new AttributedString("" + (char) space);
        attrStr.addAttribute(TextAttribute.FAMILY, font.getFontName());
        attrStr.addAttribute(TextAttribute.SIZE,
                new Float(font.getFontHeightInPoints()));
        TextLayout layout = new TextLayout(attrStr.getIterator(), frc);
        int spaceWidth = (int) layout.getAdvance();

        // -1 marks that no cell has been measured yet, which leaves the column width unchanged.
        double width = -1;
        for (Iterator it = sheet.rowIterator(); it.hasNext();) {
            HSSFRow row = (HSSFRow) it.next();
            HSSFCell cell = row.getCell(column);
            if (cell == null) {
                continue;
            }
            HSSFCellStyle style = cell.getCellStyle();
            int fontIdx = style.getFontIndex();
            HSSFFont font2 = workbook.getFontAt(fontIdx);

            if (cell.getCellType() == CellType.STRING) {

                HSSFRichTextString rt = cell.getRichStringCellValue();
                // Each line of a multi-line string is measured on its own, and only the widest
                // line counts.
                String[] lines = rt.getString().split("\\n");
                for (int i = 0; i < lines.length; i++) {
                    attrStr = new AttributedString(lines[i] + (char) space);
                        attrStr.addAttribute(TextAttribute.FAMILY,
                            font2.getFontName());
                    // Lines with multibyte characters are measured at a fixed 13 points instead of
                    // the cell font size.
                    if (hasMultiByteChars(lines[i])) {
                        attrStr.addAttribute(TextAttribute.SIZE, 
                                (Float) (13F));
                    } else {
                        attrStr.addAttribute(TextAttribute.SIZE, 
                                new Float(font2.getFontHeightInPoints()));
                    }
                    if (font2.getBold()) {
                        attrStr.addAttribute(TextAttribute.WEIGHT,
                                TextAttribute.WEIGHT_BOLD);
                    }
                    // Characters whose run font index is not 0 take that font's family and size.
                    if (rt.numFormattingRuns() > 0) {
                        for (int j = 0; j < lines[i].length(); j++) {
                            short k = rt.getFontAtIndex(j);
                            if (k == 0) {
                                continue;
                            }
                            HSSFFont runFont = workbook.getFontAt(k);

                            attrStr.addAttribute(TextAttribute.FAMILY, runFont
                                    .getFontName(), j, j + 1);
                            attrStr.addAttribute(TextAttribute.SIZE,
                                    new Float(runFont.getFontHeightInPoints()), j,
                                    j + 1);
                        }
                    }
                    layout = new TextLayout(attrStr.getIterator(), frc);
                    width = Math.max(width, layout.getAdvance()
                            / spaceWidth);
                }
            } else {
                String sval = null;
                if (cell.getCellType() == CellType.NUMERIC) {
                    // Quote marks are stripped from the data format; General maps to a default
                    // DecimalFormat, and a pattern that DecimalFormat rejects falls back to the
                    // plain double text.
                    String dfs = workbook.createDataFormat().getFormat(
                              style.getDataFormat()).
                              replaceAll("\"", "");
                    double value = cell.getNumericCellValue();
                    try {
                        NumberFormat format;
                        if ("General".equals(dfs)) {
                            format = new DecimalFormat();
                        } else {
                            format = new DecimalFormat(dfs);
                        }
                        sval = format.format(value);
                    } catch (Exception ex) {
                        sval = "" + value;
                    }
                } else if (cell.getCellType() == CellType.BOOLEAN) {
                    sval = String.valueOf(cell.getBooleanCellValue());
                }
                attrStr = new AttributedString(sval + (char) space);

                attrStr.addAttribute(TextAttribute.FAMILY, font2.getFontName());
                attrStr.addAttribute(TextAttribute.SIZE,
                        new Float(font2.getFontHeightInPoints()));
                layout = new TextLayout(attrStr.getIterator(), frc);
                width = Math.max(width, layout.getAdvance()
                        / spaceWidth);
            }
            if (width != -1) {
                // Excel widths are in 1/256 of a character, so 12.5 characters becomes 3200. The
                // call repeats after each measured row with the running maximum, so the last call
                // sets the widest value.
                sheet.setColumnWidth(column, (short) (int) (width * 256));
            }
        }
    }
    private boolean hasMultiByteChars(String str) {
        if ((str != null) && !"".equals(str)) {
            // Compares the byte length in the platform default charset with the char count; under
            // UTF-8, abc gives 3 bytes for 3 chars and returns false, while any non-ASCII letter
            // takes two or more bytes and returns true.
            if (str.getBytes().length > str.length()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    private String getFlatStateName(USubactivityState subAct) {
        // Newlines in a box name become spaces so that each name sits on one line of its cell.
        return subAct.getNameString().replaceAll("\n", " ");
    }
}
