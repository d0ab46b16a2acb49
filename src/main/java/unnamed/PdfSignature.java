/*
 * A signature to sign with: a private key entry of a PKCS#12 key store, with the common name and
 * the distinguished name of its certificate's subject.
 */
package unnamed;

import java.io.File;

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

    @Override
    public String toString() {
        return name + " (" + keyStoreFile.getAbsolutePath() + ", alias " + alias + ")";
    }
}
