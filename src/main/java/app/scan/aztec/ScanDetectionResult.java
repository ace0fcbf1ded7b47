package app.scan.aztec;

import barcode.BarcodeFrame;
import barcode.BarcodePoint;

import common.BitGrid;

/**
 * Result of locating a barcode in an image: the bit matrix and the points found,
 * together with the values passed to the decoder.
 */
public final class ScanDetectionResult extends BarcodeFrame {

    public final int nbLayers;
    public final int nbDatablocks;
    public final boolean compact;

    /**
     * Values are stored as given, with no range checks, for the decoder to read.
     */
    public ScanDetectionResult(BitGrid bits, BarcodePoint[] points,
                    boolean compact, int nbDatablocks, int nbLayers) {
        // The third base-class argument is 1 for every result.
        super(bits, points, 1);
        this.compact = compact;
        this.nbDatablocks = nbDatablocks;
        this.nbLayers = nbLayers;
    }
}
