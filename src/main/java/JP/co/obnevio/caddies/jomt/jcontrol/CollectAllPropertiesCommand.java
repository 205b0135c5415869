/*
 * Writes astah-gui.properties in the working directory, made from several resource bundles loaded
 * from SystemSettings when the class is initialized. After a fixed header, each bundle gets a
 * section title and then its sorted label, tooltip, title and message entries. Multi-line values
 * are written as one line with escaped newlines. The mind-map and ER sections are left out when
 * the language is "J". I/O errors are logged and not rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * astah-gui.properiesを作成するコマンドクラス。
 */
public class CollectAllPropertiesCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(CollectAllPropertiesCommand.class);

    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * All bundles are static and fetched once at class initialization, so later changes in
     * SystemSettings are not seen.
     */
    private static Resources judeProps = SystemSettings.getJudeProperties();
    private static Resources managementViewProps = SystemSettings.getManagementViewResource();
    private static Resources projectViewProps = SystemSettings.getProjectViewResource();
    private static Resources diagramEditorProps = SystemSettings.getDiagramViewResource();
    private static Resources mindmapProps = SystemSettings.getMindmapProperties();
    private static Resources collaborationProps = SystemSettings.getCollaborationProperties();
    private static Resources ucDescriptionProps = SystemSettings.getUcDescriptionProperties();
    private static Resources appMessageProps = SystemSettings.getMessageResource();
    private static Resources umlMessageProps = SystemSettings.getUmlMessageProperties();
    private static Resources erMessageProps = SystemSettings.getERMessageProperties();

    @Override
    public void execute() {
        logger.trace("CollectAllPropertiesCommand: start");

        // A relative path, so the file is created in the process's current working directory.
        File file = new File("astah-gui.properties");
        FileOutputStream fos = null;
        OutputStreamWriter ow = null;
        try {
            logger.info("save: {}", file.getAbsolutePath());
            fos = new FileOutputStream(file);
            ow = new OutputStreamWriter(fos);

            writeHeader(ow);

            writeSectionTitle(ow, "JudeProp");
            writeBundle(ow, judeProps);

            writeSectionTitle(ow, "ManagementViewProp");
            writeBundle(ow, managementViewProps);

            writeSectionTitle(ow, "ProjectViewProp");
            writeBundle(ow, projectViewProps);

            writeSectionTitle(ow, "DiagramEditorProp");
            writeBundle(ow, diagramEditorProps);

            // "J" 以外ではmindmapのプロパティも付ける
            if(!SystemSettings.getLanguage().equals("J")) {
                writeSectionTitle(ow, "MindmapProp");
                writeBundle(ow, mindmapProps);
            }

            writeSectionTitle(ow, "CollaborationProp");
            writeBundle(ow, collaborationProps);

            writeSectionTitle(ow, "UcDescriptionProp");
            writeBundle(ow, ucDescriptionProps);

            writeSectionTitle(ow, "AppMessageProp");
            writeBundle(ow, appMessageProps);

            writeSectionTitle(ow, "UmlMessageProp");
            writeBundle(ow, umlMessageProps);

            // "J" 以外ではERのプロパティも付ける
            if(!SystemSettings.getLanguage().equals("J")) {
                writeSectionTitle(ow, "ERMessageProrp");
                writeBundle(ow, erMessageProps);
            }

            logger.info("CollectAllPropertiesCommand: end - astah-gui.properites has been created under the project.");
        } catch (FileNotFoundException e) {
            logger.error("error has occurred.", e);
        } catch (IOException e) {
            logger.error("error has occurred.", e);
        } finally {
            // The writer is closed first so its buffered text reaches the stream; each close has
            // its own try so one failure does not skip the other.
            if (null != ow) {
                try {
                    ow.close();
                } catch (IOException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * The label and version come from judeProps; the other header lines are fixed text.
     */
    private void writeHeader(OutputStreamWriter ow) throws IOException {
        StringBuilder sb = new StringBuilder();
        String label = judeProps.getString("product.label");
        String version = judeProps.getString("product.version");
        sb.append("##########################################################" + lineSeparator);
        sb.append("#astah-gui_en.properties" + lineSeparator);
        sb.append("#" + lineSeparator);
        sb.append("#properties.astah.version=" + label + " " + version + lineSeparator);
        sb.append("#properties.version=en 1.0" + lineSeparator);
        sb.append("#properties.translator=Sample Translators Ltd." + lineSeparator);
        sb.append("#properties.mail=xxxx-xxxx@translator.example" + lineSeparator);
        sb.append("#properties.comment=English properties" + lineSeparator);
        sb.append("##########################################################" + lineSeparator + lineSeparator);
        ow.write(new String(sb));
    }

    /**
     * Keys are sorted first, and the outputted list skips a key that has already been written.
     * Only keys ending in .label, .tooltip, .title or .message are written, each as "key = value".
     */
    private void writeBundle(OutputStreamWriter ow, Resources bundle) throws IOException {
        List outputted = new ArrayList();
        String[] keys = toSortedArray(bundle.getKeys());
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // ラベル・ツールチップ・タイトル・メッセージだけを出力する
            if((key.endsWith(".label")
                    || key.endsWith(".tooltip")
                    || key.endsWith(".title")
                    || key.endsWith(".message")
                    || key.endsWith(".message"))
                    && ! outputted.contains(key)) {
                ow.write(key + " = ");
                String value = bundle.getValue(key);

                // 改行が存在する場合は\nで置き換える。
                if(value.indexOf("\n") != -1) {

                    List words = splitLines(value, new ArrayList());
                    for(int j = 0; j < words.size(); j++) {
                        if(j == 0) {
                            ow.write((String) words.get(j));
                            ow.write("\\");
                        } else if(j == (words.size() - 1)) {
                            ow.write("n");
                            ow.write((String) words.get(j) + lineSeparator);
                        } else {
                            ow.write("n");
                            ow.write((String) words.get(j));
                            ow.write("\\");
                        }
                    }
                } else {
                    ow.write(value + lineSeparator);
                }
                // Flushed after each entry, so the entries written so far reach the stream even if
                // a later one fails.
                ow.flush();
                outputted.add(key);

            }
        }
    }

    /**
     * Recursion adds one level per newline; the text after the last newline is always added, so
     * "x" plus a trailing newline gives x and an empty string.
     */
    private List splitLines(String value, List words){
        int pos = value.indexOf("\n");
        if(pos != -1) {
            words.add(value.substring(0, pos));
            return splitLines(value.substring(pos + 1), words);
        }
        words.add(value);
        return words;
    }

    /**
     * Copies the list and sorts it with a pairwise exchange in quadratic time, ordered by
     * String.compareTo, so uppercase keys come before lowercase ones.
     */
    private String[] toSortedArray(List src) {

        List l = src;

        String[] retArr = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            retArr[i] = (String)l.get(i);
        }

        for (int i = 0; i < retArr.length-1; i++) {
            for (int j = i+1; j < retArr.length; j++) {
                if (retArr[i].compareTo(retArr[j]) > 0) {
                    String tmp = retArr[i];
                    retArr[i] = retArr[j];
                    retArr[j] = tmp;
                }
            }
        }

        return retArr;
    }

    /**
     * Emits a blank line, then the title between two lines of hash marks, and flushes.
     */
    private void writeSectionTitle(OutputStreamWriter ow, String title) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(lineSeparator);
        sb.append("#####################################");
        sb.append(lineSeparator);
        sb.append("#" + title);
        sb.append(lineSeparator);
        sb.append("#####################################");
        sb.append(lineSeparator);
        ow.write(new String(sb));
        ow.flush();
    }
}
