/*
 * Text field that takes digits only.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class IntegerTextField extends JTextField {
    IntegerTextField(int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // Typing, pasting and setText all reach the document through replace, so any text
                // holding a non-digit is dropped whole; null or empty text, as in a deletion,
                // passes.
                if (text == null || text.chars().allMatch(Character::isDigit)) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }

    int getValue() {
        // An empty field, or more digits than an int holds, makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getText());
    }
}
