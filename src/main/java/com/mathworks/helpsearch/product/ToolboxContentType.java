/*
 * The kinds of toolbox content a toolbox help location can point to: documentation or examples.
 */
package com.mathworks.helpsearch.product;

public enum ToolboxContentType {
    DOC, EXAMPLE;    
}
