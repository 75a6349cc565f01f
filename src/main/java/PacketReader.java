/*
 * Reads one packet from a stream: a 20-byte header whose first four bytes must be "YMSG", then a
 * body whose length is given in header bytes 8 and 9. Header fields are decoded big-endian into
 * the ParamTable. The body is split into UTF-8 strings on the 0xC0 0x80 separator. Every byte read
 * is added to Connection2.bytesRead.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PacketReader extends DataInputStream {
	public PacketReader(InputStream is) { super(is); }

	public final ParamTable readPacket() throws IOException {
		ParamTable table = new ParamTable();
		byte[] hdr = new byte[20];
		int n = readBlock(hdr);
		// A stream that ends anywhere in the header makes readBlock return a negative count, so
		// null is returned.
		if(n <= 0) return null;
		table.magic = new StringBuffer().append((char)hdr[0]).
			append((char)hdr[1]).append((char)hdr[2]).
			append((char)hdr[3]).toString();
		table.length = (unsigned(hdr[8]) << 8) + unsigned(hdr[9]);
		table.service = (unsigned(hdr[10]) << 8) + unsigned(hdr[11]);
		table.status = (unsigned(hdr[12]) << 24) + (unsigned(hdr[13]) << 16) +
			(unsigned(hdr[14]) << 8) + unsigned(hdr[15]);
		table.sessionId = (unsigned(hdr[16]) << 24) + (unsigned(hdr[17]) << 16) +
			(unsigned(hdr[18]) << 8) + unsigned(hdr[19]);
		if(!table.magic.equals("YMSG")) throw new IOException("Bad YMSG9 header");
		Vector pairs = new Vector();
		int start = 0;
		byte[] data = new byte[table.length];
		n = readBlock(data);
		// A zero-length body gives a table with no pairs.
		if(n < 0) return null;
		// fields are separated by the two-byte sequence 0xC0 0x80
		for(int i=0; i<(data.length -1); ++i) {
			// Bytes after the last separator are never stored, so each field must end with one; i
			// += 1, together with the loop's ++i, steps past both separator bytes.
			if(unsigned(data[i]) != 192 || unsigned(data[i+1]) != 128) continue;
			pairs.addElement(new String(data, start, i - start, "UTF-8"));
			start = i + 2;
			i += 1; }
		table.pairs = new String[pairs.size()];
		for(int i=0; i<pairs.size(); ++i) {
			table.pairs[i] = (String) pairs.elementAt(i); }
		return table; }

	/**
	 * Maps a signed byte onto 0 to 255; e.g. -64 gives 128 + 64 = 192.
	 */
	private static int unsigned(byte a) {
		if(a < 0) return 128 + (a + 128);
		else return a; }

	private int readBlock(byte[] buffer) throws IOException {
		int totalRead = 0;
		int count = 0;
		while(totalRead < buffer.length) {
			count = super.read(buffer, totalRead, buffer.length - totalRead);
			// At end of stream it returns minus (bytes read plus one), so -1 means nothing was
			// read and any negative value marks a short read.
			if(count < 0) return (totalRead + 1) * -1;
			else totalRead += count;
			Connection2.bytesRead += count; }
		return totalRead; } }
// EOF //
