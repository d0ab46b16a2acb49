/*
 * The split button's action for its sign-and-save label: presses the sign-and-save button, whose
 * action the controller set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class SignAndSaveActionListener implements ActionListener {
    private final JButton signAndSaveButton;

    SignAndSaveActionListener(SignPdfDialog dialog, JButton signAndSaveButton) {
        this.signAndSaveButton = signAndSaveButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        signAndSaveButton.doClick();
    }
}
