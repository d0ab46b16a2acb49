/*
 * The signing options common to every signature: reason, location, contact, certification level,
 * timestamp server, hash algorithm, revocation data and proxy.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;

/**
 * Plain holder with no checks: setters take any value, null included. Until set, the strings are
 * null, the booleans false and the port 0.
 */
public abstract class SignatureSettingsBase {
    private String reason;
    private String location;
    private String contact;
    /**
     * New settings start uncertified, and below, with SHA256 hashing, unless a caller sets
     * otherwise.
     */
    private CertificationLevelEnum certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
    private String tsaServerUrl;
    private String tsaServerAccount;
    /**
     * Kept alongside the account, but Main.report prints the timestamp server's URL, account and
     * policy OID, never this password.
     */
    private String tsaServerPassword;
    private String tsaServerPolicyOid;
    private HashAlgorithmEnum hashAlgorithm = HashAlgorithmEnum.SHA256;
    /**
     * Both revocation flags start false, so CRLs and OCSP responses are left out unless turned on.
     */
    private boolean includeCrls;
    private boolean includeOcspResponse;
    private String proxyServerHost;
    /**
     * Zero until set. Main.report joins host and port with a colon, so settings with neither set
     * print as null:0.
     */
    private int proxyServerPort;

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
    public CertificationLevelEnum getCertificationLevel() { return certificationLevel; }
    /**
     * A null level is stored as given, so getCertificationLevel can then return null rather than
     * the NOT_CERTIFIED default.
     */
    public void setCertificationLevel(CertificationLevelEnum level) { this.certificationLevel = level; }
    public String getTsaServerUrl() { return tsaServerUrl; }
    public void setTsaServerUrl(String url) { this.tsaServerUrl = url; }
    public String getTsaServerAccount() { return tsaServerAccount; }
    public void setTsaServerAccount(String account) { this.tsaServerAccount = account; }
    public String getTsaServerPassword() { return tsaServerPassword; }
    public void setTsaServerPassword(String password) { this.tsaServerPassword = password; }
    public String getTsaServerPolicyOid() { return tsaServerPolicyOid; }
    public void setTsaServerPolicyOid(String oid) { this.tsaServerPolicyOid = oid; }
    public HashAlgorithmEnum getHashAlgorithm() { return hashAlgorithm; }
    public void setHashAlgorithm(HashAlgorithmEnum algorithm) { this.hashAlgorithm = algorithm; }
    public boolean isIncludeCrls() { return includeCrls; }
    public void setIncludeCrls(boolean include) { this.includeCrls = include; }
    public boolean isIncludeOcspResponse() { return includeOcspResponse; }
    public void setIncludeOcspResponse(boolean include) { this.includeOcspResponse = include; }
    public String getProxyServerHost() { return proxyServerHost; }
    public void setProxyServerHost(String host) { this.proxyServerHost = host; }
    public int getProxyServerPort() { return proxyServerPort; }
    public void setProxyServerPort(int port) { this.proxyServerPort = port; }
}
