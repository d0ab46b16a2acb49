/*
 * Modal file and folder choosers over a parent component; each returns null when cancelled.
 */
package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

final class FileChooser {
    private FileChooser() {}

    static File chooseFile(Component parent) {
        JFileChooser chooser = new JFileChooser();
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    static File chooseSaveFile(Component parent) {
        JFileChooser chooser = new JFileChooser();
        return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** Folder chooser that starts in the given folder, or the user's home when it is null. */
    static File chooseDirectory(Component parent, File start) {
        JFileChooser chooser = new JFileChooser(start);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
