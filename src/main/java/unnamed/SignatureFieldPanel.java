/*
 * Editor of one signature part: whether it is shown, how it is drawn (signer's name, graphic or
 * text), the graphic file and the font. Only the controls that the chosen mode uses are enabled.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel listens to its own show check box and its three mode buttons, so any change to those
 * reruns updateVariableFields. The font box and style check boxes have no such listener, because
 * they never change what is enabled.
 */
final class SignatureFieldPanel extends JPanel implements ItemListener {
    /**
     * The owning editor, which creates the radio buttons and the path field, registers the other
     * controls and is told after each update.
     */
    private final SignatureAppearanceDialog dialog;
    final JCheckBox checkBox;
    final JRadioButton nameRadioButton;
    final JRadioButton graphicRadioButton;
    final JRadioButton textRadioButton;
    /** Path of the graphic file. */
    final JTextField textField;
    /** Entry 0 is the default font, the others the FontLocator's font names. */
    final JComboBox fontComboBox;
    final JCheckBox italicCheckBox;
    final JCheckBox boldCheckBox;

    SignatureFieldPanel(SignatureAppearanceDialog dialog, String title, String showTitle) {
        this.dialog = dialog;
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        checkBox = new JCheckBox(showTitle);
        // The show check box, the font box and the style boxes go through the editor's
        // buttonRegistrar, while the editor makes the radio buttons in createRadioButton instead.
        dialog.buttonRegistrar.register(checkBox);
        nameRadioButton = createRadioButton("digiSigner.dialog.signatureAppearance.renderingMode.NAME.label");
        graphicRadioButton = createRadioButton("digiSigner.dialog.signatureAppearance.renderingMode.GRAPHIC.label");
        textRadioButton = createRadioButton("digiSigner.dialog.signatureAppearance.renderingMode.TEXT.label");
        // The group keeps at most one mode selected. Nothing here selects one, so until a caller
        // does, updateVariableFields leaves the font and path controls disabled.
        ButtonGroup group = new ButtonGroup();
        group.add(nameRadioButton);
        group.add(graphicRadioButton);
        group.add(textRadioButton);
        textField = dialog.createTextField();
        fontComboBox = new JComboBox();
        fontComboBox.addItem(Messages.get("digiSigner.dialog.signatureAppearance.defaultFont.label"));
        for (String fontName : SignatureAppearanceDialog.fontLocator.getFontNames()) {
            fontComboBox.addItem(fontName);
        }
        dialog.buttonRegistrar.register(fontComboBox);
        italicCheckBox = new JCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.italic.label"));
        dialog.buttonRegistrar.register(italicCheckBox);
        boldCheckBox = new JCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.bold.label"));
        dialog.buttonRegistrar.register(boldCheckBox);
        checkBox.addItemListener(this);

        // One constraints object is reused for every cell, so a weightx change sticks until it is
        // reset. Rows 0 to 4 span three columns, with the path field under the graphic button,
        // while rows 5 and 6 put the font label, the font box and the style boxes in separate
        // columns.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 3, 5);
        SignatureAppearanceDialog.addToGrid(this, checkBox, 0, 0, 3, c);
        SignatureAppearanceDialog.addToGrid(this, nameRadioButton, 0, 1, 3, c);
        SignatureAppearanceDialog.addToGrid(this, graphicRadioButton, 0, 2, 3, c);
        c.weightx = 1;
        SignatureAppearanceDialog.addToGrid(this, textField, 0, 3, 3, c);
        SignatureAppearanceDialog.addToGrid(this, textRadioButton, 0, 4, 3, c);
        c.weightx = 0;
        SignatureAppearanceDialog.addToGrid(this, new JLabel(Messages.get("digiSigner.dialog.signatureAppearance.font.label")), 0, 5, 1, c);
        c.weightx = 1;
        SignatureAppearanceDialog.addToGrid(this, fontComboBox, 1, 5, 1, c);
        c.weightx = 0;
        SignatureAppearanceDialog.addToGrid(this, italicCheckBox, 1, 6, 1, c);
        SignatureAppearanceDialog.addToGrid(this, boldCheckBox, 2, 6, 1, c);
    }

    private JRadioButton createRadioButton(String labelKey) {
        JRadioButton radioButton = dialog.createRadioButton();
        radioButton.setText(Messages.get(labelKey));
        // Each mode button gets this listener, so picking a mode reruns the enable rules.
        radioButton.addItemListener(this);
        return radioButton;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A mode switch fires twice, once for the button left and once for the one picked. The
        // update only reads current states, so running it twice gives the same result.
        updateVariableFields();
    }

    /**
     * Enables the graphic file field only in GRAPHIC mode and the font controls only in NAME and
     * TEXT modes, all of them only while the part is shown.
     */
    void updateVariableFields() {
        boolean shown = checkBox.isSelected();
        boolean usesFont = nameRadioButton.isSelected() || textRadioButton.isSelected();
        nameRadioButton.setEnabled(shown);
        graphicRadioButton.setEnabled(shown);
        textRadioButton.setEnabled(shown);
        // For example, a shown part in GRAPHIC mode enables only the path field. Unticking show
        // also disables the radio buttons but leaves the show box itself enabled, so the part can
        // be turned back on.
        textField.setEnabled(shown && graphicRadioButton.isSelected());
        fontComboBox.setEnabled(shown && usesFont);
        italicCheckBox.setEnabled(shown && usesFont);
        boldCheckBox.setEnabled(shown && usesFont);
        dialog.updateEnabledState();
    }
}
