/*
 * Batch signing: collects the PDF files of the input folder (and of its subfolders when asked)
 * and works out where each signed file goes.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

final class BatchController {
    private final DialogController controller;

    BatchController(DialogController controller) {
        this.controller = controller;
    }

    void registerBatchSignButton(JButton button) {
        button.addActionListener(e -> batchSign());
    }

    private void batchSign() {
        SignPdfDialog dialog = controller.dialog;
        File inputDirectory = dialog.getDirectory(dialog.batchInputDirField);
        if (inputDirectory == null) {
            DialogController.showError(dialog, "digiSigner.dialog.signPdf.batchSigning.inputDirectoryError.msg");
            return;
        }
        PdfSignature chosen = controller.chosenSignature();
        if (chosen == null) {
            return;
        }
        SigningConfig params = dialog.buildSignParams();
        if (params.saveFilesInDir && StringUtils.isNullOrEmpty(params.batchOutputDir)) {
            DialogController.showError(dialog, "digiSigner.dialog.signPdf.batchSigning.outputDirectoryError.msg");
            return;
        }
        ConfigHolder.getInstance().setConfig(params);
        List<File[]> files = new ArrayList<>();
        collectFiles(inputDirectory, inputDirectory, params, files);
        controller.batchFiles = files;
        controller.finish(params.signPdfCommand, chosen, params);
    }

    /** Adds the input and output file of each PDF in the folder, in name order. */
    static void collectFiles(File inputDirectory, File folder, SigningConfig params, List<File[]> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (params.includeSubdirs) {
                    collectFiles(inputDirectory, child, params, files);
                }
            } else if (child.getName().toLowerCase().endsWith(".pdf")) {
                files.add(new File[] {child, outputFile(inputDirectory, child, params)});
            }
        }
    }

    /**
     * Beside the input, or at the same place under the output folder (created when missing); with
     * the suffix put before ".pdf" when asked.
     */
    static File outputFile(File inputDirectory, File input, SigningConfig params) {
        File folder = input.getParentFile();
        if (params.saveFilesInDir) {
            String relative = inputDirectory.toPath().relativize(folder.toPath()).toString();
            folder = new File(params.batchOutputDir, relative);
            folder.mkdirs();
        }
        String name = input.getName();
        if (params.saveFilesWithSuffix && params.saveFilesSuffix != null) {
            int extension = name.length() - ".pdf".length();
            name = name.substring(0, extension) + params.saveFilesSuffix + name.substring(extension);
        }
        return new File(folder, name);
    }
}
