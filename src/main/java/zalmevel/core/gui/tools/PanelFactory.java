/*
 * Static builders for the instruction and help panels and two-list transfer panels, laid out with
 * JGoodies FormLayout. The public instructions builder wraps an uneditable HTML pane in a scroll
 * pane, gives it a fixed minimum height, and then either returns it bordered on its own or puts it
 * beside a help button in a bordered wrapper, depending on the profile. The help button calls back
 * into the view. The modal help dialog reuses the same private instructions builder at 400 pixels.
 */
package zalmevel.core.gui.tools;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.views.IElicitView;
import zalmevel.profiles.Profile;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;

public class PanelFactory
{
	/**
	 * Shared constraints for the two cells of the help wrapper: the instructions go in column 1
	 * and the help button in column 2.
	 */
	public static final CellConstraints CELL_CONSTRAINT_1_1 = new CellConstraints().xy(1, 1);
    public static final CellConstraints CELL_CONSTRAINT_2_1 = new CellConstraints().xy(2, 1);
    /**
     * The outer part is the tabbed-dialog padding and the inner part is a black line, so the line
     * sits inside the padding.
     */
    public static final CompoundBorder INSTRUCTIONS_BORDER = BorderFactory.createCompoundBorder(Borders.TABBED_DIALOG_BORDER,BorderFactory
            .createLineBorder(Color.BLACK));
    
	/**
	 * The one row starts at the given pixel height and may grow, filling vertically; for height
	 * 400 the spec is "fill:400px:grow". The single column fills and grows horizontally.
	 */
	private static JPanel buildFixedSizePanel(Component component, int height)
	{
		String rowSpec = "fill:"+height+"px:grow";
		DefaultFormBuilder b = new DefaultFormBuilder(new FormLayout("f:d:g", rowSpec));
		b.append(component);
		return b.getPanel();
	}
	/**
	 * The text is rendered as HTML, and the pane is read-only so users cannot change the
	 * instructions.
	 */
	private static JPanel buildInstructionsPanel(String screenText, int height)
	{
		JEditorPane textArea = new JEditorPane("text/html", screenText);
		textArea.setEditable(false);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setBorder(Borders.EMPTY_BORDER);
		scroll.setOpaque(true);
		textArea.setBackground(new Color(232,238,255));
		return buildFixedSizePanel(scroll, height);
	}
	
	/**
	 * The wrapper and help button are always built, but they are returned only when the profile
	 * enables custom help texts. Otherwise the instructions panel itself gets the border and is
	 * returned, and the button is dropped.
	 */
	public static JPanel buildInstructionsPanel(String screenText, int height, IElicitView view, Profile profile)
    {
        JPanel instructPanel = PanelFactory.buildInstructionsPanel(screenText, height);
        JButton button = buildUserHelpButton(view);
        JPanel p = createUserHelpPanel();
        p.add(instructPanel, CELL_CONSTRAINT_1_1);
        if (profile.isCustomHelpTexts())
        {
            p.add(button, CELL_CONSTRAINT_2_1);
        }
        else
        {
            instructPanel.setBorder(INSTRUCTIONS_BORDER);
            return instructPanel;
        }
        return p;
    }
	
	/**
	 * Five columns hold the left list, an 8dlu gap, a 50dlu centre column for the buttons, a gap
	 * and the right list. Both lists span rows 3 to 7. The two buttons sit in rows 4 and 6,
	 * between rows that grow, so they stay in the middle band as the panel stretches.
	 */
	public static Component buildTwoListPanel(String leftLabel,
			JList leftList, String rightLabel, JList rightList,
			JButton leftToRight, JButton rightToLeft)
	{
		FormLayout layout = new FormLayout("fill:pref:grow,8dlu,center:50dlu,8dlu,fill:pref:grow", //$NON-NLS-0$
                "pref,2dlu,pref:grow,pref,pref:grow,pref,pref:grow");   //$NON-NLS-0$
		
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);
		builder.add(new JLabel(leftLabel), cc.xy(1,1,"l,c"));
		builder.add(new JLabel(rightLabel), cc.xy(5,1,"l,c"));
		builder.add(new JScrollPane(leftList), cc.xywh(1,3,1,5));
		builder.add(new JScrollPane(rightList), cc.xywh(5,3,1,5));
		builder.add(leftToRight, cc.xy(3,4));
		builder.add(rightToLeft, cc.xy(3,6));
		builder.setBorder(Borders.EMPTY_BORDER);
		return builder.getPanel();
	}
    /**
     * Uses the same grid as the list overload, but the left side takes a caller-built panel as it
     * is, without wrapping it in a scroll pane.
     */
    public static Component buildTwoListPanel(String leftLabel,
			JPanel leftPanel, String rightLabel, JList rightList,
			JButton leftToRight, JButton rightToLeft)
	{
		FormLayout layout = new FormLayout("fill:pref:grow,8dlu,center:50dlu,8dlu,fill:pref:grow", //$NON-NLS-0$
                "pref,2dlu,pref:grow,pref,pref:grow,pref,pref:grow");   //$NON-NLS-0$
		
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);
		builder.add(new JLabel(leftLabel), cc.xy(1,1,"l,c"));
		builder.add(new JLabel(rightLabel), cc.xy(5,1,"l,c"));
		builder.add(leftPanel, cc.xywh(1,3,1,5));
		builder.add(new JScrollPane(rightList), cc.xywh(5,3,1,5));
		builder.add(leftToRight, cc.xy(3,4));
		builder.add(rightToLeft, cc.xy(3,6));
		builder.setBorder(Borders.EMPTY_BORDER);
		return builder.getPanel();
	}
    
    
    /**
     * The view is captured by the listener, so pressing the button calls showCustomHelp on the
     * view that was passed when the panel was built.
     */
    private static JButton buildUserHelpButton(final IElicitView view)
    {
        JButton hButton = Buttons.buildInterviewHelpButton();
        hButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.showCustomHelp();
            }
        });
        // The left black matte edge draws a divider between the instruction text and the button.
        hButton.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 0, Color.BLACK), Borders.TABBED_DIALOG_BORDER));
        return hButton;
    }
    private static JPanel createUserHelpPanel()
    {
        // Column "d:g" grows to take the instructions, and column "p" keeps the button at its
        // preferred width.
        JPanel p = new JPanel(new FormLayout("d:g,p", "fill:pref"));
        p.setBorder(INSTRUCTIONS_BORDER);
        return p;
    }
    /**
     * A null frame means no dialog is shown. The dialog is packed and then forced to 800 by 600,
     * and it is centred after sizing so the final size is used. It is made modal before being
     * shown, so setVisible blocks until the dialog closes.
     */
    public static void showCustomHelpText(ElicitMainFrame frame, String screenText)
    {
        if(frame==null)
            return;
        JDialog d = new JDialog(frame, Messages.getString("UI.Help"));
        d.add(buildInstructionsPanel(screenText, 400));
        d.pack();
        d.setSize(800, 600);
        d.setLocationRelativeTo(frame);
        d.setModal(true);
        d.setVisible(true);
    }
}
