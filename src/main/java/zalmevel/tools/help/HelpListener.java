package zalmevel.tools.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;

import zalmevel.UI;
import zalmevel.tools.i18n.Messages;

/**
 * Opens the help viewer of the main window at the help page of a context.
 */
public class HelpListener implements ActionListener {
	private final IHelpContext context;

	public HelpListener(IHelpContext context) {
		this.context = context;
	}

	public void actionPerformed(ActionEvent e) {
		HelpBroker broker = UI.instance().getHelpBrokerInstance();
		if (broker == null) {
			UI.instance().setStatusInfoError(Messages.getString("UI.HelpNotFound"));
			return;
		}
		String home = broker.getHelpSet().getHomeID().id;
		String id = context.getHelpID();
		try {
			broker.setCurrentID(id == null ? home : id);
		} catch (BadIDException ex) {
			broker.setCurrentID(home);
		}
		if (broker instanceof DefaultHelpBroker) {
			// opened from a modal dialog, the viewer belongs to it and can be used while it is open
			((DefaultHelpBroker) broker).setActivationObject(e == null ? context : e.getSource());
		}
		broker.setDisplayed(true);
	}
}
