package com.mathworks.addons;

import com.mathworks.addons.action.GetInstalledAddonsAction;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of @InstalledAddonsSubject
 * <p>
 * This class behaves as a subject whose state is the list of installed add-ons
 * in the session. As a subject, this class notifies all the active observers (of any client)
 * whenever there is a change within the set of installed add-ons
 * </p>
 */

public final class InstalledAddonsSubjectImpl implements InstalledAddonsSubject {
    private InstalledAddonsPoller installedAddonsPoller;
    /**
     * Starts empty, so the first update is compared against an empty set and notifies observers
     * only if add-ons are already installed.
     */
    private Set<InstalledAddonIdentifier> installedAddonIdentifiers = new HashSet<InstalledAddonIdentifier>();
    /**
     * Stays null until updateInstalledAddonIdentifiers first runs;
     * previousAndCurrentInstalledAddonsAreEqual reads it without a null check, so it must only be
     * called after an update.
     */
    private Set<InstalledAddonIdentifier> previousInstalledAddonIdentifiers;
    private Collection<InstalledAddonsObserver> observers;

    /**
     * Initializes the subject such that any observers can be attached to it.
     */
    public InstalledAddonsSubjectImpl() {
        observers = new ArrayList<InstalledAddonsObserver>();
        // Polling begins as soon as the subject exists and keeps running until shutDownPoller is
        // called.
        createAndStartPoller();
    }

    /**
     * Poller to check for updates in installed add-ons
     */
    private void createAndStartPoller() {
        installedAddonsPoller = new InstalledAddonsPoller(this);
        installedAddonsPoller.start();
    }

    /**
     * Method used to add the observers to the subject to notify them
     * when there is a change in the set of installed add-ons
     *
     * @param observer observer which when added in to the list will be
     *                 notified when there is a change in set of installed add-ons
     */
    @Override
    public void addObserver(InstalledAddonsObserver observer) {
        observers.add(observer);
    }

    /**
     * Method used to remove the observers from the subject to stop it from notifying them
     * when there is a change in the set of installed add-ons
     *
     * @param observer observer which when removed from the list will not be
     *                 notified when there is a change in set of installed add-ons
     */
    @Override
    public void removeObserver(InstalledAddonsObserver observer) {
        observers.remove(observer);
    }

    /**
     * Method used to notify all the observers when there is a change in the set of installed add-ons
     */
    @Override
    public void notifyObservers() {
        // Add-ons are fetched again from every manager on each notification, and all observers get
        // the same collection.
        Collection<InstalledAddon> addons = GetInstalledAddonsAction
                .getInstalledAddons(AddonManagerFactory.getImplementors());
        for (InstalledAddonsObserver observer : observers) {
            observer.update(addons);
        }
    }

    /**
     * Method used to notify the observers and update the state of the subject
     */
    @Override
    public void updateInstalledAddonIdentifiers(Set<InstalledAddonIdentifier> updatedInstalledAddonIdentifiers) {
        // Take the snapshot of the old state before overwriting it, or the comparison would see
        // the new set twice.
        previousInstalledAddonIdentifiers = new HashSet<InstalledAddonIdentifier>(installedAddonIdentifiers);
        // Copied so later changes to the caller's set cannot alter the state or the comparison.
        installedAddonIdentifiers = new HashSet<InstalledAddonIdentifier>(updatedInstalledAddonIdentifiers);
        // Equal snapshots produce no notification, so observers hear only of real changes.
        if (installedAddonsChanged()) {
            notifyObservers();
        }
    }

    private boolean installedAddonsChanged() {
        return !(previousAndCurrentInstalledAddonsAreEqual());
    }

    /**
     * Checks if the current set of add-ons are same as previous set of add-ons
     *
     * @return true if the add-ons are not changed. False if there is a change
     */
    boolean previousAndCurrentInstalledAddonsAreEqual() {
        boolean hasNotChanged = false;
        // Needed because checkIfDestinationSetContainsSourceSet returns false for two empty sets:
        // its loop never runs and the flag stays false.
        if (previousInstalledAddonIdentifiers.isEmpty() && installedAddonIdentifiers.isEmpty()) {
            hasNotChanged = true;
        } else {
            // Containment both ways, with equal sizes, means the sets match on identifier,
            // version, install date and location, even if the identifier objects differ.
            boolean isSubset = checkIfDestinationSetContainsSourceSet(installedAddonIdentifiers,
                    previousInstalledAddonIdentifiers);
            boolean isPreviousSubset
                    = checkIfDestinationSetContainsSourceSet(previousInstalledAddonIdentifiers, installedAddonIdentifiers);
            hasNotChanged = isSubset && isPreviousSubset;
        }
        return (hasNotChanged);
    }

    /**
     * Method used to shutdown the poller thread if the session is exiting
     */
    @Override
    public void shutDownPoller() {
        installedAddonsPoller.shutdown();
    }

    /**
     * Checks if the destination set contains all of the elements of the source set
     *
     * @param source      set is compared with the destination set to find subset relationship
     * @param destination set is compared with the source set to find superset relationship
     * @return true if destination set contains all the elements of the source set
     */
    private boolean checkIfDestinationSetContainsSourceSet(final Set<InstalledAddonIdentifier> source,
                                                            final Set<InstalledAddonIdentifier> destination) {
        boolean isContained = false;
        // Sets of different size can never match, so the element scan is skipped.
        if (destination.size() != source.size()) {
            return isContained;
        }
        // The scan stops at the first source element that has no match in the destination.
        for (InstalledAddonIdentifier destinationIdentifier : source) {
            try {
                isContained
                        = setHasInstalledAddonIdentifierEntry(destination, destinationIdentifier);
                if (!isContained) {
                    break;
                }
            } catch (IOException e) {
                isContained = false;
                break;
            }
        }
        return isContained;
    }

    private boolean setHasInstalledAddonIdentifierEntry(final Set<InstalledAddonIdentifier> identifiers,
                                                        InstalledAddonIdentifier identifier) throws IOException {
        boolean isPresent = false;
        for (InstalledAddonIdentifier currentIdentifier : identifiers) {
            // Matching is field by field, not by equals; Files.isSameFile treats equal paths as
            // the same file and otherwise asks the file system, which may throw IOException.
            if (currentIdentifier.getIdentifier().equals(identifier.getIdentifier())
                    && (currentIdentifier.getVersion().equals(identifier.getVersion()))
                    && (currentIdentifier.getInstalledDate().equals(identifier.getInstalledDate()))
                    && (Files.isSameFile(currentIdentifier.getInstalledLocation(), identifier.getInstalledLocation()))) {
                // No break, so every entry is scanned even after a match.
                isPresent = true;
            }
        }
        return (isPresent);
    }
}
