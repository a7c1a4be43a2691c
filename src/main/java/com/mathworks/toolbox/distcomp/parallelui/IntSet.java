package com.mathworks.toolbox.distcomp.parallelui;

import java.text.ParseException;
import java.util.Iterator;

/**
 * Represents a set of integers.
 */
public class IntSet implements Iterable<Integer> {

    // Set membership is represented internally as a sorted list of disjoint sub-ranges.  Each
    // sub-range normally starts at least 2 above the upper limit of the previous sub-range
    // (otherwise the two sub-ranges would be merged into one).
    // The set {79,81,82,83,84,93,94} would be represented by 3 sub-ranges: {79,79}, {81,84},
    // and {93,94}.  This class stores the limits of each range: {79,79,81,84,93,94}.
    //
    // If a member is added that extends the range of an existing sub-range, the range is simply adjusted.
    // If the member goes in between two other sub-ranges, a new pair of entries in the list must
    // be allocated, which may require copying the entire list to a larger one.  To reduce the number
    // of copies, this class allocates a few extra entries each time it allocates a new list.  Similarly,
    // removing a member at either end of a sub-range only contracts that range, but removing a member
    // in the middle of a range adds a sub-range and may cause the list to be copied to a larger one.

    private int[] fMemberRanges;
    /**
     * Only the first 2*fRangeCount entries of fMemberRanges are in use; entries past that are
     * spare capacity and are never read.
     */
    private int fRangeCount;
    /**
     * Cached cardinality that every mutation keeps in step with the ranges, so size() and
     * isEmpty() need no scan.
     */
    private int fMemberCount;

    /**
     * Counts array entries, not sub-ranges: each growth adds room for at least 5 more sub-ranges.
     */
    private final static int CAPACITY_INCREMENT = 10;

    /**
     * The empty set leaves fMemberRanges null; add() and ensureCapacity() both treat null as "no
     * ranges".
     */
    public IntSet() {}

    public IntSet(int member) {
        fMemberRanges = new int[2];
        fMemberRanges[0] = fMemberRanges[1] = member;
        fRangeCount = 1;
        fMemberCount = 1;
    }

    /**
     * No check that min <= max. For example, IntSet(3, 7) stores {3,7} with a count of 5.
     */
    public IntSet(int min, int max) {
        fMemberRanges = new int[2];
        fMemberRanges[0] = min;
        fMemberRanges[1] = max;
        fRangeCount = 1;
        fMemberCount = max-min+1;
    }

    /**
     * Input may be unsorted or repeated because add() keeps order and ignores duplicates. For
     * example, {5,3,4,5} ends as the single range {3,5} with size 3.
     */
    public IntSet(int[] members) {
        for (int i=0; i < members.length; ++i) {
            add(members[i]);
        }
    }

    public IntSet(IntSet members) {
        // Copy the internal range array directly instead of re-adding each element.
        if (members.fMemberRanges != null) {
            // The copy is sized to the used entries only, so spare capacity is dropped. A source
            // with a null array leaves this copy null too.
            fMemberRanges = new int[2 * members.fRangeCount];
            System.arraycopy(members.fMemberRanges, 0, fMemberRanges, 0, fMemberRanges.length);
        }
        fRangeCount = members.fRangeCount;
        fMemberCount = members.fMemberCount;
    }

    /**
     * Creates a set from a string whose syntax is a comma-delimited, monotonically increasing
     * sequence of one or more integers and/or ranges.  A sub-range is expressed as the first
     * number in the sub-range, a colon or dash, and the last number in the sub-range.
     * For example, 10-18,21,23,27-30.
     *
     * @param members a string representing a set of integers, as described above
     * @throws ParseException if the string is illegally formatted
     */
    public IntSet(String members) throws ParseException {
        int value = 0;          // accumulated set element value
        int digitCount = 0;     // number of digits in element's decimal representation
        boolean inRange = false;
        for (int i=0, sign=1, index=0; i < members.length(); ++i) {
            char c = members.charAt(i);
            boolean isDigit = Character.isDigit(c);
            if (isDigit) {
                value = (10 * value) + Character.digit(c, 10);
                ++digitCount;
            }
            // Separators end the current number, and so does the last character, so no trailing
            // comma is needed. Any other non-digit throws, with its position as the error offset.
            if ((c != ' ') && (c != ',') && (c != ':') && (c != '-') && (i != (members.length()-1))) {
                if (!isDigit) {
                    throw new ParseException(members, i);
                }
            } else {
                if (digitCount > 0) {
                    if (!inRange) {
                        // Find whether the last sub-range can be extended.
                        if ((index > 0) && (value == fMemberRanges[index-1]+1)) {
                            // Extend the last sub-range.
                            fMemberRanges[index-1] = value*sign;
                            ++fMemberCount;
                        } else {
                            // Make a new sub-range.
                            ensureCapacity(index/2+1);
                            // For example, "10-18,21": 10 is stored here at '-', 18 closes the
                            // range at ',' (count 9), and 21 is flushed at the last character as a
                            // singleton (count 10).
                            fMemberRanges[index++] = value*sign; // lower limit of new sub-range
                            if ((c == ':') || (c == '-')) {
                                // Save the lower limit of a new sub-range having an unknown upper limit.
                                inRange = true;
                            } else {
                                // Set both the lower and upper limits of a new sub-range of cardinality 1.
                                fMemberRanges[index++] = value*sign;
                                ++fMemberCount;
                            }
                        }
                    } else {
                        // The upper limit of a range is the signed accumulated value.
                        fMemberCount += (value*sign-fMemberRanges[index-1]+1);
                        // For example, 10 then 18 adds 18-10+1 = 9 members.
                        fMemberRanges[index++] = value*sign;
                        inRange = false;
                    }
                    value = 0;
                    digitCount = 0;
                    sign = 1;
                } else if (c == '-') {
                    // A '-' with no pending digits is read as the sign of the next number, not as
                    // a range separator.
                    sign = -1;
                }
            }
            // While a range is still open, index is odd, so integer division leaves that
            // half-built pair out of the count.
            fRangeCount = index/2;
        }
    }

    /**
     * Adds the specified element to the set.
     *
     * @param member element to be added to this set
     */
    public void add(int member) {
        if (fMemberRanges == null) { // handle empty set as special case of non-empty range
            fMemberRanges = new int[2];
            fMemberRanges[0] = fMemberRanges[1] = member;
            fRangeCount = 1;
            fMemberCount = 1;
        } else {
            boolean found = false;
            // Ranges are scanned in ascending order, so the first branch that matches decides
            // where the member goes.
            for (int i=0; (i < 2*fRangeCount) && !found; i+=2) {
                // No merge with the previous range is needed here: a previous range ending at
                // member-1 would already have matched the "after" branch.
                if (member == fMemberRanges[i]-1) {
                    fMemberRanges[i] -= 1; // put in front of existing range
                    ++fMemberCount;
                    found = true;
                } else if (member < fMemberRanges[i]) {
                    // Insert new range in middle of existing ranges.
                    ensureCapacity(fRangeCount+1);
                    // Shifts every used entry from i upward two slots to the right. Capacity was
                    // ensured first, so j+2 stays in bounds.
                    for (int j=2*fRangeCount-1; j >= i; --j) {
                        fMemberRanges[j+2] = fMemberRanges[j];
                    }
                    fMemberRanges[i+1] = fMemberRanges[i] = member; // insert singleton range
                    ++fRangeCount;
                    ++fMemberCount;
                    found = true;
                } else if (member == fMemberRanges[i+1]+1) {
                    fMemberRanges[i+1] += 1; // put after existing range
                    ++fMemberCount;
                    found = true;
                    // This new member may "fill in" the gap between two neighboring ranges.
                    if (((i+2) < 2*fRangeCount) && (member == fMemberRanges[i+2]-1)) {
                        fMemberRanges[i+1] = fMemberRanges[i+3]; // bridge the gap
                        --fRangeCount; // contract the list of sub-ranges
                        // Slides the pairs after the merged one left by two to close the hole.
                        for (int j=i+2; j < 2*fRangeCount; ++j) {
                            fMemberRanges[j] = fMemberRanges[j+2];
                        }
                    }
                } else if (member <= fMemberRanges[i+1]) {
                    found = true; // no need to insert b/c member already exists
                }
            }
            // The member is above every upper limit + 1, so it starts a new last range.
            if (!found) {
                // Add new range at end of existing ranges.
                ensureCapacity(fRangeCount+1);
                int index = 2*fRangeCount;
                fMemberRanges[index+1] = fMemberRanges[index] = member;
                ++fRangeCount;
                ++fMemberCount;
            }
        }
    }

    /**
     * Adds all of the members of the specified set to this set.
     *
     * @param members set whose elements are to be added to this set
     */
    public void addAll(IntSet members) {
        for (int i=0; i < 2*members.fRangeCount; i+=2) {
            // Adds one member at a time, so the cost grows with the argument's size, not its range
            // count.
            for (int member=members.fMemberRanges[i]; member <= members.fMemberRanges[i+1]; ++member) {
                add(member);
            }
        }
    }

    /**
     * Removes all of the elements from this set.
     * The set will be empty after this call returns.
     */
    public void clear() {
        // The array is kept as capacity. With fRangeCount at 0, its old entries are never read
        // again.
        fRangeCount = 0;
        fMemberCount = 0;
    }

    /**
     * Returns whether the specified element is a member of this set.
     *
     * @return true if the specified element is an element of this set, false otherwise
     */
    public boolean contains(int member) {
        // Search for member in list of sub-ranges.
        boolean found = false;
        // Stops at the first range starting above member, because ranges are sorted and no later
        // one can hold it.
        for (int i=0; (i < 2*fRangeCount) && (member >= fMemberRanges[i]); i+=2) {
            if (member <= fMemberRanges[i+1]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns whether this set contains all of the elements in the specified set.
     *
     * @param members elements to be checked for containment in this set
     * @return true if this set contains all of the elements in the specified set, false otherwise
     */
    public boolean containsAll(IntSet members) {
        // An empty argument returns true.
        for (int i=0; i < 2*members.fRangeCount; i+=2) {
            for (int j=members.fMemberRanges[i]; j <= members.fMemberRanges[i+1]; ++j) {
                if (!contains(j)) return false;
            }
        }
        return true;
    }

    /**
     * Returns whether this set contains at least one element that is a member of the specified set.
     *
     * @param members elements to be checked for containment in this set
     * @return true if this set contains at least one member of the specified set, false otherwise
     */
    public boolean containsAny(IntSet members) {
        // An empty argument returns false.
        for (int i=0; i < 2*members.fRangeCount; i+=2) {
            for (int j=members.fMemberRanges[i]; j <= members.fMemberRanges[i+1]; ++j) {
                if (contains(j)) return true;
            }
        }
        return false;
    }

    /**
     * Compares the specified object with this set for equality.
     * Returns true if and only if the specified object is also an
     * IntSet and both IntSets have the same sub-ranges.
     *
     * @param intSet the object to be compared for equality with this set
     * @return true if the specified object is equal to this set
     */
    public boolean equals(Object intSet) {
        if (!(intSet instanceof IntSet)) return false;
        IntSet rhs = (IntSet) intSet;
        // Only the used prefix is compared, so two sets with different spare capacity can still be
        // equal.
        if ((fRangeCount != rhs.fRangeCount) || (fMemberCount != rhs.fMemberCount)) return false;
        for (int i=0; i < 2*fRangeCount; ++i) {
            if (fMemberRanges[i] != rhs.fMemberRanges[i]) return false;
        }
        return true;
    }

    /**
     * Returns the hash code value for this set, computed from the limits of its sub-ranges.
     *
     * @return the hash code value for this set
     */
    public int hashCode() {
        int hash = 23;
        for (int i=0; i < (2*fRangeCount); ++i) {
            // For example, {3,5}: 23*37+3 = 854, then 854*37+5 = 31603. Overflow wraps silently.
            hash = (37 * hash) + fMemberRanges[i];
        }
        return hash;
    }

    /**
     * Returns an iterator over the elements in this set.
     * Note that the elements are returned in ascending order.
     *
     * @return an Iterator over the elements in this set
     */
    public IntSetIterator iterator() {
        return new IntSetIterator();
    }

    /**
     * Returns the minimum value in the set.
     *
     * @return the minimum value in the set
     */
    public int first() {
        // Precondition: the set is non-empty. The chooser checks isEmpty() before calling this.
        return fMemberRanges[0];
    }

    /**
     * Returns the maximum value in the set.
     *
     * @return the maximum value in the set
     */
    public int last() {
        return fMemberRanges[2*fRangeCount-1];
    }

    /**
     * Returns whether this set contains no elements.
     *
     * @return true if this set contains no elements, false otherwise
     */
    public boolean isEmpty() {
        return (fMemberCount == 0);
    }

    /**
     * Removes the specified element from this set if it is present.
     *
     * @param member object to be removed from this set, if present
     */
    public void remove(int member) {
        for (int i=0; (i < 2*fRangeCount) && (member >= fMemberRanges[i]); i+=2) {
            if (member <= fMemberRanges[i+1]) {
                // The offset is measured from the range's lower limit. For example, 12 in {10,14}
                // gives offset 2.
                removeImpl(i, member-fMemberRanges[i]);
            }
        }
    }

    /**
     * Removes from this set all of its elements that are contained in the specified set.
     *
     * @param members elements to be removed from this set
     */
    public void removeAll(IntSet members) {
        for (int i=0; i < 2*members.fRangeCount; i+=2) {
            for (int j=members.fMemberRanges[i]; j <= members.fMemberRanges[i+1]; ++j) {
                remove(j);
            }
        }
    }

    /**
     * Retains only the elements in this set that are contained in the specified set.
     * In other words, removes from this set all of its elements that are not contained in the specified set.
     *
     * @param members elements to be retained in this set
     */
    public void retainAll(IntSet members) {
        // Removal goes through the iterator so its cursor is adjusted. Editing the ranges directly
        // while scanning would skip members.
        IntSetIterator iter = new IntSetIterator();
        while (iter.hasNext()) {
            if (!members.contains(iter.nextInt())) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the number of elements in this set.
     *
     * @return the number of elements in this set
     */
    public int size() {
        return fMemberCount;
    }

    /**
     * Returns an array containing all of the elements in this set.
     * Returned elements are in ascending order.
     *
     * @return an array containing all of the elements in this set
     */
    public int[] toArray() {
        return toArray(new int[fMemberCount]);
    }

    /**
     * Fills the specified array with the elements of this set, in ascending order,
     * up to the length of the array.
     *
     * @param arrayOfMembers array into which the elements are placed
     * @return the specified array
     */
    public int[] toArray(int[] arrayOfMembers) {
        int i = 0;
        // A shorter array receives only the lowest members. A longer array keeps its tail
        // unchanged.
        for (int j=0; (j < 2*fRangeCount) && (i < arrayOfMembers.length); j+=2) {
            for (int k=fMemberRanges[j]; (k <= fMemberRanges[j+1]) && (i < arrayOfMembers.length); ++k,++i) {
                arrayOfMembers[i] = k;
            }
        }
        return arrayOfMembers;
    }

    /**
     * Fills the specified array with String objects representing the elements of this set,
     * in ascending order, up to the length of the array.
     *
     * @param arrayOfStrings array into which the elements are placed
     * @return the specified array
     */
    public Object[] toArray(Object[] arrayOfStrings) {
        int i = 0;
        for (int j=0; (j < 2*fRangeCount) && (i < arrayOfStrings.length); j+=2) {
            for (int k=fMemberRanges[j]; (k <= fMemberRanges[j+1]) && (i < arrayOfStrings.length); ++k,++i) {
                arrayOfStrings[i] = new String(Integer.toString(k));
            }
        }
        return arrayOfStrings;
    }

    /**
     * Returns a string representing the elements of this set.
     * The string is empty if the set is empty.  Otherwise an elision is used to represent each sub-range:
     * the lower and upper limits of each sub-range are written with a colon between them.  If a sub-range
     * contains only one element, it is written once.  Sub-ranges are separated by a comma and written in
     * ascending order.
     *
     * @return a string representing the elements of this set
     */
    public String toString() {
        if (size() == 0) return "";
        StringBuffer str = new StringBuffer(4*fRangeCount); // arbitrary initial buffer size
        for (int i=0; i < 2*fRangeCount; i+=2) {
            if (str.length() > 0) str.append(",");
            str.append(fMemberRanges[i]);
            // For example, ranges {79,79},{81,84} are written as "79,81:84".
            if (fMemberRanges[i] < fMemberRanges[i+1]) {
                str.append(':');
                str.append(fMemberRanges[i+1]);
            }
        }
        return str.toString();
    }


    /**
     * An iterator over the elements in this set.
     */
    public class IntSetIterator implements Iterator<Integer> {
        /**
         * iRangeIndex is the even array index of the current range's lower limit. iMemberOffset is
         * the offset of the next value to return within that range.
         */
        int iRangeIndex;
        int iMemberOffset;

        private IntSetIterator() {}

        /**
         * Returns whether there are more elements.
         *
         * @return true if this iterator has more elements
         */
        public boolean hasNext() {
            // Reads fRangeCount live, so removals made through this iterator are reflected.
            return (iRangeIndex < 2*fRangeCount);
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element as an Integer
         */
        public Integer next() {
            return new Integer(nextInt());
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element as an integer
         */
        public int nextInt() {
            int value = fMemberRanges[iRangeIndex] + iMemberOffset;
            // After a range's upper limit is returned, the cursor moves to the next pair at offset
            // 0.
            if (value < fMemberRanges[iRangeIndex+1]) {
                ++iMemberOffset;
            } else {
                iRangeIndex += 2;
                iMemberOffset = 0;
            }
            return value;
        }

        /**
         * Removes from the underlying set the last element returned by the iterator.
         * Note that this method can be called only once per call to nextInt(), next().
         */
        public void remove() {
            int rangeIndex;
            int memberOffset;
            // An offset of 0 means the last value returned was the upper limit of the previous
            // pair. Calling this before any nextInt() would index -2.
            if (iMemberOffset == 0) {
                rangeIndex = iRangeIndex-2;
                // For example, after 14 from {10,14} is returned, the offset is 14-10 = 4.
                memberOffset = fMemberRanges[rangeIndex+1] - fMemberRanges[rangeIndex]; // last member in previous range
            } else {
                rangeIndex = iRangeIndex;
                memberOffset = iMemberOffset-1; // prev member in same range
            }
            if (fMemberRanges[rangeIndex] == fMemberRanges[rangeIndex+1]) {
                // Removing a single-member range shifts the next range into its place,
                // so the iterator must point at the removed range's index.
                iRangeIndex = rangeIndex;
            } else if (memberOffset == 0) {
                // Removing the first member of a range that can contract requires resetting the range offset
                // but not the range index b/c the first member of the next range is already being pointed at.
                iMemberOffset = 0;
            } else {
                // Removing a member in the middle of a range splits it, so the iterator must move on to the
                // new second range; removing the last member of the previous range needs no change.
                if (iRangeIndex == rangeIndex) {
                    iRangeIndex += 2;
                    iMemberOffset = 0;
                }
            }
            // The cursor is adjusted first because those decisions read the range limits before
            // removeImpl changes them.
            removeImpl(rangeIndex, memberOffset);
        }
    }

    /**
     * sizeNeeded counts sub-ranges, so it needs twice that many array entries.
     */
    private void ensureCapacity(int sizeNeeded) {
        int ranges = (fMemberRanges == null) ? 0 : fMemberRanges.length;
        if (2*sizeNeeded > ranges) {
            // For example, a 2-entry array that needs 2 ranges grows to max(4, 2+10) = 12 entries.
            int[] newMemberRanges = new int[Math.max(2*sizeNeeded, ranges+CAPACITY_INCREMENT)];
            // Only the used entries are copied. Spare entries have no meaning.
            if (fMemberRanges != null) System.arraycopy(fMemberRanges, 0, newMemberRanges, 0, 2*fRangeCount);
            fMemberRanges = newMemberRanges;
        }
    }

    /**
     * Preconditions: rangeIndex is an even index of a used pair, and memberOffset lies within
     * 0..upper-lower of that pair.
     */
    private void removeImpl(int rangeIndex, int memberOffset) {
        // A singleton range disappears, and the later pairs slide left by two.
        if (fMemberRanges[rangeIndex] == fMemberRanges[rangeIndex+1]) {
            for (int i=rangeIndex; i < 2*fRangeCount-2; ++i) {
                fMemberRanges[i] = fMemberRanges[i+2];
            }
            --fRangeCount;
            --fMemberCount;
        } else if (memberOffset == 0) {
            // Removing the first member raises the lower limit.
            ++fMemberRanges[rangeIndex];
            --fMemberCount;
        } else if (fMemberRanges[rangeIndex]+memberOffset == fMemberRanges[rangeIndex+1]) {
            // Removing the last member lowers the upper limit.
            --fMemberRanges[rangeIndex+1];
            --fMemberCount;
        } else {
            // Removing a member in the middle of a sub-range splits it in two, which requires
            // shifting the following elements of the fMemberRanges array by 2 places.
            int limit = fMemberRanges[rangeIndex] + memberOffset; // value to be removed is the limit of two new ranges
            // For example, removing 12 from {10,14} gives {10,11},{13,14}.
            ensureCapacity(fRangeCount+1);
            // The loop also moves the old upper limit from rangeIndex+1 to rangeIndex+3, where it
            // becomes the upper limit of the second new range.
            for (int i=2*fRangeCount-1; i > rangeIndex; --i) {
                fMemberRanges[i+2] = fMemberRanges[i];
            }
            fMemberRanges[rangeIndex+1] = limit-1; // upper limit of first new range
            fMemberRanges[rangeIndex+2] = limit+1; // lower limit of second new range
            ++fRangeCount;
            --fMemberCount;
        }
    }
}
