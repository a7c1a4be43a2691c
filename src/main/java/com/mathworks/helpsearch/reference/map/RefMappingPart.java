package com.mathworks.helpsearch.reference.map;

/** Represents an item which must be resolvable in a {@link ReferenceMapping}. It can be either a literal string or a reference to a wildcard in the source pattern. */
class RefMappingPart implements Comparable<RefMappingPart> {
    /**
     * fWildcardPosition is -1 for a literal, and fLiteralValue is null for a wildcard. The other
     * methods rely on that null to tell the two kinds apart.
     */
    private final int fWildcardPosition;
    private final String fLiteralValue;
    
    /**
     * A wildcard part stores an index into the split source path.
     */
    RefMappingPart(int wildcardPosition) {
        this.fWildcardPosition = wildcardPosition;
        this.fLiteralValue = null;
    }
    
    RefMappingPart(String literalValue) {
        this.fLiteralValue = literalValue;
        this.fWildcardPosition = -1;
    }
    
    /** Obtain the value of this part.
     * If it is a literal value, it is simply returned.
     * If it resolves to a wildcard, the respective path part is returned.
     * 
     * @param srcPathParts the already split parts of the source pattern for this mapping
     * @return the value of this part
     * */
    String getPartValue(String[] srcPathParts) {
        // If source "[c].plot" maps to destination "[c]", this part holds position 0, so path
        // "axes.plot" yields "axes".
        if (fWildcardPosition >= 0) {
            return srcPathParts[fWildcardPosition];
        } else {
            return fLiteralValue;
        }
    }

    @Override
    public int compareTo(RefMappingPart o) {
        // Two wildcards sort by descending position, so [2] comes before [0]. Against a literal
        // the result is -1 - position, which is negative, so wildcards sort before literals.
        if (fLiteralValue == null) {
            return o.fWildcardPosition - fWildcardPosition;
        } else if (o.fLiteralValue == null) {
            // wildcard before string
            return 1;
        } else {
            return fLiteralValue.compareTo(o.fLiteralValue);
        }
    }
    
    @Override
    public int hashCode() {
        return fLiteralValue != null
                ? fLiteralValue.hashCode()
                : fWildcardPosition;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof RefMappingPart) {
            RefMappingPart other = (RefMappingPart) obj;
            // Only wildcard positions are compared here, because both literals are null.
            if (fLiteralValue == null) {
                return fWildcardPosition == other.fWildcardPosition
                        && other.fLiteralValue == null;
            } else {
                return fLiteralValue.equals(other.fLiteralValue)
                        && fWildcardPosition == other.fWildcardPosition;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return fLiteralValue == null ? "[" + fWildcardPosition + "]" : fLiteralValue;
    }
}
