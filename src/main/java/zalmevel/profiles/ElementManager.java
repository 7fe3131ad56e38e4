/*
 * Provides a modal dialog where the user builds a list of elements. New elements are typed in with
 * a label, an optional role and an optional image, then added to the selected list. Existing
 * elements from Profiles.instance().getAllElements() move between the available and selected lists
 * with arrow buttons. The constructor builds the UI and shows the dialog modally, so it returns
 * only after the dialog closes. Callers then read getElements(), which Cancel sets to null.
 */
package zalmevel.profiles;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Element;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Modal UI for creating a new element.
 *
 */
public class ElementManager extends JDialog {

	/**
	 * Moves every selected Element from the right list back to the left one and does nothing when
	 * the right list is empty. Entries that are not Elements are skipped, and both lists are
	 * repainted after each move.
	 */
	static final class RightToLeftAction extends AbstractAction {

		private ElementList left;
		private ElementList right;

		public RightToLeftAction(ElementList left, ElementList right) {
			super(""); //$NON-NLS-1$
			this.left = left;
			this.right = right;
			putValue(SMALL_ICON, Icons.get("arrowleft_green24_h")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (right.getElementCount() > 0) {
				Object[] o = right.getSelectedValues();
				for (Object obj : o) {
					if (obj != null && obj instanceof Element) {
						right.remove((Element) obj);
						left.add((Element) obj);
						
						right.repaint();
						left.repaint();
					}
				}
			}
		}

	}

	/**
	 * A maxSizeRight of zero or less means no cap. Otherwise the count is checked once before
	 * anything moves: with a cap of 5 and 5 elements already on the right, the click does nothing.
	 */
	static final class LeftToRightAction extends AbstractAction {

		private ElementList left;
		private ElementList right;
		private int maxSizeRight;

		public LeftToRightAction(ElementList left, ElementList right, int maxSizeRight) {
			super(""); //$NON-NLS-1$
			this.maxSizeRight = maxSizeRight;
			this.left = left;
			this.right = right;
			putValue(SMALL_ICON, Icons.get("arrowright_green24_h")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (left.getElementCount() > 0) {
				if (maxSizeRight > 0 && right.getElementCount() >= maxSizeRight)
					return;

				Object[] o = left.getSelectedValues();
				for (Object obj : o) {
					if (obj != null && obj instanceof Element) {
						left.remove((Element) obj);
						right.add((Element) obj);
					}
				}
			}
		}
	}
	
	private final class SelectImageAction extends AbstractAction {
		public SelectImageAction() {
			super(Messages.getString("ElementManager.0")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A null result from the chooser clears any previously chosen image, so the preview is
			// refreshed in both branches.
			ImageIcon icon = Toolkit.getUserSelectedImage(myself);	
			if (icon != null) {
				currentImage = icon.getImage();
				updateImageLabel();
			} else {
				currentImage = null;
				updateImageLabel();
			}
		}
	}

	private final class AddElementAction extends AbstractAction {
		
		public AddElementAction() {
			super(Messages.getString("ElementManager.1")); //$NON-NLS-1$
			putValue(Action.SMALL_ICON, Icons.get("iconArrowDown")); //$NON-NLS-1$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String label = textLabel.getText();
			// An element needs a label or an image; the role may be empty. After adding, the
			// fields and image are reset so the next element starts blank.
			if (label.length() > 0 || currentImage != null) {
				Element elem = new Element(0, label, textRole.getText(), currentImage);
				listSelElements.add(elem);
				textLabel.setText(""); //$NON-NLS-1$
				textRole.setText(""); //$NON-NLS-1$
				currentImage = null;
				updateImageLabel();
			}
		}
	}
	
	private final class CancelAction extends AbstractAction {
		public CancelAction() {
			super(Messages.getString("ElementManager.2")); //$NON-NLS-1$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Null tells callers of getElements that the dialog was cancelled; OK leaves the list
			// in place.
			selElements = null;
			dispose();
		}
	}
	
	private final class OKAction extends AbstractAction {
		public OKAction() {
			super("OK"); //$NON-NLS-1$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}


	private Image currentImage;

	private ProfileEditor owner;
	private Profile profile;

	/** The selected elements. */
	private List<Element> selElements;
	private ElementList listSelElements;
	private ElementList listElements;

	/** Label used for image selection. */
	private JLabel lblImage;
	/** Element role text field. */
	private JTextField textRole;
	private JTextField textLabel;
	private JButton buttonAddElement;
	private JButton buttonSelectImage;
	private JButton buttonLeftToRight;
	private JButton buttonRightToLeft;

	/**
	 * Inner action classes use this field to pass the dialog as parent, since this inside them
	 * refers to the action.
	 */
	private ElementManager myself = this;

	List<Element> getElements() {
		return selElements;
	}

	public ElementManager(ProfileEditor owner, Profile currentProfile) {
		super(owner);

		this.owner = owner;
		this.profile = currentProfile;
		initUI();
	}

	private void initUI() {
		// Must be set before buildPanel, which builds the selected-elements list from it.
		selElements = new ArrayList<Element>();

		setTitle(Messages.getString("ElementManager.3")); //$NON-NLS-1$
		setLayout(new BorderLayout());
		add(buildPanel(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		setModal(true);
		// With the dialog modal, this call blocks until OK or Cancel disposes it, so initUI and
		// the constructor finish only then.
		setVisible(true);
	}

	private Component buildButtonPanel() {
		JPanel buttons = ButtonBarFactory.buildOKCancelBar(
				new JButton(new OKAction()), new JButton(new CancelAction()));
		buttons.setBorder(Borders.DIALOG_BORDER);
		return buttons;
	}

	private Component buildPanel() {
		// Columns hold labels, input fields and the image preview. The preview spans rows 1 to 5
		// of column 5, the add button sits below it in row 7, and the two-list panel spans all
		// five columns in row 9.
		FormLayout layout = new FormLayout(
				"right:pref,2dlu,left:pref,2dlu,right:135px:grow", //$NON-NLS-1$
				"pref,2dlu,pref,2dlu,pref:grow,8dlu,pref,8dlu,fill:pref:grow" //$NON-NLS-1$
				);
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);
		textLabel = new JTextField(40);
		textRole = new JTextField(40);
		lblImage = new JLabel(Messages.getString("ElementManager.4")); //$NON-NLS-1$
		lblImage.setHorizontalTextPosition(SwingConstants.CENTER);
		lblImage.setHorizontalAlignment(SwingConstants.CENTER);
		lblImage.setVerticalAlignment(SwingConstants.CENTER);
		lblImage.setVerticalTextPosition(SwingConstants.CENTER);
		lblImage.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// The fixed 135x110 size matches the 135px third column, so thumbnails do not resize the
		// form.
		Dimension size = new Dimension(135, 110);
		lblImage.setPreferredSize(size);
		lblImage.setMinimumSize(size);
		lblImage.setMaximumSize(size);
		lblImage.setSize(size);
		buttonAddElement = new JButton(new AddElementAction());
		buttonSelectImage = new JButton(new SelectImageAction());

		listElements = new ElementList(Profiles.instance().getAllElements(), -1, false);
		listSelElements = new ElementList(selElements, -1, false);
		listSelElements.setBackground(new Color(255, 255, 200));
		listSelElements.setOpaque(true);
		// -1 disables the size cap on the selected list.
		buttonLeftToRight = new JButton(new LeftToRightAction(listElements, listSelElements, -1));
		buttonRightToLeft = new JButton(new RightToLeftAction(listElements, listSelElements));

		builder.add(new JLabel(Messages.getString("ElementManager.5")), cc.xy(1, 1)); //$NON-NLS-1$
		builder.add(textLabel, cc.xy(3, 1));
		builder.add(new JLabel(Messages.getString("ElementManager.6")), cc.xy(1, 3)); //$NON-NLS-1$
		builder.add(textRole, cc.xy(3, 3));
		builder.add(new JLabel(Messages.getString("ElementManager.7")), cc.xy(1, 5)); //$NON-NLS-1$
		builder.add(buttonSelectImage, cc.xy(3, 5));
		builder.add(lblImage, cc.xywh(5, 1, 1, 5));
		builder.add(buttonAddElement, cc.xy(5, 7));
		// Wrapping the available list in ElementListPanel adds the profile combo box that filters
		// which elements are offered.
		builder.add(PanelFactory.buildTwoListPanel(Messages.getString("ElementManager.8"), //$NON-NLS-1$
				new ElementListPanel(listElements),
				Messages.getString("ElementManager.9"), listSelElements, buttonLeftToRight, buttonRightToLeft), cc.xywh(1, 9, 5, 1)); //$NON-NLS-1$
		builder.setBorder(Borders.DIALOG_BORDER);
		return builder.getPanel();
	}
	
	private void updateImageLabel() {
		// Shows a thumbnail when an image is set, otherwise an empty icon with placeholder text.
		lblImage.setIcon(currentImage != null ? Toolkit.getThumbnail(currentImage) : null);
		lblImage.setText(currentImage != null ? "" : Messages.getString("ElementManager.10")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
