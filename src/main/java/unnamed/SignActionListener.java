/*
 * The split button's action for its sign label: presses the plain sign button, whose action the
 * controller set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class SignActionListener implements ActionListener {
    private final JButton signButton;

    SignActionListener(SignPdfDialog dialog, JButton signButton) {
        this.signButton = signButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        signButton.doClick();
    }
}
