/*
 * Holds one stereotype definition (a metamodel kind, a stereotype name, a description and an icon)
 * and turns the icon data into cached images for display. Icon data read from a file or stream is
 * kept as text: SVG markup as read, or raster bytes in the form produced by
 * ActivityParameterNodeElement.encode. setupCacheImage then parses that text into cacheImage,
 * svgDocument and a 16-pixel thumbnail, and clears all of them when parsing fails. Most setters
 * call setChanged to mark the object changed for its Observers. Static factories scan files or zip
 * archives and map each path or entry name to a definition, or to null when its icon cannot be
 * loaded.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.golf.util.ActivityParameterNodeElement;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ZipFileUtil;
import JP.co.obnevio.caddies.jomt.jutil.ExitPointElement;
import JP.co.obnevio.caddies.jomt.jview.IconResourceUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;
import org.apache.xerces.util.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;

public class StereotypeDefinition extends Observable {

    /**
     * Value stored in metaModel for classifier-like elements; it also serves as the index of that
     * kind in typeStrings and typeValues.
     */
    public static int CLASS_INT = 0;

    /**
     * Value stored in metaModel for action states; it also serves as the index of that kind in the
     * two parallel type arrays.
     */
    public static int ACTION_STATE_INT = 1;

    /**
     * Display labels, parallel to typeValues, resolved through getTitle when the class loads; a
     * key with no setting is shown as the key text itself.
     */
    public static String[] typeStrings = {getTitle("uml.classifier.label"),
            getTitle("uml.action_state.label")};

    /**
     * Parallel to typeStrings: entry i is the metaModel value for the label at index i.
     */
    public static int[] typeValues = {CLASS_INT, ACTION_STATE_INT};

    /**
     * Leading characters that mark encoded raster content; the static block fills it and
     * isRasterImage matches content against it.
     */
    private static List IMAGE_HEAD = new ArrayList();

    /**
     * Chooses the rendering path: true means iconContent is SVG markup rendered through
     * svgDocument, false means it is encoded raster data.
     */
    private boolean isSvg = false;
    private SVGDocument svgDocument;

    /**
     * Fallback raster width and height used when an SVG document gives no size of its own.
     */
    private static double DEFAULT_IMG_SIZE = 100L;

    private String uuid = null;

    /**
     * Holds CLASS_INT or ACTION_STATE_INT once a constructor has run; isValidIcon compares it with
     * the kind derived from an element.
     */
    private int metaModel = -1;

    private String stereotype = null;

    private String definition = null;

    private String iconExtension = null;

    /**
     * Either raw SVG text or encoded raster bytes; isRasterImage tells the two apart by their
     * leading characters.
     */
    private String iconContent = null;

    /**
     * cacheImage is the full-size icon in TYPE_INT_ARGB form, and thumbnail is its 16-pixel
     * version; setupCacheImage rebuilds both together.
     */
    private Image cacheImage = null;
    private ImageIcon thumbnail = null;

    private static final Logger logger = LoggerFactory.getLogger(StereotypeDefinition.class);

    public StereotypeDefinition() {
        uuid = UUID.generate();
        metaModel = CLASS_INT;
        stereotype = "stereotype";
    }

    /**
     * Delegates to the no-argument constructor for the defaults, then replaces the generated uuid
     * with the one given.
     */
    public StereotypeDefinition(String uuid) {
        this();
        this.uuid = uuid;
    }

    public StereotypeDefinition(String uuid, int metaModel, String stereotype,
            String definition, String iconExtension, String iconContent) {
        this(uuid);
        this.metaModel = metaModel;
        this.stereotype = stereotype;
        this.definition = definition;
        this.iconExtension = iconExtension;
        this.iconContent = iconContent;
        // Raster content is decoded right away, while SVG content is only flagged here and gets
        // parsed later, on the first call to getIconImage or setupCacheImage.
        if (isRasterImage(iconContent)) {
            setupCacheImage();
        } else {
            this.isSvg = true;
        }
    }

    /**
     * @return Returns the definition.
     */
    public String getDefinition() {
        return definition;
    }

    /**
     * @param definition
     *            The definition to set.
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * @return Returns the iconContent.
     */
    public String getIconContent() {
        return iconContent;
    }

    /**
     * @param iconContent
     *            The iconContent to set.
     */
    public void setIconContent(String iconContent) {
        // The cache is rebuilt at once, so an unparsable value is dropped: setupCacheImage resets
        // iconContent to null on failure.
        setChanged();
        this.iconContent = iconContent;
        setupCacheImage();
    }

    /**
     * @return Returns the iconExtension.
     */
    public String getIconExtension() {
        return iconExtension;
    }

    /**
     * @param iconExtension
     *            The iconExtension to set.
     */
    public void setIconExtension(String iconExtension) {
        setChanged();
        this.iconExtension = iconExtension;
    }

    /**
     * @return Returns the metaModel.
     */
    public int getMetaModel() {
        return metaModel;
    }

    /**
     * @param metaModel
     *            The metaModel to set.
     */
    public void setMetaModel(int metaModel) {
        setChanged();
        this.metaModel = metaModel;
    }

    /**
     * @return Returns the stereotype.
     */
    public String getStereotype() {
        return stereotype;
    }

    /**
     * @param stereotype
     *            The stereotype to set.
     */
    public void setStereotype(String stereotype) {
        setChanged();
        this.stereotype = JomtUtilities.normalizeToNFC(stereotype)
            .codePoints()
            .filter(c -> XMLChar.isValid(c))
            .collect(StringBuilder::new,
                    StringBuilder::appendCodePoint,
                    StringBuilder::append)
            .toString();
    }

    /**
     * @return Returns the uuid.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid
     *            The uuid to set.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * アイコンファイルをstereotypeDefinitionに設定する
     */
    public boolean setIcon(String file) {
        // The extension is the text after the last dot, so "icons/star.svg" gives "svg"; a name
        // with no dot is kept whole, because lastIndexOf returns -1.
        iconExtension = file.substring(file.lastIndexOf('.') + 1);
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            logger.error("error has occurred.", e);
            return false;
        }
        // The stream is handed to setIcon(InputStream), which reads it to the end and closes the
        // wrapping buffered stream when done.
        return setIcon(is);
    }

    /**
     * InputStreamからアイコンを読み取る
     */
    public boolean setIcon(InputStream is) {
        // Marked changed before reading, so even a failed load leaves the object flagged as
        // changed.
        setChanged();

        //-- Setup Icon Content
        BufferedInputStream bins = null;
        ByteArrayOutputStream baos = null;
        try {
            bins = new BufferedInputStream(is);
            baos = new ByteArrayOutputStream();

            // Read Icon File
            byte[] bytes = new byte[1024];
            int len = 0;
            // Copies the whole stream in 1024-byte chunks into memory, so the two interpretations
            // below can both be built from the same bytes.
            while ((len = bins.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            // -- Try SVG
            String tempValue = byteArrayToString(baos);
            // Two candidate forms are built: the bytes decoded as UTF-8 text, and the bytes passed
            // through ActivityParameterNodeElement.encode.
            String tempRasterValue = ActivityParameterNodeElement.encode(baos
                    .toByteArray());

            // When the encoded form does not begin with any entry in IMAGE_HEAD, the bytes are
            // taken to be SVG and stored as UTF-8 text. Otherwise the encoded form is stored as
            // raster content.
            if (tempValue != null && !isRasterImage(tempRasterValue)) {
                iconContent = tempValue;
                isSvg = true;
            } else {
                iconContent = tempRasterValue;
                isSvg = false;
            }
        } catch (IOException e) {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            try {
                if (bins != null)
                    bins.close();
            } catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            // On a read failure the content is cleared and setupCacheImage runs, which empties
            // every cached image before false is returned.
            iconContent = null;
            setupCacheImage();
            return false;
        } finally {
            try {
                if (bins != null) {
                    bins.close();
                }
            } catch (IOException e) {
                logger.error("error has occurred.", e);
            }
        }
        // The result reports whether the stored content could be rendered. A failed parse also
        // resets iconContent to null.
        return setupCacheImage();
    }

    /**
     * 指定されたBufferedImageの色の型を型(1-15)に変換する.
     *
     * @param bi
     * @param newType
     *            新しい型
     */
    public static BufferedImage convertType(BufferedImage bi, int newType) {
        // Typeを変換するためにewBufferedImageを作成して書き直す
        int width = bi.getWidth();
        // The copy is made by drawing the source into a new image of the requested type, which
        // leaves the original image unchanged.
        int height = bi.getHeight();
        BufferedImage biNew = new BufferedImage(width, height, newType);
        Graphics2D g2 = biNew.createGraphics();
        g2.drawRenderedImage(bi, null);
        g2.dispose();
        return biNew;
    }

    /**
     * The iconContent value that cacheImage was last built from, used to skip rebuilding when the
     * content has not changed.
     */
    private String currentCacheIcon = null;

    protected boolean setupCacheImage() {
        // No content clears every cached form and counts as success.
        if (iconContent == null || iconContent.equals("")) {
            cacheImage = null;
            currentCacheIcon = null;
            thumbnail = null;
            isSvg = false;
            svgDocument = null;
            return true;
        }
        // A cache hit needs both a built image and the same content text, so a new setIconContent
        // value always forces a rebuild.
        if (cacheImage != null && currentCacheIcon != null
                && currentCacheIcon.equals(iconContent)) {
            return true;
        }
        currentCacheIcon = iconContent;

        boolean result;
        // The content kind is worked out again from the text itself, so isSvg always matches the
        // content that was just parsed.
        if (isRasterImage(iconContent)) {
            isSvg = false;
            result = setupCacheRasterImage();
        } else {
            isSvg = true;
            result = setupCacheSVGImage();
        }
        // A failed parse drops the content and every cached form, so no stale icon is kept.
        if (!result) {
            iconContent = null;
            // This recursive call lands in the empty-content branch above, which clears every
            // cached form and cannot recurse again. The original false result is still returned.
            setupCacheImage();
        }
        return result;
    }

    private boolean setupCacheSVGImage() {
        // The 100 by 100 defaults stay in force when the document has no size or when parsing
        // throws an IOException, which is only logged here.
        Double width = Double.valueOf(DEFAULT_IMG_SIZE);
        Double height = Double.valueOf(DEFAULT_IMG_SIZE);
        try {
            svgDocument = ExitPointElement.createSVGDocument(iconContent);
            ExitPointElement.setupDocument(svgDocument, false);

            Double svgWidth = ExitPointElement.getWidth(svgDocument);
            Double svgHeight = ExitPointElement.getHeight(svgDocument);

            // Set size of transcoded image.
            if (svgWidth != null) {
                // Each dimension is held to at least 1, so a declared width of 0.4 renders at 1.
                // getIconImageFromSVG later truncates with an int cast, so 24.7 becomes 24.
                width = Double.valueOf(Math.max(svgWidth.doubleValue(), 1));
            }
            if (svgHeight != null) {
                height = Double.valueOf(Math.max(svgHeight.doubleValue(), 1));
            }
        } catch (IOException e) {
            logger.error("error has occurred.", e);
        }

        BufferedImage result = getIconImageFromSVG(width.doubleValue(),
                height.doubleValue());
        // A failed rasterization makes setupCacheImage drop the content; a parse error alone does
        // not.
        if (result == null) {
            return false;
        }
        cacheImage = convertType(result, BufferedImage.TYPE_INT_ARGB);
        setupThumbnail();
        return true;
    }

    private boolean setupCacheRasterImage() {
        Image bi = null;
        byte[] bytes = ActivityParameterNodeElement.decode(iconContent);
        InputStream is = new ByteArrayInputStream(bytes);
        try {
            // ImageIO.read returns null when no installed reader recognizes the bytes, and that is
            // reported as a failure too.
            bi = ImageIO.read(is);
            if (bi == null) {
                return false;
            }
            // The image is converted to TYPE_INT_ARGB so raster and SVG icons share the same pixel
            // format in cacheImage.
            cacheImage = convertType((BufferedImage) bi, BufferedImage.TYPE_INT_ARGB);
        } catch (IOException e) {
            logger.error("error has occurred.", e);
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e1) {
                // nop.
            }
        }
        setupThumbnail();
        return true;
    }

    /**
     * svgの場合はラスター化した画像を返す。 pngの場合は保持しているICONをそのまま返す。
     */
    public Image getIconImage() {
        // The cache is built lazily, which covers SVG content passed to the constructor, since
        // only raster content is decoded there.
        if (cacheImage == null) {
            setupCacheImage();
        }
        return cacheImage;
    }

    /**
     * For SVG the icon is rendered fresh at the requested size on every call; for raster content
     * the size is ignored and the cached full-size image is returned.
     */
    public Image getIconImage(double width, double height) {
        if (isSvg) {
            if (svgDocument == null) {
                setupCacheImage();
            }
            return getIconImageFromSVG(width, height);
        } else {
            return getIconImage();
        }
    }

    private BufferedImage getIconImageFromSVG(double width, double height) {
        BufferedImage rasterImage = null;
        try {
            // Any exception from rendering, including one caused by a null svgDocument, is logged
            // and turned into a null result.
            rasterImage = ExitPointElement.toBufferedImage(svgDocument,
                    (int) width, (int) height);
        } catch (Exception e) {
            logger.error("Could not transcode to PNG");
            return null;
        }
        return rasterImage;
    }

    public boolean isValidIcon(UElement element, UDiagram diagram,
            String stereotype) {
        // Matches only when the element's derived kind equals metaModel, the names are equal and
        // an icon can actually be produced. Packages derive -1 and so never match a definition
        // holding CLASS_INT or ACTION_STATE_INT.
        if (getModelInt(element, diagram) == getMetaModel()
                && stereotype.equals(getStereotype())) {
            if (getIconImage() != null) {
                return true;
            }
        }
        return false;
    }

    private int getModelInt(UElement element, UDiagram diagram) {
        // -1 means the element has no matching kind. The order of the instanceof checks matters:
        // UObject is tested before UActionState and UClassifier, and object flow states are
        // treated as classes.
        int model = -1;
        // Packageに対しては考慮しない
        if (!(element instanceof UPackage)) {
            if (element instanceof UObject) {
                model = typeValues[CLASS_INT];
            } else if (element instanceof UActionState) {
                model = typeValues[ACTION_STATE_INT];
            } else if (element instanceof UClassifier) {
                model = typeValues[CLASS_INT];
            } else if (element instanceof UObjectFlowState) {
                model = typeValues[CLASS_INT];
            }
        }
        return model;
    }

    /**
     * Applies the four values in order through the setters, so the stereotype name is cleaned and
     * the icon is read from the named file. The boolean result of setIcon is dropped here.
     */
    public void changeStereotypeDefinition(int metaModel, String stereotype,
            String definition, String iconFileName) {
        setMetaModel(metaModel);
        setStereotype(stereotype);
        setDefinition(definition);
        setIcon(iconFileName);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    protected static String getTitle(String id) {
        // Reads a display string from the shared SystemSettings and falls back to the id itself
        // when no value is set.
        SystemSettings pl = SystemSettings.getInstance();
        String title = pl.getProperty(id);
        if (title == null) {
            return id;
        } else {
            return title;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StereotypeDefinition) {
            StereotypeDefinition sDef = (StereotypeDefinition) obj;
            // Equality covers only the six stored values. Cached images, svgDocument and isSvg are
            // left out because they are all derived from iconContent.
            if (equalsString(uuid, sDef.getUuid())
                    && equalsString(definition, sDef.getDefinition())
                    && metaModel == sDef.getMetaModel()
                    && equalsString(iconExtension, sDef.getIconExtension())
                    && equalsString(iconContent, sDef.getIconContent())
                    && equalsString(stereotype, sDef.getStereotype())) {
                return true;
            }
        }
        return false;
    }

    private boolean equalsString(String src, String dst) {
        // Two nulls are equal; a null and a non-null value are not.
        if (src == null) {
            if (dst == null) {
                return true;
            }
            return false;
        }
        return src.equals(dst);
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    @Override
    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    /**
     * Edge length in pixels of the square that every thumbnail fits inside.
     */
    private static int THUMBNAIL_SIZE = 16;

    public ImageIcon getThumbnail() {
        // Recomputed when no cached image exists for SVG content, because setupThumbnail can
        // render the SVG directly.
        if (cacheImage == null && isSvg) {
            setupThumbnail();
        }
        return thumbnail;
    }

    private void setupThumbnail() {
        thumbnail = null;
        if (isSvg) {
            // SVG is rendered straight at 16 by 16. Only when that fails does the code fall back
            // to scaling the cached raster image.
            BufferedImage bi = getIconImageFromSVG(THUMBNAIL_SIZE,
                    THUMBNAIL_SIZE);
            if (bi != null) {
                thumbnail = new ImageIcon(bi);
                return;
            }
        }
        Image icon = getIconImage();
        if (icon != null) {
            int width = THUMBNAIL_SIZE;
            int height = THUMBNAIL_SIZE;
            float heightWidthRatio = getHeightWidthRatio(icon);
            // The aspect ratio is kept and the longer side is made 16 pixels. A 32 wide by 64 high
            // icon gives ratio 2.0 and a thumbnail 8 by 16; a 64 by 32 icon gives ratio 0.5 and a
            // thumbnail 16 by 8.
            if (heightWidthRatio >= 1) {
                width = Math.round((float) THUMBNAIL_SIZE / heightWidthRatio);
            } else {
                height = Math.round((float) THUMBNAIL_SIZE * heightWidthRatio);
            }
            Image img = icon.getScaledInstance(width, height,
                    Image.SCALE_FAST);
            thumbnail = new ImageIcon(img);
        }

    }

    private float getHeightWidthRatio(Image image) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        return (float) height / (float) width;
    }

    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    public boolean isSvgIcon() {
        return isSvg;
    }

    private String byteArrayToString(ByteArrayOutputStream baos) {
        try {
            // The whole buffer is decoded as UTF-8; null is returned only if the platform lacks
            // that charset.
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("UTF-8 is unnsupported encoding.");
            return null;
        }
    }

    // --- static
    static {
        // Each prefix is built by encoding the first two bytes of a format and keeping the first
        // two output characters, so the match uses the same encoding as the stored content.
        byte[] jpeg = new byte[] { (byte) 0xff, (byte) 0xd8 };
        String jpegBase64Head = ActivityParameterNodeElement.encode(jpeg).substring(0, 2);
        IMAGE_HEAD.add(jpegBase64Head);
        byte[] png = new byte[] { (byte) 0x89, (byte) 0x50 };
        String pngBase64Head = ActivityParameterNodeElement.encode(png).substring(0, 2);
        IMAGE_HEAD.add(pngBase64Head);
        byte[] gif = new byte[] { (byte) 0x47, (byte) 0x49 };
        String gifBase64Head = ActivityParameterNodeElement.encode(gif).substring(0, 2);
        IMAGE_HEAD.add(gifBase64Head);
    }

    private static boolean isRasterImage(String contentStr) {
        for (Iterator iter = IMAGE_HEAD.iterator(); iter.hasNext();) {
            String head = (String) iter.next();
            // The first matching prefix decides the result. Content matching no prefix, such as
            // SVG text, is treated as non-raster.
            if (contentStr.startsWith(head)) {
                return true;
            }
        }
        return false;
    }

    // --- static
    public static Map createStereotypeDefinitions(List files) {
        // Each file adds its own entries. A file whose path cannot be read or has an unsupported
        // extension is recorded under its path with a null value, so callers can report it.
        Map definitions = new HashMap();
        for (Iterator i = files.iterator(); i.hasNext();) {
            File file = (File) i.next();
            try {
                addStereotypeDefinitions(definitions, file);
            } catch (IOException | IllegalArgumentException e) {
                definitions.put(file.getPath(), null);
            }
        }
        return definitions;
    }

    private static void addStereotypeDefinitions(Map definitions, File file)
            throws IOException {
        String path = file.getPath();
        // Hidden paths are skipped silently, with no map entry, unlike unsupported extensions,
        // which throw.
        if (isInvalidPath(path)) {
            return;
        }
        if (!IconResourceUtil.isSupportedFile(path)) {
            throw new IllegalArgumentException("Invalid Extension.");
        }
        // A zip archive adds one entry per file it contains, keyed by entry name rather than by
        // the archive's path.
        if (FilenameUtils.isExtension(path.toLowerCase(), "zip")) {
            definitions.putAll(createStereotypeDefinitionsFromZip(file));
        } else {
            definitions.put(path, createStereotypeDefinition(file));
        }
    }

    private static StereotypeDefinition createStereotypeDefinition(File file) {
        StereotypeDefinition sDef = new StereotypeDefinition();
        String path = file.getPath();
        // The stereotype name is the file name without folder or extension, so "icons/Actor.png"
        // gives "Actor".
        sDef.setStereotype(FilenameUtils.getBaseName(path));
        if (sDef.setIcon(path)) {
            return sDef;
        }
        return null;
    }

    private static Map createStereotypeDefinitionsFromZip(File file)
            throws IOException {
        Map definitions = new HashMap();
        try (ZipFile zip = ZipFileUtil.openZipFile(file)) {
            // The entries are collected into a list before the loop, all inside the
            // try-with-resources block that closes the archive.
            List zipEntryList = zip.stream().collect(Collectors.toList());
            for (Iterator i = zipEntryList.iterator(); i.hasNext();) {
                ZipEntry zipEntry = (ZipEntry) i.next();
                if (isInvalidZipEntry(zipEntry)) {
                    continue;
                }
                // Entries with unsupported or nested zip names are still put in the map, mapped to
                // null.
                definitions.put(zipEntry.getName(),
                        createStereotypeDefinition(zip, zipEntry));
            }
        }
        return definitions;
    }

    private static boolean isInvalidZipEntry(ZipEntry zipEntry) {
        return zipEntry.isDirectory()
                || isInvalidPath(zipEntry.getName());
    }

    private static boolean isInvalidPath(String path) {
        // Matches when any path segment starts with a dot followed by a character other than "/".
        // So ".DS_Store" and "icons/.cache/a.png" count as invalid, while "icons/a.png" does not.
        return path.matches("(.*?/|^)\\.[^/].*");
    }

    private static StereotypeDefinition createStereotypeDefinition(ZipFile zip,
            ZipEntry zipEntry) {
        String name = zipEntry.getName();
        // Nested archives are refused, so only one level of zip is expanded.
        if (!IconResourceUtil.isSupportedFile(name)
                || FilenameUtils.isExtension(name.toLowerCase(), "zip")) {
            return null;
        }
        InputStream is;
        try {
            is = zip.getInputStream(zipEntry);
        } catch (Exception ioe) {
            return null;
        }
        StereotypeDefinition sDef = new StereotypeDefinition();
        sDef.setStereotype(FilenameUtils.getBaseName(name));
        // setIcon reads the entry stream fully; the archive itself is closed by the caller's
        // try-with-resources block.
        if (sDef.setIcon(is)) {
            return sDef;
        }
        return null;
    }
}
