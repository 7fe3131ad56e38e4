/*
 * A split pane that gets an empty border once JSplitPane is built. Both shorter constructors pass
 * through to the four-argument one, with continuous layout off.
 */
package zalmevel.core.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * A split pane without the border around it.
 */
public class UIFSplitPane extends JSplitPane {
	private static final long serialVersionUID = 1L;

	public UIFSplitPane() {
		// With null components, both halves stay empty until components are set.
		this(HORIZONTAL_SPLIT, false, null, null);
	}

	public UIFSplitPane(int orientation, Component left, Component right) {
		this(orientation, false, left, right);
	}

	public UIFSplitPane(int orientation, boolean continuousLayout, Component left, Component right) {
		super(orientation, continuousLayout, left, right);
		setBorder(BorderFactory.createEmptyBorder());
	}
}
