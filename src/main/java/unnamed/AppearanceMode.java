/*
 * Whether the signature is drawn on the page; only a visible one has an appearance and a preview.
 */
package unnamed;

enum AppearanceMode {
    INVISIBLE, VISIBLE
}
