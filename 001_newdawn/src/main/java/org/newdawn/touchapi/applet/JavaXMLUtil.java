package org.newdawn.touchapi.applet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML util built on the standard W3C DOM parser
 * 
 *
 */
public class JavaXMLUtil extends XMLUtil {

	/**
	 * @see org.newdawn.touchapi.xml.XMLUtil#parseImpl(java.io.InputStream)
	 */
	public XMLElement parseImpl(InputStream in) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String contents = "";
			String line;
		
			// readLine drops line terminators, so each line is joined back with one
			while ((line = reader.readLine()) != null) {
				contents = contents+line+"\n";
			}
			in.close();
			
			return parseImpl(contents);
		} catch (Throwable e) {
			// Any failure, including one from the string parse, is rethrown as an IOException with
			// the cause attached.
			IOException x = new IOException("Failed to parse XML:");
			x.initCause(e);
			throw x;
		}
	}
	
	/**
	 * Convert W3C element to XMLElement
	 * 
	 * @param parent The parent of the node being wrapped
	 * @param element The element being converted
	 * @return The equivalent XML element
	 */
	private static XMLElement wrap(XMLElement parent, Element element) {
		XMLElement ret = new XMLElement(parent, element.getNodeName());
		NamedNodeMap attrs = element.getAttributes();
		for (int i=0;i<attrs.getLength();i++) {
			Node node = attrs.item(i);
			ret.addAttribute(node.getNodeName(), node.getNodeValue());
		}
		
		NodeList list = element.getChildNodes();
		// Recursion depth equals element nesting depth, and each child is given the new wrapper as
		// its parent.
		for (int i=0;i<list.getLength();i++) {
			Node node = list.item(i);
			
			if (node instanceof Element) {
				// only element children are wrapped, text nodes are skipped
				ret.addChild(wrap(ret, (Element) node));
			}
		}
		
		return ret;
	}
	
	/**
	 * @see org.newdawn.touchapi.xml.XMLUtil#parseImpl(java.lang.String)
	 */
	@Override
	public XMLElement parseImpl(String contents) throws IOException {
		DocumentBuilder builder = null;
		if (builder == null) {
			try {
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// never resolve external entities or DTDs
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
			} catch (ParserConfigurationException e) {
				IOException fail = new IOException("Failed to parse XML");
				fail.initCause(e);
				throw fail;
			}
		}
		
		try {
			// The string is re-encoded with the platform default charset before the parser reads
			// the bytes.
			Document doc = builder.parse(new ByteArrayInputStream(contents.getBytes()));
			Element element = doc.getDocumentElement();
			
			// The root element is wrapped with a null parent.
			return wrap(null, element);
		} catch (SAXException e) {
			// The message carries the whole document text.
			IOException fail = new IOException("Failed to parse XML: "+contents);
			fail.initCause(e);
			throw fail;
		}
	}
}
