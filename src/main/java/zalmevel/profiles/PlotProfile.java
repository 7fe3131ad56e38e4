/*
 * Profile that also carries a PlotSettings value through a setter and getter pair;
 * Profile.hasPlotSettings returns true only for instances of this class.
 */
package zalmevel.profiles;

import zalmevel.eval.pca.settings.PlotSettings;

import java.io.Serializable;

/**
 * Subclass of Profile that implements the plot panel configuration.
 */
public class PlotProfile extends Profile implements Serializable {

	private PlotSettings plotSettings;

	public PlotProfile(String name) {
		super(name);
	}

	public void setPlotSettings(PlotSettings plotSettings) {
		this.plotSettings = plotSettings;
	}
	public PlotSettings getPlotSettings() {
		return plotSettings;
	}
	

}
