/*
 * The signing dialog's panel of timestamp server settings; the dialog lays it out.
 */
package unnamed;

import javax.swing.JPanel;

final class TsaSettingsPanel extends JPanel {
    TsaSettingsPanel(SignPdfDialog dialog) {}
}
