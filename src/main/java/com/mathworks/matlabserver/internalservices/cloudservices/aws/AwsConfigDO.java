package com.mathworks.matlabserver.internalservices.cloudservices.aws;

import com.mathworks.matlabserver.internalservices.cloudservices.CloudConfig;
import com.mathworks.matlabserver.internalservices.common.VersionedModel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents AWS Virtual Cloud configuration
 */
public final class AwsConfigDO implements Serializable, Cloneable, CloudConfig, VersionedModel
{
	/** Auto-generated uid */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false. It is compared in equals and hashed, so two configs that differ only in
	 * this flag are distinct.
	 */
	private boolean useMockEC2 = false;
	/** The regionEndpoint to connect to - e.g., "https://ec2.us-east-1.amazonaws.com" */
	private String regionEndpoint;
	/** The volume snapshot ID from which the volume will be created */
	private String volumeSnapshotID;
	/** The size of the volume in GiB */
	private String volumeSize;
	/** The zone that the attached volume belongs to (different for each EBS volumes) */
	private String volumeZone;
	/** The EBS Volume type: standard volumes, provisioned IOPS or general-purpose (SSD) */
	private String volumeType;
	/** The provisioned IOPS, applicable to provisioned IOPS volumes only */
	private int volumeIops;
	
	/** The device to attach to the instance ID of the virtual machine instance */
	private String deviceAttachPoint;  // e.g., "/dev/sdf"
	/** The Amazon Machine Image (AMI) for the same region as the volume snapshot */
	private String machineImage;
	/** The instance type such as t1.micro, c1.medium, m1.xlarge etc.  */
	private String instanceType;  // e.g., t1.micro
	/** The name of the key used for login the virtual machine instance */
	private String instanceKeyName;
	/** The user-data to provide to the instance */
	private String instanceUserData;
	/** The EC2 security groups to associate with the provisioned instances: typically, the MATLAB Server security group */
	private String instanceSecurityGroup;
	/** The maximum number of instances to start */
	private int maxInstanceCount;

	/**
	 * All four timeouts start at 0 and keep that value until their setters run. No unit or range
	 * is checked here, and negative values are stored as given.
	 */
	private int createMachineTimeout = 0;
	private int createVolumeTimeout = 0;
	private int terminateMachineTimeout = 0;
	private int terminateVolumeTimeout = 0;

    /**
     * Kept as one unparsed string. equals compares it exactly, so the same pairs in another order
     * or with other spacing make a different config.
     */
    private String instanceTags;

    /**
     * Held in an AtomicLong so get and set are atomic across threads. It is left out of equals,
     * hashCode and toString, so configs that differ only in version compare equal. clone gives
     * the copy its own counter holding the same value, so setVersion on one does not change
     * the other.
     */
    private AtomicLong version = new AtomicLong();
    
    public CreateMachinesStrategy getCreateMachinesStrategy() {
		return createMachinesStrategy;
	}

	public ZoneSelectionStrategyEnum getZoneSelectionStrategy() {
        return zoneSelectionStrategy;
    }

    public void setZoneSelectionStrategy(ZoneSelectionStrategyEnum strategy){
        this.zoneSelectionStrategy = strategy;
    }

    public String getInstanceReservationPlatform() {
        return instanceReservationPlatform;
    }

    /**
     * Stored as given, with no validation. It is included in equals, hashCode and toString like
     * the other strings.
     */
    public void setInstanceReservationPlatform(String instanceReservationPlatform) {
        this.instanceReservationPlatform = instanceReservationPlatform;
    }

    /**
     * Deprecated but still stored, compared in equals and hashed. Removing it would change the
     * equality and hashes of configs.
     */
    @Deprecated
    public static enum CreateMachinesStrategy {
		WAIT_FOR_RUNNING_STRATEGY, NO_WAIT_STRATEGY
	}

    public static enum ZoneSelectionStrategyEnum {
        SIMPLE_STRATEGY, ROUND_ROBIN_STRATEGY, AVAILABLE_RESERVATION_STRATEGY
    }

    /**
     * These three fields have no initial value and stay null until their setters run. equals and
     * hashCode both treat null explicitly.
     */
    private CreateMachinesStrategy createMachinesStrategy;
    private ZoneSelectionStrategyEnum zoneSelectionStrategy;
    private String instanceReservationPlatform;

	public int getCreateMachineTimeout() {
		return createMachineTimeout;
	}
	public void setCreateMachineTimeout(int createMachineTimeout) {
		this.createMachineTimeout = createMachineTimeout;
	}
	public int getCreateVolumeTimeout() {
		return createVolumeTimeout;
	}
	public void setCreateVolumeTimeout(int createVolumeTimeout) {
		this.createVolumeTimeout = createVolumeTimeout;
	}

	public int getTerminateMachineTimeout() {
		return terminateMachineTimeout;
	}

	public void setTerminateMachineTimeout(int terminateMachineTimeout) {
		this.terminateMachineTimeout = terminateMachineTimeout;
	}

	public int getTerminateVolumeTimeout() {
		return terminateVolumeTimeout;
	}

	public void setTerminateVolumeTimeout(int termianateVolumeTimeout) {
		this.terminateVolumeTimeout = termianateVolumeTimeout;
	}

	/** The maximum number of instances to start */
	public int getMaxInstanceCount()
	{
		return maxInstanceCount;
	}

	/** @param maxInstanceCount The maximum number of instances to start */
	public void setMaxInstanceCount(int maxInstanceCount)
	{
		this.maxInstanceCount = maxInstanceCount;
	}

	/** @return If we want to mock EC2 objects */
	public boolean isUseMockEC2()
	{
		return useMockEC2;
	}

	/** @param useMockEC2 If we want to mock EC2 objects */
	public void setUseMockEC2(boolean useMockEC2)
	{
		this.useMockEC2 = useMockEC2;
	}

	/** The user-data to provide to the instance */
	public String getInstanceUserData()
	{
		return instanceUserData;
	}

	/** @param instanceUserData The user-data to provide to the instance */
	public void setInstanceUserData(String instanceUserData)
	{
		this.instanceUserData = instanceUserData;
	}

	/** The EC2 security group ID to associate with the instance */
	public String getInstanceSecurityGroup()
	{
		return instanceSecurityGroup;
	}

	/** @param securityGroups The EC2 security group ID to associate with the instance */
	public void setInstanceSecurityGroup(String securityGroups)
	{
		this.instanceSecurityGroup = securityGroups;
	}

	/** The device to attach to the instance ID of the virtual machine instance */
	public String getDeviceAttachPoint()
	{
		return deviceAttachPoint;
	}

	/** @param deviceAttachPoint The device to attach to the instance ID of the virtual machine instance */
	public void setDeviceAttachPoint(String deviceAttachPoint)
	{
		this.deviceAttachPoint = deviceAttachPoint;
	}
	
	/** The volume snapshot ID from which the volume will be created */
	public String getVolumeSnapshotID()
	{
		return volumeSnapshotID;
	}

	/** @param volumeSnapshotID The volume snapshot ID from which the volume will be created */
	public void setVolumeSnapshotID(String volumeSnapshotID)
	{
		this.volumeSnapshotID = volumeSnapshotID;
	}

	/** The size of the volume in GiB */
	public String getVolumeSize()
	{
		return volumeSize;
	}

	/** @param volumeSize The size of the volume in GiB */
	public void setVolumeSize(String volumeSize)
	{
		// The size is kept as text and is not parsed or range-checked here.
		this.volumeSize = volumeSize;
	}

	/** The zone that the attached volume belongs to (different for each EBS volumes) */
	public String getVolumeZone()
	{
		return volumeZone;
	}

	/** @param volumeZone The zone that the attached volume belongs to (different for each EBS volumes) */
	public void setVolumeZone(String volumeZone)
	{
		this.volumeZone = volumeZone;
	}

    /** @return the EBS volume Type: standard volumes, provisioned IOPS volumes, general-purpose (SSD) volumes */
    public String getVolumeType()
    {
        return volumeType;
    }

    /** @param volumeType the EBS volume type: standard volumes, provisioned IOPS volumes, general-purpose (SSD) volumes */
    public void setVolumeType(String volumeType)
    {
        this.volumeType = volumeType;
    }

    /** @return The provisioned IOPS; applicable to provisioned IOPS volumes only */
    public int getVolumeIops() {
        return volumeIops;
    }

    /**
     * @param volumeIops The provisioned IOPS; applicable to provisioned IOPS volumes only
     */
    public void setVolumeIops(int volumeIops)
    {
        // Stored whatever the volume type is. Nothing here checks it against volumeType.
        this.volumeIops = volumeIops;
    }

	/** The Amazon Machine Image (AMI) for the same region as the volume snapshot */
	public String getMachineImage()
	{
		return machineImage;
	}

	/** @param machineImage The Amazon Machine Image (AMI) for the same region as the volume snapshot */
	public void setMachineImage(String machineImage)
	{
		this.machineImage = machineImage;
	}

	/** The instance type such as t1.micro, c1.medium, m1.xlarge etc.  */
	public String getInstanceType()
	{
		return instanceType;
	}

	/** @param instanceType The instance type such as t1.micro, c1.medium, m1.xlarge etc.  */
	public void setInstanceType(String instanceType)
	{
		this.instanceType = instanceType;
	}

	/** The name of the key used for login the virtual machine instance */
	public String getInstanceKeyName()
	{
		return instanceKeyName;
	}

	/** @param instanceKeyName The name of the key used for login the virtual machine instance */
	public void setInstanceKeyName(String instanceKeyName)
	{
		this.instanceKeyName = instanceKeyName;
	}

    /** Returns tags to associate with EC2 instances, as key value pairs, e.g. (clusterName=mycluster) */
    public String getInstanceTags()
    {
        return instanceTags;
    }

    /** @param instanceTags Tags to associate with EC2 instances, as key value pairs, e.g. (clusterName=mycluster) */
    public void setInstanceTags(String instanceTags)
    {
        this.instanceTags = instanceTags;
    }

	/**
	 * Shallow copy. Strings and enums are immutable, so sharing them lets neither copy alter the
	 * other. The version counter is copied into a new AtomicLong, so it is not shared.
	 */
	@Override
	public Object clone()
	{
		try
		{
			AwsConfigDO result = (AwsConfigDO)super.clone();
			result.version = new AtomicLong(version.get());

			return result;
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so Object.clone does not throw here and this null is
			// not returned.
			return null;
		}
	}

	/** @return The regionEndpoint to connect to - e.g., "https://ec2.us-east-1.amazonaws.com" */
	public String getRegionEndpoint()
	{
		return regionEndpoint;
	}

	/** @param regionEndpoint The regionEndpoint to connect to - e.g., "https://ec2.us-east-1.amazonaws.com" */
	public void setRegionEndpoint(String regionEndpoint)
	{
		this.regionEndpoint = regionEndpoint;
	}

	public void setCreateMachinesStrategy(CreateMachinesStrategy createMachinesStrategy) {
		this.createMachinesStrategy = createMachinesStrategy;
	}

	/**
	 * Only setVersion changes this value. Nothing in this class increments it.
	 */
	@Override
	public long getVersion() {
		return version.get();
	}

	@Override
	public void setVersion(long version) {
		this.version.set(version);
	}

	/**
	 * Prints every field except version. instanceUserData and instanceKeyName appear in full in
	 * the output.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AwsConfigDO{");
		sb.append("useMockEC2=").append(useMockEC2);
		sb.append(", regionEndpoint='").append(regionEndpoint).append('\'');
		sb.append(", volumeSnapshotID='").append(volumeSnapshotID).append('\'');
		sb.append(", volumeSize='").append(volumeSize).append('\'');
		sb.append(", volumeZone='").append(volumeZone).append('\'');
        sb.append(", volumeType='").append(volumeType).append('\'');
		sb.append(", deviceAttachPoint='").append(deviceAttachPoint).append('\'');
		sb.append(", machineImage='").append(machineImage).append('\'');
		sb.append(", instanceType='").append(instanceType).append('\'');
		sb.append(", instanceKeyName='").append(instanceKeyName).append('\'');
		sb.append(", instanceUserData='").append(instanceUserData).append('\'');
		sb.append(", instanceSecurityGroup='").append(instanceSecurityGroup).append('\'');
        sb.append(", instanceReservationPlatform ='").append(instanceReservationPlatform).append('\'');
		sb.append(", maxInstanceCount=").append(maxInstanceCount);
        sb.append(", volumeIops=").append(volumeIops);
		sb.append(", createMachineTimeout=").append(createMachineTimeout);
		sb.append(", createVolumeTimeout=").append(createVolumeTimeout);
		sb.append(", terminateMachineTimeout=").append(terminateMachineTimeout);
		sb.append(", terminateVolumeTimeout=").append(terminateVolumeTimeout);
		sb.append(", instanceTags=").append(instanceTags);
        sb.append(", createMachinesStrategy=").append(createMachinesStrategy);
        sb.append(", zoneSelectionStrategy=").append(zoneSelectionStrategy);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Compares every field except version. Keep this field set identical to the one hashCode uses,
	 * or equal objects may hash differently. The class is final, so the getClass check behaves
	 * like instanceof.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AwsConfigDO that = (AwsConfigDO) o;

		// Primitive fields are checked first. The order only affects how soon a mismatch returns,
		// not the result.
		if (createMachineTimeout != that.createMachineTimeout) return false;
		if (createVolumeTimeout != that.createVolumeTimeout) return false;
		if (maxInstanceCount != that.maxInstanceCount) return false;
		if (volumeIops != that.volumeIops) return false;
		if (terminateVolumeTimeout != that.terminateVolumeTimeout) return false;
		if (terminateMachineTimeout != that.terminateMachineTimeout) return false;
		if (useMockEC2 != that.useMockEC2) return false;
		if (deviceAttachPoint != null ? !deviceAttachPoint.equals(that.deviceAttachPoint) : that.deviceAttachPoint != null)
			return false;
		if (instanceKeyName != null ? !instanceKeyName.equals(that.instanceKeyName) : that.instanceKeyName != null)
			return false;
		if (instanceSecurityGroup != null ? !instanceSecurityGroup.equals(that.instanceSecurityGroup) : that.instanceSecurityGroup != null)
			return false;
		if (instanceType != null ? !instanceType.equals(that.instanceType) : that.instanceType != null)
			return false;
		if (instanceUserData != null ? !instanceUserData.equals(that.instanceUserData) : that.instanceUserData != null)
			return false;
		if (instanceReservationPlatform != null ? !instanceReservationPlatform.equals(that.instanceReservationPlatform) : that.instanceReservationPlatform != null)
			return false;
		if (machineImage != null ? !machineImage.equals(that.machineImage) : that.machineImage != null)
			return false;
		if (regionEndpoint != null ? !regionEndpoint.equals(that.regionEndpoint) : that.regionEndpoint != null)
			return false;
		if (volumeSize != null ? !volumeSize.equals(that.volumeSize) : that.volumeSize != null) return false;
		if (volumeSnapshotID != null ? !volumeSnapshotID.equals(that.volumeSnapshotID) : that.volumeSnapshotID != null)
			return false;
		if (volumeZone != null ? !volumeZone.equals(that.volumeZone) : that.volumeZone != null)
			return false;
        if (volumeType != null ? !volumeType.equals(that.volumeType) : that.volumeType != null)
            return false;
		if (instanceTags != null ? !instanceTags.equals(that.instanceTags) : that.instanceTags != null)
			return false;
		if (createMachinesStrategy != null ? !createMachinesStrategy.equals(that.createMachinesStrategy) : that.createMachinesStrategy != null)
			return false;
        if (zoneSelectionStrategy != null ? !zoneSelectionStrategy.equals(that.zoneSelectionStrategy) : that.zoneSelectionStrategy != null)
            return false;
		return true;
	}

	/**
	 * Folds the same fields as equals with a multiplier of 31, counting null as 0; int overflow
	 * wraps silently. A default instance (false, nulls, zeros) hashes to 0. If only
	 * maxInstanceCount is 1, seven more multiplications follow, giving 31^7 = 27,512,614,111,
	 * which wraps to 1,742,810,335. Reordering these lines changes every hash but not equality.
	 */
	@Override
	public int hashCode() {
		int result = (useMockEC2 ? 1 : 0);
		result = 31 * result + (regionEndpoint != null ? regionEndpoint.hashCode() : 0);
		result = 31 * result + (volumeSnapshotID != null ? volumeSnapshotID.hashCode() : 0);
		result = 31 * result + (volumeSize != null ? volumeSize.hashCode() : 0);
		result = 31 * result + (volumeZone != null ? volumeZone.hashCode() : 0);
        result = 31 * result + (volumeType != null ? volumeType.hashCode() : 0);
		result = 31 * result + (deviceAttachPoint != null ? deviceAttachPoint.hashCode() : 0);
		result = 31 * result + (machineImage != null ? machineImage.hashCode() : 0);
		result = 31 * result + (instanceType != null ? instanceType.hashCode() : 0);
		result = 31 * result + (instanceKeyName != null ? instanceKeyName.hashCode() : 0);
		result = 31 * result + (instanceUserData != null ? instanceUserData.hashCode() : 0);
		result = 31 * result + (instanceSecurityGroup != null ? instanceSecurityGroup.hashCode() : 0);
		result = 31 * result + (instanceTags != null ? instanceTags.hashCode() : 0);
        result = 31 * result + (instanceReservationPlatform != null ? instanceReservationPlatform.hashCode() : 0);
		result = 31 * result + maxInstanceCount;
		result = 31 * result + volumeIops;
		result = 31 * result + createMachineTimeout;
		result = 31 * result + createVolumeTimeout;
		result = 31 * result + terminateMachineTimeout;
		result = 31 * result + terminateVolumeTimeout;
		result = 31 * result + (createMachinesStrategy != null ? createMachinesStrategy.hashCode() : 0);
        result = 31 * result + (zoneSelectionStrategy != null ? zoneSelectionStrategy.hashCode() : 0);
		return result;
	}
}
