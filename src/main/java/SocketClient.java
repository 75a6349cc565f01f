/*
 * Opens a TCP socket connection, sends framed messages on it and hands incoming bytes to
 * PacketReader. connect must run before send or receive, since it creates the socket, reader and
 * output stream they use. Without an explicit port, connect tries the configured ports in order
 * and keeps the first that opens.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient extends Connection2 implements Signature {

	private String host;

	private int port;

	private boolean portGiven = false;

	private SocketConnection socket;
	private PacketReader reader;

	private DataOutputStream output;

	private SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
		this.portGiven = true;
	}

	public SocketClient() {
		this(NetConfig.getHost(), NetConfig.getPort());
		// The delegated constructor sets the flag to true, so it is cleared here to make connect
		// try the configured port list.
		this.portGiven = false;
	}

	private void enableKeepAlive() throws IOException {
		try {
			socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
		} catch(IllegalArgumentException ex) {
			/* Looks like it isn't supported */
		}
	}

	public final void connect() throws IOException {
		if(!portGiven) {
			/* Try each configured port until one accepts the connection */
			int ports[] = NetConfig.getPorts();
			int i = 0;
			while(socket == null) {
				try {
					socket = (SocketConnection) Connector.open(
							"socket://" + host + ":" + ports[i]);
					enableKeepAlive();
					port = ports[i];
				} catch (IOException e) {
					// Clearing socket keeps the loop going to the next port; once the last port
					// fails, its exception is rethrown.
					socket = null;
					i++;
					if(i >= ports.length) {
						throw e;
					}
				}
			}
		} else {
			socket = (SocketConnection) Connector.open(
					"socket://" + host + ":" + port);
			enableKeepAlive();
		}
		reader = new PacketReader(socket.openInputStream());
		output = socket.openDataOutputStream();
	}

	public final void disconnect() throws IOException {
		if(socket != null) {
			try { output.close(); } catch(Exception ex) {}
			try { reader.close(); } catch(Exception ex) {}
			socket.close();
		}
		socket = null;
	}

	public final void send(
			Utf8Buffer body, int service, long status, long sessionId)
		throws IOException {
		byte b[] = body.toByteArray();
		synchronized(output) {
			output.write(magic, 0, 4);
			output.write(header, 0, 4);
			output.writeShort(b.length);
			output.writeShort(service);
			output.writeInt((int) status);
			output.writeInt((int) sessionId);
			output.write(b, 0, b.length);
			output.flush();
			// The header fields total 20 bytes (4+4+2+2+4+4), so a 10-byte body adds 30.
			bytesWritten += b.length + 20;
		}		
	}

	public final ParamTable receive() throws IOException {
		return reader.readPacket();
	}

}
