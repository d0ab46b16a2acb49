/*
 * Shows the sign button that suits the selected tab.
 */
package unnamed;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
    private final SignPdfDialog dialog;

    TabChangeListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The cast assumes this listener is only added to a JTabbedPane; the index is -1 when no
        // tab is selected.
        dialog.switchSignButton(((JTabbedPane) e.getSource()).getSelectedIndex());
    }
}
