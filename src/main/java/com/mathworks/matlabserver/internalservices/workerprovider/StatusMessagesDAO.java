package com.mathworks.matlabserver.internalservices.workerprovider;

import java.util.Collection;
import java.util.List;

/**
 * Status Messages DAO.  Used for persisting messages from the worker provider for
 * machines or workers
 */
public interface StatusMessagesDAO {

    /**
     * Add a status to be monitored
     */
    public void addStatus(StatusMessageDO status);

    /**
     * This returns the latest status message known by the worker provider for each entity type
     */
    public List<StatusMessageDO> listLatestStatusMessages();

    /**
     * Find all status messages by entity
     */
    public List<StatusMessageDO> findStatusMessagesByEntityId(String entity);

    /**
     * Find all status messages for entity types
     */
    public Collection<StatusMessageDO> findStatusMessagesByEntityType(StatusMessageDO.EntityType entityType);
}
