/*
 * Callers only open or dismiss searching through these calls, and each implementation decides what
 * appears on screen.
 */
package com.mathworks.html;

/**
 * Shows and hides the user interface for finding text in a page.
 */
public interface FindInPageHandler {
    void openFindInPage();

    void closeFindInPage();
}
