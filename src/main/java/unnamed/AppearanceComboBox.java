/*
 * Combo box of the signature appearances, shown by name.
 */
package unnamed;

import javax.swing.JComboBox;

final class AppearanceComboBox extends JComboBox {
    AppearanceComboBox(SignPdfDialog dialog, Object[] appearances) {
        super(appearances);
    }
}
