/*
 * Final phase: shows instructions, the autosave target and one large end button. The end button
 * and the next action both run doFinalTasks. When "save-grids" is enabled, it autosaves the grid
 * as XML if the profile asks for it, builds the optional report, then runs the profile's final
 * task: it either disposes the frame and opens another part on the grid, or loads the full-context
 * panel. Otherwise it only disposes the frame. On the first resize, if constructs are weighted,
 * the view hides itself while a weight dialog is built on the grid.
 */
package zalmevel.elicit.views;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.UI;
import zalmevel.UIPartBuilder;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.editor.EditConstructWeightDialog;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.profiles.Profile;
import zalmevel.reports.ReportBuilder;
import zalmevel.reports.ReportProfile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FinishView extends JPanel implements IElicitView
{
	private AbstractAction actionNext;
	
	private ElicitMainFrame parent;

	private Profile profile;
	private Grid grid;

	private JButton buttonNext;
	private JLabel labelAutoSave = new JLabel();
	/**
	 * Set after the first failed autosave, so the next press goes on despite another failure.
	 */
	private boolean autoSaveFailed;

	private AbstractAction finalAction = null;

	private AbstractAction exitAction = new AbstractAction(Messages.getString("FinishView.0"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.dispose();
		}
	};

	/**
	 * The PCA, cluster, editor and mouse-sort actions each dispose this frame, then open their
	 * part on the same grid.
	 */
	private AbstractAction pcaAction = new AbstractAction(Messages.getString("FinishView.1"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.dispose();
			UIPartBuilder.build(UI.instance(),UIPartBuilder.UIParts.PCA,grid);
		}
	};
	
	private AbstractAction clusterAction = new AbstractAction(Messages.getString("FinishView.2"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.dispose();
			UIPartBuilder.build(UI.instance(),UIPartBuilder.UIParts.CLUSTER,grid);
		}
	};

	private AbstractAction editorAction = new AbstractAction(Messages.getString("FinishView.3"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.dispose();
			UIPartBuilder.build(UI.instance(),UIPartBuilder.UIParts.EDITOR,grid);
		}
	};

	private AbstractAction mouseSortAction = new AbstractAction(Messages.getString("FinishView.4"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.dispose();
			UIPartBuilder.build(UI.instance(),UIPartBuilder.UIParts.MOUSESORT,grid);
		}
	};
	
	/**
	 * Unlike the others, this keeps the frame and loads the full-context panel inside it.
	 */
	private AbstractAction fcAction = new AbstractAction(Messages.getString("FinishView.5"))
	{
		public void actionPerformed(ActionEvent e)
		{
			parent.loadPanel(Profile.RealmType.fullcontext);
		}
	};

	private boolean customHelpAlreadyShown;

	public FinishView(ElicitMainFrame frame,Grid grid,Profile profile)
	{
		parent = frame;
		this.profile = profile;
		this.grid = grid;
		parent.setPhaseButtonStatus(true,true,true,true,true);

		initUI();
	}

	public void add(Construct c, Point point)
	{
	}

	public void add(Element e, Point point)
	{
	}

	private boolean autoSave()
	{
		// When the profile does not autosave, there is nothing to save and the result is success.
		if (profile.isAutoSave())
		{
			boolean saved = true;
			String path = profile.getAutoSaveDirPath();
			File file = FileUtils.getAutoSaveFile(profile.getName(),path);
			// Turns Dialogs messages off during the save and back on afterward.
			Dialogs.messagesDisabled = true;
			String filename = "";
			try
			{
				filename = XMLBuilder.gridToXml(grid,file);
			}
			catch (UnstorableGridException e)
			{
				// The error replaces the path in the autosave label.
				labelAutoSave.setText(e.getMessage());
				e.printStackTrace();
				saved = false;
			}			
			
			Dialogs.messagesDisabled = false;
			return saved;
		}
		return true;
		
	}

	/**
	 * Creates the panel that provides word-wrapped instructions on using the
	 * view.
	 * 
	 * @return the Component that will fill the Instructions area
	 */
	private Component buildInstructions()
	{
	
		return PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.finish),300,this,profile);
	}

	private Component buildMain()
	{
		JPanel p = new JPanel(new FormLayout("center:pref:grow", "pref:grow,16dlu,pref:grow"));
		// The button text depends on whether the final task is full context.
		JButton endButton = new JButton(profile.getFinalTask() == Profile.TaskType.FULLCONTEXT ? 
				Messages.getString("FinishView.8") : Messages.getString("FinishView.9"));
		endButton.setFont(new Font("Dialog", Font.BOLD, 30));
		endButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doFinalTasks();
			}
		});
		CellConstraints cc = new CellConstraints();
		labelAutoSave.setFont(new Font("Dialog", Font.PLAIN, 14));
		p.add(labelAutoSave, cc.xy(1, 1));
		p.add(endButton, cc.xy(1, 3));
		return p;
	}

	public void cleanUp()
	{
	}

	
	private void doFinalTasks()
	{
		if (Infrastructure.instance().isEnabled("save-grids"))
		{
			// First press with a failed save: shows the error and stops. Second press: saves again
			// and continues even if that save also fails.
			if (!autoSave() && !autoSaveFailed) {
				autoSaveFailed = true; // the error shows in the label first; the next press goes on
				return;
			}
		
			switch (profile.getFinalTask())
			{
			case CLUSTER:
				finalAction = clusterAction;
				break;
				
			case PCA:
				finalAction = pcaAction;
				break;
				
			case EDITOR:
				finalAction = editorAction;
				break;
				
			case MOUSESORT:
				finalAction = mouseSortAction;
				break;
				
			case FULLCONTEXT:
				finalAction = fcAction;
				break;
			
			default:
				finalAction = exitAction;
			}
			// The report is built before the final action, which may dispose the frame.
			makeReport();
			finalAction.actionPerformed(null);
		}
		else
		{
			// With saving disabled there is no save and no report; the frame is only disposed.
			exitAction.actionPerformed(null);
		}
	}

	private void makeReport()
	{
		ReportProfile rp = profile.getReport();
		if (rp != null)
		{
			ReportBuilder.build(rp,profile,grid);
		}
	}

	public Grid getGrid()
	{
		return grid;
	}

	public JButton getNextButton()
	{
		return buttonNext;
	}

	public JPanel getPanel()
	{
		return this;
	}

	public ElicitMainFrame getParentFrame()
	{
		return parent;
	}

	public Profile getProfile()
	{
		return profile;
	}

	private void initActions()
	{
		actionNext = new AbstractAction(Messages.getString("FinishView.12"))
		{
			public void actionPerformed(ActionEvent e)
			{
				doFinalTasks();
			}
		};
		buttonNext = new JButton(actionNext);
	}

	private void initUI()
	{
		setLayout(new BorderLayout());

		initActions();
		this.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// The view is hidden while the weight dialog is built. The listener removes itself
				// so the dialog appears only once.
				if (profile.isWeightedConstructs()) 
				{
					setVisible(false);
					new EditConstructWeightDialog(parent,grid);
					setVisible(true);
				}
				removeComponentListener(this);
			}
		});
		add(buildInstructions(), "North");
		add(buildMain(), "Center");
		// The label first shows the autosave path; a failed save later replaces it with the error.
		if (profile.isAutoSave())
		{
			String path = profile.getAutoSaveDirPath();
			File file = FileUtils.getAutoSaveFile(profile.getName(),path);
			labelAutoSave.setText(Messages.getString("FinishView.AutoSave") + file.getAbsolutePath());
		}
	}

	public boolean isElementListVisible()
	{
		return false;
	}

	public boolean isWidgetPopupAllowed()
	{
		return false;
	}

	public void removeContent(Construct c) 
	{
	}

	public void removeContent(Element e)
	{
	}

	public void removeWidget(AbstractElicitLabel label)
	{}

	public void saveAsPNG()
	{
		Toolkit.showAndSavePNG(this);
	}

	public void updateView()
	{}

	public void showCustomHelp()
	{
		zalmevel.core.gui.tools.PanelFactory.showCustomHelpText(getParentFrame(),profile.getHelpText(Profile.RealmType.finish));
	}
}
