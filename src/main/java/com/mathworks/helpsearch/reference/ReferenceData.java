package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.SeeAlsoLink;
import com.mathworks.helpsearch.product.DocSetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for storing and transmitting data associated with a reference page.
 */
public class ReferenceData
{
	private final DocSetItem fDocSetItem;
	private final String fRelativePath;
	private final String fPurposeLine;
	private final String fDescription;
	private final List<String> fSyntaxLines;
	private final List<SeeAlsoLink> fSeeAlsoLinks;
    private final ReferenceEntity fRefEntity;

    // Unique id and index of the entity; the id is null when none was given.
    private final String fUniqueId;
    private final Integer fRefEntityIndex;

    /**
     * Builds data with no unique id and no index.
     */
    public ReferenceData(final DocSetItem docSetItem,
			final String topic,
			final String relativePath,
			final String purposeLine,
			final String description,
			final RefEntityType type,
			final List<String> syntaxLines,
			final List<SeeAlsoLink> seeAlsoLinks)
	{
		this(docSetItem, topic, relativePath, purposeLine, description, type, syntaxLines, seeAlsoLinks,
                        null, null);
	}

	public ReferenceData(final DocSetItem docSetItem,
						 final String topic,
						 final String relativePath,
						 final String purposeLine,
						 final String description,
						 final RefEntityType type,
						 List<String> syntaxLines,
						 List<SeeAlsoLink> seeAlsoLinks,
						 final String uniqueId,
						 final Integer refEntityIndex)
    {
        fDocSetItem = docSetItem;
        fRelativePath = relativePath;
        fPurposeLine = purposeLine;
        fDescription = description;
        // A null list is stored as empty. Both lists are copied, so later changes to the caller's
        // list do not show here.
        if (syntaxLines == null)
            syntaxLines = Collections.emptyList();

        fSyntaxLines = new ArrayList<String>(syntaxLines);

        if (seeAlsoLinks == null)
            seeAlsoLinks = Collections.emptyList();

        fSeeAlsoLinks = new ArrayList<SeeAlsoLink>(seeAlsoLinks);
        // Topic and type live only in the entity; getTopic and getType read them back from it.
        fRefEntity = new ReferenceEntity(type, topic);

        // An empty id is also stored as null, so callers need only test for null.
        fUniqueId = (uniqueId == null || uniqueId.isEmpty()) ? null : uniqueId;
        // The index is kept as given and may be null.
        fRefEntityIndex = refEntityIndex;
    }

    /**
	 * @return The name (java class name, function name, etc) of the entity that this reference page documents.
	 * @deprecated use getRefEntity instead
	 */
	@Deprecated
	public String getTopic()
    {
        return getRefEntity().getName();
    }

    /**
	 * @return The (short) summary description of the entity.
	 */
	public String getPurposeLine()
	{
		return fPurposeLine;
	}
	
	/**
	 * @return The long description of the entity.
	 */
	public String getDescription()
	{
		return fDescription;
	}
	
	/**
	 * @return The {@link DocSetItem} for the product that this reference page is in.
	 */
	public DocSetItem getDocSetItem()
	{
		return fDocSetItem;
	}
	
	/**
	 * @return The relative path to the reference page that this ReferenceData describes.
	 */
	public String getRelativePath()
	{
		return fRelativePath;
	}
	
	/**
	 * @return The type of the {@link ReferenceEntity} that this ReferenceData contains reference page information for.
	 * @deprecated use getRefEntity instead
	 */
    @Deprecated
    public RefEntityType getType()
    {
        return getRefEntity().getType();
    }
	
	/**
	 * @return The syntax lines of the function or method documented by the reference page.
	 */
	public List<String> getSyntaxLines()
	{
		// Read-only view over the private copy.
		return Collections.unmodifiableList(fSyntaxLines);
	}
	
	/**
	 * @return A list of SeeAlsoLink objects for see also links found in the documentation of this entity.
	 */
	public List<SeeAlsoLink> getSeeAlsoLinks()
	{
		return Collections.unmodifiableList(fSeeAlsoLinks);
	}

    /**
     * @return The entity that this reference page documents
     */
    public ReferenceEntity getRefEntity()
    {
        return fRefEntity;
    }

    public final String getUniqueId()
    {
        return fUniqueId;
    }

    public final Integer getIndex()
    {
        return fRefEntityIndex;
    }
}
