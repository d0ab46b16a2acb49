/*
 * String checks shared by the dialogs and the settings.
 */
package unnamed;

final class StringUtils {
    private StringUtils() {}

    static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
