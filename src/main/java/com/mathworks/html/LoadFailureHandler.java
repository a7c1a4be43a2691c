package com.mathworks.html;

/**
 * Called with the kind of failure, a navigator that can show something in its place, and the URL
 * that failed.
 */
public interface LoadFailureHandler {
    void handleLoadFailure(LoadFailure failure, BrowserNavigator navigator, Url url);
}
