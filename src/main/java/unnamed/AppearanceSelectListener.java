/*
 * Allows editing and deleting the selected appearance unless it is the default one, id 0.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppearanceSelectListener implements ActionListener {
    private final SignPdfDialog dialog;

    AppearanceSelectListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SignatureAppearance appearance = dialog.getSelectedAppearance();
        boolean editable = appearance != null && appearance.getId() != 0;
        dialog.editAppearanceButton.setEnabled(editable);
        dialog.deleteAppearanceButton.setEnabled(editable);
    }
}
