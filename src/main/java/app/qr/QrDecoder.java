/*
 * Decodes a QR symbol's bit matrix into its data bytes, text, byte segments, error-correction
 * level name and structured-append numbers. decode first calls decodeBits on the matrix as read;
 * if that throws A1.e_2 or c_2, it calls parser.d(), nulls the parser's c and d fields, sets its
 * flag a, rereads version and format, transposes the matrix and calls decodeBits again. decodeBits
 * unmasks the matrix, reads codewords in two-column zig-zag order past the function patterns,
 * deinterleaves them into blocks, corrects each block through the decoder field and walks the mode
 * segments. correctErrors is a separate per-buffer correction that can work on just the even or
 * odd positions. Both public decode methods rethrow checked exceptions unchecked through
 * sneakyThrow.
 */
package app.qr;

import A1.c_2;

import G1.e_2;

import X1.d_2;
import X1.f_2;
import X1.g_2;

import app.util.EnumUtils;

import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import x0.h_2;

public final class QrDecoder {

    /**
     * Set once by the constructor and shared by correctErrors and decodeBits, which both call d
     * with an int array and an error-correction codeword count and expect ReedSolomonException on
     * failure.
     */
    public final h_2 decoder;

    /**
     * Argument 1 selects I1.a_2.l and every other value selects I1.a_2.o, so the field is always
     * assigned.
     */
    public QrDecoder(int i) {
        switch (i) {
            case 1:
                this.decoder = new h_2(2, I1.a_2.l);
                return;
            default:
                this.decoder = new h_2(2, I1.a_2.o);
                return;
        }
    }

    /**
     * Works on numDataCodewords + numECCodewords bytes starting at offset. Parity 0 uses every
     * byte; parity 1 takes even positions and parity 2 odd ones, halving both buffer and EC count.
     * Example: data 10, ec 6, parity 2 gives total 16 and step 2, so positions 1, 3, …, 15 fill
     * indices 0 to 7 and d gets an EC count of 3.
     */
    public void correctErrors(byte[] codewordBytes, int offset, int numDataCodewords, int numECCodewords, int parity) throws c_2 {
        int step;
        int total = numDataCodewords + numECCodewords;
        if (parity == 0) {
            step = 1;
        } else {
            step = 2;
        }
        int[] codewordsInts = new int[total / step];
        for (int i = 0; i < total; i++) {
            if (parity == 0 || i % 2 == parity - 1) {
                // Masking with 0xFF turns signed bytes into values 0 to 255.
                codewordsInts[i / step] = codewordBytes[i + offset] & 0xFF;
            }
        }
        try {
            this.decoder.d(codewordsInts, numECCodewords / step);
            // Only data positions are written back; the error-correction bytes in the caller's
            // array stay as they were.
            for (int i = 0; i < numDataCodewords; i++) {
                if (parity == 0 || i % 2 == parity - 1) {
                    codewordBytes[i + offset] = (byte) codewordsInts[i / step];
                }
            }
        } catch (ReedSolomonException unused) {
            // A failed correction leaves the method as the exception from c_2.a(), the type the
            // method declares.
            throw c_2.a();
        }
    }

    public e_2 decode(G1.b_2 bits, Map hints) {
        try {
            X1.a_2 parser = new X1.a_2(bits);
            A1.e_2 fe = null;
            c_2 ce = null;
            try {
                // A success returns at once; either failure is kept so that, if the mirrored
                // attempt also fails, the first error is the one reported.
                return decodeBits(parser, hints);
            } catch (A1.e_2 e) {
                fe = e;
            } catch (c_2 e) {
                ce = e;
            }

            try {

                // Revert the bit matrix
                parser.d();

                // Will be attempting a mirrored reading of the version and format info.
                parser.c = null;
                parser.d = null;
                parser.a = true;

                // Preemptively read the version.
                parser.c();

                // Preemptively read the format information.
                parser.b();

                // Prepare for a mirrored reading by transposing the bit matrix.
                G1.b_2 matrix = (G1.b_2) parser.b;
                int next;
                // Visits each cell pair above the diagonal once, since y starts at x + 1, and
                // calls a on both cells only when they differ; matching pairs and the diagonal are
                // left untouched.
                for (int x = 0; x < matrix.a; x = next) {
                    int y;
                    next = y = x + 1;
                    for (; y < matrix.b; y++) {
                        if (matrix.b(x, y) != matrix.b(y, x)) {
                            matrix.a(y, x);
                            matrix.a(x, y);
                        }
                    }
                }

                // The second attempt reuses the same hints, and the result is marked through its e
                // field.
                e_2 result = decodeBits(parser, hints);

                // Notify the caller that the code was mirrored.
                result.e = new f_2();

                return result;
            } catch (A1.e_2 | c_2 e) {
                // Throw the exception from the original reading
                if (fe != null) {
                    // Exactly one of fe and ce was set by the first attempt, so one of these two
                    // throws always runs.
                    throw fe;
                }
                throw ce;
            }
        } catch (Throwable undeclared) {
            // Lets the checked A1.e_2 and c_2 leave a method that declares no throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads version and format through the parser, then does every decoding step inline; any
     * failure to reach a terminator ends in A1.e_2.a().
     */
    public e_2 decodeBits(X1.a_2 parser, Map hints) throws A1.e_2, c_2 {
        try {
            g_2 version = parser.c();
            // ecLevel comes from the first b() call and formatInfo from the second; the mask is
            // the entry of EnumUtils.values(8) at formatInfo.b.
            int ecLevel = parser.b().a;
            d_2 formatInfo = parser.b();
            g_2 parsedVersion = parser.c();
            int dataMask = EnumUtils.values(8)[formatInfo.b];

            // Remove the data mask from the QR Code.
            G1.b_2 bits = (G1.b_2) parser.b;
            // The matrix width bits.b is used for both rows and columns, so the loops assume a
            // square symbol.
            int dimension = bits.b;
            for (int row = 0; row < dimension; row++) {
                for (int col = 0; col < dimension; col++) {
                    // Cells where the mask predicate holds are passed to bits.a with column first,
                    // matching the x, y order used by the reads below.
                    if (X1.c_2.a(dataMask, row, col)) {
                        bits.a(col, row);
                    }
                }
            }

            // Mark the function patterns, which carry no data.
            int base = parsedVersion.a * 4;
            // Symbol side is 4 × version + 17, e.g. 21 for version 1 and 45 for version 7. The
            // three regions marked next cover the finder corners: 9×9 at the origin, 8×9 at x =
            // base + 9 (13 for version 1, reaching the edge at 21) and 9×8 at y = base + 9.
            int size = base + 17;
            int totalCodewords = parsedVersion.d;
            G1.b_2 functionPattern = new G1.b_2(size, size);
            functionPattern.g(0, 0, 9, 9);
            int finderOffset = base + 9;
            functionPattern.g(finderOffset, 0, 8, 9);
            functionPattern.g(0, finderOffset, 9, 8);
            int[] centers = parsedVersion.b;
            int max = centers.length;
            // Marks a 5×5 square around every pair of alignment centres except (0,0), (0,last) and
            // (last,0), the three that would overlap finder corners. An empty centre list skips
            // the loop.
            for (int x = 0; x < max; x++) {
                int top = centers[x] - 2;
                for (int y = 0; y < max; y++) {
                    if ((x != 0 || y != 0 && y != max - 1) && (x != max - 1 || y != 0)) {
                        functionPattern.g(centers[y] - 2, top, 5, 5);
                    }
                }
            }
            // Timing row and column at index 6, from 9 for base cells; for version 1 that is cells
            // 9 to 12.
            functionPattern.g(6, 9, 1, base);
            functionPattern.g(9, 6, base, 1);
            // Versions above 6 also reserve two version-information regions starting at base + 6,
            // which is 34 for version 7.
            if (parsedVersion.a > 6) {
                int versionInfoOffset = base + 6;
                functionPattern.g(versionInfoOffset, 0, 3, 6);
                functionPattern.g(0, versionInfoOffset, 6, 3);
            }

            // Read the codewords column pair by column pair, alternating direction.
            byte[] codewords = new byte[totalCodewords];
            int column;
            int last = column = dimension - 1;
            int readingUp = 1;
            int codewordCount = 0;
            int bitsRead = 0;
            int currentByte = 0;
            // Starts at the rightmost column pair reading upward and flips direction after each
            // pair. Column 6 is skipped by one extra decrement, so later pairs shift left by one.
            // Bits fill currentByte most significant first; a trailing group of fewer than 8 bits
            // is dropped.
            for (; column > 0; column -= 2) {
                if (column == 6) {
                    column--;
                }
                for (int count = 0; count < dimension; count++) {
                    int row;
                    if (readingUp != 0) {
                        row = last - count;
                    } else {
                        row = count;
                    }
                    for (int col = 0; col < 2; col++) {
                        int x = column - col;
                        if (!functionPattern.b(x, row)) {
                            bitsRead++;
                            currentByte <<= 1;
                            if (bits.b(x, row)) {
                                currentByte |= 1;
                            }
                            if (bitsRead == 8) {
                                codewords[codewordCount] = (byte) currentByte;
                                codewordCount++;
                                bitsRead = 0;
                                currentByte = 0;
                            }
                        }
                    }
                }
                readingUp ^= 1;
            }
            // A codeword count differing from the version's total means the grid or version was
            // misread.
            if (codewordCount != totalCodewords) {
                throw A1.e_2.a();
            }

            int versionTotalCodewords = version.d;
            int versionNumber = version.a;
            // version and parsedVersion come from two separate c() calls and must agree on the
            // total codeword count.
            if (totalCodewords != versionTotalCodewords) {
                throw new IllegalArgumentException();
            }

            // Separate into data blocks
            D.b_2 ecBlocks = version.c[EnumUtils.ordinal(ecLevel)];
            D1.a_2[] blockArray = (D1.a_2[]) ecBlocks.c;
            int ecCodewordsPerBlock = ecBlocks.b;
            int totalBlocks = 0;
            for (D1.a_2 block : blockArray) {
                totalBlocks += block.b;
            }
            K1.a_2[] dataBlocks = new K1.a_2[totalBlocks];
            int numResultBlocks = 0;
            for (D1.a_2 block : blockArray) {
                int i = 0;
                while (i < block.b) {
                    int numDataCodewords = block.c;
                    byte[] buffer = new byte[ecCodewordsPerBlock + numDataCodewords];
                    dataBlocks[numResultBlocks] = new K1.a_2(numDataCodewords, buffer);
                    i++;
                    numResultBlocks++;
                }
            }

            // Find where the longer blocks start
            int shorterBlocksTotalCodewords = dataBlocks[0].a.length;
            int longerBlocksStartAt;
            for (longerBlocksStartAt = totalBlocks - 1; longerBlocksStartAt >= 0 && dataBlocks[longerBlocksStartAt].a.length != shorterBlocksTotalCodewords; longerBlocksStartAt--) {}
            longerBlocksStartAt++;

            // The codewords are interleaved across the blocks
            int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecCodewordsPerBlock;
            int rawCodewordsOffset = 0;
            // Data codewords are dealt round-robin across blocks. In the example with ec 26, 15
            // rounds fill indices 0 to 14 of all four blocks, index 15 of blocks 2 and 3 comes
            // next, and the 26 error-correction rounds place at index + 1 in the longer blocks.
            for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
                int j = 0;
                while (j < numResultBlocks) {
                    dataBlocks[j].a[i] = codewords[rawCodewordsOffset];
                    j++;
                    rawCodewordsOffset++;
                }
            }
            int longerBlock = longerBlocksStartAt;
            while (longerBlock < numResultBlocks) {
                dataBlocks[longerBlock].a[shorterBlocksNumDataCodewords] = codewords[rawCodewordsOffset];
                longerBlock++;
                rawCodewordsOffset++;
            }
            int blockLength = dataBlocks[0].a.length;
            for (; shorterBlocksNumDataCodewords < blockLength; shorterBlocksNumDataCodewords++) {
                int j = 0;
                while (j < numResultBlocks) {
                    int index = j < longerBlocksStartAt ? shorterBlocksNumDataCodewords : shorterBlocksNumDataCodewords + 1;
                    dataBlocks[j].a[index] = codewords[rawCodewordsOffset];
                    j++;
                    rawCodewordsOffset++;
                }
            }

            // Count total number of data bytes
            int totalBytes = 0;
            for (int i = 0; i < totalBlocks; i++) {
                totalBytes += dataBlocks[i].b;
            }
            byte[] resultBytes = new byte[totalBytes];
            int resultOffset = 0;
            for (int i = 0; i < totalBlocks; i++) {
                K1.a_2 dataBlock = dataBlocks[i];
                byte[] codewordBytes = dataBlock.a;
                int numDataCodewords = dataBlock.b;
                int length = codewordBytes.length;
                int[] codewordsInts = new int[length];
                for (int k = 0; k < length; k++) {
                    codewordsInts[k] = codewordBytes[k] & 0xff;
                }
                try {
                    // Each block is corrected with an EC count of buffer length minus data count;
                    // only the corrected data bytes are copied back and then appended in block
                    // order.
                    this.decoder.d(codewordsInts, codewordBytes.length - numDataCodewords);
                } catch (ReedSolomonException unused) {
                    throw c_2.a();
                }
                for (int k = 0; k < numDataCodewords; k++) {
                    codewordBytes[k] = (byte) codewordsInts[k];
                }
                int k = 0;
                while (k < numDataCodewords) {
                    resultBytes[resultOffset] = codewordBytes[k];
                    k++;
                    resultOffset++;
                }
            }

            // Decode the contents of the data bytes
            char[] alphanumericChars = X1.b_2.a;
            G1.c_2 bitSource = new G1.c_2(resultBytes);
            StringBuilder builder = new StringBuilder(50);
            ArrayList byteSegments = new ArrayList<>(1);
            int symbolSequence = -1;
            int parityData = -1;
            boolean fc1InEffect = false;
            G1.d_2 currentCharacterSetECI = null;
            // Reads one segment per pass. An IllegalArgumentException from running out of bits or
            // from an unknown mode nibble breaks out to the final throw, so only a terminator
            // yields a result. Fewer than 4 remaining bits count as a terminator.
            while (true) {
                int available;
                try {
                    available = bitSource.a();
                } catch (IllegalArgumentException e) {
                    break;
                }
                X1.e_2 terminator = X1.e_2.TERMINATOR;
                try {
                    X1.e_2 mode;
                    if (available >= 4) {
                        int modeBits = bitSource.b(4);
                        switch (modeBits) {
                            case 0:
                                mode = terminator;
                                break;
                            case 1:
                                mode = X1.e_2.NUMERIC;
                                break;
                            case 2:
                                mode = X1.e_2.ALPHANUMERIC;
                                break;
                            case 3:
                                mode = X1.e_2.STRUCTURED_APPEND;
                                break;
                            case 4:
                                mode = X1.e_2.BYTE;
                                break;
                            case 5:
                                mode = X1.e_2.FNC1_FIRST_POSITION;
                                break;
                            case 7:
                                mode = X1.e_2.ECI;
                                break;
                            case 8:
                                mode = X1.e_2.KANJI;
                                break;
                            case 9:
                                mode = X1.e_2.FNC1_SECOND_POSITION;
                                break;
                            case 13:
                                mode = X1.e_2.HANZI;
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                    } else {
                        mode = terminator;
                    }
                    int[] characterCountBits = mode.a;
                    switch (mode.ordinal()) {
                        case 0:
                            break;
                        case 3: {
                            if (bitSource.a() < 16) {
                                throw A1.e_2.a();
                            }
                            // Two 8-bit fields, sequence then parity, are stored for the result
                            // and need 16 bits left.
                            symbolSequence = bitSource.b(8);
                            parityData = bitSource.b(8);
                            break;
                        }
                        case 5: {
                            int firstByte = bitSource.b(8);
                            int eciValue;
                            // The first byte's prefix sets the ECI length: 0xxxxxxx gives 7 bits,
                            // 10xxxxxx adds one byte for 14 bits, 110xxxxx adds two bytes for 21
                            // bits. Example: 0x81 then 0x02 gives 1 << 8 | 2 = 258, which must be
                            // below 900 and present in G1.d_2.c.
                            if ((firstByte & 0x80) == 0) {
                                eciValue = firstByte & 0x7f;
                            } else if ((firstByte & 0xc0) == 128) {
                                eciValue = (firstByte & 0x3f) << 8 | bitSource.b(8);
                            } else {
                                if ((firstByte & 0xe0) != 192) {
                                    throw A1.e_2.a();
                                }
                                eciValue = (firstByte & 0x1f) << 16 | bitSource.b(16);
                            }
                            HashMap characterSets = G1.d_2.c;
                            if (eciValue < 0 || eciValue >= 900) {
                                throw A1.e_2.a();
                            }
                            currentCharacterSetECI = (G1.d_2) G1.d_2.c.get(eciValue);
                            if (currentCharacterSetECI == null) {
                                throw A1.e_2.a();
                            }
                            break;
                        }
                        case 7:
                        case 8:
                            // The flag persists for the rest of the symbol and is passed only to
                            // the call at case 2.
                            fc1InEffect = true;
                            break;
                        case 9: {
                            int subset = bitSource.b(4);
                            // The count width comes from the version: index 0 for versions up to
                            // 9, 1 for 10 to 26, 2 above. Only subset 1 produces characters; other
                            // subsets read their count and append nothing.
                            int countHanzi = bitSource.b(characterCountBits[versionNumber <= 9 ? 0 : versionNumber <= 26 ? 1 : 2]);
                            if (subset == 1) {
                                X1.b_2.c(bitSource, builder, countHanzi);
                            }
                            break;
                        }
                        default: {
                            int count = bitSource.b(characterCountBits[versionNumber <= 9 ? 0 : versionNumber <= 26 ? 1 : 2]);
                            switch (mode.ordinal()) {
                                case 1:
                                    X1.b_2.e(bitSource, builder, count);
                                    break;
                                case 2:
                                    X1.b_2.a(bitSource, builder, count, fc1InEffect);
                                    break;
                                case 4:
                                    X1.b_2.b(bitSource, builder, count, currentCharacterSetECI, byteSegments, hints);
                                    break;
                                case 6:
                                    X1.b_2.d(bitSource, builder, count);
                                    break;
                                default:
                                    throw A1.e_2.a();
                            }
                            break;
                        }
                    }
                    // Any non-terminator mode goes on to the next segment; the terminator falls
                    // through to build the result.
                    if (mode != terminator) {
                        continue;
                    }
                } catch (IllegalArgumentException e) {
                    break;
                }
                String text = builder.toString();
                // A symbol with no byte segments reports null rather than an empty list.
                ArrayList segments = byteSegments.isEmpty() ? null : byteSegments;
                String ecLevelName;
                // Level values 1 to 4 map to L, M, Q and H; any other value ends in a
                // NullPointerException.
                if (ecLevel != 1) {
                    if (ecLevel != 2) {
                        if (ecLevel != 3) {
                            if (ecLevel != 4) {
                                throw null;
                            }
                            ecLevelName = "H";
                        } else {
                            ecLevelName = "Q";
                        }
                    } else {
                        ecLevelName = "M";
                    }
                } else {
                    ecLevelName = "L";
                }
                return new e_2(resultBytes, text, segments, ecLevelName, symbolSequence, parityData);
            }
            // Reached only through the breaks above, i.e. when the data ends without a terminator.
            throw A1.e_2.a();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
