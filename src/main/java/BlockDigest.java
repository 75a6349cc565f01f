/**
 * This abstract class implements update methods required for compressing data.
 */
public abstract class BlockDigest
{
    /**
     * Buffer for storing bytes that will be compressed.
     */
    private byte[] buffer = new byte[4];

    /**
     * The index of the next empty byte in the buffer following the most recently added byte.
     */
    private int bufferPos = 0;

    /**
     * Indicates how long the data stream is so far.
     */
    private long byteCount;

    /**
     * Adds a byte to the buffer using compression if the buffer gets full.
     *
     * @param in Byte to add to the buffer.
     */
    public final void updateByte(byte in)
    {
        // The buffer holds one 4-byte block and is processed as soon as it fills, so bufferPos is
        // always below 4 between calls.
        buffer[bufferPos++] = in;
        if (bufferPos == buffer.length)
        {
            processBlock(buffer, 0);
            bufferPos = 0;
        }
        byteCount++;
    }

    /**
     * Adds an array of bytes to the buffer using compression whenever the buffer gets full.
     *
     * @param in     Array of bytes to be added to the buffer.
     * @param offset Beginning index within the array for copying the bytes.
     * @param len    How many bytes to copy.
     */
    public final void updateBytes(byte[] in, int offset, int len)
    {

        // A partly filled buffer is topped up byte by byte first, so blocks stay aligned with the
        // stream.
        while (bufferPos != 0 && len > 0)
        {
            updateByte(in[offset]);
            offset++;
            len--;
        }

        // Whole blocks go straight from the input to processBlock, and byteCount is added here
        // because updateByte is bypassed. The test is strictly greater, so a final full block
        // takes the byte path. For example, 10 bytes into an empty buffer give two direct blocks
        // and two buffered bytes.
        while (len > buffer.length)
        {
            processBlock(in, offset);
            offset += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }

        while (len > 0)
        {
            updateByte(in[offset]);
            offset++;
            len--;
        }
    }

    /**
     * Pads and compresses the buffered data.
     */
    public final void finish()
    {
        /* Message length in bits, passed on after the padding. */
        long bitCount = byteCount << 3;

        /* Marks the end of the message. */
        updateByte((byte) 128);

        /* Fills zeros */
        while (bufferPos != 0)
        {
            // bitCount was taken before the padding bytes raised byteCount. The loop stops when a
            // block completes. For example, 6 bytes give bitCount 48, the marker at position 2,
            // then one zero.
            updateByte((byte) 0);
        }

        /* This method is implemented by the algorithm subclass. */
        processLength(bitCount);

        /* This method is implemented by the algorithm subclass. */
        transformBlock();
    }

    /**
     * Sets all members back to their initial values, allowing a new block of data to be compressed.
     */
    public void reset()
    {
        // Clears the count and any partial block, so a new message starts at a block boundary.
        byteCount = 0;
        bufferPos = 0;
        for (int i = 0; i < buffer.length; i++)
        {
            buffer[i] = 0;
        }
    }

    /**
     * Compresses one block of bytes.
     *
     * @param M       Array of bytes.
     * @param Moffset Starting index of the block within the array.
     */
    public abstract void processBlock(byte[] M, int Moffset);

    /**
     * Implements the algorithm-specific padding of the length of a message.
     *
     * @param bitCount Length of the message in bits.
     */
    public abstract void processLength(long bitCount);

    /**
     * Completes the computation on the buffered data.
     */
    public abstract void transformBlock();
}
