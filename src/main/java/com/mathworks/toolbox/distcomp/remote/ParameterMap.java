package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map containing values for Parameters.
 * <ul>
 *     <li>
 *         This class is <em>not</em> synchronized, you must take care of thread
 *         safety yourself.
 *     </li>
 * </ul>
 */
public final class ParameterMap implements Serializable {
    private static final long serialVersionUID = 2702891173654472137L;

    /**
     * Keys match by Parameter equality, which for ParameterImpl is key equality. A stored null
     * value still counts as present for containsKey and getOrSuggest.
     */
    private Map<Parameter<?>, Object> fMap;

    /**
     * Create an empty ParameterMap.
     */
    public ParameterMap() {
        fMap = new HashMap<Parameter<?>, Object>();
    }

    /**
     * Construct a ParameterMap based on another Map.
     * 
     * @param map the Map to copy.
     */
    private ParameterMap(final Map<Parameter<?>, Object> map) {
        // A shallow copy: the map is new, but the values are shared with the source.
        fMap = new HashMap<Parameter<?>, Object>(map);
    }

    /**
     * @return a copy of this ParameterMap.
     */
    public ParameterMap createCopy() {
        final ParameterMap copy = new ParameterMap(fMap);
        return copy;
    }

    /**
     * Create a copy of this map but retaining only parameters in the given
     * {@link ParameterSet}.
     *
     * @param allowedParameters the {@link ParameterSet} describing which entries
     * are retained in the new {@link ParameterMap}.
     * @return a copy of this map but only with parameters in the given
     * {@link ParameterSet}.
     */
    public ParameterMap createCopyRetaining(final ParameterSet allowedParameters) {
        final ParameterMap copy = new ParameterMap(fMap);
        // Iterates over a snapshot of the keys, since removing from the copy while walking its
        // live key set would throw ConcurrentModificationException.
        final Set<Parameter<?>> allParameters = new HashSet<Parameter<?>>(copy.keySet());
        for (Parameter<?> p : allParameters) {
            // Membership uses Parameter equality, so a different parameter object with the same
            // key counts as allowed.
            if (! allowedParameters.getParameters().contains(p)) copy.remove(p);
        }

        return copy;
    }

    /**
     * Checks that the parameters in this Map are all valid according to the
     * specified ParameterSet.
     * <ul>
     *     <li>
     *         A Parameter is capable of performing basic checks on its value.<br/>  
     *     </li>
     *     <li>
     *         Return means that the check was successful.<br/>
     *     </li>
     *     <li>
     *         If the check fails, the relevant exception is thrown.<br/>
     *     </li>
     * </ul>
     *
     * @param parameterSet the parameterSet to check the Parameters against.
     * @throws ParameterNotAllowedException if a parameter in the map is not
     *         defined in the parameter set.
     * @throws RequiredParameterMissingException if a required parameter is not
     *         in the map.
     * @throws InvalidValueException if a parameter was invalid.
     */
    public void checkParameters(final ParameterSet parameterSet)
            throws ParameterNotAllowedException,
                    RequiredParameterMissingException,
                    InvalidValueException {
        // Check that all the parameters are of a type that we allow in this credential.
        final Set<Parameter<?>> forbidden = new HashSet<Parameter<?>>(this.keySet());
        // forbidden holds the keys of this map that the set does not list; an empty map never
        // fails this step.
        forbidden.removeAll(parameterSet.getParameters());
        if ( ! forbidden.isEmpty()) {
            // Some parameters are forbidden -> throw.
            throw new ParameterNotAllowedException(forbidden);
        }

        // Ensure that all required parameters are present.
        final Set<Parameter<?>> required = new HashSet<Parameter<?>>();
        // A required parameter stored with a null value passes here and is rejected by checkValue
        // below.
        for (Parameter<?> parameter : parameterSet.getParameters()) {
            if (parameter.isRequired() && ! fMap.containsKey(parameter)) {
                required.add(parameter);
            }
        }
        if (! required.isEmpty()) {
            throw new RequiredParameterMissingException(required);
        }

        // Ensure that all parameters are OK.
        for (Parameter<?> parameter : fMap.keySet()) {
            // Checks run in order: disallowed, then missing, then each value. Only the first
            // failing value throws, and which one comes first follows HashMap order.
            parameter.checkValue(fMap.get(parameter));
        }
    }

    /**
     * Determine whether this ParameterMap already contains a value for the
     * provided Parameter.
     * @param parameter The Parameter whose value is being searched.
     * @return true If this Map contains a value for the Parameter.<br/>
     *         false Otherwise.
     */
    public boolean containsKey(final Parameter<?> parameter) {
        return fMap.containsKey(parameter);
    }

    /**
     * Get the value for the given Parameter.
     *
     * @param <V> The value type for the Parameter.
     * @param parameter The Parameter whose value is wanted.
     * @return the value or null if there is none.
     * 
     * @throws ClassCastException if the stored value is not an instance of the
     * parameter's value class.
     */
    public <V> V get(final Parameter<V> parameter) {
        final Object value = fMap.get(parameter);
        // A missing entry and a stored null both give null; use containsKey to tell them apart.
        return parameter.getValueClass().cast(value);
    }

    /**
     * Get the value for the given parameter or its suggested value if no value
     * is stored in this ParameterMap.
     *
     * @param <V> The value type for the Parameter.
     * @param parameter the Parameter for which a value or suggested value is wanted.
     * @return the value or the suggested value or null if there is none.
     * 
     * @throws ClassCastException if the stored value is not an instance of the
     * parameter's value class.
     */
    public <V> V getOrSuggest(final Parameter<V> parameter) {
        final Object value;
        // Tests containsKey rather than null, so an explicitly stored null overrides the
        // suggestion.
        if (fMap.containsKey(parameter)) {
            value = fMap.get(parameter);
        } else {
            final V suggestedValue = parameter.getSuggestedValue();
            value = suggestedValue;
        }
        return parameter.getValueClass().cast(value);
    }

    /**
     * @return the number of parameters stored in the ParameterMap.
     */
    public int size() {
        return fMap.size();
    }

    /**
     * @return the Set of all the keys (Parameters) in the ParameterMap.
     */
    private Set<Parameter<?>> keySet() {
        return fMap.keySet();
    }

    /**
     * Store a value for the given Parameter.
     *
     * @param <V> The value type for the Parameter.
     * @param parameter the Parameter which the value has to be bound to.
     * @param value the value for the parameter. Could be null.     
     * 
     * @throws ClassCastException if the value is not an instance of the
     * parameter's value class.
     */
    public <V> void put(final Parameter<V> parameter, final V value) {
        // Ensure that V is of the right type.
        parameter.getValueClass().cast(value);

        // Reached only if the cast above succeeded, so a failed put leaves the map unchanged. Null
        // passes the cast and is stored.
        fMap.put(parameter, value);
    }

    /**
     * Copy all items to this ParameterMap.
     * @param parameters the ParameterMap to copy.
     */
    public void putAll(final ParameterMap parameters) {
        // Entries from parameters replace those with equal keys. Values are shared, not copied,
        // and no type check runs.
        this.fMap.putAll(parameters.fMap);
    }

    @Override
    public String toString() {
        final StringBuilder retVal = new StringBuilder();

        for (Map.Entry<Parameter<?>, Object> entry : fMap.entrySet()) {
            final Parameter<?> parameter = entry.getKey();
            final Object value = entry.getValue();

            final String typeName = parameter.getValueClass().getSimpleName();
            final String type = "<" + typeName + ">";
            // Columns are padded to 20, 10 and 20 characters, and longer text is not cut. A value
            // without its own toString, such as Password, prints as the default Object text.
            retVal.append(String.format("%-20s", parameter.getIdentifier()))
                  .append(" = ")
                  .append(String.format("%-10s", type)).append(" ")
                  .append(String.format("%-20s", value))
                  .append("\n");
        }

        return retVal.toString();
    }

    /**
     * @return true if this parameter map is empty.
     */
    public boolean isEmpty() {
        return fMap.isEmpty();
    }

    /**
     * Remove the value for the given Parameter if any.
     * 
     * @param <V> The value type of the Parameter V.
     * @param parameter the Parameter whose value is to be removed.
     * @return the value removed from the map, or null if it was not present.
     * @throws ClassCastException if the removed value is not an instance of the
     * parameter's value class.
     */
    public <V> V remove(final Parameter<V> parameter) {
        final Object value = fMap.remove(parameter);
        return parameter.getValueClass().cast(value);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }

        final ParameterMap that = (ParameterMap)object;
        // Equality is by entries, so maps with equal keys and values are equal whatever their
        // insertion order.
        if (! this.fMap.equals(that.fMap)) {
            // The maps of parameters are not equivalent.
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return fMap.hashCode();
    }
}
