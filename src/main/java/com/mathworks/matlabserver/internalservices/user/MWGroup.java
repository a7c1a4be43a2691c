/*
 * Named group of principals, itself a principal, keeping members in a synchronized hash set.
 * Members are added in bulk, removed singly, tested by equality and listed by name.
 */
package com.mathworks.matlabserver.internalservices.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MWGroup extends MWPrincipal {
    private static final long serialVersionUID = 1L;

    private Set<MWPrincipal> members;

    public MWGroup(final String name) {
        super(name);
        members = Collections.synchronizedSet(new HashSet<>());
    }

    public void addMembers(final List<MWPrincipal> memberList) {
        // Locks the caller's list, not the member set, while iterating it; each add locks the set
        // on its own, and a null list throws NullPointerException.
        synchronized (memberList) {
            for (MWPrincipal mwPrincipal : memberList) {
                members.add(mwPrincipal);
            }
        }
    }

    public void removeMember(final MWPrincipal member) {
        members.remove(member);
    }

    public boolean isMember(final MWPrincipal member) {
        boolean result = false;
        // Iterating a synchronized set is not atomic, so the loop holds the set's lock to keep
        // other threads from changing it mid-scan.
        synchronized (members) {
            for (MWPrincipal mwPrincipal : members) {
                if (mwPrincipal.equals(member)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public List<String> getMembers() {
        List<String> result = new ArrayList<String>();
        // Names are copied into a fresh list under the set's lock; their order follows hash-set
        // iteration, and later changes to the group do not show in it.
        synchronized (members) {
            for (MWPrincipal mwPrincipal : members) {
                result.add(mwPrincipal.getName());
            }
        }
        return result;
    }
}
