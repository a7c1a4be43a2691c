/*
 * An immutable holder that pairs a toolbox content kind with the help location and landing page
 * for that content. Values are stored as given, without checks, so any of them may be null.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.HelpLocation;

public class ToolboxHelpLocation {

    private final ToolboxContentType fToolboxContentType;
    private final HelpLocation fHelpLocation;
    private final String fLandingPage;
    
    public ToolboxHelpLocation(final ToolboxContentType toolboxContentType, 
            final HelpLocation helpLocation, final String landingPage) {
        fToolboxContentType = toolboxContentType;
        fHelpLocation = helpLocation;
        fLandingPage = landingPage;
    }
    
    public ToolboxContentType getToolboxContentType() {
        return fToolboxContentType;
    }
    
    public HelpLocation getHelpLocation() {
        return fHelpLocation;
    }
    
    public String getLandingPage() {
        return fLandingPage;
    }
}
