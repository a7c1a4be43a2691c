package com.mathworks.helpsearch.reference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator for {@code ReferenceData} objects which uses a list of other {@code ReferenceData}
 * comparators to obtain a final comparison score.
 */
public class CompoundReferenceComparator implements Comparator<ReferenceData>
{
	private final List<Comparator<ReferenceData>> fComparators;
	
	/**
	 * Constructs a new CompoundReferenceComparator using varargs.
	 * 
	 * @param comparators The comparators used for comparison
	 */
	public CompoundReferenceComparator(Comparator<ReferenceData>... comparators)
	{
		fComparators = new ArrayList<Comparator<ReferenceData>>(Arrays.asList(comparators));
	}
	
	@Override
	public int compare(ReferenceData data1, ReferenceData data2)
	{
		// Comparators are consulted in the order given and the first nonzero result decides, so
		// earlier comparators take precedence over later ones.
		for (Comparator<ReferenceData> comparator : fComparators) {
			final int comparison = comparator.compare(data1, data2);
			
			if (comparison != 0){
				return comparison;
			}
		}
		
		// Every comparator tied, or none were given, so the two are equal.
		return 0;
	}
	
}
