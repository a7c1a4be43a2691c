package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a way that a {@link Worker} array can be sorted. Note that this sorting is server-agnostic
 * and does not group any task instances by server.
 */
public enum WorkerSortStrategy
{
    /** The sort strategy that involves no sorting. */
    NO_SORT(new WorkerSorter()
    {
        // Leaves the array in the order the caller gave it.
        @Override
        public void sort(final Worker[] workers)
        {
            // Do nothing.
        }
    }),

    /** The strategy that sorts workers by CASE_INSENSITIVE_ORDER of the hostname */
    BY_HOSTNAME(new WorkerSorter()
    {
        @Override
        public void sort(final Worker[] workers)
        {
            Arrays.sort(workers, new HostnameComparator());
        }
    }),
    
    /** The strategy that sorts workers to minimize the number of machines that are used. */
    FEWEST_MACHINES(new WorkerSorter()
    {
        @Override
        public void sort(final Worker[] workers)
        {
            // The comparator counts hosts from this same array, so every worker it compares has a
            // count.
            Arrays.sort(workers, new FewestMachinesComparator(workers));
        }
    });
    
    private WorkerSorter fWorkerSorter;
    
    private WorkerSortStrategy(final WorkerSorter sorter)
    {
        fWorkerSorter = sorter;
    }

    /**
     * Sorts the provided workers with respect to this sort strategy
     */
    public void sort(final Worker[] workers)
    {
        fWorkerSorter.sort(workers);
    }
    
    /** Internal interface for implementing the sort functionality. */
    private interface WorkerSorter
    {
        void sort(final Worker[] workers);
    }

    /**
     * Sorts workers by hostname and then by name.
     */
    private static class HostnameComparator implements Comparator<Worker>, Serializable
    {
        private static final long serialVersionUID = 3248072838244724750L;

        @Override
        public int compare(final Worker worker, final Worker otherWorker)
        {
            // Host names are compared ignoring case. Equal host names fall back to the worker
            // name, so ties are ordered consistently.
            int compare = String.CASE_INSENSITIVE_ORDER.compare(getHostName(worker), getHostName(otherWorker));
            if (compare == 0) {
                compare = String.CASE_INSENSITIVE_ORDER.compare(getName(worker), getName(otherWorker));
            }
            
            return compare;
        }
    }
    
    /**
     * Sorts workers to minimize the number of hosts that they appear on. Workers are first sorted by the number of other workers
     * that appear on their hosts and then by the alphabetical ordering of their hostname and worker names
     */
    private static class FewestMachinesComparator extends HostnameComparator
    {
        private static final long serialVersionUID = -5746708936013676968L;

        private Map<String, Integer> fHostCountMap = new HashMap<String, Integer>();
        
        /**
         * Counts are keyed on the exact host-name string. Only compare workers from the array
         * passed here, because a host missing from the map has no count to unbox.
         */
        private FewestMachinesComparator(final Worker[] workers)
        {
            for (final Worker worker : workers) {
                final String hostName = getHostName(worker);
                final Integer count = fHostCountMap.get(hostName);
                fHostCountMap.put(hostName, count == null ? 1 : count + 1);
            }
        }
        
        @Override
        public int compare(final Worker worker, final Worker otherWorker)
        {
            // The operands are swapped so hosts with more workers sort first. For example, host A
            // with 3 workers comes before host B with 1, and taking workers from the front uses
            // fewer machines.
            final int compareFirst = fHostCountMap.get(getHostName(otherWorker)).compareTo(fHostCountMap.get(getHostName(worker)));
            return (compareFirst == 0) ? super.compare(worker, otherWorker) : compareFirst;
        }
    }
    
    private static String getHostName(final Worker worker)
    {
        try {
            // A null worker maps to the empty host name, so nulls sort before named hosts.
            return worker == null ? "" : worker.getHostName();
        } catch (RemoteException e) {
            assert (false);
            return null;
        }
    }

    private static String getName(final Worker worker)
    {
        try {
            return worker == null ? "" : worker.getName();
        } catch (RemoteException e) {
            assert (false);
            return null;
        }
    }
}
