/*
 * Builds the settings panel for a principal component analysis: a spinner for how many components
 * to extract, checkboxes for which results to show, a varimax checkbox and a start button.
 * Pressing the button runs start through Toolkit.runGUIAction, and start picks doVarimax or
 * doUnrotated from the varimax checkbox. Both read the spinner and checkboxes at that moment,
 * analyse the grid that the owning PCAView returns with PCAUnrotated, and pass the selections to
 * PCAView.buildPCAViews. The spinner is only created in initUI, so the analysis methods need a
 * fully constructed panel.
 */
package zalmevel.eval.pca.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.UI;
import zalmevel.core.exceptions.GridNotAnalyzableException;
import zalmevel.core.grid.Grid;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.UneditableSpinner;
import zalmevel.eval.pca.math.PCAUnrotated;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class PCASettingsSubView extends JPanel {

	private static final long serialVersionUID = 8200179061793865553L;

	/** optional parts for display (results) */
    public static final String CORRELATIONS = Messages.getString("PCASettings.0"); //$NON-NLS-1$

    public static final String SCREE = Messages.getString("PCASettings.1"); //$NON-NLS-1$

    public static final String COMMUNALITIES = Messages.getString("PCASettings.2"); //$NON-NLS-1$

    public static final String STRUCT_COEFF = Messages.getString("PCASettings.3"); //$NON-NLS-1$

    public static final String COMP_SCORE_COEFF = Messages.getString("PCASettings.4"); //$NON-NLS-1$

    public static final String STD_COMP_SCORE = Messages.getString("PCASettings.6"); //$NON-NLS-1$

	private PCAView pcaView;
    private SpinnerModel spinModel;
    /**
     * Its Integer value is the component count given both to PCAUnrotated and to buildPCAViews.
     */
    public JSpinner spinCompExtracted;

    /**
     * Only the scree and structure coefficient boxes start checked; the other four start cleared.
     */
    public JCheckBox checkCorrelations = new JCheckBox(PCASettingsSubView.CORRELATIONS, false);
    public JCheckBox checkEigenvaluesScree = new JCheckBox(PCASettingsSubView.SCREE, true);
    public JCheckBox checkCommunalities = new JCheckBox(PCASettingsSubView.COMMUNALITIES, false);
    public JCheckBox checkStructCoeff = new JCheckBox(PCASettingsSubView.STRUCT_COEFF, true);
    public JCheckBox checkCompScoreCoeff = new JCheckBox(PCASettingsSubView.COMP_SCORE_COEFF, false);
   public  JCheckBox checkStdCompScores = new JCheckBox(PCASettingsSubView.STD_COMP_SCORE, false);
	private Grid grid;
	private JLabel spinLabel;
	private JButton buttonPCAStart = new JButton(Messages.getString("PCASettings.7")); //$NON-NLS-1$
	/**
	 * True when the MEDIAN_IMPUTATION preference is off.
	 */
	boolean noMedianImputation = !UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION");
	/**
	 * Starts checked unless the PCA_UNROTATED preference is set to yes.
	 */
	public JCheckBox checkVarimax = new JCheckBox(Messages.getString("PCASettings.8"),!UserPreferences.instance().getYesNoProperty("PCA_UNROTATED"));
	

	/**
	 * The grid given here only bounds the spinner in initUI, while the analysis reads
	 * pcaView.getGrid() at run time.
	 */
	public PCASettingsSubView(PCAView pcaFrame, Grid grid) {
		pcaView = pcaFrame;
		this.grid = grid;
        initActions();
        initUI();
	}

	/**
	 * Runs the analysis and enlarges the view to the desktop pane.
	 */
	public void start(boolean varimax) {
		// Busy is set before the analysis and cleared on both the success and the failure path.
		setBusy(true);
		try {
			if (varimax) {
				doVarimax();
			} else {
				doUnrotated();
			}

		} catch (RuntimeException e1) {
			// The exception is thrown and caught right here, so no caller sees it. After the stack
			// trace, its only effect is clearing busy and returning before the view is resized.
			try {
				e1.printStackTrace();
				throw new GridNotAnalyzableException();
			} catch (GridNotAnalyzableException e) {
				setBusy(false);
				return;
			}
		}
		setBusy(false);
		// After a successful run, the view is moved to the top left and stretched to the desktop
		// pane's full width and height.
		pcaView.setLocation(0,0);
		pcaView.setSize(UI.instance().getDektopPane().getWidth(), UI.instance().getDektopPane().getHeight());
	}
	
	private void initActions() {
		buttonPCAStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	// The checkbox is read when the runnable runs, not when the listener is built.
            	Toolkit.runGUIAction("PCA", new Runnable() {
					public void run() {
						start(checkVarimax.isSelected());
					}
				});
            }});		
	}

	private void setBusy(final boolean stat)  {
		UI.instance().setBusy(stat);
	}
	
	
	/**
	 * @throws RuntimeException
	 */
	public void doUnrotated() throws RuntimeException {
	    // The cast works because the SpinnerNumberModel is built from int values, so its values
	    // are Integers.
	    int factors = (Integer) spinCompExtracted.getValue();
	    PCAUnrotated pca = new PCAUnrotated(factors);
	    pca.analyse(pcaView.getGrid());
		// The six flags follow the checkbox order, and the final false marks the results as
		// unrotated.
		pcaView.buildPCAViews(
                checkCorrelations.isSelected(),
                checkEigenvaluesScree.isSelected(),
                checkCommunalities.isSelected(), 
                checkStructCoeff.isSelected(),
                checkCompScoreCoeff.isSelected(),
                checkStdCompScores.isSelected(),
                factors, pca,false);
	}
	


	private void initUI() {
        // The spinner bounds come from Toolkit.getMaxComponents for this grid.
        int maxComps = Toolkit.getMaxComponents(grid);
        // The starting value is min(max,3), the minimum is min(max,2), and the step is 1. With max
        // 5 the spinner starts at 3 and ranges 2 to 5. With max 1 it is fixed at 1.
        spinModel = new SpinnerNumberModel(Math.min(maxComps, 3), Math.min(maxComps, 2), maxComps, 1);
        spinCompExtracted = new UneditableSpinner(spinModel);
        spinLabel = new JLabel(Messages.getString("PCASettings.10")); //$NON-NLS-1$
        spinLabel.setLabelFor(spinCompExtracted);
        JPanel spinComp = new JPanel();
        spinComp.setBorder(BorderFactory.createEmptyBorder());
        spinComp.add(spinCompExtracted);
        spinComp.add(spinLabel);

		this.setBorder(Borders.DIALOG_BORDER);
        // There are two columns, a left-aligned label column and a growing fill column, separated
        // by 2dlu. Rows start empty and the builder appends them as components are added.
        FormLayout layout = new FormLayout(
                "left:pref:none,2dlu,fill:pref:grow", //$NON-NLS-1$
                ""); //$NON-NLS-1$
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        builder.setDefaultDialogBorder();
        builder.setLeftToRight(true);
        
        builder.appendSeparator(Messages.getString("PCASettings.13")); //$NON-NLS-1$
        builder.append(spinComp);
        builder.nextLine();

        	builder.appendSeparator(Messages.getString("PCASettings.14")); //$NON-NLS-1$
	        builder.append(checkCorrelations); builder.nextLine();
	        builder.append(checkEigenvaluesScree); builder.nextLine();
	        builder.append(checkCommunalities); builder.nextLine();
	        builder.append(checkStructCoeff);builder.nextLine();
	        builder.append(checkCompScoreCoeff);builder.nextLine();
	        builder.append(checkStdCompScores);builder.nextLine();
	        builder.appendSeparator(Messages.getString("PCASettings.15")); //$NON-NLS-1$
	        builder.append(checkVarimax); 
	        builder.nextLine();
	        // A gap row, then a 20dlu row aligned to the bottom, set the start button apart below
	        // the options.
	        builder.appendUnrelatedComponentsGapRow();builder.nextLine();
	        builder.appendRow("bottom:20dlu"); //$NON-NLS-1$
	        builder.append(buttonPCAStart);
	}

	public void doVarimax() throws RuntimeException {
			int factors = (Integer) spinCompExtracted.getValue();
        	PCAUnrotated pca = new PCAUnrotated(factors);
    	    pca.analyse(pcaView.getGrid());
    		// The only difference from doUnrotated is the true passed as the final argument.
    		pcaView.buildPCAViews(
                    checkCorrelations.isSelected(),
                    checkEigenvaluesScree.isSelected(),
                    checkCommunalities.isSelected(), 
                    checkStructCoeff.isSelected(),
                    checkCompScoreCoeff.isSelected(),
                    checkStdCompScores.isSelected(),
                    factors, pca,true);
	}

}
