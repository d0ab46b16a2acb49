/*
 * The program's persisted settings: one properties file, written again after every change. Its
 * path is the system property "digisigner.settings", or ~/.digisigner/settings.properties.
 * A null value removes the key, so reading it back gives null.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

final class SettingsStore {
    private static final String APPEARANCE_NAME_PREFIX = "signature.appearance.name.";
    private static SettingsStore instance = null;

    private final File file;
    private final Properties properties = new Properties();

    static SettingsStore getInstance() {
        if (instance == null) {
            String defaultPath = System.getProperty("user.home") + "/.digisigner/settings.properties";
            instance = new SettingsStore(new File(System.getProperty("digisigner.settings", defaultPath)));
        }
        return instance;
    }

    SettingsStore(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    String getString(String key) {
        return properties.getProperty(key);
    }

    void setString(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        save();
    }

    boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    void remove(String key) {
        setString(key, null);
    }

    /** Next free appearance id: one past the highest stored, ids starting at 1. */
    int nextId() {
        int max = 0;
        for (int id : appearanceIds()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Ids of the stored appearances, found by their name keys, which both layouts hold. */
    int[] appearanceIds() {
        return properties.stringPropertyNames().stream()
                .filter(key -> key.startsWith(APPEARANCE_NAME_PREFIX))
                .map(key -> key.substring(APPEARANCE_NAME_PREFIX.length()))
                .filter(id -> id.matches("\\d+"))
                .mapToInt(Integer::parseInt).sorted().toArray();
    }

    private void save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Signing settings");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
