// Stand-in for the phone's video encoder (see PhoneStandIn): writes a real H.264 Annex-B stream,
// baseline profile, where key frames carry every macroblock uncompressed (I_PCM) and other frames
// repeat the last picture (all macroblocks skipped).
package standin.phone;

import java.io.ByteArrayOutputStream;

/** Encodes frames of one solid colour at a fixed size (even width and height). */
final class H264Writer {
    final int width, height, mbWidth, mbHeight;
    int frameNum, idrId;

    H264Writer(int width, int height) {
        this.width = width;
        this.height = height;
        this.mbWidth = (width + 15) / 16;
        this.mbHeight = (height + 15) / 16;
    }

    /** Sequence and picture parameter sets. */
    byte[] config() {
        Bits sps = new Bits();
        // Profile, level and every flag are fixed here and no VUI is written, so the stream
        // carries no timing or colour description; only the macroblock counts and the crop follow
        // the size.
        sps.u(8, 66).u(8, 0xc0).u(8, 40).ue(0).ue(12).ue(2).ue(1).u(1, 0).ue(mbWidth - 1).ue(mbHeight - 1).u(1, 1).u(1, 1);
        int cropRight = (mbWidth * 16 - width) / 2, cropBottom = (mbHeight * 16 - height) / 2;
        if (cropRight > 0 || cropBottom > 0) sps.u(1, 1).ue(0).ue(cropRight).ue(0).ue(cropBottom);
        else sps.u(1, 0);
        sps.u(1, 0).trailing();
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0).trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps.bytes());
        nal(out, 0x68, pps.bytes());
        return out.toByteArray();
    }

    /** A key frame showing the colour (0xRRGGBB). */
    byte[] keyFrame(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        int y = clamp(16 + (66 * r + 129 * g + 25 * b + 128 >> 8));
        int cb = clamp(128 + (-38 * r - 74 * g + 112 * b + 128 >> 8));
        int cr = clamp(128 + (112 * r - 94 * g - 18 * b + 128 >> 8));
        frameNum = 0;
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(16, 0).ue(idrId++ & 0xffff).u(1, 0).u(1, 0).se(0).ue(1);
        // Each key frame is as large as the raw picture, 384 bytes per macroblock plus headers:
        // 1080x2400 gives 68 x 150 = 10200 macroblocks, about 3.9 MB, with no compression as a
        // real encoder would apply.
        for (int mb = mbWidth * mbHeight; mb > 0; mb--) {
            slice.ue(25).align();
            for (int i = 0; i < 256; i++) slice.u(8, y);
            for (int i = 0; i < 64; i++) slice.u(8, cb);
            for (int i = 0; i < 64; i++) slice.u(8, cr);
        }
        slice.trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x65, slice.bytes());
        return out.toByteArray();
    }

    /** A frame repeating the previous picture. */
    byte[] repeatFrame() {
        frameNum = (frameNum + 1) & 0xffff;
        Bits slice = new Bits();
        slice.ue(0).ue(5).ue(0).u(16, frameNum).u(1, 0).u(1, 0).u(1, 0).se(0).ue(1).ue(mbWidth * mbHeight).trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x41, slice.bytes());
        return out.toByteArray();
    }

    static int clamp(int v) {
        return Math.max(16, Math.min(235, v));
    }

    /** Start code, NAL header, payload with emulation-prevention bytes. */
    static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            if (zeros >= 2 && (value & 255) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
    }

    /** A big-endian bit writer with Exp-Golomb codes. */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) u(1, 0);
            return this;
        }

        Bits trailing() {
            return u(1, 1).align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
