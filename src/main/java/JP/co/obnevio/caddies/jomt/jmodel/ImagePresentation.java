/*
 * Holds a picture on a label presentation, either as a raster ImageIcon or as SVG source with its
 * parsed document, and keeps the label size in step with it. setImage and setImageData replace the
 * picture with a raster and drop any SVG, while setSvgString parses new SVG and renders it;
 * setImage and setSvgString also resize the label, capped by an optional maximum-size preference.
 * getImage re-renders SVG at the current zoom and display scale and reuses the raster while its
 * pixel size still matches. For Java serialization, writeObject writes svgString or imageData in
 * place of the icon, re-encoding when isUnwritten is set or the encoded form is missing.
 * readObject rebuilds the picture from those forms, or from a legacy pixel array, and storeState
 * and restoreState copy the picture fields into and out of a Hashtable.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.golf.util.DisplayScaling;
import JP.co.obnevio.caddies.golf.util.HeaderedInputStream;
import JP.co.obnevio.caddies.golf.util.ImageBytesCodec;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.SvgUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.apache.batik.transcoder.TranscoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;

import unnamed.IconImageResource;
import unnamed.ImageContent;

public class ImagePresentation extends LabelPresentation implements
        IImagePresentation {

    static final long serialVersionUID = -5206549763581777740L;

    /**
     * Raster currently drawn; writeObject keeps it out of the stream, so after reading an SVG
     * picture it stays null until getImage renders it.
     */
    private ImageIcon image;

    /**
     * Legacy raw pixel form, read only by readObject together with imageWidth and imageHeight and
     * set to null right after, so it is never written back.
     */
    @Deprecated
    private int[] imagePixels;

    /** フィールドimageのバイナリ表現です。 */
    private byte[] imageData;

    /**
     * SVG source; it is the form serialized while svgDocument is set, and readObject parses it
     * back into svgDocument.
     */
    private String svgString;

    /**
     * Parsed SVG; transient, so readObject rebuilds it from svgString, and getImage renders from
     * it.
     */
    private transient SVGDocument svgDocument;

    /**
     * Pixel width of the legacy imagePixels rows, also used as the scan-line stride.
     */
    private int imageWidth;

    /**
     * Pixel height of the legacy imagePixels array.
     */
    private int imageHeight;

    /**
     * Fallback maxima used when the size preference holds -1.
     */
    private static final double DEFAULT_MAX_HEIGHT = 100;

    private static final double DEFAULT_MAX_WIDTH = 100;

    /**
     * Set when the picture changes so the next writeObject re-encodes svgString or imageData
     * instead of writing the stale one.
     */
    private boolean isUnwritten = false;

    private static final Logger logger =
            LoggerFactory.getLogger(ImagePresentation.class);

    /** 描画用イメージの読み込みで受け付けるクラスです。 */
    private static final ObjectInputFilter IMAGE_DATA_FILTER =
            ObjectInputFilter.Config.createFilter(
                    "javax.swing.ImageIcon;javax.swing.ImageIcon$*;java.lang.*;!*");


    /**
     * コンストラクタ
     * 
     */
    public ImagePresentation() {
        // doAutoResize is inherited; it is set false here, and setAutoResize below ignores its
        // argument, so callers cannot turn it on.
        doAutoResize = false;
    }

    public void setAutoResize(boolean b) {
    }


    public void storeState(Hashtable h) {
        // A new ImageIcon around the same Image is stored, so the snapshot holds its own icon
        // object.
        if (image != null) {
            h.put("image", new ImageIcon(image.getImage()));
        }
        if (svgDocument != null) {
            h.put("svgDocument", svgDocument);
        }
        if (svgString != null) {
            h.put("svgString", svgString);
        }
        super.storeState(h);
    }

    public void restoreState(Hashtable h) {
        setChanged();
        Object obj = h.get("image");
        image = (ImageIcon) obj;
        // Keys missing from h give null, so restoring a snapshot without SVG clears both SVG
        // fields.
        svgDocument = (SVGDocument) h.get("svgDocument");
        svgString = (String) h.get("svgString");
        // The cached encoding belongs to the previous picture, so it is dropped.
        imageData = null;
        // The next writeObject must re-encode the restored state.
        isUnwritten = true;
        super.restoreState(h);
    }

    public void setSvgString(String svg) throws IOException,
    TranscoderException {
        // Passes isResize true, so the label keeps its current width and height rather than the
        // SVG's own size; both are still raised to the minimums and capped by the maximum
        // preference.
        setSvgString(svg, true);
    }

    public void setSvgString(String svg, boolean isResize)
            throws IOException, TranscoderException {
        setChanged();
        isUnwritten = true;
        svgString = svg;
        svgDocument = SvgUtilities.createDocument(svg);
        SvgUtilities.initializeDocument(svgDocument, false);
        // The document must be parsed and initialized and the label resized before rendering,
        // because generateSVGImage takes its pixel size from getWidth and getHeight; passing null
        // as the icon forces a fresh render.
        resetImageSize(svgDocument, isResize);
        image = generateSVGImage(svgDocument ,null);
        imageData = null;
    }

    private void resetImageSize(SVGDocument doc, boolean isResize) {
        // The SVG's own width is used only when it declares one and isResize is false, otherwise
        // the current width, and either way at least getMinWidth(); for example, SVG width 40 with
        // minimum 60 and isResize false gives 60 before the maximum cap.
        Double newImageW = SvgUtilities.getWidth(doc);
        if (newImageW == null || isResize) {
            newImageW = getWidth();
        }
        newImageW = Math.max(newImageW, getMinWidth());
        Double newImageH = SvgUtilities.getHeight(doc);
        if (newImageH == null || isResize) {
            newImageH = getHeight();
        }
        newImageH = Math.max(newImageH, getMinHeight());
        resetImageSize((double) newImageW, (double) newImageH);
    }

    public void setImage(ImageContent content) {
        setChanged();
        image = content.getImageIcon();
        svgString = null;
        svgDocument = null;
        // imageData is left as it is, but isUnwritten makes the next writeObject re-encode the new
        // icon.
        isUnwritten = true;
        resetImageSize(content.getWidth(null), content.getHeight(null));
    }

    private void resetImageSize(double newImageW, double newImageH) {
        // 最大サイズの設定が有効な場合、最大サイズに対する比率を求める
        double wRatio = 1;
        double hRatio = 1;
        // When the max-size preference is on, each ratio is the allowed maximum divided by the
        // requested size; 400 by 200 under maxima of 100 by 100 gives ratios 0.25 and 0.5, and
        // getValue scales both sides by 0.25 to 100 by 50, keeping the aspect ratio.
        if (AppContext.preferences
                .getBoolean("default_size.max_image.default_use")) {
            wRatio = getRatio(newImageW,
                    "default_size.max_image.default_width",
                    DEFAULT_MAX_WIDTH);
            hRatio = getRatio(newImageH,
                    "default_size.max_image.default_height",
                    DEFAULT_MAX_HEIGHT);
        }
        // 幅、高さの変更
        double width = getValue(newImageW, wRatio, hRatio);
        double height = getValue(newImageH, wRatio, hRatio);
        setWidth(width);
        setHeight(height);
    }

    private double getRatio(double baseSize, String preferenceKey,
            double defVal) {
        // A stored value of -1 selects defVal; a zero base size with a positive maximum divides to
        // infinity, which getValue treats as fitting.
        double ratio = AppContext.preferences.getInt(preferenceKey);
        if (ratio == -1) {
            ratio = defVal;
        }
        return ratio / baseSize;
    }

    /**
     * 比率がどちらも1以上の場合はそのままのサイズを、そうでない場合は小さい方の比率で縮小したサイズを返す
     */
    private double getValue(double baseSize, double wRatio, double hRatio) {
        // If either ratio is below 1, the smaller one scales both sides; 200 by 50 under 100 by
        // 100 gives ratios 0.5 and 2 and becomes 100 by 25.
        if (wRatio >= 1 && hRatio >= 1) {
            return baseSize;
        }
        double ratio = Math.min(wRatio, hRatio);
        return baseSize * ratio;
    }

    public ImageContent getImage() {
        // Only SVG pictures are re-rendered, and the current icon is passed so it is reused while
        // its size still fits; a render error is logged at debug and the previous icon, possibly
        // null, is returned.
        if (svgDocument != null) {
            try {
                image = generateSVGImage(svgDocument,image);
            } catch (TranscoderException | IOException e) {
                logger.debug(e.getMessage());
            }
        }
        // Each call wraps the icon in a new IconImageResource.
        return image == null ? null : new IconImageResource(image);
    }

    private ImageIcon generateSVGImage(SVGDocument doc , ImageIcon icon)
            throws TranscoderException, IOException {
        // Pixel size is model size times zoom times display scale, raised to at least 1 before
        // truncation to int; width 100 at zoom 1.5 and scale 2 gives 300 pixels, and width 0.2 at
        // zoom 1 and scale 1 gives 1.
        double ratio = getZoomScale() * DisplayScaling.getScale();
        int w = (int) Math.max(getWidth() * ratio, 1);
        int h = (int) Math.max(getHeight() * ratio, 1);
        if(isNeedRegenerateImage(icon,w, h)){
            return  new ImageIcon(SvgUtilities.toImage(doc, w, h));
        }
        return icon;
    }

    private boolean isNeedRegenerateImage(ImageIcon icon, int w , int h) {
        if(icon == null){
            return true;
        }else if(icon.getIconWidth() != w){
            return true;
        }else if(icon.getIconHeight() != h){
            return true;
        }
        return false;
    }

    private double getZoomScale() {
        // With no application context or no current diagram view, the default zoom is used, so
        // rendering still works without an open view.
        if(AppContext.applicationContext == null){
            return  DiagramView.DEFAULT_ZOOM;
        }
        DiagramView dView = AppContext.applicationContext.getCurrentDiagramView();
        if(dView == null){
            return  DiagramView.DEFAULT_ZOOM;
        } else {
            return dView.getZoom();
        }
    }

    /**
     * 整合性チェックを行います。
     * 
     * @param store
     *            JOMT で保持しているユーザモデルへの参照群
     */
    public void validate(JomtEntityStore store) {
        super.validate(store);
    }

    /**
     * 描画用のイメージの文字列表現を返します。
     * 
     * @return イメージの文字列表現
     */
    public String getImageData() {
        // Serializes the whole ImageIcon with Java serialization and encodes the bytes as a
        // string; with no icon, as after reading an SVG picture that has not been rendered, the
        // result is an empty string.
        if (image == null) {
            return "";
        }
        String ret = "";
        boolean written = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(image);
            oos.close();
            // written stays false on IOException, so a failed write returns an empty string rather
            // than partial bytes.
            written = true;
        } catch (IOException ex) {
            logger.error("error has occurred.", ex);
        } finally {
            try {
                baos.close();
            } catch (IOException ex) {
                logger.error("error has occurred.", ex);
                return "";
            }
        }
        if (written) {
            ret = ByteStringCodec.encode(baos.toByteArray());
        }
        return ret;
    }

    /**
     * 描画用のイメージを設定します。
     * 
     * @param data
     *            描画用のイメージ
     */
    public void setImageData(String data) {
        // Null or empty input clears every picture field, the counterpart of getImageData
        // returning an empty string.
        if (data == null || data.equals("")) {
            image = null;
            imageData = null;
            svgString = null;
            svgDocument = null;
            return;
        }
        byte[] databyte = ByteStringCodec.decode(data);
        ByteArrayInputStream bais = new ByteArrayInputStream(databyte);
        ObjectInputStream ois = null;
        try {
            // The filter is set before readObject, so a class outside IMAGE_DATA_FILTER is refused
            // during deserialization and the failure lands in the IOException branch.
            ois = new HeaderedInputStream(bais);
            ois.setObjectInputFilter(IMAGE_DATA_FILTER);
            Object o = ois.readObject();
            ois.close();
            ois = null;
            // Any other decoded object, or an error, leaves the current picture as it was.
            if (o instanceof ImageIcon) {
                image = (ImageIcon) o;
                svgString = null;
                svgDocument = null;
                isUnwritten = true;
            }
        } catch (IOException ex) {
            logger.error("error has occurred.", ex);
        } catch (ClassNotFoundException ex) {
            logger.error("error has occurred.", ex);
        } finally {
            try {
                // ois is set to null after a successful close, so the finally block does not close
                // it twice; if the stream was never built, bais is closed instead.
                if (ois != null) {
                    ois.close();
                } else {
                    bais.close();
                }
            } catch (IOException ex) {
                logger.error("error has occurred.", ex);
            }
        }
    }


    public boolean isSupportedStyleKey(String key) {
        // No style keys apply to an image.
        return false;
    }


    public boolean attributesEqual(UPresentation presentation) {
        // Besides the superclass check, only doAutoResize is compared; the pictures themselves are
        // not.
        if (!ClassChecks.isInstance(presentation, LabelPresentation.class)) {
            return false;
        }
        LabelPresentation lp = (LabelPresentation) presentation;
        if (lp.doAutoResize != doAutoResize) {
            return false;
        }
        return super.attributesEqual(lp);
    }

    public void attributesCopy(UPresentation presentation) {
        super.attributesCopy(presentation);
        if (!(presentation instanceof ImagePresentation)) {
            return;
        }
        ImagePresentation another = (ImagePresentation) presentation;
        // Goes through getImage, so an SVG source on the other side is rendered at the current
        // zoom and only the raster is copied; this object's svgString and svgDocument are left as
        // they were.
        ImageContent content = another.getImage();
        image = content == null ? null : content.getImageIcon();
        isUnwritten = true;
    }

    private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException {
        // After default reading, one source is turned back into a picture, tried in the order
        // svgString, imageData, imagePixels.
        in.defaultReadObject();
        if (svgString != null) {
            try {
                // If parsing fails, svgDocument stays null, so getImage has nothing to render and
                // returns null.
                svgDocument = SvgUtilities.createDocument(svgString);
            } catch (IOException e) {
                // ignore
            }
            // The raster is not rebuilt here; getImage renders it later at the zoom then in
            // effect.
            image = null;
            return;
        } else if (imageData != null) {
            image =
                    new ImageIcon(ImageBytesCodec.decodeImage(imageData));
        } else if (imagePixels != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Legacy pixels use the default RGB color model, one int per pixel, with rows
            // imageWidth long starting at offset 0.
            ColorModel cm = ColorModel.getRGBdefault();

            Image i = tk.createImage(new MemoryImageSource(imageWidth,
                    imageHeight, cm, imagePixels, 0, imageWidth));

            image = new ImageIcon(i);
        }
        // Dropping the legacy array means it is never written again; with imageData null, the next
        // writeObject encodes the icon into imageData.
        imagePixels = null;
        svgDocument = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Both branches set the image field to null around defaultWriteObject so the ImageIcon
        // itself is never serialized, then restore it for further drawing.
        if (svgDocument != null) {
            // The SVG text is regenerated from the document when it is missing or dirty, and
            // imageData is dropped so only the vector form is written.
            if (svgString == null || isUnwritten) {
                svgString = SvgUtilities.serializeDocument(svgDocument);
                isUnwritten = false;
                imageData = null;
            }
            ImageIcon onMemory = image;
            image = null;
            out.defaultWriteObject();
            image = onMemory;
        } else {
            ImageIcon onMemory = null;
            if (image != null) {
                // A raster is encoded once and reused on later writes until isUnwritten marks a
                // change.
                if (imageData == null || isUnwritten) {
                    imageData =
                            ImageBytesCodec.encodeImage(image);
                    isUnwritten = false;
                    svgString = null;
                }
                onMemory = image;
                image = null;
            }
            out.defaultWriteObject();
            image = onMemory;
            svgDocument = null;
        }
    }

    public String getSvgString() {
        return svgString;
    }


}
