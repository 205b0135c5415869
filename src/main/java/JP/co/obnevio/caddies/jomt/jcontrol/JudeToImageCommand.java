/*
 * Exports diagrams, matrix views, table views and use-case views to image files. Subclasses fix
 * the file format through the abstract hooks (getFormatName, createImage, createGraphics,
 * writeImage, toFilePath, getFileFilter, isWhiteBackground). execute resolves dpi and scale and
 * marks the export state. It then either walks a list of model elements in multi mode, building a
 * view per element and writing each file under one output directory by package path, or exports
 * the current editor or viewers after asking the user for a file name. Table-like views are
 * painted into off-screen images and drawn scaled, while diagrams are drawn straight through their
 * canvas with a coordinate converter. Callers read the outcome afterwards through getLastFile and
 * the failure flags.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.util.DisplayScaling;
import JP.co.obnevio.caddies.golf.util.DrawingFlags;
import JP.co.obnevio.caddies.golf.util.ExportImageUtil;
import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jutil.ExportState;
import JP.co.obnevio.caddies.jomt.jutil.FontUtil;
import JP.co.obnevio.caddies.jomt.jutil.ExtensionFileFilter;
import JP.co.obnevio.caddies.jomt.jutil.ImageFilenameFilter;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.LayoutScaler;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.FileChooserFactory;
import unnamed.DiagramCanvas;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.CombinedTableView;
import JP.co.obnevio.caddies.jomt.jview.AbstractDialog;
import JP.co.obnevio.caddies.jomt.jview.MultiImageDialog;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.jomt.jview.SimpleTableView;
import JP.co.obnevio.caddies.jomt.jview.UseCaseView;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.jomt.jview.swing.ElementTablePanel;
import JP.co.obnevio.caddies.jomt.jview.swing.UseCaseTablePanel;
import JP.co.obnevio.caddies.jomt.jviewElement.DrawMode;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.plaf.TableUI;
import javax.swing.table.JTableHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.DesktopFacade;
import unnamed.EditorPane;
import unnamed.SwingFrameFacade;
import unnamed.SwingDesktopFacade;
import unnamed.ExportProgress;
import unnamed.GraphicsWrapper;
import unnamed.ImageIconWrapper;
import unnamed.ComponentFacade;
import unnamed.ViewLayer;
import unnamed.XorGraphics;
import unnamed.ImagePainter;
import unnamed.ImageRenderer;
import unnamed.DiagramElement;
import unnamed.CoordinateConverter;

/**
 * Base command that saves diagrams and table views to image files.
 * 
 */
public abstract class JudeToImageCommand extends BaseCommand {

    /**
     * When true, execute exports every entry of diagrams without file dialogs; setArgument only
     * ever sets it to true, never back to false.
     */
    protected boolean multi = false; // multi file flag

    /**
     * Elements to export in multi mode: UMatrixDiagram, UModelElementTable, UUseCase or UDiagram
     * instances; any other object is skipped without a message. When null, execute fills it from
     * the multi-image dialog.
     */
    protected List diagrams; // save target diagram list

    /**
     * Output directory for multi mode; file paths are built by plain concatenation outputPath +
     * relative name, so a value given through setOutputPath needs its own trailing separator, as
     * chooseOutputDirectory supplies.
     */
    protected String outputPath;

    /**
     * When false, directoryPath and namespacePath leave the model root out of the generated
     * directory path.
     */
    private boolean includeRootDir = true; // include the root model as a directory

    /**
     * When false, resolveExportPackage walks up namespaces until it reaches a UPackage before
     * building the directory.
     */
    private boolean packageOnly = true; // when false, the nearest enclosing package is used as the directory

    /**
     * Relative file name to model element, filled by uniqueName so that two elements never share
     * one name within a run; cleared at the start of each multi export and readable through
     * getElementNames.
     */
    private Map elementNames = new HashMap(); // exported file names to model elements

    // Save target Table View or Chart View or Pair Diagram View
    private EditableElement[] viewers = null;

    /**
     * Export resolution in dots per inch; applyDpiSettings replaces it at the start of each
     * execute.
     */
    protected double dpi = 72;// default

    /**
     * Pixels per model unit, dpi / 72: 72 dpi gives 1.0, 144 dpi gives 2.0 and so an image twice
     * the diagram size.
     */
    protected double scale = dpi / 72;
    /**
     * When true, buildElementPath names files by element id and drops the package directory
     * prefix.
     */
    private boolean useIdNames = false;
    /**
     * Gates error dialogs and the out-of-memory message in the diagram paths; the table export
     * path shows its dialogs whatever this holds.
     */
    private boolean showMessages = true;
    /**
     * Set when a diagram file cannot be opened or written; no code in this class sets it back to
     * false, so a reused instance keeps it.
     */
    private boolean saveFailed = false;
    /**
     * Set when painting or writing a diagram image throws; like saveFailed it is never reset here.
     */
    private boolean imageFailed = false;
    /**
     * Set when execute catches an OutOfMemoryError.
     */
    private boolean outOfMemory = false;
    /**
     * Explicit dpi from setDpiSetting; -1 means unset, and a set value is used without the
     * minimum/maximum clamp.
     */
    private double dpiSetting = -1;
    /**
     * Explicit dpi from setDpi; only values above 0 count, and they are clamped like the
     * preference value.
     */
    private double dpiValue = -1;
    /**
     * Path of the file being written; set before writing and reset to null on each failure, so a
     * non-null value after execute names the last file attempted without error.
     */
    private String lastFile;

    /**
     * When true, multi export calls fitDiagramsToText once before any view is built.
     */
    private boolean fitDiagrams = false;
    /**
     * Message pattern for ensureDirectory, with %s replaced by the directory, e.g. "\"/out/pkg\"
     * could not be made."
     */
    private static String errorFormat = "\"%s\" could not be made.";
    
    private static final Logger logger = LoggerFactory.getLogger(JudeToImageCommand.class);

    /**
     * set viewers
     * 
     * @param ele EditableElement[]
     */
    public void setViewers(EditableElement[] ele) {
        // One element is exported alone; with two or more, the first two are cast to DiagramView
        // and written side by side into one file.
        this.viewers = ele;
    }

    /**
     * set diagrams.
     * 
     * @param diagrams List
     */
    public void setDiagrams(List diagrams) {
        // With a non-null list, execute skips the element chooser dialog in multi mode.
        this.diagrams = diagrams;
    }

    /**
     * set outputPath.
     * 
     * @param path String
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    @Override
    public void  setArgument(String option) {
        // Only the word "multi", in any letter case, turns on multi mode; null or any other option
        // leaves the mode unchanged.
        if (option != null && option.equalsIgnoreCase("multi")) {
            multi = true;
        }
    }

    /**
     * set showMessages.
     * 
     * @param showMessages 
     */
    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }
    
    /**
     * call Save
     */
    @Override
    public void execute() {
    	// dpi and scale are fixed before any view is created, so every export in this run uses the
    	// same scale.
    	applyDpiSettings();
        // Logical-font drawing stays off for the whole export; the finally block turns it back on
        // and clears the export state, including after the early returns.
        DrawingFlags.canDrawLogicalFont = false;
        try {
            ExportState.setExporting(true);
            // check the target imageio format.
            if (!isFormatSupported()) {
                return;
            }
            if (multi) {
                elementNames.clear();

                // Without a preset list the user picks elements in the dialog; a cancel returns
                // without exporting anything.
                if (diagrams == null) {
                    JFrame frame = (JFrame) ((SwingFrameFacade) AppContext.applicationContext.getMainFrame()
                            .getComponent()).getFrame();
                    AbstractDialog chooser = createMultiImageDialog(frame);
                    chooser.setSize(600, 500);
                    chooser.setLocationRelativeTo(frame);
                    chooser.setVisible(true);
                    if (!chooser.isOk()) {
                        return;
                    }
                    diagrams = chooser.getSelection();
                }
                // An empty selection does nothing, and no directory is asked for.
                if (diagrams.isEmpty()) {
                    return;
                }
                // chooseOutputDirectory returns "" on cancel, which the next check turns into a
                // silent return.
                if (outputPath == null || outputPath.equals("")) {
                    outputPath = chooseOutputDirectory();
                }
                if (outputPath.equals("")) {
                    return;
                }
                File outputDirectory = new File(outputPath);
                // The output directory is created up front; if it cannot be, FileNotFoundException
                // reaches the handler below and shows the save-failure message.
                ensureDirectory(outputDirectory);
                // Fitting runs once over the whole project, before any element is turned into a
                // view.
                if (isFitDiagrams()) {
                	fitDiagramsToText();
                }
                // Holds only the use-case views built during this loop, so that views already open
                // in an editor are reused and not disposed.
                Set createdViews = new HashSet();
                for (Iterator iter = diagrams.iterator(); iter.hasNext();) {
                    Object object = iter.next();
                    try {
                        // The progress step advances for every element, including objects of types
                        // that are then skipped.
                        ExportProgress.step();
                        // Matrix diagrams, tables and use cases are tested before the general
                        // UDiagram case; each gets its own temporary view, which is disposed after
                        // its image is written.
                        if (object instanceof UMatrixDiagram) {
                            StateView view = createMatrixView((UMatrixDiagram) object);
                            exportViewImage(view, outputPath);
                            view.dispose();
                        } else if (object instanceof UModelElementTable) {
                            TableEditor editor = createTableView((UModelElementTable) object);
                            exportViewImage(editor, outputPath);
                            editor.dispose();
                        } else if (object instanceof UUseCase) {
                            UseCaseView view =
                                    findOrCreateUseCaseView(((UUseCase) object), createdViews);
                            exportViewImage(view, outputPath);
                            if (createdViews.contains(view)) {
                                view.dispose();
                            }
                        } else if (object instanceof UDiagram) {
                        	DiagramView view = createDiagramView((UDiagram) object);
                            exportDiagram(view, outputPath);
                            view.dispose();
                        }
                    } catch (FileNotFoundException fnfe) {
                        // A missing or uncreatable directory stops the whole batch, while any
                        // other exception is reported for that one element and the loop moves on.
                        throw fnfe;
                    } catch (Exception e) {
                    	// The element itself is passed as the message argument, so the dialog and
                    	// the log show its string form.
                    	ErrorReporter.showMessage("app", "export_image_error.message",
                                new Object[] { object });
                    	logger.error(ErrorReporter.getMessage("app", "export_image_error.message",
                                new Object[] { object }));
                    }
                }
            } else {
                // With no viewers given, the single-file export targets the current editor.
                if (viewers == null) {
                    viewers = new EditableElement[1];
                    viewers[0] = AppContext.applicationContext.getCurrentEditor();
                }

                // screen capture from drawing areas.
                if (viewers[0] != null) {
                    // A null first viewer (no current editor) exports nothing. Diagram views are
                    // captured from their canvas, any other view is rendered as a table image.
                    if (viewers.length == 1) {
                        if (viewers[0] instanceof DiagramView) {
                            exportDiagram((DiagramView) viewers[0], null);
                        } else {
                            exportViewImage(viewers[0], null);
                        }
                    } else {
                        exportDiagramPair((DiagramView) viewers[0],
                                (DiagramView) viewers[1], null);
                    }
                }
            }
        } catch (OutOfMemoryError error) {
            // Out-of-memory is the only failure here whose dialog honours showMessages; callers
            // can still detect it through isOutOfMemory.
            if (showMessages) {
                ErrorReporter.showMessage("app", "out_of_memory.message");
            }
            outOfMemory = true;
            return;
        } catch (FileNotFoundException e) {
        	// Directory and security failures are logged and reported with a dialog regardless of
        	// showMessages.
        	logger.error("error has occurred.", e);
            ErrorReporter.showMessage("app", "tell_save_fail.message");
            return;
        } catch (SecurityException e) {
        	logger.error("error has occurred.", e);
            ErrorReporter.showMessage("app", "tell_save_fail.message");
            return;
        } finally {
            DrawingFlags.canDrawLogicalFont = true;
            ExportState.setExporting(false);
        }
    }

    /**
     * Creates the directories above a file path; a path without a parent, such as a bare "a.png",
     * fails with FileNotFoundException and clears lastFile.
     */
    private void ensureParentDirectory(String pathname) throws FileNotFoundException {
        File dir = new File(pathname);
        File parent = null;
        try {
            parent = dir.getParentFile();
        } catch (Exception e) {
            lastFile = null;
            throw new FileNotFoundException();
        }
        if (parent == null) {
            lastFile = null;
            throw new FileNotFoundException();
        }
        ensureDirectory(parent);
    }

    /**
     * Utility method to ensure the given directory exists, and created if necessary.
     * 
     * @param dir the directory to check
     * @throws FileNotFoundException if the directory does not exist and could not be created
     */
    private void ensureDirectory(File dir) throws FileNotFoundException {
        boolean exists = dir.exists();
        if (!exists) {
            exists = dir.mkdirs();
        }
        // mkdirs may create several levels at once. An existing regular file at the path also
        // counts as failure, because a directory is required.
        if (!exists || dir.isFile()) {
            lastFile = null;
            throw new FileNotFoundException(String.format(errorFormat, dir));
        }
    }
    /**
     * Extensionpoint for Make the size of diagram to meet their label text.
     */
    protected void fitDiagramsToText() {
        // Fitting runs only in a headless environment; with a display the method returns at once
        // and nothing is resized.
        if (!GraphicsEnvironment.isHeadless()) {
            return;
        }
        final JomtEntityStore schema = AppContext.projectManager.getCurrentProject().doc;

        // How much size reduction when you make it in sizes.
        double minimumratio = 1.0;
        // First pass: each label is resized to fit its text and the smallest before/after width
        // ratio is kept. A label 100 wide that grows to 125 gives 0.8; labels that shrink give
        // ratios above 1 and leave the minimum at 1.0.
        Iterator iter = schema.entityIterator();
        schema.beginTransaction();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (!(next instanceof LabelPresentation)) {
                continue;
            }
            LabelPresentation pres = (LabelPresentation) next;
            Rectangle2d before = pres.getBoundsRect();
            pres.resize();
            Rectangle2d after = pres.getBoundsRect();
            if (before.equals(after)) {
                continue;
            }
            double ratio = before.width / after.width;
            if (ratio < minimumratio) {
                minimumratio = ratio;
            }
        }
        // The trial resizes are committed as one transaction and an UndoCommand is then executed
        // before the scaling transaction begins, so the scaling pass works from the measured ratio
        // alone.
        schema.commitTransaction();
        executeCommand(new UndoCommand());
        schema.beginTransaction();
        // LayoutScaler reads its ratio from this static field, so it must be set before scaleAll;
        // labels are then resized again inside the same transaction.
        LayoutScaler.ratio = minimumratio;
        LayoutScaler.scaleAll();
        resizeLabels(schema);
        schema.commitTransaction();
    }
    /**
     * Extensionpoint to resize the labels.
     */
    protected void resizeLabels(JomtEntityStore schema) {
        // Every label in the store is resized, and each mind map diagram met during the walk gets
        // its topic tree laid out and relocated.
        Iterator piter = schema.entityIterator();
        while (piter.hasNext()) {
            Object next = piter.next();
            if (next instanceof LabelPresentation) {
                if ((next instanceof LabelPresentation)) {
                    ((LabelPresentation) next).resize();
                }
            }
            if (next instanceof UMindMapDiagram) {
                // Mindmap: the labels are renewed and the topics relocated.
                UMindMapDiagram mmd = (UMindMapDiagram) next;
                // Topics are resized from the root down before relocate, so relocation works with
                // the new topic sizes.
                layoutMindMapTopics(mmd.getRoot());
                mmd.getRelocater().relocate();
            }
        }
    }
    /**
     * Lays out the Mind map topics
     */
    private void layoutMindMapTopics(IMMTopicPresentation presentation) {

        // Pre-order walk: a topic is fixed horizontally and resized before its children; recursion
        // depth equals the depth of the topic tree.
        presentation.setFixHorizontalPosition(true);
        presentation.updateLabelFontHeight();
        presentation.resize();
        List children = presentation.getChildren();
        for (int i = 0; i < children.size(); i++) {
            layoutMindMapTopics((IMMTopicPresentation) children.get(i));
        }
    }

    /**
     * Priority: setDpi value above 0, then setDpiSetting if not -1, then the
     * "basic.image_export_dpi" preference. scale is recomputed from whichever applies.
     */
    private void applyDpiSettings() {
        if (dpiValue > 0) {
            dpi = dpiValue;
        } else if (dpiSetting != -1) {
            dpi = dpiSetting;
            scale = dpi / 72;
            return;
        } else {
            // A preference text that does not parse as a number falls back to the preference's
            // default value.
            final String value =
                    AppContext.preferences.getString("basic.image_export_dpi");
            try {
                dpi = Double.valueOf(value).doubleValue();
            } catch (NumberFormatException ex) {
                dpi =
                        Double.valueOf(
                                AppContext.preferences.getDefaultValue(
                                        "basic.image_export_dpi")).doubleValue();
            }
        }
  
        // Clamp to the default minimum and maximum; if the maximum were 600, a request of 1200
        // would become 600 and scale 600 / 72 ≈ 8.33.
        dpi =
                Math.max(
                        Double.valueOf(
                                AppContext.preferences
                                        .getDefaultValue(
                                                "basic.image_export_dpi_minimum"))
                                .doubleValue(), dpi);
        dpi =
                Math.min(
                        Double.valueOf(
                                AppContext.preferences
                                        .getDefaultValue(
                                                "basic.image_export_dpi_maximum"))
                                .doubleValue(), dpi);
        scale = dpi / 72;
    }

    /**
     * An open editor for the same use case, compared by identity, is returned first; only when
     * none exists is a new view created and recorded for disposal.
     */
    private UseCaseView findOrCreateUseCaseView(UUseCase usecase, Set createdViews) {
        List viewers = AppContext.applicationContext.getOpenEditors();
        for (Iterator iter = viewers.iterator(); iter.hasNext();) {
            Object viewer = iter.next();
            if (viewer instanceof UseCaseView && ((UseCaseView) viewer).getUseCase() == usecase) {
                return (UseCaseView) viewer;
            }
        }
        UseCaseView view = createUseCaseView(usecase);
        createdViews.add(view);
        return view;
    }
    /**
     * checks whether the image format can be written
     */
    protected boolean isFormatSupported() {
        // The format name must equal one of the ImageIO writer names exactly, letter case
        // included.
        boolean result = false;
        String formatname = getFormatName();
        String[] formats = ImageIO.getWriterFormatNames();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].equals(formatname)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the chosen absolute directory with a trailing separator, or "" on cancel. The
     * directory without separator is stored in the "image.path" preference for the next dialog.
     */
    protected String chooseOutputDirectory() {
        JFileChooser chooser = FileChooserFactory.atMacro(getDefaultImageDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setApproveButtonToolTipText(
                SystemSettings.getInstance().getString(
                        "ui.dialog.select_directory.tooltip"));
        if (chooser.showDialog(
        		((SwingFrameFacade) AppContext.applicationContext.getMainFrame().getComponent()).getFrame(),
                SystemSettings.getInstance().getString(
                        "ui.button.select.label")) != JFileChooser.APPROVE_OPTION) {
            return "";
        }
        File dir = chooser.getSelectedFile();
        String result = dir.getAbsolutePath() + File.separator;
        AppContext.preferences.setString("image.path", dir.getAbsolutePath());
        return result;
    }
    /**
     * creates the Multi Image Dialog
     * 
     * @param parent JFrame.
     * @return AbstractDialog
     */
    protected AbstractDialog createMultiImageDialog(JFrame parent) {
        // The preference value is passed through unchanged as the dialog's third constructor
        // argument.
        boolean isTop =
                AppContext.preferences.getBoolean(
                        "jude.usecaseDescritpion.support");
        AbstractDialog dialog =
                new MultiImageDialog(parent, true, isTop, true);
        dialog.setTitle(localize("ui.dialog.multi_image_diagram_chooser.title"));
        return dialog;
    }
    /**
     * A missing resource string falls back to the key itself, so the result is never null.
     */
    protected String localize(String key) {
        String value = SystemSettings.getInstance().getString(key);
        if (value == null) {
            return key;
        }
        return value;
    }

    /**
     * creates the diagram view
     * 
     * @param diagram
     * @return DiagramView
     */
    public DiagramView createDiagramView(UDiagram diagram) {
        // Builds a fresh view with its own coordinate converter instead of using an open editor;
        // the multi export disposes it after writing.
        DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateConverter());
        DesktopFacade context = AppContext.applicationContext.getDiagramContext();
        return new DiagramView(info, context, false);
    }

    /**
     * creates the matrix view
     * 
     * @param matrix
     * @return StateView
     */
    protected StateView createMatrixView(UMatrixDiagram matrix) {
        DesktopFacade context = AppContext.applicationContext.getDiagramContext();
        return new StateView(matrix, context);
    }

    /**
     * Create a table view
     * 
     * @param table
     * @return TableEditor
     */
    private TableEditor createTableView(UModelElementTable table) {
        DesktopFacade context = AppContext.applicationContext.getDiagramContext();
        // The editor is initialized and its panel prepared for export before exportViewImage
        // measures the table; the cast requires the view to be an ElementTablePanel.
        TableEditor editor = new TableEditor(table, context);
        editor.initialize();
        ((ElementTablePanel) editor.getView()).prepareExport();
        return editor;
    }
    /**
     * Create a use case view
     */
    protected UseCaseView createUseCaseView(UUseCase usecase) {
        // The new use-case view gets its own desktop facade around the application's diagram
        // desktop pane; its panel must be a UseCaseTablePanel for prepareExport.
        JDesktopPane jdesktop =
                ((SwingDesktopFacade) AppContext.applicationContext.getDiagramContext()).getDesktopPane();
        UseCaseView view = new UseCaseView(usecase, new SwingDesktopFacade(jdesktop));
        view.initialize();
        ((UseCaseTablePanel) view.getView()).prepareExport();
        return view;
    }
    /**
     * save to imagefile
     */
    protected void exportViewImage(EditableElement target, String path) throws FileNotFoundException {
        // Measures the table of a combined, simple or tree view, renders it off-screen, draws it
        // scaled onto the subclass graphics and writes the file. Other view types return without
        // output.
        SwingView view = target.getView();
        // Table size search
        Component comp = null;
        Rectangle2D imageBounds;

        JTable table = null;
        // A combined view has a main table plus a separate row header table to its left.
        if (view instanceof CombinedTableView) {
            table = (JTable) ((CombinedTableView) view).getTableHolder()
                    .getComponent();

            // Without a display no layout has happened, so the container two levels above the
            // table is sized to the row header width plus header width by header height plus row
            // header height, and validated so getBounds returns real sizes.
            if (GraphicsEnvironment.isHeadless()) {
                JTable attttable = (JTable) ((CombinedTableView) view).getRowHeaderHolder().getComponent();
                attttable.getPreferredSize();
                int width = attttable.getPreferredSize().width;
                int height = table.getTableHeader().getPreferredSize().height;
                int totalWidth = width + (int) table.getTableHeader().getPreferredSize().getWidth();
                int totalHeight = height + attttable.getPreferredSize().height;
                Container scroll = table.getParent().getParent();
                scroll.addNotify();
                scroll.setSize(new Dimension(totalWidth, totalHeight));
                scroll.validate();
            }
            imageBounds = table.getBounds();

            // Example: table 400 × 200, row header 80 wide, header 20 high gives 480 × 220; an
            // empty table width falls back to the header's preferred width.
            double width =
                    imageBounds.getWidth()
                            + ((CombinedTableView) view).getRowHeaderHolder().getComponent()
                                    .getPreferredSize().width;
            double height =
                    imageBounds.getHeight() + table.getTableHeader().getPreferredSize().getHeight();
            // if width is 0 set table header width.
            if (width == 0) {
                width = table.getTableHeader().getPreferredSize().getWidth();
            }
            imageBounds.setRect(imageBounds.getX(), imageBounds.getWidth(), width, height);

        } else if (view instanceof SimpleTableView) {

            // Simple and tree views add the header's current height to the table bounds; they have
            // no row header.
            table = (JTable) ((SimpleTableView) view).getTableHolder()
                    .getComponent();

            imageBounds = table.getBounds();

            double width = imageBounds.getWidth();
            double height = imageBounds.getHeight() + table.getTableHeader().getBounds().getHeight();
            imageBounds.setRect(imageBounds.getX(), imageBounds.getWidth(), width, height);

        } else if (view instanceof TreeView) {

            table = (JTable) ((TreeView) view).getTableHolder()
                    .getComponent();

            imageBounds = table.getBounds();

            double width = imageBounds.getWidth();
            double height = imageBounds.getHeight() + table.getTableHeader().getBounds().getHeight();
            imageBounds.setRect(imageBounds.getX(), imageBounds.getWidth(), width, height);
        } else {
            // Views other than the three table kinds produce no file and no message.
            return;
        }

        // Subclass hook that may adjust the measured bounds before they are truncated to whole
        // pixels.
        imageBounds = identityBounds(imageBounds);
        int width = (int) imageBounds.getWidth();
        int height = (int) imageBounds.getHeight();

        // In single mode this opens the save dialog; null means the user cancelled or declined to
        // overwrite.
        String filename = buildFileName(target);
        if (filename == null) {
            return;
        }
        lastFile = filename;
        // In the multi-file mode, it checks the path and the directory.
        if (multi) {
            // In multi mode the relative name from buildElementPath is put under the output
            // directory and its package subdirectories are created.
            filename = path + filename;
            ensureParentDirectory(filename);
        }

        FileOutputStream out = null;
        try {
            File file = new File(filename);
            // Illegal names and read-only targets are rejected before the disk is touched,
            // clearing lastFile.
            if (!JomtUtilities.isLegalFileName(file.getName())) {
                ErrorReporter.showMessage("app", "tell_save_fail_illegal_file_name.message");
                lastFile = null;
                return;
            }
            if (file.exists() && !file.canWrite()) {
                ErrorReporter.showError("app", "read_only.message");
                lastFile = null;
                return;
            }
            // When backups are enabled, an existing file is renamed to name.bak after any older
            // .bak is deleted.
            if (file.exists()) {
                if (isBackupEnabled()) {
                    File bak = new File(filename + ".bak");
                    if (bak.exists())
                        bak.delete();
                    file.renameTo(bak);
                }
            }

            logger.info("file: {}", filename);
            

            // Opening failures clear lastFile and show an error dialog; this table path shows
            // these dialogs whatever showMessages holds.
            try {
                out = new FileOutputStream(filename);
            } catch (FileNotFoundException ffe) {
                lastFile = null;
                ErrorReporter.showError("app", "tell_save_fail.message");
            } catch (Error e) {
                lastFile = null;
                ErrorReporter.showError("app", "save_image_failure.message");
            }

            // Row selection (and column selection for combined tables) is switched off while
            // painting and switched back on in the finally block.
            table.setRowSelectionAllowed(false);

            if (view instanceof CombinedTableView) {
                table.setColumnSelectionAllowed(false);
            }

            // The subclass creates the base image at the export scale and a graphics for it; the
            // same rectangle serves as both rect and bounds.
            BufferedImage baseImgae = createImage(width, height, scale);
            Graphics2D graphics = createGraphics(imageBounds, imageBounds, baseImgae, out);

            fillBackground(null, graphics, width, height, scale);
            // Each table kind is first rendered unscaled into its own image and then drawn at
            // getScale(); that rendered image replaces the base image and is the one handed to
            // writeImage.
            if (view instanceof CombinedTableView) {
                CombinedTableView ctbv = (CombinedTableView) view;
                baseImgae = renderCombinedTable(table,
                        (JTable) ctbv.getRowHeaderHolder().getComponent());
                drawImageScaled(baseImgae, graphics, getScale());
            } else if (view instanceof SimpleTableView) {
                baseImgae = renderTableWithHeaderSized(table);
                drawImageScaled(baseImgae, graphics, getScale());
            } else if (view instanceof TreeView) {
                baseImgae = renderTableWithHeader(table);
                drawImageScaled(baseImgae, graphics, getScale());
            }
            // The subclass writes the image and graphics to the stream; failures clear lastFile
            // and are either shown or logged.
            try {
                // writes it in out.
                writeImage(baseImgae, graphics, out);
                out.close();
            } catch (FileNotFoundException ffe) {
                lastFile = null;
                ErrorReporter.showError("app", "tell_save_fail.message");
            } catch (IOException e) {
                lastFile = null;
                logger.error("error has occurred.", e);
            } catch (Error e) {
                lastFile = null;
                ErrorReporter.showError("app", "save_image_failure.message");
            }
        } catch (Exception e) {
            // Any other exception only clears lastFile and is logged, without a dialog.
            lastFile = null;
            logger.error("error has occurred.", e);
        } finally {
            // The stream is closed and the selection flags are restored, whatever path was taken
            // above.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("error has occurred.", e);
                }
            }

            table.setRowSelectionAllowed(true);

            if (view instanceof CombinedTableView) {
                table.setColumnSelectionAllowed(true);

            }
        }
    }

    /**
     * Renders only the table body; a zero width or height is raised to 1 because BufferedImage
     * rejects zero sizes.
     */
    private Image renderTable(JTable table) {

        Image tableImage = null;
        Graphics tg = null;
        int width = table.getBounds().width;
        int height = table.getBounds().height;
        // Width and height may be 0; at least 1 is used.
        if (width == 0) {
            width = 1;
        }
        if (height == 0) {
            height = 1;
        }
        tableImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        tg = tableImage.getGraphics();
        // With a display, the global look and feel is switched to the system one and a matching
        // table UI is installed for painting; the table's own UI delegate is reinstalled
        // afterwards.
        if (GraphicsEnvironment.isHeadless()) {
            table.paint(tg);
        } else {

            LookAndFeel old = UIManager.getLookAndFeel();
            javax.swing.plaf.TableUI tui = table.getUI();
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                table.setUI((TableUI) UIManager.getLookAndFeel().getDefaults().getUI(table));
                table.paint(tg);
                UIManager.setLookAndFeel(old);
            } catch (ClassNotFoundException ex) {
                logger.error("error has occurred.", ex);
            } catch (InstantiationException ex) {
                logger.error("error has occurred.", ex);
            } catch (IllegalAccessException ex) {
                logger.error("error has occurred.", ex);
            } catch (UnsupportedLookAndFeelException ex) {
                logger.error("error has occurred.", ex);
            }
            // Runs after the try block, so the original delegate returns even when a look-and-feel
            // exception was logged.
            table.setUI(tui);
        }
        return tableImage;

    }

    /**
     * Renders a header with the same zero-size guard and look-and-feel switch as renderTable; with
     * fullheader true each column title is then repainted by hand.
     */
    private Image renderTableHeader(JTableHeader header, boolean fullheader) {
        Image HeaderImage = null;
        Graphics headerg = null;
        int width = header.getBounds().width;
        int height = header.getBounds().height;

        // Width and height may be 0; at least 1 is used.
        if (width == 0) {
            width = 1;
        }
        if (height == 0) {
            height = 1;
        }
        HeaderImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        headerg = HeaderImage.getGraphics();

        if (GraphicsEnvironment.isHeadless()) {
            header.paint(headerg);
        } else {

            LookAndFeel old = UIManager.getLookAndFeel();
            javax.swing.plaf.TableHeaderUI hui = header.getUI();

            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                header.setUI((TableHeaderUI) UIManager.getLookAndFeel().getDefaults().getUI(header));
                header.paint(headerg);
                UIManager.setLookAndFeel(old);
            } catch (ClassNotFoundException ex) {
                logger.error("error has occurred.", ex);
            } catch (InstantiationException ex) {
                logger.error("error has occurred.", ex);
            } catch (IllegalAccessException ex) {
                logger.error("error has occurred.", ex);
            } catch (UnsupportedLookAndFeelException ex) {
                logger.error("error has occurred.", ex);
            }
            header.setUI(hui);
        }

        // Each column cell is cleared to light gray (clearRect uses the Graphics2D background) and
        // its name drawn centered in black on a baseline set by the header height minus the font
        // descent.
        if (fullheader) {
            int pos = 0;
            Font fn = header.getFont();

            FontMetrics fontMetrics = header.getFontMetrics(fn);

            headerg.setFont(fn);

            int columncount = header.getColumnModel().getColumnCount();

            double classheaderheight = header.getHeight();

            headerg.setColor(Color.BLACK);
            if (headerg instanceof Graphics2D) {
                ((Graphics2D) headerg).setBackground(Color.LIGHT_GRAY);
            }

            for (int cc = 0; cc < columncount; cc++) {

                // Zero-width columns are skipped and do not advance pos, so hidden columns leave
                // no gap.
                int cwitdh = header.getColumnModel().getColumn(cc).getWidth();
                if (cwitdh != 0) {
                    headerg.clearRect(pos, 0, cwitdh, (int) Math.ceil(classheaderheight));
                    String cs = header.getTable().getColumnName(cc);
                    // Example: a column 100 wide starting at 0 with a 40-wide title gives x = 50 −
                    // 20 = 30; the integer halving makes a 101-wide column center at 50.
                    double centerAlign = cwitdh / 2 + pos;
                    centerAlign -= FontUtil.stringWidth(fn, cs) / 2D;
                    headerg.drawString(cs, (int) Math.round(centerAlign),
                            (int) Math.ceil(classheaderheight - fontMetrics.getDescent()));

                    pos = pos + cwitdh;
                }
            }
        }

        return HeaderImage;
    }

    /**
     * Stacks the full header above the table: width from the header's preferred width, height from
     * header plus table bounds, on a white fill.
     */
    private BufferedImage renderTableWithHeader(JTable table) {
        Graphics g = null;
        int height = (int) table.getTableHeader().getBounds().getHeight();
        int width = (int) table.getTableHeader().getPreferredSize().getWidth();
        height = height + table.getBounds().height;
        // For table image rendering

        BufferedImage baseimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g = baseimage.getGraphics();

        g.setColor(Color.WHITE);

        g.fillRect(0, 0, baseimage.getWidth(null), baseimage.getHeight(null));

        Image headerImage = renderTableHeader(table.getTableHeader(), true);
        g.drawImage(headerImage, 0, 0, null);

        // The table body is drawn directly below the header at the header's current height.
        Image tableImage = renderTable(table);
        g.drawImage(tableImage, 0, (int) (0 + table.getTableHeader().getBounds().getHeight()),
                null);
        if (g instanceof Graphics2D) {
            applyGraphicsHints((Graphics2D) g, width, height);
        }
        return baseimage;
    }

    /**
     * Lays out four areas: row header column on the left, header to its right, row header table
     * below the header height, and main table at (row header width, header height); the top-left
     * corner stays white.
     */
    private BufferedImage renderCombinedTable(JTable table, JTable rowHeaderTable) {

        Image tableImage = null;
        // Example: a row header 80 wide and a header 20 high place the main table at (80, 20).
        int width = rowHeaderTable.getPreferredSize().width;
        int height = table.getTableHeader().getPreferredSize().height;
        int headerwidth = width + (int) table.getTableHeader().getPreferredSize().getWidth();
        int headerheight = height + rowHeaderTable.getPreferredSize().height;

        // Only the width is raised to at least 1; the height is used as computed.
        headerwidth = Math.max(1, headerwidth);

        BufferedImage baseimage = new BufferedImage(headerwidth, headerheight,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = baseimage.getGraphics();

        g.setColor(Color.WHITE);

        g.fillRect(0, 0, baseimage.getWidth(null), baseimage.getHeight(null));

        // Passing false keeps the header as painted, without the hand-drawn titles.
        Image rowHeaderImage = renderTableHeader(table.getTableHeader(), false);

        g.drawImage(rowHeaderImage, width, 0, null);
        // The row header table image is rendered.
        Image rowHeaderTabelImage = renderTable(rowHeaderTable);
        g.drawImage(rowHeaderTabelImage, 0, height, null);

        tableImage = renderTable(table);

        g.drawImage(tableImage, width, height, null);

        if (g instanceof Graphics2D) {
            applyGraphicsHints((Graphics2D) g, headerwidth, headerheight);
        }

        return baseimage;
    }

    /**
     * Like renderTableWithHeader but sized from preferred sizes, not bounds, so a table that has
     * never been laid out still gets its full size.
     */
    private BufferedImage renderTableWithHeaderSized(JTable table) {
        Graphics g = null;
        // For table image rendering
        int height = table.getTableHeader().getPreferredSize().height;
        int width = table.getPreferredSize().width;

        height = height + table.getPreferredSize().height;
        // Headless, the container two levels up is sized and validated first so the table and
        // header have bounds to paint.
        if (GraphicsEnvironment.isHeadless()) {
            Container scroll = table.getParent().getParent();
            scroll.addNotify();
            scroll.setSize(new Dimension(width, height));
            scroll.validate();
        }
        BufferedImage baseimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g = baseimage.getGraphics();

        g.setColor(Color.WHITE);

        g.fillRect(0, 0, baseimage.getWidth(null), baseimage.getHeight(null));

        Image headerImage = renderTableHeader(table.getTableHeader(), true);
        g.drawImage(headerImage, 0, 0, null);

        Image tableImage = renderTable(table);
        // The body is placed at the header's preferred height, matching the height used for the
        // image.
        g.drawImage(tableImage, 0, (0 + table.getTableHeader().getPreferredSize().height),
                null);
        if (g instanceof Graphics2D) {
            applyGraphicsHints((Graphics2D) g, width, height);
        }
        return baseimage;
    }

    /**
     * Screen capture from the diagram GUI and save that.
     * 
     * @param diagram Target diagram GUI.
     * @param path Target file directory.
     * @throws FileNotFoundException If a file is not found and cannot be created.
     */
    protected void exportDiagram(DiagramView diagram, String path)
            throws FileNotFoundException {
        // Captures a diagram's visible presentations into one file: measures bounds, widens them
        // to the export minimum, switches display options to their export settings, paints through
        // the canvas and restores them.
        DiagramCanvas canvas = diagram.getEditor().getCanvas();
        Rectangle2D bounds = identityBounds(
                PresentationBounds.getBounds(getVisiblePresentations(diagram, canvas)));
        double x = PresentationBounds.getX(bounds);
        double y = PresentationBounds.getY(bounds);
        // Width is at least the export minimum, and height gains a fixed extra margin; rect keeps
        // the original origin with these sizes.
        int width = Math.max(PresentationBounds.getWidth(bounds), ExportImageUtil
        			.getMinimumWidth());
        int height = PresentationBounds.getHeight(bounds) + ExportImageUtil
        			.getExtraHeight();
        Rectangle2d rect = new Rectangle2d(x, y, width, height);

        // In single mode this asks for the file; null or a refused overwrite ends the export
        // without calling onExported.
        String filename = buildFileName(diagram);
        if (filename == null) {
            return;
        }
        lastFile = filename;
        // In the multi-file mode, it checks the path and the directory.
        if (multi) {
            // The relative file name is placed under the output directory, and its subdirectories
            // are created first.
            filename = path + filename;
            ensureParentDirectory(filename);
        }

        // Name, read-only and backup checks mirror exportViewImage but clear lastFile before
        // returning.
        try {
            File file = new File(filename);
            if (!JomtUtilities.isLegalFileName(file.getName())) {
                ErrorReporter.showMessage("app", "tell_save_fail_illegal_file_name.message");
                lastFile = null;
                return;
            }
            if (file.exists() && !file.canWrite()) {
                ErrorReporter.showError("app", "read_only.message");
                lastFile = null;
                return;
            }
            if (file.exists()) {
                if (isBackupEnabled()) {
                    File bak = new File(filename + ".bak");
                    if (bak.exists())
                        bak.delete();
                    file.renameTo(bak);
                }
            }

            logger.info("file: {}", filename);
            
            FileOutputStream out = null;
            // A failed open clears lastFile and sets saveFailed or imageFailed; dialogs appear
            // only when showMessages is true.
            try {
                out = new FileOutputStream(filename);
            } catch (FileNotFoundException ffe) {
                lastFile = null;
                if (showMessages) {
                    ErrorReporter.showError("app", "tell_save_fail.message");
                }
                saveFailed = true;
            } catch (Error e) {
                lastFile = null;
                if (showMessages) {
                    ErrorReporter.showError("app", "save_image_failure.message");
                }
                imageFailed = true;
            }

            // The base image is sized at scale from the widened width and height.
            BufferedImage baseimage = createImage(width, height, scale);
            Graphics2D graphics = createGraphics(rect, bounds, baseimage, out);

            // Order matters: grid, hyperlink icons and mini icons switch to their export settings
            // before painting, and the restore calls after painting receive the main layer so its
            // opacity goes back to 1.
            restoreGridVisibility(diagram);
            hideHyperlinkIcons(diagram);
            hideMiniIcons(diagram);
            ViewLayer layer = diagram.getEditor().getLayers().getMainLayer();
            // On a non-white background the main layer is made transparent instead of filling
            // white.
            fillBackground(layer, graphics, width, height, scale);
            if (baseimage != null) {
                applyGraphicsHints(graphics, baseimage.getWidth(), baseimage.getHeight());
            }

            try {
                // On HiDPI displays the graphics is halved before drawing and doubled in finally,
                // so its transform returns to the prior value even if painting throws.
                if (DisplayScaling.isHiDpi()) {
                    graphics.scale(0.5, 0.5);
                }
                paintDiagram(diagram, x, y, width, height, rect, graphics);
            } finally {
                if (DisplayScaling.isHiDpi()) {
                    graphics.scale(2, 2);
                }
            }

            restoreHyperlinkIcons(diagram, layer);
            restoreMiniIcons(diagram, layer);
            applyGridVisibility(diagram);

            // Write the base image in the outputstream.
            try {
                // The subclass writes the image; failures clear lastFile and set the matching
                // failure flag.
                writeImage(baseimage, graphics, out);
                out.close();
            } catch (FileNotFoundException ffe) {
                lastFile = null;
                if (showMessages) {
                    ErrorReporter.showError("app", "tell_save_fail.message");
                }
                saveFailed = true;
            } catch (IOException e) {
                lastFile = null;
                logger.error("error has occurred.", e);
            } catch (Error e) {
                lastFile = null;
                if (showMessages) {
                    ErrorReporter.showError("app", "save_image_failure.message");
                }
                imageFailed = true;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error("error has occurred.", e);
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception marks the image as failed and is logged.
            lastFile = null;
            imageFailed = true;
            logger.error("error has occurred.", e);
        }
        // Subclass hook, reached after success or after failures caught above, but not after the
        // early returns.
        onExported(canvas);
    }

    /**
     * Draws the whole canvas through a converter built from the diagram origin, export size and
     * scale, using rect as the drawing area.
     */
    protected void paintDiagram(DiagramView diagram, double x, double y, int width, int height,
            Rectangle2d rect, Graphics2D graphics) {
        Object obj = diagram.getEditor();
        obj = ((EditorPane) obj).getCanvas();
        ((DiagramCanvas) obj).draw(new GraphicsWrapper(graphics),
                createTransform(x, y, width, height, scale),
                rect);
    }

    /**
     * Delegates to ExportImageUtil.decorate with the final pixel size.
     */
    private void applyGraphicsHints(Graphics2D graphics, int width, int height) {
        ExportImageUtil.decorate(graphics, width, height);
    }

    /**
     * Screen capture of two diagrams side by side, saved into one image file.
     * 
     * @param dv1 The diagram drawn on the left.
     * @param dv2 The diagram drawn on the right.
     * @param path Target file directory (not used).
     */
    protected void exportDiagramPair(DiagramView dv1, DiagramView dv2, String path) {
        // Gap in model units between the two diagrams.
        int picgap = 20;
        Rectangle2D bounds1 = getDiagramBounds(dv1);
        Rectangle2D bounds2 = getDiagramBounds(dv2);
        // Example: 300 × 200 at (10, 5) and 400 × 250 at (0, 40) give x 10, y 5, width 300 + 400 +
        // 20 = 720 and height 250.
        Rectangle2D bounds = identityBounds(unionBounds(bounds1, bounds2, picgap));

        int width = PresentationBounds.getWidth(bounds);
        int height = PresentationBounds.getHeight(bounds);

        // The file is named after the first diagram; path is ignored, and this method leaves
        // lastFile unchanged.
        String filename = buildFileName(dv1);
        if (filename == null) {
            return;
        }

        try {
            File file = new File(filename);
            if (!JomtUtilities.isLegalFileName(file.getName())) {
                ErrorReporter.showMessage("app", "tell_save_fail_illegal_file_name.message");
                return;
            }
            if (file.exists() && !file.canWrite()) {
                ErrorReporter.showError("app", "read_only.message");
                return;
            }
            if (file.exists()) {
                if (isBackupEnabled()) {
                    File bak = new File(filename + ".bak");
                    if (bak.exists())
                        bak.delete();
                    file.renameTo(bak);
                }
            }

            logger.info("file: {}", filename);
       
            // Open and write failures set saveFailed or imageFailed, with dialogs only when
            // showMessages is true.
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(filename);
            } catch (FileNotFoundException ffe) {
                if (showMessages) {
                    ErrorReporter.showError("app", "tell_save_fail.message");
                }
                saveFailed = true;
            } catch (Error e) {
                if (showMessages) {
                    ErrorReporter.showError("app", "save_image_failure.message");
                }
                imageFailed = true;
            }

            // The base image uses the combined bounds for both size and drawing area.
            BufferedImage baseimage = createImage(width, height, scale);

            Graphics2D graphics = createGraphics(bounds, bounds, baseimage, out);

            // A null layer means no layer opacity is changed here, so the restore calls below also
            // get null.
            fillBackground(null, graphics, width, height, scale);

            // Both views switch grid, hyperlink icons and mini icons to export settings before
            // either is painted.
            restoreGridVisibility(dv1);
            restoreGridVisibility(dv2);
            hideHyperlinkIcons(dv1);
            hideHyperlinkIcons(dv2);
            hideMiniIcons(dv1);
            hideMiniIcons(dv2);

            // Horizontal offset of the second diagram.
            double gap = computePairOffset(bounds1, picgap);

            // With HiDPI the gap is doubled to offset the halved graphics; e.g. 640 pixels becomes
            // 1280 at scale 0.5.
            try {
                if (DisplayScaling.isHiDpi()) {
                    graphics.scale(0.5, 0.5);
                    gap *= 2;
                }
                // Each diagram is drawn with its own bounds, so each converter maps its own origin
                // to the current graphics origin.
                paintDiagramPart(dv1, graphics, bounds1, scale);
                // XorGraphics moves by its own shift and switches to XOR mode with white; other
                // graphics are translated by the gap before the second diagram is drawn.
                if (graphics instanceof XorGraphics) {
                    XorGraphics xor = (XorGraphics) graphics;
                    xor.shift(gap, 0);
                    graphics.setXORMode(Color.WHITE);
                } else {
                    graphics.translate(gap, 0);
                }
                paintDiagramPart(dv2, graphics, bounds2, scale);
            } finally {
                if (DisplayScaling.isHiDpi()) {
                    graphics.scale(2, 2);
                }
            }

            // Display settings return for both views after painting.
            restoreHyperlinkIcons(dv1, null);
            restoreHyperlinkIcons(dv2, null);
            restoreMiniIcons(dv1, null);
            restoreMiniIcons(dv2, null);
            applyGridVisibility(dv1);
            applyGridVisibility(dv2);

            //base画像をoutputStreamへ書き込む。
            try {
                writeImage(baseimage, graphics, out);
                out.close();
            } catch (FileNotFoundException ffe) {
                if (showMessages) {
                    ErrorReporter.showError("app", "tell_save_fail.message");
                }
                saveFailed = true;
            } catch (IOException e) {
                logger.error("error has occurred.", e);
            } catch (Error e) {
                if (showMessages) {
                    ErrorReporter.showError("app", "save_image_failure.message");
                }
                imageFailed = true;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error("error has occurred.", e);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("error has occurred.", e);
        }
    }

    /**
     * Horizontal pixel offset of the second diagram: (first width + gap) × scale, e.g. (300 + 20)
     * × 2 = 640.
     */
    private double computePairOffset(Rectangle2D bounds1, int picgap) {
        return (bounds1.getWidth() + picgap) * scale;
    }

    /**
     * Width adds both widths plus the gap, height takes the taller diagram, x comes from the first
     * diagram only and y from the higher top.
     */
    private Rectangle2D unionBounds(Rectangle2D bounds1, Rectangle2D bounds2, int picgap) {
        Rectangle2D bounds = new Rectangle2d();
        double width = bounds1.getWidth() + bounds2.getWidth() + picgap;
        double height =
                bounds1.getHeight() > bounds2.getHeight() ? bounds1.getHeight() : bounds2
                        .getHeight();
        double x = bounds1.getX();
        // The smaller y wins, so the diagram placed higher sets the top edge.
        double y = bounds1.getY() < bounds2.getY() ? bounds1.getY() : bounds2.getY();
        bounds.setRect(x, y, width, height);
        return bounds;
    }

    /**
     * Draws one diagram of the pair at its own origin; bounds must be a Rectangle2d for the canvas
     * draw call.
     */
    private void paintDiagramPart(DiagramView dv, Graphics2D baseGraphics, Rectangle2D bounds,
            double scale) {
        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        dv.getEditor().getCanvas()
                .draw(new GraphicsWrapper(baseGraphics),
                        createTransform(x, y, width, height, scale),
                        (Rectangle2d) bounds);
    }

    /**
     * Uses every presentation of the diagram, unlike exportDiagram, which measures only the
     * visible ones.
     */
    private Rectangle2D getDiagramBounds(DiagramView dv) {
        UPresentation[] pres =
                (UPresentation[]) dv.getDiagram().getPresentations()
                        .toArray(new UPresentation[0]);
        return PresentationBounds.getBounds(pres);

    }

    /**
     * Draw the image on Graphics.
     * 
     * @param image image to draw
     * @param graphics The Graphics for the sake of drawing
     * @param scaleres The sizeadjustment factor
     */
    protected void drawImageScaled(BufferedImage image, Graphics2D graphics, double scaleres) {

        // Paints the rendered table image through the export image renderer, after filling a white
        // area the size of the image times scaleres.
        ImagePainter imagePainter = new ImagePainter(
                 new ImageIconWrapper(new ImageIcon(image)));
        ImageRenderer renderer = new ImageRenderer(new GraphicsWrapper(graphics));
        renderer.setDrawMode(DrawMode.EXPORT);
        graphics.setColor(Color.WHITE);
        // Example: a 480 × 220 image at 2.0 clears 960 × 440 pixels.
        graphics.fillRect(0, 0, (int) (image.getWidth() * scaleres), (int) (image.getHeight() * scaleres));
        imagePainter.paint(renderer);
    }

    /**
     * Overridable; the default delegates to the canvas converter factory with the origin, size and
     * scale.
     */
    protected CoordinateConverter createTransform(double x, double y, double w, double h, double scale) {
        return DiagramCanvas.createConverter(x, y, w, h, scale);
    }

    /**
     * Default hook; subclasses may adjust export bounds before they are turned into pixel sizes.
     */
    protected Rectangle2D identityBounds(Rectangle2D bounds) {
        // Hook for subclasses; returns the bounds unchanged.
        return bounds;
    }

    /**
     * Sets the grid to its on-screen preference; called after painting to undo the export setting.
     */
    protected void applyGridVisibility(DiagramView diagram) {
        boolean visible = AppContext.preferences.getBoolean(
                "grid.diagram_visibility");
        diagram.getViewInfo().setGridMode(visible);
        diagram.getEditor().getLayers().getGridLayer().setShown(visible);
    }

    /**
     * Only a grid shown on screen is switched to the export preference; a grid hidden on screen
     * stays hidden in the image.
     */
    protected void restoreGridVisibility(DiagramView diagram) {
        if (AppContext.preferences.getBoolean(
                "grid.diagram_visibility")) {
            boolean visible =
                    AppContext.preferences.getBoolean(
                            "grid.export.image_visibility");
            diagram.getViewInfo().setGridMode(visible);
            diagram.getEditor().getLayers().getGridLayer().setShown(visible);
        }
    }

    /**
     * With a non-white background, a non-null layer has its opacity set to 0 here and back to 1
     * by restoreHyperlinkIcons and restoreMiniIcons.
     */
    protected void fillBackground(ViewLayer layer, Graphics2D baseGraphics, int width, int height, double scale) {
        // White backgrounds are filled at scaled size; otherwise nothing is filled and a non-null
        // layer becomes fully transparent until restoreHyperlinkIcons or restoreMiniIcons resets
        // it.
        if (!isWhiteBackground()) {
            if (layer != null) {
                layer.setOpacity(0.0F);
            }
        } else {
            baseGraphics.setColor(Color.WHITE);
            baseGraphics.fillRect(0, 0, (int) (width * scale), (int) (height * scale));
        }
    }

    /**
     * Hides hyperlink icons only when the export preference says so; otherwise their screen state
     * is kept.
     */
    protected void hideHyperlinkIcons(DiagramView target) {
        if (!AppContext.preferences
                .getBoolean(
                        "hyperlink.diagram_icon_image_visibility")) {
            setSubViewVisibility(target, false);
        }
    }

    /**
     * Always resets hyperlink icons to the screen preference, and brings back full opacity of a
     * layer made transparent for a non-white background.
     */
    protected void restoreHyperlinkIcons(DiagramView target, ViewLayer layer) {
        setSubViewVisibility(target, AppContext.preferences
                .getBoolean(
                        "hyperlink.diagram_icon_visibility"));
        if (!isWhiteBackground() && layer != null) {
            layer.setOpacity(1.0F);
        }
    }

    /**
     * Hides mini icons only when the export preference says so.
     */
    protected void hideMiniIcons(DiagramView target) {
        if (!AppContext.preferences
                .getBoolean(
                        "mini_icon.diagram_icon_image_visibility")) {
            setMiniIconVisibility(target, false);
        }
    }

    /**
     * Resets mini icons to the screen preference and restores layer opacity like
     * restoreHyperlinkIcons.
     */
    protected void restoreMiniIcons(DiagramView target, ViewLayer layer) {
        setMiniIconVisibility(target, AppContext.preferences
                .getBoolean(
                        "mini_icon.diagram_icon_visibility"));
        if (!isWhiteBackground() && layer != null) {
            layer.setOpacity(1.0F);
        }
    }

    /**
     * Read at each write, so changing the preference affects the next file.
     */
    private boolean isBackupEnabled() {
        return AppContext.preferences
                .getBoolean(
                        "file.create_backup_file_image_file");
    }

    /**
     * The last used image directory, or the application default when none was saved.
     */
    private String getDefaultImageDirectory() {
        String dir =
                AppContext.preferences.getString("image.path");
        if (dir == null || dir.equals("")) {
            dir = AppContext.getDefaultDirectory();
        }
        return dir;
    }

    /**
     * Multi mode builds a relative path from the view's model element without dialogs; single mode
     * asks the user through a native or Swing save dialog.
     */
    protected String buildFileName(EditableElement target) {
        // Views other than use-case, matrix and table views are cast to DiagramView, so any other
        // type fails here.
        if (multi) {
            if (target instanceof UseCaseView) {
                return buildElementPath(((UseCaseView) target)
                        .getUseCase());
            } else if (target instanceof StateView) {
                return buildElementPath(((StateView) target).getTargetElement());
            } else if (target instanceof TableEditor) {
                return buildElementPath(((TableEditor) target).getTargetElement());
            } else {
                // Any target that is not a use case, matrix or table view is taken to be a
                // DiagramView.
                return buildElementPath(((DiagramView) target)
                        .getDiagram());
            }
        } else {
            // The proposed name comes from the view title, or from the diagram name for diagram
            // views, made file-name legal.
            final String imageDir = getDefaultImageDirectory();
            File file = null;
            String filename = "";
            String initName = "";
            if (target instanceof StateView) {
                initName = ((StateView) target).getTitle();
            } else if (target instanceof TableEditor) {
                initName = ((TableEditor) target).getTitle();
            } else if (target instanceof UseCaseView) {
                initName = ((UseCaseView) target).getTitle();
            } else if (target != null) {
                initName = ((DiagramView) target).getDiagram().getNameString();
            }
            initName = JomtUtilities.getLegalFileName(initName);

            // The native dialog filters by the format name and opens in the current directory, not
            // the saved image directory.
            if (SystemSettings.isNativeFileDialog()) {
                Frame frame = ((SwingFrameFacade) AppContext.applicationContext.getMainFrame()
                        .getComponent()).getFrame();
                FileDialog chooser = new FileDialog(frame);
                chooser.setMode(FileDialog.SAVE);

                // Only png, jpg and emf enable a filter extension; other formats leave the filter
                // with none enabled.
                ImageFilenameFilter filter = new ImageFilenameFilter();
                String format = getFormatName();
                if (format.equals("png")) {
                    filter.setAcceptPng(true);
                } else if (format.equals("jpg")) {
                    filter.setAcceptJpg(true);
                } else if (format.equals("emf")) {
                    filter.setAcceptEmf(true);
                }
                chooser.setFilenameFilter(filter);
                chooser.setDirectory(AppContext.getCurrentDirectory());
                chooser.setFile(initName);
                chooser.setVisible(true);
                // A null file means the native dialog was cancelled.
                if (chooser.getFile() == null) {
                    return null;
                } else {
                    file = new File(chooser.getDirectory() + chooser.getFile());
                    filename = chooser.getDirectory() + chooser.getFile();
                }
            } else {
                // The Swing chooser opens in the saved image directory and preselects the proposed
                // name when there is one.
                JFileChooser chooser = FileChooserFactory.atMacro(imageDir);

                ExtensionFileFilter filter = getFileFilter();
                chooser.addChoosableFileFilter(filter);
                chooser.setFileFilter(filter);
                if (!"".equals(initName)) {
                    chooser.setSelectedFile(new File(imageDir + File.separator + initName));
                }

                // Prompt the file save dialog box.
                if (chooser.showSaveDialog(
                		((SwingFrameFacade) AppContext.applicationContext.getMainFrame().getComponent())
                                .getFrame()) != JFileChooser.APPROVE_OPTION) {
                    return null;
                }
                file = chooser.getSelectedFile();
                filename = file.getAbsolutePath();
            }
            // The chosen directory becomes the default for the next export.
            AppContext.preferences.setString("image.path", file.getParent());
            // Subclass conversion is applied before the legality and overwrite checks, so they see
            // the final path.
            filename = toFilePath(filename);
            if (!JomtUtilities.isLegalFileName(file.getName())) {
                ErrorReporter.showError("app", "tell_save_fail_illegal_file_name.message");
                return null;
            }

            // Any answer other than the first option (0) keeps the existing file and cancels the
            // export.
            if (new File(filename).exists()) {
                if (ErrorReporter.showConfirmDialog("app", "ask_overwrite_file.message") != 0) {
                    return null;
                }
            }
            // Line breaks in the path become underscores, e.g. "a\nb.png" becomes "a_b.png".
            return replaceNewlines(filename);
        }
    }

    /**
     * replaceAll treats "\n" as a regex matching a newline character only.
     */
    private String replaceNewlines(String filename) {

        return filename.replaceAll("\n", "_");
    }

    /**
     * Example with root included: diagram "Main" in package "core" under root model "Proj" becomes
     * "Proj/core/Main" (system separator) before uniqueName and toFilePath.
     */
    protected String buildElementPath(UModelElement elem) {
        String name = elem.getNameString();
        // Id names are used without the directory prefix, so all such files go directly into the
        // output directory.
        if (useIdNames) {
            name = elem.getId();
        }
        name = JomtUtilities.getLegalFileName(name);
        name = replaceNewlines(name);
        String path = "";
        // Diagrams and use cases use their export package's directory; other elements use their
        // namespace path.
        if (elem instanceof UDiagram) {
            path = diagramDirectory((UDiagram) elem);
        } else if (elem instanceof UUseCase) {
            path = useCaseDirectory((UUseCase) elem);
        } else {
            path = namespacePath(elem);

        }
        if (!useIdNames) {
            name = path + name;
        }
        // Uniqueness is checked on the full relative path, so equal names in different packages do
        // not clash.
        name = uniqueName(name, elem);
        name = toFilePath(name);
        return name;
    }

    /**
     * A name already taken by another element gets "_" and suffix appended until free: "Main"
     * becomes "Main_0", and "Main_0_0" if that is also taken. The same element asking again keeps
     * its name.
     */
    private String uniqueName(String name, UModelElement elem) {
        Object other = elementNames.get(name);
        int suffix = 0;
        while (other != null && other != elem) {
            name = name + "_" + String.valueOf(suffix);
            other = elementNames.get(name);
        }
        elementNames.put(name, elem);
        return name;
    }

    /**
     * The directory comes from the parent of the diagram's simple-UML wrapper, passed through
     * resolveExportPackage.
     */
    private String diagramDirectory(UDiagram diagram) {
        SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        UModelElement pkg = sd.getParent();
        pkg = resolveExportPackage(pkg);
        return directoryPath(pkg);
    }

    /**
     * Use cases are placed by their namespace, resolved to an export package.
     */
    private String useCaseDirectory(UUseCase useCase) {
        return directoryPath(resolveExportPackage(useCase.getNamespace()));
    }

    /**
     * Returns the element's own directory including its name, e.g. "Proj/core/"; the root model
     * gives "" when includeRootDir is false.
     */
    private String directoryPath(UModelElement elem) {
        if (!includeRootDir) {
            if (elem == ModelUtil.getModel()) {
                return "";
            }
        }
        // Directory names are made legal separately from file names.
        String name = JomtUtilities.getLegalDirectoryName(elem.getNameString());
        return namespacePath(elem) + name + File.separator;
    }

    /**
     * When packageOnly is false, the walk climbs until a UPackage, so every namespace up the chain
     * needs a non-null parent until a package appears.
     */
    protected UModelElement resolveExportPackage(UModelElement pkg) {
        if (!packageOnly) {
            while (!(pkg instanceof UPackage)) {
                pkg = pkg.getNamespace();
            }
        }
        // A default-schema package is replaced by its own namespace, one level up, so it adds no
        // directory.
        if (pkg instanceof UPackage) {
            if (((SimplePackage) SimpleUmlUtil.getSimpleUml(pkg))
                    .isDefaultSchema()) {
                pkg = pkg.getNamespace();
            }
        }
        return pkg;
    }

    public void setIncludeRootDir(boolean value) {
        includeRootDir = value;
    }

    public void setPackageOnly(boolean value) {
        packageOnly = value;
    }

    /**
     * Returns the live map, so callers see names added by later exports.
     */
    public Map getElementNames() {
        return elementNames;
    }

    /**
     * Recursive from the root down: for "core" inside "Proj", the result is "Proj/" plus nothing
     * above; an element without namespace gives "".
     */
    private String namespacePath(UModelElement elem) {
        if (elem.getNamespace() == null) {
            return "";
        }
        // Without the root option, recursion stops below the model, dropping its directory.
        if (!includeRootDir) {
            if (elem.getNamespace() == ModelUtil.getModel()) {
                return "";
            }
        }
        String name = JomtUtilities.getLegalDirectoryName(elem.getNamespace().getNameString());
        // Each level adds its legal directory name after the path of the levels above.
        return namespacePath(elem.getNamespace()) + name + File.separator;
    }

    /**
     * Only elements whose whole flag value equals 512 are matched; the comparison is ==, so
     * elements carrying additional flags are not switched.
     */
    private void setSubViewVisibility(EditableElement target, boolean visible) {
        if (target instanceof DiagramView) {
            DiagramView diagramView = (DiagramView) target;
            List details = diagramView.getEditor().getElements();

            Iterator iter = details.iterator();
            // Every element is cast to DiagramElement, so the list must hold only such elements.
            while (iter.hasNext()) {
                Object detail = iter.next();
                // 512: hyperlink icon views
                if (((DiagramElement) detail).getFlags() == 512) {
                    ((DiagramElement) detail).setShown(visible);
                }
            }
        }
    }

    /**
     * Same walk as setSubViewVisibility but matching a flag value of exactly 4096.
     */
    private void setMiniIconVisibility(EditableElement target, boolean visible) {
        if (target instanceof DiagramView) {
            DiagramView diagramView = (DiagramView) target;
            List details = diagramView.getEditor().getElements();

            Iterator iter = details.iterator();
            while (iter.hasNext()) {
                Object detail = iter.next();
                // 4096: mini icon views
                if (((DiagramElement) detail).getFlags() == 4096) {
                    ((DiagramElement) detail).setShown(visible);
                }
            }
        }
    }

    /**
     * Get the visible presentations.
     * 
     * @param dv DiagramView
     * @return visible presentations.
     */
    protected UPresentation[] getVisiblePresentations(DiagramView dv, DiagramCanvas canvas) {
        // Classifier and usage presentations are kept only when their visibility flag is set;
        // every other kind is kept as is, and PresentationBounds.collect gives the final array.
        List list = new ArrayList();
        Iterator piter = dv.getDiagram().getPresentations().iterator();
        while (piter.hasNext()) {
            IUPresentation p = (IUPresentation) piter.next();
            boolean visible = false;
            if (p instanceof IClassifierPresentation) {
                visible = ((IClassifierPresentation) p).getVisibility();
                if (visible) {
                    list.add(p);
                }
            } else if (p instanceof IUsagePresentation) {
                visible = ((IUsagePresentation) p).isVisibility();
                if (visible) {
                    list.add(p);
                }
            }
             else {
                // Presentations of any other kind count as visible.
                list.add(p);
            }
        }
        // Passes the filtered array through PresentationBounds.collect before it is measured.
        return PresentationBounds.collect((UPresentation[]) list .toArray(new UPresentation[0]));
    }
 
    //abstract members.
    /**
     * Get the image type.
     * 
     * @return
     */
    protected abstract int getImageType();

    /**
     * Whether the image is exported on a white background. When it is not, the background
     * layer is made transparent during the export.
     * 
     * @return true to fill the background with white.
     */
    protected abstract boolean isWhiteBackground();

    /**
     * Receives the base image, the graphics drawn on, and the stream opened for the target file.
     */
    protected abstract void writeImage(BufferedImage baseimage, Graphics graphics, FileOutputStream out)
            throws IOException;

    /**
     * Must match an ImageIO writer name exactly, or execute returns without exporting.
     */
    protected abstract String getFormatName();

    /**
     * Applied to every generated or chosen path before it is checked and written.
     */
    protected abstract String toFilePath(String filename);

    /**
     * Filter installed and selected in the Swing save dialog.
     */
    protected abstract ExtensionFileFilter getFileFilter();

    /**
     * exportDiagram passes the widened rect and the measured bounds; the table and pair exports
     * pass one rectangle for both.
     */
    protected abstract Graphics2D createGraphics(Rectangle2D rect, Rectangle2D bounds,
            BufferedImage baseimage, OutputStream out);

    /**
     * The production process of the base image.
     */
    protected abstract BufferedImage createImage(int width, int height, double scale);


    /**
     * Takes effect on the next buildElementPath call.
     */
    public void setUseIdNames(boolean value) {
        useIdNames = value;
    }

    /**
     * Overrides the preference but not setDpi, and is used without clamping.
     */
    public void setDpiSetting(double value) {
        dpiSetting = value;
    }

    /**
     * Takes priority over every other dpi source when above 0, and is still clamped to the
     * preference limits.
     */
    public void setDpi(double dpi) {
        dpiValue  = dpi;
    }
    
    /**
     * Valid after execute has called applyDpiSettings; before that it holds dpi / 72 from
     * construction.
     */
    protected double getScale() {
        return scale;
    }


    /**
     * No-op by default; called after each diagram export that reaches the end of exportDiagram.
     */
    protected void onExported(DiagramCanvas canvas) {
       // extension point, called after exporting a diagram
    }

    /**
     * Null after a failure; after a cancelled dialog it keeps the previous value.
     */
    public String getLastFile() {
        return lastFile;
    }

    
    /**
     * True once any diagram file could not be opened or written during this instance's life.
     */
    public boolean isSaveFailed() {
        return saveFailed;
    }


    /**
     * True once any diagram image failed to paint or write.
     */
    public boolean isImageFailed() {
        return imageFailed;
    }


    /**
     * True when the last execute ran out of memory.
     */
    public boolean isOutOfMemory() {
        return outOfMemory;
    }

    /**
     * Only read in multi mode, before the export loop starts.
     */
    public void setFitDiagrams(boolean value)
    {
        fitDiagrams = value;
    }

    public boolean isFitDiagrams() {
        return fitDiagrams;
    }
}
