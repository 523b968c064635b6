/*
 * Connects to an RFB screen-sharing server, authenticates with security type 30, and keeps an
 * opaque ARGB copy of the remote desktop current. connect runs the handshake and must finish
 * before runMessageLoop starts. runMessageLoop decodes each framebuffer update into pixels, marks
 * the changed 256-pixel blocks in dirtyBlocks, hands them to cache, adds timings to stats and then
 * requests the next update. Writes to output go through send under lock, so they may come from
 * other threads. close sets closed, empties the cache and closes the socket, which makes a read
 * blocked in the loop throw.
 */
package app.remote.frame;

import app.collect.Lists;

import app.function.Clock;

import app.io.Callback;

import app.picker.PickerUtils;

import app.ranges.IntRange;

import app.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.BitSet;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RemoteScreenClient implements Closeable {
    /**
     * Side length in pixels of the square blocks tracked in dirtyBlocks; a 1920-wide screen has
     * (1920 + 255) / 256 = 8 blocks per row.
     */
    private static final int BLOCK_SIZE = 256;

    /**
     * Set by close, possibly from another thread, and checked by the message loop and by send;
     * volatile makes the change visible to them.
     */
    public volatile boolean closed;

    public DataInputStream input;

    public DataOutputStream output;

    /**
     * Guards output so that whole client messages from send never interleave.
     */
    public final Object lock = new Object();

    public final FrameStats stats = new FrameStats();

    /**
     * One bit per block, at index blockRow * blocksPerRow + blockColumn; it is cleared at the
     * start of each framebuffer update.
     */
    public final BitSet dirtyBlocks = new BitSet();

    /**
     * Holds one full ZRLE raw tile: 64 × 64 pixels at 3 bytes each is 12288 bytes.
     */
    public final byte[] tileBuffer = new byte[64 * 64 * 3];

    public final TileCache cache = new TileCache();

    public final Socket socket = new Socket();

    /**
     * Row-major opaque ARGB desktop image, indexed row * width + column; setFramebufferSize
     * replaces it.
     */
    public int[] pixels = new int[0];

    public volatile int width;

    public volatile int height;

    /**
     * Each inflater is created lazily and kept across rectangles, because each encoding's
     * compressed data continues one zlib stream; the message loop ends both on exit.
     */
    public Inflater zlibInflater;

    public Inflater zrleInflater;

    /**
     * Bytes arrive in blue, green, red order and are packed as 0xffRRGGBB. A compressed pixel
     * (cpixel) is 3 bytes; otherwise a fourth padding byte is read and dropped, so bytes 10 20 30
     * 00 give 0xff302010.
     */
    public static int readColor(DataInputStream in, boolean cpixel) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        if (!cpixel) {
            in.readUnsignedByte();
        }
        return 0xff000000 | (b2 << 16) | (b1 << 8) | b0;
    }

    public static void fail(@NotNull String message) {
        throw new ImageDataException(message);
    }

    /**
     * Runs the type 30 exchange. The server sends a 2-byte generator, a 2-byte key length, a prime
     * and its public key, each keyLength bytes long. A Diffie-Hellman secret is MD5-hashed into an
     * AES-128 key. The key encrypts a 128-byte credential block, and the client replies with the
     * ciphertext followed by its own public key. Every secret buffer is zeroed in finally, even
     * when a check fails.
     */
    public final void authenticate(@NotNull String username, char[] password) throws IOException, GeneralSecurityException {
        byte[] user = username.getBytes(StandardCharsets.UTF_8);
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        byte[] pass = new byte[encoded.remaining()];
        encoded.get(pass);
        // The encoder's backing array still holds the password bytes, so it is wiped once they are
        // copied into pass.
        if (encoded.hasArray()) {
            Lists.zeroize(encoded.array());
        }
        byte[] block = new byte[128];
        byte[] sharedSecret = new byte[0];
        byte[] aesKey = new byte[0];
        try {
            // Each credential must fit, with a terminating zero, in a 64-byte half of the
            // credential block; interior zero bytes are rejected because they would end the string
            // early.
            if (user.length == 0 || user.length > 63 || pass.length == 0 || pass.length > 63) {
                fail("Mac 用户名和密码各需为 1–63 个 UTF-8 字节");
            }
            for (byte value : user) {
                if (value == 0) {
                    fail("Mac 用户名和密码各需为 1–63 个 UTF-8 字节");
                }
            }
            for (byte value : pass) {
                if (value == 0) {
                    fail("Mac 用户名和密码各需为 1–63 个 UTF-8 字节");
                }
            }
            int generatorValue = input.readUnsignedShort();
            int keyLength = input.readUnsignedShort();
            // 64 to 512 bytes means a 512- to 4096-bit prime field.
            if (keyLength < 64 || keyLength > 512) {
                fail("Mac 认证参数不受支持");
            }
            byte[] primeBytes = new byte[keyLength];
            input.readFully(primeBytes);
            BigInteger p = new BigInteger(1, primeBytes);
            byte[] peerKeyBytes = new byte[keyLength];
            input.readFully(peerKeyBytes);
            BigInteger peerPublic = new BigInteger(1, peerKeyBytes);
            BigInteger g = BigInteger.valueOf(generatorValue);
            // The prime must have at least 512 significant bits, since leading zero bytes could
            // make it shorter than keyLength suggests, and it must be odd. The generator must be
            // in [2, p), and the peer key in [2, p - 1), which rules out the trivial values 0, 1
            // and p - 1.
            if (p.bitLength() < 512 || !p.testBit(0)
                    || g.compareTo(BigInteger.valueOf(2)) < 0 || g.compareTo(p) >= 0
                    || peerPublic.compareTo(BigInteger.valueOf(2)) < 0
                    || peerPublic.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
                fail("Mac 认证参数无效");
            }
            SecureRandom secureRandom = new SecureRandom();
            // Setting bit 255 makes the private exponent exactly 256 bits long.
            BigInteger privateKey = new BigInteger(256, secureRandom).setBit(255);
            BigInteger publicKey = g.modPow(privateKey, p);
            // toByteArray is minimal big-endian with a possible leading sign byte. The offsets
            // below right-align it in keyLength bytes, dropping a leading zero or leaving zero
            // padding in front, so both sides see fixed-width values.
            byte[] publicKeyBytes = publicKey.toByteArray();
            byte[] publicKeyPayload = new byte[keyLength];
            int publicCopyLength = Math.min(publicKeyBytes.length, publicKeyPayload.length);
            // 最后一个参数是位掩码，标记取默认值的参数
            Lists.copyBytes(publicKeyBytes, publicKeyPayload, publicKeyPayload.length - publicCopyLength, publicKeyBytes.length - publicCopyLength, 0, 8);
            BigInteger sharedSecretValue = peerPublic.modPow(privateKey, p);
            byte[] sharedSecretBytes = sharedSecretValue.toByteArray();
            sharedSecret = new byte[keyLength];
            int sharedCopyLength = Math.min(sharedSecretBytes.length, sharedSecret.length);
            Lists.copyBytes(sharedSecretBytes, sharedSecret, sharedSecret.length - sharedCopyLength, sharedSecretBytes.length - sharedCopyLength, 0, 8);
            // MD5 of the padded shared secret gives 16 bytes, so the cipher below is AES-128.
            aesKey = MessageDigest.getInstance("MD5").digest(sharedSecret);
            // The random fill covers the bytes after each terminated string, so the block carries
            // no fixed filler.
            secureRandom.nextBytes(block);
            // The username goes at offset 0 and the password at offset 64, each followed by a zero
            // byte; for a 5-byte user, byte 5 is zero and bytes 6 to 63 stay random.
            Lists.copyBytes(user, block, 0, 0, 0, 14);
            block[user.length] = 0;
            Lists.copyBytes(pass, block, 64, 0, 0, 12);
            block[64 + pass.length] = 0;
            // 128 bytes is exactly 8 AES blocks, so ECB with no padding encrypts the whole block.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            output.write(cipher.doFinal(block));
            output.write(publicKeyPayload);
            output.flush();
        } finally {
            Lists.zeroize(user);
            Lists.zeroize(pass);
            Lists.zeroize(block);
            Lists.zeroize(sharedSecret);
            Lists.zeroize(aesKey);
        }
    }

    /**
     * Rejects empty rectangles and any that overrun the framebuffer. long sums avoid int overflow;
     * for example, with width 1920, x 1900 and w 30 give 1930 and fail.
     */
    public final void checkRegion(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + (long) w > this.width || y + (long) h > this.height) {
            fail("远端画面区域无效");
        }
    }

    @Override
    public final void close() {
        // closed is set first so that send stops writing and the loop stops once its blocked read
        // fails after the socket closes.
        closed = true;
        synchronized (cache.lock) {
            cache.closed = true;
            cache.tiles.clear();
            cache.pendingTiles.clear();
        }
        try {
            socket.close();
        } catch (Throwable t) {
            // A failure while closing is passed to PickerUtils.wrapFailure instead of propagating
            // out of close.
            PickerUtils.wrapFailure(t);
        }
    }

    /**
     * Handshake order: protocol version, security type 30, authentication and result, ClientInit,
     * ServerInit, SetEncodings, then a full update request. The password chars are wiped in
     * finally whether the handshake succeeds or fails.
     */
    public final void connect(@NotNull String host, int port, @NotNull String username, char[] password) throws IOException, GeneralSecurityException {
        try {
            socket.connect(new InetSocketAddress(host, port), 8_000);
            // The 15 s read timeout covers only the handshake; it is lifted before updates start.
            socket.setSoTimeout(15_000);
            socket.setTcpNoDelay(true);
            input = new DataInputStream(new BufferedInputStream(new MeteredInputStream(socket.getInputStream(), stats), 64 * 1024));
            output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            byte[] serverBanner = new byte[12];
            input.readFully(serverBanner);
            String banner = new String(serverBanner, StandardCharsets.US_ASCII);
            // The server banner must be exactly "RFB 003.", three digits and a newline; the client
            // then always answers with version 3.008.
            if (!Pattern.compile("RFB 003\\.[0-9]{3}\\n").matcher(banner).matches()) {
                fail("对端不是兼容的屏幕共享服务");
            }
            output.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
            output.flush();

            int securityTypeCount = input.readUnsignedByte();
            // A count of zero is followed by a length-prefixed reason string, which
            // readDesktopName consumes before failing.
            if (securityTypeCount == 0) {
                readDesktopName();
                fail("Mac 拒绝了屏幕共享连接");
            }
            byte[] securityTypes = new byte[securityTypeCount];
            input.readFully(securityTypes);
            boolean ardAuthentication = false;
            for (byte securityType : securityTypes) {
                if ((securityType & 0xff) == 30) {
                    ardAuthentication = true;
                    break;
                }
            }
            if (!ardAuthentication) {
                fail("此服务未提供 Mac 账号认证，请检查 Mac 屏幕共享设置");
            }
            output.writeByte(30);
            output.flush();
            authenticate(username, password);
            // A SecurityResult of zero means success.
            if (input.readInt() != 0) {
                fail("Mac 认证失败，请检查用户名、登录密码及允许访问的用户");
            }

            // ClientInit with a nonzero shared flag.
            output.writeByte(1);
            output.flush();
            // ServerInit: Java evaluates arguments left to right, so width is read before height.
            // The 16 bytes skipped next are the server pixel format, and the desktop name follows.
            setFramebufferSize(input.readUnsignedShort(), input.readUnsignedShort());
            input.readFully(new byte[16]);
            readDesktopName();

            send(out -> {
                // SetEncodings (type 2, padding, count 7). These are listed in preference order,
                // with ZRLE first. The values -224 and -223 are the last-rect and desktop-size
                // pseudo-encodings.
                out.writeByte(2);
                out.writeByte(0);
                out.writeShort(7);
                for (int encoding : new int[]{16, 5, 6, 0, 1, -224, -223}) {
                    out.writeInt(encoding);
                }
            });

            // Updates can be idle for any length of time, so the message loop reads with no
            // timeout.
            socket.setSoTimeout(0);
            send(out -> {
                // The first FramebufferUpdateRequest is non-incremental and asks for the whole
                // screen.
                out.writeByte(3);
                out.writeBoolean(false);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(width);
                out.writeShort(height);
            });
        } finally {
            Arrays.fill(password, '\0');
        }
    }

    /**
     * Does no bounds checking, so callers must validate the area first, as checkRegion and the
     * Hextile subrectangle check do.
     */
    public final void fillRect(int x, int y, int w, int h, int color) {
        for (int row = y; row < y + h; row++) {
            Arrays.fill(pixels, row * width + x, row * width + x + w, color);
        }
    }

    /**
     * Walks the rectangle in 16×16 tiles, row by row; edge tiles are cut short, so w 40 gives
     * tiles 16, 16 and 8 wide. The background and foreground colours persist from one tile to the
     * next unless a tile resets them.
     */
    public final void decodeHextile(int x, int y, int w, int h) throws IOException {
        int background = 0xff000000;
        int foreground = 0xff000000;
        for (int tileY : kotlin.ranges.RangesKt.step(RangesKt.until(y, y + h), 16)) {
            for (int tileX : kotlin.ranges.RangesKt.step(RangesKt.until(x, x + w), 16)) {
                int tileWidth = Math.min(16, x + w - tileX);
                int tileHeight = Math.min(16, y + h - tileY);
                int subEncoding = input.readUnsignedByte();
                // Bit 0x01: the tile is raw 4-byte pixels and every other bit is ignored.
                if ((subEncoding & 0x01) != 0) {
                    readRawPixels(input, tileX, tileY, tileWidth, tileHeight);
                    continue;
                }

                if ((subEncoding & 0x02) != 0) {
                    background = readColor(input, false);
                }
                if ((subEncoding & 0x04) != 0) {
                    foreground = readColor(input, false);
                }
                // The background is painted before any subrectangles, so they draw on top of it.
                fillRect(tileX, tileY, tileWidth, tileHeight, background);

                // Bit 0x08 adds subrectangles; bit 0x10 gives each its own colour, otherwise the
                // foreground is used.
                if ((subEncoding & 0x08) != 0) {
                    int subrectCount = input.readUnsignedByte();
                    for (int subrect = 0; subrect < subrectCount; subrect++) {
                        int color = (subEncoding & 0x10) != 0 ? readColor(input, false) : foreground;
                        int position = input.readUnsignedByte();
                        int size = input.readUnsignedByte();
                        // The position byte packs x in its high nibble and y in its low nibble;
                        // the size byte packs width - 1 and height - 1. Position 0x3A with size
                        // 0x21 gives a 3×2 area at (3, 10).
                        int subX = position >> 4;
                        int subY = position & 0x0f;
                        int subWidth = (size >> 4) + 1;
                        int subHeight = (size & 0x0f) + 1;
                        if (subX + subWidth > tileWidth || subY + subHeight > tileHeight) {
                            fail("Hextile 画面区域无效");
                        }
                        fillRect(tileX + subX, tileY + subY, subWidth, subHeight, color);
                    }
                }
            }
        }
    }

    /**
     * Reads h rows of w 4-byte pixels into pixels at (x, y), reusing one row buffer; in may be the
     * socket or a decompressed stream.
     */
    public final void readRawPixels(@NotNull DataInputStream in, int x, int y, int w, int h) throws IOException {
        byte[] row = new byte[w * 4];
        for (int py = y; py < y + h; py++) {
            in.readFully(row);
            for (int px = 0; px < w; px++) {
                int offset = px * 4; // B, G, R, pad.
                pixels[py * width + x + px] = 0xff000000
                        | ((row[offset + 2] & 0xff) << 16)
                        | ((row[offset + 1] & 0xff) << 8)
                        | (row[offset] & 0xff);
            }
        }
    }

    /**
     * Reads a 4-byte length and then that many bytes, capped at 16 KiB; it also consumes the
     * failure reason string during the handshake.
     */
    public final void readDesktopName() throws IOException {
        int length = input.readInt();
        if (length < 0 || length > 16 * 1024) {
            fail("远端响应长度无效");
        }
        byte[] name = new byte[length];
        input.readFully(name);
        // 远端桌面名称读出后直接丢弃
        new String(name, StandardCharsets.UTF_8);
    }

    /**
     * Handles server messages until closed or an exception. Type 0 is a framebuffer update, 1 a
     * colour map, 2 a bell and 3 clipboard text. Messages other than updates are read and dropped
     * so the stream stays aligned. Both inflaters are ended in finally.
     */
    public final void runMessageLoop(@NotNull Clock frameReady) throws IOException {
        try {
            while (!closed) {
                int messageType = input.readUnsignedByte();
                if (messageType == 0) {
                    input.readUnsignedByte();
                    int rectCount = input.readUnsignedShort();
                    long startNanos = System.nanoTime();
                    // The bits collect every block touched by this update's rectangles.
                    dirtyBlocks.clear();
                    boolean desktopSizeChanged = false;
                    for (int rectIndex = 0; rectIndex < rectCount; rectIndex++) {
                        int x = input.readUnsignedShort();
                        int y = input.readUnsignedShort();
                        int w = input.readUnsignedShort();
                        int h = input.readUnsignedShort();
                        int encoding = input.readInt();
                        // The last-rect pseudo-encoding ends the update early, even when the
                        // header counted more rectangles.
                        if (encoding == -224) {
                            break;
                        }
                        // The desktop-size pseudo-encoding gives the new size in w and h; pixels
                        // is replaced with black, so the next request must be a full one.
                        if (encoding == -223) {
                            setFramebufferSize(w, h);
                            desktopSizeChanged = true;
                            continue;
                        }

                        checkRegion(x, y, w, h);
                        long rectStartNanos = System.nanoTime();
                        long ioBeforeNanos = stats.ioNanos.get();
                        switch (encoding) {
                            case 0 -> readRawPixels(input, x, y, w, h);
                            case 1 -> {
                                int sourceX = input.readUnsignedShort();
                                int sourceY = input.readUnsignedShort();
                                checkRegion(sourceX, sourceY, w, h);
                                // When the source lies above the destination, rows are copied from
                                // the bottom up, so overlapping source rows are read before they
                                // are overwritten; System.arraycopy handles overlap within a row.
                                IntRange rangeOf = sourceY < y ? new IntRange(h - 1, 0, -1) : RangesKt.until(0, h);
                                for (int row : rangeOf) {
                                    System.arraycopy(pixels, (sourceY + row) * width + sourceX, pixels, (y + row) * width + x, w);
                                }
                            }
                            case 5 -> decodeHextile(x, y, w, h);
                            case 6 -> decodeZlib(x, y, w, h);
                            case 16 -> decodeZrle(x, y, w, h);
                            default -> fail("Mac 使用了暂不支持的画面编码：" + encoding);
                        }
                        // Time spent reading the socket, which stats.ioNanos measures, is taken
                        // out so that only decoding is counted; the result is clamped at zero.
                        long decodeNanos = System.nanoTime() - rectStartNanos - (stats.ioNanos.get() - ioBeforeNanos);
                        stats.decodeNanos.addAndGet(Math.max(0, decodeNanos));
                        switch (encoding) {
                            case 0 -> stats.rawCount.incrementAndGet();
                            case 1 -> stats.copyRectCount.incrementAndGet();
                            case 5 -> stats.hextileCount.incrementAndGet();
                            case 6 -> stats.zlibCount.incrementAndGet();
                            case 16 -> stats.zrleCount.incrementAndGet();
                            default -> {
                            }
                        }
                        stats.rectCount.incrementAndGet();
                        stats.pixelCount.addAndGet((long) w * h);
                        // Marks each block row the rectangle covers, from its first to its last
                        // block column. With width 1920 (8 blocks per row) and x 300, y 500, w
                        // 100, h 50, block rows 1 and 2 at column 1 are set, which are bits 9 and
                        // 17.
                        int blocksPerRow = (width + BLOCK_SIZE - 1) / BLOCK_SIZE;
                        for (int by = y / BLOCK_SIZE; by <= (y + h - 1) / BLOCK_SIZE; by++) {
                            dirtyBlocks.set(by * blocksPerRow + x / BLOCK_SIZE, by * blocksPerRow + (x + w - 1) / BLOCK_SIZE + 1);
                        }
                    }
                    // The number returned by cache.copyDirtyTiles is added to dirtyTileCount.
                    stats.dirtyTileCount.addAndGet(cache.copyDirtyTiles(pixels, width, height, dirtyBlocks));
                    stats.frameCount.incrementAndGet();
                    stats.frameNanos.addAndGet(System.nanoTime() - startNanos);
                    // After a size change, the next request is non-incremental so the whole new
                    // screen is sent.
                    boolean incremental = !desktopSizeChanged;
                    send(out -> {
                        out.writeByte(3);
                        out.writeBoolean(incremental);
                        out.writeShort(0);
                        out.writeShort(0);
                        out.writeShort(width);
                        out.writeShort(height);
                    });
                    frameReady.call();
                } else if (messageType == 1) {
                    // A colour map carries a padding byte, the first colour index, a count and
                    // then 6 bytes per colour; all of it is skipped.
                    input.readUnsignedByte();
                    input.readUnsignedShort();
                    int colorCount = input.readUnsignedShort();
                    input.readFully(new byte[colorCount * 6]);
                } else if (messageType == 2) {
                    // 无附加数据
                } else if (messageType == 3) {
                    // Clipboard text carries 3 padding bytes and a length, capped at 1 MiB; the
                    // text is read and discarded.
                    input.readFully(new byte[3]);
                    int length = input.readInt();
                    if (length < 0 || length > 1024 * 1024) {
                        fail("剪贴板数据过大");
                    }
                    input.readFully(new byte[length]);
                } else {
                    fail("收到不支持的屏幕共享消息");
                }
            }
        } finally {
            if (zrleInflater != null) {
                zrleInflater.end();
            }
            zrleInflater = null;
            if (zlibInflater != null) {
                zlibInflater.end();
            }
            zlibInflater = null;
        }
    }

    /**
     * Each side must be 1 to 16384 and the area at most 12,000,000 pixels, so the int product
     * cannot overflow. The old image is dropped and the new one starts opaque black.
     */
    public final void setFramebufferSize(int newWidth, int newHeight) {
        if (newWidth < 1 || newWidth > 16_384 || newHeight < 1 || newHeight > 16_384 || (long) newWidth * newHeight > 12_000_000L) {
            fail("远端桌面分辨率过大，暂无法显示");
        }
        width = newWidth;
        height = newHeight;
        int[] newPixels = new int[newWidth * newHeight];
        Arrays.fill(newPixels, 0xff000000);
        pixels = newPixels;
    }

    public final void send(@NotNull Callback writer) throws IOException {
        synchronized (lock) {
            // Once closed, writes are silently skipped rather than sent on a closed socket.
            if (closed) {
                return;
            }
            writer.writeTo(output);
            output.flush();
        }
    }

    /**
     * A Zlib rectangle is a 4-byte compressed length and that many bytes, which inflate to exactly
     * w * h raw 4-byte pixels. Any byte still readable after them fails the rectangle.
     */
    public final void decodeZlib(int x, int y, int w, int h) throws IOException {
        Inflater currentInflater = zlibInflater;
        if (currentInflater == null) {
            currentInflater = new Inflater();
            zlibInflater = currentInflater;
        }
        int compressedSize = input.readInt();
        if (compressedSize < 1 || compressedSize > 32_000_000) {
            fail("压缩画面数据无效");
        }
        byte[] compressed = new byte[compressedSize];
        input.readFully(compressed);
        currentInflater.setInput(compressed);
        DataInputStream uncompressed = new DataInputStream(new InflateStream(currentInflater, (long) w * h * 4));
        readRawPixels(uncompressed, x, y, w, h);
        if (uncompressed.read() != -1) {
            fail("压缩画面包含多余数据");
        }
    }

    /**
     * Decodes a ZRLE rectangle in 64×64 tiles from one compressed payload. Each tile starts with a
     * subencoding byte: 0 raw, 1 solid, 2 to 16 packed palette indexes, 128 plain run-length, and
     * 130 to 255 palette run-length, where the low 7 bits give the palette size.
     */
    public final void decodeZrle(int x, int y, int w, int h) throws IOException {
        Inflater currentInflater = zrleInflater;
        if (currentInflater == null) {
            currentInflater = new Inflater();
            zrleInflater = currentInflater;
        }
        int compressedSize = input.readInt();
        if (compressedSize < 1 || compressedSize > 32_000_000) {
            fail("压缩画面数据无效");
        }
        byte[] compressed = new byte[compressedSize];
        input.readFully(compressed);
        currentInflater.setInput(compressed);
        // The bound given to InflateStream allows 512 bytes per tile plus 5 bytes per pixel; one
        // 64×64 rectangle gives 512 + 20480 = 20992.
        long maxBytes = (long) ((w + 63) / 64) * ((h + 63) / 64) * 64 * 8 + (long) w * h * 5;
        DataInputStream stream = new DataInputStream(new InflateStream(currentInflater, maxBytes));

        int[] palette;
        for (int tileY : kotlin.ranges.RangesKt.step(RangesKt.until(y, y + h), 64)) {
            for (int tileX : kotlin.ranges.RangesKt.step(RangesKt.until(x, x + w), 64)) {
                int tileWidth = Math.min(64, x + w - tileX);
                int tileHeight = Math.min(64, y + h - tileY);
                int tilePixels = tileWidth * tileHeight;
                int subencoding = stream.readUnsignedByte();
                int paletteSize = subencoding & 0x7f;
                // Palette sizes 17 to 127 are undefined, and 129 would be a run-length tile with a
                // one-colour palette; both are rejected.
                if (subencoding == 129 || (17 <= subencoding && subencoding < 128)) {
                    fail("ZRLE 调色板无效");
                }
                if (paletteSize > 0) {
                    palette = new int[paletteSize];
                    for (int i = 0; i < palette.length; i++) {
                        // Palette entries and run colours are 3-byte compressed pixels.
                        palette[i] = readColor(stream, true);
                    }
                } else {
                    palette = new int[0];
                }

                if (subencoding == 0) {
                    stream.readFully(tileBuffer, 0, tilePixels * 3);
                    int source = 0;
                    for (int py = tileY; py < tileY + tileHeight; py++) {
                        for (int px = tileX; px < tileX + tileWidth; px++) {
                            pixels[py * width + px] = 0xff000000
                                    | ((tileBuffer[source + 2] & 0xff) << 16)
                                    | ((tileBuffer[source + 1] & 0xff) << 8)
                                    | (tileBuffer[source] & 0xff);
                            source += 3;
                        }
                    }
                } else if (subencoding == 1) {
                    fillRect(tileX, tileY, tileWidth, tileHeight, palette[0]);
                } else if (subencoding < 128) {
                    // Indexes are 1, 2 or 4 bits wide, packed from the high bit down, and each
                    // tile row starts on a fresh byte. With 3 colours, byte 0b10010011 gives
                    // indexes 2, 1, 0 and 3, and the 3 fails the palette check.
                    int bitsPerIndex = paletteSize <= 2 ? 1 : paletteSize <= 4 ? 2 : 4;
                    for (int py = 0; py < tileHeight; py++) {
                        int buffered = 0;
                        int bitCount = 0;
                        for (int px = 0; px < tileWidth; px++) {
                            if (bitCount == 0) {
                                buffered = stream.readUnsignedByte();
                                bitCount = 8;
                            }
                            bitCount -= bitsPerIndex;
                            int index = (buffered >> bitCount) & ((1 << bitsPerIndex) - 1);
                            if (index >= paletteSize) {
                                fail("ZRLE 调色板索引无效");
                            }
                            pixels[(tileY + py) * width + tileX + px] = palette[index];
                        }
                    }
                } else {
                    // Runs fill the tile left to right, top to bottom. A run is one pixel unless a
                    // length follows: plain runs always have one, and palette runs have one only
                    // when bit 0x80 of the index byte is set.
                    int pixelIndex = 0;
                    while (pixelIndex < tilePixels) {
                        int indexByte = paletteSize > 0 ? stream.readUnsignedByte() : 0;
                        int runLength = 1;
                        int color;
                        if (paletteSize == 0) {
                            color = readColor(stream, true);
                        } else {
                            int index = indexByte & 0x7f;
                            if (index >= paletteSize) {
                                fail("ZRLE 调色板索引无效");
                            }
                            color = palette[index];
                        }
                        if (paletteSize == 0 || (indexByte & 0x80) != 0) {
                            int lengthByte;
                            // The length is 1 plus each following byte, continuing while the byte
                            // is 255, so bytes 255 and 4 give 260. It may not exceed the pixels
                            // left in the tile.
                            do {
                                lengthByte = stream.readUnsignedByte();
                                runLength += lengthByte;
                                if (runLength > tilePixels - pixelIndex) {
                                    fail("ZRLE 连续像素数量无效");
                                }
                            } while (lengthByte == 255);
                        }
                        for (int i = 0; i < runLength; i++) {
                            pixels[(pixelIndex / tileWidth + tileY) * width + tileX + pixelIndex % tileWidth] = color;
                            pixelIndex++;
                        }
                    }
                }
            }
        }
        // Every tile must use up the payload exactly; any leftover byte fails the rectangle.
        if (stream.read() != -1) {
            fail("压缩画面包含多余数据");
        }
    }
}
