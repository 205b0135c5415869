/*
 * Writes the model of a project store as an indented XMI 1.1 document, starting from the root
 * model and recursing through features and owned elements. writeElement and writeChildren call
 * each other. Each element opens a UML:kind tag, writes its classifier features and namespace
 * members inside wrapper tags, and then closes the tag. The static written set is created by
 * prepare and dropped by cleanup, and it is shared across all export calls made in between.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.PrettyXmlWriter;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * プロジェクトのモデルを XMI 1.1 で書き出す。要素ごとに UML:種類 の要素 (xmi.id と name) を書き、
 * 名前空間の要素は UML:Namespace.ownedElement に、分類子の属性・操作は UML:Classifier.feature に入れる。
 * {@link #prepare()} と {@link #cleanup()} の間で使う。
 */
public class XmiExporter {

    /** 書き出した要素の ID。同じ要素を二度書かない */
    private static Set written;

    private XmiExporter() {
    }

    /** 書き出しを始める。 */
    public static synchronized void prepare() {
        // A fresh set on each prepare means IDs written in an earlier session do not suppress
        // elements in the next one.
        written = new HashSet();
    }

    /** 書き出しを終える。 */
    public static synchronized void cleanup() {
        // After cleanup, writeElement no longer checks IDs, so an element reached twice is written
        // twice.
        written = null;
    }

    /**
     * @param doc 書き出すプロジェクトのストア
     * @param out 書き出し先
     */
    public static synchronized void export(JomtEntityStore doc, Writer out) throws IOException, SAXException {
        PrettyXmlWriter xml = new PrettyXmlWriter(out);
        xml.setIndentStep(2);
        xml.startDocument();
        AttributesImpl attrs = new AttributesImpl();
        // The root XMI element carries the version and the UML namespace declaration; XMI.content
        // wraps the model.
        attrs.addAttribute("", "xmi.version", "xmi.version", "CDATA", "1.1");
        attrs.addAttribute("", "xmlns:UML", "xmlns:UML", "CDATA", "org.omg.xmi.namespace.UML");
        xml.startElement("", "XMI", "XMI", attrs);
        xml.startElement("", "XMI.content", "XMI.content", new AttributesImpl());
        writeElement(xml, ModelUtil.getModel(doc));
        xml.endElement("", "XMI.content", "XMI.content");
        xml.endElement("", "XMI", "XMI");
        xml.endDocument();
        // Flushes so that the caller's writer holds the whole document when export returns.
        out.flush();
    }

    private static void writeElement(PrettyXmlWriter xml, UModelElement element) throws SAXException {
        // add returns false for an ID already in the set, so a repeated element is skipped
        // entirely, together with its children.
        if (written != null && !written.add(element.getId())) {
            return;
        }
        // Tag name example: a class named UClassImp becomes Class, giving UML:Class; the leading U
        // is dropped only when an upper-case letter follows it.
        String kind = element.getClass().getSimpleName().replaceFirst("^U(?=[A-Z])", "").replaceFirst("Imp$", "");
        String tag = "UML:" + kind;
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "xmi.id", "xmi.id", "CDATA", element.getId());
        // A null name is written as an empty name attribute.
        attrs.addAttribute("", "name", "name", "CDATA", element.getNameString() == null ? "" : element.getNameString());
        xml.startElement("", tag, tag, attrs);
        if (element instanceof UClassifier) {
            writeChildren(xml, "UML:Classifier.feature", ((UClassifier) element).getFeatures().iterator());
        }
        if (element instanceof UNamespace) {
            writeChildren(xml, "UML:Namespace.ownedElement", ((UNamespace) element).getAllOwnedElements().iterator());
        }
        xml.endElement("", tag, tag);
    }

    private static void writeChildren(PrettyXmlWriter xml, String tag, Iterator children) throws SAXException {
        // No wrapper tag is written when the element has no children of that kind.
        if (!children.hasNext()) {
            return;
        }
        xml.startElement("", tag, tag, new AttributesImpl());
        while (children.hasNext()) {
            writeElement(xml, (UModelElement) children.next());
        }
        xml.endElement("", tag, tag);
    }
}
