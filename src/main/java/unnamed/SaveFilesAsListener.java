/*
 * Enables the batch suffix field while "save files as" is ticked.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SaveFilesAsListener implements ItemListener {
    private final SignPdfDialog dialog;

    SaveFilesAsListener(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.updateBatchFieldsEnabled();
    }
}
