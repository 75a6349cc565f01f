/**
 * What every YMSG packet starts with, and the services the session sends and reads.
 */
public interface Signature {
	byte[] magic = { 'Y', 'M', 'S', 'G' };
	// protocol version 10, vendor 0
	byte[] header = { 0, 10, 0, 0 };

	int LOGON = 0x01;
	int LOGOFF = 0x02;
	int MESSAGE = 0x06;
	int AUTHRESP = 0x54;
	int LIST = 0x55;
	int AUTH = 0x57; }
// EOF //
