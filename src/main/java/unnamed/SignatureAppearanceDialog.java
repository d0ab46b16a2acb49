/*
 * Builds a modal form for a signature appearance with four sections stacked top to bottom: a name
 * row, a centred preview image, the left and right part panels above a grid of text checkboxes
 * plus a logo path chooser, and the restore, save and cancel buttons. The ButtonRegistrar is given
 * those buttons and every control made by the create helpers. applySettings copies a
 * SignatureAppearance into the controls, and getSettings reads them back into a new object that
 * carries the id captured on the first apply. updatePreview swaps in a new image and repacks the
 * window around it.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Modal dialog capable to showing and configuring signature appearance.
 */
@SuppressWarnings("MagicConstant")
public final class SignatureAppearanceDialog extends BaseDialog {

    /**
     * Shared instance: the font names for the part panels and the font file of a part.
     */
    final static FontLocator fontLocator = FontLocator.getInstance();
    /**
     * Must be set before any create helper runs, because each helper registers its new control
     * here.
     */
    ButtonRegistrar buttonRegistrar;
    /**
     * The first applySettings sets it, and the same value is then handed to every
     * SignatureAppearance that getSettings builds; -1 is an appearance that was never saved.
     */
    private int appearanceId = -1;
    /** Whether applySettings has run once. */
    private boolean applied;
    private JTextField nameField;
    /** Preview panel uses {@value BoxLayout#LINE_AXIS} layout */
    private JPanel previewPanel;
    /** Used in {@link #previewPanel} */
    private JLabel previewLabel;
    private SignatureFieldPanel leftPart;
    private SignatureFieldPanel rightPart;
    private JCheckBox nameCheckBox;
    private JCheckBox reasonCheckBox;
    private JCheckBox locationCheckBox;
    private JCheckBox dateCheckBox;
    private JCheckBox distinguishedNameCheckBox;
    private JCheckBox labelsCheckBox;
    private JCheckBox frameCheckBox;
    private JCheckBox logoCheckBox;

    /**
     * Package-private so that LogoCheckListener and ChooseLogoListener can toggle and fill these
     * two controls.
     */
    JTextField logoPathField;
    JButton chooseLogoButton;

    public SignatureAppearanceDialog(String title, Dialog parent,
                                     ButtonRegistrar buttonRegistrar,
                                     SignatureAppearance appearance) {
        // true makes the dialog modal.
        super(parent, true);
        // Assigned first, since the checkboxes and text field built below register with it as they
        // are created.
        this.buttonRegistrar = buttonRegistrar;
        setTitle(title);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        // BoxLayout lines children up by alignmentX, and each section sets LEFT_ALIGNMENT so their
        // left edges line up.
        mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            JLabel label = new JLabel(Messages.get("digiSigner.dialog.signatureAppearance.signatureAppearanceName.label"));
            nameField = new JTextField(35);

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.LINE_START;
            // The label keeps its own width (weight 0) and sits 5 px left of the name field, which
            // takes weight 1 and so absorbs all extra row width.
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 5);
            addToGrid(panel, label, 0, 0, 1, c);
            c.weightx = 1;
            c.insets = new Insets(0, 0, 0, 0);
            addToGrid(panel, nameField, 1, 0, 1, c);

            panel.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 20));
            mainPanel.add(panel);
        }
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            previewPanel = new JPanel();
            previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
            previewPanel.setBorder(BorderFactory.createEmptyBorder());
            previewPanel.setBackground(Color.WHITE);
            panel.add(previewPanel);

            previewLabel = new JLabel();
            // Glue on both sides of the label splits the spare width evenly, which keeps the
            // preview image centred.
            previewPanel.add(Box.createHorizontalGlue());
            previewPanel.add(previewLabel);
            previewPanel.add(Box.createHorizontalGlue());

            Border inner = BorderFactory.createEmptyBorder(3, 3, 3, 3);
            Border outer = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            // From the outside in: a 15/17 px empty margin, then the etched frame, then 3 px of
            // padding around the preview.
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 17, 0, 17),
                  BorderFactory.createCompoundBorder(outer, inner)));
            mainPanel.add(panel);
        }
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            {
                JPanel subpanel = new JPanel();
                subpanel.setLayout(new GridBagLayout());
                subpanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                String leftPartTitle = Messages.get("digiSigner.dialog.signatureAppearance.leftPart.label");
                String showLeftPartTitle = Messages.get("digiSigner.dialog.signatureAppearance.showLeftPart.label");
                // Each part panel gets this dialog along with its title and its show-checkbox
                // text.
                leftPart = new SignatureFieldPanel(this, leftPartTitle, showLeftPartTitle);
                String rightPartTitle = Messages.get("digiSigner.dialog.signatureAppearance.rightPart.label");
                String showRightPartTitle = Messages.get("digiSigner.dialog.signatureAppearance.showRightPart.label");
                rightPart = new SignatureFieldPanel(this, rightPartTitle, showRightPartTitle);

                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.LINE_START;
                // Both part panels have weight 1 and horizontal fill, so extra width is split
                // evenly between them, with a 3 px gap after the left one.
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.insets = new Insets(0, 0, 0, 3);
                addToGrid(subpanel, leftPart, 0, 0, 1, c);
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.insets = new Insets(0, 0, 0, 0);
                addToGrid(subpanel, rightPart, 1, 0, 1, c);

                subpanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
                panel.add(subpanel);
            }

            // Held at its preferred height, so the vertical glue added after it takes any spare
            // height instead.
            JPanel textPanel = new NoStretchPanel(this);
            textPanel.setLayout(new GridBagLayout());
            textPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

            JLabel label = new JLabel(Messages.get("digiSigner.dialog.signatureAppearance.toShow.label"));
            nameCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.name.label"));
            reasonCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.reason.label"));
            locationCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.location.label"));
            dateCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.date.label"));
            distinguishedNameCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.distinguishedName.label"));
            labelsCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.labels.label"));
            frameCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.frame.label"));
            logoCheckBox = createCheckBox(Messages.get("digiSigner.dialog.signatureAppearance.logo.label"));
            // Turns the logo path field and choose button on and off as the logo box changes.
            logoCheckBox.addItemListener(new LogoCheckListener(this));
            logoPathField = createTextField();
            // A 5-column preferred width keeps the field narrow. Inside logoPanel it gets weight 1
            // and horizontal fill, so it widens into the space left over.
            logoPathField.setColumns(5);
            chooseLogoButton = new JButton(Messages.get("digiSigner.dialog.signatureAppearance.chooseLogo.button"));
            chooseLogoButton.addActionListener(new ChooseLogoListener(this));

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 20);
            // Column 0 holds the heading. Columns 1 to 3 take the checkboxes three per row: name,
            // reason and location; then date, distinguished name and labels; then frame alone in
            // row 2.
            addToGrid(textPanel, label, 0, 0, 1, c);
            c.weightx = 1;
            c.insets = new Insets(0, 0, 0, 0);
            addToGrid(textPanel, nameCheckBox, 1, 0, 1, c);
            addToGrid(textPanel, reasonCheckBox, 2, 0, 1, c);
            addToGrid(textPanel, locationCheckBox, 3, 0, 1, c);
            addToGrid(textPanel, dateCheckBox, 1, 1, 1, c);
            addToGrid(textPanel, distinguishedNameCheckBox, 2, 1, 1, c);
            addToGrid(textPanel, labelsCheckBox, 3, 1, 1, c);
            addToGrid(textPanel, frameCheckBox, 1, 2, 1, c);

            JPanel logoPanel = new JPanel(new GridBagLayout());
            // c is reused, so fill is still NONE for the logo checkbox and only becomes HORIZONTAL
            // from the path field on.
            c.weightx = 0;
            addToGrid(logoPanel, logoCheckBox, 0, 0, 1, c);
            c.weightx = 1;
            c.insets = new Insets(0, 0, 0, 3);
            c.fill = GridBagConstraints.HORIZONTAL;
            addToGrid(logoPanel, logoPathField, 1, 0, 1, c);
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 0);
            // fill stays HORIZONTAL from the path field, so the button and, below, logoPanel
            // itself are stretched to their cell width too.
            addToGrid(logoPanel, chooseLogoButton, 2, 0, 1, c);

            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 50);
            // logoPanel starts at column 2 of row 2 and spans two columns, sitting beside the
            // frame checkbox, with a 50 px right inset.
            addToGrid(textPanel, logoPanel, 2, 2, 2, c);

            Border inner = BorderFactory.createEmptyBorder(0, 5, 5, 5);
            Border outer = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            // The titled etched border goes inside a 15 px outer margin and around 5 px of padding
            // on the left, right and bottom.
            Border text = BorderFactory.createTitledBorder(outer, Messages.get("digiSigner.dialog.signatureAppearance.configureText.label"));
            textPanel.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createEmptyBorder(15, 15, 0, 15),
                  BorderFactory.createCompoundBorder(text, inner)));

            panel.add(textPanel);
            panel.add(Box.createVerticalGlue());
            mainPanel.add(panel);
        }
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            JButton restoreButton = new JButton(Messages.get("digiSigner.button.restoreDefaults.label"));
            buttonRegistrar.registerRestore(restoreButton);
            JButton saveButton = new JButton(Messages.get("digiSigner.dialog.signatureAppearance.button.save.label"));
            buttonRegistrar.registerSave(saveButton);
            JButton cancelButton = new JButton(Messages.get("digiSigner.button.cancel.label"));
            // The cancel button goes into the defaultButton field inherited from BaseDialog.
            defaultButton = cancelButton;
            buttonRegistrar.registerCancel(cancelButton);

            panel.add(restoreButton);
            // Glue pushes restore to the left edge and save and cancel to the right, with a 5 px
            // rigid gap between those two.
            panel.add(Box.createHorizontalGlue());
            panel.add(saveButton);
            panel.add(Box.createRigidArea(new Dimension(5, 0)));
            panel.add(cancelButton);
            panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
            mainPanel.add(panel);
        }

        // Runs before the content pane is set and pack sizes the window, so the dialog opens
        // showing the given appearance.
        applySettings(appearance);

        setContentPane(mainPanel);

        // With resizing turned off, the window size changes only through pack, here and in
        // updatePreview.
        setResizable(false);
        pack();

        setLocationRelativeTo(parent);
    }

    public final void updatePreview(BufferedImage image) {
        // A new ImageIcon is made from each image, and the pack that follows fits the
        // non-resizable window to the new icon's size.
        previewLabel.setIcon(new ImageIcon(image));
        pack();
    }

    public final int getPreviewWidth() {
        // This is the laid-out width, so it holds a value once the constructor's pack has run.
        return previewPanel.getWidth();
    }

    public final SignatureAppearance getSettings() {
        // A new object each call, carrying the id captured in applySettings.
        SignatureAppearance appearance = new SignatureAppearance(appearanceId);
        // The name and the logo path are trimmed. Empty text stays an empty string, and null stays
        // null.
        appearance.setName(trimOrNull(nameField.getText()));
        appearance.leftPart = readFieldSettings(leftPart);
        appearance.rightPart = readFieldSettings(rightPart);
        appearance.showName = nameCheckBox.isSelected();
        appearance.showReason = reasonCheckBox.isSelected();
        appearance.showLocation = locationCheckBox.isSelected();
        appearance.showDate = dateCheckBox.isSelected();
        appearance.showDistinguishedName = distinguishedNameCheckBox.isSelected();
        appearance.showLabels = labelsCheckBox.isSelected();
        appearance.showFrame = frameCheckBox.isSelected();
        appearance.showLogo = logoCheckBox.isSelected();
        appearance.logoFilename = trimOrNull(logoPathField.getText());
        return appearance;
    }

    public final void applySettings(SignatureAppearance appearance) {
        // Only the first call takes the id and name. Later calls replace every other setting but
        // keep both, so edits to the name field survive.
        if (!applied) {
            applied = true;
            appearanceId = appearance.getId();
            nameField.setText(appearance.getName());
        }
        applyFieldSettings(leftPart, appearance.getLeftPart());
        applyFieldSettings(rightPart, appearance.getRightPart());
        nameCheckBox.setSelected(appearance.showName);
        reasonCheckBox.setSelected(appearance.showReason);
        locationCheckBox.setSelected(appearance.showLocation);
        dateCheckBox.setSelected(appearance.showDate);
        distinguishedNameCheckBox.setSelected(appearance.showDistinguishedName);
        labelsCheckBox.setSelected(appearance.showLabels);
        frameCheckBox.setSelected(appearance.showFrame);
        logoCheckBox.setSelected(appearance.showLogo);
        logoPathField.setText(appearance.logoFilename);
        // Runs after both part panels have their radio, checkbox and text values set.
        leftPart.updateVariableFields();
        rightPart.updateVariableFields();
        // Must come after applyFieldSettings, since it reads each part's checkbox and text radio
        // button.
        updateEnabledState();

        // setSelected(false) on a box that is already clear fires no ItemEvent, so
        // LogoCheckListener would not react. These lines disable the logo controls directly
        // instead.
        if (!logoCheckBox.isSelected()) {
            logoPathField.setEnabled(false);
            chooseLogoButton.setEnabled(false);
        }
    }

    private AppearancePart readFieldSettings(SignatureFieldPanel panel) {
        // Radio buttons are checked in the order name, graphic, text. One of them must be
        // selected, or part stays null and the next line fails.
        AppearancePart part = null;
        if (panel.nameRadioButton.isSelected()) {
            part = new AppearancePart(SignatureRenderingModeEnum.NAME);
        } else if (panel.graphicRadioButton.isSelected()) {
            part = new AppearancePart(SignatureRenderingModeEnum.GRAPHIC);
        } else if (panel.textRadioButton.isSelected()) {
            part = new AppearancePart(SignatureRenderingModeEnum.TEXT);
        }
        part.show = panel.checkBox.isSelected();
        part.graphicFilename = trimOrNull(panel.textField.getText());
        int fontIndex = panel.fontComboBox.getSelectedIndex();
        // Entry 0 leaves fontName and fontFilename unset. Any other entry stores the chosen name
        // along with the file the FontLocator finds for that font, italic and bold.
        if (fontIndex != 0) {
            String fontName = (String) panel.fontComboBox.getSelectedItem();
            boolean italic = panel.italicCheckBox.isSelected();
            boolean bold = panel.boldCheckBox.isSelected();
            part.fontName = fontName;
            part.fontFilename = fontLocator.getFontFilename(fontName, italic, bold);
        }
        // Italic and bold are stored even when entry 0 is chosen.
        part.italic = panel.italicCheckBox.isSelected();
        part.bold = panel.boldCheckBox.isSelected();
        return part;
    }

    private static void applyFieldSettings(SignatureFieldPanel panel, AppearancePart part) {
        // Selects the radio button that matches the part's rendering mode.
        switch (part.renderingMode) {
            case NAME:
                panel.nameRadioButton.setSelected(true);
                break;
            case GRAPHIC:
                panel.graphicRadioButton.setSelected(true);
                break;
            case TEXT:
                panel.textRadioButton.setSelected(true);
                break;
        }
        panel.checkBox.setSelected(part.show);
        panel.textField.setText(part.graphicFilename);
        // With no font name, entry 0, the default font, is selected.
        if (part.fontName != null) {
            panel.fontComboBox.setSelectedItem(part.fontName);
        } else {
            panel.fontComboBox.setSelectedIndex(0);
        }
        panel.italicCheckBox.setSelected(part.italic);
        panel.boldCheckBox.setSelected(part.bold);
    }

    private JCheckBox createCheckBox(String text) {
        JCheckBox checkBox = new JCheckBox(text);
        buttonRegistrar.register(checkBox);
        return checkBox;
    }

    final JTextField createTextField() {
        JTextField textField = new JTextField();
        // Registered like the checkboxes. The logo path field is built through this helper.
        buttonRegistrar.register(textField);
        return textField;
    }

    final JRadioButton createRadioButton() {
        JRadioButton radioButton = new JRadioButton();
        buttonRegistrar.register(radioButton);
        return radioButton;
    }

    /**
     * Sets whether the rest of the fields should be check/uncheck disabled.
     * Disables them if they don't affect the generated signature field.
     */
    final void updateEnabledState() {
        // Example: if the left part is checked and in TEXT mode, the six text checkboxes are
        // enabled. If the left part is checked in NAME mode and the right part is in TEXT mode but
        // unchecked, they are disabled. Frame and logo are never touched here.
        boolean showLeftText = leftPart.checkBox.isSelected() && leftPart.textRadioButton.isSelected();
        boolean showRightText = rightPart.checkBox.isSelected() && rightPart.textRadioButton.isSelected();
        boolean enabled = showLeftText || showRightText;
        nameCheckBox.setEnabled(enabled);
        reasonCheckBox.setEnabled(enabled);
        locationCheckBox.setEnabled(enabled);
        dateCheckBox.setEnabled(enabled);
        distinguishedNameCheckBox.setEnabled(enabled);
        labelsCheckBox.setEnabled(enabled);
    }

    static void addToGrid(JPanel panel, Component component, int x, int y, int width, GridBagConstraints c) {
        // Changes the caller's shared constraints object. GridBagLayout copies the constraints
        // when the component is added, so reusing c for the next component is fine.
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        panel.add(component, c);
    }

    private static String trimOrNull(String string) {
        // Trims only: blank text becomes an empty string, not null.
        if (string != null) {
            string = string.trim();
        }
        return string;
    }
}
