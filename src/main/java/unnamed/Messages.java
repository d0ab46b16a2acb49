/*
 * The program's texts, read from messages.properties beside this class.
 */
package unnamed;

import java.util.ResourceBundle;

final class Messages {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("unnamed.messages");

    private Messages() {}

    static String get(String key) {
        return bundle.getString(key);
    }
}
