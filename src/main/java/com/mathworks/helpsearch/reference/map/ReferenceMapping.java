package com.mathworks.helpsearch.reference.map;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A mapping of a source pattern to a reference entity.
 * The pattern is represented by a list of {@link RefMappingPart}s, to which some instructions for string concatenation must be applied. */
class ReferenceMapping implements Comparable<ReferenceMapping> {
    /**
     * Listed types sort before all others, in ascending value: METHOD, PROPERTY, FUNCTION, CLASS.
     * Unlisted types follow in enum order.
     */
    private static final Map<RefEntityType, Integer> OVERRIDDEN_TYPE_PRIORITIES = new EnumMap<RefEntityType, Integer>(RefEntityType.class);

    static {
        OVERRIDDEN_TYPE_PRIORITIES.put(RefEntityType.METHOD, 0);
        OVERRIDDEN_TYPE_PRIORITIES.put(RefEntityType.PROPERTY, 1);
        OVERRIDDEN_TYPE_PRIORITIES.put(RefEntityType.FUNCTION, 2);
        OVERRIDDEN_TYPE_PRIORITIES.put(RefEntityType.CLASS, 3);
    }

    private final List<RefMappingPart> fDestinationParts;
    private final RefEntityType fDestType;
    private final DocSetItem fDestDocSetItem;

    ReferenceMapping(String srcPattern, String destPattern, RefEntityType destType, DocSetItem destDocSetItem) {
        // Maps each wildcard's text to its source position; "[c].[m]" gives {[c]=0, [m]=1}. A
        // repeated wildcard name keeps its last position.
        Map<String, Integer> srcWildcards = resolveSrcWildcards(srcPattern);

        List<RefMappingPart> mappingParts;
        // Without source wildcards every destination part is literal, even a bracketed one.
        if (srcWildcards.isEmpty()) {
            mappingParts = createSimpleMapping(destPattern);
        } else {
            mappingParts = resolveDestWildcards(srcWildcards, destPattern);
        }
        
        this.fDestinationParts = mappingParts;
        this.fDestType = destType;
        this.fDestDocSetItem = destDocSetItem;
    }

    /* first extract the wildcards from the source */
    private static Map<String, Integer> resolveSrcWildcards(String srcPattern) {
        Map<String, Integer> wildcards = new HashMap<String, Integer>();
        String[] srcPatternParts = srcPattern.split("\\.");

        for (int i = 0; i < srcPatternParts.length; i++) {
            String part = srcPatternParts[i];
            if (isWildcardPart(part)) {
                wildcards.put(part, i);
            }
        }
        return wildcards;
    }

    /* now align the source with the destination and resolve any wildcard references to source path positions */
    private static List<RefMappingPart> resolveDestWildcards(Map<String, Integer> srcWildcards, String destPattern) {
        String[] destPartStrings = destPattern.split("\\.");
        List<RefMappingPart> destParts = new ArrayList<RefMappingPart>(destPartStrings.length);

        for (String destPart : destPartStrings) {
            if (isWildcardPart(destPart)) {
                /* resolve the integer */
                destParts.add(new RefMappingPart(srcWildcards.get(destPart).intValue()));
            } else {
                destParts.add(new RefMappingPart(destPart));
            }
        }

        return destParts;
    }

    private static List<RefMappingPart> createSimpleMapping(String destPattern) {
        String[] destPartStrings = destPattern.split("\\.");
        List<RefMappingPart> destParts = new ArrayList<RefMappingPart>(destPartStrings.length);

        for (String destPart : destPartStrings) {
            destParts.add(new RefMappingPart(destPart));
        }

        return destParts;
    }

    private static boolean isWildcardPart(String part) {
        return part.startsWith("[") && part.endsWith("]");
    }

    /** Map a source pattern entity to the destination entity of this mapping.
     * */
    ReferenceEntityMappingResult mapSourceEntity(String[] pathParts) {
        // With source "[c].[m]", destination "[c].methods.[m]" and path "graph.add", the parts
        // give ".graph.methods.add". The leading dot is then removed, leaving "graph.methods.add".
        StringBuilder entityName = new StringBuilder();
        
        for (RefMappingPart part : fDestinationParts) {
            entityName.append('.').append(part.getPartValue(pathParts));
        }
        
        ReferenceEntity entity = new ReferenceEntity(fDestType, entityName.substring(1));

        return new ReferenceEntityMappingResult(entity, fDestDocSetItem);
    }

    /** Compares this mapping with another mapping.
     * Mapping comparison is done by destination type first.
     * If several mappings have an entity of the same type, mappings with longer path lengths precede shorter ones.
     * If mappings have the same length, they are compared path element by path element, beginning with the last.
     * If no difference can be found this way, the mappings are equal. */
    @Override
    public int compareTo(ReferenceMapping o) {
        // Ordering is by type priority first, then more parts before fewer, then part by part from
        // the last. The doc set item is ignored, so two mappings differing only in product compare
        // as 0.
        if (fDestType != o.fDestType) {
            return compareByType(fDestType, o.fDestType);
        } else {
            /* entities have the same type */
            int numParts = fDestinationParts.size();
            int otherNumParts = o.fDestinationParts.size();
            if (numParts != otherNumParts) {
                // Three parts against two returns -1, so the longer mapping sorts first.
                return otherNumParts - numParts;
            } else {
                /* compare by entity */
                for (int i = fDestinationParts.size() - 1; i >= 0; i--) {
                    RefMappingPart thisPart = fDestinationParts.get(i);
                    RefMappingPart otherPart = o.fDestinationParts.get(i);
                    if (!thisPart.equals(otherPart)) {
                        return thisPart.compareTo(otherPart);
                    }
                }
            }
        }
        
        return 0;
    }

    private static int compareByType(RefEntityType type1, RefEntityType type2) {
        /* always prefer methods */
        if (OVERRIDDEN_TYPE_PRIORITIES.containsKey(type1)) {
            if (OVERRIDDEN_TYPE_PRIORITIES.containsKey(type2)) {
                // METHOD against CLASS compares 0 with 3, which is negative, so methods come
                // first.
                return OVERRIDDEN_TYPE_PRIORITIES.get(type1).compareTo(OVERRIDDEN_TYPE_PRIORITIES.get(type2));
            } else {
                return -1; // prefer custom priority types
            }
        } else if (OVERRIDDEN_TYPE_PRIORITIES.containsKey(type2)) {
            return 1; // prefer custom priority types
        } else {
            return type1.compareTo(type2);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals. Like compareTo, it leaves out the doc set item.
        return fDestinationParts.hashCode() + fDestType.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof ReferenceMapping) {
            ReferenceMapping other = (ReferenceMapping) obj;
            return this.fDestType == other.fDestType && fDestinationParts.equals(other.fDestinationParts);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (RefMappingPart part : fDestinationParts) {
            sb.append('.').append(part.toString());
        }
        return "Source pattern mapped to "
                + sb.substring(1)
                + " (" + fDestType + ")";
    }
}
