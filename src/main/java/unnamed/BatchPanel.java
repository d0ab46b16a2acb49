/*
 * The signing dialog's panel of batch signing settings; the dialog lays it out.
 */
package unnamed;

import javax.swing.JPanel;

final class BatchPanel extends JPanel {
    BatchPanel(SignPdfDialog dialog) {}
}
