/*
 * Lets the user choose the batch output folder, starting at the one in its field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class BrowseOutputListener implements ActionListener {
    private final SignPdfDialog dialog;

    BrowseOutputListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File directory = FileChooser.chooseDirectory(dialog, dialog.getDirectory(dialog.batchOutputDirField));
        if (directory != null) {
            dialog.batchOutputDirField.setText(directory.getAbsolutePath());
        }
    }
}
