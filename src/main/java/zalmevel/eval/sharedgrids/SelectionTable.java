/*
 * Shows every loaded shared grid as a row with five columns: a comparison flag, client name,
 * topic, element count and construct count. A click on column 0 toggles a grid into or out of the
 * CompareGrid owned by the SharedGridsUI, which rejects grids that do not match its template, and
 * a popup menu removes a grid altogether. Each change that may alter the comparison calls
 * updateTree, which creates, updates or hides the tree frame on the event queue. smartSelect picks
 * the most common grid shape and selects the grids of that shape with the same first element.
 */
package zalmevel.eval.sharedgrids;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.eval.GridFrame;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Anzeige des Dokumentbereich.
 */
class SelectionTable extends JTable implements MouseListener
{
	/**
	 * Row order of this model is the index used by every method taking a row or position.
	 */
	private SelectionTableModel model;
	private JPopupMenu popupMenu;
	/**
	 * Whether the tree frame is shown; set through setShowTree and applied whenever updateTree
	 * runs.
	 */
	private boolean showTree = false;
	private SharedGridsTreeFrame treeFrame;        
    private SharedGridsUI ui;
    
    /**
     * Constructor for SelectionTable.
     * @param ui 
     */
    public SelectionTable(SharedGridsUI ui) 
    {
        // this() builds table, renderer, popup and mouse listener before ui is set; ui is first
        // read when a user event arrives.
        this();
        this.ui = ui;
    }
    
    private SelectionTable() 
    {
    	initTable();
        initUI();     
    }

    public void actionElementRemoved()
    {
        int i = getSelectedRow();    
        // With an empty table this action opens a grid instead of removing one.
        if(this.model.getSize() == 0)
        {
        	this.ui.actionOpenGrid();
        	return;
        }
        if(i==-1) return;
        SharedGrid item = this.model.getGridAt(i);    
        // The grid leaves the comparison first and the tree is refreshed; only then does
        // model.remove dispose its frame and drop the row.
        this.ui.getCompareGrid().removeCheckableGrid(item);    
        item.setDeleted(true);
        updateTree();
        this.repaint();

        this.model.remove(i);    
    }

    public void addGrid(SharedGrid frame) 
    {
    	this.model.add(frame);   	
    }

    // Im Tabellenbereich immer den Hand-Cursor anzeigen
    public Cursor getCursor() 
    {
    	    return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    private SharedGrid getGrid(int index)
    {
    	if (index == -1) return null;
    	return this.model.getGridAt(index);
    }

	private SharedGrid getGrid(MouseEvent e)
	{
		// Uses the selected row, not the event position; mouseClicked has already selected the row
		// under the pointer.
		return getGrid(getSelectedRow());
	}

	protected int getIndexOf(GridFrame frame)
	{
		return this.model.getIndexOf(frame);
	}
	
	public int getSelectionCount()
	{
		return this.model.getSelectionCount();
	}
	
	private void initPopupMenu()
	{
		this.popupMenu=new JPopupMenu(Messages.getString("SelectionTable.0")); //$NON-NLS-1$
		JMenuItem remove = new JMenuItem(Messages.getString("SelectionTable.1")); //$NON-NLS-1$
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionElementRemoved();
				popupMenu.setVisible(false);
			}
		});
		JMenuItem cancel = new JMenuItem(Messages.getString("SelectionTable.2")); //$NON-NLS-1$
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				popupMenu.setVisible(false);
			}
		});
		
		this.popupMenu.add(remove);
		this.popupMenu.addSeparator();
		this.popupMenu.add(cancel);		
	}
	
	private void initTable() 
	{
		// The renderer covers String and Integer columns; column 0 is declared Boolean and keeps
		// the table's default renderer.
		this.model = new SelectionTableModel();
		setModel(this.model);				
		TableCellRenderer renderer = new SelectionTableRenderer(this.model);
		setDefaultRenderer(String.class,renderer); 
		setDefaultRenderer(Integer.class,renderer); 
	}

	private void initUI()
	{
		initPopupMenu();
		// Single selection lets getSelectedRow name exactly one grid.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);			
		addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e)
	{
		// Zeile unter dem Mauszeiger markieren
		int row = rowAtPoint( e.getPoint() );
		getSelectionModel().setSelectionInterval(row, row);

	    // Only a plain click acts; it brings the grid's frame to front, and only a click in column
	    // 0 toggles the grid's comparison state.
	    if (!e.isPopupTrigger())
	   {
	     if ( this.model.getSize() == 0)
	     {
			 this.ui.actionOpenGrid();
	         return;
	     }
	     row = getSelectedRow();
	     if (row == -1) return;
	     SharedGrid item = getGrid(e);
	     item.getFrame().toFront();
	     if (columnAtPoint( e.getPoint() ) == 0) select(row, item);
	   } 
	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mousePressed(MouseEvent e)
	{
		// The popup is checked both on press and on release because platforms differ in which
		// mouse event is the popup trigger.
		int row = rowAtPoint( e.getPoint() );
		// Zeile unter dem Mauszeiger markieren
		getSelectionModel().setSelectionInterval(row, row);
	    this.popupMenu.setVisible(false);
	    if (e.isPopupTrigger())
	       this.popupMenu.show( e.getComponent(), e.getX(), e.getY() );
	}

	public void mouseReleased(MouseEvent e)
	{
	    if (e.isPopupTrigger())
	       this.popupMenu.show( e.getComponent(), e.getX(), e.getY() );	    

	}

	 public void removeAll()
 	 {
		 // removeSelection first takes each grid out of the comparison and hides its frame, then
		 // every frame is disposed and the list, compare grid and tree frame are cleared.
		 removeSelection();
		 for (int i=0;i<this.model.getSize();i++)
			 this.model.getGridAt(i).getFrame().dispose();
		 this.model.clear();

		 this.ui.getCompareGrid().removeAllGrids();
		 
		 if (this.treeFrame != null) this.treeFrame.dispose();
		 this.treeFrame = null;

	}

	protected void removeSelection()
	{
		for (int i=0;i<this.model.getSize();i++)
		{
			SharedGrid item = this.model.getGridAt(i);
			item.setSelected(false);   
			// Each grid is removed from the compare grid in turn, so the compare grid recalculates
			// once per row.
			this.ui.getCompareGrid().removeCheckableGrid(item);    
		    item.getFrame().hide();
		}
		this.model.fireTableDataChanged();
		this.ui.getDesktop().repaint();
	}
	
	private void select(int row, SharedGrid item)
	{
		if (item == null) return;
		try
		{
			item.getFrame().setSelected(true);
		}
		catch (PropertyVetoException e1)
		{
			e1.printStackTrace();
		}
		// Flag toggles, so a click on a compared grid takes it out again through unselect.
		item.setSelected(!item.isSelected());		    
		if (item.isSelected())
	    {
			// The compare grid checks shape and rating range against its template; a rejected grid
			// is unflagged and an info dialog is shown.
			boolean wasAdded = this.ui.getCompareGrid().addCheckableGrid(item);
			if (!wasAdded)
			{
				item.setSelected(false);
				Dialogs.showMessageInfoNotComparable(this.ui);
			}
			else
			{
				GridFrame frame = item.getFrame();
				// Frames cascade by 10 pixels per selected grid; the third selected grid is placed
				// at (20, 20).
				item.setLocation((getSelectionCount()-1)*10, (getSelectionCount()-1)*10);
				this.ui.registerFrame(frame);
				updateTree();
				this.ui.updateTables();
				frame.show();
			}			
			this.model.fireTableChanged(new TableModelEvent(this.model, row,row));
		}
		else
		{			
			unselect(item);			
	    }
		
	}

	void unselect(SharedGrid item)
	{
		this.ui.getCompareGrid().removeCheckableGrid(item);
	    item.getFrame().hide();
		updateTree();
		this.ui.getDesktop().repaint(item.getFrame().getBounds());
		// Whole table range is signalled changed so every row's flag and colour are redrawn.
		this.model.fireTableChanged(new TableModelEvent(this.model, 0,this.model.getRowCount()-1));
	}
	
	public void setShowTree(boolean b)
	{		
		this.showTree = b;
		// Recalculating rebuilds or drops the tree grid according to the UI's tree option before
		// updateTree reads it.
		this.ui.getCompareGrid().recalculate();
		updateTree();
		if (this.treeFrame != null)
		{
			this.treeFrame.setVisible(b);
			// Tree frame is pinned to the top right corner of the desktop.
			this.treeFrame.setLocation(this.ui.getDesktop().getWidth()-this.treeFrame.getWidth(),0);
			this.ui.getDesktop().validate();
			this.ui.getDesktop().repaint();
		}		
	}

	/**
	 * Waehlt die am haeufigsten vorkommende Kombination von Konstrukten 
	 * und Elementen aus.
	 */
	public void smartSelect()
	{
		// Starts from no selection, then counts grids per (construct count, element count) pair in
		// a 200 by 200 table; grids with 200 or more of either are not counted.
		removeSelection();
		int maxSize=200;
		int[][] frequencies = new int[maxSize][maxSize];
		for (int i=0;i<this.model.getSize();i++)
		{
			SharedGrid grid = getGrid(i);
			int c=grid.getConstructCount();
			int e=grid.getElementCount();
			if (c < maxSize && e < maxSize)
				frequencies[c][e]++;		
		}
		int max=0;
		int cMax=0;
		int eMax=0;
		for (int c=0; c< maxSize; c++)
		{
			for (int e=0; e< maxSize; e++)
			{
				// Strict > keeps the first pair in ascending construct then element order on ties.
				// E.g. shapes (10,8), (10,8), (12,8) give cMax=10, eMax=8. With no grids counted,
				// cMax and eMax stay 0.
				if (frequencies[c][e] > max)
				{
					max = frequencies[c][e];
					cMax=c;
					eMax=e;
				}
			}			
		}
		
		SharedGrid template = null;
		for (int i=0;i<this.model.getSize();i++)
		{
			SharedGrid grid = getGrid(i);
			int c=grid.getConstructCount();
			int e=grid.getElementCount();
			// Grids reported empty are skipped before their first element is read.
			if (grid.getGrid().isEmpty()) continue;
			if (c == cMax && e == eMax)
			{
				// First matching grid becomes the template here, so it always matches itself and
				// is selected; each select still goes through the compare grid's check.
				if (template == null) template = grid;
				
				String e0 = grid.getGrid().getElementAt(0).getValue();
				String template_e0 = template.getGrid().getElementAt(0).getValue();
				boolean isSame = template_e0.equals(e0);
				if (isSame)
				select(i,grid);
			}
		}		
	}
	
	private void updateTree()
	{
		// Captured so the inner Runnable can pass this table to the tree frame.
		final SelectionTable myself = this;
		// Runs later on the event queue, reading the compare grid's tree as it stands then:
		// creates the frame when a tree exists and no frame does, updates an existing frame, or
		// hides the frame when no tree exists.
		Toolkit.runInEventQueueLater( new Runnable() 
		    {
				public void run()
				{
			        JDesktopPane desktop = SelectionTable.this.ui.getDesktop();		
					Grid treeGrid = SelectionTable.this.ui.getCompareGrid().getTreeGrid();
					if (treeGrid != null && SelectionTable.this.treeFrame == null)
					{
						SelectionTable.this.treeFrame = new SharedGridsTreeFrame(treeGrid, SelectionTable.this.ui.getCompareGrid().getGrids(), myself);
						SelectionTable.this.treeFrame.setLocation(desktop.getWidth()-SelectionTable.this.treeFrame.getWidth(),0);								
				        SelectionTable.this.ui.registerFrame(SelectionTable.this.treeFrame);
				        SelectionTable.this.treeFrame.setVisible(SelectionTable.this.showTree);
				        SelectionTable.this.treeFrame.toFront();
					}
					else if (treeGrid != null && SelectionTable.this.treeFrame != null)
					{
						SelectionTable.this.treeFrame.updateTree(treeGrid, SelectionTable.this.ui.getCompareGrid().getGrids());
						SelectionTable.this.treeFrame.setLocation(desktop.getWidth()-SelectionTable.this.treeFrame.getWidth(),0);	
						SelectionTable.this.treeFrame.setVisible(SelectionTable.this.showTree);
				        SelectionTable.this.treeFrame.toFront();
					}	
					else if (treeGrid == null && SelectionTable.this.treeFrame != null)
					{
						SelectionTable.this.treeFrame.hide();
						desktop.repaint();
					}					
				}
			});								        
	}

/*
 * Renderer fuer das SelectionTableModel.
 */
    private class SelectionTableRenderer extends DefaultTableCellRenderer
    {
        private SelectionTableModel model;

        public SelectionTableRenderer(SelectionTableModel model)
        {
            this.model = model;
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            SharedGrid grid = this.model.getGridAt(row);
            // Row selected in the table is drawn white, a grid in the comparison blue, and any
            // other black.
            if(isSelected) comp.setForeground(Color.WHITE);
            else if(grid.isSelected()) comp.setForeground(Color.BLUE);
            else comp.setForeground(Color.BLACK);
            return comp;
        }
    }
/*
 * Tabellenmodel fuer die Anzeige im Dokumentbereich.
 */
    private class SelectionTableModel extends DefaultTableModel
    {
        static final long serialVersionUID = -3841621751278731877L;
        /**
         * Grids in row order; the null checks in add, clear and getRowCount recreate the list if
         * it is null.
         */
        private	List<SharedGrid> grids		= new ArrayList<>();

        // SharedGrids zur Liste hinzufuegen.
        public void add(SharedGrid grid)
        {
        	if (this.grids == null) this.grids = new ArrayList<>();
            this.grids.add(grid);
            fireTableDataChanged();
        }

        public void clear()
        {
        	if (this.grids == null) this.grids = new ArrayList<>();
            this.grids.clear();
            fireTableDataChanged();
        }

        // SharedGridsTabellenmodell besteht aus 5 Spalten.
		public int getColumnCount()
		{
			return 5;
		}

		// Keine Zellen veraenderbar.
		public boolean isCellEditable(int row, int column)
		{
		    return false;
		}

		public Class<?> getColumnClass(int columnIndex)
		{
		    switch(columnIndex)
			{
			    case 0:
			        return Boolean.class;
			    case 1:
			    case 2:
			        return String.class;
			    case 3:
			    case 4:
			        return Integer.class;
			    default:
			    	return String.class;
			}				
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
			case 0:
			    return " ";  //$NON-NLS-1$
			case 1:
				return Messages.getString("SelectionTable.4"); //$NON-NLS-1$
			case 2:
			    return Messages.getString("SelectionTable.5"); //$NON-NLS-1$
			case 3:
				return Messages.getString("SelectionTable.6"); //$NON-NLS-1$
			case 4:
				return Messages.getString("SelectionTable.7"); //$NON-NLS-1$
			default:
				return "N/A";				 //$NON-NLS-1$
			}			
		}

		public SharedGrid getGridAt(int index)
		{
		    return this.grids.get(index);
		}

        /**
         * Matches by frame identity and returns -1 when no grid owns the frame.
         */
        public int getIndexOf(GridFrame frame)
        {
        	for (int i=0; i<this.grids.size(); i++)
            {
            	SharedGrid element = this.grids.get(i);
                if (element.getFrame() == frame) return i;
            }
            return -1;
        }

        // Anzahl der Reihen im Tabellenmodell.
        public int getRowCount() 
        {
        	if (this.grids == null) this.grids = new ArrayList<>();
            return this.grids.size();
        }

        /**
         * Counts grids flagged as compared, used by select to offset new frames.
         */
        public int getSelectionCount()
        {
            int count = 0;
            for (int i=0; i<this.grids.size(); i++)
            {
            	SharedGrid element = this.grids.get(i);
            	if (element.isSelected()) count++;
            }
            return count;
        }

        // Anzahl der Objekte im Tabellenmodell.
        public int getSize()
        {
            return getRowCount();
        }

        // Inhalte des Tabellenmodells.
		public Object getValueAt(int row, int column)
		{
		    SharedGrid grid = this.grids.get(row);
		    switch(column)
		    {
		        case 0:
		            return Boolean.valueOf(grid.isSelected());
		        case 1:
		            return grid.getGrid().getClientName();		            
		        case 2:
		            return grid.getTopic();
		        case 3: 
		            return new Integer(grid.getElementCount());
		        case 4:
		            return new Integer(grid.getConstructCount());
		        default:
		        	return "N/A";  //$NON-NLS-1$
		    }			
		}
		   
        /**
         * Edits are ignored; isCellEditable already refuses them.
         */
        public void setValueAt(Object aValue, int row, int column) {}

        // liefert das zu entfernenden Grid.
        public Object remove(int pos)
        {
            SharedGrid grid = this.grids.get(pos);
            // Disposes the grid's frame before dropping the row, so a removed grid cannot be shown
            // again.
            grid.getFrame().dispose();  
            this.grids.remove(pos);
            fireTableDataChanged();
            return grid;
        }
    }    
}
