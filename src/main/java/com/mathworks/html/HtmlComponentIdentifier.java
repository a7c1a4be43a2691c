package com.mathworks.html;

/**
 * Names the kind of browser behind an HTML component; each kind has one instance.
 */
public interface HtmlComponentIdentifier {
}
