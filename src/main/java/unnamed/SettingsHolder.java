/*
 * What a visible signature shows: its two parts, the texts of the text part, the logo and the
 * frame.
 */
package unnamed;

public abstract class SettingsHolder {
    public AppearancePartBase leftPart;
    public AppearancePartBase rightPart;
    public boolean showName = true;
    public boolean showReason = true;
    public boolean showLocation = true;
    public boolean showDate = true;
    public boolean showDistinguishedName = false;
    public boolean showLabels = true;
    public boolean showLogo = false;
    public String logoFilename;
    public boolean showFrame = false;

    public AppearancePartBase getLeftPart() {
        return leftPart;
    }

    public AppearancePartBase getRightPart() {
        return rightPart;
    }
}
