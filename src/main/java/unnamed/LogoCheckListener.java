/*
 * Keeps the dialog's logo path field and choose button enabled exactly while the logo checkbox is
 * selected.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LogoCheckListener implements ItemListener {

    private SignatureAppearanceDialog dialog;

    LogoCheckListener(SignatureAppearanceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Runs only when the selection actually changes, so the state set at construction is not
        // corrected here.
        dialog.logoPathField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        dialog.chooseLogoButton.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    }
}
