/*
 * Converts the session messages (save, new, delete and load requests, plus new and load responses)
 * between JSON and their data objects as a Gson adapter. deserialize picks a branch by the exact
 * requested class and fills the object through small readers for uuid, session name, home
 * directory and session data. serialize dispatches with instanceof, first flattening any session
 * data into a fresh JSON object and then adding the request or response members to that same
 * object. Session data fields therefore sit at the top level of the message beside uuid, not under
 * a nested key, and readers and writers must agree on the key constants below.
 */
package com.mathworks.matlabserver.jsonconverter.impl.session;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.HistoryCommandDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.PropertyDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.SessionDataDO;
import com.mathworks.matlabserver.internalservices.session.SessionNameDO;
import com.mathworks.matlabserver.internalservices.session.SessionRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.DateUtils;

public class SessionMessagesConverter implements JsonDeserializer, JsonSerializer {

    public static final String UUID = "uuid";
    public static final String COMMAND_WINDOW_TEXT = "commandWindowText";
    public static final String COMMAND_HISTORY = "commandHistory";
    public static final String EDITOR_FILES = "editorFiles";
    public static final String SESSION_NAME = "sessionName";
    public static final String SESSION_HOME_DIR = "sessionHomeDir";
    public static final String WINDOW_PROPERTIES = "windowProperties";
    public static final String CLIENT_PROPERTIES = "clientProperties";

    /**
     * Pattern shared by the reader and writer of command-history timestamps; both sides also set
     * the GMT zone on their formatter.
     */
    public static final String UTC_TIMESTAMP_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
    public static final String MESSAGE_FAULTS = "messageFaults";

    /**
     * Used only to warn when stored client properties cannot be parsed back into JSON.
     */
    private static final Logger logger = Logger.getLogger(SessionMessagesConverter.class.getName());

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Object retval = null;
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Exact class equality is used, so an unlisted or subclass type returns null. The response
        // branches read only session data and uuid, not message faults.
        if (type == SaveSessionRequestMessageDO.class) {
            SaveSessionRequestMessageDO request = new SaveSessionRequestMessageDO();
            request.setUuid(this.getUuid(jsonObject));
            request.setSessionData(this.getSessionData(jsonObject));
            request.setSessionHomeDir(this.getSessionHomeDir(jsonObject));
            retval = request;
        } else if (type == NewSessionRequestMessageDO.class) {
            NewSessionRequestMessageDO request = new NewSessionRequestMessageDO();
            request.setUuid(this.getUuid(jsonObject));
            request.setSessionName(this.getSessionName(jsonObject));
            request.setSessionHomeDir(this.getSessionHomeDir(jsonObject));
            retval = request;
        } else if (type == NewSessionResponseMessageDO.class) {
            NewSessionResponseMessageDO response = new NewSessionResponseMessageDO();
            response.setSessionData(this.getSessionData(jsonObject));
            response.setUuid(getUuid(jsonObject));
            retval = response;
        } else if (type == DeleteSessionRequestMessageDO.class) {
            DeleteSessionRequestMessageDO request = new DeleteSessionRequestMessageDO();
            request.setUuid(this.getUuid(jsonObject));
            request.setSessionName(this.getSessionName(jsonObject));
            request.setSessionHomeDir(this.getSessionHomeDir(jsonObject));
            retval = request;
        } else if (type == LoadSessionRequestMessageDO.class) {
            LoadSessionRequestMessageDO request = new LoadSessionRequestMessageDO();
            request.setUuid(this.getUuid(jsonObject));
            request.setSessionName(this.getSessionName(jsonObject));
            request.setSessionHomeDir(this.getSessionHomeDir(jsonObject));
            retval = request;
        } else if (type == LoadSessionResponseMessageDO.class) {
            LoadSessionResponseMessageDO response = new LoadSessionResponseMessageDO();
            response.setSessionData(this.getSessionData(jsonObject));
            response.setUuid(this.getUuid(jsonObject));
            retval = response;
        }
        return retval;
    }

    /**
     * Never returns null: a missing or JSON-null sessionName gives a SessionNameDO whose name is
     * the empty string, so callers can call getName() without a check.
     */
    SessionNameDO getSessionName(JsonObject jsonObject) {
        SessionNameDO sessionName;
        JsonElement element = jsonObject.get(SESSION_NAME);
        if (element != null && !element.isJsonNull()) {
            sessionName = new SessionNameDO();
            sessionName.setName(element.getAsString());
        } else {
            sessionName = new SessionNameDO();
            sessionName.setName("");
        }
        return sessionName;
    }

    String getSessionHomeDir(JsonObject jsonObject) {
        String sessionHomeDir;
        JsonElement element = jsonObject.get(SESSION_HOME_DIR);
        if (element != null && !element.isJsonNull()) {
            sessionHomeDir = element.getAsString();
        } else {
            // missing or null home dir becomes an empty string
            sessionHomeDir = "";
        }
        return sessionHomeDir;
    }

    /**
     * Each optional block is parsed only when its key is present; absent keys leave the
     * SessionDataDO field at its default. The presence check is on the raw member, so a key
     * holding JSON null still reaches its reader.
     */
    SessionDataDO getSessionData(JsonObject jsonObject) {
        SessionDataDO sessionData = new SessionDataDO();

        //Session Name
        sessionData.setSessionName(getSessionName(jsonObject));

        //Command History
        JsonElement element = jsonObject.get(COMMAND_HISTORY);
        if (element != null) {
            // The helper reads the key itself again from the whole message object rather than
            // using element.
            sessionData.setCommandHistory(getCommandHistoryArray(jsonObject));
        }

        //Command Window Text
        element = jsonObject.get(COMMAND_WINDOW_TEXT);
        if (element != null) {
            sessionData.setCommandWindowText(element.getAsString());
        }

        //Editor Files
        element = jsonObject.get(EDITOR_FILES);
        if (element != null) {
            sessionData.setEditorFiles(getOpenFilesArray(jsonObject));
        }

        //Window Properties
        element = jsonObject.get(WINDOW_PROPERTIES);
        if (element != null) {
            sessionData.setWindowProperties(getWindowPropertiesArray(jsonObject));
        }

        //Client Properties
        element = jsonObject.get(CLIENT_PROPERTIES);
        if (element != null) {
            sessionData.setClientProperties(getClientProperties(jsonObject));
        }

        return sessionData;
    }

    /**
     * Unlike the name and home directory, a missing or JSON-null uuid stays null, which the writer
     * then omits.
     */
    String getUuid(JsonObject jsonObject) {
        String uuid = null;
        JsonElement element = jsonObject.get(UUID);
        if (element != null && !element.isJsonNull()) {
            uuid = element.getAsString();
        }
        return uuid;
    }

    /**
     * Client properties are kept as JSON text: the subtree under clientProperties is re-serialized
     * with a plain Gson, e.g. {"a":1} becomes the string {"a":1}. convertSessionDataToJson parses
     * this text back into a tree.
     */
    String getClientProperties(JsonObject jsonObject) {
        String clientProperties = null;
        Gson gson = new Gson();
        JsonElement element = jsonObject.get(CLIENT_PROPERTIES);
        if (element != null) {
            clientProperties=gson.toJson(element);
        }
        return clientProperties;
    }

    /**
     * Each array entry must be a string path; each becomes a FileInfoDO built from that whole
     * path, mirroring the writer, which joins location and name into one path string.
     */
    FileInfoDO[] getOpenFilesArray(JsonObject jsonObject) {
        FileInfoDO[] fileInfoArray = null;
        JsonElement element = jsonObject.get(EDITOR_FILES);
        if (element != null) {
            int size = element.getAsJsonArray().size();
            int index = 0;
            fileInfoArray = new FileInfoDO[size];
            // The for-each only counts off the slots of the new array; the loop variable is
            // replaced each pass and the array is filled by index, so the result has exactly one
            // element per JSON entry.
            for (FileInfoDO fileInfoElement : fileInfoArray) {
                String path = element.getAsJsonArray().get(index).getAsString();
                fileInfoElement = new FileInfoDO(path);
                fileInfoArray[index] = fileInfoElement;
                index++;
            }
        }
        return fileInfoArray;
    }

    /**
     * Each entry is expected to be an object with text and time members. Entries that are not
     * objects still take a slot, holding a HistoryCommandDO with its fields left at their
     * defaults, so the result length always equals the JSON array length.
     */
    HistoryCommandDO[] getCommandHistoryArray(JsonObject jsonObject) {
        HistoryCommandDO[] commandHistory = null;
        JsonElement element = jsonObject.get(COMMAND_HISTORY);
        if (element != null) {
            int size = element.getAsJsonArray().size();
            int index = 0;
            commandHistory = new HistoryCommandDO[size];
            for (HistoryCommandDO historyCommand : commandHistory) {
                historyCommand = new HistoryCommandDO();
                JsonElement historyElement = element.getAsJsonArray().get(index);
                if (historyElement.isJsonObject()) {
                    JsonElement timeElement = historyElement.getAsJsonObject().get("time");
                    JsonElement textElement = historyElement.getAsJsonObject().get("text");

                    // Surrounding whitespace is trimmed from the stored command text.
                    historyCommand.setText(textElement.getAsString().trim());

                    try {
                        SimpleDateFormat format = new SimpleDateFormat(UTC_TIMESTAMP_FORMAT);
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // The pattern is passed to DateUtils.parseDate as a string; a time that
                        // does not match it raises ParseException, which is caught below.
                        historyCommand.setTime(DateUtils.parseDate(timeElement.getAsString(),
                                new String[]{format.toPattern()}));
                    } catch (ParseException pe) {
                        //If the timestamp can't be parsed, leave the time as null
                        historyCommand.setTime(null);
                    }
                }
                commandHistory[index] = historyCommand;
                index++;
            }
        }
        return commandHistory;
    }


    /**
     * Object entries are mapped field by field onto PropertyDO by a plain Gson with no custom
     * adapters; any other entry becomes an empty PropertyDO, so the output length matches the
     * input array.
     */
    PropertyDO[] getWindowPropertiesArray(JsonObject jsonObject) {
        Gson gson = new Gson();
        PropertyDO[] windowProperties = null;
        JsonElement element = jsonObject.get(WINDOW_PROPERTIES);
        if (element != null) {
            int size = element.getAsJsonArray().size();
            int index = 0;
            windowProperties = new PropertyDO[size];
            for (PropertyDO windowProperty : windowProperties) {
                windowProperty = new PropertyDO();
                JsonElement windowElement = element.getAsJsonArray().get(index);
                if (windowElement.isJsonObject()) {
                    windowProperty = gson.fromJson(windowElement.getAsJsonObject(), PropertyDO.class);
                }
                windowProperties[index] = windowProperty;
                index++;
            }
        }
        return windowProperties;
    }

    @Override
    public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Unlike deserialize, dispatch is by instanceof, so subclasses of these messages are
        // handled by the first matching branch.
        if (src instanceof SaveSessionRequestMessageDO) {
            SaveSessionRequestMessageDO request = (SaveSessionRequestMessageDO) src;
            if ((request.getSessionData()) != null) {
                // The session data object replaces the empty one and the request members are added
                // onto it afterwards, so both sets of keys end up at the same top level; swapping
                // the order would discard the uuid and request fields.
                jsonObject = convertSessionDataToJson(request.getSessionData(), context);
            }
            // This runs whether or not session data was present, so a save request without data
            // still carries its uuid, name and home directory.
            addRequestMessageMembersToJson(request, context, jsonObject);
        } else if (src instanceof NewSessionRequestMessageDO) {
            NewSessionRequestMessageDO request = (NewSessionRequestMessageDO) src;
            addRequestMessageMembersToJson(request, context, jsonObject);
        } else if (src instanceof NewSessionResponseMessageDO) {
            NewSessionResponseMessageDO response = (NewSessionResponseMessageDO) src;
            if ((response.getSessionData()) != null) {
                jsonObject = convertSessionDataToJson(response.getSessionData(), context);
            }
            addAbstractResponseMessageMembersToJson(response, context, jsonObject);
        } else if (src instanceof DeleteSessionRequestMessageDO) {
            DeleteSessionRequestMessageDO request = (DeleteSessionRequestMessageDO) src;
            addRequestMessageMembersToJson(request, context, jsonObject);
        } else if (src instanceof LoadSessionRequestMessageDO) {
            LoadSessionRequestMessageDO request = (LoadSessionRequestMessageDO) src;
            addRequestMessageMembersToJson(request, context, jsonObject);
        } else if (src instanceof LoadSessionResponseMessageDO) {
            LoadSessionResponseMessageDO response = (LoadSessionResponseMessageDO) src;
            if ((response.getSessionData()) != null) {
                jsonObject = convertSessionDataToJson(response.getSessionData(), context);
            }
            addAbstractResponseMessageMembersToJson(response, context, jsonObject);
        }

        return jsonObject;
    }

    /**
     * Shared by the request messages: home directory and session name are written only when
     * non-null, then the uuid is added.
     */
    protected void addRequestMessageMembersToJson(SessionRequest message, JsonSerializationContext context, JsonObject obj) {
        if (message.getSessionHomeDir() != null) {
            obj.add(SESSION_HOME_DIR, context.serialize(message.getSessionHomeDir(), String.class));
        }
        if (message.getSessionName() != null) {
            obj.add(SESSION_NAME, context.serialize(message.getSessionName().getName(), String.class));
        }

        addAbstractMessageMembersToJson(message, context, obj);
    }

    /**
     * Response envelope: message faults, written only when non-null, followed by the uuid.
     */
    protected void addAbstractResponseMessageMembersToJson(AbstractResponseMessageDO message, JsonSerializationContext context, JsonObject obj) {
        if (message.getMessageFaults() != null) {
            obj.add(MESSAGE_FAULTS, context.serialize(message.getMessageFaults()));
        }
        addAbstractMessageMembersToJson(message, context, obj);
    }

    protected void addAbstractMessageMembersToJson(MLSMessage message, JsonSerializationContext context, JsonObject obj) {
        if (message.getUuid() != null) {
            obj.add(UUID, context.serialize(message.getUuid(), String.class));
        }
    }

    /**
     * Builds a flat JSON object holding one member per non-null session data field, using the same
     * keys the readers above expect.
     */
    protected JsonObject convertSessionDataToJson(SessionDataDO sessionData, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        if (sessionData.getSessionName() != null) {
            JsonElement element = context.serialize(sessionData.getSessionName().getName(), String.class);
            jsonObject.add(SESSION_NAME, element);
        }

        if (sessionData.getCommandHistory() != null) {
            // This element serves only as a non-null check; the history is written by hand below,
            // so that each time is formatted with the shared pattern instead of Gson's default
            // date form.
            JsonElement element = context.serialize(sessionData.getCommandHistory(), HistoryCommandDO[].class);
            if (element != null) {
                JsonArray historyCommands = new JsonArray();

                SimpleDateFormat f = new SimpleDateFormat(UTC_TIMESTAMP_FORMAT);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                for (HistoryCommandDO historyCommand : sessionData.getCommandHistory()) {
                    JsonObject object = new JsonObject();
                    object.addProperty("text", historyCommand.getText());
                    try {
                        // Any failure while formatting, such as a null time, writes an empty
                        // string for time rather than dropping the entry.
                        object.addProperty("time", f.format(historyCommand.getTime()));
                    } catch (Exception e) {
                        object.addProperty("time", "");
                    }
                    historyCommands.add(object);
                }
                jsonObject.add(COMMAND_HISTORY, historyCommands);
            }
        }

        if (sessionData.getCommandWindowText() != null) {
            JsonElement element = context.serialize(sessionData.getCommandWindowText(), String.class);
            if (element != null) {
                jsonObject.add(COMMAND_WINDOW_TEXT, element);
            }
        }

        if (sessionData.getEditorFiles() != null) {
            // As with history, this element is only a non-null check; it is replaced by a plain
            // array of path strings built below.
            JsonElement element = context.serialize(sessionData.getEditorFiles(), FileInfoDO[].class);
            if (element != null) {
                FileInfoDO[] fileInfos = sessionData.getEditorFiles();
                if (fileInfos != null) {
                    String[] filePaths = new String[fileInfos.length];
                    int index = 0;
                    for (FileInfoDO fInfo : fileInfos) {
                        // The name has double slashes collapsed, then the location is put in front
                        // of it unchanged; for example, location "/work/" and name "src//f.m" give
                        // "/work/src/f.m".
                        String properFileName = fInfo.getName().replaceAll("//", "/");
                        String path = fInfo.getLocation() + properFileName;
                        filePaths[index] = path;
                        index++;
                    }
                    element = context.serialize(filePaths, String[].class);
                }

                jsonObject.add(EDITOR_FILES, element);
            }
        }

        if (sessionData.getWindowProperties() != null) {
            // Window properties keep the context's ordinary object serialization, one JSON object
            // per PropertyDO.
            JsonElement element = context.serialize(sessionData.getWindowProperties(), PropertyDO[].class);
            if (element != null) {
                jsonObject.add(WINDOW_PROPERTIES, element);
            }
        }

        if (sessionData.getClientProperties() != null) {
            JsonElement element = context.serialize(sessionData.getClientProperties(), String.class);
            if (element != null) {
                JsonParser jsonParser = new JsonParser();
                try {
                    // The stored text is parsed back into a JSON tree, so the client properties
                    // appear as structured JSON rather than as a quoted string.
                    jsonObject.add(CLIENT_PROPERTIES, jsonParser.parse(sessionData.getClientProperties()));
                } catch (Exception e) {
                    // Text that does not parse still leaves the key present, with a null value,
                    // and a warning is logged.
                    jsonObject.add(CLIENT_PROPERTIES, null);
                    logger.log(Level.WARNING,"Client Properties Not Found");
                }
            }
        }

        return jsonObject;
    }
}
