/*
 * Runs the template list through a full round trip with user.home pointed at a temporary
 * directory. It writes one real template file and a list of three entries into the user settings
 * directory, then reloads the singleton. It then moves one entry up, removes the real template and
 * stores the list. A final reload checks the shortened list. The original user.home is put back in
 * finally so that later tests see the real home.
 */
package com.fenralia.judebiz.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivityTemplatePropertiesTest {

    @Test
    void templateListInTheUserSettingsIsReorderedShortenedAndReadBack(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        // SystemSettings.initialize runs after this, so the settings directory it reports lies
        // under the temporary home.
        System.setProperty("user.home", home.toString());
        try {
            SystemSettings.initialize();
            File dir = new File(SystemSettings.getUserSettingsDirectory());
            dir.mkdirs();
            File order = new File(dir, "order.properties");
            try (OutputStream out = new FileOutputStream(order)) {
                Properties template = new Properties();
                template.setProperty("template_name", "Order");
                template.setProperty("element_num", "2");
                template.store(out, null);
            }
            Properties list = new Properties();
            list.setProperty("template_num", "3");
            // Only the middle entry names a real file. Entries 1 and 2 are enabled and entry 3 is
            // disabled, so the reorder below can be checked through the enable flags as well as
            // the paths.
            String[] files = {"a.properties", order.getPath(), "c.properties"};
            for (int i = 1; i <= 3; i++) {
                list.setProperty("template." + i + ".file", files[i - 1]);
                list.setProperty("template." + i + ".enable", String.valueOf(i != 3));
            }
            // The list file name depends on the edition, so the test writes whichever name the
            // current edition reads.
            String name = "P".equals(SystemSettings.getEdition())
                ? "ActivityTemplatePropP.properties" : "ActivityTemplateProp.properties";
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                list.store(out, null);
            }

            ActivityTemplateProperties.reLoad();
            ActivityTemplateProperties props = ActivityTemplateProperties.getInstance();
            assertEquals(3, props.getTemplateNumber());
            assertEquals(0, props.getDefaultTemplateNumber());

            // template 3 one place up: it takes slot 2, the template there goes to 3
            props.upElementOrder(Arrays.asList(Integer.valueOf(3)));
            assertEquals("c.properties", props.getTemplatePath(2));
            assertFalse(props.isTemplateEnable(2));
            assertEquals(order.getPath(), props.getTemplatePath(3));
            assertTrue(props.isTemplateEnable(3));

            TemplateStencilProperties stencil =
                ActivityTemplateProperties.getTemplateStencilProperties(order.getPath(), true);
            assertEquals("Order", stencil.getTemplateName());
            props.removeElement(stencil);
            props.store();

            // Reloading from disk shows that store wrote the list. After the removal, the two
            // remaining entries close up into slots 1 and 2, and slot 3 reads as null.
            ActivityTemplateProperties.reLoad();
            ActivityTemplateProperties reread = ActivityTemplateProperties.getInstance();
            assertEquals(2, reread.getTemplateNumber());
            assertEquals("a.properties", reread.getTemplatePath(1));
            assertEquals("c.properties", reread.getTemplatePath(2));
            assertEquals(null, reread.getTemplatePath(3));
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
