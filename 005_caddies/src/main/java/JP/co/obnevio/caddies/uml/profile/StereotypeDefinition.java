/*
 * Holds one stereotype icon definition and turns its stored icon text into drawable images. The
 * icon is kept as a string, either SVG markup or a BinaryCodec-encoded raster image, and a prefix
 * test picks the format. setupCacheImage parses or decodes that string once into an ARGB
 * cacheImage and a 16-pixel thumbnail, and skips the work while the string is unchanged.
 * isValidIcon and isMatchType compare an element's stereotype and meta-model code with this
 * definition's. The static factories build definitions from image files or zip archives and name
 * each stereotype after the file's base name.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.golf.util.BinaryCodec;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.ArchiveUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.SVGUtil;
import JP.co.obnevio.caddies.jomt.jview.IconResourceUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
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

/**
 * Extends Observable so that setters can mark an instance changed through setChanged before they
 * edit a field.
 */
public class StereotypeDefinition extends Observable {

    /**
     * Meta-model code that matches classifiers, objects and object flow states in getModelInt.
     */
    public static int CLASS_INT              = 0;

    public static int ACTION_STATE_INT       = 1;

    /**
     * Display labels are read through getTitle when the class initializes and fall back to the key
     * itself; typeStrings[i] labels typeValues[i].
     */
    public static String[] typeStrings       = new String[] {
                                                 getTitle("uml.classifier.label"),
                                                 getTitle("uml.action_state.label") };

    /**
     * Each code is stored at its own index, so typeValues[CLASS_INT] is CLASS_INT and
     * typeValues[ACTION_STATE_INT] is ACTION_STATE_INT.
     */
    public static int[]    typeValues        = new int[] { CLASS_INT, ACTION_STATE_INT };

    /**
     * Holds the two-character prefixes that isRasterImage uses to tell encoded raster content from
     * SVG text; the static block below fills it.
     */
    private static List IMAGE_HEAD           = new ArrayList();

    /**
     * True when iconContent holds SVG markup and images are rendered from svgDocument instead of
     * decoded from bytes.
     */
    private boolean isSvg                    = false;

    /**
     * Parsed form of the SVG icon, built by setupCacheSVGImage and set back to null whenever the
     * icon is cleared or fails to load.
     */
    private SVGDocument svgDocument;

    /**
     * Pixel size used for each SVG dimension when the document states no width or height.
     */
    private static double DEFAULT_IMG_SIZE   = 100;

    private String uuid                      = null;

    /**
     * Every constructor replaces this with CLASS_INT; the value is compared with getModelInt
     * results.
     */
    private int metaModel                    = -1;

    private String stereotype                = null;

    private String definition                = null;

    private String iconExtension             = null;

    /**
     * Holds either raw SVG text or the BinaryCodec encoding of raster bytes; an empty string or
     * null means there is no icon.
     */
    private String iconContent               = null;

    /**
     * Full-size ARGB image; when it is null, getIconImage rebuilds it on demand.
     */
    private Image cacheImage                 = null;

    private ImageIcon thumbnail              = null;
    static {
        // Each entry is the first two characters of the encoded form of a two-byte file header, so
        // encoded content can be recognised by its prefix alone.
        byte[] jpg = new byte[] { (byte) 0xFF, (byte) 0xD8 };
        IMAGE_HEAD.add(BinaryCodec.encode(jpg)
                                                     .substring(0, 2));
        byte[] png = new byte[] { (byte) 0x89, (byte) 0x50 };
        IMAGE_HEAD.add(BinaryCodec.encode(png)
                                                     .substring(0, 2));
        byte[] gif = new byte[] { (byte) 0x47, (byte) 0x49 };
        IMAGE_HEAD.add(BinaryCodec.encode(gif).substring(0, 2));
    }
    private static final Logger logger       = LoggerFactory.getLogger(StereotypeDefinition.class);


    public StereotypeDefinition() {
        uuid = UUID.generate();
        metaModel = CLASS_INT;
        stereotype = "stereotype";
    }

    /**
     * Builds the defaults first, then replaces the generated UUID with the given one.
     */
    public StereotypeDefinition(String id) {
        this();
        uuid = id;
    }

    /**
     * str must not be null, because isRasterImage calls startsWith on it. Raster content is
     * decoded at once, while SVG content is only flagged here and parsed later, when getIconImage
     * or getIconImage(width, height) finds no cached image or document.
     */
    public StereotypeDefinition(String id, int mmodel, String stype, String desc, String ext, String str) {

        this(id);
        this.metaModel = mmodel;
        this.stereotype = stype;
        this.definition = desc;
        this.iconExtension = ext;
        this.iconContent = str;

        if (this.isRasterImage(this.iconContent)) {
            this.setupCacheImage();
        }
        else {
            this.isSvg = true;
        }
    }

    public String getDefinition() {
        return this.definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getIconContent() {
        return this.iconContent;
    }

    /**
     * Rebuilds the cached images at once; if the new content cannot be decoded, setupCacheImage
     * sets iconContent back to null.
     */
    public void setIconContent(String iconContent) {

        setChanged();
        this.iconContent = iconContent;
        this.setupCacheImage();
    }

    public String getIconExtension() {
        return this.iconExtension;
    }

    public void setIconExtension(String iconExtension) {

        setChanged();
        this.iconExtension = iconExtension;
    }

    public int getMetaModel() {
        return this.metaModel;
    }

    public void setMetaModel(int modelInt) {

        setChanged();
        this.metaModel = modelInt;
    }

    public String getStereotype() {
        return this.stereotype;
    }

    /**
     * 無効な文字を除去したステレオタイプ名を設定します.
     */
    public void setStereotype(String stereotype) {

        setChanged();

        this.stereotype = JomtUtilities.normalizeToNFC(stereotype)
                                       .codePoints()
                                       .filter(codePoint -> XMLChar.isValid(codePoint))
                                       .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                                       .toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * カスタマイズアイコンを登録します.
     */
    public boolean setIcon(String imgPath) {

        this.iconExtension = imgPath.substring(imgPath.lastIndexOf('.') + 1);

        InputStream imgStream = null;

        try {
            imgStream = new java.io.FileInputStream(imgPath);
        }
        catch (FileNotFoundException e) {
            logger.error("error has occurred.", e);
            return false;
        }

        return setIcon(imgStream);
    }

    /**
     * カスタマイズアイコンを登録します.
     */
    public boolean setIcon(InputStream imgStream) {

        setChanged();

        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;

        try {
            bis = new BufferedInputStream(imgStream);
            out = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = bis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            // Both forms are built from the same bytes: the text is kept only for SVG, and the
            // encoded string is what the raster prefix test inspects.
            String svgContent = byteArrayToString(out);
            String str = BinaryCodec.encode(out.toByteArray());

            if (svgContent != null && !this.isRasterImage(str)) {
                this.iconContent = svgContent;
                this.isSvg = true;
            }
            else {
                this.iconContent = str;
                this.isSvg = false;
            }

        }
        catch (IOException e) {

            try {
                if (imgStream != null) {
                    imgStream.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }

            try {
                if (bis != null) {
                    bis.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }

            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }

            // A read failure discards any previous icon; setupCacheImage then resets every cache
            // field because the content is null.
            this.iconContent = null;
            this.setupCacheImage();
            return false;
        }
        finally {

            // Closing the buffered wrapper also closes the caller's stream, on success and on
            // failure.
            if (bis != null) {
                try {
                    bis.close();
                }
                catch (IOException e) {
                    logger.error("error has occurred.", e);
                }
            }
        }

        return this.setupCacheImage();
    }

    /**
     * Copies src into a new image of the requested type by drawing it, so callers get a uniform
     * pixel format (ARGB here) whatever format the decoder produced.
     */
    public static BufferedImage convertType(BufferedImage src, int bufImgType) {
        int width = src.getWidth();
        int height = src.getHeight();

        BufferedImage img = new BufferedImage(width, height, bufImgType);
        Graphics2D g2d = img.createGraphics();
        g2d.drawRenderedImage(src, null);
        g2d.dispose();

        return img;
    }

    /**
     * The iconContent value that cacheImage was last built from, used to skip rebuilding while the
     * content is unchanged.
     */
    private String currentCacheIcon     = null;

    /**
     * アイコン画像を初期化します.
     */
    protected boolean setupCacheImage() {

        if (iconContent == null || iconContent.equals("")) {
            this.cacheImage = null;
            this.currentCacheIcon = null;
            this.thumbnail = null;
            this.isSvg = false;
            this.svgDocument = null;
            return true;
        }

        boolean requireUpdate = false;
        if (this.cacheImage == null || this.currentCacheIcon == null
            || !this.currentCacheIcon.equals(iconContent)) {

            requireUpdate = true;
        }

        if (!requireUpdate) {
            return true;
        }

        boolean isUpdate = true;
        // The format is chosen again on every rebuild, so isSvg follows the content even if it was
        // set otherwise before.
        if (isRasterImage(iconContent)) {
            this.isSvg = false;
            isUpdate = this.setupCacheRasterImage();
        }
        else {
            this.isSvg = true;
            isUpdate = this.setupCacheSVGImage();
        }

        if (!isUpdate) {
            this.iconContent = null;
            this.cacheImage = null;
            this.currentCacheIcon = null;
            this.thumbnail = null;
            this.isSvg = false;
            this.svgDocument = null;
        }
        else {
            this.currentCacheIcon = this.iconContent;
        }

        return isUpdate;
    }

    /**
     * The SVG is rendered once at its own size, with each side at least 1 pixel (a stated width of
     * 0.4 becomes 1.0), or at 100 by 100 when the size is absent. Parse errors and failed renders
     * both return false.
     */
    private boolean setupCacheSVGImage() {

        Double width = new Double(DEFAULT_IMG_SIZE);
        Double height = new Double(DEFAULT_IMG_SIZE);

        try {
            svgDocument = SVGUtil.createDocument(iconContent);
            SVGUtil.prepareDocument(svgDocument, false);
            Double svgWidth = SVGUtil.getWidth(svgDocument);
            Double svgHeight = SVGUtil.getHeight(svgDocument);

            if (svgWidth != null) {
                width = Math.max(svgWidth.doubleValue(), 1.0);
            }

            if (svgHeight != null) {
                height = Math.max(svgHeight.doubleValue(), 1.0);
            }
        }
        catch (IOException ex) {
            logger.error("error has occurred.", ex);
            return false;
        }

        BufferedImage bimg = getIconImageFromSVG(width, height);
        if (bimg == null) {
            return false;
        }

        cacheImage = StereotypeDefinition.convertType(bimg, BufferedImage.TYPE_INT_ARGB);
        setupThumbnail();
        return true;
    }

    /**
     * ImageIO.read returns null for bytes that no installed reader recognises; that case is a
     * failure, just like an IOException.
     */
    private boolean setupCacheRasterImage() {

        byte[] decombyte = BinaryCodec.decode(iconContent);

        InputStream imgStream = new ByteArrayInputStream(decombyte);
        BufferedImage bimg = null;
        try {
            bimg = ImageIO.read(imgStream);

            if (bimg == null) {
                return false;
            }

            cacheImage = StereotypeDefinition.convertType(bimg, BufferedImage.TYPE_INT_ARGB);
        }
        catch (IOException e) {
            logger.error("error has occurred.", e);
            return false;
        }
        finally {
            try {
                if (imgStream != null) {
                    imgStream.close();
                }
            }
            catch (IOException e) {
            }
        }

        setupThumbnail();
        return true;
    }

    /**
     * ステレオタイプのアイコン画像を取得します.
     */
    public Image getIconImage() {

        if (cacheImage == null) {
            setupCacheImage();
        }
        return cacheImage;
    }

    /**
     * SVG icons are rendered again at the requested size on every call, while raster icons always
     * come back at their cached full size whatever width and height are passed.
     */
    public Image getIconImage(double width, double height) {
        if (isSvg) {
            if (svgDocument == null) {
                setupCacheImage();
            }
            return getIconImageFromSVG(width, height);
        }

        return getIconImage();
    }

    /**
     * @param width object width
     * @param height object height
     */
    private BufferedImage getIconImageFromSVG(double width, double height) {

        try {
            return SVGUtil.transcodeToImage(svgDocument, (int) width, (int) height);
        }
        catch (Exception ex) {
            logger.error("Could not transcode to PNG");
        }

        return null;
    }

    /**
     * 指定した要素のアイコンがステレオタイプと互換性があるかどうかを判断します.
     */
    public boolean isValidIcon(UElement model, UDiagram diagram) {

        if (!(model instanceof UModelElement)) {
            return false;
        }

        UModelElement uml = (UModelElement) model;

        if (!uml.hasStereotype(stereotype)) {
            // not on a valid stereotype for this definition
            return false;
        }
        else if (getModelInt(model, diagram) != metaModel) {
            // not on a valid metamodel either
            return false;
        }
        else if (getIconImage() == null) {
            // you can't do anything with no image to draw
            return false;
        }

        return true;
    }

    public boolean isValidIcon(IJomtPresentation view) {

        if (view == null) {
            return false;
        }

        return isValidIcon(view.getModelForIcon(), view.getDiagram());
    }

    /**
     * Branches are tested in order and the first match wins, so a UPackage always gives -1 and
     * never matches a definition. Types not listed also give -1. The diagram argument is not read.
     */
    private int getModelInt(UElement model, UDiagram diagram) {

        int m = -1;
        if (model instanceof UPackage) {
        }
        else if (model instanceof UObject) {
            m = typeValues[CLASS_INT];
        }
        else if (model instanceof UActionState) {
            m = typeValues[ACTION_STATE_INT];
        }
        else if (model instanceof UClassifier
                 || model instanceof UObjectFlowState) {
            m = typeValues[CLASS_INT];
        }
        return m;
    }

    /**
     * Compares only the meta-model code; the stereotype name and the icon are not checked.
     */
    public boolean isMatchType(UElement elm) {
        return getModelInt(elm, null) == metaModel;
    }

    /**
     * The boolean result of setIcon is dropped, so a path that cannot be loaded leaves the
     * definition with no icon.
     */
    public void changeStereotypeDefinition(int modelInt, String stereotype, String description, String path) {
        this.setMetaModel(modelInt);
        this.setStereotype(stereotype);
        this.setDefinition(description);
        this.setIcon(path);
    }

    public void setChanged() {
        super.setChanged();
    }

    /**
     * Returns the key itself when SystemSettings has no entry for it, so a label is never null.
     */
    protected static String getTitle(String key) {

        String argorn = SystemSettings.getInstance()
                                      .getString(key);

        if (argorn == null) {
            argorn = key;
        }
        return argorn;
    }

    /**
     * Definitions are equal only when all six stored fields match, UUID included, so two
     * definitions with the same name and icon but different UUIDs are not equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof StereotypeDefinition) {
            StereotypeDefinition sDef = (StereotypeDefinition) obj;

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

    /**
     * Null-safe string comparison in which two nulls count as equal.
     */
    private boolean equalsString(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return s1.equals(s2);
        }
    }

    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * Rebuilt only for SVG definitions whose cached image is missing; otherwise it returns
     * whatever the last setupThumbnail call left, which may be null.
     */
    public ImageIcon getThumbnail() {
        if (cacheImage == null && this.isSvg) {
            setupThumbnail();
        }

        return thumbnail;
    }

    static private int THUMBNAIL_SIZE = 16;

    /**
     * SVG is rendered straight at 16 by 16. Raster images, or SVGs whose render fails, are scaled
     * so the longer side is 16 pixels: a 32 by 64 image has ratio 2.0 and becomes 8 by 16, and a
     * 64 by 32 image has ratio 0.5 and becomes 16 by 8.
     */
    private void setupThumbnail() {
        thumbnail = null;
        if (isSvg) {
            BufferedImage mi = getIconImageFromSVG(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            if (mi != null) {
                thumbnail = new ImageIcon(mi);
                return;
            }
        }

        Image image = getIconImage();
        if (image == null) {
            return;
        }

        int width = THUMBNAIL_SIZE;
        int height = THUMBNAIL_SIZE;
        float ratio = getHeightWidthRatio(image);
        if (ratio >= 1.0) {
            width = Math.round(THUMBNAIL_SIZE / ratio);
        }
        else {
            height = Math.round(THUMBNAIL_SIZE * ratio);
        }

        Image outImage = image.getScaledInstance(width, height, Image.SCALE_FAST);
        thumbnail = new ImageIcon(outImage);
    }

    private float getHeightWidthRatio(Image image) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        return (float) height / width;
    }

    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    public boolean isSvgIcon() {
        return isSvg;
    }

    /**
     * Returns null only when the platform lacks UTF-8; malformed bytes still give a string, so the
     * raster prefix test in setIcon decides the format.
     */
    private String byteArrayToString(ByteArrayOutputStream out) {

        String svgContent = null;

        try {
            svgContent = out.toString("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            logger.error("UTF-8 is unnsupported encoding.");
        }

        return svgContent;
    }

    /**
     * A prefix test on the encoded string; SVG text is whatever does not start with a known raster
     * prefix.
     */
    private static boolean isRasterImage(String content) {
        for (Iterator iter = IMAGE_HEAD.iterator(); iter.hasNext();) {
            if (content.startsWith((String) iter.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each input path to its definition, or to null when the file has an unsupported
     * extension, cannot be read or cannot be decoded. A zip file contributes one key per entry
     * name instead of its own path. Hidden paths get no key at all.
     */
    public static Map createStereotypeDefinitions(List files) {

        Map ret = new HashMap();

        for (Iterator it = files.iterator(); it.hasNext();) {

            File f = (File) it.next();

            try {
                StereotypeDefinition.addStereotypeDefinitions(ret, f);
            }
            catch (IOException | IllegalArgumentException e) {
                ret.put(f.getPath(), null);
            }
        }

        return ret;
    }

    /**
     * An IllegalArgumentException for an unsupported extension is caught by
     * createStereotypeDefinitions and recorded as a null value under this path.
     */
    private static void addStereotypeDefinitions(Map ret, File f) throws IOException {

        String path = f.getPath();

        if (isInvalidPath(path)) {
            return;
        }

        if (!IconResourceUtil.isSupportedExtension(path)) {
            throw new IllegalArgumentException("Invalid Extension.");
        }

        if (FilenameUtils.isExtension(path.toLowerCase(), "zip")) {
            ret.putAll(StereotypeDefinition.createStereotypeDefinitionsFromZip(f));
        }
        else {
            ret.put(path, StereotypeDefinition.createStereotypeDefinition(f));
        }
    }

    /**
     * The stereotype name is the file's base name, so "/icons/Server.png" gives "Server"; null is
     * returned when the icon cannot be loaded.
     */
    private static StereotypeDefinition createStereotypeDefinition(File f) {

        StereotypeDefinition ret = new StereotypeDefinition();

        String path = f.getPath();
        ret.setStereotype(FilenameUtils.getBaseName(path));

        if (ret.setIcon(path)) {
            return ret;
        }
        else {
            return null;
        }
    }

    /**
     * Every entry that is not a directory and not hidden gets a key, with a null value when it is
     * unusable. The archive is closed only after all entries have been read fully by setIcon.
     */
    private static Map createStereotypeDefinitionsFromZip(File file) throws IOException {

        Map ret = new HashMap();

        try (ZipFile zipFile = ArchiveUtil.openZipFile(file)) {
            List entries = zipFile.stream()
                                  .collect(Collectors.toList());

            for (Iterator it = entries.iterator(); it.hasNext();) {

                ZipEntry entry = (ZipEntry) it.next();

                if (StereotypeDefinition.isInvalidZipEntry(entry)) {
                    continue;
                }

                ret.put(entry.getName(), StereotypeDefinition.createStereotypeDefinition(zipFile, entry));
            }
        }

        return ret;
    }

    private static boolean isInvalidZipEntry(ZipEntry entry) {

        if (entry.isDirectory()) {
            return true;
        }

        String entryName = entry.getName();
        return StereotypeDefinition.isInvalidPath(entryName);
    }

    /**
     * Matches when any path segment starts with a dot followed by a character other than a slash:
     * ".x.png", "dir/.git/a.png" and "../a.png" match, but "a/b.png" and "./a.png" do not.
     */
    private static boolean isInvalidPath(String path) {

        return path.matches("(.*?/|^)\\.[^/].*");
    }

    /**
     * Nested zips and unsupported extensions give null, so archives are read only one level deep.
     * The entry stream is closed by setIcon through its buffered wrapper.
     */
    private static StereotypeDefinition createStereotypeDefinition(ZipFile zipFile, ZipEntry entry) {

        String entryName = entry.getName();

        if (!IconResourceUtil.isSupportedExtension(entryName)
            || FilenameUtils.isExtension(entryName.toLowerCase(), "zip")) {

            return null;
        }

        InputStream is;

        try {
            is = zipFile.getInputStream(entry);
        }
        catch (Exception e) {
            return null;
        }

        StereotypeDefinition ret = new StereotypeDefinition();
        ret.setStereotype(FilenameUtils.getBaseName(entryName));

        if (ret.setIcon(is)) {
            return ret;
        }

        return null;
    }

}
