/*
 * Builds a PDF report for one grid: a front page with logo, title, date and grid details, then
 * pages for each section the ReportProfile selects, each made by painting a Swing component into
 * an image. Every build call ends in the private build, which attaches a writer, opens the
 * document, runs the section builders in a fixed order and closes it. Each section builder checks
 * its flag, places its component in a packed but never shown JFrame so it gets laid out, and hands
 * it to makeImagePage. makeImagePage starts a new page, renders the component at its preferred
 * size and scales it to fit. DocumentException and IOException are printed, not rethrown.
 */
package zalmevel.reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.eval.GridView;
import zalmevel.eval.cluster.ClusterContext;
import zalmevel.eval.cluster.ClusterView;
import zalmevel.eval.info.BasicStatsGraphics;
import zalmevel.eval.info.WeightedConstructsDiagram;
import zalmevel.eval.pca.gui.PCA2DPlot;
import zalmevel.eval.pca.gui.PCASettingsSubView;
import zalmevel.eval.pca.gui.PCAView;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReportBuilder {

	/**
	 * Base name for an auto-named report; when build gets exactly this name, a timestamp and
	 * ".pdf" are appended and the finished file is opened in a viewer.
	 */
	private static final String TEMP_REPORT_PDF = "ZalmeVel_Report";

	/**
	 * Package-level entry: writes a timestamped file under REPORTS_DIR and then launches the
	 * configured reader on it.
	 */
	static void build(ReportProfile rp, Grid grid) {
		build(rp, grid, TEMP_REPORT_PDF);
	}

	/**
	 * filename is compared by value with TEMP_REPORT_PDF to decide both the suffix and whether to
	 * launch a viewer; any other name is used exactly as given.
	 */
	private static void build(ReportProfile rp, Grid grid, String filename) {
		Document doc = new Document(PageSize.A4);

		try {
			// initialize writer
			// save file to disk
			String suffix = "_" + getFormattedDate(3) + ".pdf";
			// The writer must be attached before doc.open(); the path is REPORTS_DIR, the platform
			// separator, then the name.
			PdfWriter.getInstance(doc, new FileOutputStream(UserPreferences.instance().getProperty("REPORTS_DIR")
					+ Toolkit.fileSep() + filename
					+ (filename.equals(TEMP_REPORT_PDF) ? suffix : "")));

			// open for writing
			doc.open();

			// this is the front page
			// create one page
			// put logo on it
			Image awtimg = Icons.get("splash-small").getImage();
			// A logo set on the profile replaces the built-in splash image.
			if (rp.getLogo() != null) {
				awtimg = rp.getLogo();
			}
			
			// Converts the AWT image to an iText image; the null colour means transparent pixels
			// are not replaced.
			com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(awtimg, null);

			image.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);
			doc.add(image);

			// set title
			Paragraph p = new Paragraph();
			p.setSpacingBefore(100);
			p.add(new Chunk("ZalmeVel Report", new Font(Font.HELVETICA, 22, Font.BOLD)));
			p.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);
			doc.add(p);

			// set date
			p = new Paragraph();
			p.setSpacingBefore(100);
			// Any format code other than 3 gives the readable yyyy-MM-dd HH:mm:ss form.
			p.add(new Chunk(getFormattedDate(0), new Font(Font.HELVETICA, 18, Font.BOLD)));
			p.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);
			doc.add(p);

			// set other stuff
			p = new Paragraph();
			p.setSpacingBefore(100);
			p.add(new Chunk(Messages.getString("Topic") + ": " + grid.getTopic()));
			p.add(Chunk.NEWLINE);
			p.add(new Chunk(Messages.getString("Client") + ": " + grid.getClientName()));
			p.add(Chunk.NEWLINE);
			p.add(new Chunk(Messages.getString("UI.File") + ": " + grid.getFilename()));
			p.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);
			doc.add(p);

			// set the footer
			doc.setFooter(new HeaderFooter(new Phrase(Messages.getString("Topic") + ": " + grid.getTopic() + "   " 
					+ Messages.getString("Client") + ": " + grid.getClientName() + "   ") ,false));

			// Sections run in this fixed order and each returns at once when its flag is off;
			// every page they add starts with doc.newPage() inside makeImagePage.
			buildInterview(doc, rp, grid); // interview thing
			buildRawdata(doc, rp, grid);
			buildBasicStats(doc, rp, grid);
			buildWCC(doc, rp, grid); // weighted construct matrices
			buildCluster(doc, rp, grid); // dendrograms and texts
			buildPCA(doc, rp, grid); // pca stuff only

			// open the finished temporary report in the configured viewer
			doc.close();
			// Only auto-named reports are opened: the ADOBE_READER_PATH property is run with the
			// report path, and the call does not wait for the process.
			if (filename.equals(TEMP_REPORT_PDF))
				Runtime.getRuntime()
						.exec(new String[] { UserPreferences.instance().getProperty("ADOBE_READER_PATH"),
								UserPreferences.instance().getProperty("REPORTS_DIR") + Toolkit.fileSep() + filename + suffix });
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs on both the normal and the caught-exception path, so a document left open by a
		// failure is still closed.
		doc.close();
	}

	/**
	 * Public entry: names the file after the profile plus a yyyyMMdd_HHmmss stamp and ".pdf". That
	 * name never equals TEMP_REPORT_PDF, so no suffix is added and no viewer is launched.
	 */
	public static void build(ReportProfile rp, Profile profile, Grid grid) {
		build(rp, grid, profile.getName() + "_" + getFormattedDate(3) + ".pdf");
	}

	private static void buildBasicStats(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isBasicStats())
			return;

		// create the descriptive stuff
		BasicStatsGraphics bsc = new BasicStatsGraphics(grid);
		// Packing the frame gives the component a preferred size and layout before it is painted
		// offscreen.
		JFrame f = new JFrame("Report");
		f.add(bsc);
		f.pack();
		makeImagePage(doc,bsc, Messages.getString("InfoView.1") ,false,false,0.80f);
		f.dispose();
	}

	private static void buildCluster(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isClusterGraphics() && !rp.isClusterText())
			return;

		// Clustering runs when either cluster flag is set; ClusterView gets both the clustered and
		// the original grid, and the context's protocol text is copied into the editor pane.
		ClusterContext context = ClusterContext.getClusterContext();
		Grid clusteredGrid = context.cluster(grid);
		ClusterView view = new ClusterView(clusteredGrid, grid, "empty");
		view.getTable().setShowNumbers(true);
		view.getEditorPane().setText(context.getProtocol().toString());

		JFrame f = new JFrame();
		f.add(view);
		f.pack();
		f.setExtendedState(JFrame.MAXIMIZED_BOTH);
		
		// Adding the editor pane here moves it out of the view, since a Swing component has one
		// parent, so this frame lays it out for the text page.
		JFrame f1 = new JFrame();
		f1.add(new JScrollPane(view.getEditorPane()));
		f1.pack();
		f1.setExtendedState(JFrame.MAXIMIZED_BOTH);

		// The dendrogram is rotated to landscape; the protocol text below uses the smaller factor
		// 0.56.
		if (rp.isClusterGraphics())
			makeImagePage(doc,view.getClusterTree(),Messages.getString("ClusterFrame.Dendrogram"),true,true,0.80f);
		
		if (rp.isClusterText())
			makeImagePage(doc,view.getEditorPane(), Messages.getString("FinishView.2"), false,false, 0.56F);

		f.dispose();
		f1.dispose();
	}

	private static void buildInterview(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isInterview())
			return;
		
		// Nothing is emitted when the protocol is null or empty even if the interview flag is set;
		// each entry becomes one line of the text area.
		if (rp.getProtocol()!=null) {
			if (!rp.getProtocol().isEmpty()) {
				JTextArea ta = new JTextArea();
				for (String s : rp.getProtocol())
					ta.append(s + Toolkit.lineSep());
				JFrame f = new JFrame();
				f.add(ta, BorderLayout.CENTER);
				f.pack();
				
				makeImagePage(doc, ta, Messages.getString("IProtocol"), false, false, 1.0f);
				
				f.dispose();
			}	
		}
	}

	private static void buildPCA(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isPca())
			return;
		
		@SuppressWarnings("unused")
		Dimension pageSize = new Dimension((int)doc.getPageSize().width(),(int)doc.getPageSize().height());
		// all this is hardcore copying the GUI interface
		PCAView view = new PCAView(grid, rp.getPcaComponents());
		PCASettingsSubView s = view.getPcaSettings();
		s.checkCommunalities.setSelected(rp.isPcaCommunalities());
		s.checkCompScoreCoeff.setSelected(rp.isPcaCompScoreCoeff());
		s.checkCorrelations.setSelected(rp.isPcaCorrelationMatrix());
		s.checkEigenvaluesScree.setSelected(rp.isPcaEigenvalues());
		s.checkStdCompScores.setSelected(rp.isPcaStdCompScores());
		s.checkStructCoeff.setSelected(rp.isPcaStructureCoeff());
		s.checkVarimax.setSelected(rp.isPcaVarimax());
		if (rp.isPcaVarimax()) {
			s.doVarimax();
		} else 
			s.doUnrotated();
		
		// now all the views are fine
		// allways set the plots
		List<PCA2DPlot> plots = view.getPcaplots();
		// One page per plot, added whenever PCA is on, regardless of the sub-flags.
		for (PCA2DPlot plot : plots) {
			JFrame f = new JFrame("Report");
			f.add(plot);
			f.pack();
			makeImagePage(doc,plot,Messages.getString("PCA"),false,false,0.7f);
			f.dispose();
		}
		
		// The correlation matrix is rotated to landscape and drawn at half the fitted size.
		if (rp.isPcaCorrelationMatrix()) 
			makeImagePage(doc, view.getUiCorrelations(), Messages.getString("PCASettings.0"), true,true, 0.5f);
		
		if (rp.isPcaEigenvalues()) 
			makeImagePage(doc, view.getUiScreePlot(), Messages.getString("PCASettings.1"), false,false, 0.8f);

		if (rp.isPcaCommunalities())
			makeImagePage(doc, view.getUiComm(), Messages.getString("PCASettings.2"), false,false, 0.8f);
		
		if (rp.isPcaStructureCoeff())
			makeImagePage(doc, view.getUiStructCoeff(),Messages.getString("PCASettings.3"), false,false, 0.8f);
		
		if (rp.isPcaCompScoreCoeff()) 
			makeImagePage(doc, view.getUiCompScores(), Messages.getString("PCASettings.4"), false,false, 0.8f);
			
		if (rp.isPcaStdCompScores()) 
			makeImagePage(doc, view.getUiStdCompScores(), Messages.getString("PCASettings.6"), false,false, 0.8f);
	}

	private static void buildRawdata(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isRawData())
			return;

		// Row numbers are switched on before the grid panel is packed and painted.
		GridView view = new GridView(grid);
		view.getTable().setShowNumbers(true);

		JFrame f = new JFrame("Report");
		f.add(view.getGridPanel());
		f.pack();
		makeImagePage(doc,view.getGridPanel(),Messages.getString("GridFrame.Rawdata"),false,false,1.0f);
		f.dispose();
	}

	private static void buildWCC(Document doc, ReportProfile rp, Grid grid) {
		if (!rp.isWeightedConstructs())
			return;

		JFrame f = new JFrame();
		WeightedConstructsDiagram wcc = new WeightedConstructsDiagram(grid, false);
		f.add(wcc);
		f.pack();
		
		// The single diagram is reselected for element i and painted inside the loop, so a grid
		// with 5 elements adds 5 pages; the title is the "WCCof" text followed directly by the
		// element's toString.
		for (int i = 0; i < grid.getElementCount(); i++) {
			wcc.selectBoxLine(i);
			makeImagePage(doc,wcc,Messages.getString("WCCof") + grid.getElementAt(i).toString(),
					false,false,0.80f);
		}

		f.dispose();
	}

	// Util methods
	private static String getFormattedDate(int dateFormat) {
		// Code 3 gives the form without spaces or colons used in file names; every other code
		// gives the readable form.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd_HHmmss");

		if (dateFormat == 3) {
			return sdf2.format(new Date());
		}

		return sdf1.format(new Date());
	}

	@SuppressWarnings("unused")
	private static Dimension getSizeToUse(Dimension s, Dimension p) {
		Dimension res = new Dimension((s.width > p.width) ? s.width : p.width,
				(s.height > p.height) ? s.height : p.height);
		return res;
	}

	/**
	 * Returns a percentage for scalePercent: 100 per axis if the component fits, otherwise page
	 * size over component size, then the smaller of the two times 0.8. Example: A4 is 595x842
	 * points, landscape swaps to 842x595; a 1190x400 component gives 100*842/1190≈70.76 and 100,
	 * so 70.76*0.8≈56.6.
	 */
	private static float getScaling(boolean rotate, Document doc, Dimension dim) {
		Rectangle pageSize = doc.getPageSize();
		// Width and height swap because the image will be turned 90 degrees on the page.
		float pWidth  = (rotate) ? pageSize.height() : pageSize.width(); 
		float pHeight = (rotate) ? pageSize.width() : pageSize.height();
		float scaleWidth = 100;
		float scaleHeight = 100;

		if (dim.width > pWidth)
			scaleWidth = 100 * pWidth / dim.width;
		if (dim.height > pHeight)
			scaleHeight = 100 * pHeight / dim.height;
		
		// The 0.8 margin also applies to components that fit, so a fitting image with
		// rescalefactor 0.8 ends at 64%.
		float scale = Math.min(scaleHeight,scaleWidth) *0.8f;
		return scale;
	}
	
    /**
     * Adds a title paragraph and then the component's image on a fresh page; the final percent is
     * rescalefactor times getScaling.
     */
    private static void makeImagePage(Document doc, Component view, String title, boolean landscape, boolean strechtopage,float rescalefactor) {
    	try {		
			doc.newPage();
			// define title
			Paragraph p1 = new Paragraph();
			p1.add(new Chunk(title, new Font(Font.HELVETICA, 22, Font.BOLD)));
			p1.setSpacingAfter(50f);
			new Paragraph();
			// paint the component into an image
			int pWidth = view.getPreferredSize().width;
			int pHeight = view.getPreferredSize().height;
	        BufferedImage bi = null;
	        bi = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB);
	        final Graphics2D g2d = bi.createGraphics();
	        // paint draws with the component's current layout, which is why callers pack the frame
	        // before this call.
	        view.paint(g2d);
	        g2d.dispose(); 
	        if (bi == null) 
	        	return;  
	        
			com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(bi, null);
			// Rotation is PI/2 radians, and getScaling gets the same flag so the fit is checked
			// against the swapped page.
			if (landscape) 
				image.setRotation((float)Math.PI/2f);
			
			image.scalePercent(rescalefactor*getScaling(landscape, doc, new Dimension(pWidth, pHeight)));
			
			// The title goes before the image so both sit on the page opened by newPage.
			doc.add(p1); doc.add(image);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
