/*
 * Which signature of the dialog's list is chosen: its rows' radio buttons share one group, so one
 * is chosen at a time.
 */
package unnamed;

import javax.swing.ButtonGroup;

final class SignatureSelection {
    final ButtonGroup group = new ButtonGroup();
    /** The chosen signature, or null. */
    PdfSignature selected;
}
