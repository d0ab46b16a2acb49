/*
 * Shows one signature as a table: its choosing radio button in the first column and its details
 * one a row in the second.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

final class SignaturePanel extends JPanel {
    private final SignPdfDialog dialog;
    private PdfSignature signature;
    final JRadioButton radioButton = new JRadioButton();
    final JTable table = new JTable();

    SignaturePanel(SignPdfDialog dialog, PdfSignature signature, List details) {
        super(new BorderLayout());
        this.dialog = dialog;
        dialog.signatureSelection.group.add(radioButton);
        radioButton.addItemListener(e -> {
            // The button only paints inside its table, so a change that the group makes shows there.
            table.repaint();
            if (e.getStateChange() == ItemEvent.SELECTED) {
                this.dialog.signatureSelection.selected = this.signature;
                this.dialog.dialogController.firePreview();
            }
        });
        table.setShowGrid(false);
        table.setTableHeader(null);
        table.setRowSelectionAllowed(false);
        add(table, BorderLayout.CENTER);
        setSignature(signature, details);
    }

    void setSignature(PdfSignature signature, List details) {
        this.signature = signature;
        int rows = Math.max(1, details.size());
        DefaultTableModel model = new DefaultTableModel(rows, 2) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return row == 0 && column == 0;
            }
        };
        model.setValueAt(radioButton, 0, 0);
        for (int i = 0; i < details.size(); i++) {
            model.setValueAt(details.get(i), i, 1);
        }
        table.setModel(model);
        table.getColumnModel().getColumn(0).setCellRenderer(new ComponentCellRenderer());
        table.getColumnModel().getColumn(0).setCellEditor(new RadioButtonCellEditor());
        table.getColumnModel().getColumn(0).setMaxWidth(radioButton.getPreferredSize().width);
        if (isActive()) {
            dialog.signatureSelection.selected = signature;
        }
    }

    /** Makes this signature the chosen one. */
    void activate() {
        radioButton.setSelected(true);
    }

    boolean isActive() {
        return radioButton.isSelected();
    }

    /** Leaves the group of choosing buttons, and the choice when it was this signature. */
    void release() {
        dialog.signatureSelection.group.remove(radioButton);
        if (isActive()) {
            dialog.signatureSelection.selected = null;
        }
    }
}
