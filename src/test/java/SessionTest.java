import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in to the server stand-in, its failures, and signing out.
 */
public class SessionTest {
    static Process server;
    static int serverPort;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Phone.startServer("alice", "bob", "carol");
        // The server's port comes from the ym.ports property, which must hold a single integer
        // here, or parseInt throws before any test runs.
        serverPort = Integer.parseInt(System.getProperty("ym.ports"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void start() {
        // Every test starts pointed at the shared server. Tests that need another port call point
        // again before signing in.
        Phone.point(serverPort);
        Phone.start();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    /** Waits for a failure panel and checks that the program is back on the sign-in screen, unlocked. */
    static String failure() throws Exception {
        String text = Phone.panelText();
        ListMenu screen = Phone.screen("YMTiny");
        assertFalse(Phone.canvas.locked);
        assertEquals("Exit", screen.rightCommand.getLabel());
        return text;
    }

    @Test
    public void signInShowsContacts() throws Exception {
        Phone.signIn("alice", "secret");
        ListMenu contacts = Phone.screen("alice");
        assertFalse(Phone.canvas.locked);
        assertEquals("Sign out", contacts.rightCommand.getLabel());
        assertEquals("[bob, carol]", Phone.contacts(contacts));
    }

    @Test
    public void unknownIdIsRefused() throws Exception {
        Phone.signIn("mallory", "secret");
        assertEquals("No such Yahoo ID", failure());
        Phone.press(Canvas.FIRE);
        // Fire dismisses the failure panel. The wait keeps the next test from starting while a
        // panel is still up.
        Phone.waitFor(() -> !Phone.canvas.hasPanels());
    }

    @Test
    public void noServerGivesConnectionError() throws Exception {
        // Nothing listens on this port, so the connect fails and the panel names the loopback
        // address.
        Phone.point(Phone.freePort());
        Phone.signIn("alice", "secret");
        assertEquals("Cannot connect to 127.0.0.1", failure());
        Phone.key(Phone.LEFT_SOFT_KEY);
        Phone.waitFor(() -> !Phone.canvas.hasPanels());
    }

    @Test
    public void closedFirstPortFallsBackToSecond() throws Exception {
        // The first port refuses the connection. Reaching bob's screen proves the program tries
        // the next port in the list.
        Phone.point(Phone.freePort(), serverPort);
        Phone.signIn("bob", "secret");
        Phone.screen("bob");
    }

    /** Writes a server packet with session id 77. */
    static void write(OutputStream out, int service, String... pairs) throws Exception {
        Utf8Buffer body = new Utf8Buffer();
        for (int i = 0; i < pairs.length; i += 2) body.add(pairs[i], pairs[i + 1]);
        // The 20-byte header holds YMSG, version 10, a length in bytes 8 and 9 and a service in
        // bytes 10 and 11. Only the low bytes are set, so the body and the service number must
        // each stay under 256. Bytes 16 to 19 hold session id 77.
        out.write(new byte[] {'Y', 'M', 'S', 'G', 0, 10, 0, 0, 0, (byte) body.size(), 0, (byte) service, 0, 0, 0, 0, 0, 0, 0, 77});
        body.writeTo(out);
        out.flush();
    }

    @Test
    public void signOutSendsLogoffAndCloses() throws Exception {
        // The test plays the server by hand on a free port, so it sees every packet the program
        // sends.
        try (ServerSocket fake = new ServerSocket(0)) {
            Phone.point(fake.getLocalPort());
            Phone.signIn("alice", "secret");
            try (Socket client = fake.accept()) {
                PacketReader in = new PacketReader(client.getInputStream());
                OutputStream out = client.getOutputStream();
                assertEquals("alice", in.readPacket().getNthValue("1", 0));
                // Field 94 carries a 32-character seed, the same length as YahooServer's seed.
                write(out, Signature.AUTH, "1", "alice", "94", "0123456789abcdefghijklmnopqrstuv");
                ParamTable answer = in.readPacket();
                assertEquals(Signature.AUTHRESP, answer.service);
                assertEquals("the session id echoed", 77, answer.sessionId);
                write(out, Signature.LIST, "87", "Friends:bob\n");
                write(out, Signature.LOGON, "0", "alice", "1", "alice");
                Phone.screen("alice");
                Phone.key(Phone.RIGHT_SOFT_KEY);
                ParamTable logoff = in.readPacket();
                assertEquals(Signature.LOGOFF, logoff.service);
                assertEquals("alice", logoff.getNthValue("0", 0));
                // Signing out must close the socket. The assertion expects readPacket to give null
                // at end of stream.
                assertNull("closed", in.readPacket());
                Phone.screen("YMTiny");
            }
        }
    }

    @Test
    public void droppedConnectionIsShown() throws Exception {
        Process own = Phone.startServer("alice");
        Phone.signIn("alice", "secret");
        Phone.screen("alice");
        own.destroy();
        assertEquals("Connection lost", failure());
    }

    @Test
    public void cancelWhileLockedDisconnects() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            Phone.point(silent.getLocalPort());
            Phone.signIn("alice", "secret");
            try (Socket client = silent.accept()) {
                // the AUTH packet's header: the program waits for the answer
                client.getInputStream().read(new byte[20]);
                ListMenu screen = Phone.screen("YMTiny");
                assertTrue(Phone.canvas.locked);
                assertEquals("Cancel", screen.rightCommand.getLabel());
                Phone.press(Canvas.UP);
                // Item 4 is the Sign in button. Focus staying there after UP shows the locked
                // screen ignored the key.
                assertTrue("locked: keys but the right soft key are ignored", ((Component) screen.items.elementAt(4)).hasFocus);
                Phone.key(Phone.RIGHT_SOFT_KEY);
                // The timeout keeps the drain loop from hanging if the program never closes its
                // end. End of stream proves that Cancel disconnected.
                client.setSoTimeout(10000);
                while (client.getInputStream().read() >= 0) {}
                assertFalse(Phone.canvas.locked);
                assertEquals("Exit", screen.rightCommand.getLabel());
                assertFalse(Phone.canvas.hasPanels());
            }
        }
    }

    @Test
    public void unparsablePacketIsShown() throws Exception {
        try (ServerSocket fake = new ServerSocket(0)) {
            Phone.point(fake.getLocalPort());
            Phone.signIn("alice", "secret");
            try (Socket client = fake.accept()) {
                client.getInputStream().read(new byte[20]);
                // AUTH without the seed (field 94)
                write(client.getOutputStream(), Signature.AUTH);
                // 87 is 0x57, the AUTH service number YahooServer uses.
                assertEquals("Bad parse of service 87 packet", failure());
            }
        }
    }
}
