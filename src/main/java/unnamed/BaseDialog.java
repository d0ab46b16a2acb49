/*
 * Modal dialog base: Escape presses the cancel button, or the default button where a dialog sets
 * that one instead.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {
    protected JButton cancelButton;
    protected JButton defaultButton;

    protected BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        bindEscape();
    }

    protected BaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        bindEscape();
    }

    private void bindEscape() {
        // Bound on the root pane for the whole focused window, so Escape works whichever child
        // component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The buttons are read when the key is pressed, so subclasses may assign them
                // after this constructor runs; the cancel button wins when both are set.
                JButton button = cancelButton != null ? cancelButton : defaultButton;
                if (button != null) {
                    // doClick fires the button's own listeners, so Escape does exactly what a
                    // click does; with neither button set, Escape does nothing.
                    button.doClick();
                }
            }
        });
    }
}
