/*
 * Starts drags from an ElementList by handing Swing the list's selected Element itself as the
 * dragged data. The constructor keeps the list and switches on its drag support. Any other
 * component, or a selection that is not an Element, falls back to the default TransferHandler
 * behaviour.
 */
package zalmevel.core.gui;

import zalmevel.core.grid.Element;
import zalmevel.profiles.ElementList;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Custom transfer.
 *
 */
public class ElementTransferHandler extends TransferHandler {

    private ElementList list; // list to with transfer interface

    public ElementTransferHandler(ElementList list) {
        this.list = list;
        list.setDragEnabled(true); // enable drag
    }

    protected Transferable createTransferable(JComponent c) {
        // This is an identity check: only the list given to the constructor produces Element
        // transfers.
        if (c == list) {
            Object obj = list.getSelectedValue();
            if (obj instanceof Element) {
                return (Element) obj;
            }
        }

        return super.createTransferable(c);
    }

    public int getSourceActions(JComponent c) {
        if (c == list) {
            return COPY;
        }
        return super.getSourceActions(c);
    }
}
