/*
 * Holds the options used to sign PDFs: reason, location, contact, certification level, hash
 * algorithm, timestamp server, revocation data, proxy and batch output. It moves them between a
 * SettingsStore and the inherited setters. The constructor seeds values from LegacySettings keys
 * prefixed "digisigner_". loadSettings then overwrites any of them found under "signature." keys,
 * so stored values win only when loadSettings runs after construction. saveSettings writes every
 * option back under those same "signature." keys.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

public final class SigningConfig extends SignatureSettingsBase {
    /**
     * Captured once per instance. loadSettings reads from this store and saveSettings writes to
     * it.
     */
    private SettingsStore preferences = SettingsStore.getInstance();
    public String batchInputDir;
    public boolean saveFilesInDir = false;
    public String batchOutputDir;
    public boolean saveFilesWithSuffix = false;
    public String saveFilesSuffix;
    public boolean includeSubdirs = true;
    /**
     * Index handed to SignatureAppearanceRegistry by getAppearance. It is persisted as decimal
     * text and starts at 0.
     */
    int appearanceId = 0;
    /**
     * Decides in saveSettings whether the timestamp password is written to the store or deleted
     * from it.
     */
    boolean tsaServerSavePassword = true;
    SignPdfCommandEnum signPdfCommand = SignPdfCommandEnum.SIGN;


    /**
     * Each legacy key is applied only when getString returns non-null, so an absent key leaves the
     * inherited default in place.
     */
    public SigningConfig() {
        if (LegacySettings.getString("digisigner_reason") != null)
            setReason(LegacySettings.getString("digisigner_reason"));
        if (LegacySettings.getString("digisigner_location") != null)
            setLocation(LegacySettings.getString("digisigner_location"));
        if (LegacySettings.getString("digisigner_contact") != null)
            setContact(LegacySettings.getString("digisigner_contact"));
        // valueOf throws for a name that is not a constant, for example "FOO". The catch then
        // keeps the current level instead of failing construction.
        if (LegacySettings.getString("digisigner_certificationLevel") != null) {
            String v = LegacySettings.getString("digisigner_certificationLevel");
            try {
                setCertificationLevel(CertificationLevelEnum.valueOf(v));
            }
            catch(Exception ex) {
                // ignore
            }
        }
        if (LegacySettings.getString("digisigner_timeStampServerUrl") != null) {
            setTsaServerUrl(LegacySettings.getString("digisigner_timeStampServerUrl"));
        }
        if (LegacySettings.getString("digisigner_timeStampServerAccount") != null) {
            setTsaServerAccount(LegacySettings.getString("digisigner_timeStampServerAccount"));
        }
        if (LegacySettings.getString("digisigner_timeStampServerPassword") != null) {
            setTsaServerPassword(LegacySettings.getString("digisigner_timeStampServerPassword"));
        }
        if (LegacySettings.getString("digisigner_timeStampServerPolicyOid") != null) {
            setTsaServerPolicyOid(LegacySettings.getString("digisigner_timeStampServerPolicyOid"));
        }
        if (LegacySettings.getString("digisigner_hashAlgorithm") != null) {
            String v = LegacySettings.getString("digisigner_hashAlgorithm");
            try {
                setHashAlgorithm(HashAlgorithmEnum.valueOf(v));
            }
            catch(Exception ex) {
                // ignore
            }
        }
        // Presence is tested through getString, but the value itself is read through getBoolean.
        if (LegacySettings.getString("digisigner_includeCrls") != null)
            setIncludeCrls(LegacySettings.getBoolean("digisigner_includeCrls"));
        if (LegacySettings.getString("digisigner_includeOcspResponse") != null)
            setIncludeOcspResponse(LegacySettings.getBoolean("digisigner_includeOcspResponse"));
        if (LegacySettings.getString("digisigner_proxyServerHost") != null)
            setProxyServerHost(LegacySettings.getString("digisigner_proxyServerHost"));
        // A non-numeric port such as "abc" makes parseInt throw. The catch leaves the port at its
        // prior value.
        if (LegacySettings.getString("digisigner_proxyServerPort") != null) {
            String v = LegacySettings.getString("digisigner_proxyServerPort");
            try {
                setProxyServerPort(Integer.parseInt(v));
            }
            catch(Exception ex) {
                // ignore
            }
        }
    }

    /**
     * The registry is consulted on every call, so a changed appearanceId takes effect without
     * rebuilding anything.
     */
    public final SignatureAppearance getAppearance() {
        return SignatureAppearanceRegistry.getInstance().getAppearance(this.appearanceId);
    }
    
    /**
     * Each key is applied only when hasSetting finds it. Unlike the constructor, a bad enum name
     * or non-numeric number is not caught here. The exception propagates, and fields assigned
     * before it stay updated.
     */
    public final void loadSettings() {
        if  (hasSetting("signature.reason")) {
            setReason(getSetting("signature.reason"));
        }
        if (hasSetting("signature.location")) {
            setLocation(getSetting("signature.location"));
        }
        if (hasSetting("signature.contact")) {
            setContact(getSetting("signature.contact"));
        }
        if  (hasSetting("signature.appearanceId")) {
            this.appearanceId = Integer.parseInt(getSetting("signature.appearanceId"));
        }
        if (hasSetting("signature.certificationLevel")) {
            setCertificationLevel(CertificationLevelEnum.valueOf(getSetting("signature.certificationLevel")));
        }
        if  (hasSetting("signature.signPdfCommand")) {
            this.signPdfCommand = SignPdfCommandEnum.valueOf(getSetting("signature.signPdfCommand"));
        }
        if  (hasSetting("signature.tsaServerUrl")) {
            setTsaServerUrl(getSetting("signature.tsaServerUrl"));
        }
        if  (hasSetting("signature.tsaServerAccount")) {
            setTsaServerAccount(getSetting("signature.tsaServerAccount"));
        }
        if  (hasSetting("signature.tsaServerPassword")) {
            setTsaServerPassword(getSetting("signature.tsaServerPassword"));
        }
        // The stored text "false" is non-empty, so hasSetting reports it present and a saved false
        // is restored.
        if  (hasSetting("signature.tsaServerSavePassword")) {
            this.tsaServerSavePassword = getSettingBoolean("signature.tsaServerSavePassword");
        }
        if  (hasSetting("signature.tsaServerPolicyOid")) {
            setTsaServerPolicyOid(getSetting("signature.tsaServerPolicyOid"));
        }
        if  (hasSetting("signature.hashAlgorithm")) {
            setHashAlgorithm(
                    HashAlgorithmEnum.valueOf(getSetting("signature.hashAlgorithm")));
        }
        if  (hasSetting("signature.includeCrls")) {
            setIncludeCrls(getSettingBoolean("signature.includeCrls"));
        }
        if  (hasSetting("signature.includeOcspResponse")) {
            setIncludeOcspResponse(getSettingBoolean("signature.includeOcspResponse"));
        }
        if  (hasSetting("signature.proxyServerHost")) {
            setProxyServerHost(getSetting("signature.proxyServerHost"));
        }
        if  (hasSetting("signature.proxyServerPort")) {
            setProxyServerPort(Integer.parseInt(getSetting("signature.proxyServerPort")));
        }
        if  (hasSetting("signature.batch.saveFilesInDir")) {
            this.saveFilesInDir = getSettingBoolean("signature.batch.saveFilesInDir");
        }
        if  (hasSetting("signature.batch.saveFilesWithSuffix")) {
            this.saveFilesWithSuffix = getSettingBoolean("signature.batch.saveFilesWithSuffix");
        }
        if  (hasSetting("signature.batch.saveFilesSuffix")) {
            this.saveFilesSuffix = getSetting("signature.batch.saveFilesSuffix");
        }
        if  (hasSetting("signature.batch.includeSubdirs")) {
            this.includeSubdirs = getSettingBoolean("signature.batch.includeSubdirs");
        }
    }

    /**
     * Every option is written on each call, so after one save all keys checked by loadSettings
     * exist.
     */
    public final void saveSettings() {
        this.preferences.setString("signature.reason", getReason());
        this.preferences.setString("signature.location", getLocation());
        this.preferences.setString("signature.contact", getContact());
        this.preferences.setString("signature.appearanceId", Integer.toString(this.appearanceId));
        this.preferences.setString("signature.certificationLevel", getCertificationLevel().name());
        this.preferences.setString("signature.signPdfCommand", this.signPdfCommand.name());
        this.preferences.setString("signature.tsaServerUrl", getTsaServerUrl());
        this.preferences.setString("signature.tsaServerAccount", getTsaServerAccount());
        // With the flag off the stored password is deleted. A later loadSettings then finds no key
        // and keeps whatever password the object already holds.
        if  (this.tsaServerSavePassword) {
            this.preferences.setString("signature.tsaServerPassword", getTsaServerPassword());
        }
        else {
            this.preferences.remove("signature.tsaServerPassword");
        }
        // The flag is stored in both branches so the choice itself survives the next load.
        this.preferences.setBoolean("signature.tsaServerSavePassword", this.tsaServerSavePassword);
        this.preferences.setString("signature.tsaServerPolicyOid", getTsaServerPolicyOid());
        this.preferences.setString("signature.hashAlgorithm", getHashAlgorithm().name());
        this.preferences.setBoolean("signature.includeCrls", isIncludeCrls());
        this.preferences.setBoolean("signature.includeOcspResponse", isIncludeOcspResponse());
        this.preferences.setString("signature.proxyServerHost", getProxyServerHost());
        // Stored as decimal text to match the Integer.parseInt in loadSettings, e.g. 8080 becomes
        // "8080".
        this.preferences.setString("signature.proxyServerPort", Integer.toString(getProxyServerPort()));
        this.preferences.setBoolean("signature.batch.saveFilesInDir", this.saveFilesInDir);
        this.preferences.setBoolean("signature.batch.saveFilesWithSuffix", this.saveFilesWithSuffix);
        this.preferences.setString("signature.batch.saveFilesSuffix", this.saveFilesSuffix);
        this.preferences.setBoolean("signature.batch.includeSubdirs", this.includeSubdirs);
    }

    //#region Preferences access

    private String getSetting(String path) {
        return this.preferences.getString(path);
    }

    private boolean getSettingBoolean(String path) {
        return this.preferences.getBoolean(path);
    }

    /**
     * Only a value that StringUtils.isNullOrEmpty rejects counts as present. A saved empty string
     * therefore reads as absent, and loadSettings leaves that field unchanged.
     */
    private boolean hasSetting(String path) {
        return !StringUtils.isNullOrEmpty(this.preferences.getString(path));
    }

    //#endregion
}
