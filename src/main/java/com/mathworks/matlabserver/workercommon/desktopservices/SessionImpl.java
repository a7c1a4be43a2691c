/*
 * Stores sessions as Java-serialized SessionDataDO objects, one file per session in the folder
 * each request names. sessionFile checks the session name and builds the file. write and read
 * serialize through that file, and both turn I/O failures into MLSException with the code
 * SessionService.IOError. The last used session is found by scanning the folder for the newest
 * modification time.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LastUsedSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SessionDataDO;
import com.mathworks.matlabserver.internalservices.session.SessionNameDO;
import com.mathworks.matlabserver.internalservices.session.SessionRequest;
import com.mathworks.matlabserver.worker.desktopservices.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps each session's data (command history, command window text, editor files, window
 * properties) in the file <name>.session of the request's session home folder. The last used
 * session is the one saved last.
 */
public class SessionImpl implements Session {
    private static final String EXTENSION = ".session";

    public SessionImpl(WorkerConfig workerConfig) {
    }

    @Override
    public NewSessionResponseMessageDO newSession(String serviceId, NewSessionRequestMessageDO message) {
        // A new session starts as empty data holding only its name; writing it replaces any file
        // already saved under that name.
        SessionDataDO data = new SessionDataDO();
        data.setSessionName(message.getSessionName());
        write(sessionFile(message), data);
        NewSessionResponseMessageDO response = new NewSessionResponseMessageDO();
        response.setUuid(message.getUuid());
        response.setSessionData(data);
        return response;
    }

    @Override
    public DeleteSessionResponseMessageDO deleteSession(String serviceId, DeleteSessionRequestMessageDO message) {
        File file = sessionFile(message);
        // delete returns false both when the file is missing and when it cannot be removed. Only
        // the second case fails, so deleting an absent session succeeds.
        if (!file.delete() && file.exists()) {
            throw new MLSException("SessionService.IOError", "Unable to delete " + file);
        }
        DeleteSessionResponseMessageDO response = new DeleteSessionResponseMessageDO();
        response.setUuid(message.getUuid());
        return response;
    }

    @Override
    public LoadSessionResponseMessageDO loadSession(String serviceId, LoadSessionRequestMessageDO message) {
        LoadSessionResponseMessageDO response = new LoadSessionResponseMessageDO();
        response.setUuid(message.getUuid());
        // A missing or unreadable file makes read throw, so no response is built for it.
        response.setSessionData(read(sessionFile(message)));
        return response;
    }

    @Override
    public SaveSessionResponseMessageDO saveSession(String serviceId, SaveSessionRequestMessageDO message) {
        // The client's data is written as is; the file name comes from the request's session name,
        // not from the data.
        write(sessionFile(message), message.getSessionData());
        SaveSessionResponseMessageDO response = new SaveSessionResponseMessageDO();
        response.setUuid(message.getUuid());
        return response;
    }

    /**
     * Answers no session data when no session was saved yet.
     */
    @Override
    public LastUsedSessionResponseMessageDO lastUsedSession(String serviceId, LastUsedSessionRequestMessageDO message) {
        // listFiles returns null when the folder does not exist or is not a directory, which the
        // loop below treats as no files.
        File[] files = new File(message.getSessionHomeDir()).listFiles((dir, name) -> name.endsWith(EXTENSION));
        File last = null;
        for (File file : files == null ? new File[0] : files) {
            // Only a strictly newer file wins, so among files with equal times the first one
            // listed stays; e.g. times 5, 9, 9 pick the first file with 9.
            if (last == null || file.lastModified() > last.lastModified()) {
                last = file;
            }
        }
        LastUsedSessionResponseMessageDO response = new LastUsedSessionResponseMessageDO();
        response.setUuid(message.getUuid());
        response.setSessionData(last == null ? null : read(last));
        return response;
    }

    private static File sessionFile(SessionRequest request) {
        SessionNameDO name = request.getSessionName();
        // A null name, a name with no text or an empty name is refused before any file is touched.
        if (name == null || name.getName() == null || name.getName().isEmpty()) {
            throw new MLSException("SessionService.InvalidName", "The request names no session");
        }
        String fileName = name.getName() + EXTENSION;
        // File.getName keeps only the last path element, so it equals the whole name only when the
        // name has no separator. E.g. name a/b yields b.session, which differs from a/b.session,
        // so the name is refused.
        if (!new File(fileName).getName().equals(fileName)) {
            throw new MLSException("SessionService.InvalidName", "The session name must not contain a path");
        }
        return new File(request.getSessionHomeDir(), fileName);
    }

    private static void write(File file, SessionDataDO data) {
        // FileOutputStream truncates an existing file, so a save replaces the whole session.
        // try-with-resources closes the stream even when writing fails.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        } catch (IOException e) {
            throw new MLSException("SessionService.IOError", "Unable to save " + file, e);
        }
    }

    private static SessionDataDO read(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // If the file holds an object of another type, the cast throws ClassCastException
            // rather than MLSException.
            return (SessionDataDO) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new MLSException("SessionService.IOError", "Unable to load " + file, e);
        }
    }
}
