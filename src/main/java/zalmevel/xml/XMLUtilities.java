/*
 * Lazily creates one shared helper that owns a validating Xerces SAX builder tied to the bundled
 * Grid.xsd, and warms that builder up by parsing a bundled sample grid. It also finds elements by
 * name with a depth-first search from the root, which XMLBuilder uses to read each section.
 * fetchGrids loads many grid files through XMLBuilder.
 */
package zalmevel.xml;

import zalmevel.ZalmeVel;
import zalmevel.core.grid.Grid;
import zalmevel.core.preferences.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is used to establish a link between the grids and their representation.
 * 
 */
public final class XMLUtilities {

	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

	private static XMLUtilities instance;
	private SAXBuilder saxBuilder;
	private String xsd;

	/**
	 * Constructor.
	 */
	private XMLUtilities() {

		// Resolves Grid.xsd next to this class; if it cannot be resolved, the exception is printed
		// and no builder is created, so getSAXBuilder then returns null.
		try {
			URL res;
			String filename = "Grid.xsd";

			res = getClass().getResource(filename);
			xsd = res.toString();
			if (saxBuilder == null) {
				createBuilder();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The method returns the instance of the class.
	 * @return the XMLUtilities instance.
	 */
	public static XMLUtilities instance() {

		// Created on first use; later calls return the same instance and so the same builder.
		if (instance == null) {
			instance = new XMLUtilities();
		}
		return instance;
	}

	/**
	 * The method returns the markup language element in a Document of a specified name.
	 * @param doc Document object.
	 * @param name Element name.
	 * @return <code>Element</code> object or null if pattern is not found.
	 */
	public Element getElement(Document doc, String name) {

		// Returns null for a document without a root; otherwise the first match in depth-first
		// order, which may be the root itself, as for "grid".
		if (doc.hasRootElement()) {
			return getElement(doc.getRootElement(), name);
		}
		return null;
	}
	
	/**
	 * Returns empty text rather than null when no element of that name exists.
	 */
	public String getElementText(Document doc, String name) {
		
		String strRet = "";
		
		Element fooElem = getElement(doc, name);
		if (fooElem != null) {
			strRet = fooElem.getText();
		}
		return strRet;
	}

	/**
	 * The method is used to get a builder for the grids representation.
	 * currently, XERCES parser is an imposed technology.
	 * @return a SAXBuilder object.
	 */
	public SAXBuilder getSAXBuilder() {

		return saxBuilder;
	}

	/**
	 * The method is used for preloading the builder with
	 * the specified parser and XSD Schema definition. The
	 * XSD definition in this case serves for validation purposes.
	 */
	private void createBuilder() {

		// The second argument turns validation on; together with the schema feature and the
		// no-namespace schema location, documents are checked against Grid.xsd.
		saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
		saxBuilder.setFeature("http://apache.org/xml/features/validation/schema", true);
		// reject DOCTYPE declarations so that no external entities are resolved
		saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		saxBuilder.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xsd);
		preLoad();
	}

	public void printDocContent(Document doc) {

		List content = doc.getContent();
		Iterator iter = content.iterator();

		while (iter.hasNext()) {

			Object item = iter.next();
			if (item instanceof Element) {
				printElementContent((Element)item);
			}
		}
	}

	/**
	 * Pre-order search: the element itself is tested first, then each child subtree in document
	 * order, and the first hit ends the search.
	 */
	private Element getElement(Element e, String name) {

		if (e.getName().equals(name)) {
			return e;
		} else {
			if (e.getChildren().size() > 0) {
				Iterator iter = e.getChildren().iterator();
				while (iter.hasNext()) {
					Element item = (Element)iter.next();
					Element retElement = getElement(item, name);
					if (retElement != null) {
						return retElement;
					}
				}
				return null;
			}
			else {
				return null;
			}
		}
	}
	/**
	 * Preloads the builder by parsing a small bundled grid file.
	 */
	private  void preLoad() {

		// The parsed result is discarded; failures are only logged, so construction still finishes
		// with the builder in place.
		URL url;
		File file = null;

		try {
			url = getClass().getResource("grid5x5.xml");
			file = new File(url.getPath());
			saxBuilder.build(url);
		}
		catch (JDOMException ex) {
			ex.printStackTrace();
			logger.severe("File: " + file + "Preloading phase error - JDOMException occured");
		} catch (IOException ex) {
			ex.printStackTrace();
			logger.severe("File: " + file + "Preloading phase error - IOException occured");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.severe("File: " + file + "Preloading phase error - Exception occured");
		}
	}

	private void printAttributes(List list) {

		Iterator iter = list.iterator();

		while (iter.hasNext()) {
			iter.next();
		}
	}

	private void printElementContent(Element e) {

		printAttributes(e.getAttributes());

		if (e.getChildren().size() > 0) {
			List children = e.getChildren();
			Iterator iter = children.iterator();
			while (iter.hasNext()) {

				Object item = iter.next();

				if (item instanceof Element) {
					printElementContent((Element)item);
				}
			}
		}
	}
	
	/*
	 * Parse the specified grid files and collect the grids that could be read.
	 */
	public static List<Grid> fetchGrids(File[] files) {
		
		// A null array gives an empty list. A file that fails to load is printed and skipped; each
		// loaded grid records its absolute path and is added to the recently used files after
		// being listed.
		List<Grid> gridList = new ArrayList<Grid>();
		if (files == null) {
			return gridList;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				Grid newGrid = XMLBuilder.xmlToGrid(file);
				newGrid.setFilename(file.getAbsolutePath());
				gridList.add(newGrid);
				UserPreferences.instance().addLRUFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gridList;
	}
}
