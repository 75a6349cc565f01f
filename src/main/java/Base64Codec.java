public class Base64Codec {
    /**
     * One instance shared by every digestShared call; each call resets it first, so calls must not
     * overlap.
     */
    public static final MD5Digest md5 = new MD5Digest();

    /**
     * Base64 with '.' and '_' in place of '+' and '/' and '-' as padding. Output is always 4
     * characters per started 3-byte group; empty input gives "".
     */
    public static String encodeBase64(byte[] buffer) {
        // Largest multiple of 3 not above the length, e.g. 5 bytes gives 3 with 2 left over.
        int parts = buffer.length - buffer.length % 3;
        String result = "";
        // Widened to 0..255 so the right shifts below bring in no sign bits.
        int[] padded = new int[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            padded[i] = (buffer[i] & 0xFF);
        }
        for (int i = 0; i < parts; i += 3) {
            result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[i] >> 2)).toString();
            result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((padded[i] << 4 & 0x30 | padded[(i + 1)] >> 4))).toString();
            result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((padded[(i + 1)] << 2 & 0x3C | padded[(i + 2)] >> 6))).toString();
            result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[(i + 2)] & 0x3F)).toString();
        }
        int start = parts;
        // 1 leftover byte gives 2 characters plus "--"; 2 leftover bytes give 3 characters plus
        // "-".
        switch (padded.length - start) {
            case 1:
                result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[start] >> 2)).toString();
                result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[start] << 4 & 0x30)).toString();
                result = new StringBuffer().append(result).append("--").toString();
                break;
            case 2:
                result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[start] >> 2)).toString();
                result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((padded[start] << 4 & 0x30 | padded[(start + 1)] >> 4))).toString();
                result = new StringBuffer().append(result).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(padded[(start + 1)] << 2 & 0x3C)).toString();
                result = new StringBuffer().append(result).append("-").toString();
        }

        return result;
    }

    public static byte[] digestString(String text) {
        // getBytes() uses the platform default encoding, so non-ASCII text may hash differently on
        // other devices.
        return digestBytes(text.getBytes());
    }

    public static byte[] digestBytes(byte[] data) {
        // A fresh digest per call, so concurrent callers do not share state.
        MD5Digest d = new MD5Digest();
        d.updateBytes(data, 0, data.length);
        byte[] raw = new byte[MD5Digest.getDigestLength()];
        d.digest(raw, 0);
        return raw;
    }
    
    public static byte[] digestShared(byte[] data) {
        md5.reset();
        md5.updateBytes(data, 0, data.length);
        byte[] raw = new byte[MD5Digest.getDigestLength()];
        md5.digest(raw, 0);
        return raw;
    } 

    public static byte[] cryptString(String key, String salt) {
        return Md5Crypt.md5Crypt(key, salt).getBytes();
    }
}
