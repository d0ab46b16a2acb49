/*
 * Button with several labels: its arrow opens a menu of the labels, choosing one shows it, and
 * pressing the button runs the action of the label shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class SplitButton extends JButton {
    private final Map<String, ActionListener> actions = new HashMap<>();
    final JPopupMenu menu = new JPopupMenu();
    /** Set when the last mouse press fell on the arrow, so that press opens the menu. */
    private boolean arrowPressed;

    SplitButton(Icon arrowIcon) {
        setIcon(arrowIcon);
        setHorizontalTextPosition(LEADING);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                arrowPressed = e.getX() >= getWidth() - getInsets().right - arrowIcon.getIconWidth() - getIconTextGap();
            }
        });
    }

    void addLabel(String label) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(e -> setSelectedLabel(label));
        menu.add(item);
        if (getText().isEmpty()) {
            setSelectedLabel(label);
        }
    }

    void addAction(String label, ActionListener action) {
        actions.put(label, action);
    }

    String getSelectedLabel() {
        return getText();
    }

    void setSelectedLabel(String label) {
        setText(label);
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        if (arrowPressed) {
            arrowPressed = false;
            menu.show(this, 0, getHeight());
        } else if (actions.containsKey(getText())) {
            actions.get(getText()).actionPerformed(event);
        }
    }
}
