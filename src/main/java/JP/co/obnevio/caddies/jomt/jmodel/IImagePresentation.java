/*
 * Declares a label presentation that holds image content, which can also be set from an SVG string
 * with an option to convert it to PNG. Both SVG setters may throw Batik's TranscoderException or
 * an IOException.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.IOException;

import org.apache.batik.transcoder.TranscoderException;

import unnamed.ImageContent;

public interface IImagePresentation extends ILabelPresentation {

	public void setImage(ImageContent image);

	public ImageContent getImage();

	public void setSvgString(String svgString) throws TranscoderException, IOException;

	public void setSvgString(String svgString, boolean convertToPng) throws TranscoderException, IOException;

	public String getSvgString();

}
