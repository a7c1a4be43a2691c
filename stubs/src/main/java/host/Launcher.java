/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;
import com.mathworks.matlabserver.serviceregistry.ServiceIdentifierFactory;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistry;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistryUtils;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryEnumImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Launcher {

    private interface Job {
        void run(String[] args) throws Exception;
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    static {
        // One line per job of shared/JOBS.md that the desktop program starts.
        JOBS.put("json-messages", Launcher::jsonMessages);
    }

    private Launcher() {
    }

    /**
     * P13 json-messages: args[0] is a JSON request payload file, the other args NAME=endpoint
     * service end points. The host's service that answers service registry requests is registered
     * in the service registry; the request goes through the message service chain and the reply
     * is printed as JSON.
     */
    private static void jsonMessages(final String[] args) throws Exception {
        final ServiceRegistry endPoints = new ServiceRegistryEnumImpl();
        for (final String arg : Arrays.copyOfRange(args, 1, args.length)) {
            final String[] nameValue = arg.split("=", 2);
            endPoints.registerService(ServiceIdentifierFactory.getIdentifier(nameValue[0]),
                    Collections.singletonMap("endpoint", nameValue.length > 1 ? nameValue[1] : ""));
        }
        ServiceRegistryFactory.getServiceRegistry().registerService(MessageService.class, new MessageService() {
            @Override
            public MessageContainerDO sendMessages(final UserTokenDO userToken, final MessageContainerDO messages) {
                for (final ServiceRegistryRequestMessageDO request : messages.getAndConsumeMessages(ServiceRegistryRequestMessageDO.class)) {
                    messages.addMessage(ServiceRegistryResponseMessageDO.class, ServiceRegistryUtils.processServiceRegistryRequest(request, endPoints));
                }
                return messages;
            }

            @Override
            public MessageContainerDO sendMessages(final UserTokenDO userToken, final ComputeTokenDO computeToken, final MessageContainerDO messages) {
                return sendMessages(userToken, messages);
            }
        });
        final JsonConverterServiceImpl converter = new JsonConverterServiceImpl(new ClassLookupServiceImpl());
        final JsonRequestPayload request = converter.convertJsonRequestToPayload(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        if (request == null || request.getMessages() == null) {
            System.err.println("Not a JSON request payload with messages: " + args[0]);
            System.exit(1);
        }
        final JsonResponsePayload response = new JsonResponsePayload();
        response.setUuid(request.getUuid());
        response.setMessages(new MessageServiceChainImpl().sendMessages(new UserTokenDO(System.getProperty("user.name")), request.getMessages()));
        System.out.println(converter.convertResponsePayloadToJson(response));
    }

    public static void main(final String[] args) throws Exception {
        final Job job = args.length == 0 ? null : JOBS.get(args[0]);
        if (job == null) {
            System.err.println("Usage: host.Launcher <job> [args]; jobs: " + String.join(" ", JOBS.keySet()));
            System.exit(1);
        }
        job.run(Arrays.copyOfRange(args, 1, args.length));
    }
}
