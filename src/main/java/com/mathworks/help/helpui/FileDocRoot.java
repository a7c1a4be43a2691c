/*
 * Doc root for local file URLs: content lives under the given folder, and help paths are built by
 * a FileUrlHelpPathBuilder. The search results page is found once at construction by looking for
 * templates/searchresults.html in the root and up to two ancestor folders.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.FileUrl;

import java.io.File;

public class FileDocRoot extends DocRoot<FileUrl>
{
  static final String SEARCH_RESULTS_PAGE = "searchresults.html";
  static final String SEARCH_RESULTS_PAGE_DIR = "templates";
  private static final String SEARCH_RESULTS_RELATIVE_PATH = SEARCH_RESULTS_PAGE_DIR + '/' + SEARCH_RESULTS_PAGE;
  private final FileUrl fContentRoot;
  private final FileUrl fSearchUrl;

  public FileDocRoot(FileUrl contentRoot)
  {
    super(new FileUrlHelpPathBuilder());
    fContentRoot = contentRoot;
    fSearchUrl = findSearchResultsPage(contentRoot.getFile());
  }

  private static FileUrl findSearchResultsPage(File docRoot)
  {
    File folder = docRoot;

    // Checks three folders in turn: i=0 the root, i=1 its parent, i=2 its grandparent. It stops
    // early if a folder has no parent.
    for (int i = 0; i < 3 && folder != null; i++, folder = folder.getParentFile())
    {
      File searchResults = new File(folder, SEARCH_RESULTS_RELATIVE_PATH);

      if (searchResults.exists())
      {
        return new FileUrl(searchResults);
      }
    }

    // If none exists, it falls back to the location under the root itself, even though that file
    // is absent.
    return new FileUrl(new File(docRoot, SEARCH_RESULTS_RELATIVE_PATH));
  }

  @Override
  protected FileUrl getDocRootUrl()
  {
    return fContentRoot;
  }

  @Override
  protected FileUrl getSearchUrl()
  {
    return fSearchUrl;
  }
}
