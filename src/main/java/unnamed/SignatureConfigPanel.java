/*
 * The signing dialog's panel of advanced signature settings; the dialog lays it out.
 */
package unnamed;

import javax.swing.JPanel;

final class SignatureConfigPanel extends JPanel {
    SignatureConfigPanel(SignPdfDialog dialog) {}
}
