/*
 * Tests of the PDF-signing dialog open a real Swing dialog through Gui.openDialog and check what
 * it hands back through buildSignParams, what Main.report prints and what lands in the settings
 * file. Component work runs on the event thread through Gui.onEdt, whose lambdas return null when
 * there is no value to give back. All tests share one settings file made before the first test.
 * Each test that sets system properties clears them in a finally block so later tests see the
 * defaults.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignPdfDialogTest {
    /**
     * Read back through a new SettingsStore to check what a dialog did or did not save.
     */
    static File settingsFile;

    @BeforeAll
    static void settings() throws Exception {
        settingsFile = Gui.freshSettings();
    }

    /**
     * Moves reason, certification level, hash algorithm, command and includeSubdirs away from the
     * defaults the restore test expects ("", NOT_CERTIFIED, SHA256, SIGN, true), so a value that
     * comes back unchanged cannot pass just by matching a default.
     */
    private static SigningConfig fullConfig() {
        SigningConfig config = new SigningConfig();
        config.setReason("Approved");
        config.setLocation("Berlin");
        config.setContact("me@example.org");
        config.setCertificationLevel(CertificationLevelEnum.CERTIFIED_FORM_FILLING);
        config.setTsaServerUrl("http://localhost:1/tsa");
        config.setTsaServerAccount("account");
        config.setTsaServerPassword("password");
        config.setTsaServerPolicyOid("1.2.3");
        config.setHashAlgorithm(HashAlgorithmEnum.SHA512);
        config.setIncludeCrls(true);
        config.setProxyServerHost("localhost");
        config.setProxyServerPort(3128);
        config.signPdfCommand = SignPdfCommandEnum.SIGN_AND_SAVE;
        config.saveFilesInDir = true;
        config.includeSubdirs = false;
        return config;
    }

    /**
     * OCSP inclusion is compared even though fullConfig leaves it at its default, so it must match
     * on both sides too.
     */
    private static void assertSameOptions(SigningConfig expected, SigningConfig actual) {
        assertEquals(expected.getReason(), actual.getReason());
        assertEquals(expected.getLocation(), actual.getLocation());
        assertEquals(expected.getContact(), actual.getContact());
        assertEquals(expected.getCertificationLevel(), actual.getCertificationLevel());
        assertEquals(expected.getTsaServerUrl(), actual.getTsaServerUrl());
        assertEquals(expected.getTsaServerAccount(), actual.getTsaServerAccount());
        // The TSA password is not compared; this lets the save test compare the dialog's options
        // with a reloaded config whose password was not stored.
        assertEquals(expected.getTsaServerPolicyOid(), actual.getTsaServerPolicyOid());
        assertEquals(expected.getHashAlgorithm(), actual.getHashAlgorithm());
        assertEquals(expected.isIncludeCrls(), actual.isIncludeCrls());
        assertEquals(expected.isIncludeOcspResponse(), actual.isIncludeOcspResponse());
        assertEquals(expected.getProxyServerHost(), actual.getProxyServerHost());
        assertEquals(expected.getProxyServerPort(), actual.getProxyServerPort());
        assertEquals(expected.signPdfCommand, actual.signPdfCommand);
        assertEquals(expected.saveFilesInDir, actual.saveFilesInDir);
        assertEquals(expected.includeSubdirs, actual.includeSubdirs);
    }

    @Test
    void startFillsTheFieldsThatSignGivesBack() throws Exception {
        SigningConfig config = fullConfig();
        // The raw ArrayList is an empty list of signatures; with true as the last argument the
        // sign button is the SplitButton seen in the save test.
        SignPdfDialog dialog = Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, null, true), new ArrayList(), config);
        // Three tabs are expected when no flag turns a tab off; compare the flags test, where no
        // tabbed pane is left.
        assertEquals(3, Gui.find(dialog.getContentPane(), JTabbedPane.class, t -> true).getTabCount());
        // What the dialog filled in from config must come back field by field.
        assertSameOptions(config, Gui.onEdt(dialog::buildSignParams));
    }

    @Test
    void restoreDefaultsRefillsFromANewConfig() throws Exception {
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, null, true);
        SignPdfDialog dialog = Gui.openDialog(controller, new ArrayList(), fullConfig());
        // Found by its label, so renaming the button breaks this lookup.
        JButton restore = Gui.find(dialog.getContentPane(), JButton.class, b -> "Restore defaults".equals(b.getText()));
        Gui.onEdt(() -> { restore.doClick(); return null; });
        SigningConfig restored = Gui.onEdt(dialog::buildSignParams);
        // These are the defaults a new SigningConfig is expected to carry, each one different from
        // what fullConfig set.
        assertEquals("", restored.getReason());
        assertEquals(CertificationLevelEnum.NOT_CERTIFIED, restored.getCertificationLevel());
        assertEquals(HashAlgorithmEnum.SHA256, restored.getHashAlgorithm());
        assertEquals(SignPdfCommandEnum.SIGN, restored.signPdfCommand);
        assertTrue(restored.includeSubdirs);
    }

    @Test
    void escapeCancelsAndSavesNothing() throws Exception {
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, null, true);
        SignPdfDialog dialog = Gui.openDialog(controller, new ArrayList(), fullConfig());
        Gui.onEdt(() -> {
            // Calls the root pane's "cancel" action directly rather than pressing Escape, so the
            // key binding itself is not exercised, only the action behind it.
            dialog.getRootPane().getActionMap().get("cancel").actionPerformed(new ActionEvent(dialog, 0, "cancel"));
            return null;
        });
        assertFalse(dialog.isDisplayable());
        // A cancelled dialog leaves the controller without a config, and the signature reason must
        // not reach the settings file.
        assertNull(controller.config);
        assertEquals("Cancelled\n", Main.report(controller));
        assertNull(new SettingsStore(settingsFile).getString("signature.reason"));
    }

    @Test
    void signAndSaveStoresTheOptionsAndClosesWithTheChosenSignature() throws Exception {
        // A key store in a fresh temporary directory holding one signature, named Alice.
        List<SignatureEntry> signatures = Gui.keyStore(Files.createTempDirectory("keys").toFile(), "Alice");
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, null, true);
        SigningConfig config = fullConfig();
        // The command starts at SIGN, so the SIGN_AND_SAVE checked below can only come from the
        // menu choice; saving the TSA password is turned off.
        config.signPdfCommand = SignPdfCommandEnum.SIGN;
        config.tsaServerSavePassword = false;
        SignPdfDialog dialog = Gui.openDialog(controller, new ArrayList(signatures), config);
        SplitButton split = (SplitButton) dialog.signButton;
        // The split button is the default button, so Enter triggers it.
        assertEquals(split, dialog.getRootPane().getDefaultButton());
        Gui.onEdt(() -> {
            ((javax.swing.JMenuItem) split.menu.getComponent(1)).doClick();
            split.doClick();
            return null;
        });
        assertEquals(SignPdfCommandEnum.SIGN_AND_SAVE, controller.command);
        assertEquals("Alice", controller.signature.name);
        assertFalse(dialog.isDisplayable());
        assertTrue(Main.report(controller).contains("Reason: Approved"));
        SettingsStore stored = new SettingsStore(settingsFile);
        // Settings keys carry the "signature." prefix, and the command is stored by its enum name.
        assertEquals("SIGN_AND_SAVE", stored.getString("signature.signPdfCommand"));
        assertEquals("Approved", stored.getString("signature.reason"));
        // With tsaServerSavePassword false, no password is written.
        assertNull(stored.getString("signature.tsaServerPassword"));
        // A config reloaded from storage must match what the dialog built, which proves the save
        // round-trips.
        SigningConfig next = new SigningConfig();
        next.loadSettings();
        assertSameOptions(dialog.buildSignParams(), next);
    }

    @Test
    void signingWithoutASignatureShowsAnErrorAndStaysOpen() throws Exception {
        // With false as the last argument the dialog gets a plain SignButton instead of the split
        // button.
        DialogController controller = new DialogController(AppearanceMode.VISIBLE, null, false);
        SignPdfDialog dialog = Gui.openDialog(controller, new ArrayList(), fullConfig());
        assertTrue(dialog.signButton instanceof SignButton);
        // The click is queued rather than awaited, so the test can go on to close the error
        // message it raises with Gui.closeError.
        Gui.later(dialog.signButton::doClick);
        Gui.onEdt(() -> null);
        Gui.closeError();
        assertNull(controller.config);
        assertTrue(dialog.isDisplayable());
    }

    @Test
    void flagsTurnedOffHideTabsAndFields() throws Exception {
        // The digisigner_ system properties switch dialog parts off; with both tabs gone no tabbed
        // pane remains at all, and with the contact field gone two text fields are left.
        System.setProperty("digisigner_advancedTab", "false");
        System.setProperty("digisigner_batchSigningTab", "false");
        System.setProperty("digisigner_contactTextfield", "false");
        try {
            SignPdfDialog dialog = Gui.openDialog(new DialogController(AppearanceMode.VISIBLE, null, true),
                    new ArrayList(), fullConfig());
            assertTrue(Gui.findAll(dialog.getContentPane(), JTabbedPane.class, t -> true).isEmpty());
            assertEquals(2, Gui.findAll(dialog.getContentPane(), JTextField.class, f -> true).size());
        } finally {
            System.clearProperty("digisigner_advancedTab");
            System.clearProperty("digisigner_batchSigningTab");
            System.clearProperty("digisigner_contactTextfield");
        }
    }

    @Test
    void legacyValuesSeedAConfigAndStoredValuesWin() {
        // Legacy system properties seed a new config's values before anything stored is loaded.
        System.setProperty("digisigner_reason", "Legacy reason");
        System.setProperty("digisigner_location", "Legacy location");
        System.setProperty("digisigner_hashAlgorithm", "MD5");
        System.setProperty("digisigner_proxyServerPort", "8080");
        try {
            SigningConfig config = new SigningConfig();
            assertEquals("Legacy reason", config.getReason());
            // MD5 is expected to be replaced by SHA256.
            assertEquals(HashAlgorithmEnum.SHA256, config.getHashAlgorithm());
            // The port arrives as the string "8080" and is expected as the int 8080.
            assertEquals(8080, config.getProxyServerPort());
            SettingsStore.getInstance().setString("signature.reason", "Stored reason");
            // Removing the key makes sure no location stored by another test stands in for the
            // missing one.
            SettingsStore.getInstance().remove("signature.location");
            config.loadSettings();
            // A stored value wins over the legacy one, while a missing stored value leaves the
            // legacy location in place.
            assertEquals("Stored reason", config.getReason());
            assertEquals("Legacy location", config.getLocation());
        } finally {
            System.clearProperty("digisigner_reason");
            System.clearProperty("digisigner_location");
            System.clearProperty("digisigner_hashAlgorithm");
            System.clearProperty("digisigner_proxyServerPort");
        }
    }
}
