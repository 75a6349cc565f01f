/*
 * Abstract packet transport: implementations connect, send a body tagged with service, status and
 * session id, and receive a parsed ParamTable. The status parser and the byte counters are static
 * and shared by every implementation.
 */
import java.io.IOException;

public abstract class Connection2 implements Signature {
	public abstract void disconnect() throws IOException;
	public abstract void connect() throws IOException;
	public abstract void send(Utf8Buffer body, int service, long status, long sessionId) throws IOException;
	public abstract ParamTable receive() throws IOException;

	/**
	 * Reads up to three values of key "59", stops at the first missing one, cuts each at its first
	 * ';' and files it by its first letter; e.g. "T=abc;x" becomes status[1] = "T=abc". Unmatched
	 * slots stay null, and a later match overwrites an earlier one.
	 */
	public static String[] parseStatus(ParamTable table) {
		String[] status = new String[3];
		for(int i=0; i<status.length; ++i) {
			String value = table.getNthValue("59", i);
			if(value == null) break;
			if(value.indexOf(";") >= 0) value = value.substring(0, value.indexOf(";"));
			if(value.length() < 2) continue;
			switch(value.charAt(0)) {
				case 'Y': status[0] = "Y=" + value.substring(2);
					break;
				case 'T': status[1] = "T=" + value.substring(2);
					break;
				case 'C': status[2] = "C=" + value.substring(2);
					break; } }
		return status; }

	public static int bytesRead = 0;
	public static int bytesWritten = 0; }
// EOF //
