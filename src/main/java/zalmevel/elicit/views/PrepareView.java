/*
 * Collects the interviewee's name and the interview topic in two text fields and writes them into
 * the grid only when Next is pressed, after which the frame loads the elements phase. updateView
 * copies the grid's stored values back into the fields, so returning to this view shows what was
 * last saved. The methods that place or remove content do nothing, since this view holds no
 * labels.
 */
package zalmevel.elicit.views;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * First view of an interview: the name of the interviewee and the topic of
 * the interview go into the grid, then Next leads to the elements.
 */
public class PrepareView extends JPanel implements IElicitView
{
	private ElicitMainFrame parent;
	private Grid grid;
	private Profile profile;

	private JTextField textName = new JTextField(30);
	private JTextField textTopic = new JTextField(30);
	private JButton buttonNext;

	private AbstractAction actionNext = new AbstractAction(Messages.getString("PrepareView.Next"))
	{
		public void actionPerformed(ActionEvent e)
		{
			// The fields are read only here, so text typed and then left without pressing Next
			// never reaches the grid.
			grid.setClientName(textName.getText());
			grid.setTopic(textTopic.getText());
			parent.loadPanel(Profile.RealmType.elements);
		}
	};

	/**
	 * Built while the elicitation window is still being assembled: it must not
	 * touch the window's split pane or menu bar.
	 */
	public PrepareView(ElicitMainFrame main, Grid grid, Profile profile)
	{
		this.parent = main;
		this.grid = grid;
		this.profile = profile;
		// Of the five phase flags only the first two are set while this view is shown.
		parent.setPhaseButtonStatus(true, true, false, false, false);

		setLayout(new BorderLayout());
		add(PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.prepare), 300, this, profile),
				BorderLayout.NORTH);

		// Three form columns: right-aligned labels, a 4 dialog-unit gap, then left-aligned fields;
		// each append below fills one row with a label and its field.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,left:pref"));
		builder.setDefaultDialogBorder();
		builder.append(Messages.getString("PrepareView.Name"), textName);
		builder.append(Messages.getString("PrepareView.Topic"), textTopic);
		add(builder.getPanel(), BorderLayout.CENTER);

		buttonNext = new JButton(actionNext);
		JPanel buttons = ButtonBarFactory.buildOKBar(buttonNext);
		buttons.setBorder(Borders.DIALOG_BORDER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Nothing can be dropped or placed on this view, so adding and removing content is ignored.
	 */
	public void add(Construct c, Point p)
	{
	}

	public void add(Element e, Point p)
	{
	}

	public void cleanUp()
	{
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

	public boolean isElementListVisible()
	{
		return false;
	}

	public boolean isWidgetPopupAllowed()
	{
		return false;
	}

	public void removeWidget(AbstractElicitLabel l)
	{
	}

	public void removeContent(Construct c)
	{
	}

	public void removeContent(Element e)
	{
	}

	public void saveAsPNG()
	{
		Toolkit.showAndSavePNG(this);
	}

	public void updateView()
	{
		// Overwrites anything typed since the last Next with the values the grid holds.
		textName.setText(grid.getClientName());
		textTopic.setText(grid.getTopic());
	}

	public void showCustomHelp()
	{
		PanelFactory.showCustomHelpText(parent, profile.getHelpText(Profile.RealmType.prepare));
	}
}
