/*
 * Holds one stereotype-to-icon mapping: a stereotype name, the kind of model element it applies
 * to, a description, and icon content kept as text, either SVG markup or an encoded raster image.
 * Icon bytes enter through setIcon, which stores them and calls setupCacheImage. That method picks
 * raster or SVG by the start of the stored content, builds an ARGB cache image and a thumbnail,
 * and records which content the cache was built from. isValidIcon decides whether an element or
 * presentation is drawn with this icon, and the static factories turn image files and zip archives
 * into a map of definitions. Setters mark the Observable as changed but do not notify observers
 * themselves.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;
import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;
import JP.co.obnevio.caddies.jomt.jutil.SvgUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ZipUtilities;
import JP.co.obnevio.caddies.jomt.jview.IconResourceUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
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
     * Used both as a stored metaModel value and as an index into typeValues and typeStrings, so
     * the two arrays must stay in this order.
     */
    public static int CLASS_INT = 0;

    
    public static int ACTION_STATE_INT = 1;

    
    /**
     * Display labels parallel to typeValues, looked up once when the class loads; getTitle falls
     * back to the raw key when no setting exists.
     */
    public static String[] typeStrings = {
        getTitle( "uml.classifier.label" ),
        getTitle( "uml.action_state.label" )
     };

    public static int[] typeValues = {CLASS_INT, ACTION_STATE_INT};

    /**
     * Two-character prefixes of the encoded form of known raster headers; isRasterImage treats
     * content starting with any of them as raster, and anything else as SVG text.
     */
    private static List<String> IMAGE_HEAD = new ArrayList<String>();
    static {
        byte[] JPEG_HEAD = {(byte) 0xFF, (byte) 0xD8};
        // Only the first two encoded characters are kept, so the test depends on ByteStringCodec's
        // output for the leading bytes and not on the full header.
        IMAGE_HEAD.add(ByteStringCodec.encode(JPEG_HEAD).substring(0, 2));
        byte[] PNG_HEAD = {(byte) 0x89, (byte) 0x50};
        IMAGE_HEAD.add(ByteStringCodec.encode(PNG_HEAD).substring(0, 2));
        byte[] GIF_HEAD = {0x47, 0x49};
        IMAGE_HEAD.add(ByteStringCodec.encode(GIF_HEAD).substring(0, 2));
    }

    /**
     * True when iconContent holds SVG markup; svgDocument is then the parsed form and may still be
     * null until setupCacheImage runs.
     */
    private boolean isSvg = false;
    private SVGDocument svgDocument;

    /**
     * Render size used for an SVG that declares no width or height.
     */
    private static double DEFAULT_IMG_SIZE = 100d;

    private String uuid = null;

    /**
     * One of typeValues; getModelInt must return the same value for an element before isValidIcon
     * accepts it.
     */
    private int metaModel = -1;

    private String stereotype = null;

    private String definition = null;

    private String iconExtension = null;

    /**
     * Either SVG text or the ByteStringCodec encoding of raster bytes; null or empty means no
     * icon.
     */
    private String iconContent = null;
    
    /**
     * ARGB image built from iconContent, plus a small icon for lists; both are cleared whenever
     * iconContent is empty.
     */
    private Image cacheImage = null;
    private ImageIcon thumbnail = null;

    private static final Logger logger = LoggerFactory.getLogger( StereotypeDefinition.class );

    /**
     * Defaults give a fresh id, the class meta model and a placeholder stereotype name, with no
     * icon.
     */
    public StereotypeDefinition() {
        super();
        this.uuid = UUID.nextId();
        this.metaModel = CLASS_INT;
        this.stereotype = "stereotype";
    }
    
    public StereotypeDefinition( String id ) {
        this();
        this.uuid = id;
    }

    public StereotypeDefinition(
            String id,
            int metaModel,
            String stereotype,
            String definition,
            String iconExtension,
            String iconContent ) {
        this( id );
        this.metaModel = metaModel;
        this.stereotype = stereotype;
        this.definition = definition;
        this.iconExtension = iconExtension;
        this.iconContent = iconContent;
        // Raster content is decoded at once, while SVG content only sets the flag; svgDocument
        // stays null and is built later by getIconImage or getIconImage(width, height).
        if( isRasterImage( this.iconContent ) ) {
            this.setupCacheImage();
        } 
        else {
            this.isSvg = true;
        }
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition( String definition ) {
        this.definition = definition;
    }

    public String getIconContent() {
        return iconContent;
    }

    /**
     * Marks the object changed and rebuilds the cache; if the new content cannot be decoded,
     * setupCacheImage clears it back to null.
     */
    public void setIconContent( String iconContent ) {
        setChanged();
        this.iconContent = iconContent;
        this.setupCacheImage();
    }

    public String getIconExtension() {
        return iconExtension;
    }

    public void setIconExtension( String iconExtension ) {
        setChanged();
        this.iconExtension = iconExtension;
    }

    public int getMetaModel() {
        return metaModel;
    }

    public void setMetaModel( int metaModel ) {
        setChanged();
        this.metaModel = metaModel;
    }

    public String getStereotype() {
        return stereotype;
    }

    public void setStereotype( String stereotype ) {
        setChanged();
        this.stereotype = JomtUtilities.normalizeToNFC(stereotype).codePoints().filter(c -> (XMLChar.isValid(c))).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String id ) {
        this.uuid = id;
    }

    /**
     * Takes the extension from the text after the last dot, so "icons/actor.png" gives "png"; a
     * path with no dot yields the whole string because lastIndexOf returns -1.
     */
    public boolean setIcon( String file ) {  
        iconExtension = file.substring(file.lastIndexOf('.') + 1); 
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            logger.error("error has occurred.", e);
            return false;
        }
        // The stream is closed by the overload, either in its finally block or on its error path.
        return this.setIcon(stream);
    }


    /**
     * Reads the whole stream into memory, stores it as text, and rebuilds the cache; returns false
     * when reading or decoding fails, in which case iconContent ends up null.
     */
    public boolean setIcon( InputStream stream ) {
        setChanged(); 
        BufferedInputStream stream2 = null;
        ByteArrayOutputStream baos = null;
        try {
            stream2 = new BufferedInputStream(stream);
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length;
            while ((length = stream2.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            // The same bytes are kept both as UTF-8 text and in encoded form; the encoded form
            // decides the type, and for non-raster data the text is stored so SVG parsing gets
            // markup.
            String svgString = this.byteArrayToString(baos);
            iconContent = ByteStringCodec.encode(baos.toByteArray());
            if (svgString != null && !isRasterImage(iconContent)) {
                iconContent = svgString;
                this.isSvg = true;
            }
            else {
                this.isSvg = false;
            }
        } catch (IOException e) {
            try {
                if(stream != null){
                    stream.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            try {
                if(stream2 != null){
                    stream2.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            try {
                if(baos != null){
                    baos.close();
                }
            }
            catch (IOException e1) {
                logger.error("error has occurred.", e1);
            }
            // Clearing the content and rebuilding resets the cache image, thumbnail, SVG flag and
            // document together.
            iconContent = null;
            this.setupCacheImage();
            return false;
        }
        finally {
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException e) {
                    logger.error("error has occurred.", e);
                }
            }
        }
        // Success now depends on whether the content decodes as an image, not just on whether it
        // could be read.
        return this.setupCacheImage();
    }
    
    /**
     * Redraws src onto a new image of the requested type at the same size; a 32x32 image of any
     * type becomes a 32x32 image of bufImgType.
     */
    public static BufferedImage convertType(BufferedImage src, int bufImgType) {
        int w = src.getWidth();
        int h = src.getHeight();
        BufferedImage dest = new BufferedImage(w, h, bufImgType);
        Graphics2D g2d = dest.createGraphics();
        g2d.drawRenderedImage(src, null);
        g2d.dispose();
        return dest;
    }
    
    /**
     * Content the current cache was built from; it lets setupCacheImage skip rebuilding when
     * iconContent has not changed.
     */
    private String currentCacheIcon = null; 


    /**
     * Empty content counts as success with every cache field cleared. When decoding fails, the
     * content is set to null and the method calls itself once to reach that cleared state, but it
     * still returns false to the caller.
     */
    protected boolean setupCacheImage() {
        if (this.iconContent == null || this.iconContent.equals("")) {
            this.cacheImage = null;
            this.currentCacheIcon = null;
            this.thumbnail = null;
            this.isSvg = false;
            this.svgDocument = null;
            return true;
        }
        // Rebuilding is skipped only when an image exists and was made from exactly this content.
        if (cacheImage != null && this.currentCacheIcon != null && this.currentCacheIcon.equals(iconContent)) {
            return true;
        }
        boolean completed = false;

        if (this.isRasterImage(this.iconContent)) {
            this.isSvg = false;
            completed = this.setupCacheRasterImage();
        } 
        else {
            this.isSvg = true;
            completed = this.setupCacheSVGImage();
        }
        if (completed == false) {
            this.iconContent = null;
            this.setupCacheImage();
        } 
        else {
            this.currentCacheIcon = iconContent;
        }
        return completed;
    }

    private boolean setupCacheSVGImage() {
        // Starts at 100 x 100 and then takes the document's own size when it declares one, raised
        // to at least 1, so a width of 0.4 renders as 1 pixel rather than 0.
        Double oWidth = new Double(DEFAULT_IMG_SIZE);
        Double oHeight = new Double(DEFAULT_IMG_SIZE);
        try {
            this.svgDocument = SvgUtilities.createDocument(iconContent);
            SvgUtilities.initializeDocument(this.svgDocument, false);
            Double svgWidth = SvgUtilities.getWidth(svgDocument);
            Double svgHeight = SvgUtilities.getHeight(svgDocument);
            if (svgWidth != null) {
                oWidth = Math.max(svgWidth.doubleValue(), 1d);
            }
            if (svgHeight != null) {
                oHeight = Math.max(svgHeight.doubleValue(), 1d);
            }
        } 
        catch (IOException e) {
            logger.error("error has occurred.", e);
            return false;
        }
        BufferedImage image = this.getIconImageFromSVG(oWidth, oHeight);
        if (image == null) {
            return false;
        }
        // The first render is converted to ARGB so that raster and SVG icons share the same cached
        // image type.
        this.cacheImage = convertType(image, BufferedImage.TYPE_INT_ARGB);
        this.setupThumbnail();
        return true;
    }

    private boolean setupCacheRasterImage() {
        // Decodes the stored text back to raw bytes for ImageIO.
        byte[] imageBuf =  ByteStringCodec.decode(iconContent); 

        InputStream stream = new ByteArrayInputStream(imageBuf);
        BufferedImage buffImage = null;
        try {
            buffImage = ImageIO.read(stream);
            // ImageIO.read returns null when no installed reader recognizes the data, and that is
            // treated as a failed decode.
            if (buffImage == null) return false;
            this.cacheImage = convertType(buffImage, BufferedImage.TYPE_INT_ARGB);

        } catch (IOException e) {
            logger.error("error has occurred.", e);
            return false;
        }
        finally {
            try {
                if( stream != null ){
                    stream.close();
                }
            }
            catch (IOException e) {
            }
        }
        // The thumbnail is built after cacheImage is set, because setupThumbnail reads it through
        // getIconImage.
        this.setupThumbnail();
        return true;
    }

    /**
     * Builds the cache lazily; when there is no icon, or decoding fails, this still returns null.
     */
    public java.awt.Image getIconImage() {
        if (cacheImage == null) {
            this.setupCacheImage();
        }
        return cacheImage;
    }

    /**
     * SVG icons are rendered again at the requested size on each call and are not cached. Raster
     * icons ignore width and height and return the cached image at its own size.
     */
    public java.awt.Image getIconImage(double width, double height) {
        if (this.isSvg && this.svgDocument == null) {
            this.setupCacheImage();
        }
        if(this.isSvg){
            return this.getIconImageFromSVG(width, height);
        }
        else{
            return this.getIconImage();
        }
    }

    /**
     * Sizes are truncated to int, so 15.9 renders as 15. Any rendering failure, including a
     * missing document, gives null rather than an exception.
     */
    private BufferedImage getIconImageFromSVG(double width, double height) {
        BufferedImage buffImage;
        try {
            buffImage = SvgUtilities.toImage(this.svgDocument, (int)width, (int)height);
        }
        catch (Exception e) {
            logger.error("Could not transcode to PNG");
            return null;
        }
        return buffImage;
    }

    /**
     * All three must hold: the element carries this stereotype name, its kind maps to this
     * definition's metaModel, and an icon image can be produced.
     */
    public boolean isValidIcon( UElement elem, UDiagram diagram ) {
        if ( elem instanceof UModelElement
                && ((UModelElement) elem).hasStereotype( stereotype ) ) {
            if ( getModelInt( elem, diagram ) != this.metaModel ) {
                return false;
            }
            if ( getIconImage() == null ) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Instance-like presentations also accept the icon when only their base classifier carries the
     * stereotype; other presentations are checked through the model element they give for icons.
     */
    public boolean isValidIcon( IJomtPresentation jp ) {
        if( jp == null ){
            return false;
        }
        UDiagram diagram = jp.getDiagram();
        if( jp instanceof IInstancePresentation ){
            IInstancePresentation pres = (IInstancePresentation)jp;
            return isValidIconOnInstanceOrBase( pres.getModel(), pres.getBaseClass(), diagram );
        }
        else if( jp instanceof IObjectPresentation ){
            IObjectPresentation pres = (IObjectPresentation)jp;
            UClassifierRole role = pres.getClassifierRole();
            // A classifier role with no model passes a null base, which
            // isValidIconOnInstanceOrBase skips.
            return isValidIconOnInstanceOrBase( role, ( role != null ) ? role.getBase() : null, diagram );
        }
        else if( jp instanceof IObjectFlowStatePresentation ){
            IObjectFlowStatePresentation pres = (IObjectFlowStatePresentation)jp;
            UObjectFlowState objectFlowState = pres.getObjectFlowState();
            UClassifier base = null;
            if( objectFlowState != null ){
                UClassifier type = objectFlowState.getType();
                // Only an object flow typed by a classifier-in-state supplies a base; any other
                // type leaves base null, so only the flow state itself is checked.
                if( type instanceof UClassifierInState ){
                    base = ( (UClassifierInState)type ).getType();
                }
            }
            return isValidIconOnInstanceOrBase( objectFlowState, base, diagram );
        }
        return isValidIcon( jp.getModelForIcon(), diagram );
    }

    /**
     * The instance is tried first and the base classifier only as a fallback, so either one
     * carrying the stereotype is enough.
     */
    private boolean isValidIconOnInstanceOrBase( UElement instance, UClassifier base, UDiagram diagram ){
        if ( ( instance instanceof UModelElement )
                && isValidIcon( (UModelElement)instance, diagram ) ) {
            return true;
        }
        if ( ( base != null ) && isValidIcon( base, diagram ) ) {
            return true;
        }
        return false;
    }

    /**
     * Packages are ruled out first, then objects, action states, instances, classifiers and object
     * flow states map to a type value. Anything else gives -1, which matches neither type value.
     * The diagram argument is not consulted.
     */
    private int getModelInt( UElement elem, UDiagram diagram ) {
        int modelInt = -1;
        if ( elem instanceof UPackage ) {
            return -1;
        }
        else if ( elem instanceof UObject ) {
            return typeValues[CLASS_INT];
        }
        else if ( elem instanceof UActionState ) {
            return typeValues[ACTION_STATE_INT];
        }
        else if( elem instanceof UInstance ){
            return typeValues[CLASS_INT];
        }
        else if ( (elem instanceof UClassifier )
                || (elem instanceof UObjectFlowState) ) {
            return typeValues[CLASS_INT];
        }

        return modelInt;
    }

    public boolean isMatchType( UElement elem ) {
        // Checks only the kind of element, ignoring the stereotype name and the icon, and passes
        // no diagram.
        return (getModelInt( elem, null ) == metaModel) ? true : false;
    }

    /**
     * Each setter runs in turn, so the meta model, name and definition are applied even when
     * loading the icon file fails; iconImage is a file path.
     */
    public void changeStereotypeDefinition( int metaModel, 
            String stereotype, String definition, String iconImage ) {

        setMetaModel(metaModel);
        setStereotype(stereotype);
        setDefinition(definition);
        setIcon(iconImage);
    }

    /**
     * Made public so that code outside the class can mark a definition as changed before notifying
     * observers.
     */
    public void setChanged() {
        super.setChanged();
    }

    /**
     * Returns the key itself when the settings hold no text for it.
     */
    protected static String getTitle( String key ) {
        String title = SystemSettings.getInstance().getString( key );
        if ( title == null ) {
            return key;
        }
        return title;
    }

    /**
     * Two definitions are equal only when every stored field matches, id included, with two nulls
     * counting as equal.
     */
    public boolean equals( Object target ){
        if( target instanceof StereotypeDefinition ){
            StereotypeDefinition src = (StereotypeDefinition)target;
            if( this.equalsString( this.uuid, src.getUuid() )
                    && this.equalsString( this.definition, src.getDefinition() )
                    && this.metaModel == src.getMetaModel()
                    && this.equalsString( this.iconExtension, src.getIconExtension() )
                    && this.equalsString( this.iconContent, src.getIconContent() )
                    && this.equalsString( this.stereotype, src.getStereotype() ) ){
                return true;
            }
        }
        return false;
    }

    private boolean equalsString( String a, String b ){
        if( a == null ){
            if( b != null ){
                return false;
            }
        }
        else{
            if( ! a.equals( b ) ){
                return false;
            }
        }
        return true;
    }

    public void addObserver( Observer anObserver ) {
        super.addObserver( anObserver );
    }

    public void deleteObserver( Observer anObserver ) {
        super.deleteObserver( anObserver );
    }
    
    /**
     * When no cache exists yet for an SVG icon, the thumbnail is built on request; setupThumbnail
     * then falls back to the raster path, which builds the cache itself.
     */
    public ImageIcon getThumbnail() {
        if (this.cacheImage == null && this.isSvg) {
            this.setupThumbnail();
        }
        return thumbnail;
    }
    
    /**
     * Tries to render the SVG directly at thumbnail size. Otherwise it scales the cached image to
     * fit a THUMBNAIL_SIZE square while keeping the aspect ratio. With a size of 16, a 100x200
     * image has ratio 2 and becomes 8x16, and a 200x100 image has ratio 0.5 and becomes 16x8.
     */
    private void setupThumbnail() {
        this.thumbnail = null;
        if (this.isSvg) {
            BufferedImage buffImage = this.getIconImageFromSVG(StereotypeDefinition.THUMBNAIL_SIZE, StereotypeDefinition.THUMBNAIL_SIZE);
            if (buffImage != null) {
                this.thumbnail = new ImageIcon(buffImage);
                return;
            }
        } 
        
        Image img = this.getIconImage();
        if (img != null) {
            int width = StereotypeDefinition.THUMBNAIL_SIZE;
            int height = StereotypeDefinition.THUMBNAIL_SIZE;
            float ratio = this.getHeightWidthRatio(img);
            if (ratio >= 1) {
                width = Math.round(StereotypeDefinition.THUMBNAIL_SIZE / ratio);
            }
            else {
                height = Math.round(StereotypeDefinition.THUMBNAIL_SIZE * ratio);
            }
            Image resizedImg = img.getScaledInstance(width, height, Image.SCALE_FAST);
            this.thumbnail = new ImageIcon(resizedImg);
        }
    }
    
    /**
     * Width and height are read without an observer, so the image must already be fully loaded,
     * which holds for the BufferedImage cache.
     */
    private float getHeightWidthRatio(Image img) {
        int width = img.getWidth(null);
        return (float)img.getHeight(null) / width;
    }
    /**
     * Sixteen pixels times the default icon scale, so a scale of 1.5 gives 24; it is assigned when
     * the class loads, before any thumbnail is built.
     */
    private static int THUMBNAIL_SIZE = (int)(16 * JomtUtilities2.getIconDefaultScale());
    
    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    public boolean isSvgIcon() {
        return isSvg;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so in practice this never returns null;
     * bytes that are not valid UTF-8 are replaced rather than rejected.
     */
    private String byteArrayToString(ByteArrayOutputStream bytes) {
        String text = null;
        String encode = "UTF-8";
        try {
            text = bytes.toString(encode);
        } catch (UnsupportedEncodingException e) {
            logger.error("UTF-8 is unnsupported encoding.");
        }
        return text;
    }

    /**
     * Raster when the content starts with any known header prefix; content must not be null.
     */
    private static boolean isRasterImage(String base64Data) {
        List result = IMAGE_HEAD.stream().filter(head -> {
            return base64Data.startsWith(head);
        }).collect(Collectors.toList()); 
        if (result.size() != 0) return true;
        return false;
    }

    /**
     * Maps each file path, or each entry name inside a zip, to its definition. Files that throw
     * map to null, and so do entries that cannot be read or decoded, while hidden paths are left
     * out entirely. Later keys that repeat earlier ones overwrite them.
     */
    public static Map createStereotypeDefinitions( List files ) {
        Map<String, StereotypeDefinition> stereotypeDefinitions = new HashMap<String, StereotypeDefinition>();
        files.forEach (file -> {
            try {
                addStereotypeDefinitions(stereotypeDefinitions, (File) file);
            }
            catch (IOException | IllegalArgumentException e) {
                stereotypeDefinitions.put(( (File)file ).getPath(), null);
            }
        });
        return stereotypeDefinitions;
    }

    private static void addStereotypeDefinitions(Map stereotypeDefinitions, File file) throws IOException {
        // getPath keeps the form the File was created with, which may be relative.
        String absolutePath = file.getPath();      
        if( isInvalidPath( absolutePath ) ){
            return;
        }
        // An unsupported extension throws, so the caller records this path with a null value.
        if ( ! IconResourceUtil.isSupportedExtension( absolutePath ) ) {
            throw new IllegalArgumentException("Invalid Extension.");
        }
        if (FilenameUtils.isExtension(absolutePath.toLowerCase(), "zip")) {
            stereotypeDefinitions.putAll( createStereotypeDefinitionsFromZip(file) );
        }
        else {
            stereotypeDefinitions.put(absolutePath, createStereotypeDefinition(file));
        }
    }

    private static StereotypeDefinition createStereotypeDefinition( File file ) {
        StereotypeDefinition stereotypeDefinition = new StereotypeDefinition();
        String filePath = file.getPath();
        stereotypeDefinition.setStereotype(FilenameUtils.getBaseName(filePath));
        if (stereotypeDefinition.setIcon(filePath)) {
          return stereotypeDefinition;
        }
        return null;
    }

    private static Map createStereotypeDefinitionsFromZip(File file) throws IOException {

        Map<String, StereotypeDefinition> result = new HashMap<String, StereotypeDefinition>();

        // The zip file stays open until every entry has been read, because each definition reads
        // its entry's stream inside the loop.
        try( ZipFile zipFile = ZipUtilities.openZipFile( file ) ){

            zipFile.stream().collect(Collectors.toList()).forEach(zipEntry -> {

                // Directories and entries with a hidden segment are skipped without a map entry.
                if(isInvalidZipEntry(zipEntry)){
                    return;
                }
                result.put(zipEntry.getName(), createStereotypeDefinition(zipFile, zipEntry));
            });
        }

        return result;
    }


    private static boolean isInvalidZipEntry( ZipEntry zipEntry ){
        // A directory entry or a path with a hidden segment is rejected.
        return zipEntry.isDirectory() || isInvalidPath( zipEntry.getName() );
    }

    private static boolean isInvalidPath( String absolutePath ){
        // Matches when any path segment begins with a dot followed by something other than a
        // slash, so "a/.b.png" and "../x.png" are invalid while "./x.png" is not; only '/' is
        // treated as a separator.
        if( absolutePath.matches( "(.*?/|^)\\.[^/].*" ) ){
            return true; 
        }
        return false;
    }

    /**
     * Nested zips and unsupported extensions give null instead of recursing. The stereotype name
     * comes from the entry's base name, so "icons/Actor.svg" becomes "Actor".
     */
    private static StereotypeDefinition createStereotypeDefinition(ZipFile zipFile, ZipEntry zipEntry) {

        String name = zipEntry.getName();
        if (!IconResourceUtil.isSupportedExtension(name) || FilenameUtils.isExtension(name.toLowerCase(), "zip")) {
            return null;
        }

        InputStream inputstream;
        try {
            inputstream = zipFile.getInputStream(zipEntry);
        } catch (Exception e) {
            return null;
        }

        StereotypeDefinition sd = new StereotypeDefinition();
        sd.setStereotype(FilenameUtils.getBaseName(name));
        // setIcon closes the entry stream whether or not it succeeds, so no stream is left open
        // here.
        if ( ! sd.setIcon(inputstream)) {
            return null;
        }
        return sd;
    }
}
