/*
 * The signing dialog's panel of appearance, certification level, reason, location and contact fields; the dialog lays it out.
 */
package unnamed;

import javax.swing.JPanel;

final class CommonFieldsPanel extends JPanel {
    CommonFieldsPanel(SignPdfDialog dialog) {}
}
