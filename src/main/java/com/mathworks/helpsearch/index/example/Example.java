/*
 * Holds one example's id, title, type and doc page URL, plus a mutable result category that the
 * indexer sets after construction.
 */
package com.mathworks.helpsearch.index.example;

import com.mathworks.helpsearch.ResultCategory;

public class Example {
    private final String fId;
    private final String fTitle;
    private final ExampleType fType;
    private final String fDocPageUrl;

    public enum ExampleType {
        /**
         * Each constant carries the short code that the XML writer emits in the example's type
         * element.
         */
        FEATURED("fe"),
        EM("em"),
        REF("ref");

        private final String type;

        ExampleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Only mutable field, not set by either constructor.
     */
    private ResultCategory fResultCategory = null;

    public Example(ExampleType type, String id, String title, String docPageUrl) {
        this.fType = type;
        this.fId = id;
        this.fTitle = title;
        this.fDocPageUrl = docPageUrl;
    }

    /**
     * Copies the four final fields only; the copy's result category starts as null.
     */
    protected Example(Example example) {
        this(example.getType(), example.getId(), example.getTitle(), example.getDocPageUrl());
    }

    public ExampleType getType() {
        return fType;
    }

    public String getId() {
        return fId;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getDocPageUrl() {
        return fDocPageUrl;
    }

    @Override
    public String toString() {
        return fId;
    }

    /**
     * Equality and hashing both go through toString, i.e. the id alone: two examples with the same
     * id but different titles or types are equal, which decides which one a HashSet keeps.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Example && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public ResultCategory getResultCategory() {
        return this.fResultCategory;
    }

    public void setResultCategory(ResultCategory resultCategory) {
        this.fResultCategory = resultCategory;
    }
}
