/*
 * Exports the label-like presentations of every diagram to CSV, with one file per diagram. For
 * each presentation it writes the id, the model id, the position relative to the diagram bounds,
 * the depth and the size. execute sorts all diagrams and passes each one to writeDiagram.
 * writeDiagram builds a path from the diagram's owning package chain and file name, creates the
 * directories and writes the text from toCsv. The usedPaths map lives for the whole command
 * instance and makes colliding paths unique in processing order. Diagrams whose bounds are too
 * large are scaled down so that the largest side fits 1500 units.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.BoundsUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class ExportPresentationInfoCommand extends BaseCommand {
    /** 出力ディレクトリ */
    private String outputDirectory;

    /** 出力したダイアグラムのマップ */
    private Map usedPaths;

    /** コンストラクタ. */
    public ExportPresentationInfoCommand() {
        // Starts from the application's default directory; setOutputDirectory must be called
        // before execute to write elsewhere.
        outputDirectory = AppContext.getDefaultDirectory();
        usedPaths = new HashMap();
    }

    /**
     * 出力ディレクトリを設定します。
     *
     * @param outputDirectory 出力ディレクトリ
     */
    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // The busy state covers the whole export, and endBusy below is reached after the last
        // diagram is written.
        AppContext.applicationContext.beginBusy();

        List diagrams = ModelUtil.getAllDiagrams();
        // Sorting fixes the processing order, and that order decides which diagram keeps the
        // unsuffixed path when two paths collide in uniquePath.
        Collections.sort(diagrams, diagramComparator);
        for (Iterator it = diagrams.iterator(); it.hasNext();) {
            UDiagram diagram = (UDiagram) it.next();
            writeDiagram(diagram);
        }

        AppContext.applicationContext.endBusy();
    }

    /**
     * ダイアグラムを出力します。
     *
     * @param uDiagram ダイアグラム
     */
    private void writeDiagram(UDiagram uDiagram) {
        // A null result means the path cannot be used, for example when a regular file occupies
        // the directory, and this diagram is skipped without a message.
        File file = prepareFile(diagramFilePath(uDiagram));
        if (file == null) {
            return;
        }

        try {

            // FileWriter replaces any existing file and encodes with the platform default charset.
            Writer writer = new BufferedWriter(new FileWriter(file));

            try {
                writer.write(toCsv(uDiagram));
            } finally {
                writer.close();
            }

        } catch (IOException e) {
            // A write failure is reported for this diagram only, and execute continues with the
            // next diagram.
            ErrorReporter.showError("app", "tell_save_fail.message");
        }

    }

    /**
     * ダイアグラムをCSVに変換して返します。
     *
     * @param diagram ダイアグラム
     * @return CSV
     */
    public String toCsv(UDiagram diagram) {

    	// The bounds include every presentation, even those skipped below, so skipped shapes still
    	// move the origin.
    	Rectangle2D rect = BoundsUtil.getBounds(diagram.getPresentations());

        double wscale = this.computeScale(rect);

        // scaleRectangle recomputes the same factor from the unscaled bounds, so the origin and
        // each shape are scaled alike. Example: bounds at x=100 with width 2980 give a factor of
        // 1500/3000=0.5, so a label at x=400 is written as 200-50=150.
        rect = scaleRectangle(rect);
        double bX = rect.getX();
        double bY = rect.getY();

        StringBuilder sb = new StringBuilder();

        for (IUPresentation p : (List<IUPresentation>) diagram.getPresentations()) {

            if (!(shouldSkip(p))) {
                ILabelPresentation lp = ((ILabelPresentation) p);

                double x = lp.getLocation().x;
                double y = lp.getLocation().y;
                double width  = lp.getWidth();
                double height = lp.getHeight();

                if(wscale > 0) {
                    x = x * wscale;
                    y = y * wscale;
                    width  = width  * wscale;
                    height = height * wscale;
                }
                // Columns are presentation id, model id (empty when there is no model), x, y,
                // depth, width and height, with no header row and no quoting.
                sb.append(lp.getId());
                sb.append(",");
                if (null != lp.getModel()) {
                    sb.append(lp.getModel().getId());
                }
                sb.append(",");
                sb.append(x - bX);
                sb.append(",");
                sb.append(y - bY);
                sb.append(",");
                sb.append(lp.getDepth());
                sb.append(",");
                sb.append(width);
                sb.append(",");
                sb.append(height);
                sb.append("\n");
            }
        }

        return sb.toString();
    }

	/**
	 * 倍率を算出して返す.
	 *
	 * @param rect 範囲
	 * @return 倍率(-1:不要)
	 */
	private double computeScale(Rectangle2D rect) {
		// Target size for the largest side, including the 20-unit margin added below.
		double requiredSize = 1500.0;
		double currentSize = 20.0;
		double wscale =-1;
		double maxVal = Math.max(rect.getWidth(),rect.getHeight());
        // If the largest side plus the margin fits within 1500, the method returns -1 and callers
        // leave coordinates unscaled. For example, 1480 plus 20 gives exactly 1500, so there is no
        // scaling.
        if(maxVal + currentSize > requiredSize) {
        	wscale = requiredSize / (maxVal + currentSize);
        }

		return wscale;
	}

    /**
     * 指定エリアを拡縮して返す.
     *
     * @param rect 範囲
     * @return 拡縮後の範囲
     */
    protected Rectangle2D scaleRectangle(Rectangle2D rect) {

    	// Uses the same rule as toCsv, so a factor of -1 returns the original rectangle object
    	// unchanged.
    	double wscale = computeScale(rect);
        if(wscale > 0) {
            rect = new Rectangle2D.Double(
                    rect.getX() * wscale,
                    rect.getY() * wscale,
                    rect.getWidth() * wscale,
                    rect.getHeight() * wscale);
        }
        return rect;
    }

    /**
     * 出力対象外のプレゼンテーションかどうかを返します。
     * 折りたたまれたトピック配下のトピックも対象外です。
     *
     * @param p プレゼンテーション
     * @return 出力対象外ならば true
     */
    private boolean shouldSkip(IUPresentation p) {
        // Only label presentations pass, excluding frames, message CL and swimlane presentations;
        // the cast to ILabelPresentation in toCsv relies on this.
        if (!(   (p instanceof ILabelPresentation)
             && !(p instanceof IFramePresentation)
             && !(p instanceof IMessageCLPresentation)
             && !(p instanceof ISwimlanePresentation) )) {
            return true;
        }

        if (p instanceof IMMTopicPresentation) {
            IMMTopicPresentation top = (IMMTopicPresentation) p;
            IMMTopicPresentation parent = top.getParent();
            // Every ancestor is checked, so a topic is hidden when any ancestor is folded, not
            // only its direct parent.
            while (parent != null) {
                if(parent.isFolded()) {
                    return true;
                }
                parent = parent.getParent();
            }
        }

        return false;
    }

    /**
     * ファイルを準備し、出力先のファイルを返します。
     *
     * @param path ファイル・パス
     * @return 出力先のファイル、出力すべきでない場合は null
     */
    private File prepareFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // If a regular file already has the directory's name, mkdirs cannot create the directory,
        // and the diagram is skipped.
        if (dir.exists() && dir.isFile()) {
            return null;
        }
        return (file);
    }

    /**
     * ダイアグラムの出力ファイル・パスを返します。
     *
     * @param uDiagram ダイアグラム
     * @return ダイアグラムの出力ファイル・パス
     */
    private String diagramFilePath(UDiagram uDiagram) {
        String fileName = uDiagram.getFileNameString();
        // Only line-feed characters are replaced; any other character is passed through to the
        // file name.
        fileName = sanitizeFileName(fileName);
        String path = outputDirectory + File.separator
                + diagramDirectoryPath(uDiagram) + fileName;
        // Uniqueness is checked before ".csv" is added, so a suffix goes before the extension, as
        // in "Main_0.csv".
        path = uniquePath(path, uDiagram);
        path = path + ".csv";
        return path;
    }

    /** ルートネームスペースを含めるかどうか。 */
    private boolean includeRootNamespace = true;

    /** 最も近い親のみ。 */
    private boolean nearestPackageOnly = true;

    /**
     * 指定のモデル要素の名前空間に対するディレクトリ・パスを返します。
     *
     * @param me UMLのモデル要素
     * @return ディレクトリ・パス
     */
    private String directoryPathOf(UModelElement me) {
        // Recursion climbs to the element with no namespace and builds the path outermost first.
        // For package B in A in root R, directoryPathOf(B) yields "R/A/", and diagramDirectoryPath
        // then appends "B/".
        if (me.getNamespace() == null) {
            return "";
        }
        // With includeRootNamespace false, the root model's name would be left out of the path.
        if (!includeRootNamespace
                && me.getNamespace() == ModelUtil.getModel()) {
            return "";
        }
        String name = me.getNamespace().getNameString();
        name = JomtUtilities.getLegalDirectoryName(name);
        return directoryPathOf(me.getNamespace()) + name + File.separator;
    }

    /**
     * ダイアグラムを含むパッケージのディレクトリ・パスを返します。
     *
     * @param uDiagram ダイアグラム
     * @return ディレクトリ・パス
     */
    private String diagramDirectoryPath(UDiagram uDiagram) {
        // Assumes that the simple wrapper of every diagram is a SimpleDiagram.
        SimpleDiagram diagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(uDiagram);
        UModelElement me = findOwnerPackage(diagram);
        if (!includeRootNamespace
                && me == ModelUtil.getModel()) {
            return "";
        }
        String name = me.getNameString();
        name = JomtUtilities.getLegalDirectoryName(name);
        return directoryPathOf(me) + name + File.separator;
    }

    /**
     * {@link UDiagram}の所有者のパッケージを返します。
     *
     * @param diagram {@link UDiagram}のシムエンティティ
     * @return 所有者のパッケージ
     */
    private UModelElement findOwnerPackage(SimpleDiagram diagram) {
        // With nearestPackageOnly true, the diagram's direct parent is used even when it is not a
        // package.
        UModelElement me = diagram.getParent();
        if (!nearestPackageOnly) {
            while (!(me instanceof UPackage)) {
                me = me.getNamespace();
            }
        }
        if (me instanceof UPackage) {
            SimplePackage sp = (SimplePackage) SimpleUmlUtil.getSimpleUml(me);
            // A default-schema package is replaced by its namespace, so the schema adds no
            // directory level.
            if (sp.isDefaultSchema()) {
                me = me.getNamespace();
            }
        }
        return me;
    }

    /**
     * {@code path}に対して一意なパスを生成して返します。
     *
     * @param path パス
     * @param uDiagram ダイアグラム
     * @return 一意なパス
     */
    private String uniquePath(String path, UDiagram uDiagram) {
        // A path already recorded for the same diagram is reused. A path taken by another diagram
        // gets "_0" appended for each collision, so later diagrams named X become X_0 and then
        // X_0_0.
        UDiagram def = (UDiagram) usedPaths.get(path);
        int i = 0;
        while (def != null && def != uDiagram) {
            path = path + "_" + i;
            def = (UDiagram) usedPaths.get(path);
        }

        // 最終的なパスをダイアグラムと対応付けて記録します。
        usedPaths.put(path, uDiagram);

        return (path);
    }

    /**
     * ファイル名に含まれる改行文字を置換して返します。
     *
     * @param text ファイル名
     * @return 改行文字を置換したファイル名
     */
    private String sanitizeFileName(String text) {
        // replaceAll treats "\n" as a regex that matches only line feeds; carriage returns stay in
        // the name.
        text = text.replaceAll("\n", "_");

        return text;
    }

    /** ダイアグラムをソートするための{@code Comparator}。 */
    private static final Comparator diagramComparator = new DiagramPathComparator();
}
