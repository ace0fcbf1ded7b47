package rs.device.configurator

/**
 * Shared key name; every reader and writer must use this exact string.
 */
const val SYSTEM_BARCODE_KEY = "system_barcode"
