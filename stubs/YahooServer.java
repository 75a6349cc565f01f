// A stand-in for Yahoo's YMSG server, for runs and tests of YMTiny here; not Yahoo's code.
// Run: java stubs/YahooServer.java PORT ID...   (listens on 127.0.0.1:PORT)
// The IDs are the accounts it knows; each account's contacts are the other IDs. It answers AUTH with
// a fresh seed and session id, accepts any password for a known ID (refuses an unknown one with
// code 3), sends the contacts, cookies and LOGON, passes each MESSAGE to its signed-in recipient,
// and forgets a session at LOGOFF or close.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YahooServer {
    static final int LOGON = 0x01, LOGOFF = 0x02, MESSAGE = 0x06, AUTHRESP = 0x54, LIST = 0x55, AUTH = 0x57;
    static final SecureRandom random = new SecureRandom();
    static List<String> accounts;
    static final Map<String, Session> signedIn = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        accounts = Arrays.asList(args).subList(1, args.length);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("YahooServer listening on 127.0.0.1:" + args[0] + " for " + accounts);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> new Session(socket).run()).start();
        }
    }

    static final class Session {
        final Socket socket;
        DataOutputStream out;
        int sessionId = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        String id;

        Session(Socket socket) { this.socket = socket; }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    byte[] header = new byte[20];
                    in.readFully(header);
                    byte[] body = new byte[((header[8] & 0xFF) << 8) | (header[9] & 0xFF)];
                    in.readFully(body);
                    if (!handle(((header[10] & 0xFF) << 8) | (header[11] & 0xFF), fields(body))) break;
                }
            } catch (IOException ex) {
                // the client closed
            } finally {
                if (id != null) signedIn.remove(id, this);
            }
        }

        /** @return false when the connection is to close. */
        boolean handle(int service, List<String> fields) throws IOException {
            switch (service) {
                case AUTH:
                    send(AUTH, "1", get(fields, "1"), "94", seed());
                    return true;
                case AUTHRESP:
                    String user = get(fields, "0");
                    if (!accounts.contains(user)) {
                        send(AUTHRESP, "66", "3");
                        return false;
                    }
                    id = user;
                    List<String> contacts = new ArrayList<>(accounts);
                    contacts.remove(id);
                    send(LIST, "87", "Friends:" + String.join(",", contacts) + "\n",
                        "59", "Y\tv=1&n=" + Long.toHexString(random.nextLong()) + "&l=" + id + "; path=/",
                        "59", "T\tz=" + Long.toHexString(random.nextLong()) + "; path=/", "3", id);
                    send(LOGON, "0", id, "1", id);
                    signedIn.put(id, this);
                    return true;
                case MESSAGE:
                    Session to = signedIn.get(get(fields, "5"));
                    if (id != null && to != null) to.send(MESSAGE, "4", id, "5", to.id, "14", get(fields, "14"));
                    return true;
                case LOGOFF:
                    return false;
                default:
                    return true;
            }
        }

        synchronized void send(int service, String... pairs) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String s : pairs) {
                body.write(s.getBytes(StandardCharsets.UTF_8));
                body.write(0xC0);
                body.write(0x80);
            }
            out.write("YMSG".getBytes(StandardCharsets.US_ASCII));
            out.writeShort(10);
            out.writeShort(0);
            out.writeShort(body.size());
            out.writeShort(service);
            out.writeInt(0);
            out.writeInt(sessionId);
            body.writeTo(out);
            out.flush();
        }
    }

    /** Splits a body at 0xC0 0x80 into key, value, key, value... */
    static List<String> fields(byte[] body) {
        List<String> fields = new ArrayList<>();
        int start = 0;
        for (int i = 0; i + 1 < body.length; i++) {
            if ((body[i] & 0xFF) == 0xC0 && (body[i + 1] & 0xFF) == 0x80) {
                fields.add(new String(body, start, i - start, StandardCharsets.UTF_8));
                start = i + 2;
                i++;
            }
        }
        return fields;
    }

    static String get(List<String> fields, String key) {
        for (int i = 0; i + 1 < fields.size(); i += 2) {
            if (fields.get(i).equals(key)) return fields.get(i + 1);
        }
        return "";
    }

    static String seed() {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789+-*/%|^&()";
        StringBuilder seed = new StringBuilder();
        for (int i = 0; i < 32; i++) seed.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return seed.toString();
    }
}
