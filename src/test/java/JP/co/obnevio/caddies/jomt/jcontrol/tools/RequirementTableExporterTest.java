/*
 * Writes a requirement table layout into a new workbook with five selected header entries,
 * round-trips it through bytes, and checks texts, borders, alignment and the frozen pane of the
 * sheet read back. Rows 0 and 1 hold the table-name and system-name lines, row 3 the column
 * titles, and row 4 the value placeholders.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.junit.jupiter.api.Test;

/**
 * 要件テーブルの書式をブックに書き、保存して読み戻す。見出しの行、列の見出しと値の欄、
 * 固定した行が選んだ項目の順に並ぶことを確かめる。
 */
class RequirementTableExporterTest {

    /**
     * Looks up key in the application's message resource, so the expected texts are the same
     * resource strings the sheet is checked against.
     */
    private static String message(String key) {
        return SystemSettings.getMessageResource().getString(key);
    }

    @Test
    void selectedHeaderLinesAndColumnsAreWrittenInOrder() throws Exception {
        String prefix = "ui.table.export.requirement_table.header.";
        // These are the chosen labels; their order here decides the order of the lines and columns
        // checked below.
        List rows = new ArrayList();
        rows.add(message(prefix + "table_name.label"));
        rows.add(message(prefix + "system_name.label"));
        rows.add(message(prefix + "no.label"));
        rows.add(message(prefix + "name.label"));
        rows.add(message(prefix + "id.label"));

        HSSFWorkbook book = new HSSFWorkbook();
        RequirementTableExporter exporter = new RequirementTableExporter(book, "requirements");
        exporter.setRows(rows);
        exporter.exportTable();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing and reading the workbook again checks what survives in the file format, not only
        // the in-memory objects.
        book.write(out);

        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("requirements");
        HSSFRow tableLine = sheet.getRow(0);
        assertEquals(message("title.requirement_table.table_name"), tableLine.getCell(0).getStringCellValue());
        assertEquals(message("variable.each_requirement_table"), tableLine.getCell(4).getStringCellValue());
        assertEquals(BorderStyle.THIN, tableLine.getCell(0).getCellStyle().getBorderBottom());
        assertEquals(BorderStyle.THICK, sheet.getRow(1).getCell(4).getCellStyle().getBorderBottom());
        assertEquals(message("title.system.name"), sheet.getRow(1).getCell(0).getStringCellValue());

        HSSFRow titles = sheet.getRow(3);
        HSSFRow values = sheet.getRow(4);
        // The no entry becomes column 0, right-aligned, and the name entry starts at column 1.
        assertEquals(message("title.row_number"), titles.getCell(0).getStringCellValue());
        assertEquals(message("title.requirement_table.name"), titles.getCell(1).getStringCellValue());
        // The id entry lands at column 11, with its placeholder directly below it in row 4.
        assertEquals(message("title.requirement_table.id"), titles.getCell(11).getStringCellValue());
        assertEquals(message("variable.each_requirement_id"), values.getCell(11).getStringCellValue());
        assertEquals(HorizontalAlignment.RIGHT, values.getCell(0).getCellStyle().getAlignment());
        assertEquals(HorizontalAlignment.LEFT, values.getCell(1).getCellStyle().getAlignment());
        // Column 15 carries the thick right border that closes the table.
        assertEquals(BorderStyle.THICK, values.getCell(15).getCellStyle().getBorderRight());
        // The split top row is 4, so rows 0 to 3, holding the header lines and column titles, stay
        // fixed while scrolling.
        assertEquals(4, sheet.getPaneInformation().getHorizontalSplitTopRow());
    }
}
