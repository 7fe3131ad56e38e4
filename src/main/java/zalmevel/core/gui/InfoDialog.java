/*
 * Modal about box showing product and build text, a licence section and a fixed image; it closes
 * through OK or the window close box. The constructor both builds the dialog and opens it, so
 * thanks to modality it returns only after the dialog is gone. The licence label works its text
 * out from the Infrastructure singleton each time Swing asks for it, so the shown state is never a
 * copy taken at construction.
 */
package zalmevel.core.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.gui.tools.Icons;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Info dialog.
 */
public final class InfoDialog extends JDialog implements ActionListener {

    /**
     * getText is overridden instead of calling setText, so the HTML is rebuilt on every layout and
     * paint from the live licence check; demo installs get a plain string instead.
     */
    JLabel licenseLabel = new JLabel() {
        public String getText() {
            if (!Infrastructure.instance().isDemo()) {
                Infrastructure check = Infrastructure.instance();
                StringBuffer bf = new StringBuffer();

                bf.append(Messages.getString("InfoDialog.Serial"));
                bf.append(check.getDecodedSerial());
                bf.append("<br>");

                // The days text is dropped when it equals the fixed marker or the licence never
                // expires; otherwise the localized days-left suffix is appended to it.
                String days = check.getTextDaysleft();
                if (days.equals("###") || check.getZdat().neverExpires()) {
                    days = "";
                } else {
                    days += Messages.getString("InfoDialog.DaysLeft");
                }

                bf.append(days);
                String proVersion = "";
                if (check.getZdat().isPro()) {
                    proVersion = "<br><b>Plus Version</b>";
                }
                bf.append(proVersion);

                bf.append("</html>");
                return bf.toString();
            } else {
                return "Demo Version";
            }
        }
    };

    JButton okButton = new JButton();

    JLabel productLabel = new JLabel();

    /**
     * initUI builds and also shows the modal dialog; a failure inside it is only printed, which
     * can leave the dialog unshown while the constructor still returns normally.
     */
    public InfoDialog(Frame parent) {
        super(parent);
        try {
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            cancel();
        }
    }

    /**
     * Shared close path for OK and the close box; dispose releases the native window and ends the
     * modal wait.
     */
    void cancel() {
        dispose();
    }

    private void initUI() throws Exception {
        // Modality has to be set before the setVisible call at the end, which then blocks until
        // cancel disposes the dialog.
        setModal(true);
        productLabel.setText("<html><big>ZalmeVel Version 5.0.1</big>"
                + "&nbsp;&nbsp;&nbsp;" + Toolkit.getBuildDate()
                + "<br><br>" + Messages.getString("Copyright")
                + "This product includes software developed by<br>"
                + "Apache Software Foundation (http://www.apache.org/)<br>"
                + "JDOM Project (http://www.jdom.org/).<br>"
                + "and<br>"
                + "Fionn Murtagh (http://astro.u-strasbg.fr/~fmurtagh/mda-sw/).<br>"
                + "</html>");
        setTitle(Messages.getString("InfoDialog.InfoDialogTitle"));
        okButton.setText("OK");
        okButton.addActionListener(this);

        // Three columns, each at least 50dlu, with a zero-width gap in the middle. The rows hold
        // the product text, the licence separator and the licence text, then a 16dlu gap and a
        // bottom-aligned growing row that pushes OK down.
        FormLayout layout = new FormLayout("f:max(50dlu;p):g,"
                + "0dlu,f:max(50dlu;p)",
                "pref,4dlu,pref,4dlu,pref,16dlu,b:pref:grow");
        CellConstraints cc = new CellConstraints();

        PanelBuilder builder = new PanelBuilder(layout);

        // Product text, separator and licence text span all three columns; OK sits alone in column
        // 3 of row 7, at the lower right.
        builder.add(productLabel, cc.xywh(1, 1, 3, 1));
        builder.addSeparator(Messages.getString("InfoDialog.License"), cc.xywh(1, 3, 3, 1));
            builder.add(licenseLabel, cc.xywh(1, 5, 3, 1));
            builder.add(okButton, cc.xy(3, 7));
            builder.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));


            JPanel imagePanel = new JPanel(new BorderLayout());
            imagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 1));
            JLabel image = new JLabel(Icons.get("splash-small"), javax.swing.SwingConstants.LEFT);
            image.setVerticalAlignment(javax.swing.SwingConstants.TOP);
            image.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
            image.setOpaque(true);
            image.setBackground(Color.WHITE);
            imagePanel.add(image, BorderLayout.CENTER);
            imagePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createLineBorder(Color.WHITE, 20)));

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.setBorder(Borders.DIALOG_BORDER);
            panel.add(imagePanel, BorderLayout.WEST);
            panel.add(builder.getPanel(), BorderLayout.EAST);
            getContentPane().add(panel);

        // pack must follow adding the content so that the fixed, non-resizable size fits it, and
        // centering over the parent uses that packed size.
        pack();
        setLocationRelativeTo(getParent());
        setResizable(false);
        setVisible(true);
    }

    // Override
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The close box goes through the same cancel path as OK, and the event is still passed on
        // to JDialog afterwards.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

}
