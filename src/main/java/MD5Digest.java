/**
 * MD5 over little-endian 32-bit words: 16 words (64 bytes) make one block, and the result is 16
 * bytes.
 */
public final class MD5Digest extends BlockDigest
{
    private int regA;
    private int regB;
    private int regC;
    private int regD;
    private int[] words;
    private int wordPos;

    public MD5Digest() {
    super();
    this.words = new int[16];
    reset();
  }

  public static int getDigestLength()
  {
    return 16;
  }

  public final void processBlock(byte[] in, int inOff)
  {
    // Packs 4 bytes little-endian into the next word, e.g. 01 02 03 04 becomes 0x04030201. The
    // 16th word triggers the compression.
    this.words[(this.wordPos++)] = ((in[inOff] & 0xFF | (in[(inOff + 1)] & 0xFF) << 8 | (in[(inOff + 2)] & 0xFF) << 16 | (in[(inOff + 3)] & 0xFF) << 24));
    if (this.wordPos == 16)
      transformBlock();
  }

  public final void processLength(long bitLength)
  {
    // Words 14 and 15 must hold the length. If they are already used, the current block
    // (zero-filled past wordPos) is compressed first.
    if (this.wordPos > 14)
      transformBlock();
    // Bit count, low word first, e.g. 3 bytes gives 24 in word 14 and 0 in word 15.
    this.words[14] = (int)bitLength;
    this.words[15] = (int)(bitLength >>> 32);
  }

  private static void writeWord(int word, byte[] out, int outOff)
  {
    out[outOff] = (byte)word;
    out[(outOff + 1)] = (byte)(word >>> 8);
    out[(outOff + 2)] = (byte)(word >>> 16);
    out[(outOff + 3)] = (byte)(word >>> 24);
  }

  public final int digest(byte[] out, int outOff)
  {
    // Padding and the final block must be processed before the registers are read.
    finish();
    writeWord(this.regA, out, outOff);
    writeWord(this.regB, out, outOff + 4);
    writeWord(this.regC, out, outOff + 8);
    writeWord(this.regD, out, outOff + 12);
    // The digest is reset after output, so the same object can hash a new message straight away.
    reset();
    return 16;
  }

  public final void reset()
  {
    super.reset();
    // The standard MD5 initial chaining values.
    this.regA = 1732584193;
    this.regB = -271733879;
    this.regC = -1732584194;
    this.regD = 271733878;
    this.wordPos = 0;
    int i = 0;
    // Clears the block buffer so leftover words never leak into the next message.
    while (i != this.words.length) { this.words[i] = 0; i++; }
  }

  /**
   * Java masks the shift count to 5 bits, so n must be in 1..31 for a true rotation.
   */
  private static int rotateLeft(int x, int n) { return x << n | x >>> 32 - n; }

  private static int funcF(int x, int y, int z) {
    // x ^ 0xFFFFFFFF is ~x; this selects y where x is set and z elsewhere.
    return x & y | (x ^ 0xFFFFFFFF) & z;
  }
  private static int funcG(int x, int y, int z) {
    return x & z | y & (z ^ 0xFFFFFFFF);
  }
  private static int funcH(int x, int y, int z) {
    return x ^ y ^ z;
  }
  private static int funcI(int x, int y, int z) {
    return y ^ (x | z ^ 0xFFFFFFFF);
  }

  /**
   * Four rounds of 16 steps. Each step cycles the registers as a, d, c, b and uses its own word
   * index, constant and shift.
   */
  public final void transformBlock() {
    int i = this.regA;
    int j = this.regB;
    int k = this.regC;
    int m = this.regD;

    i = rotateLeft(i + funcF(j, k, m) + this.words[0] + -680876936, 7) + j;
    m = rotateLeft(m + funcF(i, j, k) + this.words[1] + -389564586, 12) + i;
    k = rotateLeft(k + funcF(m, i, j) + this.words[2] + 606105819, 17) + m;
    j = rotateLeft(j + funcF(k, m, i) + this.words[3] + -1044525330, 22) + k;
    i = rotateLeft(i + funcF(j, k, m) + this.words[4] + -176418897, 7) + j;
    m = rotateLeft(m + funcF(i, j, k) + this.words[5] + 1200080426, 12) + i;
    k = rotateLeft(k + funcF(m, i, j) + this.words[6] + -1473231341, 17) + m;
    j = rotateLeft(j + funcF(k, m, i) + this.words[7] + -45705983, 22) + k;
    i = rotateLeft(i + funcF(j, k, m) + this.words[8] + 1770035416, 7) + j;
    m = rotateLeft(m + funcF(i, j, k) + this.words[9] + -1958414417, 12) + i;
    k = rotateLeft(k + funcF(m, i, j) + this.words[10] + -42063, 17) + m;
    j = rotateLeft(j + funcF(k, m, i) + this.words[11] + -1990404162, 22) + k;
    i = rotateLeft(i + funcF(j, k, m) + this.words[12] + 1804603682, 7) + j;
    m = rotateLeft(m + funcF(i, j, k) + this.words[13] + -40341101, 12) + i;
    k = rotateLeft(k + funcF(m, i, j) + this.words[14] + -1502002290, 17) + m;
    j = rotateLeft(j + funcF(k, m, i) + this.words[15] + 1236535329, 22) + k;

    i = rotateLeft(i + funcG(j, k, m) + this.words[1] + -165796510, 5) + j;
    m = rotateLeft(m + funcG(i, j, k) + this.words[6] + -1069501632, 9) + i;
    k = rotateLeft(k + funcG(m, i, j) + this.words[11] + 643717713, 14) + m;
    j = rotateLeft(j + funcG(k, m, i) + this.words[0] + -373897302, 20) + k;
    i = rotateLeft(i + funcG(j, k, m) + this.words[5] + -701558691, 5) + j;
    m = rotateLeft(m + funcG(i, j, k) + this.words[10] + 38016083, 9) + i;
    k = rotateLeft(k + funcG(m, i, j) + this.words[15] + -660478335, 14) + m;
    j = rotateLeft(j + funcG(k, m, i) + this.words[4] + -405537848, 20) + k;
    i = rotateLeft(i + funcG(j, k, m) + this.words[9] + 568446438, 5) + j;
    m = rotateLeft(m + funcG(i, j, k) + this.words[14] + -1019803690, 9) + i;
    k = rotateLeft(k + funcG(m, i, j) + this.words[3] + -187363961, 14) + m;
    j = rotateLeft(j + funcG(k, m, i) + this.words[8] + 1163531501, 20) + k;
    i = rotateLeft(i + funcG(j, k, m) + this.words[13] + -1444681467, 5) + j;
    m = rotateLeft(m + funcG(i, j, k) + this.words[2] + -51403784, 9) + i;
    k = rotateLeft(k + funcG(m, i, j) + this.words[7] + 1735328473, 14) + m;
    j = rotateLeft(j + funcG(k, m, i) + this.words[12] + -1926607734, 20) + k;

    i = rotateLeft(i + funcH(j, k, m) + this.words[5] + -378558, 4) + j;
    m = rotateLeft(m + funcH(i, j, k) + this.words[8] + -2022574463, 11) + i;
    k = rotateLeft(k + funcH(m, i, j) + this.words[11] + 1839030562, 16) + m;
    j = rotateLeft(j + funcH(k, m, i) + this.words[14] + -35309556, 23) + k;
    i = rotateLeft(i + funcH(j, k, m) + this.words[1] + -1530992060, 4) + j;
    m = rotateLeft(m + funcH(i, j, k) + this.words[4] + 1272893353, 11) + i;
    k = rotateLeft(k + funcH(m, i, j) + this.words[7] + -155497632, 16) + m;
    j = rotateLeft(j + funcH(k, m, i) + this.words[10] + -1094730640, 23) + k;
    i = rotateLeft(i + funcH(j, k, m) + this.words[13] + 681279174, 4) + j;
    m = rotateLeft(m + funcH(i, j, k) + this.words[0] + -358537222, 11) + i;
    k = rotateLeft(k + funcH(m, i, j) + this.words[3] + -722521979, 16) + m;
    j = rotateLeft(j + funcH(k, m, i) + this.words[6] + 76029189, 23) + k;
    i = rotateLeft(i + funcH(j, k, m) + this.words[9] + -640364487, 4) + j;
    m = rotateLeft(m + funcH(i, j, k) + this.words[12] + -421815835, 11) + i;
    k = rotateLeft(k + funcH(m, i, j) + this.words[15] + 530742520, 16) + m;
    j = rotateLeft(j + funcH(k, m, i) + this.words[2] + -995338651, 23) + k;

    i = rotateLeft(i + funcI(j, k, m) + this.words[0] + -198630844, 6) + j;
    m = rotateLeft(m + funcI(i, j, k) + this.words[7] + 1126891415, 10) + i;
    k = rotateLeft(k + funcI(m, i, j) + this.words[14] + -1416354905, 15) + m;
    j = rotateLeft(j + funcI(k, m, i) + this.words[5] + -57434055, 21) + k;
    i = rotateLeft(i + funcI(j, k, m) + this.words[12] + 1700485571, 6) + j;
    m = rotateLeft(m + funcI(i, j, k) + this.words[3] + -1894986606, 10) + i;
    k = rotateLeft(k + funcI(m, i, j) + this.words[10] + -1051523, 15) + m;
    j = rotateLeft(j + funcI(k, m, i) + this.words[1] + -2054922799, 21) + k;
    i = rotateLeft(i + funcI(j, k, m) + this.words[8] + 1873313359, 6) + j;
    m = rotateLeft(m + funcI(i, j, k) + this.words[15] + -30611744, 10) + i;
    k = rotateLeft(k + funcI(m, i, j) + this.words[6] + -1560198380, 15) + m;
    j = rotateLeft(j + funcI(k, m, i) + this.words[13] + 1309151649, 21) + k;
    i = rotateLeft(i + funcI(j, k, m) + this.words[4] + -145523070, 6) + j;
    m = rotateLeft(m + funcI(i, j, k) + this.words[11] + -1120210379, 10) + i;
    k = rotateLeft(k + funcI(m, i, j) + this.words[2] + 718787259, 15) + m;
    j = rotateLeft(j + funcI(k, m, i) + this.words[9] + -343485551, 21) + k;

    // The round output is added onto the chaining values rather than replacing them.
    this.regA += i;
    this.regB += j;
    this.regC += k;
    this.regD += m;
    this.wordPos = 0;
    int n = 0;
    // Zeroed so processLength can rely on unused words being zero.
    while (n != this.words.length) { this.words[n] = 0; n++; }
  }
}
