/*
 * Lets the user choose the batch input folder, starting at the one in its field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class BrowseInputListener implements ActionListener {
    private final SignPdfDialog dialog;

    BrowseInputListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File directory = FileChooser.chooseDirectory(dialog, dialog.getDirectory(dialog.batchInputDirField));
        if (directory != null) {
            dialog.batchInputDirField.setText(directory.getAbsolutePath());
        }
    }
}
