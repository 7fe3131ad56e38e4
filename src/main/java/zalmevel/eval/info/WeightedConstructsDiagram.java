/*
 * Draws a Swing diagram of a grid's ratings, with one row per construct after sorting the
 * constructs by weight. The constructor clones the grid, sorts the copy and builds the UI. Each
 * row shows left and right construct labels and a label of weight dots, and the painter draws a
 * rating scale with markers for the element chosen in the first combo box. In two-element mode a
 * second combo box adds markers and a per-row similarity bar with a percentage. Both combo boxes
 * read the cloned grid live through ElementBoxModel, and their listeners place an ElementLabel for
 * each selection.
 */
package zalmevel.eval.info;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.renderer.ColoredCellRenderer;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.elicit.views.IElicitView;
import zalmevel.profiles.Profile;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class WeightedConstructsDiagram extends JPanel implements IElicitView {
    /**
     * Combo box model that reads the outer grid field on every call instead of storing items, so
     * it reports size 0 until the constructor has assigned grid.
     */
    public class ElementBoxModel extends DefaultComboBoxModel {
        @Override
        public Object getElementAt(int index) {
            if (grid != null) {
                return grid.getElementAt(index);
            } else {
                return "void";
            }
        }

        @Override
        public int getSize() {
            if (grid != null) {
                return grid.getElementCount();
            } else {
                return 0;
            }
        }
    }
    /**
     * Gap in pixels added below each construct row, both when placing labels and when painting.
     */
    protected static final int VERTICAL_SPACER = 10;
    /**
     * Y position of the first construct row; header labels sit 30 pixels above it.
     */
    protected static final int Y_TOP = 100;
    /**
     * Row start used by initLabels; reset to Y_TOP when initLabels ends.
     */
    private int y_top = Y_TOP;
    /**
     * Set from the constructor's second argument; true adds the comparison combo box, the
     * similarity column and thin-bar markers.
     */
    private boolean twoElements = true;
    /**
     * Sorted clone owned by this panel; the models, painter and label builders all read it.
     */
    private Grid grid;
    private ComboBoxModel boxModel = new ElementBoxModel();
    private ComboBoxModel boxModel2 = new ElementBoxModel();
    private JComboBox boxElements = new JComboBox(boxModel);
    private JComboBox tmpBoxElements = new JComboBox(boxModel);
    private JComboBox boxElementsSecond = new JComboBox(boxModel2);
    private final static Color COLOR_ELEMENTS_CONSTRUCTS = new Color(252, 209, 108);
    
    /**
     * Canvas holding the construct, weight and element labels; its painter draws the rating grid
     * and markers beneath those labels.
     */
    private LayeredPane layPane = new LayeredPane(this) {
        // Fixed hue and saturation from the cell renderer, with brightness scaled by the rating
        // between 1 and the grid maximum.
        private Color getRColor(int rating) {
            return Color.getHSBColor(
                    ColoredCellRenderer.getCellHue(),
                    ColoredCellRenderer.getCellSaturation(),
                    ColoredCellRenderer.getCellBrightness(rating, 1.0F, grid
                            .getMaxRatingAsInt()));
        }
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int xleft = 50 + ElementLabel.ELEMENT_WIDTH + 10;
            int y = 100 + 5;
            int qdim = ElementLabel.ELEMENT_HEIGHT - 9;
            int xright = 240 + ElementLabel.ELEMENT_WIDTH - qdim;
            int yscale = 75;
            
            
            g.setFont(new Font("Helvetica", Font.BOLD, UserPreferences.instance().getFontSize()));
            
            // Scale numbers start at rating 1; each is nudged right by half a box so it sits over
            // the column centre.
            for (int i = 1; i <= grid.getMaxRatingAsInt(); i++) {
                int xscale = xleft
                        + (i - 1)
                        * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt()))
                        + qdim / 2 - 1;
                g.drawString(String.valueOf(i), xscale, yscale);
            }
            
            // Saved so the caller's color is restored after the markers are drawn.
            Color color = g.getColor();
            
            // Each row starts 5 pixels below Y_TOP and moves down ELEMENT_HEIGHT plus
            // VERTICAL_SPACER, drawing one gray outline per rating that is 3 pixels larger than
            // the marker on each side.
            for (int c = 0; c < grid.getConstructCount(); c++) {
                g.setColor(Color.LIGHT_GRAY);
                
                for (int i = 1; i <= grid.getMaxRatingAsInt(); i++) {
                    int x = xleft
                            + (i - 1)
                            * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt()));
                    g.drawRect(x - 3, y - 3, qdim + 6, qdim + 6);
                }
                
                y += ElementLabel.ELEMENT_HEIGHT + VERTICAL_SPACER;
            }
            if(twoElements){
                y=100+5;
                for (int c = 0; c < grid.getConstructCount(); c++) {
                    g.setColor(Color.LIGHT_GRAY);
                    // The comparison column runs between xStart and xEnd, to the right of the
                    // rating scale; its width, xStart - xEnd, equals xleft + (max - 1) * step -
                    // 26.
                    int xStart= 2*xleft + (grid.getMaxRatingAsInt()-1 )
                    * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt())) + 24;
                    int xEnd= xleft + (grid.getMaxRatingAsInt()-1 )
                    * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt())) + 50;
                    
                    for (int i = 1; i <= grid.getMaxRatingAsInt(); i++) {
                        int x = xleft
                                + (i - 1)
                                * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt()));
                        
                        // The ticks are spread evenly across that width, with the first at xStart
                        // and the last at 2 * xStart - xEnd, each shifted right by 72.
                        x=(int) (xStart+ ((double)i-1)/(grid.getMaxRatingAsInt()-1)*(xStart-xEnd));
                        if(i==1 | i==grid.getMaxRatingAsInt()){
                            g.drawRect(x +72, y +1, 1, qdim-1);
                        } else{
                            g.drawRect(x +72, y +1, 1, qdim-1);   
                        }
                        
                    }
                    
                    y += ElementLabel.ELEMENT_HEIGHT + VERTICAL_SPACER;
                }
            }
            
            
            // In two-element mode, the first element's marker shrinks to a bar one fifth as tall
            // (qAdj 5), centred vertically in the row, so the second element's vertical bar can
            // cross it.
            int qAdj = 1;
            int yAdj = 0;
            y = 100 + 5;
            if(twoElements){
               y =100 +qdim/2 -1;
               qAdj=5;
               yAdj=5;
            }
            int index = boxElements.getSelectedIndex();
            // Holds the first element's rating for each construct so the second pass can compare
            // them; entries stay 0 when no first element is selected.
            int[] ratingGrid1=new int[grid.getConstructCount()];
            if (index != -1) {

                for (int c = 0; c < grid.getConstructCount(); c++) {
                    int rating = grid.getRatingAt(c, index);
                    ratingGrid1[c] = rating;
                    int x = xleft
                            + (rating - 1)
                            * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt()));
                    
                    // A single element gets a square shaded by rating; with two elements the
                    // marker is always black.
                    if(twoElements){
                        
                        g.setColor(Color.BLACK);
                        g.fillRect(x, y+yAdj, qdim + 1, (qdim + 1)/qAdj);
                        y += ElementLabel.ELEMENT_HEIGHT + VERTICAL_SPACER;
                    }else{
                        g.setColor(getRColor(rating));
                        g.fillRect(x, y+yAdj, qdim + 1, (qdim + 1)/qAdj);
                        y += ElementLabel.ELEMENT_HEIGHT + VERTICAL_SPACER;        
                    }
                }
            }
            g.setColor(color);
            
            if(twoElements){
                g.setColor(Color.BLACK);
                y=100 + 5;
                index = boxElementsSecond.getSelectedIndex();
                if(index!=-1){
                    for (int c = 0; c < grid.getConstructCount(); c++){
                        int rating = grid.getRatingAt(c, index);
                        // Dissimilarity is the rating gap divided by max - 1. With max 5 and
                        // ratings 2 and 5, it is 3 / 4 = 0.75, so the bar fills 25% of the column
                        // and the label reads 25%.
                        double percent=(ratingGrid1[c]-rating)/(grid.getMaxRatingAsInt()-1.0);
                        if(percent<0){
                            percent*=-1;
                        }
                        int x = xleft
                                + (rating - 1)
                                * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt()));
                        g.setColor(Color.black);
                        // The second element's marker is a vertical bar one fifth as wide as a
                        // box, centred on its rating column.
                        g.fillRect(x+qdim/2-1, y, (qdim+ 1)/5, qdim+ 1);
                        
                        g.setColor(Color.LIGHT_GRAY);
                        int xStart= 2*xleft + (grid.getMaxRatingAsInt()-1 )
                        * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt())) + 24;
                        
                        //gridLines
                        int xEnd= xleft + (grid.getMaxRatingAsInt()-1 )
                        * ((xright - xleft) / (grid.getMaxRatingAsInt() - grid.getMinRatingAsInt())) + 50;
                        // A 1-pixel gray baseline across the similarity column, drawn before the
                        // colored bar that covers it.
                        g.fillRect(xStart+75,y+6,xStart-xEnd-2,1);
                        
                        g.setColor(COLOR_ELEMENTS_CONSTRUCTS);
                        // Identical ratings give the full column width, and ratings at opposite
                        // ends give width 0 plus the 2-pixel minimum added below.
                        int rectWidth = (int) ((1-percent)*(xStart-xEnd));
                        g.fillRect(xStart+73,y,rectWidth+2,qdim+1);
                        y += ElementLabel.ELEMENT_HEIGHT + VERTICAL_SPACER;
                        
                        g.setColor(Color.BLACK);
                        percent=100*(1-percent);
                        
                        // y has already moved to the next row, so y - 20 places the text
                        // ELEMENT_HEIGHT - 10 below the current row's top, right of the column.
                        g.drawString(String.valueOf((int) percent) + "%",2*xStart-xEnd+80,y-20);
                    }
                }
                g.setColor(color);
            }
        }
        
    };		
    private ElementLabel elementLabel;
    private ElementLabel elementLabelSecond;	
    
    /**
     * Create a diagram which displays the grid ratings with constructs sorted by weight.
     */
    public WeightedConstructsDiagram(Grid g, boolean single) {
        // The second argument selects two-element mode.
        twoElements = single;
        // Requires a StandardGrid and sorts the clone rather than g, so the caller's construct
        // order is left as it was.
        grid = (Grid) ((StandardGrid) g).clone();
        Grids.sortConstructsByWeight(grid);
        // Must run after grid is set, because initUI selects index 0 in both combo boxes and that
        // reads the grid.
        initUI();
    }	
    
    /**
     * The IElicitView editing and navigation hooks below do nothing or return null or false for
     * this read-only diagram.
     */
    @Override
    public void add(Construct c, Point point) {
    }
    
    @Override
    public void add(Element e, Point point) {
    }
    
    @Override
    public void cleanUp() {
    }
    
    @Override
    public Grid getGrid() {
        return grid;
    }
    
    @Override
    public JButton getNextButton() {
        return null;
    }
    
    @Override
    public JPanel getPanel() {
        return null;
    }
    
    @Override
    public ElicitMainFrame getParentFrame() {
        return null;
    }

    @Override
    public Profile getProfile() {
        return null;
    }
    
    @Override
    public boolean isElementListVisible() {
        return false;
    }
    
    @Override
    public boolean isWidgetPopupAllowed() {
        return false;
    }
    
    /**
     * Initialize all labels for Constructs and Elements
     *
     */
    private void initLabels() {
        // Rows are laid out from y_top, with the left pole at x 50, the right pole at 250 +
        // ELEMENT_WIDTH, and the weight label 50 pixels beyond the right label, each row moving
        // down by the label height plus VERTICAL_SPACER.
        List<Construct> list = grid.getConstructs();
        
        int xleft=50;
        int xright=250+ElementLabel.ELEMENT_WIDTH;
        int y = y_top;

        for (final Construct c : list) {
            ConstructLabel l = new ConstructLabel(layPane, true);
            ConstructLabel r = new ConstructLabel(layPane, false);
            // Draws one 6-pixel black dot per unit of weight at a 7-pixel stride; weight 3 puts
            // dots at x 3, 10 and 17, and a weight of 0 or less leaves the label blank.
            JLabel wLabel = new JLabel(" "){
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    if(c.getWeight()>0){
                        Color savecolor=g.getColor();
                        g.setColor(Color.BLACK);
                        for(int i=0;i<c.getWeight();i++){
                            g.fillArc(3+i*7, 8, 6, 6, 0, 360);
                        }
                        g.setColor(savecolor);
                    }
              }
            };
            wLabel.setOpaque(true);
            wLabel.setForeground(Color.BLACK);
            wLabel.setBackground(Color.WHITE);
            l.setValues(c);
            r.setValues(c);
            l.setDraggable(false);
            r.setDraggable(false);
            // Uses the construct label's height so the weight cell lines up with its row.
            wLabel.setSize(50, r.getHeight());
            layPane.add(l);
            layPane.add(r);
            layPane.add(wLabel);
            l.setLocation(xleft, y);
            r.setLocation(xright, y);
            wLabel.setLocation(xright+r.getWidth()+50, y);            
            y += l.getHeight() + VERTICAL_SPACER;
        }
        
        JLabel wsLabel = new JLabel(Messages.getString("WCClabelright"));
        wsLabel.setSize(wsLabel.getPreferredSize());
        layPane.add(wsLabel);
        wsLabel.setLocation(xright + ElementLabel.ELEMENT_WIDTH + 52, Y_TOP-30);
        
        // The preferred width reaches just past the header label; the height covers the rows plus
        // Y_TOP of margin.
        setPreferredSize(new Dimension(wsLabel.getLocation().x
                + wsLabel.getWidth() + VERTICAL_SPACER, y
                + Y_TOP));
        if(twoElements){
            
            y=y_top;
            y_top=y;
            tmpBoxElements =boxElementsSecond;
            for (final Construct c : list) {
                JLabel wLabel = new JLabel(" ") {
                    @Override
                    protected void paintComponent(Graphics g) {
                        super.paintComponent(g);
                        if(c.getWeight()>0){
                            Color savecolor=g.getColor();
                            g.setColor(Color.BLACK);
                            for(int i=0;i<c.getWeight();i++){

                                g.fillArc(3+i*7, 8, 6, 6, 0, 360);
                            }
                            g.setColor(savecolor);
                        }
                    }
                };
                
                wLabel.setOpaque(true);
                wLabel.setForeground(Color.BLACK);
                wLabel.setBackground(Color.WHITE);
            }
            wsLabel = new JLabel(Messages.getString("WCCSimilar"));
            wsLabel.setSize(wsLabel.getPreferredSize());
            layPane.add(wsLabel);
            // The comparison header's x offset grows with the font size (22 pixels per point),
            // keeping it clear of the wider percentage text.
            wsLabel.setLocation(xright + ElementLabel.ELEMENT_WIDTH +
                    UserPreferences.instance().getFontSize()*22, Y_TOP-30);
            
            // Replaces the preferred size set above, so in two-element mode the header sets the
            // panel width.
            setPreferredSize(new Dimension(wsLabel.getLocation().x
                    + wsLabel.getWidth() + VERTICAL_SPACER, y
                    + Y_TOP));
            y_top=Y_TOP;
            tmpBoxElements=boxElements;
            
        }
    }
    
    /**
     * Initialize the User Interface
     * 
     */
    private void initUI() {
        setLayout(new BorderLayout());
        
        // Listeners are registered before the selections at the end of initUI, so those selections
        // place the element labels.
        boxElements.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = boxElements.getSelectedIndex();
                selectElement(index,1);
            }
        });
        
        JPanel elementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        
        elementPanel.add(new JLabel(Messages.getString("WCClabelElement") + " "));
        if(twoElements){
            
            // The dash marks the first element, matching the horizontal bar marker it gets in
            // two-element mode.
            elementPanel.add(new JLabel("<html><body><p>( &mdash; )</p></body></html>"));
        }
        elementPanel.add(boxElements);
        elementPanel.setOpaque(true);
        elementPanel.setBackground(Color.WHITE);
        if(twoElements){
           
            boxElementsSecond.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int index = boxElementsSecond.getSelectedIndex();
                    selectElement(index,2);
                }
            });
            
            
            // The vertical bar in the caption matches the second element's vertical marker.
            elementPanel.add(new  JLabel(Messages.getString("WCClabelElementComparison")+" ( | )"));
            elementPanel.add(boxElementsSecond);
        }
         
        initLabels();
        
        add(elementPanel, BorderLayout.NORTH);
        add(layPane, BorderLayout.CENTER);
        
        // Selecting index 0 changes the selection from -1, which fires the listener; an empty grid
        // leaves both boxes unselected and the element labels unset.
        if (boxElements.getModel().getSize() > 0) {
            boxElements.setSelectedIndex(0);
        }
        if (twoElements && boxElementsSecond.getModel().getSize() > 0) {
            boxElementsSecond.setSelectedIndex(0);
        }
    }
    
    /**
     * Display the element content
     * 
     * @param index the index of the element item to display
     * @param boxElement 1 for the first element box, 2 for the comparison box
     */
    private void selectElement(int index, int boxElement) {
        // Index -1 (no selection) is ignored; otherwise the previous label for the same box is
        // removed first, so each box shows at most one ElementLabel.
        if (index != -1) {
            int y = 100;
            int xleft=25;
            int xright=388;
            if(boxElement==1){
                if (elementLabel != null) {
                    layPane.remove(elementLabel);
                }
                elementLabel = new ElementLabel(layPane, 0, 0);
                elementLabel.setValues(grid.getElementAt(index));
                // The first element's label sits at (50, 5), above the construct rows.
                elementLabel.setLocation(2*xleft,5);
                layPane.add(elementLabel);
                layPane.repaint();
            } else if(boxElement==2){
                List<Construct> list = grid.getConstructs();
                for (Construct c : list) {
                    ConstructLabel l = new ConstructLabel(layPane, true);
                    l.setValues(c);
                    y += l.getHeight() + 10;
                }
                
                y+=20;
                
                
                if (elementLabelSecond != null) {
                    layPane.remove(elementLabelSecond);
                }
                elementLabelSecond = new ElementLabel(layPane, 0, 0);
                elementLabelSecond.setValues(grid.getElementAt(index));
                // The comparison label is placed at (50, 35), just below the first element's
                // label.
                elementLabelSecond.setLocation(2*xleft,35);
                layPane.add(elementLabelSecond);
                layPane.repaint();
            }
        }
    }
    
    @Override
    public void removeContent(Construct c) {
    }
    
    @Override
    public void removeContent(Element e) {
    }
    
    @Override
    public void removeWidget(AbstractElicitLabel label) {
    }
    
    @Override
    public void saveAsPNG() {
    }
    
    @Override
    public void showCustomHelp() {
    }
    
    @Override
    public void updateView() {
    }

    /**
     * Selecting the index fires the first box's listener, which refreshes the element label and
     * the canvas.
     */
    public void selectBoxLine(int i) {
        boxElements.setSelectedIndex(i);
    }
}
