/*
 * Lets the user rate each grid element against the current construct by dragging element labels
 * beside a vertical scale of colored blocks, one block per rating from 1 up to the profile's
 * maximum. The painting code in the layered pane draws a line from each label near the scale to
 * its dock point, and as it does so it writes the label's rating and dock side onto that label.
 * The button actions copy those ratings into the grid with setRatings before they move to another
 * construct or panel. The scale, the labels and the first construct are built only on the first
 * resize, because all scale geometry comes from the layered pane's size. The Next action may also
 * run similarity checks and make a button blink.
 */
package zalmevel.elicit.views;

import Jama.Matrix;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.gui.renderer.ColoredCellRenderer;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.EditorView;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The scale view.
 */
public class ScaleView extends JPanel implements IElicitView {

  /**
   * Toolbar action that turns off the picture on every element label in elementLabels, then
   * repaints the layered pane so the change shows at once.
   */
  private final class ActionImagesOff extends AbstractAction {
    private ActionImagesOff(String name) {
      super("");
      putValue(Action.SMALL_ICON, Icons.get("iconHideImages"));
      putValue(Action.SHORT_DESCRIPTION, name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // hide all pictures
      for (ElementLabel l : elementLabels) {
        l.setShowImage(false);
      }
      layeredPane.repaint();
    }

  }

  /**
   * Toolbar action that turns on the picture on every element label, then repaints the layered
   * pane.
   */
  private final class ActionImagesOn extends AbstractAction {
    private ActionImagesOn(String name) {
      super("");
      putValue(Action.SMALL_ICON, Icons.get("iconShowImages"));
      putValue(Action.SHORT_DESCRIPTION, name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // show all pictures
      for (ElementLabel l : elementLabels) {
        l.setShowImage(true);
      }
      layeredPane.repaint();
    }
  }
  
  /**
   * When an element is dragged with Ctrl held down, all other elements are dragged along as a group.
   */
  public class MultipleDragListener extends MouseMotionAdapter {
    private ElementLabel label;
    private ScaleView view;

    public MultipleDragListener(ScaleView sv, ElementLabel l) {
      label = l;
      view = sv;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      if (e.isControlDown()) {
        // The dragged label has already moved to newP, and the stored point is where it was at the
        // last press or drag event, so the difference is how far it moved in this step; with no
        // stored point nothing moves.
        Point newP = label.getLocation();
        Point oldP = label.getPoint();
        if (oldP != null) {
          int dx = newP.x - oldP.x;
          int dy = newP.y - oldP.y;
          for (ElementLabel l : elementLabels) {
            if (l != label) {
              Point loc = l.getLocation();
              l.setLocation(loc.x + dx, loc.y + dy);
            }
          }
          // Storing the current location makes the next drag event measure only its own step, so
          // the other labels are not shifted twice.
          label.setPoint(label.getLocation());
        }
      }
    }

  }

  /**
   * Stores the drag point when the label is pressed and docks it to the scale when released.
   */
  public class ScaleDockingListener extends MouseAdapter {
    private ElementLabel label;
    private ScaleView view;

    public ScaleDockingListener(ScaleView sv, ElementLabel l) {
      label = l;
      view = sv;
    }

    /*
     * Counts the elements docked at each rating
     */
    private int[] getDockArray() {
      // Index 0 counts labels that sit on no rating, and index r counts rating r, so every label's
      // rating must lie in 0..max or the increment throws.
      int[] arr = new int[profile.getMax()+1];
	  for(int i=0; i<arr.length; i++) arr[i]=0;
	  for (ElementLabel l : elementLabels) {
	    arr[l.getRating()]++;
	  }
	  return arr;
    }

	/*
	 * Reposition all element labels
	 */
    private void layoutDocking() {
      // Left-docked labels get their right edges 50 px left of the scale blocks' x, and
      // right-docked labels get their left edges 50 px right of it, for each rating from 1 to max.
      int xbase_left = scaleBlocks[0].getX() - 50;
      int xbase_right = scaleBlocks[0].getX() + 50;
      for (int i = 1; i < profile.getMax()+1; i++) {
        updatePosition(2, i, xbase_left);
        updatePosition(4, i, xbase_right);
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Stores the start point that MultipleDragListener measures drag steps from.
      label.setPoint(label.getLocation());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      // The rating read here is the one the last paint of the layered pane set on this label, not
      // one computed at release time.
      boolean isDock = UserPreferences.instance().getYesNoProperty("YES");
      profile.report(parent.getStartTime(), "Element "+label.toElement().getValue()+" has been rated with "+label.getRating());
      // Labels dropped away from the scale have rating 0, so they are reported but not docked.
      if (isDock && label.getRating() != 0) {
        layoutDocking();
      }
      label.setPoint(label.getLocation());
    }
    
    /*
     * Repositions all labels with a certain dockposition at a certain height
     */
    private void updatePosition(int position, int rating, int x) {
      // TODO Magic numbers
      int space = 2;
      // The dock point is the center of the block for this rating, and the group of labels is
      // centered on its y.
      Point ctr = getDockPoint(rating);
      List<ElementLabel> list = new ArrayList<ElementLabel>();
      // Get all elements with the dockPostition position and rating rating
      for (ElementLabel l: elementLabels) {
        if (l.getRating() == rating) {
          if (l.getDockPosition() == position) {
            list.add(l);
          }
        }
      }
      if (list.isEmpty()) {
        return;
      }

      // Sort them vertically
      Toolkit.ysort(list);
      // Get the total height
      int n = list.size();
      
      // The first label's height alone sizes the stack, so labels of other heights shift the
      // centering. For example, with 3 labels 20 px high and space 2, the stack is 64 px tall and
      // starts 32 px above the block center.
      int h = list.get(0).getHeight();
      // Start in an upper corner
      int ystart = ctr.y - (n*h + (n-1)*space)/2;
      // For each label
      for (ElementLabel l: list) {
        // Place the element with the correct x ref
        int halign = (position == 2) ? x-l.getWidth() : x;
        l.setLocation(halign, ystart);
        // Lower the y start
        ystart += l.getHeight() + space;
      }
      // And repaint
      repaint();
    }
    
  }

  /**
   * add compares against this exact instance by reference, so only a caller that passes this
   * object skips the reordering of all labels.
   */
  private static Point INSERT_ELEMENT_POINT = new Point(300, 300);

  /**
   * Pane that holds the scale blocks, the construct anchors and the element labels. Painting it
   * also gives each label its rating and dock side.
   */
  private LayeredPane layeredPane = new LayeredPane(this) {
	  
    // Returns i+1 for the first block whose bounds hold the point (scale x, y), or 0 when no block
    // does.
    private int getRating(int y) {
      for(int i=0;i<scaleBlocks.length;i++){
    	  JComponent block = scaleBlocks[i];
        	  if (block.getBounds().contains(getScaleTop().x, y)) {
        		  return i+1;
        	  }
      }
      return 0;
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);
      // create stroke and create line between element anchors and rating scale
      Graphics2D g2 = (Graphics2D) g;
      g2.setStroke(new BasicStroke(2));
      // Anti-aliasing smooths the 2 px connector lines drawn over the children that super.paint
      // has already painted.
      g2.setRenderingHints(renderHints);
      for (ElementLabel l : elementLabels) {
        // Every repaint recomputes every label's rating, so what setRatings saves is the state
        // from the most recent paint.
        paintLine(l, g);
      }
    }

    // Chooses the side from the label's horizontal center. A label left of the scale counts only
    // if its right edge comes within ELEMENT_WIDTH of the first block; otherwise it gets rating 0
    // and no line. A label right of the scale always gets a line and a rating, whatever its
    // distance.
    public void paintLine(ElementLabel l, Graphics g) {
      int x = l.getX();
      int y = l.getY() + l.getHeight() / 2;
      int xright = x + l.getWidth();
      int xleft = x;
      int xmiddle = x + l.getWidth() / 2;
      // The dock y is always the center of some block, so getRating on it gives a rating from 1 to
      // max whenever a line is drawn.
      Point dock = getDockPoint(new Point(x, y));
      int newrating;
      if (xmiddle < scaleBlocks[0].getX()) {
        if (xright > scaleBlocks[0].getX() - ElementLabel.ELEMENT_WIDTH) {
          // draw line
          g.drawLine(xright, y, dock.x, dock.y);
          newrating = getRating(dock.y);
          updateRating(l, dock, newrating, 2);
        }
        else {
          newrating = 0;
          updateRating(l, dock, newrating, 2);
        }
      }
      else {
        g.drawLine(xleft, y, dock.x, dock.y);
        newrating = getRating(dock.y);
        updateRating(l, dock, newrating, 4);
      }
    }

    // Position 2 is left of the scale and 4 is right of it; updatePosition uses these to stack the
    // labels.
    private void updateRating(ElementLabel l, Point dock, int newrating, int position) {
      // left-align: position = 2
      // right-align: position = 4
      l.setDockPosition(position);
      l.setRating(newrating);
    }

  };

  /**
   * Created in initActions, which must run before buildButtons and initToolBarGraph because those
   * wrap these actions in buttons.
   */
  private AbstractAction actionNext, actionAddConstruct, actionImagesOff, actionImagesOn, actionFinish, actionAddElement;
  /**
   * Filled only by add, so it is empty until the first resize; until then painting never reads
   * scaleBlocks, which is still null.
   */
  protected List<ElementLabel>   elementLabels = new ArrayList<ElementLabel>();
  private Grid                   grid;
  private Component              instructPanel;
  private ElicitMainFrame        parent;
  private Profile                profile;
  /**
   * Block i stands for rating i+1, ordered from the top of the scale down.
   */
  private JComponent[]           scaleBlocks;
  private ConstructLabel         consEmergent = new ConstructLabel(layeredPane, true), consOpposite = new ConstructLabel(
      layeredPane, false);
  /**
   * Index of the next grid construct to show when constructs come first or are preselected;
   * nextConstruct advances it.
   */
  private int                    gridId;
  private int                    blockHeight;
  private JButton                buttonNext;
  private Construct              currentConstruct = null;
  private boolean                finished;
  private boolean                wasResized = false;
  private boolean                showImages = true;
  /**
   * Index of the next construct to take from the profile's construct list under postselection.
   */
  private int                    postConsId = 0;
  private PegasusData		     pegasus;
  /**
   * Each blink thread runs while its field still points to it, so setting the field to null or to
   * another thread stops it after its current cycle.
   */
  private Thread				blinkThreadElement;
  private volatile Thread		blinkThreadConstruct;
  private transient RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
  private JButton buttonAddElement, buttonAddConstruct;
  private JToolBar toolBarGraph;
  private JToggleButton showImagesButton,hideImagesButton;
  
  /**
   * Builds the Pegasus data from the same grid and profile, and builds the components; the scale
   * itself waits for the first resize.
   */
  public ScaleView(ElicitMainFrame frame, Grid g, Profile p) {
    parent = frame;
    profile = p;
    grid = g;
    pegasus = new PegasusData(grid,profile);
    parent.setPhaseButtonStatus(true, true, true, true, false);
    initUI();
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#add(zalmevel.core.grid.Construct, java.awt.Point)
   */
  @Override
  public void add(Construct c, Point point) {
    // do nothing
  }
  
  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#add(zalmevel.core.grid.Element, java.awt.Point)
   */
  @Override
  public void add(Element e, Point p) {
    // Each label gets two listeners: one stores its point on press and docks it on release, the
    // other moves all labels together on a Ctrl-drag.
    ElementLabel l = new ElementLabel(e, layeredPane, p.x, p.y);
    l.setDraggable(true);
    l.addMouseListener(new ScaleDockingListener(this, l));
    l.addMouseMotionListener(new MultipleDragListener(this, l));
    l.setLocation(p);
    elementLabels.add(l);
    // Any point other than INSERT_ELEMENT_POINT, even one with the same coordinates, moves every
    // label back into the columns reorderElements builds.
    if (p != INSERT_ELEMENT_POINT) reorderElements();
    layeredPane.add(l);
    layeredPane.repaint();
  }
  
  /**
   * Add Element and Add Construct go on the left of the wizard bar, then Finish and Next.
   */
  private Component buildButtons() {
	  buttonAddElement = new JButton(actionAddElement);
	  buttonAddConstruct = new JButton(actionAddConstruct);
	  JPanel buttons = ButtonBarFactory.buildWizardBar(new JButton[] {buttonAddElement,buttonAddConstruct}, new JButton(actionFinish),getNextButton(), new JButton[0]); 
	  buttons.setBorder(Borders.DIALOG_BORDER);
	  return buttons;
  }
  
  private Component buildInstructions() {
	  return PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.rating),70,this,profile);
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#cleanUp()
   */
  @Override
  public void cleanUp() {
    // do nothing
  }

  /**
   * Puts the first pole in a light label centered above the scale top and the second pole in a
   * white-on-dark label below the scale bottom. Each label is its preferred size plus 5 px.
   */
  private void createConstructLabels(Construct cons) {
    JLabel consEmer, consOpp;
    // create constructs
    consEmer = new JLabel(cons.getPole1().getValue());
    consOpp = new JLabel(cons.getPole2().getValue());
    consEmer.setOpaque(true);
    consEmer.setBackground(Colors.CONSTRUCT_MIN);
    consEmer.setHorizontalAlignment(JLabel.CENTER);
    consOpp.setOpaque(true);
    consOpp.setBackground(Colors.CONSTRUCT_MAX);
    consOpp.setForeground(Color.WHITE);
    consOpp.setHorizontalAlignment(JLabel.CENTER);
    consEmer.setSize(consEmer.getPreferredSize().width + 5, consEmer.getPreferredSize().height + 5);
    consOpp.setSize(consOpp.getPreferredSize().width + 5, consOpp.getPreferredSize().height + 5);
    consEmer.setLocation(getScaleTop().x - consEmer.getWidth() / 2, getScaleTop().y - consEmer.getHeight() - 10);
    consOpp.setLocation(getScaleBottom().x - consOpp.getWidth() / 2, getScaleBottom().y + consOpp.getHeight() + 10);
    layeredPane.add(consEmer);
    layeredPane.add(consOpp);
    layeredPane.repaint();
  }

  /**
   * Every block has the same hue and saturation, and only the brightness varies with the rating
   * between the profile's min and max.
   */
  private Color getColorFor(int i) {
    return Color.getHSBColor(ColoredCellRenderer.getCellHue(), ColoredCellRenderer.getCellSaturation(),
        ColoredCellRenderer.getCellBrightness(i, profile.getMin(), profile.getMax()));
  }

  /**
   * A positive rating gives the center of that rating's block. Rating 0 or less gives the fixed
   * point (50, 50).
   */
  protected Point getDockPoint(int rating) {
    if (rating > 0) {
      Point loc = scaleBlocks[rating-1].getLocation();
      Dimension dim = scaleBlocks[rating-1].getSize();
      return new Point(loc.x + dim.width / 2, loc.y + dim.height / 2);
    }
    else {
      return new Point(50, 50);
    }
  }

  protected Point getDockPoint(Point p) {
    // Finds the dock point on the scale for the given label location
    int y = p.y > getHeight()/2 ? getYForRating(scaleBlocks.length) : getYForRating(1);
    // Starts with the nearest end of the scale, the last block's center when p is below half this
    // view's height and the first block's otherwise; a y that falls inside a block snaps to that
    // block's center.
    for(int i=0;i<scaleBlocks.length;i++){
    	JComponent block = scaleBlocks[i];
      if (block.getBounds().contains(getScaleTop().x, p.y)) {
        y = getYForRating(i+1);
        return new Point(getScaleTop().x, y);
      }
    }
    return new Point(getScaleTop().x, y);
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#getGrid()
   */
  @Override
  public Grid getGrid() {
    return grid;
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#getNextButton()
   */
  @Override
  public JButton getNextButton() {
    return buttonNext;
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#getPanel()
   */
  @Override
  public JPanel getPanel() {
    return this;
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#getParentFrame()
   */
  @Override
  public ElicitMainFrame getParentFrame() {
    return parent;
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#getProfile()
   */
  @Override
  public Profile getProfile() {
    return profile;
  }

  /**
   * Both scale ends share x, two label widths in from the right edge of the layered pane, so they
   * are (0, 0)-based and meaningless before the pane has a size.
   */
  public Point getScaleBottom() {
    return new Point(layeredPane.getWidth() - 2 * ElementLabel.ELEMENT_WIDTH, layeredPane.getHeight() - 120);
  }

  public Point getScaleTop() {
    return new Point(layeredPane.getWidth() - 2 * ElementLabel.ELEMENT_WIDTH, 30 + ElementLabel.ELEMENT_HEIGHT);
  }

  /**
   * Valid for ratings 1..scaleBlocks.length; the first block's height is used for all blocks,
   * which is right because initScaleArea makes them all the same height.
   */
  public int getYForRating(int rating) {
	int h = scaleBlocks[0].getHeight();
	int val = scaleBlocks[rating-1].getY()+h/2;
    return val;
  }

  /**
   * True while postselection is on and unused constructs remain in the profile's list.
   */
  private boolean hasPostselectionConstructs() {
    return profile.getConstructSelection() == Profile.ConstructSelectionType.POSTSELECT && !profile.getConstructList().isEmpty()
        && postConsId < profile.getConstructList().size();
  }

  private void initActions() {
	ScaleView myself = this;
    actionNext = new AbstractAction(Messages.getString("ScaleView.0")) { //$NON-NLS-1$

      @Override
      public void actionPerformed(ActionEvent e) {
        // Current placements are saved before any checks, so they are kept even when a check keeps
        // the user on this construct.
        setRatings();
        // Pegasus
        if (profile.getConstructElicit() == Profile.ConstructElicitType.PEGASUS) {
            // If the user accepts either warning, the action returns and the view stays on the
            // current construct while the matching add button blinks.
            if (pegasus.isComputable()) {
            	// Elements seem too similar
            	if (pegasus.elementsTooSimilar()) {
 		           String te = pegasus.getLastElements();        
		           int choice = JOptionPane.showConfirmDialog(
			             myself, Messages.getString("PegasusElements")+
			             " "+te+
			             Toolkit.lineSep()+Toolkit.lineSep()+
			             Messages.getString("TriadInputView.7")+
			             Messages.getString("TriadInputView.8"), 
			             "Pegasus",  JOptionPane.YES_NO_OPTION);
		           // Elements that look too similar make the Add Construct button blink.
		           if (choice == JOptionPane.YES_OPTION) {
		             startBlinkConstruct();
		             return;
		           } else {
		              // Declining stops any construct blink.
		              blinkThreadConstruct = null;
		           }	                
            	}
            	// Constructs seem too similar
            	if (pegasus.constructsTooSimilar()) {
 		           String te = pegasus.getLastConstructs();   
		           int choice = JOptionPane.showConfirmDialog(
			             myself, Messages.getString("PegasusConstructs")+te+
			             Toolkit.lineSep()+Toolkit.lineSep()+
			             Messages.getString("TriadInputView.10")+
			             Messages.getString("TriadInputView.11"), 
			             "Pegasus",  JOptionPane.YES_NO_OPTION);
		           if (choice == JOptionPane.YES_OPTION) {
		               startBlinkElement();
		               return;
		           }
		           else {
		              blinkThreadElement = null;
		           }                	
            	}
            }
        }
        // When constructs are elicited before rating, the next construct is shown here; otherwise
        // the constructs panel is loaded.
        if (profile.isElicitConstructsBeforeRating()) {
          reorderElements();
          nextConstruct();
        }
        else {
          parent.loadPanel(Profile.RealmType.constructs);
        }
      }
    };
    actionNext.setEnabled(true);
    // The label is chosen once, at creation, from whether postselection constructs remain at that
    // moment.
    actionFinish = new AbstractAction(hasPostselectionConstructs() ? Messages.getString("PreselectedConstructs") : Messages
        .getString("ScaleView.1")) { //$NON-NLS-1$

      @Override
      public void actionPerformed(ActionEvent e) {
        setRatings();
        // Each click adds the next postselected construct to the grid and shows it, until the list
        // runs out.
        if (hasPostselectionConstructs()) {
          // add next postselected construct
          Construct c = profile.getConstructList().get(postConsId++);
          grid.addConstruct(c);
          reorderElements();
          nextConstruct();
        }
        else {
          // Imputation runs only on the final finish, after the last construct's ratings are
          // saved.
          boolean isOn = UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION"); //$NON-NLS-1$
          if (isOn) {
        	  MedianImpute(grid);
          }
          // Resets the label to plain finish text, since postselection may have changed it.
          putValue(AbstractAction.NAME, Messages.getString("ScaleView.1"));
          parent.loadPanel(Profile.RealmType.finish);
        }
      }
    };
    // Asks for both poles; cancelling either dialog stops it, but the ratings saved just before
    // remain in the grid.
    actionAddConstruct = new AbstractAction(Messages.getString("ScaleView.2")) { //$NON-NLS-1$

      @Override
      public void actionPerformed(ActionEvent e) {
        setRatings();
        blinkThreadConstruct = null;
        String emerg = JOptionPane.showInputDialog(layeredPane, Messages.getString("ScaleView.3"), Messages.getString("ScaleView.4")); //$NON-NLS-1$ //$NON-NLS-2$
        if (emerg == null) {
          return;
        }
        String opp = JOptionPane.showInputDialog(layeredPane, Messages.getString("ScaleView.5"), Messages.getString("ScaleView.6")); //$NON-NLS-1$ //$NON-NLS-2$
        if (opp == null) {
          return;
        }
        // The new construct's id is the construct count before it is added. Outside preselection,
        // nextConstruct then shows it because it is now last.
        Construct c = new Construct(grid.getConstructCount(), emerg, opp);
        grid.addConstruct(c);
        reorderElements();
        nextConstruct();
      }
    };
    // Adds a named element to the grid and drops its label at INSERT_ELEMENT_POINT without
    // rearranging the labels already placed.
    actionAddElement = new AbstractAction(Messages.getString("ElementInputView.6")) { //$NON-NLS-1$

      @Override
      public void actionPerformed(ActionEvent e) {
        setRatings();
        blinkThreadElement = null;
        String elem = JOptionPane
            .showInputDialog(layeredPane, Messages.getString("ElementManager.5"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        // A null result is a cancelled dialog and an empty one a blank name; both leave the grid
        // as it is.
        if (elem == null || elem.length() == 0) { // dialog canceled or no element selected
          return;
        }
        Element ee = new Element(0, elem);
        grid.addElement(ee);
        add(ee, INSERT_ELEMENT_POINT); 
        }
    };
    actionImagesOff = new ActionImagesOff(Messages.getString("ScaleView.7")); //$NON-NLS-1$
    actionImagesOn = new ActionImagesOn(Messages.getString("ScaleView.8")); //$NON-NLS-1$
    buttonNext = new JButton(actionNext);
  }

  /**
   * Each call passes a fresh Point, so every add reorders all labels.
   */
  private void initElements() {
    for (Element e : grid.getElements()) {
      add(e, new Point(0, 0));
    }
  }

  /**
   * Builds max blocks in a 6 px wide column down from the scale top, plus two construct anchors;
   * runs from the first resize, when the pane has a size.
   */
  private void initScaleArea() {
    // create scale blocks
    scaleBlocks = new JComponent[profile.getMax()];
    
    // Calculate block heigth with diagonal
    double distance = Point2D.distance(getScaleTop().x, getScaleTop().y, getScaleBottom().x, getScaleBottom().y);
    // Top and bottom share x, so the distance is the vertical span. For example, a span of 410 px
    // and max 7 give blockHeight 58 after truncation, and blocks from top.y+10 to top.y+416.
    blockHeight = (int) (distance / profile.getMax());
    
    // Construct blocks
    for (int i = 0; i<scaleBlocks.length; i++) {
      scaleBlocks[i] = new JLabel(" ");
      scaleBlocks[i].setOpaque(true);
      scaleBlocks[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1));
      scaleBlocks[i].setBackground(getColorFor(i+1));
      scaleBlocks[i].setSize(6, blockHeight);
      // Blocks are centered on the scale's x, which is why getRating and getDockPoint can test for
      // containment at that x.
      scaleBlocks[i].setLocation(getScaleTop().x - scaleBlocks[i].getWidth() / 2 , getScaleTop().y + 10 + i*blockHeight);
      scaleBlocks[i].setVisible(true);
      layeredPane.add(scaleBlocks[i], 0);
    }
    // create construct anchors
    consEmergent.setValues(new Construct(0, " ", " "));
    // The anchors start with blank poles and get a construct's poles when nextConstruct calls
    // setValues.
    consEmergent.setLocation(getScaleTop().x - consEmergent.getWidth() / 2, getScaleTop().y - 10 - consEmergent.getHeight());
    consOpposite.setValues(new Construct(0, " ", " "));
    consOpposite.setLocation(getScaleBottom().x - consOpposite.getWidth() / 2, getScaleBottom().y + 10 + consOpposite.getHeight());
    consEmergent.setDraggable(false);
    consOpposite.setDraggable(false);
    layeredPane.add(consEmergent);
    layeredPane.add(consOpposite);
  }

  /**
   * With rating type EDITOR, an EditorView takes the center in place of the scrolled layered pane,
   * but the resize listener still builds the scale.
   */
  private void initUI() {
    setLayout(new BorderLayout());
    initActions();
    initToolBarGraph();
    JPanel helpPanel = new JPanel(new BorderLayout());
    helpPanel.add(buildInstructions(),BorderLayout.NORTH);
    helpPanel.add(buildButtons(),BorderLayout.SOUTH);
    add(helpPanel, BorderLayout.NORTH);
    // building the drawing panel

    // allow scrolling
    JComponent main = new JScrollPane(layeredPane);
    main.setBorder(PanelFactory.INSTRUCTIONS_BORDER);
    if (profile.getRatingElicit()==Profile.RatingType.EDITOR) {
    	main = new EditorView(parent,grid,profile);
    }
    add(main, BorderLayout.CENTER);

    // Runs once: the first resize builds the scale, adds the labels and shows the first construct,
    // then removes itself, so later resizes leave the geometry as it was first set.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        ScaleView.this.wasResized = true;
        initScaleArea();
        initElements();
        nextConstruct();
        removeComponentListener(this);
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#isElementListVisible()
   */
  @Override
  public boolean isElementListVisible() {
    return false; 
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#isWidgetPopupAllowed()
   */
  @Override
  public boolean isWidgetPopupAllowed() {
    return false;
  }

  /**
   * Two modes. When constructs come first or are preselected, it steps through the grid by gridId
   * and loads the finish panel past the end. Otherwise it shows the grid's last construct, and
   * finishes if that one is already shown.
   */
  private void nextConstruct() {
    // next construct
    if (profile.isElicitConstructsBeforeRating() || profile.getConstructSelection() == Profile.ConstructSelectionType.PRESELECT) {
      if (gridId < grid.getConstructCount()) {
        currentConstruct = grid.getConstructAt(gridId++);
        consEmergent.setValues(currentConstruct);
        consOpposite.setValues(currentConstruct);
        layeredPane.repaint();
      }
      else {
        parent.loadPanel(Profile.RealmType.finish);
      }
    }
    else {
      if (grid.getConstructCount() > 0) {
        Construct lastConstruct = grid.getConstructAt(grid.getConstructCount() - 1);
        // This is a reference comparison, so when no construct was added since the last call it
        // moves to the finish panel.
        if (currentConstruct != lastConstruct) {
          currentConstruct = lastConstruct;
          consEmergent.setValues(currentConstruct);
          consOpposite.setValues(currentConstruct);
          layeredPane.repaint();
        }
        else {
          parent.loadPanel(Profile.RealmType.finish);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#removeContent(zalmevel.core.grid.Construct)
   */
  @Override
  public void removeContent(Construct c) {
    // do nothing
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#removeContent(zalmevel.core.grid.Element)
   */
  @Override
  public void removeContent(Element e) {
    // do nothing
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#removeWidget(zalmevel.elicit.gui.AbstractElicitLabel)
   */
  @Override
  public void removeWidget(AbstractElicitLabel label) {
    // do nothing
  }

  /**
   * Stacks labels in columns from 3 label widths left of the scale: the first starts 25 px from
   * the top, and each next one 5 px below the one above. A label that would pass the pane's bottom
   * starts a new column 200 px further left. For example, 20 px labels land at y 25, 50 and 75.
   */
  protected void reorderElements() {
    int bottom = 20;
    int x = getScaleTop().x - ElementLabel.ELEMENT_WIDTH * 3;
    for (int i = 0; i < elementLabels.size(); i++) {
      int y = bottom + 5;
      ElementLabel l = elementLabels.get(i);
      int h = l.getHeight();
      if (y + h > layeredPane.getHeight()) {
        // start a new column
        x -= 200;
      	bottom = 20;
      	y = bottom + 5;
      }
      l.setLocation(x, y);
      // Tracks the bottom edge of the label just placed, so the next label goes 5 px below it.
      bottom = (int) l.getLocation().getY() + h;
    }
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#saveAsPNG()
   */
  @Override
  public void saveAsPNG() {
    Toolkit.showAndSavePNG(this);
  }

  protected void setFinished(boolean b) {
    finished = b;
  }

  /**
   * Only the scale rating mode writes here, and only while a construct is shown. Each label's
   * rating, 0 for undocked, goes to the cell of the current construct and that element.
   */
  private void setRatings() {
    if (currentConstruct != null && profile.getRatingElicit() == Profile.RatingType.SCALE) {
      // set ratings
      for (ElementLabel l : elementLabels) {
        Element e = l.toElement();
        int eIndex = Grids.getElementIndex(e, grid);
        int cIndex = Grids.getConstructIndex(currentConstruct, grid);
        // Skips any label whose element, or a construct, has a negative index in the grid.
        if (cIndex >= 0 && eIndex >= 0) {
          grid.setRatingAt(cIndex, eIndex, l.getRating());
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#showCustomHelp()
   */
  @Override
  public void showCustomHelp() {
    PanelFactory.showCustomHelpText(getParentFrame(), profile.getHelpText(Profile.RealmType.rating));
  }

  protected void startBlinkConstruct() {
    blinkThreadConstruct = new Thread() {
      @Override
      public void run() {
        // Toggles between red and black every 400 ms. An interrupt is printed and the loop goes
        // on, so clearing the field is the only stop.
        while (blinkThreadConstruct == this) {
          buttonAddConstruct.setForeground(Color.RED);
          try {
            Thread.sleep(400);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          buttonAddConstruct.setForeground(Color.BLACK);
          try {
            Thread.sleep(400);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    };
    blinkThreadConstruct.start();
  }

  protected void startBlinkElement() {
	    blinkThreadElement = new Thread() {
	      @Override
	      public void run() {
	        // Same loop as the construct blink, but on the Add Element button, and stopped by
	        // clearing blinkThreadElement.
	        while (blinkThreadElement == this) {
	          buttonAddElement.setForeground(Color.RED);
	          try {
	            Thread.sleep(400);
	          }
	          catch (InterruptedException e) {
	            e.printStackTrace();
	          }
	          buttonAddElement.setForeground(Color.BLACK);
	          try {
	            Thread.sleep(400);
	          }
	          catch (InterruptedException e) {
	            e.printStackTrace();
	          }
	        }
	      }
	    };
	    blinkThreadElement.start();
	  }

  
  /**
   * The toolbar gets buttons only when the pictures feature is enabled; otherwise updateView
   * installs an empty toolbar.
   */
  protected void initToolBarGraph() {
	  	toolBarGraph = new JToolBar();
	    
	    ButtonGroup group = new ButtonGroup();

	    if (Infrastructure.instance().isEnabled("pictures")){
	    	JToggleButton toggleVoid = new JToggleButton();
	    	showImagesButton = Buttons.buildToggleIconButton(Messages.getString("ScaleView.8"), "iconShowImages"); //$NON-NLS-1$
	    	showImagesButton.setAction(actionImagesOn);
	    	hideImagesButton = Buttons.buildToggleIconButton(Messages.getString("ScaleView.7"), "iconHideImages"); //$NON-NLS-1$
	    	hideImagesButton.setAction(actionImagesOff);
	    	group.add(showImagesButton);
	    	group.add(hideImagesButton);
	    	// A third toggle in the group that is never placed on the toolbar.
	    	group.add(toggleVoid);
	    	toolBarGraph.add(showImagesButton);
	    	toolBarGraph.add(hideImagesButton);
	    }
   }

  /*
   * (non-Javadoc)
   * @see zalmevel.elicit.views.IElicitView#updateView()
   */
  @Override
  public void updateView() {
    // Before the first resize there are no labels or scale to arrange, so only the toolbar is
    // refreshed. Afterwards each call also runs nextConstruct, which moves on a construct or
    // finishes.
    if (wasResized) {
      reorderElements();
      nextConstruct();
    }
    // The toolbar is cleared first and then set.
    parent.setInnerFrameToolBar(null);
    parent.setInnerFrameToolBar(toolBarGraph);
    repaint();
  }

  /**
   * Perform median imputation on a dataset
   * 
   * @param grid to impute
   *
   * @category Imputations
   */
  public static void MedianImpute(Grid grid) {

      if (grid == null)
      return;

      // The rows are copied into a new matrix, so the grid's own array stays as it was until
      // setMatrix replaces it.
      double[][] x = grid.getMatrix().getArray();
      double[][] l = new double[x.length][];
      for (int i = 0; i<x.length; i++) {
          l[i] = Arrays.copyOf(x[i], x[i].length);
      }
      Matrix m = new Matrix(l);

      // For each row
      for (int i = 0; i<m.getRowDimension(); i++) {

          // Initialize cache arrays
          ArrayList<Integer> values = new ArrayList<Integer>();
          ArrayList<Integer> na_id = new ArrayList<Integer>();
          int na_count = 0;
          int tmp = 0;

          // Fill up cache arrays
          for (int j = 0; j<m.getColumnDimension(); j++) {

              // A cell counts as missing when its value, cast to int, is 0; other cells join the
              // values used for the median, and they stay unchanged in the matrix.
              tmp = (int)m.get(i,j);

              // Not a value, we add it to na_id
              if (tmp == 0) {
                na_count++;
                na_id.add(j);
              } else {
                // Value, we add it to values
                values.add(tmp);
              }
          }

          // If values are missing and at least two are present
          if (na_count > 0 & na_count < m.getColumnDimension()-1) {
              // This runs only with at least one missing cell and at least two present ones. For
              // example, row [3,0,5,0,4] has 2 missing of 5, and the median of [3,5,4] is 4, so it
              // becomes [3,4,5,4,4].
              int med = median(values);
              // Set medians for all NA in row
              for (int j = 0; j<na_id.size(); j++) {
                  m.set(i,na_id.get(j),med);
              }
          }
      }

      grid.setMatrix(m);
  }

  /**
   * Sorts a copy of the values. An odd count returns the middle one; an even count returns the
   * rounded mean of the two middle ones, so [2,5] gives 3.5, rounded to 4.
   */
  private static int median(ArrayList<Integer> m) {
      int middle = m.size()/2;
      int[] array = new int[m.size()];
      for (int i = 0; i<m.size(); i++) {
          array[i] = m.get(i);
      }
      Arrays.sort(array);
      if (m.size()%2 == 1) {
          return array[middle];
      } else {
          return Math.round((array[middle-1]+array[middle])/2.0f);
      }
  }

}
