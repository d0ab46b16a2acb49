/*
 * Starts the signing options dialog. An optional argument names the PDF to sign; its folder is
 * the batch signing folder, "Sign and save" is offered for it, and the certification level is
 * turned off when it already holds a signature. "--invisible" signs with no visible appearance.
 * When the dialog closes, prints what the user chose.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        SignPdfDialog[] dialog = new SignPdfDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame(Messages.get("digiSigner.dialog.signPdf.title"));
            dialog[0] = createDialog(owner, args);
            dialog[0].setVisible(true);
            owner.dispose();
        });
        System.out.print(report(dialog[0].dialogController));
        System.exit(0);
    }

    /** The dialog for the arguments: "--invisible" and the PDF's path, in any order. */
    static SignPdfDialog createDialog(JFrame owner, String... args) {
        AppearanceMode mode = AppearanceMode.VISIBLE;
        File document = null;
        for (String arg : args) {
            if (arg.equals("--invisible")) {
                mode = AppearanceMode.INVISIBLE;
            } else {
                document = new File(arg).getAbsoluteFile();
            }
        }
        DialogController controller = new DialogController(mode,
                document == null ? null : document.getParentFile(), document != null);
        SignPdfDialog dialog = new SignPdfDialog(owner, controller, new ArrayList(),
                ConfigHolder.getInstance().getConfig());
        if (document != null && isSigned(document)) {
            dialog.disableCertificationLevel();
        }
        return dialog;
    }

    /** Whether the PDF holds a signature; a missing or unreadable file counts as unsigned. */
    static boolean isSigned(File document) {
        try (PDDocument pdf = Loader.loadPDF(document)) {
            return !pdf.getSignatureDictionaries().isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    /** What the user chose, a line each. */
    static String report(DialogController controller) {
        SigningConfig config = controller.config;
        if (config == null) {
            return "Cancelled\n";
        }
        StringBuilder report = new StringBuilder();
        if (controller.batchFiles == null) {
            report.append("Command: ").append(controller.command).append('\n');
        } else {
            report.append("Batch signing ").append(controller.batchFiles.size()).append(" file(s)\n");
            for (File[] files : controller.batchFiles) {
                report.append("  ").append(files[0]).append(" -> ").append(files[1]).append('\n');
            }
        }
        report.append("Signature: ").append(controller.signature).append('\n');
        if (controller.getAppearanceMode() != AppearanceMode.INVISIBLE) {
            report.append("Appearance: ").append(config.getAppearance()).append('\n');
        }
        report.append("Reason: ").append(config.getReason()).append('\n')
                .append("Location: ").append(config.getLocation()).append('\n')
                .append("Contact: ").append(config.getContact()).append('\n')
                .append("Certification level: ").append(config.getCertificationLevel()).append('\n')
                .append("Hash algorithm: ").append(config.getHashAlgorithm()).append('\n')
                .append("Timestamp server: ").append(config.getTsaServerUrl())
                .append(", account ").append(config.getTsaServerAccount())
                .append(", policy OID ").append(config.getTsaServerPolicyOid()).append('\n')
                .append("Include CRLs: ").append(config.isIncludeCrls())
                .append(", include OCSP response: ").append(config.isIncludeOcspResponse()).append('\n')
                .append("Proxy: ").append(config.getProxyServerHost()).append(':').append(config.getProxyServerPort())
                .append('\n');
        return report.toString();
    }
}
