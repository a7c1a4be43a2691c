package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.concurrent.WaitForTurnQueue;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Callable;

/**
 * Callable that calls {@link com.mathworks.toolbox.distcomp.local.TokenManager#setTotalNumberOfTokens(int)}.  This
 * uses the scheduler's token manager lock in order to ensure correct synchronisation, and will block until it
 * knows the necessary actions will not interleave with any other action.
 */
final class TokenChangeCommand implements Callable<Object> {
    private final TokenManager fTokenManager;
    private final int fNewNumberOfTokens;
    private final LocalScheduler fScheduler;

    /**
     * The scheduler supplies the lock that orders this change against other token-manager actions.
     */
    TokenChangeCommand(TokenManager tokenManager, int newNumberOfTokens, LocalScheduler scheduler) {
        fNewNumberOfTokens = newNumberOfTokens;
        fTokenManager = tokenManager;
        fScheduler = scheduler;
    }

    @Override
    public Object call() throws WaitForTurnQueue.TurnAbandonedException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "TokenChangeCommand.call about to wait for turn");
        // Blocks until this command's turn. The turn is closed by try-with-resources even if
        // setTotalNumberOfTokens throws.
        try (WaitForTurnQueue.TurnCloser token = fScheduler.acquireTokenManagerLock(this)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "TokenChangeCommand.call about to set total to " + fNewNumberOfTokens);
            // Runs inside the turn, so no other action queued on the same lock interleaves.
            fTokenManager.setTotalNumberOfTokens(fNewNumberOfTokens);
        }
        return null;
    }

}
