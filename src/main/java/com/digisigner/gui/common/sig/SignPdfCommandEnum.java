/*
 * What the signing dialog was closed with: sign only, or sign and save the document.
 */
package com.digisigner.gui.common.sig;

public enum SignPdfCommandEnum {
    SIGN, SIGN_AND_SAVE
}
