/*
 * All signature appearances: the default one, id 0, which is never stored, and every appearance
 * found in the SettingsStore, loaded from the older layout first and then from the current one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SignatureAppearanceRegistry {
    private static SignatureAppearanceRegistry instance = null;

    private final List<SignatureAppearance> appearances = new ArrayList<>();

    static SignatureAppearanceRegistry getInstance() {
        if (instance == null) {
            instance = new SignatureAppearanceRegistry();
        }
        return instance;
    }

    private SignatureAppearanceRegistry() {
        SignatureAppearance defaultAppearance = new SignatureAppearance(0);
        defaultAppearance.setName(Messages.get("digiSigner.dialog.signPdf.common.appearance.default.name"));
        appearances.add(defaultAppearance);
        for (int id : SettingsStore.getInstance().appearanceIds()) {
            if (id != 0) {
                SignatureAppearance appearance = new SignatureAppearance(id);
                appearance.loadLegacySettings();
                appearance.loadAppearance();
                appearances.add(appearance);
            }
        }
        Collections.sort(appearances);
    }

    /** The appearances sorted by id, the default first. */
    List<SignatureAppearance> getAppearances() {
        return new ArrayList<>(appearances);
    }

    /** The appearance with this id, or null. */
    SignatureAppearance getAppearance(int id) {
        for (SignatureAppearance appearance : appearances) {
            if (appearance.getId() == id) {
                return appearance;
            }
        }
        return null;
    }

    /** The first appearance with this name, or null. */
    SignatureAppearance findByName(String name) {
        for (SignatureAppearance appearance : appearances) {
            if (name.equals(appearance.getName())) {
                return appearance;
            }
        }
        return null;
    }

    /** Adds the appearance, or replaces the one with its id. */
    void add(SignatureAppearance appearance) {
        remove(appearance);
        appearances.add(appearance);
        Collections.sort(appearances);
    }

    void remove(SignatureAppearance appearance) {
        appearances.removeIf(current -> current.getId() == appearance.getId());
    }
}
