/*
 * Lets a cell that already holds a Swing component draw itself as that component, so no separate
 * renderer is built.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell by returning the component stored in it.
 */
final class ComponentCellRenderer implements TableCellRenderer {
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value,
                                                         boolean isSelected, boolean hasFocus, int row, int column) {
        // Empty cells give null in place of a component.
        if (value == null) return null;
        return (Component) value;
    }
}
