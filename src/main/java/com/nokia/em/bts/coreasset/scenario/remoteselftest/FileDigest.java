package com.nokia.em.bts.coreasset.scenario.remoteselftest;

/**
 * The digest of a file's bytes, as hexadecimal text.
 */
class FileDigest {

    private final String value;

    FileDigest(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
