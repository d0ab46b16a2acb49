/*
 * The signing dialog's panel of proxy settings; the dialog lays it out.
 */
package unnamed;

import javax.swing.JPanel;

final class ProxyPanel extends JPanel {
    ProxyPanel(SignPdfDialog dialog) {}
}
