/*
 * One side of a visible signature: how it is drawn, whether it is shown, and the graphic and font
 * files it uses.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

public abstract class AppearancePartBase {
    public SignatureRenderingModeEnum renderingMode;
    public boolean show = true;
    public String graphicFilename;
    public String fontFilename;

    protected AppearancePartBase(SignatureRenderingModeEnum renderingMode) {
        this.renderingMode = renderingMode;
    }
}
