/*
 * Caps a panel's maximum height at its preferred height while keeping the inherited maximum width,
 * so BoxLayout stretches it only sideways.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/** JPanel whose maximum height is its preferred height, so it doesn't stretch vertically */
final class NoStretchPanel extends JPanel {
    NoStretchPanel(SignatureAppearanceDialog dialog) {}

    @Override
    public final Dimension getMaximumSize() {
        Dimension max = super.getMaximumSize();
        return new Dimension(max.width, getPreferredSize().height);
    }
}
