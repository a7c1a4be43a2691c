package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.example.Example;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This Object represents a generalized documentation page including the variety of information 
 * about the document that will be provided or logged. This does not correspond to a search
 * document that can be used to build an index.
 */
public class DocumentationDocument
{
    /**
     * Consulted by isReferencePage only when no info type strings were set.
     */
    private static final Set<InformationType> REF_PAGE_TYPES = EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS);
    
    /**
     * Together with fDocSetItem, this is the page identity used by equals and hashCode.
     */
    private final String fRelativePath;
    private final DocSetItem fDocSetItem;
    private final List<String> fSyntaxLines = new LinkedList<String>();
    /**
     * Duplicate links collapse, and iteration order is unspecified.
     */
    private final Set<String> fOutgoingLinks = new HashSet<String>();
    /**
     * Repeated entities are dropped while first-insertion order is kept; getReferenceEntities
     * returns them in that order.
     */
    private final Set<ReferenceEntity> fRefEntities = new LinkedHashSet<ReferenceEntity>();
    private final List<DocLink> fSeeAlsoLinks = new LinkedList<DocLink>();
    /**
     * May be null, in which case resolveRelativeLink returns null.
     */
    private final LinkResolver fResolver;
    private final List<String> fH1Lines = new LinkedList<String>();
    private final List<String> fH2Lines = new LinkedList<String>();
    /**
     * Like the entities, duplicate examples by equals are dropped and first-insertion order is
     * kept.
     */
    private final Set<Example> fExamples = new LinkedHashSet<Example>();
    private final List<ReferenceData> fNestedRefData = new LinkedList<ReferenceData>();
    
    public DocumentationDocument(DocSetItem docSetItem, LinkResolver resolver, String relPath)
    {
        fDocSetItem = docSetItem;
        fRelativePath = relPath;
        fResolver = resolver;
    }
    
    /**
     * These fields stay null until their setters run. That includes fDescription, since only
     * setDescription maps null to "".
     */
    private String fTitle;
    private String fTitleTag;
    private String fBody;
    private String fPageSummary;
    private String fDescription;
    private InformationType fType;
    private List<String> fInfoTypeStrings;
    private List<ResultCategory> fBreadCrumbs;
    private String fThumbnail;
    /**
     * 0 until setPopularity is called.
     */
    private int fPopularity = 0;
    private boolean fUnused = false;
    private boolean fMalformed = false;
    private boolean fIgnoreForCategoryFacet = false;
    private ToolboxContentType fToolboxContentType;
    
    /**
     * Builds a ProductLinkResolver so relative links resolve against docRoot and this page's path.
     */
    public static DocumentationDocument createDocumentationDocument(File docRoot, DocSetItem docSetItem, String relPath)
    {
        LinkResolver resolver = new ProductLinkResolver(docRoot, docSetItem, relPath);
        return new DocumentationDocument(docSetItem, resolver, relPath);
    }
    
    /** @return the product to which this document page belongs. */
    public DocSetItem getDocSetItem()
    {
        return fDocSetItem;
    }
    
    /** @return the title text of the document page */
    public String getTitle()
    {
        return fTitle;
    }

    /**
     * Set the title of the documentation page
     * @param title
     */
    public void setTitle(String title)
    {
        fTitle = title;
    }

    /** @return the page title that should appear in a location like the title bar of a browser */
    public String getTitleTag()
    {
        return fTitleTag;
    }

    /**
     * Set the TitleTag of the documentation page.
     * @param titleTag
     */
    public void setTitleTag(String titleTag)
    {
        fTitleTag = titleTag;
    }

    /** @return the full text of the page's body */    
    public String getBody()
    {
        return fBody;
    }

    /**
     * Set the Body of the documentation page.
     * @param body
     */
    public void setBody(String body)
    {
        fBody = body;
    }

    /**
     * For reference pages, get the page summary.
     * @return The summary of the reference page if any
     */
    public String getPageSummary()
    {
        return fPageSummary;
    }
    
    /**
     * For reference pages, set the page summary.
     * @param refPageSummary
     */
    public void setPageSummary(String refPageSummary)
    {
        // The summary of a ref page should a single line
        refPageSummary = refPageSummary.replaceAll("\\s+", " ");
        this.fPageSummary = refPageSummary;
    }
    
    /**
     * Get the description of enumerations or custom identifiers, if any.
     * @return the description of enumerations or custom identifiers, or empty string
     */
    public String getDescription()
    {
        return fDescription;
    }
    
    /**
     * Set the description of the enumeration or custom meta-data identifier. 
     * @param description
     */
    public void setDescription(String description)
    {
        // Ensure that descriptions are never null
        fDescription = description == null ? "" : description;
    }

    /**
     * Get the relative URI of the page within the doc root of the corresponding product.
     * @return the relative URI of the page
     */
    public String getRelativePath()
    {
        return fRelativePath;
    }

    /** @return the information type of the page, the most basic grouping for help pages */
    public InformationType getType()
    {
        return fType;
    }

    /**
     * Set the {@link InformationType} of the page.
     * @param type
     */
    public void setType(InformationType type)
    {
        fType = type;
    }

    /** @return all possible information types associated with the document */
    public List<String> getInfoTypeStrings()
    {
        // Null means never set; callers always get a non-null, read-only list.
        if (fInfoTypeStrings == null)
        {
            return Collections.emptyList();
        }
        else
        {
            return Collections.unmodifiableList(fInfoTypeStrings);
        }
    }

    /**
     * Set all String representations of the Information Types associated with this page.
     * @param infoTypes
     */
    public void setInfoTypeStrings(List<String> infoTypes)
    {
        // Copied, so later changes to the caller's list have no effect here. A null list throws
        // NullPointerException.
        this.fInfoTypeStrings = new ArrayList<String>(infoTypes);
    }

    /** @return all {@link ResultCategory}s for the document */
    public List<ResultCategory> getBreadCrumbs()
    {
        if (fBreadCrumbs != null)
        {
            return Collections.unmodifiableList(fBreadCrumbs);
        }
        else
        {
            return Collections.emptyList();
        }
    }
    
    /** @return all example from this document */
    public List<Example> getExamples()
    {
        // Returns a snapshot: examples added later are not in the returned list, unlike the live
        // views from most other getters.
        return Collections.unmodifiableList(new ArrayList<Example>(fExamples));
    }
    
    /**
     * Set all bread crumbs for this document.
     * @param breadCrumbs
     */
    public void setBreadCrumbs(List<ResultCategory> breadCrumbs)
    {
        this.fBreadCrumbs = new ArrayList<ResultCategory>(breadCrumbs);
    }

    /**
     * Set all bread crumbs for this document.
     * @param breadCrumbs
     */
    public void setBreadCrumbs(ResultCategory... breadCrumbs)
    {
        // Arrays.asList keeps the caller's array as its backing store, so later writes to that
        // array show up here. The list overload, by contrast, copies.
        this.fBreadCrumbs = Arrays.asList(breadCrumbs);
    }

    /**
     * Add links from the document.
     * @param outgoingLinks
     */
    public void addOutgoingLinks(List<String> outgoingLinks)
    {
        // Adds to earlier links; repeats are absorbed by the set.
        this.fOutgoingLinks.addAll(outgoingLinks);
    }

    /** @return all links in this document */
    public Collection<String> getOutgoingLinks()
    {
        // Read-only view of the live set.
        return Collections.unmodifiableSet(fOutgoingLinks);
    }

    /**
     * Add every line of the Syntax Section in an HTML documentation page.
     * @param syntaxLines the syntax section of a page.
     */
    public void addSyntaxLines(Collection<String> syntaxLines)
    {
        fSyntaxLines.addAll(syntaxLines);
    }

    /** @return all lines from the syntax/example section of the page */
    public List<String> getSyntaxLines()
    {
        return Collections.unmodifiableList(fSyntaxLines);
    }

    /**
     * Set the thumbnail for the document.
     * @param thumbnail
     */
    public void setThumbnail(String thumbnail)
    {
        this.fThumbnail = thumbnail;
    }

    /** @return a relative path to the help thumbnail for this page (may be null) */
    public String getThumbnail()
    {
        return fThumbnail;
    }

    /**
     * Set the number of times this document has been used.
     * @param popularity
     */
    public void setPopularity(int popularity)
    {
        this.fPopularity = popularity;
    }

    /** @return the relative usage of this page */
    public int getPopularity()
    {
        return fPopularity;
    }

    /**
     * Set the flag indicating whether this documentation page is tagged as excluded from search. 
     * @param unused
     */
    public void setUnused(boolean unused)
    {
        this.fUnused = unused;
    }

    /** @return true if this is document page cannot be found in searches */
    public boolean isUnused()
    {
        return fUnused;
    }

    /**
     * Set if this document has a bread crumb problem.
     * @param malformed
     */
    public void setBreadCrumbMalformed(boolean malformed)
    {
        this.fMalformed = malformed;
    }

    /** @return true if the {@link ResultCategory}s for this document has been marked malformed */
    public boolean isBreadCrumbMalformed()
    {
        return fMalformed;
    }

    /** @return true if this page describes a function or block */
    public boolean isReferencePage()
    {
        // Info type strings take precedence over fType. When any are present, the page is a
        // reference page only if one contains "ref/", even if fType is FUNCTIONS. Only when there
        // are no strings does fType decide.
        if(fInfoTypeStrings != null && !fInfoTypeStrings.isEmpty())
        {
            for(String infoTypeStr : fInfoTypeStrings)
            {
                if(infoTypeStr.contains("ref/"))
                    return true;
            }
            
            return false;
        }
        else
        {
            return REF_PAGE_TYPES.contains(getType());
        }
    }

    /**
     * Add referenced entities to this document.
     * @param refEntities all references that are referenced by this document
     */
    public void addReferenceEntities(Collection<ReferenceEntity> refEntities)
    {
        this.fRefEntities.addAll(refEntities);
    }
    
    /** @return all described or referenced entities by this document */
    public List<ReferenceEntity> getReferenceEntities()
    {
        // Returns a snapshot copy in insertion order; entities added later are not included.
        return Collections.unmodifiableList(new ArrayList<ReferenceEntity>(fRefEntities));
    }

    /**
     * Set whether this page should be ignored for inclusion in the "Category" facet search. If the 
     * {@link InformationType} doesn't already exclude this page from the facet, then this will.
     * 
     * @param ignoreForFacet
     */
    public void setIgnoreForCategoryFacet(boolean ignoreForFacet)
    {
        fIgnoreForCategoryFacet = ignoreForFacet;
    }

    /**
     * @return true if this page should be ignored when building the "Category" facet search
     */
    public boolean getIgnoreForCategoryFacet()
    {
        return fIgnoreForCategoryFacet;
    }

    /**
     * Add the links identified as an explicit "See Also" link. These are links that a user can 
     * provide to influence the related topics relevance ranking.
     * @param seeAlsoLinks
     */
    public void addSeeAlsoLinks(List<DocLink> seeAlsoLinks)
    {
        this.fSeeAlsoLinks.addAll(seeAlsoLinks);
    }
    
    /**
     * Get any "See Also" links provided by the nested microdata information.
     * @return nested links provided by explicit means can be used to influence related topics
     * ranking
     */
    public List<DocLink> getSeeAlsoLinks()
    {
        return Collections.unmodifiableList(fSeeAlsoLinks);
    }
    
    /**
     * Add the text of h1-headers for the document. These lines are parsed for named examples (e.g. 
     * <code>Example 1 - This is an example.</code>).
     * @param h1Lines all lines found to immediately contain h1 tags
     */
    public void addH1Lines(List<String> h1Lines)
    {
        this.fH1Lines.addAll(h1Lines);
    }
    
    /** @return all lines that occurred on matching h1 tags */
    public List<String> getH1Lines()
    {
        return Collections.unmodifiableList(fH1Lines);
    }
    
    /**
     * Add the text of h2-headers for the document. These lines are parsed for named examples (e.g. 
     * <code>Example 1 - This is an example.</code>).
     * @param h2Lines all lines found to immediately contain h2 tags
     */
    public void addH2Lines(List<String> h2Lines)
    {
        this.fH2Lines.addAll(h2Lines);
    }
    
    /** @return all lines that occurred on matching h2 tags */
    public List<String> getH2Lines()
    {
        return Collections.unmodifiableList(fH2Lines);
    }
    
    /**
     * Add reference data identified by microdata information in the document.
     * @param refData all reference data nested withing microdata information
     */
    public void addNestedReferenceData(List<ReferenceData> refData)
    {
        this.fNestedRefData.addAll(refData);
    }
    
    /**
     * Get all nested reference data identified from the HTML document.
     * @return the reference data nested in the document microdata
     */
    public List<ReferenceData> getNestedReferenceData()
    {
        return Collections.unmodifiableList(fNestedRefData);
    }

    /**
     * Set the toolbox content type. This is only relevant for custom toolbox doc sets.
     * @param toolboxContentType
     */
    public void setToolboxContentType(ToolboxContentType toolboxContentType)
    {
        fToolboxContentType = toolboxContentType;
    }
    
    /**
     * Get the toolbox content type.
     * @return the toolbox content type for custom toolbox doc sets, defaulting to DOC. Other 
     * doc sets return null.
     */
    public ToolboxContentType getToolboxContentType()
    {
        // Returns null for any doc set that is not a custom toolbox, including a null doc set.
        // Custom toolboxes default to DOC.
        if (fDocSetItem != null && fDocSetItem.getDocSetItemType() == DocSetItemType.CUSTOM_TOOLBOX)
        {
            return (fToolboxContentType == null ? ToolboxContentType.DOC
                    : fToolboxContentType);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Identity is the doc set plus the relative path, and all other content is ignored. Both must
     * be non-null, and hashCode must stay consistent with equals.
     */
    @Override
    public int hashCode()
    {
        return fDocSetItem.hashCode() + fRelativePath.hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof DocumentationDocument)
        {
            DocumentationDocument otherDoc = (DocumentationDocument)o;
            return otherDoc.fDocSetItem.equals(fDocSetItem) 
                    && otherDoc.fRelativePath.equals(fRelativePath);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Resolve a relative link. This is based on the LinkResolver that was provided to this 
     * document.
     * @param linkTo the link to with a correct relative path relative to this document 
     * @param label the descriptive label of the resolved link
     * @return the link that has been resolved relative to this DocumentationDocument, or null if
     * there is no LinkResolver.
     */
    public DocLink resolveRelativeLink(String linkTo, String label)
    {
        return fResolver == null ? null : fResolver.resolveLink(linkTo, label);
    }
    
    /**
     * Add a list of documentation examples found in the document to be used when generating search
     * documents.
     * @param examples a collection of examples that exist in this document
     */
    public void addExamples(Collection<Example> examples)
    {
        this.fExamples.addAll(examples);
    }
}
