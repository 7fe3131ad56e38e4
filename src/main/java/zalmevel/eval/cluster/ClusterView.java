/*
 * Shows a grid's cluster dendrogram in one tab and an HTML statistics protocol in a second tab. A
 * toolbar drives the shared Dendrogram2DPlot: z-scores, plot style, zoom, images and weights. The
 * constructor stores the protocol and then calls initUI. initUI builds the toolbar before the plot
 * exists, so the toolbar listeners only read clusterTree when they fire. Printing splits the
 * protocol into two HTML pages and adds the dendrogram as a landscape page. Optional drawing tools
 * turn mouse presses on the plot into arrow, circle, note and rectangle annotations, which are
 * added as child components of the plot.
 */
package zalmevel.eval.cluster;

import com.jgoodies.forms.factories.Borders;

import zalmevel.UI;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.elicit.gui.ArrowLabel;
import zalmevel.elicit.gui.CircleLabel;
import zalmevel.elicit.gui.MemoLabel;
import zalmevel.eval.GridView;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;

import ui.acemdi.MDIIcon;

public final class ClusterView extends GridView implements IHelpContext, MouseListener

{

    //
    // Components
    //

    private Dendrogram2DPlot clusterTree;

    private Grid originalGrid;

    /**
     * On each action, this toggle's selection state is passed to setShowZScores.
     */
    private JToggleButton buttonZScores = Buttons.buildToggleIconButton(Messages
            .getString("ZScoresOff"), Messages.getString("ZScoresOn"), //$NON-NLS-1$ //$NON-NLS-2$
            "iconZOff", "iconZOn"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * adaptToolBarUI selects this at startup, but setSelected fires no ActionEvent. The plot's
     * classic flag is therefore first pushed on the user's first click.
     */
    private JToggleButton buttonClassicPlot = Buttons.buildToggleIconButton(Messages
            .getString("DendroType"), //$NON-NLS-1$
            Messages.getString("DendroType"), //$NON-NLS-1$
            "iconTree", "iconTreeClassic"); //$NON-NLS-1$ //$NON-NLS-2$

    private JButton buttonZoomMinus = Buttons.buildIconButton("iconMinus");

    private JButton buttonZoomPlus = Buttons.buildIconButton("iconPlus");

    /**
     * HTML statistics text. It is copied into the statistics tab on demand and split at a
     * localized heading for printing.
     */
    private String protocol;

    // drawing toolbar stuff

    private JToggleButton toggleArrow;

    private JToggleButton toggleCircle;

    private JToggleButton toggleNote;

    private JToggleButton toggleRect;

    /**
     * While selected, annotations are hidden, because the listener passes the inverted state to
     * showMemos.
     */
    private JToggleButton toggleViewGraphStuff = Buttons
            .buildToggleIconButton(Messages.getString("ElementInputView.0"), //$NON-NLS-1$ 
                    Messages.getString("ElementInputView.1"), //$NON-NLS-1$
                    "stop16", "arrowright_green16"); //$NON-NLS-1$ //$NON-NLS-2$ 

    /**
     * Hidden member of the drawing ButtonGroup that is never added to the toolbar. Selecting it
     * deselects every drawing tool, which ends a drawing mode after one shape or a popup trigger.
     */
    private JToggleButton toggleVoid;

    /**
     * Start point of an arrow in progress. It is null while waiting for the first press and reset
     * by addMemoArrow after the second press.
     */
    private Point arrowPoint1;

    private JEditorPane editorPane;

    /**
     * Tab 0 holds the dendrogram and tab 1 the statistics pane; the change listener and savePNG
     * rely on this order.
     */
    private JTabbedPane tabPane;

    public ClusterView(Grid focusedGrid, Grid originalGrid,
            String protocol)
    {
        super(focusedGrid);
        this.protocol = protocol;
        this.originalGrid = originalGrid;
        initUI();
    }

    @Override
    public String getCaption()
    {
        return FrameBuilder.buildTitle(Messages.getString("ClusterFrame.Dendrogram"), grid); //$NON-NLS-1$
    }

    private PrintableProtocol buildPrintableProtocol(String protocol)
    {

        PrintableProtocol text = new PrintableProtocol(protocol);
        return text;
    }

    private PrintableProtocol buildPrintableProtocol()
    {

        PrintableProtocol text = new PrintableProtocol();
        return text;
    }

    private void adaptToolBarUI()
    {

        // Clears whatever the inherited toolbar held, then re-adds only the grid display buttons
        // that apply to the dendrogram.
        toolBar.removeAll();
        toolBar.add(buttonNumValues);
        toolBar.add(buttonColorCells);
        toolBar.add(toggleShowImages);
        toolBar.add(toggleShowWeight);

        toolBar.addSeparator();
        toolBar.add(buttonZScores);
        toolBar.add(buttonClassicPlot);

        // zoom should be only visible when tree diagram is visible
        toolBar.addSeparator();
        toolBar.add(buttonZoomMinus);
        toolBar.add(buttonZoomPlus);

        // Zoom changes the plot's scale directly. These buttons are hidden while the statistics
        // tab is selected.
        buttonZoomMinus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                clusterTree.decreaseScale();
            }
        });

        buttonZoomPlus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                clusterTree.increaseScale();
            }
        });
        buttonClassicPlot.setSelected(true);


        buttonZScores.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                clusterTree
                        .setShowZScores(buttonZScores
                                .isSelected());
            }
        });

        buttonClassicPlot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                clusterTree
                        .setClassicDendogram(buttonClassicPlot
                                .isSelected());
            }
        });

        toggleShowWeight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                refreshPlot();
            }
        });
        // Swaps the inherited image toggle listener for one that replots the dendrogram with the
        // new image setting.
        toggleShowImages.removeActionListener(imageToggleListener);
        toggleShowImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                refreshPlot();
                repaint();
            }
        });

        // Graph stuff
        if (Infrastructure.instance().isEnabled(
                "drawing-tools"))
        {
            // The drawing buttons exist only when the drawing-tools feature is enabled. Otherwise
            // they stay null, and the mouse handlers return early at their null checks.
            toggleNote = Buttons.buildToggleIconButton(Messages
                    .getString("ElementInputView.11"), "iconNote");
            toggleArrow = Buttons.buildToggleIconButton(Messages
                    .getString("ElementInputView.13"), "iconArrow");
            toggleRect = Buttons.buildToggleIconButton(Messages
                    .getString("ElementInputView.15"), "iconRect");
            toggleCircle = Buttons.buildToggleIconButton(Messages
                    .getString("ElementInputView.17"), "iconCircle");

            toggleVoid = new JToggleButton();
            toggleViewGraphStuff
                    .addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(
                                ActionEvent e)
                        {
                            showMemos(!toggleViewGraphStuff
                                    .isSelected());
                        }
                    });

            // The group keeps at most one tool selected, so a press runs at most one drawing
            // branch in mousePressed.
            ButtonGroup group = new ButtonGroup();
            group.add(toggleNote);
            group.add(toggleRect);
            group.add(toggleArrow);
            group.add(toggleCircle);
            group.add(toggleVoid);
            toolBar.addSeparator();
            toolBar.add(toggleViewGraphStuff);
            toolBar.add(toggleNote);
            toolBar.add(toggleRect);
            toolBar.add(toggleCircle);
            toolBar.add(toggleArrow);
        }

    }

    private void initUI()
    {
        adaptToolBarUI();

        // The no-argument PrintableProtocol starts with an empty pane. Only its text pane is used
        // here, placed into the statistics tab.
        PrintableProtocol calcPanel = buildPrintableProtocol();
        editorPane = calcPanel.getPane();
        clusterTree = new Dendrogram2DPlot(grid);
        clusterTree.addMouseListener(this);
        setTable(clusterTree.getTable());
        tabPane = new JTabbedPane();
        
        tabPane.addTab(Messages.getString("Dendrogram"),
                ScrollPaneFactory.buildScrollPane(clusterTree));

        tabPane.addTab(Messages.getString("ClusterStats"), 
                ScrollPaneFactory.buildScrollPane(editorPane));

        // Switching tabs sets the busy flag for the duration of the update.
        tabPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                UI.instance().setBusy(true);
                // The protocol is copied into the pane when the statistics tab is selected and the
                // pane's text is shorter than the protocol. That is the case for the initially
                // empty pane.
                if (tabPane.getSelectedIndex() == 1
                    && editorPane.getText().length() < protocol
                        .length())
                {
                    editorPane.setText(protocol);
                }

                buttonZoomMinus.setVisible(tabPane
                        .getSelectedIndex() == 0);
                buttonZoomPlus.setVisible(tabPane
                        .getSelectedIndex() == 0);
                UI.instance().setBusy(false);
            }
        });
        add(tabPane, BorderLayout.CENTER);

        // The preferred size is the plot's preferred size plus a 100 pixel margin in each
        // direction, so a 600x400 plot gives 700x500.
        Dimension dim = clusterTree.getPreferredSize();
        dim.width += 100;
        dim.height += 100;
        setPreferredSize(dim);
        // Applies the initial image and weight toggle states and draws the plot once.
        refreshPlot();

    }

    @Override
    public void printMe()
    {
        // The print work runs through Toolkit.runGUIAction under the busy flag, which is cleared
        // before the print dialog opens.
        Runnable printJob = new Runnable() {
            @Override
            public void run()
            {
                UI.instance().setBusy(true);
                // do print job
                PrinterJob printJob = PrinterJob.getPrinterJob();
                
                // split the protocol at the heading; the dendrogram is printed last
                int dividePos = protocol
                
                    .indexOf(Messages.getString("ClusterFrame.Heading")); //$NON-NLS-1$
                // The first part is the protocol up to the localized heading, closed with a
                // closing html tag; the second part reopens with an opening html tag. The protocol
                // must contain the heading: indexOf would give -1, and substring(0, -1) throws.
                PrintableProtocol part1 = buildPrintableProtocol(protocol
                        .substring(0, dividePos)
                        + "</html>"); //$NON-NLS-1$
                PrintableProtocol part2 = buildPrintableProtocol("<html>" //$NON-NLS-1$
                        + protocol.substring(dividePos));
                part1.setVisible(true);
                part2.setVisible(true);

                // The second protocol part and the dendrogram print in landscape, while the first
                // part uses the printer's default page.
                PageFormat pf = new PageFormat();

                pf.setOrientation(PageFormat.LANDSCAPE);
                Book book = new Book();
                // Each append adds one page, so the book holds the first part, the second part and
                // the dendrogram, in that order.
                book.append(part1, printJob.defaultPage());
                book.append(part2, pf);
                book.append(clusterTree, pf);
                printJob.setPageable(book);

                UI.instance().setBusy(false);
                if (printJob.printDialog()) {
                    try {
                        printJob.print();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(ClusterView.this,
                                String.valueOf(ex.getLocalizedMessage()),
                                "Printing", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    }
                }
                // Both helper frames are disposed whether or not the user confirmed the dialog.
                part1.dispose();
                part2.dispose();
            }
        };

        Toolkit.runGUIAction("Printing", printJob); //$NON-NLS-1$
    }

    // inner class

    private class PrintableProtocol extends JFrame implements Printable
    {

        /**
         * A frame holding an HTML text pane. The pane serves as the statistics tab content and,
         * for printing, as one printable page.
         */
        private JTextPane pane = new JTextPane();

        public PrintableProtocol(String protocol)
        {
            // Delegating to the no-argument constructor first sets up the font, border, scroll
            // pane and frame before the text is assigned.
            this();
            pane.setEditorKit(new HTMLEditorKit());
            pane.setText(protocol);
        }

        public PrintableProtocol()
        {
            pane.setEditorKit(new HTMLEditorKit());
            pane.setFont(new Font("Monospaced", Font.PLAIN, 6)); //$NON-NLS-1$
            pane.setCaretPosition(0);
            pane.setBorder(Borders.DLU14_BORDER);
            pane.setBackground(Color.WHITE);
            pane.setOpaque(true);
            JScrollPane scroll = new JScrollPane(pane);
            scroll.setBackground(Color.WHITE);
            getContentPane().add(scroll);
            setTitle(Messages.getString("ClusterFrame.Title")); //$NON-NLS-1$
            pack();
            setIconImage(Icons.get("iconInfo").getImage()); //$NON-NLS-1$
        }

        /**
         * Scales each axis down independently to fit the imageable area and never scales up. The
         * aspect ratio can therefore change. For example, a 936-pixel-wide pane on a
         * 468-point-wide page gets scaleX 0.5, while a 300-pixel-tall pane on a 648-point page
         * keeps scaleY 1.0.
         */
        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                throws PrinterException
        {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.translate(pageFormat.getImageableX(), pageFormat
                    .getImageableY());

            double pageWidth = pageFormat.getImageableWidth();
            double pageHeight = pageFormat.getImageableHeight();

            int width = pane.getWidth();
            int height = pane.getHeight();
            double scaleX;
            if (pageWidth < width) {
                scaleX = pageWidth / width;
            } else {
                scaleX = 1.0;
            }

            double scaleY;
            if (pageHeight < height) {
                scaleY = pageHeight / height;
            } else {
                scaleY = 1.0;
            }
            g2.scale(scaleX, scaleY);

            // NO_SUCH_PAGE is returned only for indices above 3; at any other index the whole pane
            // is painted with the scale above.
            if (pageIndex > 3) {

                return NO_SUCH_PAGE;

            }
            pane.paint(g2);
            return PAGE_EXISTS;

        }

        public JEditorPane getPane()
        {
            return pane;
        }

    }

    /**
     * Pushes the current image and weight toggle states into the plot before replotting, so both
     * toggles share this one refresh path.
     */
    public void refreshPlot()
    {
        clusterTree.setShowImages(toggleShowImages.isSelected());
        clusterTree.setShowWeights(toggleShowWeight.isSelected());
        clusterTree.plot();
        clusterTree.repaint();
    }

    @Override
    public String getHelpID()
    {
        return "einsatzbereiche_f_r_die_clusteranalyse_htm";
    }

    @Override
    public MDIIcon getIcon()
    {
        return Icons.getMDIIcon("iconFocus");
    }

    @Override
    public void savePNG()
    {
        // Exports the dendrogram while it is on screen, which is while its tab is selected, and
        // the statistics pane otherwise.
        Toolkit.showAndSavePNG(clusterTree.isShowing() ? clusterTree : editorPane);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // A popup trigger cancels the active tool first. With toggleVoid selected, none of the
        // drawing branches below run for this press.
        if (e.isPopupTrigger() && toggleVoid != null)
            toggleVoid.setSelected(true);
        if (toggleArrow == null)
            return;

        // An arrow needs two presses. The first stores its start, and the second draws from that
        // start to the new point and then switches the tools off.
        if (toggleArrow.isSelected()) {
            if (arrowPoint1 == null)
                arrowPoint1 = e.getPoint();
            else {
                addMemoArrow(arrowPoint1, e.getPoint());
                toggleVoid.setSelected(true);
            }
        }
        // Notes, circles and rectangles are placed at the press point in a single press, after
        // which toggleVoid ends the drawing mode.
        if (toggleNote.isSelected()) {
            addMemoNote(e.getPoint());
            toggleVoid.setSelected(true);
        }
        if (toggleCircle.isSelected()) {
            addMemoCircle(e.getPoint());
            toggleVoid.setSelected(true);
        }
        if (toggleRect.isSelected()) {
            addMemoRect(e.getPoint());
            toggleVoid.setSelected(true);
        }

    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        if (toggleArrow == null)
            return;

        // Shows a crosshair on this view while any drawing tool is selected. The listener is
        // registered on the plot, but the cursor is set here on the view.
        if (toggleArrow.isEnabled())
            if (toggleArrow.isSelected() || toggleCircle.isSelected()
                    || toggleNote.isSelected()
                    || toggleRect.isSelected())
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // Restores the normal cursor on every exit, whether or not a tool was active.
        setCursor(Cursor.getDefaultCursor());

    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * The label is placed at the first point and its handle is built at the second point, which
     * gives the arrow its direction.
     */
    private void addMemoArrow(Point p1, Point p2)
    {
        ArrowLabel al = new ArrowLabel(clusterTree, 0, 0);
        al.setLocation(p1);
        al.buildHandle(p2);
        clusterTree.add(al);
        arrowPoint1 = null;
    }

    private void addMemoCircle(Point point)
    {

        CircleLabel cl = new CircleLabel(clusterTree, 0, 0);
        cl.setLocation(point);
        clusterTree.add(cl);
    }

    private void addMemoNote(Point point)
    {

        MemoLabel ml = new MemoLabel(clusterTree, 0, 0);
        ml.setText(Messages.getString("ElementInputView.4")); //$NON-NLS-1$
        ml.setLocation(point);
        clusterTree.add(ml);
    }

    private void addMemoRect(Point point)
    {
        MemoLabel ml = new MemoLabel(clusterTree, 0, 0);
        // A rectangle is a memo label with no text, no opaque background, a red colour and a fixed
        // 100x80 size at the press point.
        ml.setText(""); //$NON-NLS-1$
        ml.setOpaque(false);
        ml.setColor(Color.RED);
        ml.setSize(100, 80);
        ml.setLocation(point);
        clusterTree.add(ml);
    }

    /**
     * Shows or hides only the annotation children of the plot, brings each to the front, then
     * passes the same flag to the plot's own showMemos.
     */
    protected void showMemos(boolean showMemos)
    {
        Component[] comps = clusterTree.getComponents();
        for (Component c : comps) {
            if (c instanceof ArrowLabel || c instanceof CircleLabel
                    || c instanceof MemoLabel) {
                c.setVisible(showMemos);
                clusterTree.moveToFront(c);
            }
        }

        clusterTree.showMemos(showMemos);

    }
    
    public Dendrogram2DPlot getClusterTree() 
    {
        return clusterTree;
    }
    
    public JEditorPane getEditorPane()
    {
        return editorPane;
    }


}
