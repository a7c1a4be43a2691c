/*
 * Stand-in for the host editor's storage location of a document.
 */
package com.mathworks.widgets.datamodel;

public interface StorageLocation {
}
