package zalmevel.core.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A panel with a title bar (title and an optional tool bar) above its
 * content. Components added without a constraint become the content.
 */
public class SimpleInternalFrame extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel titleLabel = new JLabel();
	private final JPanel header = new JPanel(new BorderLayout());

	public SimpleInternalFrame(String title) {
		this(title, null, null);
	}

	public SimpleInternalFrame(String title, JToolBar bar, JComponent content) {
		super(new BorderLayout());
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		header.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
		header.add(titleLabel, BorderLayout.WEST);
		add(header, BorderLayout.NORTH);
		setBorder(BorderFactory.createEtchedBorder());
		setTitle(title);
		setToolBar(bar);
		if (content != null)
			setContent(content);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/** Puts a tool bar at the right of the title bar; null removes it. */
	public void setToolBar(JToolBar bar) {
		Component old = ((BorderLayout) header.getLayout()).getLayoutComponent(BorderLayout.EAST);
		if (old != null)
			header.remove(old);
		if (bar != null) {
			bar.setFloatable(false);
			bar.setOpaque(false);
			header.add(bar, BorderLayout.EAST);
		}
		header.revalidate();
	}

	/** Replaces the content below the title bar. */
	public void setContent(JComponent content) {
		Component old = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if (old != null)
			remove(old);
		add(content, BorderLayout.CENTER);
		revalidate();
	}
}
