import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

/**
 * The rules that signing in rests on, each against a value computed independently.
 */
public class RulesTest {
    /** Yahoo's base64: the standard one with "._" for "+/" and "-" for "=". */
    static String y64(byte[] data) {
        return Base64.getEncoder().encodeToString(data).replace('+', '.').replace('/', '_').replace('=', '-');
    }

    static byte[] md5(String text) throws Exception {
        // ISO-8859-1 gives one byte for each character below 256.
        return MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
    }

    @Test
    public void md5DigestMatchesMessageDigest() throws Exception {
        // lengths around the 56-byte padding edge and the 64-byte block, and several blocks
        for (int length : new int[] {0, 3, 55, 56, 64, 65, 1000}) {
            byte[] data = new byte[length];
            // i * 7 wraps to fit a byte; any fixed pattern serves.
            for (int i = 0; i < length; i++) data[i] = (byte) (i * 7);
            assertEquals("length " + length, y64(MessageDigest.getInstance("MD5").digest(data)),
                y64(Base64Codec.digestBytes(data)));
        }
    }

    @Test
    public void md5CryptMatchesOpenssl() {
        // openssl passwd -1 -salt _2S43d5f password
        assertEquals("$1$_2S43d5f$Cb/MEl/9lyqcT5fwKLPnX0", Md5Crypt.md5Crypt("password", "$1$_2S43d5f"));
    }

    @Test
    public void encodeBase64PadsEachRemainder() {
        // Lengths 0 to 4 cover every remainder of 3; the last text's bytes are negative as Java
        // bytes.
        for (String text : new String[] {"", "a", "ab", "abc", "\u00ff\u00fe\u00fd\u00fc"}) {
            byte[] data = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            assertEquals(y64(data), Base64Codec.encodeBase64(data));
        }
    }

    @Test
    public void challengeAnswerFollowsTheSeedsRow() throws Exception {
        String p = y64(md5("password"));
        String c = y64(md5("$1$_2S43d5f$Cb/MEl/9lyqcT5fwKLPnX0"));
        // the row is seed[15] % 8; with this seed the checksum characters seed[seed[7] % 16],
        // seed[seed[9] % 16], seed[seed[15] % 16], seed[seed[1] % 16], seed[seed[3] % 16] are I, K, seed[row], C, E
        String[] rows = {"I H id S", "K id S H", "C S H id", "C id H S", "E H S id", "I id S H", "K H id S", ""};
        for (int row = 0; row < rows.length; row++) {
            // '0' is 48, a multiple of 8, so seed[15] % 8 is the row itself.
            String seed = "ABCDEFGHIJKLMNO" + (char) ('0' + row);
            for (String hash : new String[] {p, c}) {
                StringBuilder expected = new StringBuilder();
                for (String part : rows[row].split(" ")) {
                    expected.append(part.equals("S") ? seed : part.equals("H") ? hash : part.equals("id") ? "alice" : part);
                }
                assertEquals("row " + row, y64(md5(expected.toString())), AppController.challenge("alice", seed, hash));
            }
        }
    }

    @Test
    public void getNthValueCountsRepeatedKeys() {
        ParamTable table = new ParamTable();
        // The trailing "5" has no value.
        table.pairs = new String[] {"59", "Y\tv=1", "3", "alice", "59", "T\tz=2", "5"};
        assertEquals("Y\tv=1", table.getNthValue("59", 0));
        assertEquals("T\tz=2", table.getNthValue("59", 1));
        assertNull(table.getNthValue("59", 2));
        assertNull("a key without its value", table.getNthValue("5", 0));
        assertNull(table.getNthValue("alice", 0));
    }
}
