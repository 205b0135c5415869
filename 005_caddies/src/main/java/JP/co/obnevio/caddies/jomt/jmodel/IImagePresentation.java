/*
 * Label presentation for an image that holds either ImageData or SVG text. Each SVG setter may
 * throw a Batik TranscoderException or an IOException.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.IOException;

import org.apache.batik.transcoder.TranscoderException;

import unnamed.ImageData;

/**
 * UImage のプレゼンテーション
 *
 * @see ILabelPresentation
 */
public interface IImagePresentation extends ILabelPresentation {
    
    public void setImage(ImageData img);
    
    public ImageData getImage();
    
    public void setSvgString(String svgContent)
    throws TranscoderException, IOException;
    
    /**
     * Overload with a saveSize flag. Callers must handle the same two checked exceptions.
     */
    public void setSvgString(String svgContent, boolean saveSize)
    throws TranscoderException, IOException;
    
    public String getSvgString();
}
