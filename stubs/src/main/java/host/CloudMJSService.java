/*
 * Stand-in for the cloud job manager web service (a server that can't be had here): answers the
 * REST requests of the cloud job manager client on loopback, keeping sessions, jobs, tasks and
 * queues in memory. Any non-empty sign-in token logs in; every other request needs the session
 * id of a login. Answers are XML documents of the client's model; errors are an ErrorReturn with
 * an HTTP error status.
 */
package host;

import com.mathworks.webservices.mjs.model.ErrorReturn;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobList;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import com.mathworks.webservices.mjs.model.queue.CloudQueueMetadata;
import com.mathworks.webservices.mjs.model.queue.QueueAction;
import com.mathworks.webservices.mjs.model.response.*;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskList;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import javax.xml.bind.JAXB;

/**
 * Handles each request by running answer inside synchronized(this), so only one request at a time
 * reads or changes the maps; marshalling the reply happens outside that lock. answer routes on the
 * path after /service/v1 and on the HTTP method, and on /jobs and /tasks any method other than PUT
 * or DELETE is a read. Parameters named criteria[i][key]=value become one map per index: a record
 * matches when every key of any one map equals its field, and no criteria at all matches every
 * record. Created jobs and tasks share one sequence counter, removing jobs also drops their tasks
 * and their places in every queue, and each promote, demote or removal in a queue resets every
 * queued job's queuenum to its 1-based position.
 */
public final class CloudMJSService {
    /** How many records one request may carry. */
    static final int MAX_RECORDS = 2;

    private final HttpServer server;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, CloudJob> jobs = new LinkedHashMap<>();
    private final Map<String, CloudTask> tasks = new LinkedHashMap<>();
    private final Map<String, List<String>> queues = new LinkedHashMap<>();
    private long sequence;

    private static final class ServiceError extends Exception {
        final int status;
        final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public CloudMJSService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/v1", this::handle);
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = answer(exchange);
            }
        } catch (ServiceError e) {
            answer = new ErrorReturn(null, e.code, e.getMessage());
            status = e.status;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JAXB.marshal(answer, bytes);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private Object answer(HttpExchange exchange) throws ServiceError, IOException {
        final String path = exchange.getRequestURI().getRawPath().substring("/service/v1".length());
        final String method = exchange.getRequestMethod();
        final Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
        if (path.equals("/login")) {
            final String token = exchange.getRequestHeaders().getFirst("x-mw-authentication-token");
            if (token == null || token.isEmpty()) {
                throw new ServiceError(401, "AUTHENTICATION_ERROR", "No sign-in token");
            }
            final LoginResponse login = new LoginResponse();
            login.setSessionId(UUID.randomUUID().toString());
            login.setMinutesBeforeRelogin(60);
            // A session stays valid until logout removes it, although the login answer tells the
            // client to sign in again after 60 minutes.
            sessions.add(login.getSessionId());
            return login;
        }
        final String session = exchange.getRequestHeaders().getFirst("x-mw-gds-session-id");
        if (session == null || session.isEmpty()) {
            throw new ServiceError(401, "SESSION_ID_CANNOT_BE_EMPTY", "No session id");
        }
        if (!sessions.contains(session)) {
            throw new ServiceError(401, "SESSION_NOT_FOUND", "Session " + session + " not found");
        }
        if (path.equals("/logout")) {
            sessions.remove(session);
            final LogoutResponse logout = new LogoutResponse();
            logout.setSessionId(session);
            return logout;
        }
        if (path.equals("/config/server")) {
            final CloudServerConfigurationResponse config = new CloudServerConfigurationResponse();
            config.setMaximumNumberOfVectorizedRecords(MAX_RECORDS);
            return config;
        }
        if (path.equals("/config/storage")) {
            final StorageUsageGetResponse usage = new StorageUsageGetResponse();
            long used = 0;
            for (CloudJob job : jobs.values()) {
                used += job.getContent() == null ? 0 : job.getContent().length;
            }
            for (CloudTask task : tasks.values()) {
                used += task.getContent() == null ? 0 : task.getContent().length;
            }
            usage.setUsedBytes(used);
            return usage;
        }
        final String queue = params.get("queueUuid");
        if (path.equals("/jobs")) {
            switch (method) {
            case "PUT":
                return putJobs(JAXB.unmarshal(exchange.getRequestBody(), CloudJobList.class).getCloudJobList(),
                        Boolean.parseBoolean(params.get("updateExisting")), queue);
            case "DELETE":
                final CloudJobRemoveResponse removed = new CloudJobRemoveResponse();
                removed.setRemovedUuids(remove(jobs, criteria(params), params, this::jobFields));
                for (String uuid : removed.getRemovedUuids()) {
                    queues.values().forEach(q -> q.remove(uuid));
                    tasks.values().removeIf(task -> uuid.equals(task.getJobUuid()));
                }
                return removed;
            default:
                final List<CloudJob> found = select(jobs, criteria(params), this::jobFields);
                if (Boolean.parseBoolean(params.get("metadataOnly"))) {
                    final CloudJobMetadataReadResponse metadata = new CloudJobMetadataReadResponse();
                    metadata.setCloudJobMetadata(new ArrayList<CloudJobMetadata>(found));
                    return metadata;
                }
                final CloudJobReadResponse read = new CloudJobReadResponse();
                read.setCloudJobs(found);
                return read;
            }
        }
        if (path.equals("/tasks")) {
            switch (method) {
            case "PUT":
                return putTasks(JAXB.unmarshal(exchange.getRequestBody(), CloudTaskList.class).getCloudTaskList(),
                        Boolean.parseBoolean(params.get("updateExisting")));
            case "DELETE":
                final CloudTaskRemoveResponse removed = new CloudTaskRemoveResponse();
                removed.setRemovedUuids(remove(tasks, criteria(params), params, this::taskFields));
                return removed;
            default:
                final List<CloudTask> found = select(tasks, criteria(params), this::taskFields);
                if (Boolean.parseBoolean(params.get("metadataOnly"))) {
                    final CloudTaskMetadataReadResponse metadata = new CloudTaskMetadataReadResponse();
                    metadata.setCloudTaskMetadata(new ArrayList<CloudTaskMetadata>(found));
                    return metadata;
                }
                final CloudTaskReadResponse read = new CloudTaskReadResponse();
                read.setCloudTasks(found);
                return read;
            }
        }
        if (path.startsWith("/queue")) {
            return queueRequest(method, path.length() > "/queue/".length() ? path.substring("/queue/".length()) : null, params);
        }
        throw new ServiceError(404, "RESOURCE_NOT_FOUND", "No resource " + path);
    }

    private Object putJobs(List<CloudJob> list, boolean update, String queue) throws ServiceError {
        checkSize(list);
        final List<String> done = new ArrayList<>();
        final List<ErrorReturn> errors = new ArrayList<>();
        for (CloudJob job : list) {
            if (job.getUuid() == null) {
                job.setUuid(UUID.randomUUID().toString());
            }
            if (update != jobs.containsKey(job.getUuid())) {
                errors.add(new ErrorReturn(job.getUuid(), update ? "RESOURCE_NOT_FOUND" : "RESOURCE_ALREADY_EXISTS",
                        "Job " + job.getUuid() + (update ? " not found" : " exists")));
                continue;
            }
            if (update) {
                job.setSequence(jobs.get(job.getUuid()).getSequence());
                job.setQueuenum(jobs.get(job.getUuid()).getQueuenum());
            } else {
                job.setSequence(++sequence);
                if (queue != null) {
                    final List<String> queued = queues.computeIfAbsent(queue, q -> new ArrayList<>());
                    queued.add(job.getUuid());
                    job.setQueuenum((long) queued.size());
                }
            }
            jobs.put(job.getUuid(), job);
            done.add(job.getUuid());
        }
        if (update) {
            final CloudJobUpdateResponse response = new CloudJobUpdateResponse();
            response.setUpdatedUuids(done);
            response.setErrors(errors);
            return response;
        }
        final CloudJobCreateResponse response = new CloudJobCreateResponse();
        response.setCreatedUuids(done);
        response.setErrors(errors);
        return response;
    }

    private Object putTasks(List<CloudTask> list, boolean update) throws ServiceError {
        checkSize(list);
        final List<CloudTaskMetadata> created = new ArrayList<>();
        final List<String> updated = new ArrayList<>();
        final List<ErrorReturn> errors = new ArrayList<>();
        for (CloudTask task : list) {
            if (task.getUuid() == null) {
                task.setUuid(UUID.randomUUID().toString());
            }
            if (!jobs.containsKey(task.getJobUuid())) {
                errors.add(new ErrorReturn(task.getUuid(), "PARENT_RESOURCE_DOES_NOT_EXIST", "Job " + task.getJobUuid() + " not found"));
            } else if (update != tasks.containsKey(task.getUuid())) {
                errors.add(new ErrorReturn(task.getUuid(), update ? "RESOURCE_NOT_FOUND" : "RESOURCE_ALREADY_EXISTS",
                        "Task " + task.getUuid() + (update ? " not found" : " exists")));
            } else {
                task.setSequence(update ? tasks.get(task.getUuid()).getSequence() : Long.valueOf(++sequence));
                tasks.put(task.getUuid(), task);
                final CloudTaskMetadata metadata = new CloudTaskMetadata();
                metadata.setUuid(task.getUuid());
                metadata.setJobUuid(task.getJobUuid());
                metadata.setSequence(task.getSequence());
                metadata.setState(task.getState());
                created.add(metadata);
                updated.add(task.getUuid());
            }
        }
        if (update) {
            final CloudTaskUpdateResponse response = new CloudTaskUpdateResponse();
            response.setUpdatedUuids(updated);
            response.setErrors(errors);
            return response;
        }
        final CloudTaskCreateResponse response = new CloudTaskCreateResponse();
        response.setCreatedTaskMetadata(created);
        response.setErrors(errors);
        return response;
    }

    private Object queueRequest(String method, String queue, Map<String, String> params) throws ServiceError {
        if (method.equals("GET")) {
            final List<CloudQueueMetadata> found = new ArrayList<>();
            for (String uuid : queues.keySet()) {
                final CloudQueueMetadata metadata = new CloudQueueMetadata();
                metadata.setUuid(uuid);
                found.add(metadata);
            }
            final CloudQueueMetadataReadResponse response = new CloudQueueMetadataReadResponse();
            response.setCloudQueueMetadata(found);
            return response;
        }
        if (method.equals("DELETE")) {
            final List<Map<String, String>> criteria = criteria(params);
            final List<String> removed = new ArrayList<>();
            if (criteria.isEmpty() && !Boolean.parseBoolean(params.get("allowRemoveAll"))) {
                throw new ServiceError(400, "EMPTY_METADATA", "No queue named and removing all queues not allowed");
            }
            for (String uuid : new ArrayList<>(queues.keySet())) {
                if (criteria.isEmpty() || criteria.stream().anyMatch(c -> uuid.equals(c.get("uuid")))) {
                    queues.remove(uuid);
                    removed.add(uuid);
                }
            }
            final CloudQueueRemoveResponse response = new CloudQueueRemoveResponse();
            response.setRemovedUuids(removed);
            return response;
        }
        if (queue == null || queue.isEmpty()) {
            throw new ServiceError(400, "EMPTY_QUEUE_UUID", "No queue uuid");
        }
        final List<String> queued = queues.computeIfAbsent(queue, q -> new ArrayList<>());
        final String action = params.get("action");
        if (action == null) {
            final CloudQueueEnsureResponse response = new CloudQueueEnsureResponse();
            response.setQueueUuid(queue);
            return response;
        }
        final String job = params.get("jobUuid");
        final int at = queued.indexOf(job);
        if (at < 0) {
            throw new ServiceError(404, "RESOURCE_NOT_FOUND", "Job " + job + " is not in queue " + queue);
        }
        final Object response;
        switch (QueueAction.valueOf(action)) {
        case PROMOTE_JOB:
            if (at > 0) {
                Collections.swap(queued, at, at - 1);
            }
            response = new CloudQueuePromoteResponse();
            ((CloudQueuePromoteResponse) response).setJobUuid(job);
            ((CloudQueuePromoteResponse) response).setQueuedJobUuids(new ArrayList<>(queued));
            break;
        case DEMOTE_JOB:
            if (at < queued.size() - 1) {
                Collections.swap(queued, at, at + 1);
            }
            response = new CloudQueueDemoteResponse();
            ((CloudQueueDemoteResponse) response).setJobUuid(job);
            ((CloudQueueDemoteResponse) response).setQueuedJobUuids(new ArrayList<>(queued));
            break;
        default:
            queued.remove(at);
            response = new CloudQueueJobRemoveResponse();
            ((CloudQueueJobRemoveResponse) response).setJobUuid(job);
            ((CloudQueueJobRemoveResponse) response).setQueuedJobUuids(new ArrayList<>(queued));
        }
        for (int i = 0; i < queued.size(); i++) {
            jobs.get(queued.get(i)).setQueuenum((long) i + 1);
        }
        return response;
    }

    private static void checkSize(List<?> list) throws ServiceError {
        if (list == null || list.isEmpty()) {
            throw new ServiceError(400, "EMPTY_CONTENT_LIST", "No records sent");
        }
        if (list.size() > MAX_RECORDS) {
            throw new ServiceError(400, "TOO_MANY_CONTENTS", list.size() + " records sent, at most " + MAX_RECORDS + " taken");
        }
    }

    private Map<String, String> jobFields(CloudJob job) {
        final Map<String, String> fields = new TreeMap<>();
        fields.put("uuid", job.getUuid());
        fields.put("queuenum", String.valueOf(job.getQueuenum()));
        fields.put("sequence", String.valueOf(job.getSequence()));
        fields.put("state", job.getState());
        fields.put("type", job.getType());
        return fields;
    }

    private Map<String, String> taskFields(CloudTask task) {
        final Map<String, String> fields = new TreeMap<>();
        fields.put("uuid", task.getUuid());
        fields.put("jobUuid", task.getJobUuid());
        fields.put("sequence", String.valueOf(task.getSequence()));
        fields.put("state", task.getState());
        return fields;
    }

    private static <T> List<T> select(Map<String, T> records, List<Map<String, String>> criteria, Function<T, Map<String, String>> fields) {
        final List<T> found = new ArrayList<>();
        for (T record : records.values()) {
            final Map<String, String> values = fields.apply(record);
            if (criteria.isEmpty() || criteria.stream().anyMatch(c -> c.entrySet().stream()
                    .allMatch(e -> e.getValue().equals(values.get(e.getKey()))))) {
                found.add(record);
            }
        }
        return found;
    }

    private static <T> List<String> remove(Map<String, T> records, List<Map<String, String>> criteria, Map<String, String> params,
                                           Function<T, Map<String, String>> fields) throws ServiceError {
        if (criteria.isEmpty() && !Boolean.parseBoolean(params.get("allowRemoveAll"))) {
            throw new ServiceError(400, "EMPTY_METADATA", "No criteria given and removing all not allowed");
        }
        final List<String> removed = new ArrayList<>();
        for (T record : select(records, criteria, fields)) {
            final String uuid = fields.apply(record).get("uuid");
            records.remove(uuid);
            removed.add(uuid);
        }
        return removed;
    }

    /** The criteria[i][key]=value parameters, one map per index. */
    private static List<Map<String, String>> criteria(Map<String, String> params) {
        final Map<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            final String name = param.getKey();
            if (name.startsWith("criteria[")) {
                final int close = name.indexOf(']');
                final int index = Integer.parseInt(name.substring("criteria[".length(), close));
                final String key = name.substring(close + 2, name.length() - 1);
                byIndex.computeIfAbsent(index, i -> new TreeMap<>()).put(key, param.getValue());
            }
        }
        return new ArrayList<>(byIndex.values());
    }

    private static Map<String, String> parameters(String query) {
        final Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
