/*
 * Gives the appearance buttons their actions. The signing dialog's registrar adds, edits and
 * deletes appearances; each editor gets a registrar of its own for its restore, save and cancel
 * buttons, and redraws its preview when a registered control changes.
 */
package unnamed;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

final class ButtonRegistrar {
    private final DialogController controller;
    /** The editor this registrar serves; null for the signing dialog's registrar. */
    SignatureAppearanceDialog editor;

    ButtonRegistrar(DialogController controller) {
        this.controller = controller;
    }

    void registerAdd(JButton button) {
        button.addActionListener(e -> openEditor(new SignatureAppearance()));
    }

    void registerEdit(JButton button) {
        button.addActionListener(e -> openEditor(controller.dialog.getSelectedAppearance()));
    }

    void registerDelete(JButton button) {
        button.addActionListener(e -> {
            SignatureAppearance appearance = controller.dialog.getSelectedAppearance();
            appearance.clearAppearance();
            SignatureAppearanceRegistry.getInstance().remove(appearance);
            controller.dialog.removeAppearance(appearance);
        });
    }

    private void openEditor(SignatureAppearance appearance) {
        ButtonRegistrar registrar = new ButtonRegistrar(controller);
        registrar.editor = new SignatureAppearanceDialog(Messages.get("digiSigner.dialog.signatureAppearance.title"),
                controller.dialog, registrar, appearance);
        registrar.updatePreview();
        registrar.editor.setVisible(true);
    }

    void registerRestore(JButton button) {
        button.addActionListener(e -> editor.applySettings(new SignatureAppearance()));
    }

    /** Saves a valid appearance and shows it in the signing dialog; otherwise shows why not. */
    void registerSave(JButton button) {
        button.addActionListener(e -> {
            SignatureAppearance appearance = editor.getSettings();
            String error = appearance.validate();
            if (error != null) {
                DialogController.showError(editor, error);
                return;
            }
            appearance.saveAppearance();
            SignatureAppearanceRegistry.getInstance().add(appearance);
            controller.dialog.addAppearance(appearance);
            editor.dispose();
        });
    }

    void registerCancel(JButton button) {
        button.addActionListener(e -> editor.dispose());
    }

    /** The editor's preview is drawn again when the control changes. */
    void register(JComponent component) {
        if (component instanceof AbstractButton) {
            // A radio button's group deselects the old button before it selects the new one.
            ((AbstractButton) component).addItemListener(e -> {
                if (!(component instanceof JRadioButton) || e.getStateChange() == ItemEvent.SELECTED) {
                    updatePreview();
                }
            });
        } else if (component instanceof JComboBox) {
            ((JComboBox) component).addActionListener(e -> updatePreview());
        } else if (component instanceof JTextComponent) {
            DialogController.onChange((JTextComponent) component, this::updatePreview);
        }
    }

    private void updatePreview() {
        if (editor != null) {
            editor.updatePreview(controller.renderPreview(editor.getSettings(), editor.getPreviewWidth()));
        }
    }
}
