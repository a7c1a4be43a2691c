package com.mathworks.matlabserver.internalservices.workerprovider;

import java.util.List;

/**
 * Machines are keyed by ID. Single-machine lookups return null when nothing matches, while list
 * lookups return an empty list. getAllMachines includes parked machines. The active-only queries,
 * including getMachinesById, leave parked machines out. getMachinesByState filters only by the
 * state given. removeMachinesByStringId turns the IDs into machines and then delegates to
 * removeMachinesById. The sick count is cumulative: notifySickMachine raises it, and only
 * clearSickMachineCountHistory resets it. addOrUpdateMachineById is deprecated; addMachinesById
 * applies the same add-or-merge rule to a whole list.
 */
public interface MachineDAO
{
    /**
     * Add the given machines to this DAO. If no machine exists with the given ID, a new machine will be added.
     * If a matching machine exists, the provided machine will be merged into it.
     * @param machines all machines to add or update.
     */
    void addMachinesById(List<MachineInfoDO> machines);

    /**
     * Add or update the given machine by its ID.  If an existing machine is found in the DB with the same ID,
     * the new data will be merged into the existing state of the machine.  If not found in the DB, it will be added.
     * @param machineInfo The machine to add or update by ID in the database.
     */
    @Deprecated
    void addOrUpdateMachineById(MachineInfoDO machineInfo);

    /**
     * Create a new machine with the given machine ID and IP address.
     */
    MachineInfoDO createNewMachine(String machineId, String ipaddress);

    /**
     * Remove the given list of machines.
     * @param machines  the machines to remove
     */
     void removeMachinesById(List<MachineInfoDO> machines);

    /**
     * Convenience method for the implementing class to translate machine IDs given as strings into MachineInfoDO's
     * before calling removeMachinesById
     */
    void removeMachinesByStringId(List<String> ids);

    /**
     * Return all known machines (active and inactive) which are registered in this DAO.
     * @return all machines
     */
    List<MachineInfoDO> getAllMachines();

    /**
     * Return all the active machines.  This is different than getAllMachines() in that it does not return all
     * the machines in a parked (inactive) state.
     */
    List<MachineInfoDO> getAllActiveMachines();
    /**
     * Return all active machines with the given dynamic value.
     * @param isDynamic Search for all active machines with the "isDynamic" value.
     */
    List<MachineInfoDO> getActiveMachinesByDynamicValue(boolean isDynamic);

    /**
     * Return all active machines with the matching reserved value.
     * @param isReserved Search for all active machines with the "reserved" value.
     */
    List<MachineInfoDO> getActiveMachinesByReservedValue(boolean isReserved);

    /**
     * Return all machines matching the given state.
     * If no machines match, you should get back an empty list.
     * @param state The state to search for.
     * @return All machines matching the given state.
     */
    List<MachineInfoDO> getMachinesByState(MachineInfoDO.MachineState state);

    /**
     * Return the machine with the given UUID. If no machine matches, you should get back null.
     * @param id The machine ID to search for.
     * @return The machine to return, or null.
     */
    MachineInfoDO getMachineById(String id);

    /**
     * Return the machine with the given IPADDRESS. If no machine matches, you should get back null.
     * @param ipAddress The machine ipAddress to search for.
     * @return The machine to return, or null.
     */
    MachineInfoDO getMachineByIpaddress(String ipAddress);

    /**
     * Given a list of string Id's, create a list of all active machines match the ID's.
     */
    List<MachineInfoDO> getMachinesById(List<String> machineIdsToQuery);
    
    /**
     * Returns cumulative count of sick machines.
     */
    int getSickMachineCountHistory();
    
    /**
     * Clears the sick machine count
     */
    void clearSickMachineCountHistory();
    
    /**
     * Updates the failure count for the machine when a worker provider optimization makes it sick (e.g. allocate workers failure)
     */
    void notifySickMachine(MachineInfoDO machine);
}
