/*
 * Static helpers that use Batik on SVG held as text. They parse a string into a DOM document and
 * build its rendering tree so that geometry can be read. They also read the root width and height
 * as plain numbers, draw the document into an ARGB image and write the DOM back out as text. The
 * methods share no state. A usual sequence is createDocument, then initializeDocument before any
 * value that needs layout, then toImage or serializeDocument.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * SVG 文書の読み込み、大きさの取得、画像への描画、文字列への書き出し。
 */
public class SvgUtilities {

	private SvgUtilities() {
	}

	/**
	 * SVG の文字列から文書を作ります。
	 */
	public static SVGDocument createDocument(String svg) throws IOException {
		// Uses the XML parser class named in Batik's resource descriptor. The document is created
		// with no URI.
		SAXSVGDocumentFactory factory =
				new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		return (SVGDocument) factory.createDocument(null, new StringReader(svg));
	}

	/**
	 * 文書の CSS とレイアウトを組み立て、幾何情報を読める状態にします。dynamic なら文書の変更を
	 * 描画に反映できる形で組み立てます。
	 */
	public static void initializeDocument(SVGDocument doc, boolean dynamic) {
		// Neither the bridge context nor the graphics tree built from it is kept. The build is
		// done only for what it attaches to the document.
		BridgeContext ctx = new BridgeContext(new UserAgentAdapter());
		ctx.setDynamic(dynamic);
		new GVTBuilder().build(ctx, doc);
	}

	/**
	 * ルート要素の width（単位なしか px）。無いか数でなければ null。
	 */
	public static Double getWidth(SVGDocument doc) {
		return length(doc.getDocumentElement(), "width");
	}

	/**
	 * ルート要素の height（単位なしか px）。無いか数でなければ null。
	 */
	public static Double getHeight(SVGDocument doc) {
		return length(doc.getDocumentElement(), "height");
	}

	/**
	 * Accepts a plain number or one ending in px, so " 120.5px " gives 120.5. Values such as
	 * "10em" or "50%" fail to parse and give null, and so does a value that is blank or only "px".
	 */
	private static Double length(Element root, String attr) {
		String v = root.getAttribute(attr);
		if (v == null) {
			return null;
		}
		v = v.trim();
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2).trim();
		}
		if (v.length() == 0) {
			return null;
		}
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 文書を width × height の画像に描きます。
	 */
	public static BufferedImage toImage(SVGDocument doc, int width, int height)
			throws TranscoderException {
		// The transcoder hands its image to writeImage instead of returning it, so this
		// one-element array carries it out of the anonymous subclass.
		final BufferedImage[] result = new BufferedImage[1];
		ImageTranscoder t = new ImageTranscoder() {
			@Override
			public BufferedImage createImage(int w, int h) {
				return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			}

			@Override
			public void writeImage(BufferedImage img, TranscoderOutput out) {
				result[0] = img;
			}
		};
		// Both hints are set, so the output image is width by height pixels.
		t.addTranscodingHint(ImageTranscoder.KEY_WIDTH, Float.valueOf(width));
		t.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, Float.valueOf(height));
		// The output is null because writeImage never reads it. result[0] stays null only if the
		// transcoder never reaches writeImage.
		t.transcode(new TranscoderInput(doc), null);
		return result[0];
	}

	/**
	 * 文書を SVG の文字列にします。
	 */
	public static String serializeDocument(SVGDocument doc) throws IOException {
		StringWriter w = new StringWriter();
		DOMUtilities.writeDocument(doc, w);
		return w.toString();
	}
}
