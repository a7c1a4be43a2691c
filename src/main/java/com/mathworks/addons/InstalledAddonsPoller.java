package com.mathworks.addons;

import com.mathworks.addons.action.GetInstalledAddonsAction;
import com.mathworks.util.ExecutorServiceFactory;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Provides polling mechanism to check if there are any new updates to installed addon. This class
 * also provides the entry point for pulling the information of all Add-Ons that are installed and
 * for providing the information to the local subject.
 */
final class InstalledAddonsPoller {
    private InstalledAddonsSubject installedAddonsSubject;
    private ScheduledExecutorService executorService;

    InstalledAddonsPoller(InstalledAddonsSubject installedAddonsSubject) {
        this.installedAddonsSubject = installedAddonsSubject;
    }

    void start() {
        // The task is scheduled with a one-second argument. executorService stays null until this
        // runs.
        executorService = ExecutorServiceFactory.createScheduledExecutorService(this.getClass().getCanonicalName(),
                getRunnableForExecutor(), 1L, TimeUnit.SECONDS);
    }

    /**
     * start() must run first, or executorService is still null here.
     */
    void shutdown() {
        executorService.shutdown();
    }

    private Runnable getRunnableForExecutor() {
        return new Runnable() {
            @Override
            public void run() {
                // Each run reads the full set of installed identifiers and passes the whole set to
                // the subject.
                Set<InstalledAddonIdentifier> installedAddonIdentifiers =
                    GetInstalledAddonsAction.getIdentifiersForInstalledAddons();
                installedAddonsSubject.updateInstalledAddonIdentifiers(installedAddonIdentifiers);
            }
        };
    }
}
