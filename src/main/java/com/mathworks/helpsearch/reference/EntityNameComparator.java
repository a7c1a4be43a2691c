package com.mathworks.helpsearch.reference;

import java.util.Comparator;

/**
 * Comparator designed to sort an entity whose name matches the search phrase (ignoring case) higher.
 */
public class EntityNameComparator implements Comparator<ReferenceData>
{
	private final String fSearchedEntityName;
	
	/**
	 * Constructs a new EntityNameComparator.
	 * @param searchedEntityName The name being searched, e.g. "x", "my_function"
	 */
	public EntityNameComparator(String searchedEntityName)
	{
		fSearchedEntityName = searchedEntityName;
	}
	
	@Override
	public int compare(ReferenceData data1, ReferenceData data2)
	{
		// An exact case-insensitive name match sorts first (-1); both or neither matching is a
		// tie. A null search name matches nothing, so every pair ties. Neither topic may be null.
		final String entityName1 = data1.getTopic();
		final String entityName2 = data2.getTopic();

		// CASE 1: One entity matches searched entity, but the other doesn't:
		if (entityName1.equalsIgnoreCase(fSearchedEntityName)) {
			// data1 matches the searched entity; tie only if data2 matches too
	        return entityName2.equalsIgnoreCase(fSearchedEntityName) ? 0 : -1;
		}
		else if (entityName2.equalsIgnoreCase(fSearchedEntityName)) {
			// data2 matches the searched entity; data1 does not
			return entityName1.equalsIgnoreCase(fSearchedEntityName) ? 0 : 1;
		}
		
		// CASE 2: Neither matches the searched entity, so tie
		return 0;
	}

}
