package app.scan.aztec;

import barcode.BarcodeFrame;
import barcode.BarcodeNotFoundException;
import barcode.BarcodePoint;
import barcode.BarcodeReadException;
import barcode.BarcodeReader;
import barcode.ChecksumMismatchException;
import barcode.DecodeHint;
import barcode.DecodeResult;
import barcode.PointCallback;
import barcode.ResultMetadataKey;

import common.BitGrid;
import common.DecodedData;

import decoder.BarcodeDecoder;

import detector.BarcodeLocator;

import java.util.List;
import java.util.Map;

/**
 * Detects and decodes barcodes in an image.
 */
public final class AztecBarcodeReader implements BarcodeReader {

    /**
     * Locates and decodes a barcode within an image.
     *
     * @param image image of barcode to decode
     * @return the decoded result
     * @throws BarcodeNotFoundException if a barcode cannot be found or cannot be decoded
     * @throws ChecksumMismatchException if a potential barcode is found but does not pass its checksum
     */
    @Override
    public DecodeResult decode(BarcodeFrame image) throws BarcodeReadException {
        // This is the same as passing null hints, so no point callback runs.
        return decode(image, null);
    }

    @Override
    public DecodeResult decode(BarcodeFrame image, Map<DecodeHint, ?> hints)
            throws BarcodeReadException {
        // Failures from the first attempt are kept so they can be reported in place of the second
        // attempt's failure.
        BarcodeNotFoundException notFoundException = null;
        ChecksumMismatchException checksumException = null;
        BitGrid bits = image.getMatrix();
        BarcodeLocator detector = new BarcodeLocator(bits);
        DecodedData decoderResult = null;
        BarcodePoint[] points = null;
        try {
            ScanDetectionResult detectorResult = detector.detect(false);
            points = (BarcodePoint[]) detectorResult.points;
            // Only these two exceptions are caught. Any other BarcodeReadException from the first
            // attempt propagates at once.
            decoderResult = new BarcodeDecoder().decode(detectorResult);
        } catch (BarcodeNotFoundException e) {
            notFoundException = e;
        } catch (ChecksumMismatchException e) {
            checksumException = e;
        }

        // If nothing was decoded, detect again with the flag set
        if (decoderResult == null) {
            try {
                // The second attempt overwrites points, so the points reported always come from
                // the attempt that decoded.
                ScanDetectionResult detectorResult = detector.detect(true);
                points = (BarcodePoint[]) detectorResult.points;
                decoderResult = new BarcodeDecoder().decode(detectorResult);
            } catch (BarcodeNotFoundException | ChecksumMismatchException e) {
                // Prefer the exception from the first attempt
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (checksumException != null) {
                    throw checksumException;
                }
                // This is reached only when the first attempt left decoderResult null without
                // throwing either caught exception.
                throw e;
            }
        }

        // The callback is looked up only after a successful decode, so points are never reported
        // for a failed read. A hint value that is not a PointCallback throws ClassCastException.
        PointCallback callback =
                hints == null ? null : (PointCallback) hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);

        if (callback != null) {
            for (BarcodePoint point : points) {
                callback.foundPoint(point);
            }
        }

        System.currentTimeMillis();
        DecodeResult result = new DecodeResult(
                decoderResult.text,
                decoderResult.rawBytes,
                points);

        // Metadata keys are added only when the decoder supplied a value. Callers must handle
        // their absence.
        List<byte[]> byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataKey.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        return result;
    }

    /**
     * There is nothing to reset, since each decode call creates its own locator and decoder.
     */
    @Override
    public void reset() {
        // do nothing
    }

}
