/*
 * Switches for the dialog's tabs, buttons and fields. Every flag is on unless its
 * "digisigner_*" parameter is "false" (for example -Ddigisigner_advancedTab=false).
 */
package unnamed;

final class FeatureFlags {
    private FeatureFlags() {}

    static boolean isEnabled(String name) {
        return !"false".equalsIgnoreCase(LegacySettings.getString(name));
    }
}
