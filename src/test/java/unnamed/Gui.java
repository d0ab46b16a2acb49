/*
 * Test helpers: a fresh settings file for each test class, work on the event thread, and finding
 * and answering the windows that the program opens.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

final class Gui {
    private Gui() {}

    /** Points the SettingsStore at a new empty file; call before the store is first used. */
    static File freshSettings() throws Exception {
        File file = Files.createTempDirectory("settings").resolve("settings.properties").toFile();
        System.setProperty("digisigner.settings", file.getPath());
        return file;
    }

    static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static SignPdfDialog openDialog(DialogController controller, List signatures, SigningConfig config) throws Exception {
        return onEdt(() -> new SignPdfDialog(new JFrame(), controller, signatures, config));
    }

    /** Runs later on the event thread, for actions that open a modal window. */
    static void later(Runnable work) {
        SwingUtilities.invokeLater(work);
    }

    /** Waits for a shown dialog with this title. */
    static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Waits for the error message the program shows and closes it. */
    static void closeError() throws Exception {
        JDialog error = waitForDialog("Error");
        onEdt(() -> { error.dispose(); return null; });
    }

    static <T extends Component> List<T> findAll(Container container, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type, test));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        List<T> found = findAll(container, type, test);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found.get(0);
    }

    /** Makes a key store as the program does and gives its signatures. */
    static List<SignatureEntry> keyStore(File folder, String name) throws Exception {
        File file = new File(folder, name + ".p12");
        DialogController.createKeyStore(file, name, "secret".toCharArray());
        return DialogController.readKeyStore(file, "secret".toCharArray());
    }
}
