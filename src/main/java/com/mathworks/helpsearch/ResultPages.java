package com.mathworks.helpsearch;

import com.mathworks.search.SearchResults;

/**
 * Page-link window for result paging. Pages are zero-based, the listing start is inclusive and the
 * end exclusive.
 */
public class ResultPages {
    
    public static final int RESULTS_PER_PAGE = 10;
    static final int NUM_PAGE_LINKS_EACH_SIDE = 4;
    
    private final int fStart;
    private final int fEnd;
    private final int fSelectedPage;
    private final int fNumPages;
    
    public ResultPages(SearchResults<DocumentationSearchResult> results) {
        this(getSelectedPage(results), getNumPages(results),
                ResultPages.NUM_PAGE_LINKS_EACH_SIDE );
    }
    
    public ResultPages(int selectedPage, int numPages, int numLinksEachSide)
    {
        fSelectedPage = selectedPage;
        fNumPages = numPages;
        // With 4 links each side, the start is near if selectedPage <= 6 and the end is near if
        // numPages - selectedPage - 1 <= 6. When both are near, all pages are listed.
        final boolean nearBeginning = (selectedPage <= numLinksEachSide + 2);
        final boolean nearEnd = (numPages - selectedPage - 1 <= numLinksEachSide + 2);
        
        int start = 0;
        int end = numPages;
        
        if( nearBeginning && !nearEnd ) {
            // show up to the first few pages
            // show all pages if we're going to hide two or fewer at the end
            end = Math.min( numPages, numLinksEachSide*2+3 );
            if( end >= numPages - 2 ) {
                end = numPages;
            }
        }
        else if( nearEnd && !nearBeginning ) {
            // show up to the last few pages
            // show all pages if we're going to hide two or fewer at the start
            start = Math.max( 0, numPages - numLinksEachSide*2-3 );
            if( start <= 2 ) {
                start = 0;
            }
        }
        else if( !nearBeginning && !nearEnd ) {
            // show numLinksEachSide pages on each side of the selected page
            start = selectedPage - numLinksEachSide;
            end = selectedPage + numLinksEachSide+1;
        }
        
        fStart = start;
        fEnd = end;
        
    }
    
    private static int getSelectedPage(SearchResults results) {
        // Zero-based. For example, start 25 gives page 2.
        return results.getStart() / RESULTS_PER_PAGE;
    }
    
    private static int getNumPages(SearchResults results) {
        // Rounds up: 25 results give 3 pages, 0 results give 0 pages.
        final int fullPages = results.getFullResultCount() / RESULTS_PER_PAGE;
        final boolean partialPage = (results.getFullResultCount() % RESULTS_PER_PAGE) > 0;
        
        return partialPage ? fullPages + 1 : fullPages;
    }
    
    public int getPageListingStart() {
        return fStart;
    }
    
    public int getPageListingEnd() {
        return fEnd;
    }
    
    public int getNumPages() {
        return fNumPages;
    }
    
    public int getSelectedPage() {
        return fSelectedPage;
    }
}
