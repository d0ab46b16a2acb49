/*
 * The older "digisigner_*" parameters, given to the program as system properties
 * (for example -Ddigisigner_reason=Approved).
 */
package unnamed;

final class LegacySettings {
    private LegacySettings() {}

    /** The value, or null when the parameter is not given. */
    static String getString(String name) {
        return System.getProperty(name);
    }

    static boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }
}
