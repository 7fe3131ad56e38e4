/*
 * Label for one pole of a construct: emergent labels edit pole 1, the others pole 2. Text is
 * edited in a hidden JTextField laid over the label on the pane. Pressing Enter hides the field,
 * writes its text back to the pole, and passes focus to the opposite label's field or the view's
 * next button. The paired otherLabel follows this label when dragged. Removal takes out the
 * construct and both labels.
 */
package zalmevel.elicit.gui;

import zalmevel.core.grid.Construct;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.elicit.views.IElicitView;
import zalmevel.elicit.views.ScaleView;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A label representing a Construct in the widget editor.
 *
 */
public class ConstructLabel extends AbstractElicitLabel
{
    private boolean emergent = true;
    private JTextField textField = new JTextField("");
    private ConstructLabel oppositeLabel;
    private ConstructLabel otherLabel;
    private Construct construct;

    public ConstructLabel(LayeredPane pane, boolean emergent)
    {
        // The label starts at (0,0) and keeps a fixed element-sized size.
        super(pane, 0, 0);

        this.emergent = emergent;
        layeredPane = pane;
        // Enter closes this field and opens the opposite label's field, so several labels can be
        // filled in one after another.
        textField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                hideTextField();
                if (oppositeLabel != null)
                {
                    oppositeLabel.showAndFocusTextField();
                }
                else
                {
                    IElicitView p = layeredPane.getParentView();
                    p.getNextButton().requestFocus();
                }
            }
        });
        // The field is added to the pane itself, not the label, so it can cover the label while
        // the label is hidden.
        layeredPane.add(textField);
        textField.setVisible(false);
        setSize(ElementLabel.ELEMENT_WIDTH, ElementLabel.ELEMENT_HEIGHT);
        setMinimumSize(new Dimension(ElementLabel.ELEMENT_WIDTH, ElementLabel.ELEMENT_HEIGHT));
        setOpaque(true);
        setColor(emergent ? Colors.CONSTRUCT_MIN: Colors.CONSTRUCT_MAX);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        colorAction.setEnabled(false);
        // autoSetSize is a no-op here, so the size set above is kept.
        autoSetSize();
    }

    public void setValues(Construct c)
    {
        construct = c;
        // Only the field gets the pole text; getText reads the field, so the tooltip shows the
        // same value.
        getTextField().setText(emergent ? c.getPole1().getValue() 
                          : c.getPole2().getValue());
        setToolTipText(getText());
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() > 1 && isDraggable())
        {
            showAndFocusTextField();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        if (layeredPane != null)
        {
            layeredPane.moveToFront(this);
        }
    }

    public void mouseExited(MouseEvent e)
    {
        // ignore
    }

    
    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
        
        // The paired label stays 1 pixel to the right of an emergent label, or 1 pixel to the left
        // of the other kind.
        if (otherLabel != null)
        {
            if (emergent)
            {
                otherLabel.setLocation(getX() + getWidth() + 1, getY());   
            }
            else
            {
               otherLabel.setLocation(getX() - 
                   otherLabel.getWidth() - 1, getY()); 
            }
        }
        
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        // ignore
    }

    @Override
    public void autoSetSize()
    {
        // ignore
    }

    @Override
    protected void removeMe()
    {
        super.removeMe();
        
        // Removes the construct from the parent view, then both pole labels from the pane.
        layeredPane.getParentView().removeContent(construct);
        layeredPane.removeConstructLabel(this);
        layeredPane.removeConstructLabel(otherLabel);
        layeredPane.repaint();
    }

    public JTextField getTextField()
    {
        // The field is repositioned on every call so it follows the label. It sits 2 pixels up and
        // left, 4 pixels wider, and font size plus 10 high, e.g. 22 pixels for size 12.
        Point p = new Point(getLocation().x - 2, getLocation().y - 2);
        Dimension d = new Dimension(getSize().width + 4,
                                    UserPreferences.instance().
                                        getFontSize() + 10);
        textField.setLocation(p);
        textField.setSize(d);
        return textField;
    }

    @Override
    public String getText()
    {
        // Returns the field's text, not the JLabel's, so edits made in the field count as the
        // label's value.
        return getValue();
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        // Instance fields are set only after the superclass constructor finishes. Any setText made
        // during it must skip the null field and construct.
        if (textField != null)
        {
            textField.setText(text);
        }
        if (construct != null)
        {
            if (emergent)
            {
                construct.getPole1().setValue(text);
            }
            else
            {
                construct.getPole2().setValue(text);
            }
        }
    }

    public String getValue()
    {
        // Returns "" while the field is still unset during superclass construction.
        if (textField == null)
        {
            return "";
        }
        return textField.getText();
    }

    public ConstructLabel getOppositeLabel()
    {
        return oppositeLabel;
    }

    public void setOppositeLabel(ConstructLabel oppositeLabel)
    {
        this.oppositeLabel = oppositeLabel;
    }
    
    
    public void showAndFocusTextField()
    {
        // No editing happens in a ScaleView.
        if (!(layeredPane.getParentView() instanceof ScaleView))
        {
            getTextField().setVisible(true);
            setVisible(false);
            // Setting index 0 for the label and then the field leaves the field on top.
            layeredPane.setComponentZOrder(this, 0);
            layeredPane.setComponentZOrder(textField, 0);
            
            getTextField().requestFocus();
        }
    }

    public void hideTextField()
    {
        getTextField().setVisible(false);
        setVisible(true);
        if (construct != null)
        {
            if (emergent)
            {
                // Keeps the construct in step with any edit made while the field was shown.
                construct.getPole1().setValue(getValue());
            }
            else
            {
                construct.getPole2().setValue(getValue());
            }
        }
    }
    
    public void hideBoth()
    {
        hideTextField();
        // Hides the field after saving its text, and also hides the label itself.
        setVisible(false);
    }
    
    public void setOtherPole(ConstructLabel other)
    {
        otherLabel = other;
    }
}
