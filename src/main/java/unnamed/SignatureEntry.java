/*
 * A signature with the details shown in its row.
 */
package unnamed;

import java.util.List;

final class SignatureEntry {
    final PdfSignature signature;
    final List details;

    SignatureEntry(PdfSignature signature, List details) {
        this.signature = signature;
        this.details = details;
    }
}
