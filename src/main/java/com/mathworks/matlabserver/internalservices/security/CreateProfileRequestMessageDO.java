/*
 * Request data object carrying the five strings needed to create a profile: activation key, email
 * address, first name, last name and password. It is exposed without authentication, and equality
 * and hash cover all five strings while ignoring the inherited uuid.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to create a user profile.
 */
@ExposeClass(requiresAuthentication = false)
public class CreateProfileRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * Every field starts null, and the code checks none of them, so a request may arrive with any
     * subset set.
     */
    private String activationKey;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String password;

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance is never equal to a
        // plain instance, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        CreateProfileRequestMessageDO that = (CreateProfileRequestMessageDO) o;

        // Each field is compared null-aware in turn, and the first mismatch ends the check.
        if (activationKey != null ? !activationKey.equals(that.activationKey) : that.activationKey != null) return false;
        if (emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null) return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in order with multiplier 31, with a null counting as 0. With only
        // lastName "a" (hash 97) set, the steps give 0, 0, 0, 97 and then 31*97+0 = 3007.
        int result = (activationKey != null ? activationKey.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
