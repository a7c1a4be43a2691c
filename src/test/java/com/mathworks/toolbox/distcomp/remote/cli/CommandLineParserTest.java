/*
 * Checks how the remote command-line parser turns an argument array into hosts, a command, a
 * protocol and credential parameters. Options come first, then a comma-separated host list, then
 * the command words. The parser parses inside its constructor, so a refused line throws
 * I18nInternalStateException straight from parse. The expected message ID is in the
 * parallel:remote namespace.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ReverseTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RcpCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CommandLineParserTest {

    /**
     * A new registry and resource handler are built on every call, so no state is shared between
     * parsed lines. The default factories and bundle let the parser build commands and word its
     * errors.
     */
    private static CommandLineParser parse(final String... args) {
        final FactoryRegistry registry = new FactoryRegistry();
        registry.registerDefaultCommandFactories();
        final ResourceHandler handler = new ResourceHandler();
        handler.addDefaultResourceBundle();
        return new CommandLineParser(args, registry, handler);
    }

    @Test
    public void theFirstWordAfterTheOptionsListsTheHostsAndTheRestIsTheCommand() {
        // '-quiet' takes no value, while '-port', '-username' and '-password' each take one. 'a,b'
        // is the first word that is not an option, so it becomes the host list, and 'ls -l' is
        // left as the command words.
        final CommandLineParser parser = parse("-quiet", "-port", "2222", "-username", "me", "-password", "secret",
                                               "a,b", "ls", "-l");
        assertTrue(parser.isQuiet());
        assertEquals(Arrays.asList("a", "b"), parser.getHostnames());
        final CommandSpecifier specifier = parser.getCommandSpecifier();
        assertEquals(new SimpleShellCommand("ls", "-l"), specifier.getCommand());
        // The options chose the recommended protocol and its default kind of credential.
        assertEquals("ssh", specifier.getProtocol().getProtocolType());
        // The port string is converted to an Integer, so the map lookup is compared with
        // Integer.valueOf(2222), not with the text.
        assertEquals(Integer.valueOf(2222), specifier.getProtocolParameterMap().get(SshParameter.PORT));
        assertSame(PasswordCredentialDescription.INSTANCE, specifier.getCredentialDescription());
        assertEquals("me", specifier.getCredentialParameterMap().get(PasswordCredentialDescription.USERNAME));
        // The chosen credential kind is also built into the SSH protocol's credential parameter,
        // so the protocol and the specifier agree on it.
        assertSame(PasswordCredentialDescription.INSTANCE,
                   specifier.getProtocolParameterMap().get(SshParameter.SSH_CREDENTIAL).getCredentialDescription());
    }

    @Test
    public void optionsChooseTheKindOfCredentialAndTheProtocolThatTakeThemAll() throws Exception {
        final File key = File.createTempFile("key", null);
        // '-identityfile' switches the credential kind from password to identity file. With
        // direction 'from', the two trailing words are the local path and then the remote path.
        final CommandSpecifier identity = parse("-type", "copy", "-direction", "from", "-username", "me",
                                                "-identityfile", key.getPath(), "h", "here", "/there").getCommandSpecifier();
        assertTrue(identity.getCommand() instanceof CopyFromRemoteCommand);
        assertEquals("scp", identity.getProtocol().getProtocolType());
        assertSame(IdentityFileCredentialDescription.INSTANCE, identity.getCredentialDescription());
        assertEquals(key, identity.getCredentialParameterMap().get(IdentityFileCredentialDescription.IDENTITY_FILE));

        // Giving '-rcpcommand' picks the rcp protocol. rcp takes the username as its own protocol
        // parameter and has no credential description, hence the null below.
        final CommandSpecifier rcp = parse("-type", "copy", "-rcpcommand", "/usr/bin/scp", "-username", "me",
                                           "h", "here", "/there").getCommandSpecifier();
        assertEquals("rcp", rcp.getProtocol().getProtocolType());
        assertEquals("me", rcp.getProtocolParameterMap().get(RcpCopier.RcpParameter.USERNAME));
        assertNull(rcp.getCredentialDescription());

        // A reverse tunnel gets no protocol, so getProtocol is null. Only the host word follows
        // the options, because the ports come from options.
        final CommandSpecifier tunnel = parse("-type", "tunnel", "-direction", "reverse", "-localport", "1",
                                              "-remoteport", "2", "h").getCommandSpecifier();
        assertTrue(tunnel.getCommand() instanceof ReverseTunnelCommand);
        assertNull(tunnel.getProtocol());
    }

    @Test
    public void aCommandLineItCannotRunIsRefused() {
        // Each array fails in its own way: an unknown option, a port that is not a number, an
        // option with no value, an unknown command type, a copy protocol given for a shell
        // command, a copy with only one path, and a line with no host.
        for (final String[] args : new String[][] {
                {"-nosuchoption", "1", "h", "true"},
                {"-port", "x", "h", "true"},
                {"-port"},
                {"-type", "nosuchtype", "h"},
                {"-protocol", "scp", "h", "true"},
                {"-type", "copy", "h", "onlyonefile"},
                {"-quiet"}}) {
            try {
                parse(args);
                fail("took " + Arrays.toString(args));
            } catch (I18nInternalStateException e) {
                // Only the prefix is checked, so the test does not depend on the message ID each
                // case produces.
                assertTrue(e.getMessage(), e.getMessage().startsWith("parallel:remote:"));
            }
        }
    }
}
