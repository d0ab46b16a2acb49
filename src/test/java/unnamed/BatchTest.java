/*
 * Drives the batch tab of the signing dialog and the batch helpers behind it. One shared input
 * folder holds two PDFs, one of them in a subfolder, and a text file. That folder and a fresh
 * settings file are made once before all tests. The dialog tests open the dialog on the batch tab,
 * click the batch button on the event thread and then check the controller's file list, the report
 * text, the created folders and the saved settings. The last two tests call
 * `BatchController.outputFile` and `collectFiles` directly, with no window at all.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BatchTest {
    /**
     * Shared by every test and only written by folders(). Output folders are siblings named from
     * its path, so they never appear among the inputs.
     */
    static File input;

    /** input/a.pdf, input/notes.txt and input/sub/c.pdf. */
    @BeforeAll
    static void folders() throws Exception {
        // Must run before anything touches SettingsStore, because the batch test later reads a
        // saved choice back from this file.
        Gui.freshSettings();
        input = Files.createTempDirectory("input").toFile();
        new File(input, "sub").mkdir();
        for (String name : new String[] {"a.pdf", "notes.txt", "sub/c.pdf"}) {
            // All three files get the same PDF header, including notes.txt. When notes.txt is left
            // out of the batch, that exclusion therefore cannot come from the file's content.
            Files.writeString(new File(input, name).toPath(), "%PDF-1.4");
        }
    }

    /**
     * Gives the dialog one signature, Alice, so signing can go ahead. It then selects tab 2, which
     * is the batch tab while the advanced tab is present.
     */
    private static SignPdfDialog openOnBatchTab(DialogController controller, SigningConfig config) throws Exception {
        // The key store goes into its own temp folder, so the input folder keeps exactly its three
        // files.
        List signatures = new ArrayList(Gui.keyStore(Files.createTempDirectory("keys").toFile(), "Alice"));
        SignPdfDialog dialog = Gui.openDialog(controller, signatures, config);
        // With the predicate t -> true, the first tabbed pane found depth-first is the one that
        // gets switched.
        Gui.onEdt(() -> { Gui.find(dialog.getContentPane(), JTabbedPane.class, t -> true).setSelectedIndex(2); return null; });
        return dialog;
    }

    /**
     * Every config uses the suffix "_signed" and sets batchOutputDir to a sibling "<input>_out".
     * The three flags pick among overwriting in place, adding a suffix and writing to a separate
     * folder.
     */
    private static SigningConfig config(boolean saveFilesInDir, boolean saveFilesWithSuffix, boolean includeSubdirs) {
        SigningConfig config = new SigningConfig();
        config.saveFilesInDir = saveFilesInDir;
        config.saveFilesWithSuffix = saveFilesWithSuffix;
        config.saveFilesSuffix = "_signed";
        config.includeSubdirs = includeSubdirs;
        config.batchOutputDir = new File(input.getParentFile(), input.getName() + "_out").getPath();
        return config;
    }

    @Test
    void batchSigningHandsEachPdfAndItsOutputToMain() throws Exception {
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, input, true);
        SignPdfDialog dialog = openOnBatchTab(controller, config(true, true, true));
        JButton batchButton = Gui.find(dialog.getContentPane(), BatchSignButton.class, b -> true);
        // While the batch tab shows, Enter triggers batch signing because this button is the root
        // pane's default.
        assertSame(batchButton, dialog.getRootPane().getDefaultButton());
        // doClick runs synchronously inside invokeAndWait, so the signing has finished by the time
        // the asserts below run.
        Gui.onEdt(() -> { batchButton.doClick(); return null; });
        // The expected folder is the input path with the suffix added. For example, /tmp/input123
        // becomes /tmp/input123_signed.
        File output = new File(input.getPath() + "_signed");
        // Two files go into the batch: a.pdf, and sub/c.pdf because subfolders are ticked;
        // notes.txt is skipped.
        assertEquals(2, controller.batchFiles.size());
        // Each report line reads "source -> target". Here input/sub/c.pdf maps to
        // output/sub/c_signed.pdf, which keeps the relative folder and puts the suffix before
        // ".pdf".
        assertTrue(Main.report(controller).contains(new File(input, "sub/c.pdf") + " -> " + new File(output, "sub/c_signed.pdf")));
        assertTrue(new File(output, "sub").isDirectory());
        // The dialog is disposed after the batch is handed over.
        assertFalse(dialog.isDisplayable());
        // The tick is stored as the string "true" under this settings key.
        assertEquals("true", SettingsStore.getInstance().getString("signature.batch.saveFilesInDir"));
    }

    @Test
    void anotherTabBringsBackTheSignButton() throws Exception {
        SignPdfDialog dialog = openOnBatchTab(new DialogController(AppearanceMode.VISIBLE, input, true), config(false, false, true));
        // Leaving the batch tab removes the batch button from the component tree and makes
        // signButton the default again.
        Gui.onEdt(() -> { Gui.find(dialog.getContentPane(), JTabbedPane.class, t -> true).setSelectedIndex(0); return null; });
        assertTrue(Gui.findAll(dialog.getContentPane(), BatchSignButton.class, b -> true).isEmpty());
        assertSame(dialog.signButton, dialog.getRootPane().getDefaultButton());
    }

    @Test
    void withoutTheAdvancedTabTheBatchTabStillShowsTheBatchButton() throws Exception {
        // With this property set to "false" there is no advanced tab, so the batch tab moves to
        // index 1. The finally block clears the property so later tests see the default.
        System.setProperty("digisigner_advancedTab", "false");
        try {
            SignPdfDialog dialog = Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, input, true),
                    new ArrayList(), config(false, false, true));
            Gui.onEdt(() -> { Gui.find(dialog.getContentPane(), JTabbedPane.class, t -> true).setSelectedIndex(1); return null; });
            assertSame(dialog.batchSignButton, dialog.getRootPane().getDefaultButton());
            // Exactly one batch button is present, so switching tabs does not add a second copy.
            assertEquals(1, Gui.findAll(dialog.getContentPane(), BatchSignButton.class, b -> true).size());
        } finally {
            System.clearProperty("digisigner_advancedTab");
        }
    }

    @Test
    void aMissingInputFolderOrAFileShowsAnErrorAndKeepsTheDialogOpen() throws Exception {
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, input, true);
        SignPdfDialog dialog = openOnBatchTab(controller, config(false, false, true));
        // The first path does not exist and the second is a file. Neither is a folder, and each
        // should be refused.
        for (String notAFolder : new String[] {"missing", "a.pdf"}) {
            Gui.onEdt(() -> { dialog.batchInputDirField.setText(new File(input, notAFolder).getPath()); return null; });
            // The click is queued with later because it opens a modal error dialog, which would
            // block onEdt's invokeAndWait. closeError then waits for that dialog and disposes it.
            Gui.later(Gui.find(dialog.getContentPane(), BatchSignButton.class, b -> true)::doClick);
            Gui.closeError();
            // A null config shows that the controller received nothing.
            assertNull(controller.config);
            assertTrue(dialog.isDisplayable());
        }
    }

    @Test
    void browsingWritesTheChosenFolderAndTheBoxesEnableTheirFields() throws Exception {
        SignPdfDialog dialog = openOnBatchTab(new DialogController(AppearanceMode.VISIBLE, input, true), config(false, false, true));
        // The output folder field is disabled while saveFilesInDir is false.
        assertFalse(dialog.batchOutputDirField.isEnabled());
        Gui.onEdt(() -> {
            Gui.find(dialog.getContentPane(), JCheckBox.class, b -> b.getText().startsWith("Save signed files")).doClick();
            return null;
        });
        assertTrue(dialog.batchOutputDirField.isEnabled());
        // The first "..." button found depth-first is the browse button for the input folder; this
        // test relies on that. It is queued with later because the chooser is modal.
        Gui.later(Gui.find(dialog.getContentPane(), JButton.class, b -> "...".equals(b.getText()))::doClick);
        JFileChooser chooser = Gui.find(Gui.waitForDialog("Open").getContentPane(), JFileChooser.class, c -> true);
        File sub = new File(input, "sub");
        Gui.onEdt(() -> {
            // The chooser opens in the current input folder. Paths are compared canonically, so
            // different spellings of the same temp path still match.
            assertEquals(input.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
            chooser.setSelectedFile(sub);
            chooser.approveSelection();
            return null;
        });
        // This empty task waits until the events queued by approveSelection, including the field
        // update, have run.
        Gui.onEdt(() -> null);
        assertEquals(sub.getAbsolutePath(), dialog.batchInputDirField.getText());
    }

    @Test
    void outputPathsFollowTheFolderAndSuffixChoices() {
        File a = new File(input, "a.pdf");
        File c = new File(input, "sub/c.pdf");
        // With no folder and no suffix the output is the source file itself, so a.pdf maps to
        // a.pdf.
        assertEquals(a, BatchController.outputFile(input, a, config(false, false, true)));
        // With the suffix only, the file stays in its folder and "_signed" goes before the
        // extension.
        assertEquals(new File(input, "sub/c_signed.pdf"), BatchController.outputFile(input, c, config(false, true, true)));
        SigningConfig inFolder = config(true, false, true);
        // With the folder only, the relative path sub/c.pdf is kept under batchOutputDir and the
        // name is unchanged.
        assertEquals(new File(inFolder.batchOutputDir, "sub/c.pdf"), BatchController.outputFile(input, c, inFolder));
    }

    @Test
    void subfoldersAreSearchedOnlyWhenTicked() {
        // Each entry is an array whose element 0 is the source file.
        List<File[]> files = new ArrayList<>();
        BatchController.collectFiles(input, input, config(false, false, false), files);
        // Without subfolders only a.pdf is found; notes.txt is excluded even though it has the
        // same content.
        assertEquals(1, files.size());
        assertEquals(new File(input, "a.pdf"), files.get(0)[0]);
        // collectFiles appends to the list, so it is cleared before the second run.
        files.clear();
        BatchController.collectFiles(input, input, config(false, false, true), files);
        assertEquals(2, files.size());
    }
}
