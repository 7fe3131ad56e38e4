/*
 * Provides a single Swing window for editing report profiles and, once a grid is supplied,
 * building a report from the selected profile. The profile list comes from Profiles; selecting an
 * entry runs valueChanged, then loadProfile and loadProperties. loadProperties first writes the
 * widget values back into the previously shown profile (lastProfile) and then fills the widgets
 * from the new one. A CardLayout switches between the content and options cards through two toggle
 * buttons. Closing the window or choosing Exit commits the current profile, checks that names are
 * unique and saves; the window is disposed only if that succeeds.
 */
package zalmevel.reports;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.JFontChooser;

import zalmevel.UI;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Icons;
import zalmevel.profiles.Profile;
import zalmevel.profiles.ProfileListCellRenderer;
import zalmevel.profiles.ProfileListModel;
import zalmevel.profiles.Profiles;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportEditor extends JFrame implements ListSelectionListener, ActionListener, WindowListener
{
	
	/**
	 * Card keys for the CardLayout stack; loadPanel receives one of these and also uses it to
	 * decide which toggle button shows as selected.
	 */
	private static final String CONTENT = "contentid";
	private static final String OPTIONS = "optionsid";
	private static final String VOID = "voidid";
		
	
	/**
	 * Created lazily by instance(), so the first call builds the whole UI and later calls return
	 * the same frame.
	 */
	private static ReportEditor instance;
	
	public static ReportEditor instance() {
		if(instance == null)
			instance = new ReportEditor();
		return instance;
	}
	
	
	/**
	 * Places the chosen image only on labelLogo. The profile's logo is updated later, when
	 * saveProperties reads it back from the label.
	 */
	public class LogoSelectionAction extends AbstractAction {
		
		public LogoSelectionAction(ReportEditor dialog) {
			super(Messages.getString("PropertiesDialog.Select"));
		}
		
		/**
		 * The label is changed only while a profile is selected. If the chooser returns null, the
		 * label is cleared, but saveProperties then leaves the profile's stored logo unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
		    ImageIcon imgi = Toolkit.getUserSelectedImageNoScale(ReportEditor.instance().getContentPane());
            
		    ReportProfile rp = getCurrentProfile();
			if (rp != null) {
				labelLogo.setIcon(imgi);
			}
		}
	}
	

	public class FontSelectionAction extends AbstractAction {
		
		public FontSelectionAction(Component parent) {
			super(Messages.getString("PropertiesDialog.Select"));
		}
		
		
		/**
		 * Unlike the logo, the font goes straight into the profile and also into fontInfoLabel.
		 * saveProperties later copies the label's font back, so the two stay equal.
		 */
		public void actionPerformed(ActionEvent e) {
			ReportProfile rp = getCurrentProfile();
			if (rp != null) {
				Font rpf = rp.getFont();
				Font newFont = JFontChooser.showDialog(ReportEditor.instance().getContentPane(), Messages.getString("PlotSettingsDialog.Font"), rpf);
				if (newFont != null) {
					rp.setFont(newFont);
					fontInfoLabel.setFont(newFont);
				}
			}
		}
	}
	
	
	
	private UI ui;
	/**
	 * Backing list for ProfileListModel, obtained from Profiles; additions and removals go through
	 * Profiles and are then signalled to the model.
	 */
	private List<ReportProfile> reports;
	
	
	private ReportEditor()
	{
		super();
		ui = UI.instance();
		reports = Profiles.instance().getReportProfiles();
		initUI();
	}
	

	public void actionPerformed(ActionEvent e)
	{
	}
	
	
	/**
	 * Selecting the new entry fires valueChanged, which commits the previously shown profile and
	 * loads this one. Afterwards the name field gets focus with all its text selected, so typing
	 * replaces the default name.
	 */
	private void addProfile(ReportProfile p) {
		Profiles.instance().add(p);
		((ProfileListModel)profileList.getModel()).fireContentAdded();
        profileList.setSelectedValue(p, true);
		this.textName.requestFocus();
		this.textName.setSelectionStart(0);
		this.textName.setSelectionEnd(this.textName.getText().length());
	}
	
	
	private Component buildContentPanel() {

		// Columns are label, 4dlu gap and a growing field. The first 8dlu row is a spacer that
		// nextRow skips, and the intro label spans all 3 columns.
		DefaultFormBuilder builder = new DefaultFormBuilder( 
				new FormLayout("right:pref,4dlu,left:pref:grow", "8dlu,pref") );
		
		builder.nextRow();
		builder.append(new JLabel( Toolkit.getHTML("b",Messages.getString("ReportIntro1")) ), 3);
		builder.append("Name:",this.textName);

		builder.appendSeparator( Toolkit.getHTML("b",Messages.getString("ElicitMainFrame.19")));
		// The empty label keeps each checkbox in the field column, aligned with the text field
		// above.
		builder.append("",this.checkInterview);
		
		builder.appendSeparator( Toolkit.getHTML("b",Messages.getString("Analysis")));

		builder.append("",this.checkRawdata);
		builder.append("",this.checkBasicStats);
		builder.append("",this.checkWCC);

		builder.appendSeparator("Cluster");
		builder.append("",this.checkClusterGrafx);
		builder.append("",this.checkClusterText);

		builder.appendSeparator("PCA");
		builder.append("",this.checkPCA);
		builder.append(Messages.getString("PCASettings.10"),this.spinPCAComponents);
		builder.append("",this.checkPCACorrelationMatrix);
		builder.append("",this.checkPCAEigenvalues);
		builder.append("",this.checkPCACommunalities);
		builder.append("",this.checkPCAStructureCoeff);
		builder.append("",this.checkPCACompScoreCoeff);
		builder.append("",this.checkPCAStdCompScores);
		builder.append("",this.checkPCAVarimax);

		
		return builder.getPanel();
	}
	
	
	private Component buildControlPanel() {
		buttonMakeReport.setVisible(false); // shown once a grid is loaded via loadGrid
		
		// A separate SaveProfilesAction instance from the one in the File menu; both run
		// commitAndSave.
		return ButtonBarFactory.buildRightAlignedBar(
				buttonMakeReport,
				new JButton(new SaveProfilesAction())
		);
	}
	
	
	private Component buildOptionsPanel() {
		DefaultFormBuilder builder = new DefaultFormBuilder( 
				new FormLayout("right:pref,4dlu,left:pref:grow", "8dlu,pref") );
		
		builder.nextRow();
		builder.append(new JLabel( Toolkit.getHTML("b",Messages.getString("ReportIntro2")) ), 3);

		builder.appendSeparator(Messages.getString("YourLogo"));
		builder.append(labelLogo,buttonSelectLogo);
		
		return builder.getPanel();
	}
	
	
	private Component buildPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(bar, BorderLayout.NORTH);
		p.add(stackPanel, BorderLayout.CENTER);
		return p;
	}
	
	
	/**
	 * Does nothing for null, which is what valueChanged and loadProperties pass when no profile
	 * was shown before.
	 */
	void commit(ReportProfile rp) {
		if ( rp == null )
			return;
		
		saveProperties(rp);
	}
	
	private boolean commitAndSave() {
		
		// Runs before anything is committed. On duplicate names it returns false, and callers that
		// close the window (ExitAction, windowClosing) then keep it open.
		if ( !Profiles.instance().checkUniqueNames() ) {
			
			JOptionPane.showMessageDialog(this, Messages.getString("ProfileEditor.Unique1"), Messages.getString("ProfileEditor.Unique2"), JOptionPane.ERROR_MESSAGE );
			return false;

		} else {
			commit( getCurrentProfile() );
			
			// The save runs here, synchronously; the thread below only animates the progress bar
			// afterwards.
			Profiles.instance().save(false);
			
			// A timed animation of 25, 50, 70 and 100 percent over about 450 ms of sleeps, ending
			// with 0, which hides the bar again.
			Runnable job = new Runnable() {
				public void run() {
					showProgress(25);
					
					try {
						Thread.sleep(50);
						showProgress(50);
						Thread.sleep(100);
						showProgress(70);
						Thread.sleep(200);
						showProgress(100);
						Thread.sleep(100);
						
						showProgress(0);
					} catch (InterruptedException e) {e.printStackTrace();}
				}					
			};
			
			Thread t = new Thread(job);	
			t.start();
			
			return true;
		}
	}
	
	
	/**
	 * Called from the worker thread, so the bar is updated through invokeLater on the event
	 * thread. A value of 0 hides the bar; any positive value shows it.
	 */
	private void showProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(value);
				progressBar.setVisible(value > 0);
			}
		});
	}
	
	
	/**
	 * Runs on every caret move and on Enter, so the list entry's label follows the text field as
	 * the user types, not only when the profile is committed.
	 */
	private void commitNameChange() {
		ReportProfile p = getCurrentProfile();
		if (p != null) {
			p.setName(this.textName.getText());
			((ProfileListModel)profileList.getModel()).fireContentChanged();
		}
	}
	
	
	
	/**
	 * Returns null when nothing is selected; the list is in single selection mode, so this is the
	 * only selected entry.
	 */
	private ReportProfile getCurrentProfile() {
		return (ReportProfile)profileList.getSelectedValue();			
	}
	
	
	
	/**
	 * The ButtonGroup keeps the two toggles mutually exclusive for clicks; loadPanel also sets
	 * their selection so that programmatic switches stay in sync.
	 */
	private void initButtonBar() {
		ButtonGroup group = new ButtonGroup();
		bar = new JButtonBar();

		
		buttonContent = new JToggleButton(new AbstractAction(Messages.getString("ReportContent")) {
			public void actionPerformed(ActionEvent e) {
				loadPanel(CONTENT);
			}
		});
		buttonContent.setIcon( Icons.get("report_content") );
		
		buttonOptions = new JToggleButton(new AbstractAction(Messages.getString("ReportOptions")) {
			public void actionPerformed(ActionEvent e) {
				loadPanel(OPTIONS);
			}
		});
		buttonOptions.setIcon( Icons.get("report_options") );
		
		group.add(buttonContent);
		group.add(buttonOptions);
		
		bar.add(buttonContent);
		bar.add(buttonOptions);
	}
	
	
	private void initComponents() {
		
		profileList = new JList(new ProfileListModel(reports)) {
			private Dimension dim = new Dimension(80,400);
			// Fixes the list's viewport preference at 80x400 regardless of how many profiles it
			// holds.
			public Dimension getPreferredScrollableViewportSize() {
				return dim;
			}
		};
		profileList.addMouseListener(new MouseAdapter() {
			// The popup trigger is checked on both press and release because platforms differ on
			// which mouse event carries it.
			public void mousePressed(MouseEvent e) {
				mouseReleased(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showListContextMenu(e);
				}
			}
		});
		profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The frame itself is the listener, so every selection change goes through valueChanged.
		profileList.getSelectionModel().addListSelectionListener(this);
		profileList.setCellRenderer(new ProfileListCellRenderer() );
		
		
		textName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitNameChange();
			}
		});
		textName.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				commitNameChange();
			}
		});
		
		checkPCA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateWidgetsStates();
			}
		});
		
		buttonMakeReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both a loaded grid and a selected profile are required. The widgets are saved
				// into the profile first, so the report reflects edits that have not been
				// committed yet. The build runs on the event thread under a wait cursor.
				if ( (grid == null) || (getCurrentProfile() == null) )
					return;
				saveProperties( getCurrentProfile() );
				setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
				ReportBuilder.build( getCurrentProfile(), grid );
				setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			}
		});
		
		
	}
	
	
	private void initMenuBar() {
		menuFile.add( new NewProfileAction() );
		menuFile.add( new SaveProfilesAction() );
		menuFile.add( new DeleteAllProfilesAction() );
		menuFile.addSeparator();
		menuFile.add( new ExitAction() );
		
		menuBar.add(menuFile);
		
		setJMenuBar(menuBar);
	}
	
	
	private void initStackPanel() {
		stackPanel = new JPanel(stack);
		// Blank card added first, so it is the initial card until loadPanel(CONTENT) runs at the
		// end of initUI.
		stackPanel.add( new JPanel(), Profile.RealmType.empty.toString() );
		stackPanel.add( buildContentPanel(), CONTENT);
		stackPanel.add( buildOptionsPanel(), OPTIONS);
	}
	
	
	private void initUI() {
		addWindowListener(this);
		// Closing is handled in windowClosing, which disposes only after commitAndSave succeeds.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
	    setTitle("Report Editor");
		setIconImage(Icons.get("iconReport").getImage());
        
		setLayout(new BorderLayout(10,10));

		// Order matters. initComponents creates profileList, initStackPanel creates stackPanel,
		// and initButtonBar creates bar and the toggle buttons; all of these must exist before
		// buildPanel and loadPanel use them.
		initComponents();
		initMenuBar();
		initStackPanel();
		initButtonBar();
		
		// left list
		JPanel p1 = new JPanel(new BorderLayout(5,5));
		JScrollPane scrollPane = new JScrollPane( profileList );
		scrollPane.setBorder( Borders.EMPTY_BORDER );
		p1.add(scrollPane,BorderLayout.CENTER);
		p1.add(	   ButtonBarFactory.buildCenteredBar(
                new JButton(new NewProfileAction()),
                new JButton(new DeleteProfileAction()),
                new JButton(new SortProfilesAction()) )
				,BorderLayout.SOUTH );
		
		// right panel
		JPanel p2 = new JPanel(new BorderLayout(5,5));
		p2.add( buildPanel(),      BorderLayout.CENTER );
		p2.add( buildControlPanel(), BorderLayout.SOUTH );
		
		SimpleInternalFrame profilePane = new SimpleInternalFrame(Messages.getString("ReportProfiles"));
		profilePane.add(p1);
		UIFSplitPane splitPane = new UIFSplitPane( UIFSplitPane.HORIZONTAL_SPLIT, profilePane, p2);
		splitPane.setBorder(Borders.DIALOG_BORDER);
		
		add( splitPane, BorderLayout.CENTER );
        
		// Created before anything can call showProgress, and hidden until a save animates it.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setVisible(false);
		add( progressBar, BorderLayout.SOUTH );

		
		// No profile is selected at start, so the editing widgets begin disabled and the name
		// field empty.
		loadProfile(null);
		loadPanel(CONTENT);

		setLocationRelativeTo(null);
		pack();
	}
	
	
	private void loadPanel(String id) {
		// Shows the card named by id, and pack then resizes the frame to that card's preferred
		// size.
		stack.show(stackPanel, id);
		
		buttonContent.setSelected( id.equals(CONTENT) );
		buttonOptions.setSelected( id.equals(OPTIONS) );
		
		pack();
	}
	
	
	/**
	 * Toggles every widget in comps. For a real profile, loadProperties then disables the PCA
	 * sub-options again if PCA is off.
	 */
	private void loadProfile(ReportProfile rp)	{
		
		if ( rp == null ) {
			
			setWidgetsState( false, comps );		// no profile selected: disable the editing widgets
			textName.setText("");

			
		} else {
			
			setWidgetsState( true, comps );			
			loadProperties(rp);			
		}
		
		repaint();
		
	}
	
	
	private void loadProperties(ReportProfile p) {
		
		// lastProfile still refers to the profile shown before this load; valueChanged updates it
		// only after loadProfile returns. Its widget values are flushed here before the widgets
		// are overwritten.
		commit( lastProfile );
		
		this.textName.setText(p.getName());
		
		this.checkInterview.setSelected(p.isInterview());
		
		this.checkRawdata.setSelected(p.isRawData());
		this.checkBasicStats.setSelected(p.isBasicStats());
		this.checkWCC.setSelected(p.isWeightedConstructs());
		
		this.checkClusterGrafx.setSelected(p.isClusterGraphics());
		this.checkClusterText.setSelected(p.isClusterText());
		
		this.checkPCA.setSelected(p.isPca());
		// The spinner is clamped by its model to the range 2 to 99.
		this.spinPCAComponents.setValue(new Integer(p.getPcaComponents()));
		this.checkPCACommunalities.setSelected(p.isPcaCommunalities());
		this.checkPCACompScoreCoeff.setSelected(p.isPcaCompScoreCoeff());
		this.checkPCACorrelationMatrix.setSelected(p.isPcaCorrelationMatrix());
		this.checkPCAEigenvalues.setSelected(p.isPcaEigenvalues());
		this.checkPCAStdCompScores.setSelected(p.isPcaStdCompScores());
		this.checkPCAStructureCoeff.setSelected(p.isPcaStructureCoeff());
		this.checkPCAVarimax.setSelected(p.isPcaVarimax());
		
		this.fontInfoLabel.setFont(p.getFont());
		
		if (p.getLogo() != null)
			this.labelLogo.setIcon( new ImageIcon(p.getLogo()) );
		else
			this.labelLogo.setIcon(null);
		
		// Must come last, so the PCA sub-widgets follow the checkPCA state just loaded.
		updateWidgetsStates();
		
	}
	
	
	/**
	 * Reverse of loadProperties: copies each widget into the profile, then refreshes the list so a
	 * changed name appears.
	 */
	private void saveProperties(ReportProfile p) {
		
		p.setName(this.textName.getText());
		
		p.setInterview(this.checkInterview.isSelected());
		
		p.setRawData(this.checkRawdata.isSelected());
		p.setBasicStats(this.checkBasicStats.isSelected());
		p.setWeightedConstructs(this.checkWCC.isSelected());
		
		p.setClusterGraphics(this.checkClusterGrafx.isSelected());
		p.setClusterText(this.checkClusterText.isSelected());
		
		p.setPca(this.checkPCA.isSelected());
		// The cast works because SpinnerNumberModel built from int arguments holds Integer values.
		p.setPcaComponents( ((Integer)this.spinPCAComponents.getValue()).intValue() );
		p.setPcaCommunalities(this.checkPCACommunalities.isSelected());
		p.setPcaCompScoreCoeff(this.checkPCACompScoreCoeff.isSelected());
		p.setPcaCorrelationMatrix((checkPCACorrelationMatrix.isSelected()));
		p.setPcaEigenvalues(this.checkPCAEigenvalues.isSelected());
		p.setPcaStdCompScores(this.checkPCAStdCompScores.isSelected());
		p.setPcaStructureCoeff(this.checkPCAStructureCoeff.isSelected());
		p.setPcaVarimax((this.checkPCAVarimax.isSelected()));
		
		p.setFont( this.fontInfoLabel.getFont() );
		// The label only ever holds ImageIcons set in this class, hence the cast. An empty label
		// leaves the profile's logo as it was.
		if ( this.labelLogo.getIcon() != null )
			p.setLogo( ((ImageIcon)labelLogo.getIcon()).getImage() );
		
		((ProfileListModel)this.profileList.getModel()).fireContentChanged();
		
	}
	
	
	/**
	 * Null entries are skipped, so a comps slot that was not yet initialized is ignored rather
	 * than throwing.
	 */
	private void setWidgetsState(boolean enabled, Component... someComps)
	{
		for (Component c : someComps)
			if (c != null)
				c.setEnabled(enabled);
	}
	

		
	/**
	 * Callers compare the result with OK_OPTION, which has the same value (0) as YES_OPTION, so
	 * Yes confirms and No, Cancel or closing the dialog aborts.
	 */
	private int showConfirmDialog(String msg) {
		return JOptionPane.showConfirmDialog(this, msg);
	}
	
	private int showConfirmDialog(String msg, ReportProfile profile) {
		// The profile is appended through its toString and followed by a question mark, so the
		// message reads like a question about that profile.
		return JOptionPane.showConfirmDialog(this, msg + profile + "?");
	}
	

	
	private void showListContextMenu(MouseEvent e)
	{
		// Built once on first use and reused, at the mouse position relative to the list.
		if ( listPopupMenu == null ) {
			listPopupMenu = new JPopupMenu();
			listPopupMenu.add( new NewProfileAction() );
			listPopupMenu.add( new DuplicateProfileAction() );
			listPopupMenu.add( new DeleteProfileAction() );
		}
		
		listPopupMenu.show(profileList, e.getX(), e.getY());
	}
	
	
	
	/**
	 * Each PCA sub-option and the component spinner is enabled only while checkPCA is selected.
	 */
	private void updateWidgetsStates() {
		this.checkPCACommunalities.setEnabled( checkPCA.isSelected() );
		this.spinPCAComponents.setEnabled( checkPCA.isSelected() );
		this.checkPCACompScoreCoeff.setEnabled( checkPCA.isSelected() );
		this.checkPCACorrelationMatrix.setEnabled( checkPCA.isSelected() );
		this.checkPCAEigenvalues.setEnabled( checkPCA.isSelected() );
		this.checkPCAStdCompScores.setEnabled( checkPCA.isSelected() );
		this.checkPCAStructureCoeff.setEnabled( checkPCA.isSelected() );
		this.checkPCAVarimax.setEnabled( checkPCA.isSelected() );
	}
	
	

    
	
	public void valueChanged(ListSelectionEvent e) {
	    Object o = profileList.getSelectedValue();
	    // An empty selection (after delete, sort or clear) commits the last shown profile, blanks
	    // the editor and forgets lastProfile.
	    if (o == null) {
	        commit( lastProfile );
	        loadProfile(null);
	        this.lastProfile = null;
	    }
	    // For a profile, loadProfile commits the previous one inside loadProperties, and only then
	    // does the new one become lastProfile.
	    if (o instanceof ReportProfile){
	        loadProfile( (ReportProfile)o);
            this.lastProfile = (ReportProfile)o;
	    }
	}
	
	
	
	private JCheckBox checkInterview = new JCheckBox(Messages.getString("IProtocol"));
	private JCheckBox checkRawdata = new JCheckBox(Messages.getString("UI.Rawdata"));
	private JCheckBox checkBasicStats = new JCheckBox(Messages.getString("InfoView.1"));
	private JCheckBox checkWCC = new JCheckBox(Messages.getString("WeightedConsChart"));
	
	private JCheckBox checkClusterGrafx = new JCheckBox(Messages.getString("Dendrogram"));
	private JCheckBox checkClusterText = new JCheckBox(Messages.getString("ClusterStats"));
	
	private JCheckBox checkPCA = new JCheckBox(Messages.getString("PCA"));
	/**
	 * Starts at 3 components and allows 2 to 99 in steps of 1.
	 */
	private JSpinner spinPCAComponents = new JSpinner( new SpinnerNumberModel(3, 2, 99, 1) );
	private JCheckBox checkPCACorrelationMatrix = new JCheckBox(Messages.getString("PCASettings.0"));
	private JCheckBox checkPCAEigenvalues = new JCheckBox(Messages.getString("PCASettings.1"));
	private JCheckBox checkPCACommunalities = new JCheckBox(Messages.getString("PCASettings.2"));
	private JCheckBox checkPCAStructureCoeff = new JCheckBox(Messages.getString("PCASettings.3"));
	private JCheckBox checkPCACompScoreCoeff = new JCheckBox(Messages.getString("PCASettings.4"));
	private JCheckBox checkPCAStdCompScores = new JCheckBox(Messages.getString("PCASettings.6"));
	private JCheckBox checkPCAVarimax = new JCheckBox(Messages.getString("PCASettings.8"));
	
	private JButton buttonMakeReport = new JButton(Messages.getString("GenReport"));
	
	
	
	private JButton buttonSelectLogo = new JButton( new LogoSelectionAction(this) );
	private JButton buttonFontSelect = new JButton( new FontSelectionAction(this) );
	
	/**
	 * Shows a sample of the report font. Its font is the working copy that loadProperties sets and
	 * saveProperties reads.
	 */
	private final JLabel fontInfoLabel = new JLabel("<html>abcdefghijklmnopqrstvwxyz<br>ABCDEFGHIJKLMNOPQRSTUVWXYZ<br>1234567890!\"§$%&/()=?</html>");
	/**
	 * Preferred size is fixed at 300x300 whatever the logo's dimensions.
	 */
	private final JLabel labelLogo = new JLabel() {
		private Dimension dim = new Dimension(300,300);
		public Dimension getPreferredSize() {
			return dim;
		}
	};
	private JProgressBar progressBar;
	private JButtonBar bar;
	private JPopupMenu listPopupMenu;
    /**
     * The profile whose values are currently in the widgets, or null when the editor is blank.
     */
    private ReportProfile lastProfile;
    
    
    private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFile = new JMenu( Messages.getString("ProfileEditor.60") );
    
	
	private CardLayout stack = new CardLayout();
	private JPanel stackPanel;
	private JList profileList;
	private JTextField textName = new JTextField(40);
	
	/**
	 * Widgets that loadProfile enables or disables together. Because they are field initializers
	 * declared after the widgets, every entry is already constructed here.
	 */
	private Component[] comps = new Component[] {
		textName,
		
		checkInterview,
		
		checkRawdata, checkBasicStats, checkWCC,
		
		checkClusterGrafx, checkClusterText,
		
		checkPCA, spinPCAComponents, checkPCACorrelationMatrix, checkPCACommunalities,
		checkPCACompScoreCoeff, checkPCAEigenvalues, checkPCAStdCompScores, checkPCAStructureCoeff, checkPCAVarimax,
		
		buttonFontSelect,
		buttonSelectLogo
		
		
	};
	
	
	/**
	 * Null until loadGrid; the make-report button returns early while it is null.
	 */
	private Grid grid;
	
	
	
	
	
	
	private JToggleButton buttonContent;
	private JToggleButton buttonOptions;
	
	
	
	private class DeleteAllProfilesAction extends AbstractAction
	{
		public DeleteAllProfilesAction() {
			super(Messages.getString("ProfileEditor.DelAllProfiles"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Clearing the selection fires valueChanged with null, which commits and blanks the
			// editor before the list model is told its content was removed.
			int choice = showConfirmDialog(Messages.getString("ProfileEditor.ConfirmDelete"));
			if (choice != JOptionPane.OK_OPTION)
				return;
			
			Profiles.instance().removeAllReports();
			profileList.clearSelection();
			((ProfileListModel)profileList.getModel()).fireContentRemoved();
			loadProfile(null);
		}
	}
	
	

	private class DeleteProfileAction extends AbstractAction
	{
		public DeleteProfileAction() {
			super(Messages.getString("ProfileEditor.19"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The selection is cleared after removal, so the editor ends up blank with no profile
			// selected.
			Object selected = profileList.getSelectedValue();
			if (selected == null || !(selected instanceof ReportProfile))
				return;
			
			int choice = showConfirmDialog(Messages.getString("ProfileEditor.20"), (ReportProfile)selected);
			if (choice != JOptionPane.OK_OPTION)
				return;
			
			Profiles.instance().remove((ReportProfile)selected);
			profileList.clearSelection();
			((ProfileListModel)profileList.getModel()).fireContentRemoved();
		}
	}
	
	

	private class DuplicateProfileAction extends AbstractAction
	{
		public DuplicateProfileAction() {
			super(Messages.getString("ProfileEditor.21"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Object selected = profileList.getSelectedValue();
			if (selected == null || !(selected instanceof ReportProfile))
				return;
			
			// The copy is taken from the profile object. Widget edits other than the name that
			// have not been committed yet are not in it; they are written into the original when
			// addProfile moves the selection.
			ReportProfile p = (ReportProfile)selected;
			ReportProfile dup = p.deepCopySelf();
			dup.setName( Messages.getString("ProfileEditor.22") + dup.getName() );
			
			addProfile(dup);
		}
	}
	
	
	

	private class ExitAction extends AbstractAction
	{
		public ExitAction() {
			super(Messages.getString("ProfileEditor.14"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Same path as windowClosing: the frame closes only if names are unique and the save
			// ran.
			if (commitAndSave())
				dispose();
		}
	}
	
	

	private class NewProfileAction extends AbstractAction
	{
		/**
		 * Each NewProfileAction instance (menu item, list button, popup entry) keeps its own
		 * counter starting at 0.
		 */
		private int profileCount = 0;
		
		public NewProfileAction() {
			super(Messages.getString("ProfileEditor.15"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {

			Profiles prof = Profiles.instance();
			
			// Example: on the first run the counter becomes 1 and the name is the ProfileEditor.16
			// text plus 1. If that name exists, the counter becomes 2 and the ProfileEditor.17
			// text plus 2 is tried, and so on until a free name is found.
			profileCount++;
			String name = Messages.getString("ProfileEditor.16") + profileCount;
			while (prof.existsReport(name)) {
				profileCount++;
				name = Messages.getString("ProfileEditor.17") + profileCount;				
			}
			
			ReportProfile p = new ReportProfile(name);
			
			addProfile(p);
			loadPanel(CONTENT);
		}
	}
	
	


	private class SaveProfilesAction extends AbstractAction
	{
		public SaveProfilesAction() {
			super(Messages.getString("ProfileEditor.23"));
			// Ctrl+S triggers the File menu item built from this action.
			this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			commitAndSave();
		}
	}
	




	private class SortProfilesAction extends AbstractAction
	{
		public SortProfilesAction() {
			super(Messages.getString("ProfileEditor.39"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// After sorting, the selection is cleared, which commits the shown profile through
			// valueChanged and leaves the editor blank.
			Profiles.instance().sort();

			((ProfileListModel)profileList.getModel()).fireContentChanged();
			profileList.clearSelection();
		}
	}





	public void windowActivated(WindowEvent e) {}


	public void windowClosed(WindowEvent e) {}


	/**
	 * Replaces the default close: the window is disposed only when commitAndSave returns true.
	 */
	public void windowClosing(WindowEvent e) {
		if (commitAndSave())
			dispose();
	}


	public void windowDeactivated(WindowEvent e) {}


	public void windowDeiconified(WindowEvent e) {}


	public void windowIconified(WindowEvent e) {}


	public void windowOpened(WindowEvent e) {}
	
	
	
	
	/**
	 * Each call replaces the grid, shows the frame and reveals the make-report button that
	 * buildControlPanel hid.
	 */
	public void loadGrid(Grid g) {
		this.grid = g;
		this.setVisible(true);
		this.buttonMakeReport.setVisible(true);
	}

}
