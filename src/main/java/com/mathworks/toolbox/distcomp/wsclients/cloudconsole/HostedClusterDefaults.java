/*
 * Holds the default settings for a hosted cluster: the allowed cluster sizes, the default size,
 * whether a running cluster can be resized, and the termination policy. The allowed sizes are
 * always kept as a List<Integer>. The int[] constructor converts its array into that list and
 * delegates to the list constructor, and getAllowedClusterSizes converts the list back into a new
 * int[] on each call.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.TerminationPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains the default values for the hosted cluster.
 */
public class HostedClusterDefaults {

	/** 
	 * The allowed number of workers for the hosted cluster.
	 */ 
	private List<Integer> fAllowedClusterSizes;
	
	/**
	 * The default size of the hosted cluster.
	 */
	private Integer fClusterSize;
	
	/**
	 * Indicates whether it is possible to resize an already started cluster.
	 */
	private boolean fRunningClusterResizable;
	
	/**
	 * The default termination policy for the hosted cluster.
	 */
	private TerminationPolicy fTerminationPolicy;
	
	/**
	 * The assert runs only when assertions are enabled. Otherwise a null list reaches the
	 * ArrayList copy constructor, which throws NullPointerException. Copying the list means later
	 * changes to the caller's list do not alter the allowed sizes.
	 */
	public HostedClusterDefaults(List<Integer> allowedClusterSizes, Integer clusterSize,
                                 boolean runningClusterResizable, TerminationPolicy termPolicy) {
		assert allowedClusterSizes != null : "The list of allowed cluster sizes must not be null.";
		fAllowedClusterSizes     = new ArrayList<Integer>(allowedClusterSizes);
		fClusterSize             = clusterSize;
		fRunningClusterResizable = runningClusterResizable;
		fTerminationPolicy       = termPolicy;
	}
	

	public HostedClusterDefaults(int[] allowedClusterSizes, int clusterSize, boolean runningClusterResizable,
                                 TerminationPolicy termPolicy) {
		// Integer.valueOf boxes the primitive size, so a cluster built through this constructor
		// never has a null fClusterSize.
		this(convertToIntegerList(allowedClusterSizes), Integer.valueOf(clusterSize), 
		     runningClusterResizable, termPolicy);
	}
	
	public int[] getAllowedClusterSizes() {
		return convertToIntArray(fAllowedClusterSizes);
	}
	
	/**
	 * fClusterSize is auto-unboxed here, so this throws NullPointerException if the list
	 * constructor was given a null clusterSize.
	 */
	public int getClusterSize() {
		return fClusterSize;
	}
	
	public boolean isRunningClusterResizable() {
		return fRunningClusterResizable;
	}
	
	public TerminationPolicy getTerminationPolicy() {
		return fTerminationPolicy;
	}
	
	/**
	 * Unboxes each element into a new array, for example the list [2, 4, 8] gives the int[] {2, 4,
	 * 8}. A null element in the list throws NullPointerException.
	 */
	private static int[] convertToIntArray(List<Integer> integerList) {
	    assert integerList != null : "The list of integers must not be null";
	    int[] result = new int[integerList.size()];
	    for (int i = 0; i < result.length; ++i) {
	        result[i] = integerList.get(i);
	    }
	    return result;
	}
	
	/**
	 * Autoboxes each int in order, for example {2, 4, 8} gives the list [2, 4, 8]. An empty array
	 * gives an empty list.
	 */
	private static List<Integer> convertToIntegerList(int[] intArray) {
	    assert intArray != null : "The int array must not be null";
	    List<Integer> result = new ArrayList<Integer>(intArray.length);
	    for (int element : intArray) {
	        result.add(element);
	    }
	    return result;
	}


	@Override
	public String toString() {
		// Arrays.toString formats the converted sizes as, for example, [2, 4, 8].
		return "HostedClusterDefaults{" +
				"fAllowedClusterSizes=" + Arrays.toString(convertToIntArray(fAllowedClusterSizes)) +
				", fClusterSize=" + fClusterSize +
				", fRunningClusterResizable=" + fRunningClusterResizable +
				", fTerminationPolicy=" + fTerminationPolicy +
				'}';
	}
}
