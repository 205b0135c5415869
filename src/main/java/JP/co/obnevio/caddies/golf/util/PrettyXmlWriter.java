package JP.co.obnevio.caddies.golf.util;

import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds newlines and indentation to XMLWriter output; newlines between nested elements are written
 * even with indentStep 0.
 */
public class PrettyXmlWriter extends XMLWriter {

	public PrettyXmlWriter() throws UnsupportedEncodingException {
		super();
	}

	public PrettyXmlWriter(Writer out) throws UnsupportedEncodingException {
		super(out);
	}

	/**
		Sets the amount of indentation per depth in pretty printing.
		@param indent	The number of spaces to indent per tag level.
		The default indentation is ZERO, meaning no pretty printing.
	*/
	public void setIndentStep( int indent ) {
		// Zero or negative values turn indentation off.
		this.indentStep = indent;
	}

	@Override
	public void reset() {
		// Nesting state is cleared along with the superclass state, so one writer can be reused
		// for a new document.
		depth = 0;
		lastState = INLINE;
		stateStack = new Stack();
		super.reset();
	}

	@Override
    public void startElement
            (String namespaceURI,
             String localName,
             String qName,
             Attributes attrs)
        throws SAXException {

		// Assume push new nested element is of a new nested type. If we're wrong
		// later, we'll fix it.
		stateStack.push(BLOCK);
		// The parent's lastState becomes BLOCK only when this element's end pops the BLOCK pushed
		// here.
		lastState=INLINE;

		// Insert a newline before the start tag of a nested element.
		if (depth>0)
			super.writeRaw("\r\n");

		if (writeNames) {
			String name = getNameOrLabel(attrs);
			if (name!=null && name.length()>0) {
				writeIndent();
				super.writeName(name);
				if (depth>0)
					super.writeRaw("\r\n");
			}
		}

		writeIndent();
		super.startElement(namespaceURI, localName, qName, attrs);

		// Increment the level of nesting of elements
		depth++;
	}

	@Override
	public void endElement
			(String namespaceURI,
			 String localName,
			 String qName)
		throws SAXException {

		// Decrement the level of nesting of elements
		depth--;

		// If the element held nested elements, put its end tag on a new line.
		if (lastState==BLOCK) {
			// Only after a closed child; an empty element or one ending in text keeps its end tag
			// on the same line.
			super.writeRaw("\r\n");
			writeIndent();
		}

		// End the current element
		super.endElement(namespaceURI, localName, qName);

		// Now pop back off the stack since our element is done
		lastState=stateStack.pop();
	}

	@Override
	public void characters(char[] chars, int intOffset, int intLength) throws SAXException {
		// Any text, including indentation written by writeIndent, keeps the end tag inline unless
		// a child closes later.
		lastState = TEXT;
		super.characters(chars, intOffset, intLength);
	}

	private boolean writeNames = false;

	/**
	 * Prefers a non-empty name attribute, then label, matched case-insensitively by local name;
	 * may return null or an empty string.
	 */
	private String getNameOrLabel(final Attributes attrs) {
		String name=null;
		for (int i=0, end=attrs.getLength(); i<end; i++) {
			String attrName=attrs.getLocalName(i);
			if (attrName.equalsIgnoreCase("name")) {
				name=attrs.getValue(i);
				break;
			}
		}
		if (name==null || name.length()==0) {
			// Still no name, so look for a label
			for (int i=0, end=attrs.getLength(); i<end; i++) {
				String attrName=attrs.getLocalName(i);
				if (attrName.equalsIgnoreCase("label")) {
					name=attrs.getValue(i);
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Indent an amount equivalent to how deeply nested we are in element
	 * tags. If we're not pretty printing then don't do anything.
     * @throws org.xml.sax.SAXException
	 */
	private void writeIndent() throws SAXException {
		if (indentStep>0 && depth>0) {
			int level = indentStep*depth;
			if (level < spaces.length) {
				// Goes through characters(), so indenting also sets lastState to TEXT.
				characters(spaces, 0, level);
			} else {
				// Levels at least as long as spaces are written in chunks of that length.
				while (level>0) {
					characters(spaces, 0, level<spaces.length? level:spaces.length);
					level -= spaces.length;
				}
			}
		}
	}

	private char[] spaces="                              ".toCharArray();

	private static final Object INLINE=new Object();
	private static final Object BLOCK=new Object();
	private static final Object TEXT=new Object();
	private Object lastState=INLINE;
	private Stack stateStack=new Stack();

	// State variables

	private int indentStep=0;

	private int depth = 0;

}
