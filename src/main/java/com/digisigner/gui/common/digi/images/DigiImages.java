/*
 * Finds the program's icons, which lie beside this class as resources.
 */
package com.digisigner.gui.common.digi.images;

import java.net.URL;

public final class DigiImages {
    private DigiImages() {}

    /** Location of the named image, for example "add.png". */
    public static URL get(String name) {
        return DigiImages.class.getResource(name);
    }
}
