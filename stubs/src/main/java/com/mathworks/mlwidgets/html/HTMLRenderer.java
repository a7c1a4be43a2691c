/*
 * Stand-in for the host's older HTML renderer. The factory stand-in never builds one; the type is
 * one of the two browsers a BrowserVisitor may be shown.
 */
package com.mathworks.mlwidgets.html;

public class HTMLRenderer {
}
