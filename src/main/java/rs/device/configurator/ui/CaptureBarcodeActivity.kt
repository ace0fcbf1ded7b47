package rs.device.configurator.ui

import com.journeyapps.barcodescanner.CaptureActivity

/** The camera barcode scanner, under the app's name. */
class CaptureBarcodeActivity : CaptureActivity()
