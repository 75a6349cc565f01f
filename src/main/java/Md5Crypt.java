/**
 * The "$1$" MD5-crypt password hash, computed with the project's own MD5Digest.
 */
public final class Md5Crypt {
	private static final String MAGIC = "$1$";

	private static final String ITOA64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * @param key The password.
	 * @param salt The salt, with or without the "$1$" prefix; up to 8 characters are used.
	 * @return "$1$", the salt, "$" and the 22 characters of the hash.
	 */
	public static String md5Crypt(String key, String salt) {
		// Strips the prefix and anything from the next '$', so a stored hash can be passed back as
		// the salt.
		if(salt.startsWith(MAGIC)) salt = salt.substring(MAGIC.length());
		if(salt.indexOf('$') >= 0) salt = salt.substring(0, salt.indexOf('$'));
		if(salt.length() > 8) salt = salt.substring(0, 8);
		byte[] pw = key.getBytes();
		byte[] s = salt.getBytes();
		MD5Digest md5 = new MD5Digest();
		byte[] hash = new byte[16];
		md5.updateBytes(pw, 0, pw.length);
		md5.updateBytes(s, 0, s.length);
		md5.updateBytes(pw, 0, pw.length);
		md5.digest(hash, 0);
		md5.updateBytes(pw, 0, pw.length);
		md5.updateBytes(MAGIC.getBytes(), 0, MAGIC.length());
		md5.updateBytes(s, 0, s.length);
		// Adds one hash byte per password byte, in 16-byte pieces: a 20-byte password adds 16 then
		// 4.
		for(int n = pw.length; n > 0; n -= 16) md5.updateBytes(hash, 0, n > 16 ? 16 : n);
		// Per bit of the password length, lowest first: a set bit adds a zero byte, a clear bit
		// adds pw[0]; length 5 adds zero, pw[0], zero.
		for(int i = pw.length; i != 0; i >>>= 1) {
			if((i & 1) != 0) md5.updateByte((byte) 0);
			else md5.updateByte(pw[0]); }
		md5.digest(hash, 0);
		// Each round alternates hash and password by the parity of i, and adds the salt unless i
		// divides by 3, the password unless it divides by 7.
		for(int i=0; i<1000; ++i) {
			if((i & 1) != 0) md5.updateBytes(pw, 0, pw.length);
			else md5.updateBytes(hash, 0, 16);
			if(i % 3 != 0) md5.updateBytes(s, 0, s.length);
			if(i % 7 != 0) md5.updateBytes(pw, 0, pw.length);
			if((i & 1) != 0) md5.updateBytes(hash, 0, 16);
			else md5.updateBytes(pw, 0, pw.length);
			md5.digest(hash, 0); }
		StringBuffer out = new StringBuffer(MAGIC).append(salt).append('$');
		// Each call packs three bytes into 24 bits and writes four 6-bit characters, lowest bits
		// first; the last call writes two from hash[11].
		to64(out, hash[0], hash[6], hash[12], 4);
		to64(out, hash[1], hash[7], hash[13], 4);
		to64(out, hash[2], hash[8], hash[14], 4);
		to64(out, hash[3], hash[9], hash[15], 4);
		to64(out, hash[4], hash[10], hash[5], 4);
		to64(out, (byte) 0, (byte) 0, hash[11], 2);
		return out.toString(); }

	private static void to64(StringBuffer out, byte a, byte b, byte c, int n) {
		int v = ((a & 0xFF) << 16) | ((b & 0xFF) << 8) | (c & 0xFF);
		for(int i=0; i<n; ++i) {
			out.append(ITOA64.charAt(v & 0x3F));
			v >>>= 6; } } }
// EOF //
