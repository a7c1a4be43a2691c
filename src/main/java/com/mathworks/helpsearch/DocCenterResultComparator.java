package com.mathworks.helpsearch;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders best first: exact title match, then prefix match, then higher popularity, then shorter
 * title, then higher score, then alphabetical. Titles are compared lower-cased.
 */
public abstract class DocCenterResultComparator<T> implements Comparator<T> {
    private final String fSearchText;
    public DocCenterResultComparator(String searchString) {
    	// Lower-cases with English rules so results do not depend on the default locale.
    	fSearchText = searchString.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public int compare(T t1, T t2) {

		String title1 = getTitle(t1).toLowerCase(Locale.ENGLISH);
		String title2 = getTitle(t2).toLowerCase(Locale.ENGLISH);

		// Title1 is exact, title2 is not
		boolean exact1 = fSearchText.equals(title1);
		boolean exact2 = fSearchText.equals(title2);
		if(exact1 != exact2){
		    return exact1 ? -1 : 1;
		}

		// Title starts with search text
		boolean start1 = title1.toLowerCase(Locale.ENGLISH).startsWith(fSearchText);
		boolean start2 = title2.toLowerCase(Locale.ENGLISH).startsWith(fSearchText);
		if(start1 != start2){
		    return start1 ? -1 : 1;
		}
		
		// See which one is more popular
		int byPopularity = compareByPopularity(t1, t2);
		if(byPopularity != 0) {
		    return byPopularity;
		}

		// Titles that are closer to the search text are more desirable				
		int byLength = title1.length() - title2.length();
		if(byLength != 0) {
		    return byLength;
		}
	
		// Uses score to guess the most relevant title that matches other factors
		int byScore = compareByScore(t1, t2);
		if(byScore != 0) {
		    return byScore;
		}
		    	
		// Just sort them alphabetically
		return title1.compareTo(title2);
    }

    /**
     * Compare two result titles by popularity ranking
     */
    private int compareByPopularity(T t1, T t2) {
        int hits1 = getPopularity(t1);
        int hits2 = getPopularity(t2);
        // Reversed subtraction, so higher popularity sorts first.
        return hits2 - hits1;
    }



    /**
     * Compare titles by score
     */
    private int compareByScore(T t1, T t2) {
        // Only the sign is returned. Returning a difference like 0.3 cast to int would give 0 and
        // lose the ordering.
        float byScore = getScore(t2) - getScore(t1);
        if(byScore > 0) {
            return 1;
        }
        else if(byScore < 0) {
            return -1;
        }
        else {
            return 0;
        }
    }

    /**
     * Get the title of an object
     * @param object The object
     * @return The title
     */
    protected abstract String getTitle(T object);

    /**
     * Get the popularity of an object
     * @param object The object
     * @return The popularity
     */
    protected abstract int getPopularity(T object);

    /**
     * Get the score of an object
     * @param object The object
     * @return The score
     */
    protected abstract float getScore(T object);
}
