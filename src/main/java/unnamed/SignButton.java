/*
 * The plain sign button; the controller gives it its action.
 */
package unnamed;

import javax.swing.JButton;

final class SignButton extends JButton {
    SignButton(SignPdfDialog dialog, String label) {
        super(label);
    }
}
