/*
 * One row of the signing dialog's signature list.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Wraps one SignaturePanel in an empty border, 3 pixels above and below and 15 at the sides; the
 * other methods pass straight to that panel.
 */
final class SignatureRow extends JPanel {
    private final SignaturePanel signaturePanel;

    SignatureRow(SignPdfDialog dialog, PdfSignature signature, List details) {
        super(new BorderLayout());
        signaturePanel = new SignaturePanel(dialog, signature, details);
        add(signaturePanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(3, 15, 3, 15));
    }

    SignaturePanel getSignaturePanel() {
        return signaturePanel;
    }

    void updateSignature(PdfSignature signature, List details) {
        signaturePanel.setSignature(signature, details);
    }

    /**
     * Call before dropping the row, so its radio button leaves the shared group and any chosen
     * signature it held is cleared.
     */
    void release() {
        signaturePanel.release();
    }
}
