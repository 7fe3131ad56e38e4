/*
 * Builds the application's Swing buttons, check boxes and toggle buttons from named icons, giving
 * each family a fixed size and, for most, a raised bevel border that is painted only while the
 * pointer is over the button. The builders look up icons by name, and several also look up
 * tooltips in a static map that callers fill through putToolTip beforehand. A tooltip is read
 * once, at build time, so entries added later do not reach buttons already built. Many builders
 * also set the icon name as the action command, so one listener can tell the buttons apart.
 */
package zalmevel.core.gui.tools;

import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public final class Buttons
{
   /**
    * Button whose height is fixed at 25 pixels, while its width is whatever the preferred width
    * was after the text and icon were set; the bevel appears only while the button is hovered.
    */
   static class FullButton extends JButton {
      private Border workaroundBorder;

      public FullButton(Icon icon) {
         super(icon);
         initUI();
      }

      public FullButton(String text, Icon icon, String toolTipText) {
         super(text, icon);
         setToolTipText(toolTipText);
         initUI();
      }

      public FullButton(String text, String toolTipText) {
         super(text);
         setToolTipText(toolTipText);
         initUI();
      }

      @Override
      public Border getBorder() {
         return workaroundBorder;
      }

      private void initUI() {

         workaroundBorder = BorderFactory.createBevelBorder(
               BevelBorder.RAISED,
               Color.lightGray,
               Color.white,
               Color.lightGray,
               Color.gray);

         // The width is read here, after the superclass constructor has applied the text and icon,
         // and it becomes the fixed maximum, minimum and preferred width, so a later text change
         // does not resize the button.
         Dimension iconDim = new Dimension(getPreferredSize().width, 25);
         setOpaque(false);
         setIconTextGap(2);
         setMaximumSize(iconDim);
         setMinimumSize(iconDim);
         setPreferredSize(iconDim);
         setBorderPainted(false);
         setFocusPainted(false);
         setMargin(new Insets(0, 0, 0, 0));

         // Painting the border only between mouseEntered and mouseExited gives the hover effect;
         // the border starts hidden because of setBorderPainted(false) above.
         addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
               setBorderPainted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
               setBorderPainted(false);
            }
         });
      }
   }

   /**
    * Square icon button sized from the screen width; its getText always returns an empty string,
    * which hides any label from code that reads the text through getText.
    */
   static class IconButton16px extends JButton {
      private Border workaroundBorder;

      public IconButton16px(Icon icon) {
         super(icon);
         initUI();
      }

      public IconButton16px(Icon icon, String toolTipText) {
         super(icon);
         setToolTipText(toolTipText);
         initUI();
      }

      public IconButton16px(Icon icon, String toolTipText, Action action) {
         super(icon);
         setToolTipText(toolTipText);
         setAction(action);
         initUI();
      }

      public IconButton16px(String text, String toolTipText) {
         super(text);
         setToolTipText(toolTipText);
         initUI();
      }

      public IconButton16px(Action action) {
         super(action);
         initUI();
      }

      @Override
      public Border getBorder() {
         return workaroundBorder;
      }

      private void initUI() {
         workaroundBorder = BorderFactory.createBevelBorder(
               BevelBorder.RAISED,
               Color.lightGray,
               Color.white,
               Color.lightGray,
               Color.gray);

         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         double width = screenSize.getWidth();
         // The size is two percent of the screen width, truncated, then capped at 40: a 1280-pixel
         // screen gives 25, a 1920-pixel screen gives 38, and a 2560-pixel screen gives 51, which
         // is cut to 40.
         int iconWidth = (int) (((int) width) * 0.02);
         if (iconWidth > 40)
         {
            iconWidth = 40;
         }

         Dimension iconDim = new Dimension(iconWidth, iconWidth);
         setOpaque(false);
         setHorizontalAlignment(SwingConstants.CENTER);
         setVerticalAlignment(SwingConstants.CENTER);
         setIconTextGap(0);
         setMaximumSize(iconDim);
         setMinimumSize(iconDim);
         setPreferredSize(iconDim);
         setSize(iconDim);
         setBorderPainted(false);
         setFocusPainted(false);

         addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
               setBorderPainted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
               setBorderPainted(false);
            }
         });
      }

      @Override
      public String getText() {
         return "";
      }
   }

   /**
    * Larger variant with a fixed 81 by 81 size and the label placed under the icon; unlike its
    * parent, it returns its real text.
    */
   static class IconButton32px extends IconButton16px {
      /**
       * The field has no initializer, so a value that setText stores while the superclass
       * constructor runs survives; an initializer would reset it once that constructor returns.
       */
      private String text;

      public IconButton32px(String text, String toolTipText)
      {
         super(text, toolTipText);
         // Runs after the parent's initUI, so the fixed 81 by 81 size replaces the screen-based
         // one.
         initUIOverride();
      }

      private void initUIOverride()
      {
         Dimension iconDim = new Dimension(81, 81);
         setMaximumSize(iconDim);
         setMinimumSize(iconDim);
         setPreferredSize(iconDim);
         setSize(iconDim);
         setHorizontalAlignment(SwingConstants.CENTER);
         setVerticalAlignment(SwingConstants.CENTER);
         setVerticalTextPosition(SwingConstants.BOTTOM);
         setIconTextGap(4);
      }

      public IconButton32px(Icon icon, String toolTipText, Action action)
      {
         super(icon, toolTipText, action);
         initUIOverride();
      }

      public IconButton32px(Icon icon, String toolTipText)
      {
         super(icon, toolTipText);
         initUIOverride();
      }

      public IconButton32px(Icon icon)
      {
         super(icon);
         initUIOverride();
      }

      @Override
      public String getText() {
         return text;
      }

      @Override
      public void setText(String text) {
         this.text = text;
         // getText answers from this field rather than from the superclass, so both are updated;
         // super.setText keeps the usual text-change notification.
         super.setText(text);
      }
   }

   /**
    * Square button sized from the screen width with no hover listener, so its bevel is drawn
    * whenever the border-painted flag is on.
    */
   static class NarrowButton extends JButton {
      private Border workaroundBorder;

      public NarrowButton(Icon icon) {
         super(icon);
         initUI();
      }

      public NarrowButton(Icon icon, String toolTipText) {
         super(icon);
         setToolTipText(toolTipText);
         initUI();
      }

      public NarrowButton(String text, String toolTipText) {
         super(text);
         setToolTipText(toolTipText);
         initUI();
      }

      @Override
      public Border getBorder() {
         return workaroundBorder;
      }

      private void initUI() {
         workaroundBorder = BorderFactory.createBevelBorder(
               BevelBorder.RAISED,
               Color.lightGray,
               Color.white,
               Color.lightGray,
               Color.gray);

         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         double width = screenSize.getWidth();
         // The size is 1.56 percent of the screen width, truncated and capped at 25: a 1280-pixel
         // screen gives 19, while a 1920-pixel screen gives 29, which is cut to 25.
         int iconWidth = (int) (((int) width) * 0.0156);
         if (iconWidth > 25)
         {
            iconWidth = 25;
         }

         Dimension iconDim = new Dimension(iconWidth, iconWidth);
         setOpaque(false);
         setHorizontalAlignment(SwingConstants.CENTER);
         setVerticalAlignment(SwingConstants.CENTER);
         setIconTextGap(0);
         setMaximumSize(iconDim);
         setMinimumSize(iconDim);
         setPreferredSize(iconDim);
         setSize(iconDim);
         setFocusPainted(false);
      }
   }

   /**
    * Toggle button sized like NarrowButton, whose getBorder returns myBorder, which initUI sets to
    * an empty border and which is null before initUI runs.
    */
   public static class ToggleIconButton extends JToggleButton {
      private Border emptyBorder;
      private Border hoverBorder;
      private Border myBorder;
      private Border pressedBorder;

      public ToggleIconButton(Icon icon, String toolTipText) {
         super(icon);
         setToolTipText(toolTipText);
         initUI();
      }

      public ToggleIconButton(String text, String toolTipText) {
         super(text);
         setToolTipText(toolTipText);
         initUI();
      }

      @Override
      public Border getBorder() {
         return myBorder;
      }

      private void initUI() {

         hoverBorder = BorderFactory.createBevelBorder(
               BevelBorder.RAISED,
               Color.lightGray,
               Color.white,
               Color.lightGray,
               Color.gray);
         pressedBorder = BorderFactory.createBevelBorder(
               BevelBorder.LOWERED,
               Color.lightGray,
               Color.white,
               Color.lightGray,
               Color.gray);
         emptyBorder = BorderFactory.createEmptyBorder();

         myBorder = emptyBorder;
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         double width = screenSize.getWidth();
         int iconWidth = (int) (((int) width) * 0.0156);
         if (iconWidth > 25)
         {
            iconWidth = 25;
         }

         Dimension iconDim = new Dimension(iconWidth, iconWidth);
         // Opaque, unlike the other button families here, so the look and feel fills its
         // background; rollover is enabled below.
         setOpaque(true);
         setMaximumSize(iconDim);
         setMinimumSize(iconDim);
         setPreferredSize(iconDim);
         setBorderPainted(false);
         setRolloverEnabled(true);
      }

      @Override
      public void setSelected(boolean b) {
         super.setSelected(b);
      }
   }

   /**
    * Plain JButton with the named icon and no tooltip; the icon name becomes the action command.
    */
   public static JButton buildButton(String iconName) {
      JButton b = new JButton(Icons.get(iconName));
      b.setActionCommand(iconName);
      return b;
   }

   /**
    * The off icon is the normal icon, and the on icon shows both while the box is pressed and
    * while it is selected.
    */
   public static JCheckBox buildCheckBox(String text, String iconOffName,
         String iconOnName, boolean selected) {
      JCheckBox box = new JCheckBox(text, Icons.get(iconOffName), selected);
      box.setPressedIcon(Icons.get(iconOnName));
      box.setSelectedIcon(Icons.get(iconOnName));
      return box;
   }

   public static JButton buildFullButton(String text, String iconName) {
      // The tooltip comes from toolTipMap under the icon name; a name with no entry gives null,
      // which leaves the button without a tooltip.
      JButton b = new FullButton(text, Icons.get(iconName), toolTipMap
            .get(iconName));
      b.setActionCommand(iconName);
      return b;
   }

   public static JButton buildIconButton(String iconName, Action action) {
      // The constructor's setAction lets the action supply the icon, text and tooltip, so the
      // named icon is set again afterwards and the text cleared; the empty tooltip passed here is
      // replaced by the action's short description.
      JButton b = buildIconButton(iconName, "", action);
      b.setIcon(Icons.get(iconName));
      b.setText("");
      return b;
   }

   public static JButton build32pxIconButton(String iconName, Action action,
         String screenText)
   {

      // The icon and text are applied after setAction because the action would otherwise supply
      // its own; screenText becomes the label under the icon.
      JButton b = new IconButton32px(Icons.get(iconName));
      b.setAction(action);
      b.setIcon(Icons.get(iconName));
      b.setText(screenText);

      return b;
   }

   public static JButton build32pxIconButton(Action action)
   {

      // The casts throw ClassCastException if the action's name or short description is not a
      // String; after setAction, setText("") clears the label, leaving only the icon the action
      // supplies.
      JButton b = new IconButton32px((String)action.getValue(Action.NAME),
            (String)action.getValue(Action.SHORT_DESCRIPTION));
      b.setAction(action);
      b.setText("");
      return b;
   }

   public static JButton buildIconButton(String iconName) {
      // Screen-sized icon button whose tooltip is the one registered under the icon name.
      JButton b =
            new IconButton16px(Icons.get(iconName), toolTipMap.get(iconName));
      b.setActionCommand(iconName);
      return b;
   }

   public static JButton buildIconButton(String iconName, String altToolTipText) {
      // The caller's tooltip replaces the map lookup.
      JButton b =
            new IconButton16px(Icons.get(iconName), altToolTipText);
      b.setActionCommand(iconName);
      return b;
   }

   public static JButton buildIconButton(String iconName,
         String altToolTipText, Action action) {
      // setAction runs inside the constructor after the tooltip is set, so the action may replace
      // the icon, text and tooltip; only the action command is set afterwards, and it overrides
      // any command the action carries.
      JButton b =
         new IconButton16px(Icons.get(iconName), altToolTipText, action);
      b.setActionCommand(iconName);
      return b;
   }

   public static JButton buildIconButtonNoHover(String iconName) {
      // NarrowButton has no hover listener, and the explicit flag keeps its bevel drawn at all
      // times.
      JButton b =
            new NarrowButton(Icons.get(iconName), toolTipMap.get(iconName));
      b.setActionCommand(iconName);
      b.setBorderPainted(true);
      return b;
   }

   public static JToggleButton buildFlatToggleButton(Action action) {
      // Fixed 100 by 30 preferred size with no border; the text, icon and enabled state come from
      // the action.
      final JToggleButton tb = new JToggleButton(action);
      tb.setPreferredSize(new Dimension(100, 30));
      tb.setSize(new Dimension(100, 30));
      tb.setBorderPainted(false);
      return tb;
   }

   public static JToggleButton buildToggleIconButton(String toolTipOff,
         String toolTipOn, String iconOffName,
         String iconOnName) {
      final JToggleButton b =
            new ToggleIconButton(Icons.get(iconOffName), toolTipOff);
      b.setPressedIcon(Icons.get(iconOnName));
      b.setSelectedIcon(Icons.get(iconOnName));
      b.setVerticalTextPosition(JToggleButton.CENTER);

      // The tooltip follows the selection only through action events, such as clicks or doClick;
      // setSelected fires none, so a change made in code leaves the tooltip unchanged.
      b.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            b.setToolTipText(b.isSelected() ? toolTipOn : toolTipOff);
         }
      });

      return b;
   }

   public static ToggleIconButton buildToggleIconButton(String toolTipText,
         String iconName) {
      // Without a selected icon or a tooltip switch, the same icon and tooltip serve both states.
      return new ToggleIconButton(Icons.get(iconName), toolTipText);
   }

   public static JButton buildWizardButton(String text, String iconName) {
      // Plain JButton with the map tooltip, no focus ring and no border, 10-pixel margins and a 34
      // by 34 preferred size.
      JButton b = new JButton(Icons.get(iconName));
      b.setToolTipText(toolTipMap.get(iconName));
      b.setActionCommand(iconName);
      b.setFocusPainted(false);
      b.setBorderPainted(false);
      b.setMargin(new Insets(10, 10, 10, 10));
      b.setPreferredSize(new Dimension(34, 34));
      return b;
   }

   /**
    * Shared by every builder that reads tooltips by icon name; 100 is only the initial capacity,
    * and the map grows as needed.
    */
   private static Map<String, String> toolTipMap = new HashMap<String, String>(
         100);

   public static void putToolTip(String name, String toolTipText) {
      // Registering a name again replaces its earlier text, and only buttons built afterwards pick
      // it up.
      toolTipMap.put(name, toolTipText);
   }

   public static JButton buildIconButton(Action action)
   {
      // The action alone supplies the icon, text and tooltip, but getText still reports an empty
      // string.
      JButton b = new IconButton16px(action);
      return b;
   }

   public static JButton buildInterviewHelpButton()
   {
      JButton b = new JButton(Messages.getString("UI.Help"));
      b.setIcon(Icons.get("interviewHelp"));
      // The size is taken from the preferred size after the icon is set, so it covers both the
      // icon and the label.
      b.setSize(b.getPreferredSize());
      b.setBackground(new Color(237, 255, 224));
      // Opacity is needed for the light green background to be filled.
      b.setOpaque(true);
      b.setVerticalTextPosition(SwingConstants.BOTTOM);
      b.setHorizontalTextPosition(SwingConstants.CENTER);
      return b;
   }
}
