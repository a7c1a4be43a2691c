/*
 * Runs actions against the GDS on a worker thread with a bounded wait, while keeping one GDS login
 * session per user id in an expiring Guava cache. execute looks up the user's session, where a
 * cache miss logs in through the loader. It sets that session id on the action's client, submits
 * the action, and waits for the result. If the action fails with a session-related GDS error code,
 * execute invalidates the user's entry, logs in again and reruns the action once. Any entry that
 * leaves the cache through expiry, size eviction or invalidation fires the removal listener, which
 * logs that key's client out of the GDS. A single shared instance comes from getInstance, and
 * execute is synchronized, so callers of that instance run one action at a time.
 */
package com.mathworks.matlabserver.fileservices.util;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.gds.GDSClient;
import com.mathworks.webservices.gds.model.GDSErrorCode;
import com.mathworks.webservices.gds.model.authentication.LoginRequest;
import com.mathworks.webservices.gds.model.authentication.LogoutRequest;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * Handles mechanism of executing a recurring action involving a connection to the GDS.
 * Handles retry on exceptions (according to the kind of error the GDS returned).
 * Handles login/logout sequence to the GDS (creates an actual session and makes sure it is killed when no longer needed).
 */
public class FileserviceActionGds {

    private static final Logger logger = Logger.getLogger(FileserviceActionGds.class.getName());
    private static FileserviceActionGds instance;
    /**
     * Bounds each attempt's wait in execute; when it passes, execute throws and does not retry.
     */
    private static final long EXECUTION_TIMEOUT_MILLIS = 4000;
    /**
     * Entries expire 120 seconds after they were written, not after their last use, so even a busy
     * user's session is logged out two minutes after login and the next execute logs in again.
     */
    private static final long SESSION_CACHE_EXPIRATION_SECONDS = 2 * 60;
    // GDS errors related to session
    private static final EnumSet<GDSErrorCode> sessionErrors = EnumSet.of(
            GDSErrorCode.AUTHENTICATION_ERROR,
            GDSErrorCode.SESSION_ID_CANNOT_BE_EMPTY,
            GDSErrorCode.SESSION_EXPIRED,
            GDSErrorCode.SESSION_NOT_FOUND);

    /**
     * The caller waits on a Future instead of running the action itself so the wait can be
     * bounded; the cached pool creates threads on demand and reuses idle ones.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    /**
     * Only the getter and setter below touch this field; execute reads the token from each action
     * instead.
     */
    private UserTokenDO userToken;
    /**
     * Maps a user key to the session id returned after login; lookups match on user id alone (see
     * UserData).
     */
    private LoadingCache<UserData, String> sessionCache;
    /**
     * Guava calls this for every entry that leaves the cache, so expiry, size eviction, invalidate
     * in execute and the public logout all end in a GDS logout.
     */
    private RemovalListener<UserData, String> gdsSessionRemover = new RemovalListener<UserData, String>() {
        @Override
        public void onRemoval(RemovalNotification<UserData, String> removalNotif) {
            // The log line runs before the null check, so a null notification is still logged
            // before the check fails.
            logger.fine("onRemoval called for userId=" + (removalNotif == null ? "null" : removalNotif.getKey()) +
                    " for sessionData=" + (removalNotif == null ? "null" : removalNotif.getValue()));
            Preconditions.checkArgument(removalNotif != null, "onRemoval() was called with a null removalNotif");
            if (removalNotif.getKey() != null)
            {
                // The notification carries the key held in the cache, so this is the client that
                // performed the login, not the one in the key passed to invalidate.
                GDSClient gdsClient = removalNotif.getKey().gdsClient;
                logoutFromGds(gdsClient);
            }
        }
    };

    /**
     * Created lazily on first call; every later call returns the same object, so all callers share
     * one session cache and one executor.
     */
    public static FileserviceActionGds getInstance() {
        if (instance == null) {
            instance = new FileserviceActionGds();
        }
        return instance;
    }

    private FileserviceActionGds() {
        // Beyond 1000 entries Guava evicts some entries, which also logs their clients out through
        // the removal listener.
        sessionCache = CacheBuilder.newBuilder()
                .maximumSize(1000)
                .expireAfterWrite(SESSION_CACHE_EXPIRATION_SECONDS, TimeUnit.SECONDS)
                .removalListener(gdsSessionRemover)
                .build(
                        new CacheLoader<UserData, String>() {
                            @Override
                            public String load(UserData userData) throws MLSException {
                                // Called only on a cache miss: it logs in with the key's token and
                                // then reads the session id back from the same client, so login
                                // must leave the id on the client. If login throws, get fails and
                                // nothing is cached.
                                GDSClient gdsClient = userData.gdsClient;
                                login(gdsClient, userData.mwaToken);
                                return gdsClient.getSessionId();
                            }
                        });
    }

    // Key of the session cache; two entries are equal when they belong to the same user id.
    private static class UserData {
        /**
         * The only field used by equals and hashCode; it must be non-null or both methods throw
         * NullPointerException.
         */
        String userId;
        /**
         * Read only by the cache loader; keys built just to invalidate an entry pass null here.
         */
        String mwaToken;
        GDSClient gdsClient;

        UserData(String userId, String mwaToken, GDSClient gdsClient) {
            this.userId = userId;
            this.mwaToken = mwaToken;
            this.gdsClient = gdsClient;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UserData)) //also covers null
            {
                return false;
            }
            UserData that = (UserData) obj;
            // Tokens and clients are ignored, so a key with user "u1" and a new token matches the
            // cached "u1" entry and returns its existing session until that entry expires or is
            // invalidated.
            return this.userId.equals(that.userId); // Custom equality check here.
        }

        @Override
        public int hashCode() {
            // Hashes the same field equals compares, keeping equal keys in the same bucket.
            return this.userId.hashCode();
        }
    }

    /**
     * Abstract class for executing a server <-> GDS interaction. Extenders
     * should implement the call();
     *
     * @param <T> Return type for the action execution.
     */
    public abstract static class FileAction<T> implements Callable<T> {
        /**
         * Must be set before execute, which rejects a null token and uses its name as the cache
         * user id.
         */
        protected UserTokenDO userToken;
        protected GDSClient gdsClient;

        /**
         * Runs on an executor thread; since no checked exceptions are declared, anything it throws
         * is unchecked and reaches execute as the cause of an ExecutionException.
         */
        @Override
        abstract public T call();

        public void setUserToken(UserTokenDO userToken) {
            this.userToken = userToken;
        }

        public UserTokenDO getUserToken() {
            return userToken;
        }

        public GDSClient getGdsClient() {
            return gdsClient;
        }

        public void setGdsClient(GDSClient gdsClient) {
            this.gdsClient = gdsClient;
        }
    }


    /**
     * Executes the input action, synchronously receives a result (or an
     * exception) and returns. Handles reconnections to the GDS if needed,
     * running the command and GDS logging in and logging out.
     * <p>
     * This method retries once, if the first execution throws a GDS
     * session error. On the second try the exception is thrown. If the
     * login to the GDS was successful, but the operation fails with another
     * error type, an exception is thrown without retry.
     * <p>
     * The input action is executed asynchronously, so it may timeout in case
     * the GDS is not responding.
     *
     * @param action An FileAction object that extenders have to create, configure
     *               and pass to execute().
     * @return T A generic object that is the result of the action interaction
     * with the GDS.
     * @throws MLSException
     */
    public synchronized <T> T execute(FileAction<T> action) throws MLSException {
        // Each check throws IllegalArgumentException with the given message.
        Preconditions.checkArgument(action != null, "execute() was called with a null action");
        Preconditions.checkArgument(action.getUserToken() != null, "execute() was called with a null user token for action " + action.getClass());
        Preconditions.checkArgument(action.getGdsClient() != null, "execute() was called with a null gdsClient for action " + action.getClass());

        T result = null;
        boolean isRetry;

        //establish session
        try {
            // Returns the cached session for this user, or logs in through the loader when there
            // is none.
            String gdsSession = sessionCache.get(new UserData( action.getUserToken().getName(), action.getUserToken().getMwaToken(), action.getGdsClient() ));
            // The action reads its session from the client, so the id must be set before
            // submission.
            action.getGdsClient().setSessionId(gdsSession);
            isRetry = false;
        } catch (ExecutionException ex) {
            // Reached when the loader fails with a checked exception; the cause is not attached to
            // the new exception.
            throw new MLSException("FileService.IOError", "Failed to establish fileserviceSession for action: " + action.getClass());
        }

        // The body runs at most twice: a second pass happens only when the first pass's catch sets
        // isRetry.
        do
        {
            //clear old user session
            if (isRetry)
            {
                // A null token is enough here because keys match by user id; removing the entry
                // fires the listener, which logs out the old session.
                sessionCache.invalidate(new UserData(action.getUserToken().getName(), null, action.getGdsClient()));
                // The loader logs in again through the same client and reads the new session id
                // from it; the returned value is not used here.
                try
                {
                    //create a new user session
                    sessionCache.get(new UserData( action.getUserToken().getName(),action.getUserToken().getMwaToken(), action.getGdsClient()));
                }
                catch (ExecutionException ex)
                {
                    throw new MLSException("FileService.IOError", "Failed to establish fileserviceSession for action: " + action.getClass());
                }
            }

            try
            {
                // Every attempt resubmits the same action object, so it must be safe to call more
                // than once.
                Future<T> future = asyncExecutor.submit(action);
                result = future.get(EXECUTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                isRetry = false;
            }
            catch (TimeoutException toex) //timeout occurred.
            {
                throw new MLSException("FileService.IOError", "Execution timed out for action: " + action.getClass());
            }
            catch (InterruptedException intex)
            {
                throw new MLSException("FileService.IOError", "Execution interrupted for action: " + action.getClass());
            }
            catch (ExecutionException exc)    // ExecutionException thrown by Future.get()
            {
                logger.warning("ExecutionException thrown: " + exc);
                // A failure on the second pass is thrown whatever its error type.
                if (isRetry)   //if is retry do not make further attempts
                {
                    logger.severe("Operation " + action.getClass() + " failed on retry.");
                    throw new MLSException("FileService.IOError", "Execution exception thrown with the message: " + exc.getMessage());
                } else if (exc == null) {
                    throw new MLSException("FileService.IOError", "Execution exception thrown: " + exc);
                }
                // The cause is the exception that call() threw on the worker thread.
                Throwable rootEx = exc.getCause();
                if (rootEx == null) {
                    throw new MLSException("FileService.IOError", "Execution exception thrown: " + exc);
                } else if (rootEx instanceof MathWorksServiceException) {
                    // Example: SESSION_EXPIRED on the first pass sets isRetry, so the loop
                    // invalidates, logs in and reruns the action; any code outside sessionErrors
                    // is thrown at once with the original exception attached.
                    if (!isRetry && isSessionError((MathWorksServiceException) rootEx))
                    {
                        isRetry = true;
                    } else {
                        throw new MLSException("FileService.IOError", "GDS service error: " + rootEx + "; error code: " + ((MathWorksServiceException) rootEx).getErrorCode(), rootEx);
                    }
                } else if (rootEx instanceof MathWorksClientException) {
                    if (!isRetry && isSessionError((MathWorksClientException) rootEx))
                    {
                        isRetry = true;
                    } else {
                        throw new MLSException("FileService.IOError", "GDS client error: " + rootEx + "; error code: " + ((MathWorksClientException) rootEx).getErrorCode(), rootEx);
                    }
                } else
                {
                    // Failures that are not GDS client or service exceptions are never retried.
                    throw new MLSException("FileService.IOError", "Execution exception thrown: " + rootEx, rootEx);
                }
            }
        }
        while (isRetry);

        // Null only when the action itself returned null, since every failure path throws.
        return result;
    }

    /**
     * Login to the GDS
     *
     * @param gdsClient GDS client object
     * @return void
     * @throws MLSException
     */
    private void login(GDSClient gdsClient, String token) throws MLSException {
        // A null token fails here with NullPointerException rather than the message; an empty one
        // throws IllegalArgumentException.
        Preconditions.checkArgument(!token.isEmpty(), "login() was called with an empty token");
        final LoginRequest loginRequest = new LoginRequest();
        long start = System.nanoTime();
        try {
            gdsClient.login(loginRequest.withToken(token));
            final String operationName = "GDSlogin";
            // Logs the elapsed time in whole milliseconds, truncated; for example 1,500,000,000 ns
            // is logged as "SLA_GDSlogin:1500".
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
        } catch (final MathWorksServiceException mwse) {
            logger.severe("GDS login service error: " + mwse.getErrorCode());
            final String operationName = "GDSfailedLogin";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            // GDS failures are logged with their error code and rethrown wrapped as MLSException,
            // so the cache get sees the loader fail.
            throw new MLSException("GDS login service error: " + mwse.getErrorCode(), mwse);
        } catch (final MathWorksClientException mwce) {
            logger.severe("GDS login service error: " + mwce.getErrorCode());
            final String operationName = "GDSfailedLogin";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            throw new MLSException("GDS login client error: " + mwce.getErrorCode(), mwce);
        }
    }


    /**
     * Logs out by removing the user's cache entry, so the GDS call happens in the removal
     * listener; if the user has no entry, invalidate does nothing and no GDS call is made.
     */
    public void logout(String userId, GDSClient gdsClient) throws MLSException {
        Preconditions.checkArgument(gdsClient != null, "logout() called with a null GdsClient instance");
        long start = System.nanoTime();
        try {
            // removal listener will call the actual logout.
            sessionCache.invalidate(new UserData(userId, null, gdsClient));
            final String operationName = "FileServiceActionGDSlogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
        } catch (final MathWorksServiceException mwse) {
            logger.severe("GDS logout service error: " + mwse.getErrorCode());
            final String operationName = "FileServiceActionGDSfailedLogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            throw new MLSException("GDS login service error: " + mwse.getErrorCode(), mwse);
        } catch (final MathWorksClientException mwce) {
            logger.severe("GDS logout service error: " + mwce.getErrorCode());
            final String operationName = "FileServiceActionGDSfailedLogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            throw new MLSException("GDS logout client error: " + mwce.getErrorCode(), mwce);
        }
    }

    /**
     * Performs the actual GDS logout for the removal listener, using the client that holds the
     * session.
     */
    private void logoutFromGds(GDSClient gdsClient) throws MLSException {
        Preconditions.checkArgument(gdsClient != null, "logout() called with a null GdsClient instance");
        final LogoutRequest logoutRequest = new LogoutRequest();
        long start = System.nanoTime();
        try {
            // The request carries no fields set here, so the session ended is whatever the client
            // holds.
            gdsClient.logout(logoutRequest);
            final String operationName = "GDSlogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
        } catch (final MathWorksServiceException mwse) {
            logger.severe("GDS logout service error: " + mwse.getErrorCode());
            final String operationName = "GDSfailedLogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            throw new MLSException("GDS login service error: " + mwse.getErrorCode(), mwse);
        } catch (final MathWorksClientException mwce) {
            logger.severe("GDS logout service error: " + mwce.getErrorCode());
            final String operationName = "GDSfailedLogout";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS));
            throw new MLSException("GDS logout client error: " + mwce.getErrorCode(), mwce);
        }
    }

    /**
     * Decides whether execute should retry: true only when the exception's error code names a
     * member of sessionErrors.
     */
    private boolean isSessionError(RuntimeException mwce) {
        Preconditions.checkArgument(mwce != null,"isSessionError() was called with a null exception instance");
        return isGdsClientErrorInSet(mwce, sessionErrors);
    }

    private boolean isGdsClientErrorInSet(RuntimeException mwe, EnumSet<GDSErrorCode> errorsSet) {
        Preconditions.checkArgument(mwe != null,"isGdsClientErrorInSet() was called with a null exception instance");
        // Only the two GDS exception types carry error codes; any other type throws
        // IllegalArgumentException.
        Preconditions.checkArgument(mwe instanceof MathWorksClientException || mwe instanceof MathWorksServiceException,
                "isGdsClientErrorInSet() called with an exception of non-gds error class: " + mwe.getClass().getName());
        //Default is that the error is not recoverable
        boolean result = false;
        // Starts empty so the warning below can still print a value if reading the code fails.
        String codeStr = "";
        try {
            if (mwe instanceof MathWorksClientException) {
                codeStr = ((MathWorksClientException) mwe).getErrorCode();

            } else{
                codeStr = ((MathWorksServiceException) mwe).getErrorCode();
            }
            // valueOf throws for a null code or a name that is not a GDSErrorCode constant; the
            // catch below turns that into false, meaning no retry.
            GDSErrorCode gdsCode = GDSErrorCode.valueOf(codeStr);
            if (errorsSet.contains(gdsCode))
                    result = true;
		} catch (Exception ex) {
			// Example: code "SESSION_NOT_FOUND" returns true, while a code not among the enum
			// names logs this warning and returns false.
			logger.warning("Failed checking if the GDS returned error: \"" + mwe + "\", error code: \"" + codeStr + "\" is in the set: " + errorsSet
					+ " : " + ex.getMessage());
		}
		return result;
    }

    /**
     * Returns the instance-level token, which execute does not read.
     */
    public UserTokenDO getUserToken() {
        return userToken;
    }

    public void setUserToken(UserTokenDO userToken) {
        this.userToken = userToken;
    }

}
