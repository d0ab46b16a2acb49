/*
 * Uses the JRadioButton stored in the cell as its own editor component. It listens to that button
 * only while an edit is open, so the first state change ends the edit.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for cells that hold a {@link JRadioButton}: the button itself is the editor,
 * and editing stops as soon as its state changes.
 */
final class RadioButtonCellEditor extends AbstractCellEditor implements ItemListener, TableCellEditor {

    private JRadioButton radioButton;

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value,
                                                       boolean isSelected,
                                                       int row, int column) {
        // A null cell yields no editor component, and radioButton keeps whatever button it held
        // before.
        if (value == null) return null;
        radioButton = (JRadioButton) value;
        // Attached here and detached in getCellEditorValue or cancelCellEditing, so each edit adds
        // and removes one listener.
        radioButton.addItemListener(this);
        return (Component) value;
    }

    @Override
    public final void cancelCellEditing() {
        radioButton.removeItemListener(this);
        super.cancelCellEditing();
    }

    @Override
    public final Object getCellEditorValue() {
        radioButton.removeItemListener(this);
        return radioButton;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // JTable answers the stop by reading getCellEditorValue, which detaches the listener
        // again.
        super.fireEditingStopped();
    }
}
