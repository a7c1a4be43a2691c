/*
 * Turns a documentation URL into a DocPage, meaning the help item that owns it plus the path left
 * over inside that item. A transformer first strips navigation rules from web or file URLs. It
 * then resolves the URL against the web or local doc root by matching ever longer path prefixes
 * against the help location registry. For resolve(), file URLs that find no item are retried under
 * alternate doc roots from in-product add-ons, and then under custom toolbox help folders.
 * resolveUnderDocRoot(Url) takes the same path without those fallbacks. The registry, alternate
 * roots and toolbox map are built once in the constructor and only read afterwards.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.AbsoluteHelpLocation;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.HelpLocationRegistry;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DocUrlParser
{
  private final DocRoot<FileUrl> fLocalDocRoot;
  private final DocRoot<WebUrl> fWebDocRoot;
  private final HelpLocationRegistry fRegistry;
  /**
   * Keyed by the path's string form so that isAlternateDocRoot can look up a File by its canonical
   * path string.
   */
  private final Map<String, Path> fAltLocalDocRootMap;
  /**
   * Held in a TreeMap ordered by DocPathComparator. resolveUnderNoDocRootLocation takes the first
   * entry containing the file, so when one folder lies inside another, this order decides which
   * toolbox wins.
   */
  private final Map<Path, DocCustomToolbox> fCustomToolboxMap;
  /**
   * Resolves with the alternate-root and custom-toolbox fallbacks for file URLs; backs resolve().
   */
  private final ResolveUrlTransformer fResolveUrlTransformer;
  /**
   * Same resolution without those fallbacks; backs the public resolveUnderDocRoot(Url).
   */
  private final ResolveUrlTransformer fUnderDocRootUrlTransformer;
  private final Map<Url.UrlType, Collection<DocUrlNavigationRule>> fDocUrlNavigationRuleMap;

  public DocUrlParser(DocRoot<FileUrl> localDocRoot,
                      DocRoot<WebUrl> webDocRoot,
                      DocumentationSet documentationSet,
                      Map<Url.UrlType, Collection<DocUrlNavigationRule>> docUrlNavigationRuleMap)
  {
    fLocalDocRoot = localDocRoot;
    fWebDocRoot = webDocRoot;
    // Copies the caller's entries into an EnumMap, but the rule collections themselves stay shared
    // with the caller. A URL type with no entry yields null, which removeRules accepts.
    fDocUrlNavigationRuleMap = new EnumMap<Url.UrlType, Collection<DocUrlNavigationRule>>(Url.UrlType.class);
    fDocUrlNavigationRuleMap.putAll(docUrlNavigationRuleMap);
    fRegistry = new HelpLocationRegistry(documentationSet);
    fAltLocalDocRootMap = buildAltDocRootMap(documentationSet);
    fCustomToolboxMap = buildCustomToolboxMap(documentationSet, fLocalDocRoot);
    fResolveUrlTransformer = new ResolveUrlTransformer(true);
    fUnderDocRootUrlTransformer = new ResolveUrlTransformer(false);
  }

  /**
   * Roots whose path strings are equal collapse to one entry.
   */
  private static Map<String, Path> buildAltDocRootMap(DocumentationSet documentationSet)
  {
    Collection<Path> paths = getAltLocalDocRoots(documentationSet);
    Map<String, Path> map = new HashMap<String, Path>();

    for (Path path : paths)
    {
      map.put(path.toString(), path);
    }

    return Collections.unmodifiableMap(map);
  }

  private static Collection<Path> getAltLocalDocRoots(DocumentationSet documentationSet)
  {
    Collection<Path> paths = new ArrayList<Path>();

    for (DocAddOn docAddOn : getDocAddOns(documentationSet))
    {
      if (docAddOn instanceof InProductDocAddOn)
      {
        Collection<File> altDocRoots = ((InProductDocAddOn) docAddOn).getAlternateDocRoots();

        // An add-on may report null or no alternate roots; both contribute nothing.
        if (altDocRoots != null && !altDocRoots.isEmpty())
        {
          paths.addAll(getPathsFromFiles(altDocRoots));
        }
      }
    }

    return paths;
  }

  /**
   * Any file whose canonical or absolute path is rejected by Paths.get is silently dropped.
   */
  private static Collection<Path> getPathsFromFiles(Iterable<File> files)
  {
    Collection<Path> paths = new ArrayList<Path>();

    for (File file : files)
    {
      Path path = getPath(file);
      if (path != null)
      {
        paths.add(path);
      }
    }

    return paths;
  }

  private static Collection<DocAddOn> getDocAddOns(DocumentationSet documentationSet)
  {
    Collection<DocAddOn> docAddOns = new ArrayList<DocAddOn>();
    for (DocProduct product : documentationSet.getAllProducts())
    {
      Collection<DocAddOn> productDocAddOns = product.getDocAddOns();

      if (productDocAddOns != null && !productDocAddOns.isEmpty())
      {
        docAddOns.addAll(productDocAddOns);
      }
    }
    return docAddOns;
  }

  /**
   * If two toolboxes yield paths the comparator treats as equal, the toolbox put last replaces the
   * earlier one.
   */
  private static Map<Path, DocCustomToolbox> buildCustomToolboxMap(DocumentationSet documentationSet, DocRoot<FileUrl> localDocRoot)
  {
    SortedMap<Path, DocCustomToolbox> map = new TreeMap<Path, DocCustomToolbox>(new DocPathComparator());

    for (DocCustomToolbox customToolbox : documentationSet.getAllCustomToolboxes())
    {
      Collection<Path> paths = getToolboxHelpLocationPaths(customToolbox.getToolboxHelpLocations(), localDocRoot);

      if (paths != null && !paths.isEmpty())
      {
        for (Path path : paths)
        {
          map.put(path, customToolbox);
        }
      }
    }

    return Collections.unmodifiableMap(map);
  }

  private static Collection<Path> getToolboxHelpLocationPaths(Iterable<ToolboxHelpLocation> toolboxHelpLocations,
                                                              DocRoot<FileUrl> localDocRoot)
  {
    Collection<Path> paths = new ArrayList<Path>();

    for (ToolboxHelpLocation toolboxHelpLocation : toolboxHelpLocations)
    {
      // Builds the help location's URL under the local doc root and canonicalizes its file, so its
      // keys compare against canonical file paths.
      Path path = getPath(localDocRoot.buildHelpLocationUrl(toolboxHelpLocation.getHelpLocation()).getFile());

      if (path != null)
      {
        paths.add(path);
      }
    }

    return paths;
  }

  public DocPage resolve(Url url)
  {
    return fResolveUrlTransformer.transformUrl(url);
  }

  private class ResolveUrlTransformer extends UrlTransformer<DocPage>
  {
    private final boolean iResolveUnderAlternateLocations;

    private ResolveUrlTransformer(boolean resolveUnderAlternateLocations)
    {
      iResolveUnderAlternateLocations = resolveUnderAlternateLocations;
    }

    @Override
    protected DocPage transformWebUrl(WebUrl url)
    {
      // With no web doc root configured, every web URL resolves to null.
      if (fWebDocRoot != null)
      {
        UrlBuilder<WebUrl> builder = url.toUrlBuilder();
        Iterable<DocUrlNavigationRule> rules = fDocUrlNavigationRuleMap.get(Url.UrlType.WEB);
        removeRules(builder, fWebDocRoot, rules);
        WebUrl newUrl = builder.toUrl();
        return resolveUnderDocRoot(newUrl, fWebDocRoot);
      }

      return null;
    }

    @Override
    protected DocPage transformFileUrl(FileUrl url)
    {
      UrlBuilder<FileUrl> builder = url.toUrlBuilder();
      Iterable<DocUrlNavigationRule> rules = fDocUrlNavigationRuleMap.get(Url.UrlType.FILE);
      removeRules(builder, fLocalDocRoot, rules);
      FileUrl newUrl = builder.toUrl();

      DocPage docPage = resolveUnderDocRoot(newUrl, fLocalDocRoot);

      // The fallbacks run only when the local root gave no page or a page with no item. A fallback
      // result replaces docPage only if non-null, so otherwise the item-less page, or null, is
      // returned.
      if ((docPage == null || docPage.getDocSetItem() == null) && iResolveUnderAlternateLocations)
      {
        DocPage alternatePage = resolveUnderAlternateDocRoot(newUrl);

        if (alternatePage == null)
        {
          alternatePage = resolveUnderNoDocRootLocation(newUrl);
        }

        if (alternatePage != null)
        {
          return alternatePage;
        }
      }

      return docPage;
    }

    @Override
    protected DocPage transformCustomProtocolUrl(CustomProtocolUrl url)
    {
      return null;
    }

    /**
     * Rules run in collection order. Each one is given the doc URL type of the builder's current
     * state, recomputed per rule because an earlier rule may have changed the URL.
     */
    private <T extends Url> T removeRules(UrlBuilder<T> builder,
                                          DocRoot<T> docRoot,
                                          Iterable<DocUrlNavigationRule> rules)
    {
      if (rules != null)
      {
        for (DocUrlNavigationRule rule : rules)
        {
          rule.remove(builder, docRoot.getDocUrlType(builder.toUrl()));
        }
      }

      return builder.toUrl();
    }
  }

  public DocPage resolveUnderDocRoot(Url url)
  {
    return fUnderDocRootUrlTransformer.transformUrl(url);
  }

  /**
   * Returns null for a search page or for a URL outside the root. A URL inside the root whose path
   * matches no registered help location yields a DocPage with a null item that carries the whole
   * relative URL.
   */
  private DocPage resolveUnderDocRoot(Url url,
                                      DocRoot<? extends Url> docRoot)
  {
    DocUrlType docUrlType = docRoot.getDocUrlType(url);

    if (docUrlType == DocUrlType.SEARCH)
    {
      return null;
    }

    RelativeUrl relativeUrl = docRoot.getRelativeUrlTo(url);

    if (relativeUrl != null)
    {
      DocPage docPage = toDocPage(relativeUrl);
      if (docPage != null)
      {
        return docPage;
      }
    }

    return relativeUrl != null ? new DocPage(null, relativeUrl) : null;
  }

  private DocPage resolveUnderAlternateDocRoot(FileUrl url)
  {
    RelativeUrl relativeUrl = getRelativeUrlFromAlternateDocRoot(url);

    if (relativeUrl != null)
    {
      DocPage docPage = toDocPage(relativeUrl);
      return docPage != null ? docPage : new DocPage(null, relativeUrl);
    }

    return null;
  }

  /**
   * Tries every alternate root in HashMap order, which is unspecified, and returns the first root
   * that contains the file.
   */
  private RelativeUrl getRelativeUrlFromAlternateDocRoot(FileUrl url)
  {
    for (Path path : fAltLocalDocRootMap.values())
    {
      RelativeUrl relativeUrl = getRelativeUrlFromPath(url, path);
      if (relativeUrl != null)
      {
        return relativeUrl;
      }
    }
    return null;
  }

  private static RelativeUrl getRelativeUrlFromPath(FileUrl url, Path path)
  {
    if (isFileUnderPath(url.getFile(), path))
    {
      Path p = getPath(url.getFile());
      if (p != null)
      {
        // Separators become '/' so the result is a URL path on any platform. For example, root
        // /docs/alt and file /docs/alt/a/b.html give "a/b.html".
        return RelativeUrl.fromString(path.relativize(p).toString().replace(File.separatorChar, '/'));
      }
    }

    return null;
  }

  public boolean isAlternateDocRoot(File file)
  {
    Path p = getPath(file);
    return p != null && fAltLocalDocRootMap.containsKey(p.toString());
  }

  /**
   * Grows a prefix one segment at a time and stops at the first prefix registered as a help
   * location, so the shortest match wins. For "matlab/ref/plot.html" it tries "matlab", then
   * "matlab/ref", and so on; if "matlab" is registered, the page gets that item and the rest
   * "ref/plot.html". Parameters and target carry over unchanged. No match returns null.
   */
  private DocPage toDocPage(RelativeUrl relativeUrl)
  {
    String relativePath = relativeUrl.getRelativePath();
    String[] pathSegments = relativePath.split("/");
    StringBuilder builder = new StringBuilder();

    for (String pathSegment : pathSegments)
    {
      if (builder.length() > 0)
      {
        builder.append('/');
      }

      builder.append(pathSegment);

      DocSetItem item = fRegistry.getItemByHelpLocation(builder.toString());

      if (item != null)
      {
        if (relativePath.length() > builder.length())
        {
          // The +1 skips the '/' between the matched prefix and the rest.
          String startPath = relativePath.substring(builder.length() + 1);
          RelativeUrl restOfUrl = new RelativeUrl(startPath, relativeUrl.getParameters(), relativeUrl.getTarget());
          return new DocPage(item, restOfUrl);
        }
        else
        {
          // The whole path matched an item, so the remaining path is empty.
          return new DocPage(item, new RelativeUrl("", relativeUrl.getParameters(), relativeUrl.getTarget()));
        }
      }
    }

    return null;
  }

  private DocPage resolveUnderNoDocRootLocation(FileUrl fileUrl)
  {
    for (Map.Entry<Path, DocCustomToolbox> entry : fCustomToolboxMap.entrySet())
    {
      Path path = entry.getKey();
      if (isFileUnderPath(fileUrl.getFile(), path))
      {
        DocCustomToolbox customToolbox = entry.getValue();
        RelativeUrl relativeUrl = getRelativeUrlFromPath(fileUrl, path);
        // The matched toolbox folder is recorded as an absolute help location, because these
        // folders lie outside any doc root.
        return new DocPage(customToolbox, relativeUrl, new AbsoluteHelpLocation(path.toFile()));
      }
    }
    return null;
  }

  /**
   * Returns null instead of throwing when the file's path string can't form a Path.
   */
  private static Path getPath(File file)
  {
    try
    {
      return getPathFromFile(file);
    }
    catch (InvalidPathException e)
    {
      // do nothing;
    }
    return null;
  }

  private static Path getPathFromFile(File file) throws InvalidPathException
  {
    return Paths.get(getPathStringFromFile(file));
  }

  /**
   * Prefers the canonical path, which resolves links and "..", and falls back to the absolute path
   * when canonicalization fails with an IOException.
   */
  private static String getPathStringFromFile(File file)
  {
    try
    {
      return file.getCanonicalPath();
    }
    catch (IOException e)
    {
      return file.getAbsolutePath();
    }
  }

  /**
   * The usual route uses Path.startsWith, which compares whole name elements, so /a/bc is not
   * under /a/b. If the file's path string is invalid, it falls back to walking File parents,
   * canonical if possible and absolute otherwise.
   */
  private static boolean isFileUnderPath(File file, Path path)
  {
    if (path == null)
    {
      return false;
    }

    try
    {
      return getPathFromFile(file).startsWith(path);
    }
    catch (InvalidPathException e)
    {
      File folder = path.toFile();

      try
      {
        File subFile = file.getCanonicalFile();
        folder = folder.getCanonicalFile();
        return isChildFile(folder, subFile);
      }
      catch (IOException e1)
      {
        File subFile = file.getAbsoluteFile();
        return isChildFile(folder.getAbsoluteFile(), subFile);
      }
    }
  }

  /**
   * Climbs from child through each parent until it reaches the root. A file equal to parent counts
   * as under it.
   */
  private static boolean isChildFile(File parent, File child)
  {
    if (parent == null || child == null)
    {
      return false;
    }

    while (child != null)
    {
      if (child.equals(parent))
      {
        return true;
      }
      child = child.getParentFile();
    }

    return false;
  }
}
