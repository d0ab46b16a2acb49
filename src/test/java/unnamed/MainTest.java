/*
 * Starts the dialog through `Main.createDialog` with command-line style arguments and checks how
 * those arguments and the given document shape it. Each test PDF is built with PDFBox in a shared
 * temp folder. The signed variant gets an AcroForm whose signature field holds a signature
 * dictionary with Adobe filter values. The tests check which controls appear, what kind of sign
 * button is used, whether the certification level is enabled and what the report contains.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.api.CertificationLevelEnum;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainTest {
    static File folder;

    @BeforeAll
    static void settings() throws Exception {
        Gui.freshSettings();
        folder = Files.createTempDirectory("documents").toFile();
    }

    private static SignPdfDialog start(String... args) throws Exception {
        // Built on the event thread with a new frame as owner, exactly as Main would be called
        // with these arguments.
        return Gui.onEdt(() -> Main.createDialog(new JFrame(), args));
    }

    /** A one-page PDF, with a signature field holding a signature when asked. */
    private static File pdf(String name, boolean signed) throws Exception {
        File file = new File(folder, name);
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            if (signed) {
                PDAcroForm form = new PDAcroForm(document);
                document.getDocumentCatalog().setAcroForm(form);
                PDSignatureField field = new PDSignatureField(form);
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                field.setValue(signature);
                form.getFields().add(field);
            }
            document.save(file);
        }
        return file;
    }

    @Test
    void anInvisibleStartShowsNoAppearanceAndReportsNone() throws Exception {
        SignPdfDialog dialog = start(pdf("plain.pdf", false).getPath(), "--invisible");
        // "--invisible" removes the appearance chooser entirely.
        assertTrue(Gui.findAll(dialog.getContentPane(), AppearanceComboBox.class, c -> true).isEmpty());
        // Because a document was given, the sign button is a SplitButton; the test without a
        // document expects a plain SignButton.
        assertTrue(dialog.signButton instanceof SplitButton);
        Gui.onEdt(() -> {
            SignatureEntry entry = Gui.keyStore(folder, "Alice").get(0);
            // Adds Alice's signature through the dialog so that the click below has a signer.
            dialog.addSignature(entry.signature, entry.details);
            dialog.signButton.doClick();
            return null;
        });
        String report = Main.report(dialog.dialogController);
        assertTrue(report.contains("Signature: Alice"));
        // An invisible start reports the signer but leaves out any Appearance line.
        assertFalse(report.contains("Appearance:"));
    }

    @Test
    void withoutADocumentOnlySignIsOffered() throws Exception {
        assertTrue(start().signButton instanceof SignButton);
    }

    @Test
    void aSignedDocumentTurnsOffTheCertificationLevel() throws Exception {
        // A certified level is set first, so the test shows that the signed document overrides it.
        ConfigHolder.getInstance().getConfig().setCertificationLevel(CertificationLevelEnum.CERTIFIED_FORM_FILLING);
        SignPdfDialog signed = start(pdf("signed.pdf", true).getPath());
        assertFalse(signed.certificationLevelBox.isEnabled());
        // buildSignParams runs on the event thread and gives NOT_CERTIFIED despite the stored
        // setting.
        assertEquals(CertificationLevelEnum.NOT_CERTIFIED, Gui.onEdt(signed::buildSignParams).getCertificationLevel());
        assertTrue(start(pdf("unsigned.pdf", false).getPath()).certificationLevelBox.isEnabled());
        File broken = new File(folder, "broken.pdf");
        Files.writeString(broken.toPath(), "%PDF-1.4 no document");
        // A file with only a PDF header cannot be read as a document, yet the level stays enabled,
        // the same as for an unsigned file.
        assertTrue(start(broken.getPath()).certificationLevelBox.isEnabled());
    }
}
