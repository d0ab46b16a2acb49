/*
 * Drives the signature part of the dialog: adding existing key stores, generating a new
 * certificate and choosing or removing a signature. Modal flows follow a fixed order. First click,
 * queued with later so the modal window does not block the test thread. Then wait for the window
 * by its title and fill it on the event thread. Last comes an empty onEdt call, which flushes the
 * events that follow. Each test gets a new dialog and controller but writes its key store to its
 * own file name inside one shared folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeyStoreTest {
    /**
     * Shared by all tests. Each test picks a different file name, except the update test, which
     * reuses heidi.p12 on purpose.
     */
    static File folder;

    @BeforeAll
    static void settings() throws Exception {
        Gui.freshSettings();
        folder = Files.createTempDirectory("keys").toFile();
    }

    private static SignPdfDialog openDialog(DialogController controller, List signatures) throws Exception {
        return Gui.openDialog(controller, signatures, new SigningConfig());
    }

    private static void click(SignPdfDialog dialog, String text) {
        // Matches the exact button text. The click is queued because the button opens a modal
        // window.
        JButton button = Gui.find(dialog.getContentPane(), JButton.class, b -> text.equals(b.getText()));
        Gui.later(button::doClick);
    }

    private static void chooseFile(File file) throws Exception {
        JDialog chooserDialog = Gui.waitForDialog("Open");
        JFileChooser chooser = Gui.find(chooserDialog.getContentPane(), JFileChooser.class, c -> true);
        // approveSelection closes the chooser as if Open were pressed with this file.
        Gui.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
    }

    private static void answer(String title, String... texts) throws Exception {
        JDialog prompt = Gui.waitForDialog(title);
        Gui.onEdt(() -> {
            // Fields are collected depth-first, and texts[i] goes into the i-th one.
            // JPasswordField extends JTextField, so password boxes are counted too.
            List<JTextField> fields = Gui.findAll(prompt.getContentPane(), JTextField.class, f -> true);
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            // Setting the option pane's value to OK_OPTION closes the prompt as if OK were
            // pressed.
            Gui.find(prompt.getContentPane(), JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /** Writes a key store for the name to the file and adds it as the user does. */
    private static void addKeyStore(SignPdfDialog dialog, File file, String name) throws Exception {
        // The store is written first, then added through the real UI path: button, then file
        // chooser, then password prompt.
        DialogController.createKeyStore(file, name, "secret".toCharArray());
        click(dialog, "Add new key store");
        chooseFile(file);
        answer("Key store password", "secret");
        // Waits for the events that add the row to finish before the caller checks the selection.
        Gui.onEdt(() -> null);
    }

    @Test
    void addingAKeyStoreAddsARowForItsKeyAndSignsWithIt() throws Exception {
        File file = new File(folder, "bob.p12");
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, null, true);
        SignPdfDialog dialog = openDialog(controller, new ArrayList());
        addKeyStore(dialog, file, "Bob");
        // The newly added store's signature becomes the selected one.
        assertEquals("Bob", dialog.signatureSelection.selected.name);
        assertEquals(file, dialog.signatureSelection.selected.keyStoreFile);
        Gui.onEdt(() -> { dialog.signButton.doClick(); return null; });
        // The report names the signer, the store's absolute path and the key alias. Here the name
        // Bob gives alias bob.
        assertTrue(Main.report(controller).contains("Signature: Bob (" + file.getAbsolutePath() + ", alias bob)"));
    }

    @Test
    void addingAListedKeyStoreAgainUpdatesItsRowsAndDropsTheGoneOnes() throws Exception {
        File file = new File(folder, "heidi.p12");
        SignPdfDialog dialog = openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList());
        addKeyStore(dialog, file, "Heidi");
        // The row component shown for the selected signature is kept so it can be compared after
        // the store is re-added.
        Object row = dialog.signatureRows.get(dialog.signatureSelection.selected);
        addKeyStore(dialog, file, "Heidi");
        // After the same store is added again, the map still holds only that same row object, so
        // no duplicate row was created.
        assertEquals(List.of(row), new ArrayList<>(dialog.signatureRows.values()));
        // The file is rewritten with an Ivan key, so Heidi's entry is gone from it. Re-adding the
        // file keeps one panel and selects Ivan.
        addKeyStore(dialog, file, "Ivan");
        assertEquals(1, Gui.findAll(dialog.getContentPane(), SignaturePanel.class, p -> true).size());
        assertEquals("Ivan", dialog.signatureSelection.selected.name);
    }

    @Test
    void aWrongPasswordShowsAnErrorAndAddsNothing() throws Exception {
        File file = new File(folder, "carol.p12");
        DialogController.createKeyStore(file, "Carol", "secret".toCharArray());
        SignPdfDialog dialog = openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList());
        click(dialog, "Add new key store");
        chooseFile(file);
        // The wrong password produces an error dialog, which closeError waits for and shuts.
        answer("Key store password", "wrong");
        Gui.closeError();
        // Nothing was added, so nothing is selected.
        assertNull(dialog.signatureSelection.selected);
    }

    @Test
    void readingRefusesAWrongPasswordAndAFileThatIsNoKeyStore() throws Exception {
        File file = new File(folder, "dave.p12");
        DialogController.createKeyStore(file, "Dave", "secret".toCharArray());
        // Both a wrong password and a file that is not a key store are reported as IOException.
        assertThrows(IOException.class, () -> DialogController.readKeyStore(file, "wrong".toCharArray()));
        File text = new File(folder, "text.p12");
        Files.writeString(text.toPath(), "no key store");
        assertThrows(IOException.class, () -> DialogController.readKeyStore(text, "secret".toCharArray()));
    }

    @Test
    void generatingACertificateAddsItsSignature() throws Exception {
        File file = new File(folder, "erin.p12");
        SignPdfDialog dialog = openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList());
        click(dialog, "Generate new certificate");
        // The prompt's fields are filled in order, the name first and then the password. A Save
        // chooser follows for the file.
        answer("Generate new certificate", "Erin", "secret");
        JDialog chooserDialog = Gui.waitForDialog("Save");
        JFileChooser chooser = Gui.find(chooserDialog.getContentPane(), JFileChooser.class, c -> true);
        Gui.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
        Gui.onEdt(() -> null);
        assertEquals("Erin", dialog.signatureSelection.selected.name);
        // The generated file can be read back with the given password, and its first entry carries
        // the name.
        assertEquals("Erin", DialogController.readKeyStore(file, "secret".toCharArray()).get(0).signature.name);
    }

    @Test
    void generatingWithAnEmptyNameShowsAnErrorAndCreatesNothing() throws Exception {
        SignPdfDialog dialog = openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList());
        click(dialog, "Generate new certificate");
        // A name made only of a space is refused with an error, and no Save chooser follows.
        answer("Generate new certificate", " ", "secret");
        Gui.closeError();
        assertNull(dialog.signatureSelection.selected);
    }

    @Test
    void oneSignatureIsChosenAtATimeAndRemovingTheChosenOneChoosesTheFirst() throws Exception {
        // Frank's and Grace's stores sit in the same folder, and the list keeps them in that
        // order.
        List<SignatureEntry> entries = new ArrayList<>(Gui.keyStore(folder, "Frank"));
        entries.addAll(Gui.keyStore(folder, "Grace"));
        SignPdfDialog dialog = openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), entries);
        // The first given signature starts out selected.
        assertEquals("Frank", dialog.signatureSelection.selected.name);
        PdfSignature grace = entries.get(1).signature;
        Gui.onEdt(() -> {
            // The panels follow the order of the entries, so index 1 is Grace's.
            Gui.findAll(dialog.getContentPane(), SignaturePanel.class, p -> true).get(1).activate();
            return null;
        });
        assertEquals(grace, dialog.signatureSelection.selected);
        // Exactly one panel is active after the switch.
        assertEquals(1, Gui.findAll(dialog.getContentPane(), SignaturePanel.class, SignaturePanel::isActive).size());
        Gui.onEdt(() -> { dialog.removeSignature(grace); return null; });
        // After the selected signature is removed, the first remaining one, Frank, becomes
        // selected.
        assertEquals("Frank", dialog.signatureSelection.selected.name);
    }
}
