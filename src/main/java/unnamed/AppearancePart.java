/*
 * Appearance part that adds a font name and bold and italic flags, both false when constructed.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

public final class AppearancePart extends AppearancePartBase {
  boolean bold;
  boolean italic;
  String fontName;

  public AppearancePart(SignatureRenderingModeEnum renderingMode) {
    super(renderingMode);
    this.italic = false;
    this.bold = false;
  }
}
