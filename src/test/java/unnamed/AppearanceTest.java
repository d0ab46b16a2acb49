/*
 * Drives the signature appearance features through the real signing dialog and appearance editor,
 * and also checks the registry, the settings store, validation and font lookup directly. Settings
 * are reset and an appearance in the older key layout is seeded once before all tests. The store
 * and registry singletons persist across tests, so appearances stored by one test stay visible to
 * later ones. Work on components runs through Gui.onEdt, while clicks that open another dialog are
 * handed to Gui.later, after which the test waits for that dialog by its title.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppearanceTest {
    /**
     * Title by which the appearance editor window is found.
     */
    static final String EDITOR = "Signature appearance";
    /**
     * Temporary folder for the image, font and key store files the tests write.
     */
    static File folder;

    /** An appearance stored in the old layout, id 7, whose left part the current layout changed. */
    @BeforeAll
    static void settings() throws Exception {
        Gui.freshSettings();
        folder = Files.createTempDirectory("appearance").toFile();
        SettingsStore store = SettingsStore.getInstance();
        // The name key alone makes id 7 count as stored, as appearanceIds scans name keys only.
        // The flat keys are the older layout, and the leftPart key is a current-layout key meant
        // to win over it. The registry reads the stored ids once, in its constructor, so this
        // seeding must happen before the registry is first used.
        store.setString("signature.appearance.name.7", "Stamp");
        store.setString("signature.appearance.renderingMode.7", "GRAPHIC_AND_TEXT");
        store.setString("signature.appearance.graphicFilename.7", "/old/graphic.png");
        store.setString("signature.appearance.leftPart.renderingMode.7", "NAME");
    }

    private static SignPdfDialog openDialog() throws Exception {
        // A visible-appearance dialog with no signing folder, with the flag Main sets when a PDF
        // is given, with no signatures and with default settings.
        return Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList(), new SigningConfig());
    }

    private static SignatureAppearance stored(String name) {
        // Saves a new appearance to the store and also adds it to the registry, the two places the
        // tests check.
        SignatureAppearance appearance = new SignatureAppearance();
        appearance.setName(name);
        appearance.saveAppearance();
        SignatureAppearanceRegistry.getInstance().add(appearance);
        return appearance;
    }

    private static void select(SignPdfDialog dialog, SignatureAppearance appearance) throws Exception {
        // Picks the appearance in the dialog's first AppearanceComboBox.
        Gui.onEdt(() -> { Gui.find(dialog.getContentPane(), AppearanceComboBox.class, c -> true).setSelectedItem(appearance); return null; });
    }

    private static JButton button(Container container, String text) {
        return Gui.find(container, JButton.class, b -> text.equals(b.getText()));
    }

    private static void press(JButton button) throws Exception {
        Gui.onEdt(() -> { button.doClick(); return null; });
    }

    /** Opens the editor with the button and saves it under the name. */
    private static JDialog saveInEditor(JButton opener, String name) throws Exception {
        Gui.later(opener::doClick);
        JDialog editor = Gui.waitForDialog(EDITOR);
        Gui.onEdt(() -> { Gui.find(editor.getContentPane(), JTextField.class, f -> true).setText(name); return null; });
        // Save also goes through Gui.later, since a failed save leaves an error dialog for the
        // caller to close.
        Gui.later(button(editor.getContentPane(), "Save")::doClick);
        // An empty onEdt task lets the Save click's handling run before the caller checks the
        // result.
        Gui.onEdt(() -> null);
        return editor;
    }

    private static JButton addButton(SignPdfDialog dialog) {
        // Found by its tooltip rather than by its text.
        return Gui.find(dialog.getContentPane(), JButton.class, b -> "Add appearance".equals(b.getToolTipText()));
    }

    private static JDialog openNewEditor() throws Exception {
        Gui.later(addButton(openDialog())::doClick);
        return Gui.waitForDialog(EDITOR);
    }

    private static Icon preview(Container container) {
        // The preview is the label with an icon inside a white-backed parent. Tests compare the
        // icon object itself, so a redraw shows up as a different Icon instance.
        return Gui.find(container, JLabel.class, l -> l.getIcon() != null && Color.WHITE.equals(l.getParent().getBackground())).getIcon();
    }

    @Test
    void addingSavesTheAppearanceAndSelectsIt() throws Exception {
        SignPdfDialog dialog = openDialog();
        JDialog editor = saveInEditor(addButton(dialog), "Signed stamp");
        assertFalse(editor.isDisplayable());
        SignatureAppearance added = dialog.getSelectedAppearance();
        assertEquals("Signed stamp", added.getName());
        // Ids come from nextId, which is one past the highest stored id; id 7 is seeded, so a new
        // appearance gets at least 8.
        assertTrue(added.getId() > 7);
        assertEquals("Signed stamp", SettingsStore.getInstance().getString("signature.appearance.name." + added.getId()));
        // Edit is enabled here, unlike when the default appearance, id 0, is selected.
        assertTrue(dialog.editAppearanceButton.isEnabled());
    }

    @Test
    void savingWithoutANameShowsAnErrorAndCancelSavesNothing() throws Exception {
        SignPdfDialog dialog = openDialog();
        int count = SignatureAppearanceRegistry.getInstance().getAppearances().size();
        // A single space is typed as the name, and the test expects it to fail like an empty name,
        // leaving the editor open.
        JDialog editor = saveInEditor(addButton(dialog), " ");
        Gui.closeError();
        assertTrue(editor.isDisplayable());
        press(button(editor.getContentPane(), "Cancel"));
        assertFalse(editor.isDisplayable());
        // Cancel after a failed save must leave the registry's size unchanged.
        assertEquals(count, SignatureAppearanceRegistry.getInstance().getAppearances().size());
    }

    @Test
    void editingKeepsTheIdAndShowsTheNewName() throws Exception {
        SignatureAppearance draft = stored("Draft");
        SignPdfDialog dialog = openDialog();
        select(dialog, draft);
        saveInEditor(dialog.editAppearanceButton, "Final");
        // The test expects the edit to keep the id in the dialog, in the registry and in the
        // store, so saving replaces the appearance instead of adding one.
        assertEquals(draft.getId(), dialog.getSelectedAppearance().getId());
        assertEquals("Final", dialog.getSelectedAppearance().getName());
        assertEquals("Final", SignatureAppearanceRegistry.getInstance().getAppearance(draft.getId()).getName());
        assertEquals("Final", SettingsStore.getInstance().getString("signature.appearance.name." + draft.getId()));
    }

    @Test
    void restoreDefaultsKeepsTheTypedNameAndShowsTheDefaultFont() throws Exception {
        JDialog editor = openNewEditor();
        SignatureFieldPanel left = Gui.find(editor.getContentPane(), SignatureFieldPanel.class, p -> true);
        JTextField name = Gui.find(editor.getContentPane(), JTextField.class, f -> true);
        Gui.onEdt(() -> {
            name.setText("Mine");
            // Index 1 is the first named font. After Restore defaults, index 0, the default-font
            // entry, must be back, while the typed name stays.
            left.fontComboBox.setSelectedIndex(1);
            button(editor.getContentPane(), "Restore defaults").doClick();
            return null;
        });
        assertEquals("Mine", name.getText());
        assertEquals(0, left.fontComboBox.getSelectedIndex());
        Gui.onEdt(() -> { editor.dispose(); return null; });
    }

    @Test
    void theHolderStoresTheAppearanceIdItIsGiven() {
        ConfigHolder.getInstance().setAppearanceId(7);
        assertEquals(7, ConfigHolder.getInstance().getConfig().appearanceId);
        assertEquals("7", SettingsStore.getInstance().getString("signature.appearanceId"));
    }

    @Test
    void deletingRemovesTheAppearanceAndTheDefaultCannotBeEditedOrDeleted() throws Exception {
        SignatureAppearance temporary = stored("Temporary");
        SignPdfDialog dialog = openDialog();
        assertFalse(dialog.editAppearanceButton.isEnabled());
        select(dialog, temporary);
        press(dialog.deleteAppearanceButton);
        assertNull(SignatureAppearanceRegistry.getInstance().getAppearance(temporary.getId()));
        // Deleting also removes the name key, so the id drops out of appearanceIds.
        assertNull(SettingsStore.getInstance().getString("signature.appearance.name." + temporary.getId()));
        // After the deletion the selection falls back to the default, id 0, which can be neither
        // edited nor deleted.
        assertEquals(0, dialog.getSelectedAppearance().getId());
        assertFalse(dialog.editAppearanceButton.isEnabled());
        assertFalse(dialog.deleteAppearanceButton.isEnabled());
    }

    @Test
    void theChosenAppearanceIsSelectedAgainOnTheNextStart() throws Exception {
        SignatureAppearance chosen = stored("Chosen");
        SignPdfDialog dialog = openDialog();
        select(dialog, chosen);
        // The appearanceId from buildSignParams is fed to a second dialog as its starting settings
        // and must select the same appearance there.
        SigningConfig params = Gui.onEdt(dialog::buildSignParams);
        assertEquals(chosen.getId(), params.appearanceId);
        SignPdfDialog next = Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList(), params);
        assertEquals(chosen.getId(), next.getSelectedAppearance().getId());
    }

    @Test
    void theRegistryImportsTheOldLayoutAndNewKeysWin() {
        List<SignatureAppearance> appearances = SignatureAppearanceRegistry.getInstance().getAppearances();
        // Sorting by id puts the default, id 0, first.
        assertEquals(0, appearances.get(0).getId());
        SignatureAppearance stamp = SignatureAppearanceRegistry.getInstance().getAppearance(7);
        assertEquals("Stamp", stamp.getName());
        // The left part takes its mode from the current leftPart key, overriding the older
        // GRAPHIC_AND_TEXT, but still takes its graphic file from the older flat key. The right
        // part comes out in TEXT mode from that older mode.
        assertEquals(SignatureRenderingModeEnum.NAME, stamp.getLeftPart().renderingMode);
        assertEquals("/old/graphic.png", stamp.getLeftPart().graphicFilename);
        assertEquals(SignatureRenderingModeEnum.TEXT, stamp.getRightPart().renderingMode);
    }

    @Test
    void savedAppearancesLoadBackAndClearingRemovesThem() {
        SignatureAppearance appearance = new SignatureAppearance();
        appearance.setName("Round trip");
        appearance.getLeftPart().renderingMode = SignatureRenderingModeEnum.GRAPHIC;
        appearance.getLeftPart().graphicFilename = "/signature.png";
        appearance.getRightPart().bold = true;
        appearance.showFrame = true;
        appearance.showLogo = true;
        appearance.logoFilename = "/logo.png";
        appearance.saveAppearance();
        SignatureAppearance loaded = new SignatureAppearance(appearance.getId());
        loaded.loadAppearance();
        assertEquals("Round trip", loaded.getName());
        assertEquals(SignatureRenderingModeEnum.GRAPHIC, loaded.getLeftPart().renderingMode);
        assertEquals("/signature.png", loaded.getLeftPart().graphicFilename);
        assertTrue(loaded.getRightPart().bold);
        assertTrue(loaded.showFrame);
        assertEquals("/logo.png", loaded.logoFilename);
        // clearAppearance must take the name key away, since appearanceIds finds ids by those keys
        // only.
        appearance.clearAppearance();
        for (int id : SettingsStore.getInstance().appearanceIds()) {
            assertTrue(id != appearance.getId());
        }
    }

    @Test
    void validateReportsTheFirstFailingCheck() throws Exception {
        File image = new File(folder, "image.png");
        // Writes a real 2 by 2 PNG, a file with a .png name that holds plain text, and an empty
        // .ttc file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        File text = new File(folder, "text.png");
        Files.writeString(text.toPath(), "no image");
        File collection = new File(folder, "fonts.ttc");
        Files.writeString(collection.toPath(), "");
        SignatureAppearance appearance = new SignatureAppearance();
        String prefix = "digiSigner.dialog.signPdf.";
        // Each step fixes the previous failure so that the next check is reached. A fresh
        // appearance has no name, and the name Stamp is taken by the seeded id 7.
        assertEquals(prefix + "appearanceNameNotEnteredError.msg", appearance.validate());
        appearance.setName("Stamp");
        assertEquals(prefix + "appearanceWithThisNameExistsError.msg", appearance.validate());
        appearance.setName("New");
        assertNull(appearance.validate());
        AppearancePart left = appearance.getLeftPart();
        // A collection path with a comma and an index is expected to pass here, even though the
        // file is empty.
        left.fontFilename = collection.getPath() + ",1";
        assertNull(appearance.validate());
        left.fontFilename = new File(folder, "missing.ttf").getPath();
        assertEquals(prefix + "fontNotFoundError.msg", appearance.validate());
        left.renderingMode = SignatureRenderingModeEnum.GRAPHIC;
        // The missing font is still set, yet once the left part is in GRAPHIC mode the test
        // expects it to stop mattering, even in the final passing state.
        assertEquals(prefix + "graphicFilenameNotEnteredError.msg", appearance.validate());
        left.graphicFilename = text.getPath();
        assertEquals(prefix + "graphicFileWrongError.msg", appearance.validate());
        left.graphicFilename = image.getPath();
        appearance.showLogo = true;
        assertEquals(prefix + "logoFilenameNotEnteredError.msg", appearance.validate());
        appearance.logoFilename = text.getPath();
        assertEquals(prefix + "logoFileWrongError.msg", appearance.validate());
        appearance.logoFilename = image.getPath();
        assertNull(appearance.validate());
        left.show = false;
        appearance.getRightPart().show = false;
        // Hiding both parts is an error of its own.
        assertEquals(prefix + "noSignaturePartToShowError.msg", appearance.validate());
    }

    @Test
    void previewsRedrawWhenTheReasonOrAnEditorControlChanges() throws Exception {
        SignPdfDialog dialog = openDialog();
        Icon before = preview(dialog.getContentPane());
        // Typing into the dialog's first text field must produce a new preview icon, as must
        // ticking Frame in the editor.
        Gui.onEdt(() -> { Gui.find(dialog.getContentPane(), JTextField.class, f -> true).setText("Approved"); return null; });
        assertNotSame(before, preview(dialog.getContentPane()));
        Gui.later(addButton(dialog)::doClick);
        JDialog editor = Gui.waitForDialog(EDITOR);
        Icon editorBefore = preview(editor.getContentPane());
        Gui.onEdt(() -> { Gui.find(editor.getContentPane(), JCheckBox.class, c -> "Frame".equals(c.getText())).doClick(); return null; });
        assertNotSame(editorBefore, preview(editor.getContentPane()));
        Gui.onEdt(() -> { editor.dispose(); return null; });
    }

    @Test
    void choosingASignatureRedrawsThePreview() throws Exception {
        // Two key stores give two signature rows. Activating the second fires its radio button's
        // listener, which records the choice and asks the controller for a preview.
        List<SignatureEntry> entries = new ArrayList<>(Gui.keyStore(folder, "Frank"));
        entries.addAll(Gui.keyStore(folder, "Grace"));
        SignPdfDialog dialog = Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), entries, new SigningConfig());
        Icon before = preview(dialog.getContentPane());
        Gui.onEdt(() -> { Gui.findAll(dialog.getContentPane(), SignaturePanel.class, p -> true).get(1).activate(); return null; });
        assertNotSame(before, preview(dialog.getContentPane()));
    }

    @Test
    void partControlsFollowTheChosenMode() throws Exception {
        JDialog editor = openNewEditor();
        SignatureFieldPanel left = Gui.find(editor.getContentPane(), SignatureFieldPanel.class, p -> true);
        // A new editor's left part starts shown in NAME mode, so the font controls are on and the
        // path field is off. GRAPHIC flips that, and unticking show turns off even the mode
        // buttons.
        assertTrue(left.nameRadioButton.isSelected());
        assertTrue(left.fontComboBox.isEnabled());
        assertFalse(left.textField.isEnabled());
        Gui.onEdt(() -> { left.graphicRadioButton.doClick(); return null; });
        assertTrue(left.textField.isEnabled());
        assertFalse(left.boldCheckBox.isEnabled());
        Gui.onEdt(() -> { left.checkBox.doClick(); return null; });
        assertFalse(left.textField.isEnabled());
        assertFalse(left.graphicRadioButton.isEnabled());
        Gui.onEdt(() -> { editor.dispose(); return null; });
    }

    @Test
    void fontsAreFoundByFamilyAndStyle() {
        FontLocator fontLocator = FontLocator.getInstance();
        // Needs DejaVu Sans to be available to FontLocator. With the third flag true the Bold file
        // is expected, with both flags false the regular one, and an unknown family gives null.
        assertTrue(List.of(fontLocator.getFontNames()).contains("DejaVu Sans"));
        assertTrue(fontLocator.getFontFilename("DejaVu Sans", false, true).endsWith("DejaVuSans-Bold.ttf"));
        assertTrue(fontLocator.getFontFilename("DejaVu Sans", false, false).endsWith("DejaVuSans.ttf"));
        assertNull(fontLocator.getFontFilename("No such font", false, false));
    }
}
