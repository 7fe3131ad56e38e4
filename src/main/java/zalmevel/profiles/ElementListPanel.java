/*
 * Shows an ElementList in a scroll pane beneath a combo box that filters it by profile. The combo
 * box lists a placeholder "all" entry first, then the interview profiles from Profiles.instance().
 * Picking an entry replaces the list's contents with either every known element or the chosen
 * profile's elements. The combo box model is created during construction, so the two-argument
 * constructor can only preselect a profile after that step.
 */
package zalmevel.profiles;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.tools.i18n.Messages;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataListener;

/**
 * Panel handling the list of available elements for selection.
 * 
 */
public class ElementListPanel extends JPanel {
	
	/**
	 * Index 0 is always the placeholder and real profiles are shifted by one: with 3 profiles,
	 * getSize is 4 and getElementAt(2) returns profiles.get(1). The selection is kept only in
	 * selectedItem.
	 */
	private final class ProfilesComboBoxModel implements ComboBoxModel {

		private List<ListDataListener> listeners = new ArrayList<ListDataListener>();
		private List<Profile> profiles;
		
		private Object selectedItem;
		
		public ProfilesComboBoxModel(List<Profile> profiles) {
			this.profiles = profiles;
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		@Override
		public Object getElementAt(int index) {
			if(index == 0)
				return profileAll;
			return profiles.get(index-1);
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getSize() {
			return profiles.size() + 1;
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}

		@Override
		public void setSelectedItem(Object anItem) {
			this.selectedItem = anItem;
		}		
	}

	private ElementList list;
	private JComboBox boxProfiles;
	/**
	 * This placeholder is matched by identity in the item listener, so a real profile with the
	 * same name is never treated as "all".
	 */
	private Profile profileAll = new Profile(Messages.getString("ElementListPanel.0")); //$NON-NLS-1$
	private ProfilesComboBoxModel boxModel;

	/**
	 * Creates a new instance.
	 */
	public ElementListPanel(ElementList list) {

		this.list = list;
		initUI();
	}

	public ElementListPanel(ElementList list, Profile project) {
		this(list);
		// boxModel exists here only because this(list) already ran initUI.
		boxModel.setSelectedItem(project);
	}

	private void initUI() {

		setLayout(new FormLayout(
				"fill:pref:grow", "f:p,2dlu,f:p:g")); //$NON-NLS-1$ //$NON-NLS-2$
		CellConstraints cc = new CellConstraints();
	
		JScrollPane scroll = new JScrollPane(list);

		add(buildComboBox(), cc.xy(1,1));
		add(scroll, cc.xy(1, 3));
	}

	private Component buildComboBox() {
		boxModel = new ProfilesComboBoxModel(Profiles.instance().getInterviewProfiles());
		boxProfiles = new JComboBox(boxModel);
		
		boxProfiles.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Profile p = (Profile) boxProfiles.getSelectedItem();
				// Reference comparison singles out the placeholder; any other selection is cast to
				// Profile and asked for its own elements.
				if(p == profileAll)
					list.setElements(Profiles.instance().getAllElements());
				else
					list.setElements(p.getElements());
			}
		});	
		boxModel.setSelectedItem(profileAll);
		return boxProfiles;
	}
}
