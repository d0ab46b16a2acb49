/*
 * Holds one named signature appearance and moves it to and from the shared SettingsStore. An
 * appearance is a left part, a right part, and inherited flags for name, reason, location, date,
 * distinguished name, labels, logo and frame. Every stored key is a fixed prefix followed by the
 * appearance id, so id 4 keeps its name under "signature.appearance.name.4", and the id must be
 * settled before any read or write. loadAppearance and loadLegacySettings only overwrite fields
 * whose stored value is non-empty, so constructor defaults survive missing keys. saveAppearance
 * gives a new appearance an id, clearAppearance deletes both the current and the older keys, and
 * validate returns a message key or null.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.io.File;

/**
 * Ordered by id through compareTo; the raw Comparable means compareTo receives any Object and
 * casts it.
 */
public final class SignatureAppearance extends SettingsHolder implements Comparable {
  /**
   * Every key helper below reads and writes through this one store instance.
   */
  private SettingsStore settings = SettingsStore.getInstance();
  private String name;
  /**
   * -1 marks an appearance that has never been saved, and until then its keys end in "-1";
   * saveAppearance replaces it with settings.nextId() on the first save.
   */
  private int id = -1;

  /**
   * Defaults: the left part renders NAME and the right part renders TEXT, and any stored values
   * loaded later replace these.
   */
  public SignatureAppearance() {
    super.leftPart = new AppearancePart(SignatureRenderingModeEnum.NAME);
    super.rightPart = new AppearancePart(SignatureRenderingModeEnum.TEXT);
  }

  /**
   * Runs the default constructor first so both parts exist, then sets the id that every key suffix
   * uses; the id must be set before loadAppearance is called, or the wrong keys are read.
   */
  public SignatureAppearance(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The cast holds for the parts installed by the constructors, which are AppearancePart
   * instances; this covariant override exposes the font name, bold and italic fields.
   */
  @Override
  public AppearancePart getLeftPart() {
    return (AppearancePart) super.getLeftPart();
  }

  /**
   * Covariant override of the base getter, returning the typed part so callers can reach its font
   * fields directly.
   */
  public AppearancePart getRightPart() {
    return (AppearancePart) super.getRightPart();
  }

  /**
   * Each key is checked with hasValue first, which treats a missing or empty string as absent, so
   * gaps in the stored data keep the current field values. Booleans are tested for presence
   * through their string form in the same way.
   */
  public void loadAppearance() {
    if (this.hasValue("signature.appearance.name.")) {
      this.name = this.getString("signature.appearance.name.");
    }

    if (this.hasValue("signature.appearance.showLeftPart.")) {
      this.getLeftPart().show = this.getBoolean("signature.appearance.showLeftPart.");
    }

    if (this.hasValue("signature.appearance.leftPart.renderingMode.")) {
      // valueOf needs the exact constant name that saveAppearance writes with name(); any other
      // text throws IllegalArgumentException and stops the rest of the load.
      this.getLeftPart().renderingMode = SignatureRenderingModeEnum.valueOf(this.getString("signature.appearance.leftPart.renderingMode."));
    }

    if (this.hasValue("signature.appearance.leftPart.graphicFilename.")) {
      this.getLeftPart().graphicFilename = this.getString("signature.appearance.leftPart.graphicFilename.");
    }

    if (this.hasValue("signature.appearance.leftPart.font.")) {
      this.getLeftPart().fontName = this.getString("signature.appearance.leftPart.font.");
    }

    if (this.hasValue("signature.appearance.leftPart.fontFilename.")) {
      this.getLeftPart().fontFilename = this.getString("signature.appearance.leftPart.fontFilename.");
    }

    // The italic and bold keys have no trailing dot, so with id 4 this reads
    // "signature.appearance.leftPart.font.italic4".
    if (this.hasValue("signature.appearance.leftPart.font.italic")) {
      this.getLeftPart().italic = this.getBoolean("signature.appearance.leftPart.font.italic");
    }

    if (this.hasValue("signature.appearance.leftPart.font.bold")) {
      this.getLeftPart().bold = this.getBoolean("signature.appearance.leftPart.font.bold");
    }

    if (this.hasValue("signature.appearance.showRightPart.")) {
      this.getRightPart().show = this.getBoolean("signature.appearance.showRightPart.");
    }

    if (this.hasValue("signature.appearance.rightPart.renderingMode.")) {
      this.getRightPart().renderingMode = SignatureRenderingModeEnum.valueOf(this.getString("signature.appearance.rightPart.renderingMode."));
    }

    if (this.hasValue("signature.appearance.rightPart.graphicFilename.")) {
      this.getRightPart().graphicFilename = this.getString("signature.appearance.rightPart.graphicFilename.");
    }

    if (this.hasValue("signature.appearance.rightPart.font.")) {
      this.getRightPart().fontName = this.getString("signature.appearance.rightPart.font.");
    }

    if (this.hasValue("signature.appearance.rightPart.fontFilename.")) {
      this.getRightPart().fontFilename = this.getString("signature.appearance.rightPart.fontFilename.");
    }

    if (this.hasValue("signature.appearance.rightPart.font.italic")) {
      this.getRightPart().italic = this.getBoolean("signature.appearance.rightPart.font.italic");
    }

    if (this.hasValue("signature.appearance.rightPart.font.bold")) {
      this.getRightPart().bold = this.getBoolean("signature.appearance.rightPart.font.bold");
    }

    if (this.hasValue("signature.appearance.showName.")) {
      this.showName = this.getBoolean("signature.appearance.showName.");
    }

    if (this.hasValue("signature.appearance.showReason.")) {
      this.showReason = this.getBoolean("signature.appearance.showReason.");
    }

    if (this.hasValue("signature.appearance.showLocation.")) {
      this.showLocation = this.getBoolean("signature.appearance.showLocation.");
    }

    if (this.hasValue("signature.appearance.showDate.")) {
      this.showDate = this.getBoolean("signature.appearance.showDate.");
    }

    if (this.hasValue("signature.appearance.showDistinguishedName.")) {
      this.showDistinguishedName = this.getBoolean("signature.appearance.showDistinguishedName.");
    }

    if (this.hasValue("signature.appearance.showLabels.")) {
      this.showLabels = this.getBoolean("signature.appearance.showLabels.");
    }

    if (this.hasValue("signature.appearance.showLogo.")) {
      this.showLogo = this.getBoolean("signature.appearance.showLogo.");
    }

    if (this.hasValue("signature.appearance.logoFilename.")) {
      this.logoFilename = this.getString("signature.appearance.logoFilename.");
    }

    if (this.hasValue("signature.appearance.showFrame.")) {
      this.showFrame = this.getBoolean("signature.appearance.showFrame.");
    }

  }

  /**
   * Writes every field unconditionally, including null strings, under keys suffixed with the id.
   */
  public void saveAppearance() {
    // The id must be fixed before the first put, since every key embeds it; an unsaved appearance
    // takes the store's next id here and keeps it afterwards.
    if (this.id == -1) {
      this.id = this.settings.nextId();
    }

    // Stores the id itself as a string, for example "7" under "signature.appearance.id.7".
    this.putString("signature.appearance.id.", Integer.toString(this.id));
    this.putString("signature.appearance.name.", this.name);
    this.putBoolean("signature.appearance.showLeftPart.", this.getLeftPart().show);
    this.putString("signature.appearance.leftPart.renderingMode.", this.getLeftPart().renderingMode.name());
    this.putString("signature.appearance.leftPart.graphicFilename.", this.getLeftPart().graphicFilename);
    this.putString("signature.appearance.leftPart.font.", this.getLeftPart().fontName);
    this.putString("signature.appearance.leftPart.fontFilename.", this.getLeftPart().fontFilename);
    this.putBoolean("signature.appearance.leftPart.font.italic", this.getLeftPart().italic);
    this.putBoolean("signature.appearance.leftPart.font.bold", this.getLeftPart().bold);
    this.putBoolean("signature.appearance.showRightPart.", this.getRightPart().show);
    this.putString("signature.appearance.rightPart.renderingMode.", this.getRightPart().renderingMode.name());
    this.putString("signature.appearance.rightPart.graphicFilename.", this.getRightPart().graphicFilename);
    this.putString("signature.appearance.rightPart.font.", this.getRightPart().fontName);
    this.putString("signature.appearance.rightPart.fontFilename.", this.getRightPart().fontFilename);
    this.putBoolean("signature.appearance.rightPart.font.italic", this.getRightPart().italic);
    this.putBoolean("signature.appearance.rightPart.font.bold", this.getRightPart().bold);
    this.putBoolean("signature.appearance.showName.", this.showName);
    this.putBoolean("signature.appearance.showReason.", this.showReason);
    this.putBoolean("signature.appearance.showLocation.", this.showLocation);
    this.putBoolean("signature.appearance.showDate.", this.showDate);
    this.putBoolean("signature.appearance.showDistinguishedName.", this.showDistinguishedName);
    this.putBoolean("signature.appearance.showLabels.", this.showLabels);
    this.putBoolean("signature.appearance.showLogo.", this.showLogo);
    this.putString("signature.appearance.logoFilename.", this.logoFilename);
    this.putBoolean("signature.appearance.showFrame.", this.showFrame);
  }

  /**
   * Removes every key that saveAppearance writes for this id. It then also removes the single
   * rendering mode and graphic filename keys that only loadLegacySettings reads, so neither layout
   * remains stored for this id.
   */
  public void clearAppearance() {
    this.removeKey("signature.appearance.id.");
    this.removeKey("signature.appearance.name.");
    this.removeKey("signature.appearance.showLeftPart.");
    this.removeKey("signature.appearance.leftPart.renderingMode.");
    this.removeKey("signature.appearance.leftPart.graphicFilename.");
    this.removeKey("signature.appearance.leftPart.font.");
    this.removeKey("signature.appearance.leftPart.fontFilename.");
    this.removeKey("signature.appearance.leftPart.font.italic");
    this.removeKey("signature.appearance.leftPart.font.bold");
    this.removeKey("signature.appearance.showRightPart.");
    this.removeKey("signature.appearance.rightPart.renderingMode.");
    this.removeKey("signature.appearance.rightPart.graphicFilename.");
    this.removeKey("signature.appearance.rightPart.font.");
    this.removeKey("signature.appearance.rightPart.fontFilename.");
    this.removeKey("signature.appearance.rightPart.font.italic");
    this.removeKey("signature.appearance.rightPart.font.bold");
    this.removeKey("signature.appearance.showName.");
    this.removeKey("signature.appearance.showReason.");
    this.removeKey("signature.appearance.showLocation.");
    this.removeKey("signature.appearance.showDate.");
    this.removeKey("signature.appearance.showDistinguishedName.");
    this.removeKey("signature.appearance.showLabels.");
    this.removeKey("signature.appearance.showLogo.");
    this.removeKey("signature.appearance.logoFilename.");
    this.removeKey("signature.appearance.showFrame.");
    this.removeKey("signature.appearance.showDistinguishedName.");
    this.removeKey("signature.appearance.showLabels.");
    this.removeKey("signature.appearance.renderingMode.");
    this.removeKey("signature.appearance.graphicFilename.");
  }

  /**
   * Returns null when the appearance is usable, otherwise the message key of the first failing
   * check. The checks run in this order: missing name, name held by another id, both parts hidden,
   * left part, right part, logo.
   */
  public String validate() {
    if (StringUtils.isNullOrEmpty(this.name)) {
      return "digiSigner.dialog.signPdf.appearanceNameNotEnteredError.msg";
    } else {
      // A match with the same id is this appearance itself, so re-saving under an unchanged name
      // passes; a match with any other id, including when this one is still -1, is reported as a
      // duplicate.
      SignatureAppearance existingAppearance = SignatureAppearanceRegistry.getInstance().findByName(this.name);
      if (existingAppearance != null && existingAppearance.id != this.id) {
        return "digiSigner.dialog.signPdf.appearanceWithThisNameExistsError.msg";
      } else {
        AppearancePartBase leftPart = this.getLeftPart();
        AppearancePartBase rightPart = this.getRightPart();
        String result;
        // At least one part must be visible for the signature to show anything.
        if (!leftPart.show && !rightPart.show) {
          result = "digiSigner.dialog.signPdf.noSignaturePartToShowError.msg";
        } else {
          String message = this.validatePart(leftPart);
          if (message != null) {
            result = message;
          } else {
            message = this.validatePart(rightPart);
            if (message != null) {
              result = message;
            } else if (!this.showLogo) {
              result = null;
            } else if (StringUtils.isNullOrEmpty(this.logoFilename)) {
              result = "digiSigner.dialog.signPdf.logoFilenameNotEnteredError.msg";
            } else {
              File logoFile = new File(this.logoFilename);
              // The file must both exist and pass ImageUtils.isImageFile; an existing file that
              // the check rejects gets the same message as a missing one.
              if (logoFile.exists() && ImageUtils.isImageFile(logoFile)) {
                result = null;
              } else {
                result = "digiSigner.dialog.signPdf.logoFileWrongError.msg";
              }
            }
          }
        }

        return result;
      }
    }
  }

  /**
   * Checks one part. A hidden part always passes, and GRAPHIC needs an existing image file. NAME
   * and TEXT need the font file to exist only when a font filename is set, and any other mode gets
   * no file checks.
   */
  private String validatePart(AppearancePartBase part) {
    String result;
    if (!part.show) {
      result = null;
    } else {
      File file;
      if (part.renderingMode == SignatureRenderingModeEnum.GRAPHIC) {
        if (StringUtils.isNullOrEmpty(part.graphicFilename)) {
          result = "digiSigner.dialog.signPdf.graphicFilenameNotEnteredError.msg";
          return result;
        }

        file = new File(part.graphicFilename);
        if (!file.exists() || !ImageUtils.isImageFile(file)) {
          result = "digiSigner.dialog.signPdf.graphicFileWrongError.msg";
          return result;
        }
      }

      // An empty fontFilename skips the existence check entirely.
      if (part.renderingMode == SignatureRenderingModeEnum.NAME || part.renderingMode == SignatureRenderingModeEnum.TEXT) {
        String fullFontPath = part.fontFilename;
        if (!StringUtils.isNullOrEmpty(part.fontFilename)) {
          // a TrueType collection entry is "file.ttc,index"; only the file part is checked
          int pos = part.fontFilename.toLowerCase().indexOf(".ttc,");
          // Example: for "fonts/Mincho.TTC,1" the lowercased search gives pos 12, and substring(0,
          // 16) of the original keeps "fonts/Mincho.TTC".
          if (pos >= 0) {
            fullFontPath = part.fontFilename.substring(0, pos + 4);
          }

          file = new File(fullFontPath);
          if (!file.exists()) {
            result = "digiSigner.dialog.signPdf.fontNotFoundError.msg";
            return result;
          }
        }
      }

      result = null;
    }

    return result;
  }

  /**
   * The key helpers below all append the id to the given prefix, so each depends on the id being
   * set before it is used.
   */
  private String getString(String key) {
    return this.settings.getString(key + this.id);
  }

  private boolean getBoolean(String key) {
    return this.settings.getBoolean(key + this.id);
  }

  /**
   * Presence test used for strings and booleans alike: true only when the stored string for the
   * key is non-null and non-empty.
   */
  private boolean hasValue(String key) {
    return !StringUtils.isNullOrEmpty(this.settings.getString(key + this.id));
  }

  private void putString(String key, String value) {
    this.settings.setString(key + this.id, value);
  }

  private void putBoolean(String key, boolean value) {
    this.settings.setBoolean(key + this.id, value);
  }

  private void removeKey(String key) {
    this.settings.remove(key + this.id);
  }

  @Override
  public String toString() {
    // Returns the name, which is null until it is set or loaded.
    return this.name;
  }

  /**
   * Reads the older layout, where one combined rendering mode described both parts and a single
   * graphic filename belonged to the left side. Keys still end in this appearance's id, and no id
   * is read here, so the id must already be set.
   */
  public void loadLegacySettings() {
    if (this.hasValue("signature.appearance.name.")) {
      this.name = this.getString("signature.appearance.name.");
    }

    if (this.hasValue("signature.appearance.renderingMode.")) {
      String renderingMode = this.getString("signature.appearance.renderingMode.");
      // Known combined modes map onto part modes, for example "GRAPHIC_AND_TEXT" becomes left
      // GRAPHIC and right TEXT; an unrecognised value changes nothing and keeps the current part
      // settings.
      if ("NAME_AND_TEXT".equals(renderingMode)) {
        this.getLeftPart().renderingMode = SignatureRenderingModeEnum.NAME;
        this.getRightPart().renderingMode = SignatureRenderingModeEnum.TEXT;
      } else if ("GRAPHIC_AND_TEXT".equals(renderingMode)) {
        this.getLeftPart().renderingMode = SignatureRenderingModeEnum.GRAPHIC;
        this.getRightPart().renderingMode = SignatureRenderingModeEnum.TEXT;
      } else if ("ONLY_TEXT".equals(renderingMode)) {
        this.getLeftPart().show = false;
        this.getRightPart().renderingMode = SignatureRenderingModeEnum.TEXT;
      }
    }

    // The single legacy graphic filename goes to the left part, the side that GRAPHIC_AND_TEXT
    // renders as a graphic.
    if (this.hasValue("signature.appearance.graphicFilename.")) {
      this.getLeftPart().graphicFilename = this.getString("signature.appearance.graphicFilename.");
    }

    if (this.hasValue("signature.appearance.showName.")) {
      this.showName = this.getBoolean("signature.appearance.showName.");
    }

    if (this.hasValue("signature.appearance.showReason.")) {
      this.showReason = this.getBoolean("signature.appearance.showReason.");
    }

    if (this.hasValue("signature.appearance.showLocation.")) {
      this.showLocation = this.getBoolean("signature.appearance.showLocation.");
    }

    if (this.hasValue("signature.appearance.showDate.")) {
      this.showDate = this.getBoolean("signature.appearance.showDate.");
    }

    if (this.hasValue("signature.appearance.showDistinguishedName.")) {
      this.showDistinguishedName = this.getBoolean("signature.appearance.showDistinguishedName.");
    }

    if (this.hasValue("signature.appearance.showLabels.")) {
      this.showLabels = this.getBoolean("signature.appearance.showLabels.");
    }

    if (this.hasValue("signature.appearance.showLogo.")) {
      this.showLogo = this.getBoolean("signature.appearance.showLogo.");
    }

    if (this.hasValue("signature.appearance.logoFilename.")) {
      this.logoFilename = this.getString("signature.appearance.logoFilename.");
    }

    if (this.hasValue("signature.appearance.showFrame.")) {
      this.showFrame = this.getBoolean("signature.appearance.showFrame.");
    }

  }

  @Override
  public int compareTo(Object other) {
    SignatureAppearance otherAppearance = (SignatureAppearance) other;
    return this.id - otherAppearance.id;
  }
}
