/*
 * Lazily builds one shared SigningConfig from legacy values overridden by stored settings, and
 * persists it whenever it is replaced or changed through the holder.
 */
package unnamed;

public final class ConfigHolder {
    private static ConfigHolder instance = null;

    public static ConfigHolder getInstance() {
        if  (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    private ConfigHolder() {
        // Legacy values first, then loadSettings, so stored "signature." keys take precedence.
        this.config = new SigningConfig();
        this.config.loadSettings();
    }

    //#region Config

    private SigningConfig config;

    public final SigningConfig getConfig() {
        return this.config;
    }

    public final void setConfig(SigningConfig value) {
        this.config = value;
        // The new config is persisted at once.
        value.saveSettings();
    }

    //#endregion

    //#region Shortcuts

    public final void setAppearanceId(int appearanceId) {
        this.config.appearanceId = appearanceId;
        this.config.saveSettings();
    }

    //#endregion

    //#region Static

    public static SigningConfig createConfig() {
        // The result carries only legacy values. loadSettings is not run and the holder keeps no
        // reference to it.
        return new SigningConfig();
    }

    //#endregion
}
