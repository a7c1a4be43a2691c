/*
 * Describes one worker: its identity and placement (worker, machine and container IDs, IP address,
 * gateway port), lifecycle state, heartbeat and creation times, a dynamic flag, an owning user
 * token, a version counter and free-form string metadata. It also serves as a resource of worker
 * type whose resource ID is the worker ID. State predicates such as isInUse all read the single
 * state field, so at most one of them is true at a time. Equality and hashing cover only identity,
 * placement, state, description and the dynamic flag, so heartbeat, creation time, version,
 * metadata, token and status text can change without altering either.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import com.mathworks.matlabserver.internalservices.common.VersionedModel;
import com.mathworks.matlabserver.internalservices.converter.BeanConverterManager;
import com.mathworks.matlabserver.internalservices.mrm.MetadataOwner;
import com.mathworks.matlabserver.internalservices.mrm.Resource;
import com.mathworks.matlabserver.internalservices.mrm.ResourceType;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * WorkerInfoDO contains meta information about a single worker at a time.
 *
 */
public class WorkerInfoDO implements Resource, Serializable, VersionedModel, MetadataOwner
{
    private static final long serialVersionUID = 1L;

    public enum WorkerState { UNDEFINED, IN_USE, AVAILABLE, SICK, PARKED, RECYCLING }

    private String description;
    /**
     * Starts as UNDEFINED, for which none of the is* state predicates return true.
     */
    private WorkerState state = WorkerState.UNDEFINED;
    private String ipaddress;
    private String workerId;
    private String machineId;
    private Date lastHeartbeatTimestamp;
    private String containerId;
    private int httpMatlabClientGatewayPublicPort;
    /**
     * Defaults to the moment the object is constructed.
     */
    private Date created = new Date();

    private boolean isDynamic;
    /**
     * Held in an AtomicLong so reads and writes of the version are atomic; setVersion changes the
     * value in place and the field itself never changes.
     */
    private final AtomicLong version = new AtomicLong();
    /**
     * Final map that is filled and merged into but never replaced.
     */
    private final Map<String, String> metadata = new HashMap<>();

    /**
     * User Token associated with this particular compute or internal services worker instances.
     */
    private UserTokenDO userToken;
    private String statusAsString;

    public WorkerInfoDO()
    {
    }

    /**
     * Field initializers run first, then the shared bean converter copies properties from src onto
     * this object; anything it does not copy keeps its default, such as a fresh creation time.
     */
    public WorkerInfoDO(WorkerInfoDO src) {
        BeanConverterManager.getBeanConverter().copyProperties(this, src);
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    /**
     * Each of these predicates tests the state with ==, so a null state makes all of them false.
     */
    public boolean isInUse()
    {
        return state == WorkerState.IN_USE;
    }

    public boolean isAvailable()
    {
        return state == WorkerState.AVAILABLE;
    }

    public boolean isSick()
    {
        return state == WorkerState.SICK;
    }

    public boolean isParked()
    {
        return state == WorkerState.PARKED;
    }

    public boolean isRecycling()
    {
        return state == WorkerState.RECYCLING;
    }

    public String getUserName() {
        // Returns null when no user token is set, otherwise the token's name.
        String userName = null;
        if(userToken != null) {
            userName = userToken.getName();
        }
        return userName;
    }

    public UserTokenDO getUserToken() {
        return userToken;
    }

    public String getStatusAsString() {
        return statusAsString;
    }

    public void setStatusAsString(String statusAsString) {
        this.statusAsString = statusAsString;
    }

    public void setUserToken(UserTokenDO userToken) {
        this.userToken = userToken;
    }

    public String getIpaddress()
    {
        return ipaddress;
    }


    public void setIpaddress(String ipaddress)
    {
        this.ipaddress = ipaddress;
    }


    public String getWorkerId()
    {
        return workerId;
    }


    /**
     * Sets workerId, which is also what getResourceId returns.
     */
    public void setWorkerId(String uuid)
    {
        this.workerId = uuid;
    }


    public String getDescription()
    {
        return description;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }

    public WorkerState getState() { return state; }

    public void setState(WorkerState state) { this.state = state; }

    public boolean isDynamic()
    {
        return isDynamic;
    }


    public void setDynamic(boolean isDynamic)
    {
        this.isDynamic = isDynamic;
    }

    @Override
    public long getVersion() {
        return version.get();
    }

    @Override
    public void setVersion(long version) {
        this.version.set(version);
    }

    @Override
    public String getMetadataAttribute(String attributeName) {
        return metadata.get(attributeName);
    }

    @Override
    public void setMetadataAttribute(String attributeName, String attributeValue) {
        metadata.put(attributeName, attributeValue);
    }

    @Override
    public Map<String, String> getMetadataAttributesAsMap() {
        // Returns a read-only view, not a copy, so later setMetadataAttribute calls show through
        // it while callers cannot modify the map via it.
        return metadata != null ? Collections.unmodifiableMap(metadata) : Collections.<String, String>emptyMap();
    }

    @Override
    public void setMetadataAttributesAsMap(Map<String, String> metadataAttributes) {
        // Merges rather than replaces: existing keys absent from the argument stay, and shared
        // keys take the new value; for example {a=1, b=2} merged with {b=3} gives {a=1, b=3}.
        // HashMap.putAll throws NullPointerException on a null argument.
        this.metadata.putAll(metadataAttributes);
    }

    @Override
    public String getResourceId() {
        // The worker ID doubles as the resource ID, so changing it via setWorkerId changes the
        // resource identity too.
        return workerId;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.MATLAB_WORKER;
    }

    /**
     * @return the lastHeartbeatTimestamp
     */
    public Date getLastHeartbeatTimestamp() {
        return lastHeartbeatTimestamp;
    }

    /**
     * @param lastHeartbeatTimestamp the lastHeartbeatTimestamp to set
     */
    public void setLastHeartbeatTimestamp(Date lastHeartbeatTimestamp) {
        this.lastHeartbeatTimestamp = lastHeartbeatTimestamp;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public int getHttpMatlabClientGatewayPublicPort() {
        return httpMatlabClientGatewayPublicPort;
    }

    public void setHttpMatlabClientGatewayPublicPort(int httpMatlabClientGatewayPublicPort) {
        this.httpMatlabClientGatewayPublicPort = httpMatlabClientGatewayPublicPort;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Compares containerId, description, ipaddress, isDynamic, machineId, port, state and
        // workerId with null-safe checks; two nulls count as equal.
        WorkerInfoDO other = (WorkerInfoDO) obj;
        if (this.containerId == null) {
            if (other.containerId != null)
                return false;
        } else if (!this.containerId.equals(other.containerId))
            return false;
        if (this.description == null) {
            if (other.description != null)
                return false;
        } else if (!this.description.equals(other.description))
            return false;
        if (this.ipaddress == null) {
            if (other.ipaddress != null)
                return false;
        } else if (!this.ipaddress.equals(other.ipaddress))
            return false;
        if (this.isDynamic != other.isDynamic)
            return false;
        if (this.machineId == null) {
            if (other.machineId != null)
                return false;
        } else if (!this.machineId.equals(other.machineId))
            return false;
        if (this.httpMatlabClientGatewayPublicPort != other.httpMatlabClientGatewayPublicPort)
            return false;
        if (this.state != other.state)
            return false;
        if (this.workerId == null) {
            if (other.workerId != null)
                return false;
        } else if (!this.workerId.equals(other.workerId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.containerId == null) ? 0 : this.containerId.hashCode());
        result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
        result = prime * result + ((this.ipaddress == null) ? 0 : this.ipaddress.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (this.isDynamic ? 1231 : 1237);
        result = prime * result + ((this.machineId == null) ? 0 : this.machineId.hashCode());
        result = prime * result + this.httpMatlabClientGatewayPublicPort;
        // Enum hashCode is identity-based, so this hash can differ between separate JVM runs even
        // for equal objects.
        result = prime * result + ((this.state == null) ? 0 : this.state.hashCode());
        result = prime * result + ((this.workerId == null) ? 0 : this.workerId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The gateway port is printed under the label matlabClientGatewayRMIObjectPort, and
        // version prints as the AtomicLong's current number.
        return "WorkerInfoDO [description=" + this.description + ", state=" + this.state + ", ipaddress=" + this.ipaddress + ", workerId=" + this.workerId + ", machineId="
                + this.machineId + ", containerId=" + this.containerId + ", matlabClientGatewayRMIObjectPort="
                + this.httpMatlabClientGatewayPublicPort + ", isDynamic=" + this.isDynamic + ", version=" + this.version + "]";
    }
}
