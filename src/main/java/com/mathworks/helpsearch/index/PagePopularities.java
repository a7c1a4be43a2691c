/*
 * Loads per-page popularity scores from hits.txt in a resource directory. Scores are keyed by page
 * path, with a leading techdoc/ or matlab/ folder stripped. A missing file or an IOException while
 * reading gives an empty map. Each line holds a path and a hit count separated by one space; lines
 * with any other number of space-separated fields are skipped.
 */
package com.mathworks.helpsearch.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class PagePopularities {

    private static final String POPULARITIES_FILE = "hits.txt";

    private final Map<String, Integer> fPopularities;

    PagePopularities(File resourceDir) {
        fPopularities = populate(resourceDir);
    }

    private static Map<String, Integer> populate(File resourceDir) {
        try {
            File popFile = new File(resourceDir, POPULARITIES_FILE);
            return loadPopularities(popFile);
        } catch (IOException ioe) {
            return Collections.emptyMap();
        }
    }

    Map<String, Integer> getPopularities() {
        return Collections.unmodifiableMap(fPopularities);
    }

    private static Map<String, Integer> loadPopularities(File popFile) throws IOException {
        if (popFile.exists()) {
            Map<String, Integer> pops = new HashMap<String, Integer>();
            BufferedReader br = new BufferedReader(new FileReader(popFile));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(" ");
                    // If the same path appears on more than one line, the last line's score wins,
                    // since put overwrites the earlier entry.
                    String relPath = parts[0].replaceFirst("^(techdoc|matlab)/", "");
                    if (parts.length == 2) {
                        double numHits = Double.parseDouble(parts[1]);
                        pops.put(relPath, getPopularityValue(numHits));
                    }
                }
            } finally {
                br.close();
            }
            return pops;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Returns 0 below 1000 hits. Otherwise the score is 1 plus the number of times hits/1000 can
     * be halved while it is still at least 2. Examples: 1000 gives 1; 2000 gives 2; 5000 steps
     * through 5 and 2.5, stops at 1.25, and gives 3.
     */
    static int getPopularityValue(double numHits) {
        if (numHits >= 1000) {
            int pop = 1;
            for (double i = numHits / 1000; i >= 2; i = i / 2) {
                pop++;
            }
            return pop;
        } else {
            return 0;
        }
    }

}
