/*
 * Enables the batch output folder controls while "save files in folder" is ticked.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SaveInDirListener implements ItemListener {
    private final SignPdfDialog dialog;

    SaveInDirListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.updateBatchFieldsEnabled();
    }
}
