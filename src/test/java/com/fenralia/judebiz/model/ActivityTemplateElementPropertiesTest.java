/*
 * Exercises the template element properties in two ways. The first test reads a properties file
 * that lives inside a zip archive, addressed by a path that runs through the archive file, and
 * expects that storing the template leaves the archive untouched. The second test moves elements
 * from one template to another and expects a profile definition shared by several elements to stay
 * in the source and also appear in the target.
 */
package com.fenralia.judebiz.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivityTemplateElementPropertiesTest {

    @Test
    void aTemplateInsideAnArchiveIsReadAndNeverWrittenBack(@TempDir Path dir) throws Exception {
        File archive = dir.resolve("templates.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("biz/order.properties"));
            // ISO-8859-1 is the encoding of the properties file format when it is read from a byte
            // stream, so the entry bytes match that format.
            out.write("template_name=Order\nelement_num=3\n".getBytes(StandardCharsets.ISO_8859_1));
            out.closeEntry();
        }
        // The path treats the archive as if it were a directory, for example
        // dir/templates.zip/biz/order.properties with the platform separator. The test then
        // expects isZipped to be true for this path.
        String path = new File(archive, "biz" + File.separator + "order.properties").getPath();

        ActivityTemplateElementProperties props = new ActivityTemplateElementProperties(path);

        assertTrue(props.isZipped());
        assertEquals("Order", props.getTemplateName());
        assertEquals(3, props.getElementNum());
        // The archive size is taken before store. An equal size afterwards is the test's evidence
        // that nothing was written back.
        long size = archive.length();
        props.setTemplateName("Changed");
        props.store(null);
        assertEquals(size, archive.length());
    }

    @Test
    void movingAnElementKeepsTheProfileDefinitionAnotherElementStillUses(@TempDir Path dir) {
        ActivityTemplateElementProperties source =
            new ActivityTemplateElementProperties(dir.resolve("a.properties").toString());
        source.setElementNum(2);
        source.put("element.1.stereotype_profile", "thread");
        source.put("element.2.stereotype_profile", "thread");
        source.put("thread.color", "red");
        ActivityTemplateElementProperties target =
            new ActivityTemplateElementProperties(dir.resolve("b.properties").toString());
        // This is a raw list of element indexes starting at 1. Moving element 2 leaves element 1,
        // which still refers to the thread profile, so the definition has to survive in the
        // source.
        List indexes = new ArrayList();
        indexes.add(Integer.valueOf(2));

        source.moveElement(indexes, target);

        assertEquals(1, source.getElementNum());
        assertEquals("red", source.getString("thread.color"));
        assertEquals("red", target.getString("thread.color"));
    }
}
