/*
 * Writes SAX events as XML text to a Writer and still passes each event on to the parent filter
 * through super. startDocument writes the UTF-8 declaration followed by CRLF, and each element,
 * text or instruction event writes its markup at once. endDocument appends a CRLF and flushes.
 * Text and attribute values go through escape, while ignorable whitespace and processing
 * instructions are written exactly as given.
 */
package JP.co.obnevio.caddies.golf.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * SAX のイベントを XML の文字列として書き出す. 文字データと属性値は実体参照に置き換える.
 */
public class XMLWriter extends XMLFilterImpl {

	private Writer output;

	/**
	 * 標準出力 (UTF-8) に書く.
	 */
	public XMLWriter() throws UnsupportedEncodingException {
		// System.out is wrapped in a UTF-8 writer so that the bytes match the encoding named in
		// the declaration.
		this(new OutputStreamWriter(System.out, "UTF-8"));
	}

	public XMLWriter(Writer out) throws UnsupportedEncodingException {
		setOutput(out);
	}

	/**
	 * 書き出し先を設定する.
	 */
	public void setOutput(Writer out) {
		this.output = out;
	}

	/**
	 * 新しい文書を書くために状態を初期化する.
	 */
	public void reset() {
	}

	/**
	 * 書き出し先をフラッシュする.
	 */
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public void startDocument() throws SAXException {
		reset();
		writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		writeRaw("\r\n");
		super.endDocument();
		try {
			// Flushing at the end pushes the whole document out of the Writer's buffer. An
			// IOException is wrapped because these SAX methods may only throw SAXException.
			flush();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		StringBuilder buf = new StringBuilder();
		// The qualified name is used when it is present, and the local name otherwise.
		buf.append('<').append(elementName(localName, qName));
		if (atts != null) {
			for (int i = 0; i < atts.getLength(); i++) {
				buf.append(' ').append(elementName(atts.getLocalName(i), atts.getQName(i)));
				buf.append("=\"");
				// Attribute values also escape double quotes, because they are written inside
				// double quotes.
				escape(buf, atts.getValue(i), true);
				buf.append('"');
			}
		}
		buf.append('>');
		writeRaw(buf.toString());
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		writeRaw("</" + elementName(localName, qName) + ">");
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		StringBuilder buf = new StringBuilder(length);
		// Character data passes false, so a '"' in text is written literally, while &, < and > are
		// still replaced.
		escape(buf, new String(ch, start, length), false);
		writeRaw(buf.toString());
		super.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		writeRaw(new String(ch, start, length));
		super.ignorableWhitespace(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		writeRaw("<?" + target + (data != null && data.length() > 0 ? " " + data : "") + "?>");
		super.processingInstruction(target, data);
	}

	/**
	 * 名前を注釈 (コメント) として書く.
	 */
	protected void writeName(String name) throws SAXException {
		// For example, the name 'a--b' is written as <!-- a- -b -->.
		writeRaw("<!-- " + name.replace("--", "- -") + " -->");
	}

	/**
	 * 文字列をそのまま書く.
	 */
	protected void writeRaw(String text) throws SAXException {
		try {
			output.write(text);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	private static String elementName(String localName, String qName) {
		// Falls back to localName when qName is null or empty.
		return qName != null && qName.length() > 0 ? qName : localName;
	}

	/**
	 * Only &, <, > and, inside attributes, the double quote are replaced. Apostrophes and control
	 * characters are copied as they are.
	 */
	private static void escape(StringBuilder buf, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append(attribute ? "&quot;" : "\"");
				break;
			default:
				buf.append(c);
			}
		}
	}
}
