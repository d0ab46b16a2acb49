/*
 * Gives the signing dialog's buttons and fields their actions: sign, sign and save, cancel,
 * restore defaults, add a key store, generate a certificate, and the preview. When the dialog
 * closes it holds what the user chose: the command, the options, the signature and, for batch
 * signing, the files.
 */
package unnamed;

import com.digisigner.api.SignatureAppearanceRenderer;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class DialogController {
    /**
     * One year of 365 days in milliseconds, the validity of generated certificates; the 365L keeps
     * the product, 31,536,000,000, in long arithmetic, since it overflows an int.
     */
    private static final long CERTIFICATE_VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private final AppearanceMode appearanceMode;
    private final File saveDirectory;
    private final boolean signAndSaveAvailable;
    /**
     * Both helpers read this controller's dialog field only when their buttons are pressed, so
     * they can be built before attachDialog.
     */
    private final ButtonRegistrar buttonRegistrar = new ButtonRegistrar(this);
    private final BatchController batchController = new BatchController(this);
    /**
     * Empty until bindPreview swaps in the shared list, so firePreview does nothing before then.
     */
    private List<Runnable> preview = new ArrayList<>();
    /**
     * Kept so that a sign control registered before the dialog exists still becomes its default
     * button in attachDialog.
     */
    private JButton signControl;
    /**
     * updatePreview checks this field and draws nothing while it is null.
     */
    SignPdfDialog dialog;

    /** What the user chose; config stays null when the dialog was cancelled. */
    SignPdfCommandEnum command;
    SigningConfig config;
    PdfSignature signature;
    /** Input and output file of each PDF to sign, for batch signing only. */
    List<File[]> batchFiles;

    DialogController(AppearanceMode appearanceMode, File saveDirectory, boolean signAndSaveAvailable) {
        this.appearanceMode = appearanceMode;
        this.saveDirectory = saveDirectory;
        this.signAndSaveAvailable = signAndSaveAvailable;
    }

    void attachDialog(SignPdfDialog dialog) {
        this.dialog = dialog;
        // Applies the stored sign control; with none registered this passes null, and the dialog
        // has no default button. The first preview is drawn next, because updatePreview draws
        // nothing until the dialog is set.
        dialog.getRootPane().setDefaultButton(signControl);
        updatePreview();
    }

    AppearanceMode getAppearanceMode() {
        return appearanceMode;
    }

    File getSaveDirectory() {
        return saveDirectory;
    }

    boolean isSignAndSaveAvailable() {
        return signAndSaveAvailable;
    }

    ButtonRegistrar getButtonRegistrar() {
        return buttonRegistrar;
    }

    BatchController getBatchController() {
        return batchController;
    }

    void registerResetButton(JButton button) {
        // Fills the fields from a newly created config, not from the one ConfigHolder keeps and
        // signing overwrites.
        button.addActionListener(e -> dialog.populateFields(ConfigHolder.createConfig()));
    }

    void registerCancelButton(JButton button) {
        // Closing without finish leaves command, config and signature null.
        button.addActionListener(e -> dialog.dispose());
    }

    void registerSignButton(JButton button) {
        button.addActionListener(e -> sign(SignPdfCommandEnum.SIGN));
    }

    void registerSignAndSaveButton(JButton button) {
        button.addActionListener(e -> sign(SignPdfCommandEnum.SIGN_AND_SAVE));
    }

    /** The control shown to sign becomes the dialog's default button. */
    void registerSignControl(JButton button) {
        // Works in either order with attachDialog: before it, the button is only stored; after it,
        // the button becomes the default at once, so Enter presses it.
        signControl = button;
        if (dialog != null) {
            dialog.getRootPane().setDefaultButton(button);
        }
    }

    void registerKeyStoreButton(JButton button) {
        button.addActionListener(e -> addKeyStore());
    }

    void registerGenerateButton(JButton button) {
        button.addActionListener(e -> generateCertificate());
    }

    /** The preview is drawn again whenever one of these listeners runs. */
    void bindPreview(List<Runnable> preview) {
        // The caller's list is kept and this controller's own redraw is appended to it, so every
        // listener there runs on each firePreview; calling this twice appends the redraw twice.
        this.preview = preview;
        preview.add(this::updatePreview);
    }

    void registerTextField(JTextField field) {
        // Each text change runs all the preview listeners, not only this dialog's redraw.
        onChange(field, this::firePreview);
    }

    /** Runs the action whenever the field's text changes. */
    static void onChange(JTextComponent field, Runnable action) {
        // Any insert, removal or attribute change runs the action; setText on a non-empty field
        // replaces the text by a removal and then an insertion, so the action runs twice.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                action.run();
            }
        });
    }

    void registerComboBox(JComboBox comboBox) {
        comboBox.addActionListener(e -> firePreview());
    }

    void firePreview() {
        for (Runnable listener : preview) {
            listener.run();
        }
    }

    private void updatePreview() {
        // Skipped before attachDialog, and for invisible signatures, which get no preview image.
        if (dialog != null && appearanceMode != AppearanceMode.INVISIBLE) {
            dialog.setPreviewImage(renderPreview(dialog.getSelectedAppearance(), dialog.getPreviewWidth()));
        }
    }

    /** Draws the appearance with the dialog's reason and location and the chosen signer. */
    BufferedImage renderPreview(SettingsHolder appearance, int width) {
        // The whole config is built from the fields only to take its reason and location.
        SigningConfig params = dialog.buildSignParams();
        PdfSignature chosen = dialog.signatureSelection.selected;
        // Without a chosen signature, the preview uses a placeholder name from the messages and no
        // distinguished name.
        String signerName = chosen != null ? chosen.name : Messages.get("digiSigner.dialog.signPdf.preview.signerName");
        return SignatureAppearanceRenderer.render(appearance, signerName, chosen != null ? chosen.distinguishedName : null,
                params.getReason(), params.getLocation(), width);
    }

    private void sign(SignPdfCommandEnum command) {
        // With no signature chosen, chosenSignature has already shown the error and the dialog
        // stays open.
        PdfSignature chosen = chosenSignature();
        if (chosen != null) {
            SigningConfig params = dialog.buildSignParams();
            // The options are stored in ConfigHolder before the dialog closes.
            ConfigHolder.getInstance().setConfig(params);
            finish(command, chosen, params);
        }
    }

    /** The chosen signature; with none chosen it shows an error and gives null. */
    PdfSignature chosenSignature() {
        PdfSignature chosen = dialog.signatureSelection.selected;
        if (chosen == null) {
            showError(dialog, "digiSigner.dialog.signPdf.noSignatureSelectedError.msg");
        }
        return chosen;
    }

    /** Keeps what the user chose and closes the dialog. */
    void finish(SignPdfCommandEnum command, PdfSignature chosen, SigningConfig params) {
        // All three are set before dispose, so they are in place by the time the dialog closes.
        this.command = command;
        this.signature = chosen;
        this.config = params;
        dialog.dispose();
    }

    static void showError(Component parent, String key) {
        // Both the message and the title are looked up as message keys, so callers pass keys, not
        // text.
        JOptionPane.showMessageDialog(parent, Messages.get(key), Messages.get("digiSigner.dialog.error.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    private void addKeyStore() {
        File file = FileChooser.chooseFile(dialog);
        // Cancelling the file chooser here, or the password prompt below, returns without a
        // message.
        if (file == null) {
            return;
        }
        JPasswordField passwordField = new JPasswordField(20);
        Object[] message = {new JLabel(Messages.get("digiSigner.dialog.keyStore.password.label")), passwordField};
        if (JOptionPane.showConfirmDialog(dialog, message, Messages.get("digiSigner.dialog.keyStore.title"),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            // Any read failure, such as a wrong password or a file that is not PKCS#12, shows one
            // generic error and leaves the signature list unchanged.
            addSignatures(file, readKeyStore(file, passwordField.getPassword()));
        } catch (IOException | GeneralSecurityException e) {
            showError(dialog, "digiSigner.dialog.keyStore.readError.msg");
        }
    }

    private void generateCertificate() {
        JTextField nameField = new JTextField(20);
        JPasswordField passwordField = new JPasswordField(20);
        Object[] message = {new JLabel(Messages.get("digiSigner.dialog.generateCertificate.name.label")), nameField,
                new JLabel(Messages.get("digiSigner.dialog.keyStore.password.label")), passwordField};
        if (JOptionPane.showConfirmDialog(dialog, message, Messages.get("digiSigner.dialog.generateCertificate.title"),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        String name = nameField.getText().trim();
        char[] password = passwordField.getPassword();
        // The name is trimmed first, so a blank name counts as empty; both checks run before a
        // file is asked for.
        if (name.isEmpty() || password.length == 0) {
            showError(dialog, "digiSigner.dialog.generateCertificate.emptyError.msg");
            return;
        }
        File file = FileChooser.chooseSaveFile(dialog);
        if (file == null) {
            return;
        }
        try {
            createKeyStore(file, name, password);
            // The new store is read back with the same password, so the generated key is listed in
            // the same way as an added key store.
            addSignatures(file, readKeyStore(file, password));
        } catch (Exception e) {
            // Any failure in generating, writing or reading the store lands here, since
            // createKeyStore declares plain Exception.
            showError(dialog, "digiSigner.dialog.generateCertificate.error.msg");
        }
    }

    /**
     * Adds the key store's signatures; for a key store already listed, its rows are updated, and
     * those whose alias left the store are removed.
     */
    private void addSignatures(File file, List<SignatureEntry> entries) {
        // Starts with every listed signature from this file; each one the store still holds is
        // taken out and updated, and those left over are removed. Example: listed aliases a and b,
        // store now holding a and c: a is updated, c is added, b is removed. Matching uses
        // PdfSignature equality.
        List<PdfSignature> gone = new ArrayList<>();
        for (Object listed : dialog.signatureRows.keySet()) {
            if (((PdfSignature) listed).keyStoreFile.equals(file)) {
                gone.add((PdfSignature) listed);
            }
        }
        for (SignatureEntry entry : entries) {
            if (gone.remove(entry.signature)) {
                dialog.updateSignature(entry.signature, entry.details);
            } else {
                dialog.addSignature(entry.signature, entry.details);
            }
        }
        for (PdfSignature signature : gone) {
            dialog.removeSignature(signature);
        }
    }

    /** One entry for each private key of the PKCS#12 file, with its certificate's details. */
    static List<SignatureEntry> readKeyStore(File file, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            // KeyStore.load checks the password here; the stream is closed even when loading
            // fails.
            keyStore.load(in, password);
        }
        List<SignatureEntry> entries = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            // Only entries holding a private key become signatures; certificate-only entries are
            // skipped.
            if (keyStore.isKeyEntry(alias)) {
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                // The subject in RFC 2253 form, for example CN=Signer,O=Example, is shown in full
                // and also reduced to its common name.
                String subject = certificate.getSubjectX500Principal().getName();
                List<String> details = Arrays.asList(
                        Messages.get("digiSigner.dialog.signPdf.signature.subject.label") + " " + subject,
                        Messages.get("digiSigner.dialog.signPdf.signature.issuer.label") + " "
                                + certificate.getIssuerX500Principal().getName(),
                        Messages.get("digiSigner.dialog.signPdf.signature.validUntil.label") + " "
                                + DateFormat.getDateInstance().format(certificate.getNotAfter()));
                entries.add(new SignatureEntry(new PdfSignature(file, alias, commonName(subject), subject), details));
            }
        }
        return entries;
    }

    /**
     * Returns the first CN in getRdns order, which starts from the rightmost RDN of the string, so
     * with several CNs the rightmost wins; with no CN the whole name is returned. Example:
     * CN=Signer,O=Example gives Signer. A name that cannot be parsed becomes a
     * GeneralSecurityException, the type readKeyStore declares.
     */
    private static String commonName(String distinguishedName) throws GeneralSecurityException {
        try {
            for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
            return distinguishedName;
        } catch (javax.naming.InvalidNameException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** Writes a new PKCS#12 file with an RSA key and a self-signed certificate for the name. */
    static void createKeyStore(File file, String name, char[] password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name).build();
        Date now = new Date();
        // Issuer and subject are the same name and the certificate is signed with its own private
        // key, so it is self-signed; the serial number is the creation time in milliseconds, and
        // it is valid from now for one year.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + CERTIFICATE_VALIDITY_MILLIS),
                subject, keyPair.getPublic());
        // Marked critical and limited to digital signature and non-repudiation.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store; setKeyEntry would fail on a store that was
        // never loaded.
        keyStore.load(null, null);
        // The name doubles as the alias, and one password protects both the key entry and the
        // file.
        keyStore.setKeyEntry(name, keyPair.getPrivate(), password, new Certificate[] {certificate});
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }
}
