package org.newdawn.touchapi.applet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
import org.xml.sax.SAXException;

/**
 * A basic XML parser layer on top of JAXP
 */
public class JavaXMLUtil extends XMLUtil {
	/**
	 * Parse XML content into a document
	 * 
	 * @param in The stream providing the XML
	 * @return The document wrapper created from the stream
	 * @throws IOException Indicates a failure to read the stream
	 */
	public XMLElement parseImpl(InputStream in) throws IOException {
		// The whole stream is read into a string first. Any failure, including one from parsing
		// that string, is rethrown as an IOException with the cause attached. The caller's stream
		// is closed either way.
		try {
		    BufferedReader r = new BufferedReader(new InputStreamReader(in));
		    String msg = "";
		    
		    while (true) {
			    String line = r.readLine();
			    if (line == null) {
			    	break;
			    }
			    
			    // readLine drops line terminators, so each line is ended again
			    msg += line + "\n";
		    }
		    
		    return parseImpl(msg);
		} catch (Throwable e) {
			IOException x = new IOException("Failed to parse XML:");
			x.initCause(e);
			
			throw x;
		} finally {
			in.close();
		}
	}

	/**
	 * Wrap an element found in the tree into the simpler tree structure
	 * used by this utility.
	 * 
	 * @param parent The parent to associate with the wrapping element
	 * @param element The element in the original parsed document
	 * @return The simpler wrapped tree structure
	 */
	private static XMLElement wrap(XMLElement parent, Element element) {
		// Attributes are copied in the order the DOM lists them. Of the child nodes only elements
		// are kept; text, comments and processing instructions are dropped.
		XMLElement ret = new XMLElement(parent, element.getNodeName());
		
		NamedNodeMap attrs = element.getAttributes();
		for (int i=0;i<attrs.getLength();i++) {
			Node node = attrs.item(i);
			ret.addAttribute(node.getNodeName(), node.getNodeValue());
		}
		
		NodeList list = element.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				// Recursion depth equals the element nesting depth of the document.
				ret.addChild(wrap(ret, (Element) node));
			}
		}
		
		return ret;
	}
	
	/**
	 * Parse XML content into a document
	 * 
	 * @param src The XML content
	 * @return The document wrapper created from the XML
	 * @throws IOException Indicates a failure to read the content
	 */
	public XMLElement parseImpl(String src) throws IOException {
		// A new factory and builder are created on every call.
		DocumentBuilder builder = null;
		
		if (builder == null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Entity references stay as reference nodes. Since only elements are wrapped,
				// their content does not appear in the result.
				factory.setExpandEntityReferences(false);
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				IOException fail = new IOException("Failed to parse XML");
				fail.initCause(e);
				
				throw fail;
			}
		}
		
		try {
			// The string is encoded with the platform default charset, which the stream method
			// also used to decode it. The parser then reads these bytes against any encoding in
			// the XML declaration.
			Document doc = builder.parse(new ByteArrayInputStream(src.getBytes()));
			Element element = doc.getDocumentElement();
			
			// The root element is wrapped with no parent.
			return wrap(null, element);
		} catch (SAXException e) {
			IOException fail = new IOException("Failed to parse XML");
			fail.initCause(e);
			
			throw fail;
		}
	}
}
