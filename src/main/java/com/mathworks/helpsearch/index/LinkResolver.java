/*
 * Maps a relative path and title to a documentation link.
 */
package com.mathworks.helpsearch.index;

public interface LinkResolver {

    DocLink resolveLink(String toRelPath, String docTitle);

}
