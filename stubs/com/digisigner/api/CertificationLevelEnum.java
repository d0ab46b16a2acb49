/*
 * Stand-in for the outside signing library's enum of the same name: only the constants this
 * program uses.
 */
package com.digisigner.api;

public enum CertificationLevelEnum {
    NOT_CERTIFIED, CERTIFIED_NO_CHANGES_ALLOWED, CERTIFIED_FORM_FILLING, CERTIFIED_FORM_FILLING_AND_ANNOTATIONS
}
