package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * Class to handle persistent configuration and initialisation for the persistent worker.
 */
public class PersistentWorkerConfiguration extends PersistentServiceConfiguration
{
   private static final long serialVersionUID = 1706271696311907440L;

   // The name and host on which the JobManager this Worker is expected to run tasks for runs.
   private String fJobManagerName, fJobManagerHostName;

   /**
    * Both are held in milliseconds. initServiceInfo converts them from seconds in the
    * configuration.
    */
   private long fMaxWaitBeforeShutdownMillis, fLookupServiceQueryIntervalMillis;

   // The JobManagerProxy associated with the job manager that this Worker provides the services for.
   private JobManagerProxy fJobManagerProxy;

   // The job and task ID of the last task that the worker has finished executing up to the point
   // where it exits. This can be used to help restore the state of the worker when it restarts after
   // crashing.
   private JobAndTaskIdentifier fLastJobAndTask;

   // The information, such as job and task IDs and authentication token, for the
   // task that the worker is currently executing. This information is used for cleaning up
   // files and resources associated with the task after the worker has finished executing it.
   private transient JobAndTaskIdentifier fCurrentJobAndTask = null;

   // An authentication token for the task that the worker is currently executing; this
   // token is prepared so that it can be serialized and deserialized and will need to be unpacked
   // before use.
   private transient EncryptedAuthenticationToken fCurrentTaskAuthenticationToken;

   // Name of the default TaskEvaluator.
   private String fTaskEvaluator;

   // Paths to the executables for starting MATLAB, keyed by release string.
   private Map<String, String> fMatlabExecutable;

   // Path to the combined MATLAB output file
   private String fMatlabOutputFile = null;

   // Path to the MATLAB log file, or a directory containing automatically named MATLAB log files.
   private String fMatlabLogFile;

   // Handler used to selectively include any of the MATLAB log files in the persistent worker's
   // log files.
   private transient Handler fMatlabHandler = null;

   // The argument string(s) to provide to MATLAB.
   private String[] fMatlabArguments;

   // The environment in which to launch MATLAB.
   private String[] fMatlabEnvironment;

   // Maximum amount of time to wait after starting a MATLAB session for the MATLAB session
   // to call back to the worker reporting that it has started and is initialized.
   private long fMatlabStartupTimeoutMillis;

   // The name of the Windows domain to use when launching MATLAB. This will be null on non-Windows
   // platforms
   private String fWindowsDomain;

   // Provides the methods for reporting the persistent worker's and tasks' lifecycle to
   // the LifecycleServer.
   private transient LifecycleReporter fLifecycleReporter = null;

   // The period in seconds at which worker lifecycle heart beats are sent.
   private transient long fWorkerLifecycleHeartBeatSeconds;

   // The period in seconds at which task lifecycle heart beats are sent.
   private transient long fTaskLifecycleHeartBeatSeconds;

   // Flag to determine if MATLAB should start just-in-time and die off after the idle timeout value
   // is surpassed.
   private boolean fUseMatlabOnDemand;

   // Timeout value for MATLAB to die off if it is idle after a certain amount of time.
   // This idle timeout is used to ensure that MATLABs do not hog machine resources unnecessarily.
   private long fIdleMatlabKillTimeoutInSeconds;

   /**
    * Retrieve parameters from the {@link Configuration} specific to the persistent worker and
    * initialise the parameters.
    *
    * @param config       contains the configuration parameters being specified for this service.
    * @param configPrefix Substring that prefixes all configuration keys for this component.
    * @throws ConfigurationException Thrown if configuration API encounters problems retrieving
    *                                configuration entries.
    */
   public PersistentWorkerConfiguration(final Configuration config,
                                        final String configPrefix) throws ConfigurationException, PersistenceDirException
   {
      // Fields without declared initialisers can already be populated while super() runs. The null
      // checks below only fill what is still unset.
      super(config, configPrefix);

      // Create the handler when either we are a new service instance, or the last instance did not
      // manage to recover information saved about this
      if (fMatlabHandler == null) {
         fMatlabHandler =
             (Handler) config.getEntry(configPrefix, "matlabHandler", Handler.class);
         // Set the log level appropriately
         final Level level = DistcompLevel.getLevelFromValue(getLogLevel());
         // Keeps the MATLAB log handler in step with the service's own log level. setLogLevel
         // repeats this on every later change.
         fMatlabHandler.setLevel(level);
      }

      if (fMatlabOutputFile == null) {
         initMatlabOutputFile(config, configPrefix);
      }

      // Reset the last job and task identifiers if this is a new instance of the service.
      if (fLastJobAndTask == null) {
         fLastJobAndTask = new JobAndTaskIdentifier();
      }

      // Reset the current job and task identifiers if this is a new instance of the service.
      if (fCurrentJobAndTask == null) {
         fCurrentJobAndTask = new JobAndTaskIdentifier();
      }

      // Set the task lifecycle reporter only if our current one is null.
      if (fLifecycleReporter == null) {
         initLifecycleReporter(config, configPrefix);
      }
   }

   /**
    * Must read exactly the objects snapshot writes, in the same order and with the same types.
    * Adding or moving a field means changing both methods together. Transient fields are never
    * restored here.
    */
   @Override
   public synchronized void recover(final InputStream inputStream) throws Exception
   {
      // The base class reads its state first, so this class's objects follow that state in the
      // stream.
      super.recover(inputStream);
      final ObjectInputStream in = new ObjectInputStream(inputStream);

      fJobManagerName = (String) in.readObject();
      fJobManagerHostName = (String) in.readObject();
      fLookupServiceQueryIntervalMillis = ((Long) in.readObject()).longValue();
      fMaxWaitBeforeShutdownMillis = ((Long) in.readObject()).longValue();
      fJobManagerProxy = (JobManagerProxy) in.readObject();
      fLastJobAndTask = (JobAndTaskIdentifier) in.readObject();
      fTaskEvaluator = (String) in.readObject();
      fMatlabExecutable = (Map<String, String>) in.readObject();
      fMatlabLogFile = (String) in.readObject();
      fMatlabArguments = (String[]) in.readObject();
      fMatlabEnvironment = (String[]) in.readObject();
      fMatlabStartupTimeoutMillis = ((Long) in.readObject()).longValue();
      fWindowsDomain = (String) in.readObject();
      // The value was written as a Boolean and is unboxed here. A missing value would fail on
      // unboxing.
      fUseMatlabOnDemand = (Boolean) in.readObject();
      fIdleMatlabKillTimeoutInSeconds = ((Long) in.readObject()).longValue();
   }

   /**
    * Primitive longs and the boolean are autoboxed, so recover has to read them back as Long and
    * Boolean objects.
    */
   @Override
   public synchronized void snapshot(final OutputStream os) throws Exception
   {
      super.snapshot(os);
      final ObjectOutputStream out = new ObjectOutputStream(os);

      out.writeObject(fJobManagerName);
      out.writeObject(fJobManagerHostName);
      out.writeObject(fLookupServiceQueryIntervalMillis);
      out.writeObject(fMaxWaitBeforeShutdownMillis);
      out.writeObject(fJobManagerProxy);
      out.writeObject(fLastJobAndTask);
      out.writeObject(fTaskEvaluator);
      out.writeObject(fMatlabExecutable);
      out.writeObject(fMatlabLogFile);
      out.writeObject(fMatlabArguments);
      out.writeObject(fMatlabEnvironment);
      out.writeObject(fMatlabStartupTimeoutMillis);
      out.writeObject(fWindowsDomain);
      out.writeObject(fUseMatlabOnDemand);
      out.writeObject(fIdleMatlabKillTimeoutInSeconds);
      out.flush();
   }

   synchronized long getMaxWaitBeforeShutdownMillis()
   {
      return fMaxWaitBeforeShutdownMillis;
   }

   synchronized long getLookupServiceQueryIntervalMillis()
   {
      return fLookupServiceQueryIntervalMillis;
   }

   synchronized JobManagerProxy getJobManagerProxy()
   {
      return fJobManagerProxy;
   }

   synchronized void setJobManagerProxy(final JobManagerProxy jm)
       throws PersistenceDirException
   {
      fJobManagerProxy = jm;
      // Persists straight away so the proxy survives a restart.
      snapshot();
   }

   /**
    * When the persistence directory is deleted the worker needs to remember what the last
    * job and task were so that it can perform a clean-up when it starts up again.
    */
   synchronized JobAndTaskIdentifier getLastJobAndTask()
   {
      return fLastJobAndTask;
   }

   /**
    * Return information for the job and task that the worker is currently executing or is in the
    * process of cleaning up after executing.
    *
    * @return information for the job and task that the worker is currently executing
    */
   synchronized JobAndTaskIdentifier getCurrentJobAndTask()
   {
      return fCurrentJobAndTask;
   }

   /**
    * Set information for the (new) job and task that the worker is currently executing or is
    * cleaning up after executing. Assumes that the worker is at the stage of executing or cleaning
    * up a task such that the worker in the past few seconds changed its state from initialised (not
    * executing and not cleaning any task) to executing or cleaning up.
    *
    * @param jobAndTask information for the job and task that the worker is currently
    *                   executing
    * @param token      authentication token associated with the task that the worker is
    *                   currently executing
    */
   synchronized void setCurrentTaskInformation(final JobAndTaskIdentifier jobAndTask,
                                               final AuthenticationToken token)
   {
      PackageInfo.LOGGER.info(
          "Setting current task information: " + jobAndTask + ", AuthenticationToken:" + token);
      fCurrentJobAndTask = jobAndTask;
      // The token is kept only in prepared form, and a null token is stored as null. The field is
      // transient, so it is never written to the snapshot.
      fCurrentTaskAuthenticationToken = token == null ? null : token.prepare();
   }

   /**
    * Return information for the job and task that the worker is currently executing or is in the
    * process of cleaning up after executing. The first element returned is the current job and task
    * information, the second is the last job and task.
    *
    * @return information for the current job and task and the last job and task
    */
   synchronized JobAndTaskIdentifier[] getCurrentAndLastJobsAndTasks()
   {
      // Both values are read under one lock, so callers always get a consistent pair.
      return new JobAndTaskIdentifier[]{fCurrentJobAndTask, fLastJobAndTask};
   }

   /**
    * Return an unpacked authentication token associated with the task that the worker is
    * currently executing or is cleaning up after executing.
    *
    * @return an unpacked authentication token associated with the current task
    */
   synchronized AuthenticationToken getCurrentTaskAuthenticationToken()
   {
      // The stored token is unpacked on every call, so callers never see the prepared form.
      return fCurrentTaskAuthenticationToken.unpack();
   }

   /**
    * Return the user identity associated with the task that the worker is currently executing or is
    * cleaning up after executing. The token is not unpacked.
    *
    * @return the user identity associated with the current task
    */
   synchronized UserIdentity getCurrentTaskUserIdentity()
   {
      // Returns null instead of failing when no token has been set yet.
      if (fCurrentTaskAuthenticationToken == null) {
         // The current task user identity might not have been set
         return null;
      }
      return fCurrentTaskAuthenticationToken.getUserIdentity();
   }

   synchronized void setCurrentAndLastTaskInformation(final JobAndTaskIdentifier jobAndTask,
                                                      final AuthenticationToken token,
                                                      final JobAndTaskIdentifier lastJob) throws PersistenceDirException
   {
      setCurrentTaskInformation(jobAndTask, token);
      // Only fLastJobAndTask gets persisted by the snapshot below. The current job, task and token
      // are transient and are lost on restart.
      fLastJobAndTask = lastJob;
      snapshot();
   }

   /**
    * Determine and return the top level root directory for holding all of the MATLAB workspace
    * information.
    *
    * @return reference to the top level root directory for holding all of the MATLAB workspace
    * information
    */
   public synchronized File getTaskRootDirectory()
   {
      // Resolves to "<persistence dir>/matlab". The two methods below add "filedependencies" and
      // "work" beneath it.
      return new File(getPersistenceDirectory(), getSubDirForRootDir());
   }

   /**
    * Determine and return the sub directory for holding file dependencies.
    *
    * @return file depedencies sub directory
    */
   public synchronized File getFileDependencyDir()
   {
      return new File(getTaskRootDirectory(), getSubDirForFileDependency());
   }

   /**
    * Determine and return the worker directory.
    *
    * @return worker sub directory
    */
   public synchronized File getWorkerDir()
   {
      return new File(getTaskRootDirectory(), getSubDirForWork());
   }

   synchronized String getJobManagerName()
   {
      return fJobManagerName;
   }

   synchronized String getJobManagerHostName()
   {
      return fJobManagerHostName;
   }

   synchronized String getTaskEvaluator()
   {
      return fTaskEvaluator;
   }

   public synchronized String getMatlabExecutable(final String release)
   {
      // Throws for an unknown release rather than returning null. The map is unmodifiable once
      // parsed.
      if (!fMatlabExecutable.containsKey(release)) {
         throw new IllegalArgumentException(
             "MATLAB release '" + release + "' is not supported by this worker.");
      }
      return fMatlabExecutable.get(release);
   }

   public synchronized String getMatlabLogFile()
   {
      return fMatlabLogFile;
   }

   public synchronized Handler getMatlabHandler()
   {
      return fMatlabHandler;
   }

   @Override
   public synchronized void setLogLevel(final int logLevel) throws PersistenceDirException
   {
      // Set the log level appropriately
      final Level level = DistcompLevel.getLevelFromValue(logLevel);
      // The MATLAB handler is updated before the base class records the new level.
      fMatlabHandler.setLevel(level);
      super.setLogLevel(logLevel);
   }

   public synchronized String getMatlabOutputFile()
   {
      return fMatlabOutputFile;
   }

   public synchronized String[] getMatlabArguments()
   {
      // Returns a copy so callers cannot change the configured arguments.
      return fMatlabArguments.clone();
   }

   public synchronized String[] getMatlabEnvironment()
   {
      // Returns a copy so callers cannot change the configured environment.
      return fMatlabEnvironment.clone();
   }

   public synchronized long getMatlabStartupTimeoutMillis()
   {
      return fMatlabStartupTimeoutMillis;
   }

   public synchronized String getWindowsDomain()
   {
      return fWindowsDomain;
   }

   public synchronized boolean getUseMatlabOnDemand()
   {
      return fUseMatlabOnDemand;
   }

   public synchronized long getIdleKillTimeoutInSeconds()
   {
      return fIdleMatlabKillTimeoutInSeconds;
   }

   synchronized LifecycleReporter getLifecycleReporter()
   {
      return fLifecycleReporter;
   }

   synchronized long getWorkerLifecycleHeartBeatSeconds()
   {
      return fWorkerLifecycleHeartBeatSeconds;
   }

   synchronized long getTaskLifecycleHeartBeatSeconds()
   {
      return fTaskLifecycleHeartBeatSeconds;
   }

   @Override
   protected void initServiceInfo(final Configuration config, final String configPrefix)
       throws ConfigurationException
   {
      try {
         // Initialise all the service information, logging and so forth
         super.initServiceInfo(config, configPrefix);

         fJobManagerName = (String) config.getEntry(configPrefix, "jobManagerName", String.class);
         fJobManagerHostName = (String) config.getEntry(configPrefix, "lookupHosts", String.class);

         // Multiply by 1000 to convert to millis.
         fLookupServiceQueryIntervalMillis =
             ((Long) config.getEntry(configPrefix, "lookupServiceQueryIntervalSecs", long.class))
                 .longValue() * 1000;
         fMaxWaitBeforeShutdownMillis =
             ((Long) config.getEntry(configPrefix, "maxWaitBeforeShutdownSecs", long.class))
                 .longValue() * 1000;
         fTaskEvaluator = (String) config.getEntry(configPrefix, "taskEvaluator", String.class);
         fMatlabExecutable =
             parseMatlabExecutable((String) config.getEntry(configPrefix, "matlabExecutable",
                 String.class));

         initMatlabOutputFile(config, configPrefix);
         fMatlabLogFile =
             (String) config.getEntry(configPrefix, "matlabLogFilePattern", String.class);

         fMatlabArguments =
             (String[]) config.getEntry(configPrefix, "matlabArguments", String[].class);

         fMatlabEnvironment =
             (String[]) config.getEntry(configPrefix, "matlabEnvironment", String[].class);
         fMatlabStartupTimeoutMillis =
             ((Long) config.getEntry(configPrefix, "matlabStartupTimeoutSecs", long.class))
                 .longValue() * 1000;
         fWindowsDomain = (String) config.getEntry(configPrefix, "windowsDomain", String.class);

         // True only for "true" in any letter case. Any other value gives false.
         fUseMatlabOnDemand =
             Boolean.valueOf((String) config.getEntry(configPrefix, "onDemand", String.class));

         // Unlike the other timeouts, this one stays in seconds.
         fIdleMatlabKillTimeoutInSeconds =
             ((Long) config.getEntry(configPrefix, "idleKillTimeoutInSeconds", long.class));

         // Any ConfigurationException from here is also caught below. A WorkerConfigException
         // thrown inside is wrapped again, with the original as its cause.
         initLifecycleReporter(config, configPrefix);
      } catch (ConfigurationException e) {
         // Gives one localised message for every configuration failure, and the original exception
         // is kept as the cause.
         throw new WorkerConfigException(new mjs.InvalidWorkerConfig(), e);
      }
   }

   /**
    * Input looks like "current=/a/matlab;R2020a=/b/matlab". "current" is replaced by the release
    * string Version returns for 22, and "R2020a" maps to "/b/matlab". A trailing ";" is ignored.
    */
   private Map<String, String> parseMatlabExecutable(final String input)
   {
      String[] mappings = input.split(";");
      Map<String, String> matlabExecutables = new HashMap<String, String>();
      for (String mapping : mappings) {
         // An empty mapping, a missing "=", or a path that itself contains "=" makes this fail the
         // length check.
         String[] pair = mapping.split("=");
         // Check pair is the expected length
         if (pair.length != 2) {
            throw new IllegalArgumentException(
                "matlabExecutable must be of the form '<release string>=<path to executable>;<release string>=<path to executable>;'. Actual string: "
                    + input);
         }
         String release = pair[0].trim();
         String executable = pair[1].trim();
         if (release.equals("current")) {
            // Number of the release this worker belongs to
            release = Version.getReleaseStringFromNumber(22);
         }
         // If a release appears twice, the later path replaces the earlier one.
         matlabExecutables.put(release, executable);
      }
      return Collections.unmodifiableMap(matlabExecutables);
   }

   /** Exception thrown when we fail to configure the worker successfully. */
   private static class WorkerConfigException extends ConfigurationException
       implements I18nMatlabIdentifiedException
   {
      private final I18nMessageCreator fErrorMessageCreator;
      private final BaseMsgID fMessageID;

      private WorkerConfigException(final BaseMsgID messageID, final Throwable cause)
      {
         // The empty message is never shown, because getMessage and getLocalizedMessage build the
         // text from fMessageID.
         super("", cause);
         fErrorMessageCreator = new XMLMessageCreator();
         fMessageID = messageID;
      }

      @Override
      public String getMessage()
      {
         return fErrorMessageCreator.createMessage(fMessageID);
      }

      @Override
      public String getLocalizedMessage()
      {
         return fErrorMessageCreator.createLocalizedMessage(fMessageID);
      }

      @Override
      public String getMessageID()
      {
         // Concatenate the BaseMsgID parts with : to form the message ID, as per what MException does in
         // MATLAB
         return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
      }


   }

   private void initMatlabOutputFile(final Configuration config, final String configPrefix)
       throws ConfigurationException
   {
      // Only set here from the configuration. snapshot never writes it, so it is not taken from
      // persisted state.
      fMatlabOutputFile =
          (String) config.getEntry(configPrefix, "matlabOutputFile", String.class);
   }

   private void initLifecycleReporter(final Configuration config, final String configPrefix)
       throws ConfigurationException
   {
      final String lifecycleReporterClassName = (String) config
          .getEntry(configPrefix, "lifecycleReporter", String.class);

      try {
         // The class needs an accessible no-argument constructor. A class that is not a
         // LifecycleReporter fails on the cast and reports LifecycleReporterCastFailed.
         Class<?> lifecycleReporterClass = Class.forName(lifecycleReporterClassName);
         fLifecycleReporter = (LifecycleReporter) lifecycleReporterClass.newInstance();
      } catch (ClassNotFoundException e) {
         throw new WorkerConfigException(new mjs.NoLifecycleReporter(lifecycleReporterClassName), e);
      } catch (InstantiationException | IllegalAccessException e) {
         throw new WorkerConfigException(
             new mjs.LifecycleReporterInstantiationFailed(lifecycleReporterClassName), e);
      } catch (ClassCastException e) {
         throw new WorkerConfigException(
             new mjs.LifecycleReporterCastFailed(lifecycleReporterClassName), e);
      }

      // Read only after the reporter has been created, so a reporter failure stops before these
      // are looked at.
      fWorkerLifecycleHeartBeatSeconds =
          (Long) config.getEntry(configPrefix, "workerLifecycleHeartBeatSeconds", long.class);
      fTaskLifecycleHeartBeatSeconds =
          (Long) config.getEntry(configPrefix, "taskLifecycleHeartBeatSeconds", long.class);
   }

   public static String getSubDirForRootDir()
   {
      return "matlab";
   }

   public static String getSubDirForFileDependency()
   {
      return "filedependencies";
   }

   public static String getSubDirForWork()
   {
      return "work";
   }
}
