/*
 * The kinds of value a configuration parameter can hold, from plain strings to XML and warning
 * sets.
 */
package com.mathworks.project.api;

/**
 * The kind of value a configuration parameter holds, which names the getParamAs* method that
 * reads it.
 */
public enum ParamType {
    STRING,
    STRING_LIST,
    INT,
    DECIMAL,
    BOOLEAN,
    FILE,
    FILE_LIST,
    XML,
    WARNINGS
}
