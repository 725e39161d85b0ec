package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import app.crypto.DecryptionStream;
import app.errors.ErrorCodeException;
import upload.UploadProgress;

/**
 * The encrypted form of a file as it is uploaded: the 16-byte header "Salted__" with the salt,
 * then the file encrypted with AES-CBC under the key material and the salt. The salt is the
 * upload id, so an interrupted upload that is resumed with its id yields the same bytes.
 */
public final class UploadSource implements UploadProgress {
    /**
     * The header holds "Salted__" and the salt. Its size counts towards getLength, getNextOffset
     * and the range offsets.
     */
    private static final int HEADER_SIZE = 16;
    /**
     * The cipher block size. Padding rounds the plain size up to the next multiple of this.
     */
    private static final int BLOCK_SIZE = 16;

    private final InputStream stream;
    private final DecryptionStream cipher = new DecryptionStream();
    private final String uploadId;
    private final long resumeOffset;
    private final long contentSize;
    private final long length;
    /**
     * Bytes produced but not yet handed out. It starts as the header, so the header is always the
     * first output.
     */
    private byte[] pending = new byte[0];
    private int pendingOffset;
    private boolean finished;
    /**
     * Counts every byte produced so far, including the header and bytes skipped over for a resume.
     */
    private long position;
    /**
     * The current range runs from rangeStart up to, but not including, rangeEnd.
     */
    private long rangeStart;
    private long rangeEnd;

    public UploadSource(InputStream stream, String keyMaterial, long resumeOffset, long contentSize, String uploadId) throws ErrorCodeException {
        this.stream = stream;
        this.resumeOffset = resumeOffset;
        this.contentSize = contentSize;
        // PKCS5 padding always adds between 1 and 16 bytes.
        this.length = HEADER_SIZE + (contentSize / BLOCK_SIZE + 1) * BLOCK_SIZE;
        // A new upload gets 8 random salt bytes as its id. A resumed upload must pass its id back
        // to get the same salt.
        if (uploadId == null) {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            uploadId = DecryptionStream.bytesToHex(salt);
        }
        this.uploadId = uploadId;
        // The cipher is set up with the id as salt before the header is built from the same id.
        this.cipher.initialize(0, keyMaterial, uploadId, null, 0L);
        this.pending = DecryptionStream.buildSaltHeader(uploadId);
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    /**
     * Bytes of the encrypted file the server already holds from an earlier attempt.
     */
    public final long getResumeOffset() {
        return this.resumeOffset;
    }

    /**
     * Size of the plain file.
     */
    public final long getContentSize() {
        return this.contentSize;
    }

    /**
     * Size of the encrypted file, header included.
     */
    public final long getLength() {
        return this.length;
    }

    /**
     * Where the next range starts: the end of the last one sent.
     */
    public final long getNextOffset() {
        return this.position;
    }

    @Override
    public final void update(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;
        // Bytes before start are already at the server; they are produced and dropped so that
        // the cipher reaches the same state.
        try {
            // A start at or before the current position skips nothing, because the stream cannot
            // go back.
            skip(start - this.position);
        } catch (IOException e) {
            // If skipping fails, the range is cut at the current position. Reads then end at once.
            this.rangeEnd = this.position;
        }
    }

    @Override
    public final long getUploadedBytes() {
        return this.position;
    }

    @Override
    public final long getRangeLength() {
        return this.rangeEnd - this.rangeStart;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // Reading stops at the range end even when more bytes are pending. Those bytes stay for
        // the next range.
        if (this.position >= this.rangeEnd) {
            return -1;
        }
        if (!fill()) {
            return -1;
        }
        // Takes the smallest of the request, what is left of the range, and what is pending. For
        // example, with 8192 requested, 100 left in the range and 500 pending, it copies 100.
        int count = (int) Math.min(Math.min(length, this.rangeEnd - this.position), this.pending.length - this.pendingOffset);
        System.arraycopy(this.pending, this.pendingOffset, buffer, offset, count);
        this.pendingOffset += count;
        this.position += count;
        return count;
    }

    public final void close() throws IOException {
        this.stream.close();
    }

    /**
     * Stops early when the file ends, leaving position short of the requested start.
     */
    private void skip(long count) throws IOException {
        while (count > 0 && fill()) {
            int step = (int) Math.min(count, this.pending.length - this.pendingOffset);
            this.pendingOffset += step;
            this.position += step;
            count -= step;
        }
    }

    /**
     * Makes encrypted bytes available; false once the whole file has been produced.
     */
    private boolean fill() throws IOException {
        byte[] buffer = new byte[65536];
        // Loops because a chunk may yield no output at all. It reads on until bytes arrive or the
        // input ends.
        while (this.pendingOffset >= this.pending.length) {
            // After finish(), the cipher is never called again.
            if (this.finished) {
                return false;
            }
            int read = this.stream.read(buffer);
            byte[] encrypted;
            if (read == -1) {
                // finished is set before finish() runs, so a failing finish is not retried. The
                // next fill returns false.
                this.finished = true;
                try {
                    encrypted = this.cipher.finish();
                } catch (ErrorCodeException e) {
                    // read and skip may only throw IOException, so the cipher error is wrapped.
                    throw new IOException(e.getMessage(), e);
                }
            } else {
                encrypted = this.cipher.decrypt(read, buffer);
            }
            this.pending = encrypted != null ? encrypted : new byte[0];
            this.pendingOffset = 0;
        }
        return true;
    }
}
