/*
 * A serializable value object carrying one status text from the worker provider together with the
 * entity it concerns. The entity id is read together with the entity type, which says whether the
 * id names a machine or a worker; equals and hashCode cover all three fields null-safely.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import java.io.Serializable;

/**
 * A status message of the worker provider about a machine or a worker.
 */
public class StatusMessageDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private EntityType entityType;
    private String message;

    /**
     * Which kind of entity entityId names.
     */
    public enum EntityType { MACHINE, WORKER }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusMessageDO that = (StatusMessageDO) o;

        // All three fields must match, nulls matching nulls, so the same text about a machine and
        // about a worker that share an id are different messages.
        if (entityId != null ? !entityId.equals(that.entityId) : that.entityId != null) return false;
        if (entityType != null ? !entityType.equals(that.entityType) : that.entityType != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The same 31-based fold as the other value objects: id, then type, then message.
        int result = (entityId != null ? entityId.hashCode() : 0);
        result = 31 * result + (entityType != null ? entityType.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
