/*
 * Stand-in for the host storage layer's resource identifier: an IRI such as
 * hdfs://namenode:8020/data/a.csv or file:///tmp/a.csv, kept as written.
 */
package com.mathworks.storage.provider;

public final class StorageURI {

    private final String fIri;

    public StorageURI(final String iri) {
        fIri = iri;
    }

    @Override
    public String toString() {
        return fIri;
    }
}
