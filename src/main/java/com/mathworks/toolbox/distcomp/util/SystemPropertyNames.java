/*
 * Holds system property names as plain String constants, and, for settings that can also come from
 * a startup configuration, SystemPropertyConfigPair constants that join a property name to a
 * configuration name. Only the pairs carry a configuration name; the String constants are looked
 * up by property name alone. No instance state exists, since every member is a static final
 * constant.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * 
 * <p> Class containing the names of system properties, some paired with
 * their startup configuration names. </p>
 */
public class SystemPropertyNames
{
    public static final String HOST_NAME = "com.mathworks.toolbox.distcomp.hostname";

    public static final String BASE_PORT = "com.mathworks.toolbox.distcomp.base_port";

    /**
     * The startup configuration key of a pair is the text after the last dot of its configuration
     * name, so this pair's key is serviceName.
     */
    public static final SystemPropertyConfigPair SERVICE_NAME =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.servicename", "com.sun.jini.start.serviceName");
    
    /**
     * By the same rule, this pair's configuration key is jobmanagerName.
     */
    public static final SystemPropertyConfigPair JOBMANAGER_NAME =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.jobmanagername", "com.sun.jini.start.jobmanagerName");  
    
    public static final SystemPropertyConfigPair CLEAN_CHECKPOINT_INFO =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.clean_checkpoint_info",
                                 "com.sun.jini.start.cleanCheckpointInfo");

    /**
     * Property and configuration names need not share a final segment: the property ends in
     * preserve_job_database while the configuration key is preserveJobs.
     */
    public static final SystemPropertyConfigPair PRESERVE_JOB_DATABASE =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.preserve_job_database",
                             "com.sun.jini.start.preserveJobs");

    /**
     * The four GDS pairs from here follow the same pattern, giving configuration keys
     * useGDSStorage, GDSEndPoint, GDSLoginToken and GDSQueueID.
     */
    public static final SystemPropertyConfigPair USE_GDS_STORAGE =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.use_GDS_storage",
                             "com.sun.jini.start.useGDSStorage");

    public static final SystemPropertyConfigPair GDS_END_POINT =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_end_point",
                             "com.sun.jini.start.GDSEndPoint");

    public static final SystemPropertyConfigPair GDS_LOGIN_TOKEN =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_login_token",
                             "com.sun.jini.start.GDSLoginToken");

    public static final SystemPropertyConfigPair GDS_QUEUE_ID =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_queue_id",
                             "com.sun.jini.start.GDSQueueID");

    public static final SystemPropertyConfigPair USE_MSMPI =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.use_MSMPI",
                             "com.sun.jini.start.useMSMPI");

    public static final SystemPropertyConfigPair NUM_COMMANDS =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.num_commands",
                             "com.sun.jini.start.numCommands");
    
    /**
     * Unlike the pairs, these two defaults are plain property names with no configuration
     * counterpart.
     */
    public static final String DEFAULT_JOBMANAGER_NAME =
        "com.mathworks.toolbox.distcomp.default_jobmanager_name";
        
    public static final String DEFAULT_WORKER_NAME = 
        "com.mathworks.toolbox.distcomp.default_worker_name";
    
    public static final String CONFIG_BASE = "com.mathworks.toolbox.distcomp.configbase";

    /**
     * Declared apart from the other pairs but built the same way; its configuration key is
     * lookupHosts.
     */
    public static final SystemPropertyConfigPair LOOKUP_HOSTS =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.lookup_hosts",
                             "com.sun.jini.start.lookupHosts");
    
    public static final String LOG_DIR = "com.mathworks.toolbox.distcomp.logdir";
    
    public static final String CHECKPOINT_DIR = "com.mathworks.toolbox.distcomp.checkpointdir";

    public static final String SECURITY_LEVEL = "com.mathworks.toolbox.distcomp.securityLevel";
    
    /**
     * System property holding the serialized public key for the JobManager.
     */
    public static final String SERIALIZED_PUBLIC_KEY = "com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey";
    
    /**
     * The rmi properties form one group read by name only; none of them is paired with a startup
     * configuration entry.
     */
    public static final String RMI_USE_SECURE_COMMUNICATION = "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";
    
    public static final String RMI_SECURE_DATA_TRANSFER = "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer";
    
    public static final String MJS_SECURITY_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.mjs.security.keystorePath";
    
    public static final String MJS_SECURITY_DEFAULT_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath";
    
    /**
     * Names the property that holds the keystore password; the constant is only the name, not the
     * password itself.
     */
    public static final String MJS_SECURITY_KEYSTORE_PASSWORD = "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword";

    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME = "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";
    
    public static final String RMI_ALWAYS_TRUST_SERVER = "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";
    
    public static final String RMI_CLIENTS_ARE_TRUSTED = "com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted";

    /**
     * Unlike the rest, this name lies outside the com.mathworks namespace: it is the standard Java
     * RMI TCP transport read-timeout property, whose value is in milliseconds.
     */
    public static final String RMI_READ_TIMEOUT = "sun.rmi.transport.tcp.readTimeout";

    public static final String MATLABROOT = "com.mathworks.toolbox.distcomp.matlabroot";

    /**
     * Specifies the definition file used to start MDCE.
     */  
    public static final String MDCE_DEFFILE = "com.mathworks.toolbox.distcomp.mdceDefFile";  
    
    public static final String TOOLBOXROOT = "com.mathworks.toolbox.distcomp.toolboxroot";      
}
