/*
 * Builds and shows a maximized window for comparing several loaded grids. The upper split holds
 * the list of grids on the left and the comparison result table on the right, and the lower part
 * is a desktop that holds the grid frames. Toolbar buttons and menu items both call the same
 * action methods. These change the shared CompareState or the display mode, then refresh the
 * comparison table and the visible grid frames. Cell selection in the comparison table is copied
 * into the showing non-tree frames, and activating a frame selects its row in the list.
 */
package zalmevel.eval.sharedgrids;

import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.eval.GridFrame;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Constructing an instance builds the whole UI and makes it visible at once, so no separate show
 * call is needed.
 */
public final class SharedGridsUI extends JFrame implements IHelpContext {
	/**
	 * Created in initUI from compareGrid and state. It must exist before buildComparisonTable and
	 * initTableListeners run, because both use it directly.
	 */
	protected CompareGridUI compareTable;
	/**
	 * Outer vertical split: paneTop or panelTop on top and the grid desktop at the bottom. The
	 * View menu toggle swaps which of the two sits on top.
	 */
	protected JSplitPane pane = new UIFSplitPane();
	protected JSplitPane paneTop = new UIFSplitPane();
	/**
	 * Holds panelTable alone while the list is hidden by the View menu toggle; otherwise it is not
	 * in the layout.
	 */
	protected JPanel panelTop = new JPanel();
	/**
	 * Comparison table panel. Swing gives a component one parent, so the View toggle moves it
	 * between paneTop and panelTop.
	 */
	SimpleInternalFrame panelTable;
	/** Liste der zu vergleichenden Netze */
	private SelectionTable selTable;
	/** Tabelle mit Vergleichsresultaten */
	private CompareGrid compareGrid;
	/** Button: Darstellung als Farben */
	private JButton buttonColorCells = Buttons.buildIconButton("iconColorCell");
	private JButton buttonHelp = Buttons.buildIconButton("iconColorCell");
	/** Button: Darstellung mit Zahlenwerten */
	private JButton buttonNumCells = Buttons.buildIconButton("iconNumCell");
	/** Button: Gitter hinzufügen */
	private JButton buttonOpen = Buttons.buildIconButton("iconAddGrid");
	/** Button: alle Gitter wieder entfernen */
	private JButton buttonRemoveAll = Buttons.buildIconButton("iconRemoveAll");
	/** Button: alle Gitter auswählen */
	private JButton buttonSelectAll = Buttons.buildIconButton("iconSmartSelect");
	/** Button: alle Gitter abwählen */
	private JButton buttonSelectNone = Buttons.buildIconButton("iconSelectNone");
	/** Menü-Checkbox: nach Construct sortieren */
	private JCheckBoxMenuItem sortConstructs;
	/** Menü-Checkbox: nach Elementen sortieren */
	private JCheckBoxMenuItem sortElements;
	/** Desktop, auf den die Gitter-Fenster gelegt werden */
	private JDesktopPane desktop = new JDesktopPane();
	private JMenuBar menuBar = new JMenuBar();
	/** Menü-Radiobox: Farbdarstellung */
	private JRadioButtonMenuItem showColors;
	/** Menü-Radiobox: Zahlendarstellung */
	private JRadioButtonMenuItem showNumbers;
	/** Menü-Radiobox: Trees alle auf einmal zeigen */
	private JRadioButtonMenuItem showTrees;
	/** Scroller der Liste */
	private JScrollPane scrollList = new JScrollPane();
	/** Scroller der Tabelle */
	private JScrollPane scrollTable = new JScrollPane();
	private JToolBar toolBarList = ToolBarFactory.buildToolBar(SwingConstants.VERTICAL);
	private JToolBar toolBarTable = ToolBarFactory.buildToolBar(SwingConstants.VERTICAL);
	/**
	 * The toggle buttons and the checkbox menu items for sorting are kept in step by the sort
	 * actions, so either control can change the sort flag.
	 */
	private JToggleButton buttonSortByConstructs = Buttons.buildToggleIconButton(Messages.getString("ButtonBuilder.SortByConstructs"), "iconSortConstructs");
	private JToggleButton buttonSortByElements = Buttons.buildToggleIconButton(Messages.getString("ButtonBuilder.SortByElements"), "iconSortElements");
    private JToggleButton buttonTrees = Buttons.buildToggleIconButton(Messages.getString("SharedGridsUI.Trees"), "iconTreeClassic");
	/**
	 * Sort state shared with compareTable and with every SharedGrid loaded by actionOpenGrid, so
	 * one flag change affects them all.
	 */
	private CompareState state = new CompareState();

	public SharedGridsUI() {
		initUI();
	}

	/**
	 * Clears the list and the desktop before releasing the window. It is used by both the File
	 * menu exit item and the window-closing listener.
	 */
	private void actionClose() {
		cleanUp();
		dispose();
	}

	/**
	 * Öffnet einen FileChooser, um ein Netz aus einer Datei zu laden.
	 */
	protected void actionOpenGrid() {
		// The flag records whether the list was empty when the dialog closed. The list may fill
		// while the files load, so the flag must be read before the job starts. If it was empty,
		// the new grids are selected automatically once loading ends.
		final JFileChooser chooser = Dialogs.buildFileChooser(true, 0); // Datei-Dialog
		int returnVal = chooser.showOpenDialog(this); // GUI-Dialog anzeigen
		final boolean autoSelect = selTable.getModel().getRowCount() == 0;
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			
			
			// Auslagern in separaten Thread
			final Runnable job = new Runnable() {

				// Runs as the job handed to Toolkit.runGUIAction. Each Swing change is wrapped in
				// runInEventQueueWait, so the steps happen in order on the event queue: the busy
				// cursor, then each file, then the normal cursor.
				public void run() {
					Toolkit.runInEventQueueWait(new Runnable() {
					public void run() {
						setBusy(true);
					}}
					);

					File[] files = chooser.getSelectedFiles();
					for(int i=0; i<files.length; i++) {
						final File file = files[i];
						// Each file is parsed and added on the event queue one at a time. A file
						// that is not readable or not valid XML only prints a stack trace and is
						// skipped, so the rest still load.
						Toolkit.runInEventQueueWait(new Runnable() {
						public void run() {
							try {
								// Neues SharedGrid-Fenster aufbauen und anzeigen
								SharedGrid frame = new SharedGrid(XMLBuilder.xmlToGrid(file), state, file.getName());
								selTable.addGrid(frame);
							} catch (InvalidXMLException e) {
								e.printStackTrace();
							} catch (FileNotReadableException e) {
								e.printStackTrace();
							}
						}}
						);
					}
					Toolkit.runInEventQueueWait(new Runnable() {
					public void run() {
						setBusy(false);
					}
					});
					
					// actionSmartSelect queues its own GUI action, so it runs after setBusy(false)
					// has already restored the cursor.
					if(autoSelect) {
						actionSmartSelect();
					}
				}
							
			};
			Toolkit.runGUIAction("SharedGrids#actionOpenGrid", job);
		}
	}

	/** Darstellung der Zellen als Farben */
	private void actionShowColors() {
		// The menu radio item is set here too, because this method can also be reached from the
		// toolbar button, which is not in the ButtonGroup.
		showColors.setSelected(true);
		compareTable.setShowNumbers(false);
	}

	/** Darstellung der Zellen als Zahlenwerte */
	private void actionShowNumbers() {
		showNumbers.setSelected(true);
		compareTable.setShowNumbers(true);
	}

	/** Ausgewählte Netze werden als Tree angezeigt oder nicht */
	private void actionShowTree(boolean b) {
		// Keeps the toggle button and the menu item in step whichever one fired. The null check
		// covers a call made before initUI has created selTable.
		buttonTrees.setSelected(b);
		showTrees.setSelected(b);
		if (selTable != null) {
			selTable.setShowTree(b);
		}
	}

	/** Netze in der Liste automatisch auswählen */
	protected void actionSmartSelect() {
		// Runs the selection through runGUIAction and waits on the event queue. This lets it be
		// called both from a button and from the loader thread in actionOpenGrid.
		Toolkit.runGUIAction(new Runnable() {
			public void run() {
				Toolkit.runInEventQueueWait(new Runnable() {
				public void run() {
					// Netz auswählen
					selTable.smartSelect();
				}}
				);
			}
		});
	}

	/** Toggle-Button oder Menüpunkt wurde ausgewählt bzw. abgewählt */
	private void actionSortByConstructs(final ActionEvent e) {
		Toolkit.runGUIAction("Sorting by Constructs", new Runnable() {

			public void run() {
				// The source is the toggle button or the checkbox menu item, and its selected
				// state is the new sort flag. Both controls are set to that value later on the
				// event queue. The state change and table refresh then run with a wait, so
				// updateTables sees the new flag.
				final AbstractButton source =  (AbstractButton) e.getSource();
				Toolkit.runInEventQueueLater(new Runnable() {
				public void run() {
					// Menüpunkt und Toggle-Button auf den gleichen Zustand setzen, unabhängig davon, was ausgewählt wurde
					sortConstructs.setSelected(source.isSelected());
					buttonSortByConstructs.setSelected(source.isSelected());	
				}});
				Toolkit.runInEventQueueWait(new Runnable() {
				public void run() {
					state.setSortedByConstructs(source.isSelected());
					updateTables();
				}});
			}
			
		});
	}

	/** Toggle-Button oder Menüpunkt wurde ausgewählt bzw. abgewählt */
	private void actionSortByElements(final ActionEvent e) {
		Toolkit.runGUIAction("Sorting by Elements", new Runnable() {

			public void run() {
				// Same pattern as actionSortByConstructs, applied to the element sort flag and its
				// two controls.
				final AbstractButton source = (AbstractButton) e.getSource();
				Toolkit.runInEventQueueLater(new Runnable() {
				public void run() {
					// Menüpunkt und Toggle-Button auf den gleichen Zustand setzen, unabhängig davon, was ausgewählt wurde
					sortElements.setSelected(source.isSelected());
					buttonSortByElements.setSelected(source.isSelected());	
				}});
				Toolkit.runInEventQueueWait(new Runnable() {
				public void run() {
					state.setSortedByElements(source.isSelected());

					updateTables();
				}});
			}
			
		});
	}

	/** Alle Netze abwählen */
	protected void actionUnselectAll() {
		// Unlike actionSmartSelect, removeSelection is called inside runGUIAction directly,
		// without a switch to the event queue.
		Toolkit.runGUIAction(new Runnable() {
			public void run() {
				// Netze abwählen
				selTable.removeSelection();
			}
		});
	}

	/** Wenn sich Auswahl in der Tabelle geändert hat, fokussiere gleiche Zelle in allen relevanten Fenstern */
	private void actionUpdateCellSelection() {
		// Either index is -1 when nothing is selected in that direction; the value is passed on to
		// the frames unchanged.
		int selRow = compareTable.getSelectedRow();
		int selCol = compareTable.getSelectedColumn();
		
		// Walks the desktop's direct children. Tree frames and frames not currently showing are
		// skipped, so only visible plain grids get the same row and column highlighted and
		// repainted.
		for(int i=0; i<desktop.getComponentCount(); i++) {
			GridFrame frame = desktop.getComponent(i) instanceof GridFrame ? (GridFrame) desktop.getComponent(i) : null;
			if(frame != null) {
		        // Nur normale Gitter (keine Baum-Fenster) und sichtbare Fenster bearbeiten
		        if(!(frame instanceof SharedGridsTreeFrame) && frame.isShowing()) {
				    frame.getView().setSelectedCell(selRow,selCol);
				    frame.getView().getTable().repaint();
		        }
			}
		}
	}

	/** Entfernt alle Netze (Internal Frames) vom Desktop */
	public void cleanUp() {
		// Empties the list, removes every frame from the desktop and repaints the list. It is used
		// by the remove-all button and on close.
		selTable.removeAll();
		desktop.removeAll();
		selTable.repaint();
	}

	/** Holt die Tabelle mit den Vergleichsresultaten */
	public CompareGrid getCompareGrid() {
		return compareGrid;
	}

	/** Holt den DesktopPane */
	public JDesktopPane getDesktop() {
		return desktop;
	}

	/**
	 * Key passed to the help system via HelpListener, which the help button and the Help menu item
	 * both use.
	 */
	public String getHelpID() {
		return "die_sharedgrids-oberfl_che_htm";
	}

	/**
	 * Overrides JFrame's getter, so the icon and the localized title come from the Icons and
	 * Messages lookups on each call rather than from a stored value.
	 */
	public Image getIconImage() {
		return Icons.get("iconCompare").getImage();
	}

	public String getTitle() {
		return Messages.getString("SharedGrids.Title");
	}

	/**
	 * Connects each toolbar button to its action method. The sort toggles pass the event on so the
	 * action can read the button's new selected state.
	 */
	private void initButtonUI() {
		buttonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOpenGrid();
			}	
		});
		buttonNumCells.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionShowNumbers();
				}
		});
		buttonColorCells.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionShowColors();
				}	
		} );
		buttonSortByElements.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	
					actionSortByElements(e);
				}	
		});
		buttonSortByConstructs.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSortByConstructs(e);
			}			
		});
		buttonTrees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button has already toggled when this fires, so its new state is passed on.
				actionShowTree(buttonTrees.isSelected());
			}			
		} );
		buttonHelp.addActionListener( new HelpListener(this) );
		buttonSelectAll.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSmartSelect();		
			}
		});
		buttonSelectNone.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionUnselectAll();
			}
		});
		buttonRemoveAll.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanUp();
			}
		});
	}

	/**
	 * Builds the File, Comparison, View and Help menus. The horizontal glue pushes Help to the
	 * right edge. Several items share their action methods with the toolbar buttons.
	 */
	private void initMenuBarUI() {
		JMenu fileMenu = new JMenu(Messages.getString("SharedGrids.File")); //$NON-NLS-1$
		JMenuItem fileClose = new JMenuItem(Messages.getString("SharedGrids.Exit")); //$NON-NLS-1$
		fileClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		fileClose.setIcon(Icons.get("iconExit"));
		JMenuItem fileAdd = new JMenuItem(Messages.getString("SharedGrids.AddGrids")); //$NON-NLS-1$
		fileAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOpenGrid();
			}
		});
		// Adding grids is disabled in demo mode; buttonOpen gets the same check in initUI.
		fileAdd.setEnabled(!Infrastructure.instance().isDemo());
		fileAdd.setIcon(Icons.get("iconAddGrid"));
		fileMenu.add(fileAdd);
		fileMenu.add(fileClose);
		JMenu compareMenu = new JMenu(Messages.getString("SharedGrids.Comparison"));
		showNumbers = new JRadioButtonMenuItem(Messages
				.getString("SharedGrids.Numerical"));
		showColors = new JRadioButtonMenuItem(Messages
				.getString("SharedGrids.Colors"));
		showColors.setSelected(true);
		// Only the two display-mode radio items are grouped. showTrees stays outside the group, so
		// it toggles on its own like a checkbox.
		ButtonGroup group = new ButtonGroup();
		group.add(showColors);
		group.add(showNumbers);
		showNumbers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShowNumbers();
			}
		});
		showNumbers.setIcon(Icons.get("iconNumCell"));
		showColors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShowColors();
			}
		});
		showColors.setIcon(Icons.get("iconColorCell"));
		sortElements = new JCheckBoxMenuItem(Messages
				.getString("SharedGrids.SortElements"));
		sortElements.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSortByElements(e);
			}
		});
		sortElements.setIcon(Icons.get("iconSortElements"));
		sortConstructs = new JCheckBoxMenuItem(Messages
				.getString("SharedGrids.SortConstructs"));
		sortConstructs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSortByConstructs(e);
			}
		});
		sortConstructs.setIcon(Icons.get("iconSortConstructs"));
		showTrees = new JRadioButtonMenuItem(Messages.getString("SharedGridsUI.Trees"), Icons.get("iconTreeClassic"));
		showTrees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShowTree(showTrees.isSelected());
			}			
		} );
		
		compareMenu.add(showNumbers);
		compareMenu.add(showColors);
		compareMenu.add(sortElements);
		compareMenu.add(sortConstructs);
		compareMenu.add(showTrees);

		JMenu view = new JMenu(Messages.getString("SharedGrids.View"));
		JMenuItem grids = new JMenuItem(Messages.getString("SharedGrids.ToggleGrids"));
		grids.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If paneTop is in the outer split, the list is hidden. panelTable moves into
				// panelTop with a preferred size as large as the screen, and panelTop takes the
				// top slot. Otherwise panelTable goes back to paneTop's right side and paneTop
				// returns to the top. Both branches reset the divider to a third of the screen
				// height, e.g. 360 px on a 1080 px screen.
				if (hasElement(pane, paneTop)) {
					pane.remove(paneTop);
					Dimension d = new Dimension(Toolkit.getScreenSize().width,Toolkit.getScreenSize().height);
					panelTable.setPreferredSize(d);
					panelTop.add(panelTable);
					pane.setDividerLocation(Toolkit.getScreenSize().height / 3);
					pane.add(panelTop, "top");
				} else {
					pane.remove(panelTop);
					paneTop.add(panelTable, "right");
					paneTop.setDividerLocation(Toolkit.getScreenSize().width / 3);
					paneTop.setBorder(BorderFactory.createEmptyBorder());
					pane.setDividerLocation(Toolkit.getScreenSize().height / 3);
					pane.add(paneTop, "top");
				}
			}
		});
		view.add(grids);

		JMenu helpMenu = new JMenu(Messages.getString("SharedGrids.Help")); //$NON-NLS-1$
		JMenuItem helpHelp = new JMenuItem(Messages
				.getString("SharedGrids.HelpItem")); //$NON-NLS-1$
		helpHelp.addActionListener(new HelpListener(this));
		helpHelp.setIcon(Icons.get("iconHelp"));
		helpMenu.add(helpHelp);

		menuBar.add(fileMenu);
		menuBar.add(compareMenu);
		menuBar.add(view);
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(helpMenu);
		// Assigns keyboard mnemonics to all menu entries, starting from an empty map.
		Toolkit.initMenuMnemonics(this.menuBar.getSubElements(),
				new TreeMap<>());
	}

	/**
	 * Linear scan of the split pane's direct children using equals. It returns false for an empty
	 * pane or when the element is nested deeper.
	 */
	private boolean hasElement(JSplitPane pane1, Object element) {
		Component[] c = pane1.getComponents();
		boolean contains = false;
		for (Component component : c) {
			if (component.equals(element)) {
				contains =  true;
				break;
			}
		}
		return contains;
	}

	private void initTableListeners() {
		// Row changes arrive through the selection model and column changes through the column
		// model. Both postpone the sync with invokeLater so that the selected row and column are
		// both settled before they are read.
		compareTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								actionUpdateCellSelection();
							}

						});
					}
				});
		compareTable.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {

					// Only columnSelectionChanged matters here; the other column events are
					// ignored.
					public void columnAdded(TableColumnModelEvent e) {
					}

					public void columnMarginChanged(ChangeEvent e) {
					}

					public void columnMoved(TableColumnModelEvent e) {
					}

					public void columnRemoved(TableColumnModelEvent e) {
					}

					public void columnSelectionChanged(ListSelectionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								actionUpdateCellSelection();
							}

						});
					}
				});
	}

	/**
	 * Fills the two vertical toolbars: display and sort controls for the table, and load, select
	 * and remove controls for the list.
	 */
	private void initToolBarUI() {
		toolBarTable.add(buttonNumCells);
		toolBarTable.add(buttonColorCells);
		toolBarTable.add(buttonSortByElements);
		toolBarTable.add(buttonSortByConstructs);
		toolBarTable.add(buttonTrees);
		
		toolBarList.add(buttonOpen);
		toolBarList.add(buttonSelectAll);
		toolBarList.add(buttonSelectNone);
		toolBarList.add(buttonRemoveAll);
	}

	/** Panel mit der Vergleichstabelle erzeugen */
	private SimpleInternalFrame buildComparisonTable() {

		// This local panelTable shadows the field; initUI stores the returned panel in the field.
		SimpleInternalFrame panelTable = new SimpleInternalFrame(
				Messages.getString("SharedGrids.ComparisonResult"));
		// compareTable must already be built, because it becomes the scroll pane's view here.
		scrollTable.setViewportView(compareTable);
		scrollTable.setBorder(BorderFactory.createEmptyBorder());
		panelTable.add(scrollTable, "Center");

		panelTable.add(
				ToolBarFactory.buildToolBarPanel(toolBarTable, toolBarTable
						.getOrientation()), "West");

		return panelTable;
	}

	/** UI-Elemente erzeugen/initialisieren */
	private void initUI() {
		// Order matters. The buttons, toolbars and menus come first, then selTable, compareGrid,
		// state and compareTable. Next the panels that show them, then the listeners on
		// compareTable, and finally setVisible once everything is wired.
		this.setIconImage(Icons.get("iconCompare").getImage());
		initButtonUI();
		initToolBarUI();
		initMenuBarUI();
		this.selTable = new SelectionTable(this);
		this.compareGrid = new CompareGrid(this);
		// The grid must be set in the state before compareTable is built from both.
		this.state.setGrid(this.compareGrid);
		this.compareTable = new CompareGridUI(this.compareGrid, this.state);
		// Panel mit der Liste der Netze
		SimpleInternalFrame panelList = new SimpleInternalFrame(Messages.getString("SharedGrids.ListTitle"));
		scrollList.setViewportView(selTable);
		scrollList.setBorder(BorderFactory.createEmptyBorder());
		panelList.add(scrollList);
		panelList.add(ToolBarFactory.buildToolBarPanel(toolBarList,toolBarList.getOrientation()),"West");
		
		SimpleInternalFrame panelDesktop = new SimpleInternalFrame(" ");
		panelDesktop.add(desktop);

		desktop.setOpaque(true);
		desktop.setBackground(Colors.DESKTOP);

		panelTable = buildComparisonTable();

		paneTop.add(panelList, "left");

		paneTop.add(panelTable, "right");
		// The list takes the left third of the screen width, e.g. 640 px on a 1920 px screen, and
		// the comparison table gets the rest.
		paneTop.setDividerLocation(Toolkit.getScreenSize().width / 3);
		paneTop.setBorder(BorderFactory.createEmptyBorder());
		pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.setDividerLocation(Toolkit.getScreenSize().height / 3);
		pane.add(paneTop, "top");
		pane.add(panelDesktop, "bottom");
		initTableListeners();
		// Listeners einfügen für das Schließen des Fensters
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionClose();
			}
		});
		// Container für die Hauptkomponenten
		getContentPane().add(pane, "Center");
		// Menüleiste aufbauen
		setJMenuBar(menuBar);

		// Same demo-mode check as the File menu item.
		buttonOpen.setEnabled(!Infrastructure.instance().isDemo());
		
		// Setting the size to the screen size gives a sensible size even if the window manager
		// does not honor the maximized state.
		this.setSize(Toolkit.getScreenSize());
		// maximieren beim anzeigen des Fensters
		this.setExtendedState(Frame.MAXIMIZED_BOTH);
		// Position in der Mitte des Bildschirms
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/** Erfahre, ob im Tree-Darstellungsmodus Trees oder normale Netze angezeigt werden */
	public boolean isTreeSelected() {
		// Read from the toolbar toggle, which actionShowTree keeps in step with the menu item.
		return buttonTrees.isSelected();
	}

	/** Registriere das übergebene Fenster auf dem Desktop */
	public void registerFrame(final GridFrame frame) {

		// Nur hinzufügen und alle Listener registrieren, wenns nicht schon vorhanden ist
		if(!desktop.isAncestorOf(frame)) {
			// Fenster-Größe einstellen
			frame.pack();
			// Fenster auf den Desktop legen
			desktop.add(frame);
			// Listener hinzufügen, um Fenster bei Aktivation in der Liste anzuwählen
			frame.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameActivated(InternalFrameEvent e) {
					int index = selTable.getIndexOf(frame);
					// Activating a frame selects and scrolls to its row in the list. A frame not
					// in the list returns -1 and is ignored.
					if(index != -1) {
						selTable.getSelectionModel().setSelectionInterval(index, index);
						selTable.scrollRectToVisible(selTable.getCellRect(index, 0, true));
					}
				}
			});
		}
		// Auf jeden Fall neu anzeigen
		desktop.repaint(frame.getBounds());
	}

	/**
	 * Setzt den Mauszeiger auf Warte-Cursor.
	 * 
	 * @param value
	 *            <code>true</code> für Warte-Cursor.
	 */
	public void setBusy(boolean value) {
		// The wait cursor covers this frame only. actionOpenGrid sets it around a file load and
		// clears it afterwards.
		if (value) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/** Aktualisiere nach Änderung die Tabelle */
	protected void updateTables() {
		// The comparison table is refreshed first, then each grid frame whose visible flag is set.
		// This check uses isVisible, while the selection sync uses isShowing.
		compareTable.updateTable();
		// Änderungen auch auf den sichtbaren Gittern vornehmen
		for(int i=0; i<desktop.getComponentCount(); i++) {
			GridFrame frame = desktop.getComponent(i) instanceof GridFrame ? (GridFrame) desktop.getComponent(i) : null;
			if(frame != null) {
                if(frame.isVisible()) {
			        frame.getView().updateTable();
                }
			}
		}
	}

}
