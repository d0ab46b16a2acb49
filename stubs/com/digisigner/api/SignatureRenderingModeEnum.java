/*
 * Stand-in for the outside signing library's enum of the same name: only the constants this
 * program uses.
 */
package com.digisigner.api;

public enum SignatureRenderingModeEnum {
    NAME, GRAPHIC, TEXT
}
