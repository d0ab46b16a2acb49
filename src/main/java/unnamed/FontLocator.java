/*
 * The fonts that a signature part can be drawn with: the TrueType and OpenType files of a fonts
 * folder (the system property "digisigner.fonts", or the platform's fonts folder), by family name
 * and style.
 */
package unnamed;

import java.awt.Font;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

final class FontLocator {
    private static FontLocator instance = null;

    /** Family name to the file of each style found, by Font.PLAIN, BOLD, ITALIC or BOLD|ITALIC. */
    private final Map<String, Map<Integer, File>> fonts = new TreeMap<>();

    static FontLocator getInstance() {
        if (instance == null) {
            instance = new FontLocator(new File(System.getProperty("digisigner.fonts", platformFontsFolder())));
        }
        return instance;
    }

    private FontLocator(File folder) {
        addFonts(folder);
    }

    private static String platformFontsFolder() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows")) {
            return System.getenv("WINDIR") + "\\Fonts";
        }
        return os.startsWith("mac") ? "/Library/Fonts" : "/usr/share/fonts";
    }

    private void addFonts(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addFonts(file);
            } else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                try {
                    Font font = Font.createFont(Font.TRUETYPE_FONT, file);
                    String fontName = font.getFontName();
                    int style = (fontName.contains("Bold") ? Font.BOLD : 0)
                            | (fontName.contains("Italic") || fontName.contains("Oblique") ? Font.ITALIC : 0);
                    fonts.computeIfAbsent(font.getFamily(), family -> new TreeMap<>()).putIfAbsent(style, file);
                } catch (Exception e) {
                    // not a font file this program can read
                }
            }
        }
    }

    /** Family names of the fonts found, sorted. */
    String[] getFontNames() {
        return fonts.keySet().toArray(new String[0]);
    }

    /**
     * Path of the font file for the family in the asked style, or of its plainest style when that
     * one is missing; null for an unknown family.
     */
    String getFontFilename(String font, boolean italic, boolean bold) {
        Map<Integer, File> styles = fonts.get(font);
        if (styles == null) {
            return null;
        }
        File file = styles.get((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
        if (file == null) {
            file = styles.values().iterator().next();
        }
        return file.getPath();
    }
}
