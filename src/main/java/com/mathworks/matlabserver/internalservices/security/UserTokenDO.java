/*
 * Serializable value object grouping a user's name, granted roles and several session and service
 * identifiers. A token can be built empty, from a name, or by copying another token through the
 * shared bean converter. equals, hashCode and toString all cover the same seven fields and treat
 * the roles by array contents rather than identity, so two tokens holding equal values are equal
 * and hash alike. The class is final, and equals requires the exact same class.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.converter.BeanConverterManager;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable token holding a user's name, granted roles and session identifiers.
 *
 */
@ExposeClass
public final class UserTokenDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array rather than null, so a fresh token has no roles; setGrantedRoles
     * can still set null, which equals, hashCode and toString each handle.
     */
    private String[] grantedRoles = new String[0];

    private String name;
    private String sessionId;
    private String mwaToken;
    private String udcServiceToken;
    private String sessionCorrelationId;
    private String fileSessionId;

    public UserTokenDO() {
    }
    
    /**
     * @param name Name of current user.
     */
    public UserTokenDO(String name) {
        this.name = name;
    }
    
    /**
     * Copy constructor. Copies the properties using the bean converter.
     * @param bean The UserTokenDO to copy; may be null.
     */
    public UserTokenDO(UserTokenDO bean) {
        // A null source leaves every field at its default: an empty role array and null strings.
        if(bean != null) {
            // Property copying is handed to the converter from BeanConverterManager, which
            // receives this token and the source token.
            BeanConverterManager.getBeanConverter().copyProperties(this,bean);
        }
    }

    public String getFileSessionId() {
        return fileSessionId;
    }

    public void setFileSessionId(String fileSessionId) {
        this.fileSessionId = fileSessionId;
    }

    public String[] getGrantedRoles() {
        return grantedRoles;
    }

    /**
     * Stores the caller's array itself, so later edits to its elements change what equals,
     * hashCode and toString see.
     */
    public void setGrantedRoles(String[] grantedRoles) {
        this.grantedRoles = grantedRoles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMwaToken() {
        return mwaToken;
    }

    public void setMwaToken(String mwaToken) {
        this.mwaToken = mwaToken;
    }

    public String getUdcServiceToken() {
        return udcServiceToken;
    }

    public void setUdcServiceToken(String udcServiceToken) {
        this.udcServiceToken = udcServiceToken;
    }

    public String getSessionCorrelationId() {
        return sessionCorrelationId;
    }

    public void setSessionCorrelationId(final String sessionCorrelationId) {
        this.sessionCorrelationId = sessionCorrelationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of getClass, a null or any object of another class gives false before any cast
        // is tried.
        if (o == null || getClass() != o.getClass()) return false;

        UserTokenDO that = (UserTokenDO) o;

        if (fileSessionId != null ? !fileSessionId.equals(that.fileSessionId) : that.fileSessionId != null)
            return false;
        // Arrays.equals compares element by element: {"A","B"} equals a separate array {"A","B"}
        // but not {"B","A"}, and two null arrays also match.
        if (!Arrays.equals(grantedRoles, that.grantedRoles)) return false;
        if (mwaToken != null ? !mwaToken.equals(that.mwaToken) : that.mwaToken != null) return false;
        if (udcServiceToken != null ? !udcServiceToken.equals(that.udcServiceToken) : that.udcServiceToken != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (sessionCorrelationId != null ? !sessionCorrelationId.equals(that.sessionCorrelationId) : that.sessionCorrelationId != null)
            return false;
        if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode keeps the hash in step with the content-based role comparison in equals;
        // an empty role array contributes 1 and a null one 0, then each of the six string fields
        // is folded in with the multiplier 31, a null field adding 0.
        int result = grantedRoles != null ? Arrays.hashCode(grantedRoles) : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + (mwaToken != null ? mwaToken.hashCode() : 0);
        result = 31 * result + (udcServiceToken != null ? udcServiceToken.hashCode() : 0);
        result = 31 * result + (sessionCorrelationId != null ? sessionCorrelationId.hashCode() : 0);
        result = 31 * result + (fileSessionId != null ? fileSessionId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.asList makes the roles print as a list such as [MOTW_ROLE] instead of an array
        // identity; string fields print in single quotes, so a null one appears as 'null'.
        return "UserTokenDO{" +
                "grantedRoles=" + (grantedRoles == null ? null : Arrays.asList(grantedRoles)) +
                ", name='" + name + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", mwaToken='" + mwaToken + '\'' +
                ", udcServiceToken='" + udcServiceToken + '\'' +
                ", sessionCorrelationId='" + sessionCorrelationId + '\'' +
                ", fileSessionId='" + fileSessionId + '\'' +
                '}';
    }
}
