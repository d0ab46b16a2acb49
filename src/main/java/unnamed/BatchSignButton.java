/*
 * The sign button of the batch signing tab; the batch controller gives it its action.
 */
package unnamed;

import javax.swing.JButton;

final class BatchSignButton extends JButton {
    BatchSignButton(SignPdfDialog dialog, String label) {
        super(label);
    }
}
