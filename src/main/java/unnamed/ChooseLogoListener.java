/*
 * Opens a file chooser over the dialog when the choose-logo button is pressed, and writes the
 * chosen file's absolute path into the logo path field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ChooseLogoListener implements ActionListener {

    private SignatureAppearanceDialog dialog;

    ChooseLogoListener(SignatureAppearanceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        File file = FileChooser.chooseFile(dialog);
        // A null result leaves whatever path was already in the field.
        if (file != null) {
            dialog.logoPathField.setText(file.getAbsolutePath());
        }
    }
}
