/*
 * A signature to sign with: a private key entry of a PKCS#12 key store, with the common name and
 * the distinguished name of its certificate's subject.
 */
package unnamed;

import java.io.File;
import java.util.Objects;

final class PdfSignature {
    final File keyStoreFile;
    final String alias;
    final String name;
    final String distinguishedName;

    PdfSignature(File keyStoreFile, String alias, String name, String distinguishedName) {
        this.keyStoreFile = keyStoreFile;
        this.alias = alias;
        this.name = name;
        this.distinguishedName = distinguishedName;
    }

    /** The same signature: the same key store file and alias. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PdfSignature && keyStoreFile.equals(((PdfSignature) other).keyStoreFile)
                && alias.equals(((PdfSignature) other).alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyStoreFile, alias);
    }

    @Override
    public String toString() {
        return name + " (" + keyStoreFile.getAbsolutePath() + ", alias " + alias + ")";
    }
}
