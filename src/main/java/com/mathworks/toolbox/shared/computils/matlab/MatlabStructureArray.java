/*
 * Reads a MATLAB structure array passed as a two-element Object array: field names at index 0 and
 * the element rows at index 1. Each row is an Object[] whose values follow the order of the names.
 * get follows a chain of field names, wrapping each intermediate value as another structure array
 * of the same shape.
 */
package com.mathworks.toolbox.shared.computils.matlab;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MatlabStructureArray
{
  private final Object[] fValues;

  private final Map<String, Integer> fFieldIndices;

  public MatlabStructureArray(final Object structure)
  {
    final Object[] parts = (Object[]) structure;
    final String[] fieldNames = (String[]) parts[0];

    fValues = (Object[]) parts[1];
    fFieldIndices = new ConcurrentHashMap<String, Integer>();
    for (int i = 0; i < fieldNames.length; i++)
    {
      fFieldIndices.put(fieldNames[i], i);
    }
  }

  /**
   * Example: get(2, "a", "b") reads field a of element 2, wraps that value, then returns field b
   * of its element 0. An unknown field name throws NullPointerException when the missing map value
   * is unboxed.
   */
  public <T> T get(final int index, final String fieldName, final String... remainingFieldNames)
  {
    int fieldIndex = index;
    final Deque<String> fieldNames = new LinkedList<String>(Arrays.asList(remainingFieldNames));
    fieldNames.addFirst(fieldName);
    // The last name is removed so the loop only descends through the intermediate levels.
    final String lastFieldName = fieldNames.removeLast();

    MatlabStructureArray structureArray = this;
    for (final String name : fieldNames)
    {
      final Object structure = structureArray.get(fieldIndex, name);
      structureArray = new MatlabStructureArray(structure);
      // Every nested level is read at element 0; only the outermost level uses the caller's index.
      fieldIndex = 0;
    }

    return structureArray.get(fieldIndex, lastFieldName);
  }

  @SuppressWarnings("unchecked")
  private <T> T get(final int index, final String fieldName)
  {
    return (T) ((Object[]) fValues[index])[fFieldIndices.get(fieldName)];
  }
}
