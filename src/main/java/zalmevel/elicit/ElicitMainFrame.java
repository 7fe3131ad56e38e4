/*
 * Runs an undecorated, maximized window that walks a user through building one grid in phases:
 * prepare, elements, constructs, rating and finish. A group of phase toggle buttons calls
 * loadPanel, which creates the view for the chosen phase (most views once, then reused), swaps its
 * panel into the inner frame on the right of a split pane, and calls cleanUp on the view it
 * replaces. Every view gets the same Grid and Profile that the constructor sets up. Elements
 * selected in the list on the left can be dropped onto the current view. The menu bar and button
 * bar start hidden and are reached through window-wide key bindings.
 */
package zalmevel.elicit;

import com.jgoodies.forms.factories.Borders;
import com.l2fprod.common.swing.JButtonBar;

import zalmevel.UI;
import zalmevel.UIPartBuilder;
import zalmevel.UIPartBuilder.UIParts;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.ElementTransferHandler;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.views.ElementInputView;
import zalmevel.elicit.views.FinishView;
import zalmevel.elicit.views.FullContextView;
import zalmevel.elicit.views.IElicitView;
import zalmevel.elicit.views.PrepareView;
import zalmevel.elicit.views.RiverView;
import zalmevel.elicit.views.ScaleView;
import zalmevel.elicit.views.TriadInputView;
import zalmevel.profiles.ElementList;
import zalmevel.profiles.ElementListPanel;
import zalmevel.profiles.Profile;
import zalmevel.profiles.Profile.RealmType;
import zalmevel.profiles.ProfileEditor;
import zalmevel.profiles.Profiles;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Supplies the help page for the current phase through getHelpID, and keeps the shared grid, the
 * cached views and the split-pane state for the whole session.
 */
public class ElicitMainFrame extends JFrame implements IHelpContext {

    /**
     * Saves the shared grid through a file chooser and is enabled only when the "save-grids"
     * feature is on.
     */
    private final class ActionSave extends AbstractAction {
        private ActionSave(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, Messages.getString("ElicitMainFrame.0")); //$NON-NLS-1$
            putValue(LONG_DESCRIPTION, Messages.getString("ElicitMainFrame.1")); //$NON-NLS-1$
            setEnabled(Infrastructure.instance().isEnabled("save-grids"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                FileUtils.chooseFileAndSaveGrid(grid, new StringBuffer());
                // Brings this window back to the front once the chooser call returns.
                toFront();
            } catch (UnstorableGridException e1) {
                // An unstorable grid is only printed, while an IOException also shows an error
                // dialog with its message.
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                Dialogs.showMessageErrorOnSave(ElicitMainFrame.this, e1.getLocalizedMessage());
            }
        }
    }

    /**
     * Hands PNG export to whatever view is showing, so its output depends on the phase, and the
     * initial empty view does nothing.
     */
    private final class ActionSavePNG extends AbstractAction {

        private ActionSavePNG(String name) {
            super(name);
            setEnabled(Infrastructure.instance().isEnabled("save-grids"));
        }

        public void actionPerformed(ActionEvent e) {

            try {
                if(currentView !=null)
                    currentView.saveAsPNG();
            } catch (IsDemoPropagateException exx) {

                // The exception is thrown from actionPerformed without a declaration, so it is
                // unchecked, and when it is thrown the toFront and repaint below are skipped;
                // myself is used because this would mean the action here.
                throw new IsDemoException(myself);
            }
            toFront();
            repaint();
        }

    }

    /**
     * Placeholder view that is current before any phase loads, so loadPanel can call cleanUp on
     * currentView without a null check; it returns a blank panel and null or false from every
     * query.
     */
    public class EmptyPanel implements IElicitView {
        private JPanel p = new JPanel();

        public void add(Construct c, Point p) {
        }

        public void add(Element e, Point p) {
        }

        public void cleanUp() {

        }

        public Grid getGrid() {

            return null;
        }

        public JButton getNextButton() {

            return null;
        }

        public JPanel getPanel() {

            return p;
        }

        public ElicitMainFrame getParentFrame() {

            return null;
        }

        public Profile getProfile() {

            return null;
        }

        public boolean isElementListVisible() {

            return false;
        }

        public boolean isWidgetPopupAllowed() {

            return false;
        }

        public void removeWidget(AbstractElicitLabel l) {

        }

        public void removeContent(Construct c) {

        }
        public void removeContent(Element c) {

        }
        public void saveAsPNG() {

        }

        public void updateView() {

        }

        public void showCustomHelp() { }
    }

	/**
	 * Phase toggle action whose click calls loadPanel with the realm given at construction,
	 * instead of using a parent component, which is passed as null.
	 */
	private class MyShowAction extends ProfileEditor.ShowAction {
		public MyShowAction(RealmType realm) {
			super(null, realm);
		}

		public void actionPerformed(ActionEvent e) {
			loadPanel(realm);

		}
	}

	/**
	 * Hiding and disposing fires windowClosed, whose listener in initUI shows the main UI window
	 * again; bound to Alt+Q and the File menu.
	 */
	private final AbstractAction actionExit = new AbstractAction(Messages.getString("ElicitMainFrame.2")) {

		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			dispose();
		}
	};

	private AbstractAction actionHideElements;

	private ActionSave actionSaveGrid;

	private Action actionSaveInit;

	private ActionSavePNG actionSavePNG;

	private AbstractAction actionShowElements;

	private AbstractAction actionToggleAll;

	private JButtonBar buttonBar;

	private JToggleButton buttonC;

	private JToggleButton buttonE;

	private JToggleButton buttonF;

	private JToggleButton buttonP;

	private JToggleButton buttonR;

	private JButton buttonSave;

	/**
	 * Never null once initUI has run, because it starts as emptyPanel and loadPanel only ever
	 * replaces it with a non-null view.
	 */
	private IElicitView currentView;
	/**
	 * Set only by loadPanel when it actually switches views; getHelpID reads it.
	 */
	private RealmType currentRealm;
	/**
	 * Kept so that componentResized can apply the last divider position again; the show action
	 * stores -1 and the hide action stores 0.
	 */
	private int dividerLocation;
	/**
	 * Built on the element list in initDnD, but loadPanel attaches it to the inner frame on every
	 * view switch, so drops land on the working area.
	 */
	private DropTarget dt;
	private ElementList elementList;
	private List<Element> elements = new ArrayList<Element>();
	private ElementInputView elementView;
	/**
	 * Shared instance of the placeholder view described above.
	 */
	private IElicitView emptyPanel = new EmptyPanel();
	private FullContextView fullContextView;
	private ScaleView scaleView;
	private Grid grid;
	private SimpleInternalFrame mainInnerFrame;
	private Dimension mySize;
	private PrepareView prepareView;
	private Profile profile;
	private RiverView riverView;
	private UIFSplitPane splitPane;
	private ButtonGroup stateButtonGroup;
	private TriadInputView triadView;
	private AbstractAction actionHelp;
	private JButtonBar toolBar;
	private AbstractAction actionGridEditor;
	private AbstractAction actionConsultant;
	private AbstractAction actionShowProfiles;
	private AbstractAction actionFullScreen;
	/**
	 * This frame, set at the start of initActions, for use inside action classes where this refers
	 * to the action.
	 */
	private ElicitMainFrame myself;

	/**
	 * Taken at the end of the constructor, after initUI has shown the window.
	 */
	private long startTime;

	private AbstractAction actionMinimizeFrame;

	/**
	 * The grid must exist before initUI because loadPanel passes it to every view; the profile's
	 * maximum is stored as text, so a max of 7 becomes "7".
	 */
	public ElicitMainFrame(Profile profile) {
		this.profile = profile;
		grid = new StandardGrid();
		grid.setMaxRating(String.valueOf(profile.getMax()));
		initUI();

		startTime = System.currentTimeMillis();
	}

	/**
	 * The first button added to an empty group becomes selected, so buttonP starts selected;
	 * loadPanel(RealmType.empty) matches no case, leaves view null and changes nothing.
	 */
	private void addButton(JToggleButton button, JButtonBar bar, ButtonGroup grp) {

		bar.add(button);
		grp.add(button);

		if (grp.getSelection() == null) {
			button.setSelected(true);
			loadPanel(RealmType.empty);
		}
	}

	public ElementList getElementList() {
		return elementList;
	}

	public List<Element> getElements() {
		return elements;
	}

	/**
	 * Measures the first child component of the inner frame, not the frame itself.
	 */
	public int getInnerFrameHeight() {
		return mainInnerFrame.getComponent(0).getHeight();
	}

	/**
	 * Must run before initToolBar and initMenuBar, which put these action objects into buttons and
	 * menus.
	 */
	private void initActions() {

		myself = this;

		actionSaveGrid = new ActionSave(Messages.getString("ElicitMainFrame.3")); //$NON-NLS-1$

		actionSavePNG = new ActionSavePNG(Messages.getString("ElicitMainFrame.4"));

		actionSaveInit = new AbstractAction(Messages.getString("ElicitMainFrame.5")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				// The popup lists both save actions and opens just below the save button; its
				// coordinates are relative to buttonBar, so a button at (0,0) that is 40 pixels
				// tall opens it at (0,40).
				JPopupMenu menu = new JPopupMenu(Messages.getString("UI.FileNew"));
				menu.add(actionSaveGrid);
				menu.add(actionSavePNG);
				menu.show(buttonBar, buttonSave.getX(), buttonSave.getY() + buttonSave.getHeight());
			}
		};

		actionShowElements = new AbstractAction(Messages.getString("ElicitMainFrame.6")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				// -1 is the position the Show Elements action uses to bring the element list back.
				setDividerLocation(-1);
			}
		};

		actionHideElements = new AbstractAction(Messages.getString("ElicitMainFrame.7")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				// 0 moves the divider to the left edge, hiding the element list.
				setDividerLocation(0);
			}
		};

		// Flips the menu bar and the button bar each on its own, then puts the divider back at -1
		// if the current view wants the element list.
		actionToggleAll = new AbstractAction(Messages.getString("ElicitMainFrame.8")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				getJMenuBar().setVisible(!getJMenuBar().isVisible());
				buttonBar.setVisible(!buttonBar.isVisible());

				if (currentView.isElementListVisible()) {
					setDividerLocation(-1);
				}

			}
		};

		actionFullScreen = new AbstractAction(Messages.getString("ElicitMainFrame.9")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
		};

		actionMinimizeFrame = new AbstractAction(Messages.getString("ElicitMainFrame.32")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				setExtendedState(JFrame.ICONIFIED);
			}
		};

		actionHelp = new AbstractAction(Messages.getString("ElicitMainFrame.10")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {

				HelpListener hl = new HelpListener(myself);
				hl.actionPerformed(e);
			}
		};
		actionShowProfiles = new AbstractAction(Messages.getString("ElicitMainFrame.11")) {

			@Override
			public void actionPerformed(ActionEvent e) {

				UI.instance().setVisible(true);
				ProfileEditor pe = ProfileEditor.instance(UI.instance());
				pe.setVisible(true);
			}

		};
		// Sets both bars to the opposite of the menu bar's state, so this action always leaves
		// them matching; toolBar and buttonBar are the same object, because initToolBar returns
		// buttonBar.
		actionConsultant = new AbstractAction(Messages.getString("ElicitMainFrame.12")) {

			@Override
			public void actionPerformed(ActionEvent e) {

				boolean state = getJMenuBar().isVisible();
				getJMenuBar().setVisible(!state);
				toolBar.setVisible(!state);
			}
	    };
		// Shows the main UI and opens its editor on the same grid object this window edits.
		actionGridEditor = new AbstractAction(Messages.getString("ElicitMainFrame.13")) {

			@Override
			public void actionPerformed(ActionEvent e) {

				UI.instance().setVisible(true);
				UIPartBuilder.build(UI.instance(), UIParts.EDITOR, grid);
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component in this window has
		// focus, which matters because the menus start hidden and the frame has no title bar.
		InputMap inmap = ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_DOWN_MASK), "showProfiles");
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK), "consultant");
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.ALT_DOWN_MASK), "GridEditor");
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK), "exit");
		ActionMap acmap = ((JComponent) getContentPane()).getActionMap();
		acmap.put("help", actionHelp);
		acmap.put("showProfiles", actionShowProfiles);
		acmap.put("consultant", actionConsultant);
		acmap.put("GridEditor", actionGridEditor);
		acmap.put("exit", actionExit);
	}

	/**
	 * Adds a separator and the five phase toggles to one group so that only one can be selected;
	 * all start disabled until setPhaseButtonStatus enables them.
	 */
	private void initButtonBar(JButtonBar bar) {

		stateButtonGroup = new ButtonGroup();
		JSeparator sep = ToolBarFactory.getSeparator();
		sep.setOrientation(JSeparator.VERTICAL);
		bar.add(sep);

		buttonP = new JToggleButton(new MyShowAction(RealmType.prepare));
		addButton(buttonP, bar, stateButtonGroup);

		buttonE = new JToggleButton(new MyShowAction(RealmType.elements));
		addButton(buttonE, bar, stateButtonGroup);

		buttonC = new JToggleButton(new MyShowAction(RealmType.constructs));
		addButton(buttonC, bar, stateButtonGroup);

		buttonR = new JToggleButton(new MyShowAction(RealmType.rating));
		addButton(buttonR, bar, stateButtonGroup);

		buttonF = new JToggleButton(new MyShowAction(RealmType.finish));
		addButton(buttonF, bar, stateButtonGroup);

		JToggleButton[] bs = new JToggleButton[] {buttonP, buttonE, buttonC, buttonR, buttonF};

		for (JToggleButton button : bs) {
			button.setEnabled(false);
		}

		// initUI calls loadPanel(prepare) again later, which reuses the cached prepareView, calls
		// cleanUp on it and updates it.
		loadPanel(RealmType.prepare);
	}

	private void initDnD() {

		new ElementTransferHandler(elementList);

		dt = new DropTarget(elementList, new DropTargetListener() {

			public void dragEnter(DropTargetDragEvent dtde) {
			}

			public void dragExit(DropTargetEvent dte) {
			}

			public void dragOver(DropTargetDragEvent dtde) {
			}

			// The elements to add come from the element list's current selection, not from the
			// dragged data; each Element in the selection is added to the current view at the drop
			// point.
			public void drop(DropTargetDropEvent e) {

				Transferable transferable = e.getTransferable();
				// The drop is accepted as a copy before its data is read.
				e.acceptDrop(DnDConstants.ACTION_COPY);
				boolean success = true;

				try {
					@SuppressWarnings("unused")
					String str = (String) transferable.getTransferData(DataFlavor.stringFlavor);
					Object[] objs = elementList.getSelectedValues();

					for (Object obj : objs) {

						// For any non-null view the instanceof test on currentView holds, so in
						// practice only entries that are not Elements are skipped.
						if ((obj instanceof Element) && currentView instanceof IElicitView) {
							IElicitView p = currentView;
							Element element = (Element) obj;
							p.add(element, e.getLocation());
						}
					}
				} catch (UnsupportedFlavorException e1) {
					e1.printStackTrace();
					success = false;
				} catch (IOException e1) {
					e1.printStackTrace();
					success = false;
				}

				// Reports whether the drop worked, which is false only when the flavor is
				// unsupported or reading the data failed.
				e.getDropTargetContext().dropComplete(success);

			}

			public void dropActionChanged(DropTargetDragEvent dtde) {
			}

		});
	}

	private JMenuBar initMenuBar() {

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(Messages.getString("ElicitMainFrame.14"));
		file.add(actionSaveGrid);
		file.add(actionSavePNG);
		file.add(actionExit);
		JMenu view = new JMenu(Messages.getString("ElicitMainFrame.15"));
		view.add(actionFullScreen);
		view.add(actionMinimizeFrame);
		view.addSeparator();
		view.add(actionShowElements);
		view.add(actionHideElements);
		view.addSeparator();
		view.add(actionToggleAll);
		JMenu help = new JMenu(Messages.getString("ElicitMainFrame.16"));
		help.add(actionHelp);
		bar.add(file);
		bar.add(view);
		bar.add(help);

		return bar;
	}

	/**
	 * Creates the single button bar, which holds the save button and, after initButtonBar, the
	 * phase toggles.
	 */
	private JButtonBar initToolBar() {

		buttonBar = new JButtonBar();
		new ButtonGroup();

		buttonSave = Buttons.build32pxIconButton("iconSave", actionSaveInit, Messages.getString("ElicitMainFrame.18")); //$NON-NLS-1$

		buttonBar.add(buttonSave);

		return buttonBar;
	}

	/**
	 * The order here matters: elementList is needed by initDnD, mainInnerFrame by the loadPanel
	 * call inside initButtonBar, and the actions by the toolbar and menu builders.
	 */
	private void initUI() {

		setIconImage(Icons.get("iconElicit").getImage());
		this.setTitle(Messages.getString("ElicitMainFrame.19")); //$NON-NLS-1$
		this.setLayout(new BorderLayout());
		addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {

				setDividerLocation(dividerLocation);
			}
		});

		addWindowListener(new WindowAdapter() {

			public void windowClosed(WindowEvent e) {
				UI.instance().setVisible(true);
			}
		});

		// A standard profile lists the elements of all profiles; any other profile lists only its
		// own, with a different numeric argument.
		if (Profiles.instance().isStandard(profile)) {
			elementList = new ElementList(Profiles.instance().getAllElements(), -1, false);
		} else {
			elementList = new ElementList(profile.getElements(), 1, false);
		}

		currentView = emptyPanel;
		mainInnerFrame = new SimpleInternalFrame(Messages.getString("ElicitMainFrame.20"), null, currentView.getPanel()); //$NON-NLS-1$

		initActions();
		initDnD();
		toolBar = initToolBar();
		initButtonBar(toolBar);
		setJMenuBar(initMenuBar());
		getJMenuBar().setVisible(false);
		toolBar.setVisible(false);

		// Swing only allows setUndecorated before the frame becomes displayable, so this must come
		// before setVisible.
		setUndecorated(true);

		// Closing through the window system does nothing; closing goes through actionExit, which
		// disposes the frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		SimpleInternalFrame listFrame = new SimpleInternalFrame(Messages.getString("ElicitMainFrame.21"), buildElementListToolBar(), new ElementListPanel(elementList, profile)); //$NON-NLS-1$

		splitPane = new UIFSplitPane(JSplitPane.HORIZONTAL_SPLIT, listFrame, mainInnerFrame);
		splitPane.setBorder(Borders.DIALOG_BORDER);
		// The element list starts hidden.
		setDividerLocation(0);
		add(splitPane, BorderLayout.CENTER);
		add(toolBar, BorderLayout.NORTH);

		// 1024x768, centered, is the restore size; the window then opens maximized.
		setSize(1024, 768);
		setLocationRelativeTo(null);
		setExtendedState(JFrame.MAXIMIZED_BOTH);

		setVisible(true);

		mySize = getSize();

		// By now the split pane exists and the frame is visible, so the prepare view is loaded
		// into the real layout.
		loadPanel(RealmType.prepare);

	}

	private JToolBar buildElementListToolBar() {

		JToolBar b = new JToolBar();
		JButton close = Buttons.buildIconButton("iconClose", actionHideElements); //$NON-NLS-1$
		b.add(close);
		return b;
	}

	/**
	 * Chooses the phase view, switches to it only if one was found, and returns without changes
	 * for realms with no view such as empty.
	 */
	public void loadPanel(RealmType realm) {

		IElicitView view = null;

		switch (realm) {
		case prepare:
			if (prepareView == null)
				prepareView = new PrepareView(this, grid, profile);
			view = prepareView;
			mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.22")); //$NON-NLS-1$
			break;
		case elements:
			// How elements are gathered depends on the profile: the river view, the full-context
			// view, or plain element input for any other setting.
			switch (profile.getElementElicit()) {
			case RIVER:
				if (riverView == null)
					riverView = new RiverView(this, grid, profile);
				view = riverView;
				// false puts the shared river view into element mode; the constructs phase calls
				// it again with true.
				riverView.elicitConstructs(false);
				mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.23")); //$NON-NLS-1$
				break;
			case FULLCONTEXT:
				if (fullContextView == null)
					fullContextView = new FullContextView(this, grid, profile);
				view = fullContextView;
				fullContextView.elicitConstructs(false);
				mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.24")); //$NON-NLS-1$
				break;
			default:
				if (elementView == null)
					elementView = new ElementInputView(this, grid, profile);
				view = elementView;
				mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.25")); //$NON-NLS-1$
			}
			break;
		case constructs:
			switch (profile.getConstructElicit()) {
			// Construct elicitation continues in the river or full-context view only if that view
			// is already current; otherwise view stays null and the current content remains.
			case RIVER_FULLCONTEXT:
				if (currentView == riverView) {
					view = riverView;
					riverView.elicitConstructs(true);
					mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.26")); //$NON-NLS-1$
				} else if (currentView == fullContextView) {
					view = fullContextView;
					fullContextView.elicitConstructs(true);
					mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.27")); //$NON-NLS-1$
				}
				break;
			default:
				if (triadView == null)
					triadView = new TriadInputView(this, grid, profile);
				view = triadView;
				mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.28")); //$NON-NLS-1$
			}
			break;
		case rating:
			if (scaleView == null)
				scaleView = new ScaleView(this, grid, profile);
			view = scaleView;
			mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.29")); //$NON-NLS-1$
			break;
		case finish:
			// Unlike the cached phases, finish builds a new view on every call, and so does
			// fullcontext below, which is not stored in fullContextView.
			view = new FinishView(this, grid, profile);
			mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.30")); //$NON-NLS-1$
			break;
		case fullcontext:
			view = new FullContextView(this, grid);
			mainInnerFrame.setTitle(Messages.getString("ElicitMainFrame.31")); //$NON-NLS-1$
			break;
		default:
			break;
		}

		// Steps in order: the old view is cleaned up, the matching toggle is selected so that
		// switches made from code also update the bar, the new panel is installed, the drop target
		// is moved to the inner frame, and the view updates last; when the same cached view is
		// loaded again it is cleaned up and then updated.
		if (view != null) {

			currentView.cleanUp();
			currentRealm = realm;
			selectButton(realm);

			currentView = view;
			mainInnerFrame.setContent(view.getPanel());
			mainInnerFrame.repaint();

			mainInnerFrame.setDropTarget(dt);
			view.updateView();
		}
	}

	/**
	 * Realms without a phase button, such as fullcontext or riverchart, leave the selection as it
	 * is.
	 */
	protected void selectButton(RealmType realm) {

		switch (realm) {
		case prepare:
			buttonP.setSelected(true);
			break;
		case elements:
			buttonE.setSelected(true);
			break;
		case constructs:
			buttonC.setSelected(true);
			break;
		case rating:
			buttonR.setSelected(true);
			break;
		case finish:
			buttonF.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the position so the resize listener can apply it again after the window changes size.
	 */
	public void setDividerLocation(int loc) {

		dividerLocation = loc;
		splitPane.setDividerLocation(loc);
	}

	public void setInnerFrameToolBar(JToolBar toolBarGraph) {
		mainInnerFrame.setToolBar(toolBarGraph);
	}

	/**
	 * Enables or disables each phase toggle separately; disabled toggles cannot be clicked to
	 * switch phases.
	 */
	public void setPhaseButtonStatus(boolean prepare, boolean elements, boolean constructs, boolean rating, boolean finish) {

		buttonP.setEnabled(prepare);
		buttonE.setEnabled(elements);
		buttonC.setEnabled(constructs);
		buttonR.setEnabled(rating);
		buttonF.setEnabled(finish);
	}

	/**
	 * Maps the current phase to a help page ID; prepare and any realm not listed use the default
	 * page.
	 */
	public String getHelpID() {

		switch (currentRealm) {
		case elements:
			return "elemente_htm"; //$NON-NLS-1$
		case constructs:
			return "konstrukte_htm"; //$NON-NLS-1$
		case rating:
			return "ratingskala_htm"; //$NON-NLS-1$
		case finish:
			return "abschlu__htm"; //$NON-NLS-1$
		case fullcontext:
			return "full_context_erhebung_htm";
		case riverchart:
			return "river_chart_erhebung_htm";
		default:
			return "schritte_der_eingabe_htm"; //$NON-NLS-1$
		}
	}

	/**
	 * Milliseconds since the epoch, taken when construction finished.
	 */
	public long getStartTime() {
		return startTime;
	}
}
