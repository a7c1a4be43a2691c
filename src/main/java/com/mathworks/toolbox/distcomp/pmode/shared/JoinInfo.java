package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * All JoinInfo's are immutable because things become horrifically complicated when they can be
 * mutated throughout the Connection stack.
 * 
 *
 */
public interface JoinInfo extends Serializable {
	
	/**
	 * This time limit means that the deadline was never set.
	 */
	public static final long DEADLINE_NOT_SET   = 0;
	
	/**
	 * Marks a JoinInfo whose deadline never passes.
     */
    public static final long NO_DEADLINE        = Long.MAX_VALUE;
	
	/**
	 * @return The UUID of CommunicationGroup.
	 */
	UUID getGroupUUID();
	
	Class<? extends CommunicationGroup> getGroupImplementation();
    
    /**
     * DeadlineHelper.hasExpired gives the shared rule: an unset deadline throws, and NO_DEADLINE
     * never expires.
     */
    boolean hasExpired();
    
    long getRemainingTime();
    
    /**
     * This is when you connection must be established by.
     * @return
     */
    long getDeadline();
    
    /**
     * A Helper method that returns a deadline for which it will be reasonable that a single
     * attempt at handshaking will have been completed.
     * 
     * The length of time for the attempt was specified by the {@link JoinInfo}. This is assumed to be a reasonable
     * amount of time.
     * @return A deadline longer than the current time.
     */
    long getHandShakeDeadline();
    
    /**
     * @return The number of milliseconds that class that implements this interface will wait
     * before closing a open unhandshaked connection.
     */
	long getJoinTimeLimit();
	
	/**
	 * Sets a new deadline based on the old deadline if it was reasonable to do so 
	 * but resetting it to something that is reasonable if required.
	 * 
	 * If the same the same instance is returned.
	 * @return
	 */
	JoinInfo createCopyWithReasonableDeadline();
	
	/**
	 * Creates a copy of this {@link JoinInfo} object with a very specific deadline.
	 * @param newDeadline
	 * @return
	 */
	JoinInfo createCopyReplaceDeadline(long newDeadline);
	
	/**
	 * A connection may require multiple handshake attempts.
	 * 
	 * @return the number of handshakes that will be attempted if a handshake is not received/completed within the handshake time limit.
	 */
	int getNumberOfAttempts();
	
	/**
     * @return A meaningful string
     */
	String getLogString();

	/**
	 * A group can decide to create a new CommunicationBarrier for each processes that connect in the same group. Or it can create one
	 * {@link CommunicationBarrier} per communication group its self. This is by the nature of the implementation of the CommunicationGroup.
	 * 
	 * By knowing if peers in the same group share a barrier, assumptions are then possible to be made on how communications should be observed.
	 * 
	 * 
	 * @return true if all peers in the group share the same barrier. Thus the mentality of only one of the connecting peers will be reported on.
	 */
	boolean peersConnectingAsGroupShareBarrier();
	
	/**
	 * 
	 * In all cases where the deadline is used the method name should contain the word 'deadline'.
	 * Conversely if the method name contains the word 'deadline' then the deadline will be used by the method.
	 * 
	 * 
	 */
	public static final class DeadlineHelper {
		
		/**
		 * Static helpers only.
		 */
		private DeadlineHelper(){}
		
		private static void checkJoinInfo(final JoinInfo joinInfo) {
			// A deadline of 0 marks a template that was never given a real deadline. Every public
			// helper that uses the deadline, except getReasonableHandShakeDeadline, rejects it
			// here.
			if (joinInfo.getDeadline() == DEADLINE_NOT_SET) {
				throw new DeadlineNotSetException("The deadline for " + joinInfo + " has not been set. This JoinInfo is most likely a template.");
			}
		}
		
		/**
    	 * This should be used instead of getDeadline() < System.MilliSeconds()
    	 * @return true if it has expired or false if it has not.
    	 */
    	public static boolean hasExpired(final JoinInfo joinInfo) {
    	    checkJoinInfo(joinInfo);
    		// This is a strict comparison, so at exactly the deadline the info has not yet
    		// expired. NO_DEADLINE can never be passed, because currentTimeMillis cannot exceed
    		// Long.MAX_VALUE.
    		return (System.currentTimeMillis() > joinInfo.getDeadline());
    	}
    	
    	public static long getRemainingTime(final JoinInfo joinInfo) {
    	    checkJoinInfo(joinInfo);
    		// With no deadline, the full join time limit is reported instead of a near-infinite
    		// value.
    		if (joinInfo.getDeadline() == NO_DEADLINE) {
    			return joinInfo.getJoinTimeLimit();
    		}
    		
    		final long remainingTime = joinInfo.getDeadline() - System.currentTimeMillis();
    		// Zero remaining is still allowed; only a negative value throws.
    		if (remainingTime < 0) {
    			throw new JoinInfoExpiredException("The deadline for " + joinInfo + " has passed.");
    		}
    		return remainingTime;
    	}
    	
    	/**
    	 * 
    	 * @return The deadline that should be used and the remaining time.
    	 */
    	private static long getReasonableDeadline(final JoinInfo joinInfo) {
    		// An endless deadline is kept as it is, so a NO_DEADLINE JoinInfo is never copied.
    		if (joinInfo.getDeadline() == NO_DEADLINE) return joinInfo.getDeadline(); // No problems with using the time.
    		
            final long sysTime = System.currentTimeMillis();
    		final long joinTimeLimit = joinInfo.getJoinTimeLimit();
    		// Every replacement deadline is now plus the join time limit, all computed from one
    		// clock reading.
    		final long deadline = sysTime + joinTimeLimit;
    
    		if (joinInfo.hasExpired()) {
    		    PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " has passed. It is now " + new Date(sysTime) + 
    		            ". Perhaps your system is running very slowly or your clocks are skewed. " + 
    		            		"Resetting the deadline on this machine to " + new Date(deadline) + " and attempting to continue.");
    			return deadline;
    		}
    		
    		final long remainingMillis = joinInfo.getDeadline() - sysTime;
    		// Example: with a limit of 1000 ms and 50 ms left, 50 < 1000/10 = 100, so the
    		// deadline is reset to now + 1000.
    		if (remainingMillis < joinTimeLimit/10) {
    		    PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " only has " + remainingMillis + " milliseconds left. It is now " + new Date(sysTime) + 
                        ". Perhaps your system is running very slowly or your clocks are skewed. " + 
                                "Resetting the deadline on this machine to " + new Date(deadline) + " and attempting to continue.");
                return deadline;
    		}
    		
    		// Remaining millis is larger than the JoinTime limit.
    		if (remainingMillis > joinTimeLimit) {
    		    PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " is further in the future than the join time limit; " + remainingMillis + " milliseconds left. It is now " + new Date(sysTime) + 
                        ". Your clocks are skewed. " + 
                                "Resetting the deadline on this machine to " + new Date(deadline) + " and attempting to continue.");
                return deadline;
    		}
    		
    		// A new deadline is not required. The deadline has not passed and the times are accurate.
    		return joinInfo.getDeadline();
    	}
    	
    	/**
         * This method is to be used to provide an pro-rata interval for which
         * handshakes must take place.
         * @return
         */
        public static long getReasonableHandShakeDeadline(final JoinInfo joinInfo) {
            // All of the arithmetic below uses this single reading, so the two limits are compared
            // on the same clock.
            final long sysTime = System.currentTimeMillis(); // Do not keep calling this method because it can cause unexpected results when sys time changes.
            
            final long deadline = joinInfo.getDeadline();
            
            // Take the length of the join info and only allow a proRata interval period to take place for each attempt.
            final long proRataLimit = sysTime + (joinInfo.getJoinTimeLimit()/joinInfo.getNumberOfAttempts());
            PackageInfo.LOGGER.finest("getReasonableHandShakeDeadline(" + joinInfo + ") time limit will be the lesser of " + (proRataLimit - sysTime) + " and " + (deadline - sysTime));
            // Check the Pro rata".
            if (deadline == NO_DEADLINE) {
            	return proRataLimit;
            }
            
            // The earlier of the two is returned. Example: with a deadline of now + 10000 against
            // a pro rata value of now + 20000, the deadline wins. An unset deadline of 0 is not
            // checked here and is returned as is.
            if (deadline > proRataLimit) {
            	return proRataLimit; // Use the pro-rata limit.
            }
             
            return deadline; // Use the JooinInfo
        }
    	
    	public static JoinInfo createCopyWithReasonableDeadline(JoinInfo joinInfo) {
    		// Don't allow this to be called if the deadline has not been set.
    		checkJoinInfo(joinInfo);
    		long reasonableDeadline = getReasonableDeadline(joinInfo);
    		if (reasonableDeadline == joinInfo.getDeadline()) {
    			// The same instance comes back when nothing changed, so callers can compare by
    			// identity to see whether a copy was made.
    			return joinInfo; // Don't create a new one because its the same.
    		}
    		
    		return joinInfo.createCopyReplaceDeadline(reasonableDeadline);
    	}
	}
	
	/**
	 * Package-private: signals use of a template JoinInfo whose deadline is still
	 * DEADLINE_NOT_SET.
	 */
	final static class DeadlineNotSetException extends RuntimeException {
        DeadlineNotSetException(String message) {
            super(message);
        }
    }
	
	/**
	 * Public because getRemainingTime lets it escape to callers once the deadline has passed.
	 */
	public final static class JoinInfoExpiredException extends RuntimeException {
        JoinInfoExpiredException(String message) {
            super(message);
        }
    }
}
