/**
 * A received YMSG packet: its header fields and its key/value pairs.
 */
public final class ParamTable {
	public String magic;
	// length of the body
	public int length;
	public int service;
	public long status;
	public long sessionId;
	// key, value, key, value...
	public String[] pairs;

	/**
	 * @return The n-th value (from 0) under the key, or null.
	 */
	public final String getNthValue(String key, int n) {
		// A trailing key without a value is never matched, and n counts only pairs under the key.
		// Example: keys 59, 3, 59 give the second 59's value for n = 1.
		for(int i=0; i+1<pairs.length; i+=2) {
			if(pairs[i].equals(key) && n-- == 0) return pairs[i+1]; }
		return null; } }
// EOF //
