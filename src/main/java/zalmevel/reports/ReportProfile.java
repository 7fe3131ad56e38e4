package zalmevel.reports;

import zalmevel.tools.Toolkit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ReportProfile is a set of boolean flags specifying the content of a
 * report.
 *
 */
public class ReportProfile implements Serializable, Comparable {

	static final long serialVersionUID = 1929913006795943234L;

	private String name;

	private boolean interview;

	private boolean rawData;

	private boolean basicStats;

	private boolean weightedConstructs;

	private boolean clusterGraphics;

	private boolean clusterText;

	private boolean pca;

	private int pcaComponents = 3;

	private boolean pcaCorrelationMatrix;

	private boolean pcaEigenvalues;

	private boolean pcaCommunalities;

	private boolean pcaStructureCoeff;

	private boolean pcaCompScoreCoeff;

	private boolean pcaStdCompScores;

	private boolean pcaVarimax;

	private transient List<String> protocol;
	
	private transient Image logo;
	
	private Font font;
	
	private float fontSize;
	
	/**
	 * Creates an new ReportProfile with a particular identifier.
	 * 
	 * @param name
	 */
	public ReportProfile(String name) {
		setName(name);
	}
	
	/**
	 * Overriden from Comparable.
	 */
	public int compareTo(Object o) {
		if (o instanceof ReportProfile) {
			ReportProfile p = (ReportProfile) o;
			return getName().compareToIgnoreCase(p.getName());
		}
		return -1;
	}

	/**
	 * Creates a deep copy of this report.
	 * @return A deep copy of me.
	 */
	public ReportProfile deepCopySelf()  {
		try {
			return (ReportProfile) Toolkit.deepCopy(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
		return null;
	}

	/**
	 * Returns the identifier of this report.
	 * 
	 * @return The identifier.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the number of PCA components to extract.
	 * 
	 * @return The number of PCA components to extract.
	 */
	public int getPcaComponents() {
		return pcaComponents;
	}

	/**
	 * Returns whether to build basic stats.
	 * 
	 * @return Basic stats flag.
	 */
	public boolean isBasicStats() {
		return basicStats;
	}

	/**
	 * Returns whether to output cluster graphics.
	 * 
	 * @return Cluster graphics flag.
	 */
	public boolean isClusterGraphics() {
		return clusterGraphics;
	}

	/**
	 * Returns whether to output the cluster field text.
	 * 
	 * @return Cluster text flag.
	 */
	public boolean isClusterText() {
		return clusterText;
	}

	/**
	 * Returns whether the interview protocol has to be included.
	 * 
	 * @return The interview protocol flag.
	 */
	public boolean isInterview() {
		return interview;
	}

	/**
	 * Returns whether to output the PCA component diagrams.
	 * 
	 * @return The PCA components flag.
	 */
	public boolean isPca() {
		return pca;
	}

	public boolean isPcaCommunalities() {
		return pcaCommunalities;
	}

	public boolean isPcaCompScoreCoeff() {
		return pcaCompScoreCoeff;
	}

	public boolean isPcaCorrelationMatrix() {
		return pcaCorrelationMatrix;
	}

	public boolean isPcaEigenvalues() {
		return pcaEigenvalues;
	}

	public boolean isPcaStdCompScores() {
		return pcaStdCompScores;
	}

	public boolean isPcaStructureCoeff() {
		return pcaStructureCoeff;
	}

	public boolean isPcaVarimax() {
		return pcaVarimax;
	}

	/**
	 * Returns whether to include raw data into the report.
	 * 
	 * @return The raw data flag.
	 */
	public boolean isRawData() {
		return rawData;
	}

	/**
	 * Returns whether to produce weighted constructs diagrams.
	 * 
	 * @return The weighted constructs diagram flag.
	 */
	public boolean isWeightedConstructs() {
		return weightedConstructs;
	}

	/**
	 * Produce basic stats?
	 * 
	 * @param basicStats
	 */
	public void setBasicStats(boolean basicStats) {
		this.basicStats = basicStats;
	}

	/**
	 * Produce cluster graphics?
	 * 
	 * @param clusterGraphics
	 */
	public void setClusterGraphics(boolean clusterGraphics) {
		this.clusterGraphics = clusterGraphics;
	}

	/**
	 * Produce cluster protocol?
	 * 
	 * @param clusterText
	 */
	public void setClusterText(boolean clusterText) {
		this.clusterText = clusterText;
	}

	/**
	 * Produce standard interview text?
	 * 
	 * @param interview
	 */
	public void setInterview(boolean interview) {
		this.interview = interview;
	}

	/**
	 * Set the identifier.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Produce PCA components in the report?
	 * 
	 * @param pca
	 */
	public void setPca(boolean pca) {
		this.pca = pca;
	}

	public void setPcaCommunalities(boolean pcaCommunalities) {
		this.pcaCommunalities = pcaCommunalities;
	}

	/**
	 * Sets the number of PCA components to extract.
	 * 
	 * @param pcaComponents
	 */
	public void setPcaComponents(int pcaComponents) {
		this.pcaComponents = pcaComponents;
	}

	public void setPcaCompScoreCoeff(boolean pcaCompScoreCoeff) {
		this.pcaCompScoreCoeff = pcaCompScoreCoeff;
	}

	public void setPcaCorrelationMatrix(boolean pcaCorrelationMatrix) {
		this.pcaCorrelationMatrix = pcaCorrelationMatrix;
	}

	public void setPcaEigenvalues(boolean pcaEigenvalues) {
		this.pcaEigenvalues = pcaEigenvalues;
	}

	public void setPcaStdCompScores(boolean pcaStdCompScores) {
		this.pcaStdCompScores = pcaStdCompScores;
	}

	public void setPcaStructureCoeff(boolean pcaStructureCoeff) {
		this.pcaStructureCoeff = pcaStructureCoeff;
	}

	public void setPcaVarimax(boolean pcaVarimax) {
		this.pcaVarimax = pcaVarimax;
	}

	/**
	 * Whether to include the original grid data into the report
	 * 
	 * @param rawData
	 */
	public void setRawData(boolean rawData) {
		this.rawData = rawData;
	}

	/**
	 * Whether to include WCCMatrix graphics.
	 * 
	 * @param weightedConstructs
	 */
	public void setWeightedConstructs(boolean weightedConstructs) {
		this.weightedConstructs = weightedConstructs;
	}

	/**
	 * Name is enough.
	 * 
	 * @return String representation of this object.
	 */
	public String toString() {
		return getName();
	}
	
	public List<String> getProtocol() {
		return protocol;
	}
	
	public void setProtocol(List<String> protocol) {
		this.protocol = protocol;
	}
	
	public void addProtocol(String entry) {
		if (protocol==null)
			protocol = new ArrayList<String>();
		
		protocol.add(entry);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public Image getLogo() {
		return logo;
	}

	public void setLogo(Image logo) {
		this.logo = logo;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeBoolean((logo!=null));
		if (logo!=null) {
	        PixelGrabber grabber = new PixelGrabber(logo, 0, 0, -1, -1, true);
	        try { grabber.grabPixels(); } 
	        catch (InterruptedException e) {}
	        Object pix = grabber.getPixels();
	        Dimension dim = Toolkit.getImageDimension(logo);
	        s.writeObject(dim);
	        s.writeObject(pix);
	    }
	}
	
	private void readObject(ObjectInputStream s) throws IOException {
		try {
			s.defaultReadObject();
			
			boolean hasImage = s.readBoolean();
			if (hasImage) {
				Dimension dim = (Dimension)s.readObject();
				int pix[] = (int[]) s.readObject();
				logo = 
					java.awt.Toolkit.getDefaultToolkit().createImage(
							new MemoryImageSource(dim.width, dim.height, pix, 0, dim.width ));
			} else {
				logo = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
}
