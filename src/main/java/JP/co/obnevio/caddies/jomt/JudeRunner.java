package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.golf.util.PrettyXmlWriter;
import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.jcontrol.ClearReferenceModelInformationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferenceChainCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.Platform;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * コマンドラインからプロジェクトを処理するバッチ実行の基底クラス。
 * 各サブコマンドはプログラム自身のコマンドでプロジェクトファイルを処理する。
 */
public abstract class JudeRunner {

    private static final Logger log = LoggerFactory.getLogger(JudeRunner.class);

    /** 動作を保証する最も古い Java のバージョン */
    private static final Runtime.Version MIN_JAVA_VERSION = Runtime.Version.parse("25.0.3");

    /** 動作を保証する Java の提供元 */
    private static final String[] VALID_JAVA_VENDORS = { "Eclipse Adoptium", "Oracle Corporation" };

    /**
     * サブコマンドを実行する。args[0] はプロジェクトファイルまたはディレクトリ、args[1] はサブコマンド。
     */
    protected abstract void run(String[] args);

    /**
     * 実行中の Java が 25.0.3 以降なら true を返す。
     */
    public boolean isValidJavaVersion() {
        String version = Platform.getJavaVersion();
        if (version == null) {
            return false;
        }
        try {
            return Runtime.Version.parse(version).compareToIgnoreOptional(MIN_JAVA_VERSION) >= 0;
        } catch (IllegalArgumentException e) {
            // Version strings in the old "1.x" form or with other text are not supported.
            return false;
        }
    }

    /**
     * 実行中の Java の提供元が動作を保証するものなら true を返す。
     */
    public boolean isValidJavaVmVendor() {
        String vendor = Platform.getJavaVendor();
        for (int i = 0; i < VALID_JAVA_VENDORS.length; i++) {
            if (VALID_JAVA_VENDORS[i].equals(vendor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * プロジェクトのモデルを XML で出力する。
     *
     * @param path プロジェクトファイル
     * @param out 出力先ファイル
     */
    protected void xmlExport(String path, String out) {
        xmlExport(path, out, null);
    }

    /**
     * プロジェクトのモデルを XML で出力する。
     *
     * @param path プロジェクトファイル
     * @param out 出力先ファイル
     * @param option 1 段のインデントの空白数 (null なら改行だけで字下げしない)
     */
    protected void xmlExport(String path, String out, String option) {
        writeXml(path, out, option, false);
    }

    /**
     * 要素名を置き換えたうえでプロジェクトのモデルを XML で出力する。
     *
     * @param path プロジェクトファイル
     * @param out 出力先ファイル
     */
    protected void xmlObfuscate(String path, String out) {
        xmlObfuscate(path, out, null);
    }

    /**
     * 要素名を置き換えたうえでプロジェクトのモデルを XML で出力する。
     *
     * @param path プロジェクトファイル
     * @param out 出力先ファイル
     * @param option 1 段のインデントの空白数 (null なら改行だけで字下げしない)
     */
    protected void xmlObfuscate(String path, String out, String option) {
        writeXml(path, out, option, true);
    }

    /**
     * 開いているプロジェクトのすべての参照先モデルを参照先ファイルから更新し、保存する。
     */
    protected void refreshWithReferredFiles() {
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null) {
            log.error("no project is open.");
            return;
        }
        String[] paths = ReferModelUtil.getAllReferedFilePaths(ModelUtil.getModel(project.doc));
        if (paths.length == 0) {
            log.info("the project refers to no file: {}", project.doc.getFilePath());
            return;
        }
        UpdateReferedModelsCommand command = new UpdateReferedModelsCommand();
        command.setReferPaths(paths);
        command.execute();
        log.info(command.getProgressMessages());
        if (command.getError() != null || !command.isUpdateNeeded()) {
            log.error("failed to refresh the referred models: {}", project.doc.getFilePath());
            return;
        }
        saveProject(project);
    }

    /**
     * 開いているプロジェクトからすべての参照先の情報を取り除き、保存する。
     * 取り込んだ参照先のモデルはプロジェクトに残り、編集できるようになる。
     */
    protected void clearReferenceModelInformation() {
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null) {
            log.error("no project is open.");
            return;
        }
        String[] paths = ReferModelUtil.getAllReferedFilePaths(ModelUtil.getModel(project.doc));
        if (paths.length == 0) {
            log.info("the project refers to no file: {}", project.doc.getFilePath());
            return;
        }
        ClearReferenceModelInformationCommand command = new ClearReferenceModelInformationCommand();
        command.setEntityStore(project.doc);
        command.setReferencePaths(paths);
        command.execute();
        if (!command.isSucceeded()) {
            log.error("failed to clear the referred files information: {}", project.doc.getFilePath());
            return;
        }
        saveProject(project);
    }

    /**
     * ディレクトリ内、または最上位のプロジェクトからたどれるすべてのプロジェクトの参照先モデルを更新する。
     *
     * @param path ディレクトリまたは最上位のプロジェクトファイル
     * @param force true なら更新日時にかかわらずすべての参照先を更新する
     */
    protected void updateAllReferenceProjects(String path, boolean force) {
        updateAllReferenceProjects(path, force, false);
    }

    /**
     * ディレクトリ内 (下のディレクトリも含む)、または最上位のプロジェクトファイルと、そこから参照で
     * たどれるすべてのプロジェクトの参照先モデルを更新し、更新したプロジェクトを保存する。
     *
     * @param path ディレクトリまたは最上位のプロジェクトファイル
     * @param force true なら更新日時にかかわらずすべての参照先を更新する
     * @param useBuiltinTimestamp true ならファイルの更新日時ではなくプロジェクトに記録された更新日時で比べる
     */
    protected void updateAllReferenceProjects(String path, boolean force, boolean useBuiltinTimestamp) {
        File top = new File(path);
        List paths = new ArrayList();
        if (top.isDirectory()) {
            try (Stream<Path> files = Files.walk(top.toPath())) {
                files.filter(f -> Files.isRegularFile(f) && isProjectFile(f.toString()))
                        .forEach(f -> paths.add(f.toString()));
            } catch (IOException e) {
                log.error("failed to read the directory: " + path, e);
                return;
            }
        } else if (top.isFile() && isProjectFile(path)) {
            paths.add(path);
        } else {
            log.error("neither a directory nor a project file: {}", path);
            return;
        }
        UpdateReferenceChainCommand command = new UpdateReferenceChainCommand();
        command.setProjectPaths((String[]) paths.toArray(new String[0]));
        command.setForce(force);
        command.setUseBuiltinTime(useBuiltinTimestamp);
        command.execute();
        log.info(command.getProgressMessages());
        if (command.getError() != null) {
            log.error("failed to update the referred models: {}", path);
        }
    }

    private static boolean isProjectFile(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(Project.FILE_EXTENTION) || lower.endsWith(Project.FILE_EXTENTION_ASTA)
                || lower.endsWith(Project.FILE_EXTENTION_JUTH);
    }

    /**
     * プロジェクトをそのファイルに保存する。
     */
    private void saveProject(Project project) {
        try {
            project.doc.save(project.doc.getFilePath());
        } catch (IOException e) {
            log.error("failed to save the project: " + project.doc.getFilePath(), e);
        }
    }

    /**
     * プロジェクトを開き、そのモデルを XML (UTF-8) で出力する。
     */
    private void writeXml(String path, String out, String indent, boolean obfuscate) {
        int indentStep = 0;
        if (indent != null) {
            try {
                indentStep = Integer.parseInt(indent.trim());
            } catch (NumberFormatException e) {
                log.error("the indent is not a number: {}", indent);
                return;
            }
        }
        try {
            JudeOpenAPI.getInstance().openProject(path);
        } catch (Exception e) {
            log.error("failed to open the project: " + path, e);
            return;
        }
        Project project = AppContext.projectManager.getCurrentProject();
        UModel model = project != null ? ModelUtil.getModel(project.doc) : null;
        if (model == null) {
            log.error("the project has no model: {}", path);
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
            PrettyXmlWriter xml = new PrettyXmlWriter(writer);
            xml.setIndentStep(indentStep);
            xml.startDocument();
            writeElement(xml, model, obfuscate ? new HashMap() : null);
            xml.endDocument();
        } catch (IOException | SAXException e) {
            log.error("failed to write the XML: " + out, e);
        }
    }

    /**
     * 要素とその所有要素を書き出す。names が null でなければ、要素名を種類ごとの連番に置き換える。
     */
    private void writeElement(PrettyXmlWriter xml, UModelElement element, Map names) throws SAXException {
        String kind = kindOf(element);
        String name = element.getNameString();
        if (names != null && name != null && !name.isEmpty()) {
            name = obfuscatedName(kind, name, names);
        }
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", element.getId() == null ? "" : element.getId());
        attrs.addAttribute("", "name", "name", "CDATA", name == null ? "" : name);
        xml.startElement("", kind, kind, attrs);
        for (Iterator it = element.getTaggedValue().iterator(); it.hasNext();) {
            UTaggedValue tv = (UTaggedValue) it.next();
            if (tv.getTag() == null || tv.getTag().getName() == null) {
                continue;
            }
            AttributesImpl tvAttrs = new AttributesImpl();
            tvAttrs.addAttribute("", "tag", "tag", "CDATA", tv.getTag().getName());
            String value = tv.getValue() == null ? null : tv.getValue().getBody();
            tvAttrs.addAttribute("", "value", "value", "CDATA", value == null ? "" : value);
            xml.startElement("", "TaggedValue", "TaggedValue", tvAttrs);
            xml.endElement("", "TaggedValue", "TaggedValue");
        }
        if (element instanceof UClassifier) {
            for (Iterator it = ((UClassifier) element).getFeatures().iterator(); it.hasNext();) {
                writeElement(xml, (UModelElement) it.next(), names);
            }
        }
        if (element instanceof UNamespace) {
            for (Iterator it = ((UNamespace) element).getAllOwnedElements().iterator(); it.hasNext();) {
                writeElement(xml, (UModelElement) it.next(), names);
            }
        }
        xml.endElement("", kind, kind);
    }

    /**
     * 要素の種類名 (実装クラス名から先頭の U と末尾の Imp を除いたもの)。
     */
    private static String kindOf(Object element) {
        String kind = element.getClass().getSimpleName();
        if (kind.endsWith("Imp")) {
            kind = kind.substring(0, kind.length() - 3);
        }
        if (kind.length() > 1 && kind.charAt(0) == 'U' && Character.isUpperCase(kind.charAt(1))) {
            kind = kind.substring(1);
        }
        return kind;
    }

    /**
     * 同じ種類の同じ名前には同じ置き換え名を返す。
     */
    private static String obfuscatedName(String kind, String name, Map names) {
        String key = kind + "\u0000" + name;
        String replaced = (String) names.get(key);
        if (replaced == null) {
            int[] counter = (int[]) names.computeIfAbsent(kind, k -> new int[1]);
            replaced = kind + (++counter[0]);
            names.put(key, replaced);
        }
        return replaced;
    }
}
