/*
 * Starts the signing options dialog. An optional argument names the PDF to sign; its folder is
 * the batch signing folder. When the dialog closes, prints what the user chose.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        File document = args.length > 0 ? new File(args[0]).getAbsoluteFile() : null;
        DialogController controller = new DialogController(AppearanceMode.VISIBLE,
                document == null ? null : document.getParentFile(), true);
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame(Messages.get("digiSigner.dialog.signPdf.title"));
            SignPdfDialog dialog = new SignPdfDialog(owner, controller, new ArrayList(),
                    ConfigHolder.getInstance().getConfig());
            dialog.setVisible(true);
            owner.dispose();
        });
        System.out.print(report(controller));
        System.exit(0);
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
        report.append("Signature: ").append(controller.signature).append('\n')
                .append("Appearance: ").append(config.getAppearance()).append('\n')
                .append("Reason: ").append(config.getReason()).append('\n')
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
