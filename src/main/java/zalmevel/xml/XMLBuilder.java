/*
 * Converts repertory grids to and from XML documents and files. Saving builds a JDOM document
 * through the nested builder, which fills the header, elements, constructs, ratings and images
 * sections, and then writes it pretty-printed. Loading parses with the shared validating builder
 * from XMLUtilities. It then reads the header, images, elements, constructs and ratings in that
 * order. Images must be decoded into the static map before elements look them up, and the rating
 * matrix is sized from the element and construct counts read before it. Image pixels travel as
 * Base64 text of big-endian ARGB ints.
 */
package zalmevel.xml;

import Jama.Matrix;

import zalmevel.UI;
import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.OrdinalRating;
import zalmevel.core.grid.RealRating;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.xerces.impl.dv.util.Base64;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class XMLBuilder {
	
	/**
	 * Builds a complete document from one grid in its constructor; each section element is created
	 * empty first and filled by the build methods before being attached to the root.
	 */
	private static class GridDocumentBuilder {
		
		private Document 	doc;
		private Element		root;
		private Element 	elements;
		private Element 	constructs;
		private Element		header;
		private Element		images;
		private Element		ratings;
		
		/**
		 * Creates the root and the five empty section containers; only the public constructor
		 * calls it, before any build method runs, since those methods add children to these
		 * fields.
		 */
		private GridDocumentBuilder() {
			
			doc = new Document();
			root = new Element("grid");
			root.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
			root.addNamespaceDeclaration(Namespace.getNamespace("noNameSpaceLocation", "Grid.xsd"));
			header = new Element("header");
			elements = new Element("elements");
			constructs = new Element("constructs");
			ratings = new Element("ratings");
			images = new Element("images");
		}
		
		public GridDocumentBuilder(Grid grid) {
			
			this();			
			setGridId(grid.getId());
			buildHeader(grid);
			buildElements(grid);
			buildConstructs(grid);
			buildRatings(grid);
			// Attachment order fixes document order; lookups by name search depth-first from the
			// root, so the header comment must come before the elements comment to be the one
			// found when reading.
			root.addContent(header);
			root.addContent(elements);
			root.addContent(constructs);
			root.addContent(ratings);
			root.addContent(images);
	        doc.setRootElement(root);
		}
		
		/**
		 * Writes one construct entry per grid construct with two poles and an optional comment.
		 * The id is the 1-based list position: after next() returns the first construct,
		 * nextIndex() is 1, matching the con_id values written by buildRatings.
		 */
		private void buildConstructs(Grid grid) {
			
			List list = grid.getConstructs();
			ListIterator iter = list.listIterator();
			while (iter.hasNext()) {
				Construct c = (Construct)iter.next();
				Element cDoc = new Element("construct");
				cDoc.setAttribute("id", String.valueOf(iter.nextIndex()));
				cDoc.setAttribute("weight", String.valueOf(c.getWeight()));
				Element left = new Element("pole");
				Element right = new Element("pole");
				left.setAttribute("type", c.getPole1().getType());
				left.setText(c.getPole1().getValue());
				right.setAttribute("type", c.getPole2().getType());
				right.setText(c.getPole2().getValue());
				cDoc.addContent(left);
				cDoc.addContent(right);
				// The comment child is omitted when empty; the reader picks it up only when a
				// construct has exactly three children.
				if (c.getComment().length() > 0) {
					Element comment = new Element("comment");
					comment.setText(c.getComment());
					cDoc.addContent(comment);
				}
				constructs.addContent(cDoc);
			}			
		}
		
		/**
		 * Writes one element entry per grid element and, for elements carrying an image, a
		 * matching image entry linked through a running imgid counter starting at 0, so the first
		 * and second images get ids 0 and 1 whatever the element positions.
		 */
		private void buildElements(Grid grid) {
			
			List list = grid.getElements();
			int imgId = 0;
			ListIterator iter = list.listIterator();
			while (iter.hasNext()) {
				zalmevel.core.grid.Element e = (zalmevel.core.grid.Element)iter.next();
				Element eDoc = new Element("element");
				eDoc.setAttribute("id", String.valueOf(e.getId()));
				if (e.getElementClass() != null) {
					eDoc.setAttribute("class", e.getElementClass());
				}
				if (e.getRole() != null) {
					eDoc.setAttribute("role", e.getRole());
				}	
				if (e.getImage() != null) {
					String id = String.valueOf(imgId++);
					eDoc.setAttribute("imgid", id);
					Element img = new Element("image");
					img.setAttribute("id", id);
					try {
					Image image = e.getImage();
					// The width and height attributes come from this helper, while the pixel
					// buffer is sized from the image's own getWidth and getHeight; the reader
					// rebuilds the image from the attributes, so the two must agree.
					Dimension dim = zalmevel.tools.Toolkit.getImageDimension(image);

					img.setAttribute("width", String.valueOf(dim.width));
					img.setAttribute("height", String.valueOf(dim.height));

					int h = image.getHeight(null);
					int w = image.getWidth(null);
					// One int per pixel in default ARGB form; a 3x2 image gives 6 ints and so 24
					// bytes before Base64.
					int[] data = new int[w * h];
					PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, data, 0, w);
					// When grabbing does not complete, the image entry is still added but carries
					// no text.
					if (grabber.grabPixels()) {
						byte[] bytes = toByteArray(data);
						String base64 = Base64.encode(bytes);
						img.setText(base64);
					
						}
					} catch (Exception ex) {
						// Any failure while reading pixels leaves an image entry with empty text,
						// so the element keeps its imgid.
						ex.printStackTrace();
						img.setText("");
					}

					images.addContent(img);
		
				}
				eDoc.setText(e.getValue());
				elements.addContent(eDoc);
			}
			// The elements-level comment is written only when non-empty, after all element
			// entries.
			if (grid.getCommentElements().length() > 0) {
				Element commentElements = new Element("comment");
				commentElements.setText(grid.getCommentElements());
				elements.addContent(commentElements);
			}
		}
		
		/**
		 * Writes topic, name, interviewer, date and comment in that order; each always gets text,
		 * even when the grid value is empty.
		 */
		private void buildHeader(Grid grid) {
			
			Element topic = new Element("topic");
			Element name = new Element("name");
			Element interviewer = new Element("interviewer");
			Element date = new Element("date");
			Element headerComment = new Element("comment");

			topic.setText(grid.getTopic());
			header.addContent(topic);
			name.setText(grid.getClientName());
			header.addContent(name);

			interviewer = new Element("interviewer");
	        interviewer.setText(grid.getInterviewer());
	        header.addContent(interviewer);
	            
	        date = new Element("date");
	        date.setText(grid.getDate());
	        header.addContent(date);
	            
	        headerComment = new Element("comment");
	        headerComment.setText(grid.getComment());
	        header.addContent(headerComment);
		}
		
		/**
		 * Always labels the scale ordinal. Matrix rows are constructs and columns are elements,
		 * written as 1-based con_id and ele_id. Each value is cast to int, so 3.7 is stored as 3
		 * and -2.5 as -2.
		 */
		private void buildRatings(Grid grid) {
			
			ratings.setAttribute(new Attribute("scale", "ordinal"));
			ratings.setAttribute(new Attribute("min", grid.getMinRating()));
			ratings.setAttribute(new Attribute("max",  grid.getMaxRating()));

			 Matrix m = grid.getMatrix();
			 for (int i = 0; i < m.getRowDimension(); i++) {
				 for (int j = 0; j < m.getColumnDimension(); j++) {
					 int value = (int)m.get(i, j);
					 Element r = new Element("rating");
					 r.setAttribute("ele_id", String.valueOf(j+1));
					 r.setAttribute("con_id", String.valueOf(i+1));
					 r.setText(String.valueOf(value));
					 ratings.addContent(r);
				 }				
			}	
		}
					
		public Document getDocument() {
			return doc;
		}

		/**
		 * Stores the numeric grid id as the root's id attribute; the reader falls back to -1 when
		 * the attribute is absent.
		 */
		private void setGridId(long idInt) {

			String id = String.valueOf(idInt);
			String idString = "id";
			Attribute rootIdAttribute = new Attribute(idString, id);
			root.setAttribute(rootIdAttribute);
		}
	}

	/**
	 * Holds images decoded by the current load, keyed by their id text; shared by all calls and
	 * cleared at the start of each load, so an imgid resolves only against images of the same
	 * document.
	 */
	private final static HashMap<String, Image> images;
	
	static {
		images = new HashMap<String, Image>();
	}
	
	/**
	 * Returns null for a null document or one without a root. Any failure in the reading steps,
	 * including an unsupported scale, is rethrown as InvalidXMLException carrying the original
	 * localized message.
	 */
	public static StandardGrid docToGrid(Document doc) throws InvalidXMLException {
		
		StandardGrid g = new StandardGrid();
		if (doc != null && doc.hasRootElement()) {			
			try {
				setHeaderValues(doc, g);
				// Images are decoded before elements, which look them up by imgid; ratings come
				// last because the matrix is sized from the construct and element counts.
				setImages(doc);
				setElements(doc, g);
				setConstructs(doc, g);
				setRatings(doc, g);
			} catch (Exception ex) {
				ex.printStackTrace();
				g = null;
				throw new InvalidXMLException(ex.getLocalizedMessage());
			}
		} else {
			return null;
		}
		return g;
	}

	/**
	 * Returns null for a null grid; otherwise builds a fresh document on every call.
	 */
	public static Document gridToDoc(Grid grid) {
		
		if (grid == null) {
			return null;
		}
		GridDocumentBuilder builder = new GridDocumentBuilder(grid);
		return builder.getDocument();
	}
	
	/**
	 * Checks demo mode here and again in the String overload, then delegates with the absolute
	 * path.
	 */
	public static String gridToXml(Grid grid, File file) throws UnstorableGridException {
		
		if (Infrastructure.instance().isDemo()) {
			throw new IsDemoException(null);
		} else {		
			return gridToXml(grid, file.getAbsolutePath());
		}
	}
	
	/**
	 * Rejects demo mode, a null or empty grid and an empty name, in that order, before touching
	 * the file. Returns the name actually written, which gains ".xml" when missing.
	 */
	public static String gridToXml(Grid grid, String filename) throws UnstorableGridException {
		
		if (Infrastructure.instance().isDemo()) {
			throw new IsDemoException(null);
		}
		
		if (grid == null || grid.isEmpty()) {
			throw new UnstorableGridException(Messages.getString("XMLHandler.GridEmpty"));
		}
		if (filename.length() == 0) {
			throw new UnstorableGridException(Messages.getString("XMLHandler.InvalidFilename"));
		}

		filename = getXmlExtensionFileName(filename);
		// The date is stamped on the grid before the document is built, so the file records the
		// save time; it stays on the grid even if writing fails.
		grid.setDate(new Date().toString());
		Document doc = gridToDoc(grid);
		// The grid is told of the save on the next line only after this write returns, since the
		// write throws on I/O failure.
		documentToXml(doc, filename);
		((StandardGrid)grid).notifyOfSave();
		return filename;
	}
	
	/**
	 * A null, non-regular or unreadable file is rejected up front. A null document from parsing,
	 * which follows an I/O failure already shown in a dialog, is reported as unsupported.
	 */
	public static StandardGrid xmlToGrid(File file) throws InvalidXMLException, FileNotReadableException {

		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotReadableException(file, Messages.getString("XMLHandler.FileNotReadable"));
		}
		Document doc = xmlToDocument(file);
		if (doc == null) {
			throw new InvalidXMLException(Messages.getString("XMLHandler.Unsupported"));
		} else {
			StandardGrid grid = docToGrid(doc);
			return grid;
		}
	}
	
	/**
	 * Writes the document pretty-printed to the path, replacing any existing file; I/O failures
	 * become UnstorableGridException, and the stream is closed in every case.
	 */
	private static void documentToXml(Document doc, String path) throws UnstorableGridException {
			
		Format format = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(format);
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(path));
			outputter.output(doc, stream);
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UnstorableGridException(e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch(IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
				
	/**
	 * Each rating child carries 1-based con_id and ele_id; con_id "2" and ele_id "3" go to row 1,
	 * column 2. RealRating parses the texts against the min and max strings.
	 */
	private static void fetchIntervalRatings(Matrix m, Element root, String min, String max) {
			
		if (root.getChildren().size() > 0) {
			Iterator iter = root.getChildren().iterator();
			while(iter.hasNext()) {
				Element item = (Element)iter.next();
				RealRating rating = new RealRating(item.getAttributeValue("con_id"), item.getAttributeValue("ele_id"), item.getText(), min, max);
				m.set(rating.getConstructId()-1, rating.getElementId()-1, rating.getValue());
			}
		}
	}
	
	/**
	 * Same placement as the interval case, with values parsed as OrdinalRating.
	 */
	private static void fetchOrdinalRatings(Matrix m, Element root, String min, String max) {
		
		if (root.getChildren().size() > 0) {
			Iterator iter = root.getChildren().iterator();
			while(iter.hasNext()) {
				Element item = (Element)iter.next();
				OrdinalRating rating = new OrdinalRating(item.getAttributeValue("con_id"), item.getAttributeValue("ele_id"), item.getText(), min, max);
				m.set(rating.getConstructId()-1, rating.getElementId()-1, rating.getValue());
			}
		}
	}
		
	/**
	 * The check is case-sensitive: "grid" becomes "grid.xml", and "grid.XML" becomes
	 * "grid.XML.xml".
	 */
	private static String getXmlExtensionFileName(String fileName) {
		
		if (!fileName.endsWith(".xml")) {
			return fileName + ".xml";
		} else {
			return fileName;
		}
	}
	
	/**
	 * Replaces the grid's constructs with those read from the first constructs element found; the
	 * first two pole children are taken as left and right.
	 */
	private static void setConstructs(Document doc, Grid g) throws Exception {
		
		Element c = XMLUtilities.instance().getElement(doc, "constructs");
		g.setConstructs(new ArrayList<Construct>());
		if (c.getChildren().size() > 0) {
			Iterator iter = c.getChildren().iterator();
			while(iter.hasNext()) {
				Element item = (Element)iter.next();
				Element pole1 = (Element)item.getChildren("pole").get(0);
				Element pole2 = (Element)item.getChildren("pole").get(1);

				String id = item.getAttributeValue("id");
				// Weight defaults to 0 when the attribute is missing or not an integer.
				int weight = 0;
				if (item.getAttributeValue("weight") != null) {
					try {
						weight = Integer.valueOf(item.getAttributeValue("weight"));						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}					
				}
				Construct cons = new Construct(id, weight, pole1.getAttributeValue("type"), pole1.getText(), 
					pole2.getAttributeValue("type"), pole2.getText());
				
				// A comment is read only when the construct has exactly three children, the shape
				// the writer emits for poles plus comment.
				if (item.getChildren().size() == 3) {
					cons.setComment(item.getChildText("comment"));
				}
				g.getConstructs().add(cons);				
			}
		}
	}
	
	/**
	 * Replaces the grid's elements; only children named element become elements, so the trailing
	 * comment child is skipped in the loop and read separately below. An imgid missing from the
	 * image map gives the element a null image.
	 */
	private static void setElements(Document doc, Grid g) throws Exception {
		
		Element e = XMLUtilities.instance().getElement(doc, "elements");
		g.setElements(new ArrayList<zalmevel.core.grid.Element>());
		if (e.getChildren().size() > 0) {
			Iterator iter = e.getChildren().iterator();
			while(iter.hasNext()) {
				Element item = (Element)iter.next();
				if (item.getName().equals("element")) {
					String role = item.getAttributeValue("role");
					String id = item.getAttributeValue("id");
					String eclass = item.getAttributeValue("class");
					String value = item.getText();
					String imgid = item.getAttributeValue("imgid");
					zalmevel.core.grid.Element elem = null;
					elem = new zalmevel.core.grid.Element(id, eclass, role, value);
					if (imgid != null) {
						setImage(imgid, elem);
					}
					g.getElements().add(elem);
				}
			}
		}
		String comment = e.getChildText("comment");
		if (comment != null) {
			g.setCommentElements(comment);
		}
	}
	
	/**
	 * Decodes every image entry into the shared map: Base64 text becomes bytes, four per pixel,
	 * then ARGB ints laid out row by row with the stored width as scan length.
	 */
	private static void setImages(Document doc) {
		
		Image image = null;
		// Cleared first so images from a previous load cannot satisfy this document's imgids.
		images.clear();
		Element e = XMLUtilities.instance().getElement(doc, "images");
		if (e != null) {
			// images exists
			List<Element> childs = e.getChildren();
			for (Element eimage: childs) {
				String id = eimage.getAttribute("id").getValue();
				String base64 = eimage.getText();
				byte[] bytes = Base64.decode(base64);
				int[] data = toIntArray(bytes);
				int w = Integer.valueOf(eimage.getAttribute("width").getValue());
				int h = Integer.valueOf(eimage.getAttribute("height").getValue());
				Dimension dim = new Dimension(w, h);
				image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(dim.width, dim.height, data, 0, dim.width));
				images.put(id, image);
			}
		}
	}
	
	private static void setImage(String imgid, zalmevel.core.grid.Element e) {
		
		Image image = images.get(imgid);
		e.setImage(image);
	}
	
	/**
	 * Inverse of toByteArray: expects a length that is a multiple of four and reads one big-endian
	 * int per four bytes, so bytes 00 00 01 02 yield 258.
	 */
	private static int[] toIntArray(byte[] bytes) {

		int[] ints = new int[bytes.length / 4];
		int i = 0;
		for(int offset = 0; offset < bytes.length; offset += 4) {
		  byte[] bi = new byte[4];
		  bi[0] = bytes[offset];
		  bi[1] = bytes[offset+1];
		  bi[2] = bytes[offset+2];
		  bi[3] = bytes[offset+3];
		  ints[i++] = asInt(bi);		  
		}
		return ints;
	}

	/**
	 * Each int becomes four big-endian bytes, so 258 becomes 00 00 01 02 and -1 becomes FF FF FF
	 * FF.
	 */
	private static byte[] toByteArray(int[] ints) {

		byte[] bytes = new byte[ints.length * 4];
		byte[] bi;
		int offset = 0;
		for (int i: ints) {
			bi = asBytes(i);
			bytes[offset] = bi[0];
			bytes[offset+1] = bi[1];
			bytes[offset+2] = bi[2];
			bytes[offset+3] = bi[3];
			offset += 4;
		}
		return bytes;
	}
	
	/**
	 * Masking each byte with 0xff stops sign extension; without it byte FF would spread ones into
	 * the higher bits.
	 */
	private static int asInt(byte[] array) {

	  return (array[3] & 0xff) << 0 | (array[2] & 0xff) << 8 | (array[1] & 0xff) << 16 | (array[0] & 0xff) << 24;
	}
	
	private static byte[] asBytes(int i) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.BIG_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
		b.putInt(i);
		return b.array();
	}

	/**
	 * Reads header fields by name lookups from the root. Interviewer and date default to empty
	 * text when absent. The comment lookup takes the first comment found depth-first, which is the
	 * header's because the header precedes the other sections.
	 */
	private static void setHeaderValues(Document doc, Grid g) throws Exception {
		try {
			// root id
			Attribute id = XMLUtilities.instance().getElement(doc, "grid").getAttribute("id");
			String idRead = id == null?"-1":id.getValue();
			// A non-numeric id is printed and skipped; the other header fields are still read.
			try {
				g.setId(Long.parseLong(idRead));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// topic
			String topicRead = XMLUtilities.instance().getElement(doc, "topic").getText();			
			g.setTopic(topicRead);
			// client name
			String nameRead = XMLUtilities.instance().getElement(doc, "name").getText();
			g.setClientName(nameRead);
			// interviewer name
			Element intervr = XMLUtilities.instance().getElement(doc, "interviewer");
			String interviewerRead = intervr == null ? "" : intervr.getText();
			g.setInterviewer(interviewerRead);
			// date
			Element date = XMLUtilities.instance().getElement(doc, "date");
			String dateRead = date == null ? "" : date.getText();
			g.setDate(dateRead);
			// header comment
			String commentRead = XMLUtilities.instance().getElementText(doc, "comment");
			g.setComment(commentRead);

		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Sizes the matrix as constructs by elements, so constructs and elements must already be read.
	 * With no rating children the matrix stays all zero and min and max are not read. Ordinal and
	 * interval scales fill it; nominal and any other scale are rejected.
	 */
	private static void setRatings(Document doc, Grid g) throws Exception {
		
		Element r = XMLUtilities.instance().getElement(doc, "ratings");
		g.setMatrix(new Matrix(g.getConstructCount(), g.getElementCount()));
		if (r.getChildren().size() > 0) {
			String scale = r.getAttributeValue("scale");
			g.setMinRating(r.getAttributeValue("min"));
			g.setMaxRating(r.getAttributeValue("max"));
			if (scale.equals("ordinal")) {
				fetchOrdinalRatings(g.getMatrix(), r, g.getMinRating(), g.getMaxRating());
			}
			else if (scale.equals("nominal")) {
				throw new InvalidXMLException(Messages.getString("XMLHandler.Unsupported"));
			}
			else if (scale.equals("interval")) {
				fetchIntervalRatings(g.getMatrix(), r, g.getMinRating(), g.getMaxRating());
			}
			else {
				throw new InvalidXMLException(Messages.getString("XMLHandler.UnsupportedTop"));
			}
		}							
	}
	
	/**
	 * Parses with the shared validating builder. I/O errors are shown in a dialog and yield null;
	 * parse errors become InvalidXMLException; other failures are printed and yield null.
	 */
	private static Document xmlToDocument(File file) throws InvalidXMLException {
			
		SAXBuilder builder = XMLUtilities.instance().getSAXBuilder();
		BufferedInputStream stream = null;
		Document doc = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(file));
			doc = builder.build(stream);
			
		} catch (IOException ex) {
			Dialogs.showMessageErrorOnOpen(UI.instance(), ex);
			ex.printStackTrace();
			doc = null;
		} catch (JDOMException ex) {
			int seppos;
			String message = ex.getLocalizedMessage();
			// Puts a line separator before the file location part of the parser message so that it
			// appears on its own line.
			if ((seppos = message.indexOf("file:/")) != -1) {
				message = message.substring(0, seppos) + zalmevel.tools.Toolkit.lineSep() + message.substring(seppos); 
			}
			doc = null;
			throw new InvalidXMLException(message);
		} catch(Exception ex) {
			doc = null;
			ex.printStackTrace();
		}
		finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ioex) {
				Dialogs.showMessageErrorOnOpen(UI.instance(), ioex);
			}
	    }
		return doc;
	}

	private XMLBuilder() {
		
	}
	
	/**
	 * Round-trip check of the byte packing on positive, zero and negative values; prints a message
	 * for each position that differs.
	 */
	public static void main(String[] args) {

		int[] ints = new int[] { 12, 45, 62, 111, 9999, 1124124, 213, 325, 568, 865, 0, -325452, -1, -45};
		int[] intsC = toIntArray(toByteArray(ints));
		for(int i = 0;  i < intsC.length; i++) {
			if (intsC[i] != ints[i]) {
				System.out.println("error, not equal at pos " + i);
			}
		}
	}
}
