/*
 * Reads and writes string and integer settings held by a content provider, split into two
 * name/value tables addressed by the settings and properties URIs. Each nested class queries
 * through a ContentResolver with the shared projection and the name=? selection, keeps the last
 * non-null value among the matching rows, and closes the cursor before returning. Integer access
 * is layered on the string methods: putInt stores decimal text, and the getInt overloads parse it
 * back, one falling back to a default and the other throwing SettingNotFoundException. Single
 * writes go through the platform NameValueTable helper, while System's bulk path hands
 * ContentValues straight to bulkInsert. No state is kept between calls apart from the constant
 * URIs and query arrays.
 */
package android.device.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

/**
 * Only a namespace: it holds the two static nested table classes and the query arrays they share,
 * and it has no instance state, so no Settings object is needed to use any of it.
 */
public class Settings {

    /**
     * Tag for the warning logged when a query result lacks the value column.
     */
    private final static String TAG = "UrovoSettings";

    /**
     * Shared by both tables. getString reads only the value column, looked up by name rather than
     * by position.
     */
    private static final String[] sSettingsProjection = new String[] {
        "name", "value"
    };
    /**
     * The name is bound as a selection argument, so keys are matched as literal values rather than
     * spliced into the SQL text.
     */
    private static final String sSettingsSelection = "name=?";

    /**
     * Inside Settings this name hides java.lang.System, so code in this file must write
     * java.lang.System in full. The class maps key constants to rows of the settings table behind
     * CONTENT_URI.
     */
    public static class System extends android.provider.Settings.NameValueTable {

        /**
         * Every System read, write, per-key URI and bulk insert is addressed through this one
         * constant, and its final path segment, settings, selects the table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.obrovik.provider.settings/settings");

        /**
         * Key constants start here. Each one is only the text stored in the name column. The
         * methods below accept any String, so an undeclared key is stored and read the same way,
         * and nothing checks that a value suits its key.
         */
        public static final String TRIGGERING_LOCK = "TRIGGERING_LOCK";
        public static final String SCAN_HANDLE = "SCAN_HANDLE";
        public static final String FIXED_MultiRead_COUNT = "FIXED_MultiRead_COUNT";
        public static final String TIMEOUT_BETWEEN_SAME_SYMBOL = "TIMEOUT_BETWEEN_SAME_SYMBOL";
        public static final String GOOD_READ_BEEP_ENABLE = "GOOD_READ_BEEP_ENABLE";
        public static final String GOOD_READ_VIBRATE_ENABLE = "GOOD_READ_VIBRATE_ENABLE";
        public static final String GOOD_READ_BEEP_AUDIO_FILE =  "GOOD_READ_BEEP_AUDIO_FILE";
        public static final String TRIGGERING_MODES = "TRIGGERING_MODES";
        public static final String CODING_FORMAT = "CODING_FORMAT";
        public static final String OUT_CLIPBOARD_ENABLE = "OUT_CLIPBOARD_ENABLE";
        public static final String OUT_EDITORTEXT_MODE = "OUT_EDITORTEXT_MODE";
        public static final String OUT_CLIPBOARD_PASTE_ENABLE = "OUT_CLIPBOARD_PASTE_ENABLE";
        public static final String REMOVE_NONPRINT_CHAR = "REMOVE_NONPRINT_CHAR";
        public static final String CB_SECURITY_LEVEL = "CB_SECURITY_LEVEL";
        public static final String GS1_LIMIT_ENABLE = "GS1_LIMIT_ENABLE";
        public static final String GS1_LIMIT_Security_Level = "GS1_LIMIT_Security_Level";

        /**
         * The stored key is the string value, not the field name. This key and the other two *_TAG
         * keys omit the WEDGE_ prefix their field names carry. Changing any string here points
         * reads and writes at a different row, away from values already stored.
         */
        public static final String WEDGE_INTENT_LABEL_TYPE_TAG = "INTENT_LABEL_TYPE_TAG";
        public static final String WEDGE_INTENT_DECODE_DATA_TAG = "INTENT_DECODE_DATA_TAG";
        public static final String WEDGE_INTENT_ACTION_NAME = "WEDGE_INTENT_ACTION_NAME";
        public static final String WEDGE_INTENT_CATEGORY_NAME = "WEDGE_INTENT_CATEGORY_NAME";
        public static final String WEDGE_INTENT_FOREGROUND_FLAG = "WEDGE_INTENT_FOREGROUND_FLAG";
        public static final String WEDGE_INTENT_DELIVERY_MODE = "WEDGE_INTENT_DELIVERY_MODE";

        public static final String WEDGE_INTENT_ENABLE = "WEDGE_INTENT_ENABLE";
        public static final String WEDGE_INTENT_DATA_STRING_TAG = "INTENT_DATA_STRING_TAG";
        public static final String WEDGE_KEYBOARD_TYPE = "WEDGE_KEYBOARD_TYPE";
        public static final String WEDGE_KEYBOARD_ENABLE = "WEDGE_KEYBOARD_ENABLE";
        public static final String  DEC_ILLUM_POWER_LEVEL =  "DEC_ILLUM_POWER_LEVEL";
        public static final String IMAGE_PICKLIST_MODE = "IMAGE_PICKLIST_MODE";
        public static final String CODE_ISBT_128 = "CODE_ISBT_128";
        public static final String EAN_EXT_ENABLE_2_5_DIGIT = "EAN_EXT_ENABLE_2_5_DIGIT";
        public static final String SEND_TOKENS_OPTION = "SEND_TOKENS_OPTION";
        public static final String SEND_TOKENS_FORMAT = "SEND_TOKENS_FORMAT";
        public static final String SEND_TOKENS_SEPARATOR = "SEND_TOKENS_SEPARATOR";
        public static final String COMPOSITE_TLC39_ENABLE = "COMPOSITE_TLC39_ENABLE";
        
        public static final String EAN13_ENABLE = "EAN13_ENABLE";
        public static final String EAN13_BOOKLANDEAN= "EAN13_BOOKLANDEAN";
        public static final String EAN13_BOOKLAND_FORMAT = "EAN13_BOOKLAND_FORMAT";
        public static final String EAN13_SEND_CHECK = "EAN13_SEND_CHECK";
        public static final String IMAGE_ONE_D_INVERSE = "IMAGE_ONE_D_INVERSE";
        public static final String EAN8_ENABLE = "EAN8_ENABLE";
        public static final String EAN8_SEND_CHECK = "EAN8_SEND_CHECK";
        public static final String EAN8_TO_EAN13 = "EAN8_TO_EAN13";
        public static final String UPCA_ENABLE = "UPCA_ENABLE";
        public static final String UPCA_SEND_CHECK = "UPCA_SEND_CHECK";
        public static final String UPCA_TO_EAN13 = "UPCA_TO_EAN13";       
        public static final String UPCA_SEND_SYS = "UPCA_SEND_SYS";       
        public static final String UPCE_ENABLE = "UPCE_ENABLE";
        public static final String UPCE_TO_UPCA = "UPCE_TO_UPCA";
        public static final String UPCE1_TO_UPCA = "UPCE1_TO_UPCA";
        public static final String UPCE_SEND_CHECK = "UPCE_SEND_CHECK";
        public static final String UPCE_SEND_SYS = "UPCE_SEND_SYS";
        public static final String UPCE1_ENABLE = "UPCE1_ENABLE";
        public static final String UPCE1_SEND_CHECK = "UPCE1_SEND_CHECK";
        public static final String UPCE1_SEND_SYS = "UPCE1_SEND_SYS";
        public static final String UPC_EAN_SECURITY_LEVEL = "UPC_EAN_SECURITY_LEVEL";
        public static final String CODE39_ENABLE = "CODE39_ENABLE";
        public static final String CODE39_FULL_ASCII = "CODE39_FULL_ASCII";
        public static final String CODE39_ENABLE_CHECK = "CODE39_ENABLE_CHECK";
        public static final String CODE39_START_STOP = "CODE39_START_STOP";
        public static final String CODE39_SEND_CHECK = "CODE39_SEND_CHECK";
        /**
         * LENGTH1 and LENGTH2 keys, here and for the other codes, are separate rows. This class
         * neither pairs them nor checks their order, so keeping them consistent is up to whoever
         * writes them.
         */
        public static final String CODE39_LENGTH1 = "CODE39_LENGTH1";
        public static final String CODE39_LENGTH2 = "CODE39_LENGTH2";
        public static final String CODE39_SECURITY_LEVEL = "CODE39_SECURITY_LEVEL";
        public static final String CODE39_Quiet_Zone = "CODE39_Quiet_Zone";
        public static final String CODE32_ENABLE = "CODE32_ENABLE";
        public static final String CODE32_SEND_START = "CODE32_SEND_START";
        public static final String TRIOPTIC_ENABLE = "TRIOPTIC_ENABLE";
        public static final String  CODE11_ENABLE ="CODE11_ENABLE";
        public static final String  CODE11_ENABLE_CHECK ="CODE11_ENABLE_CHECK";
        public static final String  CODE11_LENGTH1 ="CODE11_LENGTH1";
        public static final String  CODE11_LENGTH2 ="CODE11_LENGTH2";
        public static final String  CODE11_SEND_CHECK ="CODE11_SEND_CHECK";

        public static final String  D25_ENABLE ="D25_ENABLE";
        public static final String  D25_ENABLE_CHECK ="D25_ENABLE_CHECK";
        public static final String  D25_LENGTH1 ="D25_LENGTH1";
        public static final String  D25_LENGTH2 ="D25_LENGTH2";

        public static final String CODABAR_ENABLE ="CODABAR_ENABLE";
        public static final String CODABAR_WIDE_GAPS ="CODABAR_WIDE_GAPS";
        public static final String CODABAR_CLSI ="CODABAR_CLSI";
        public static final String CODABAR_CONCATENATE ="CODABAR_CONCATENATE";
        public static final String CODABAR_NOTIS ="CODABAR_NOTIS";
        public static final String CODABAR_ENABLE_CHECK ="CODABAR_ENABLE_CHECK";
        public static final String CODABAR_SEND_CHECK ="CODABAR_SEND_CHECK";
        public static final String CODABAR_LENGTH1 ="CODABAR_LENGTH1";
        public static final String CODABAR_LENGTH2 ="CODABAR_LENGTH2";
        public static final String CODABAR_SEND_START ="CODABAR_SEND_START";

        public static final String I25_ENABLE ="I25_ENABLE";
        public static final String I25_ENABLE_CHECK ="I25_ENABLE_CHECK";
        public static final String I25_SEND_CHECK ="I25_SEND_CHECK";
        public static final String I25_LENGTH1 ="I25_LENGTH1";
        public static final String I25_LENGTH2 ="I25_LENGTH2";
        public static final String I25_TO_EAN13 ="I25_TO_EAN13";
        public static final String I25_QUIET_ZONE = "I25_QUIET_ZONE";
        public static final String I25_SECURITY_LEVEL = "I25_SECURITY_LEVEL";

        public static final String M25_ENABLE ="M25_ENABLE";
        public static final String M25_ENABLE_CHECK ="M25_ENABLE_CHECK";
        public static final String M25_SEND_CHECK ="M25_SEND_CHECK";
        public static final String M25_LENGTH1 ="M25_LENGTH1";
        public static final String M25_LENGTH2 ="M25_LENGTH2";

        public static final String  MSI_ENABLE="MSI_ENABLE";
        public static final String  MSI_REQUIRE_2_CHECK="MSI_REQUIRE_2_CHECK";
        public static final String  MSI_CHECK_2_MOD_11="MSI_CHECK_2_MOD_11";
        public static final String  MSI_SEND_CHECK="MSI_SEND_CHECK";
        public static final String  MSI_LENGTH1="MSI_LENGTH1";
        public static final String  MSI_LENGTH2="MSI_LENGTH2";

        public static final String  UPU_FICS_ENABLE="UPU_FICS_ENABLE";
        public static final String  US_PLANET_ENABLE="US_PLANET_ENABLE";
        public static final String  US_POSTNET_ENABLE="US_POSTNET_ENABLE";
        public static final String  US_POSTAL_SEND_CHECK="US_POSTAL_SEND_CHECK";
        public static final String  Canadian_POSTAL_ENABLE="Canadian_POSTAL_ENABLE";
        public static final String  JAPANESE_POST_ENABLE="JAPANESE_POST_ENABLE";
        public static final String  AUSTRALIAN_POST_ENABLE="AUSTRALIAN_POST_ENABLE";
        public static final String  KOREA_POST_ENABLE="KOREA_POST_ENABLE";
        public static final String  ROYAL_MAIL_ENABLE="ROYAL_MAIL_ENABLE";
        public static final String  ROYAL_MAIL_SEND_CHECK="ROYAL_MAIL_SEND_CHECK";
        public static final String  KIX_CODE_ENABLE="KIX_CODE_ENABLE";
        public static final String  USPS_4STATE_ENABLE="USPS_4STATE_ENABLE";

        public static final String PDF417_ENABLE = "PDF417_ENABLE";
        public static final String MICROPDF417_ENABLE = "MICROPDF417_ENABLE";
        public static final String  CODE128_ENABLE="CODE128_ENABLE";
        public static final String  CODE128_GS1_ENABLE="CODE128_GS1_ENABLE";
        public static final String  CODE128_LENGTH1="CODE128_LENGTH1";
        public static final String  CODE128_LENGTH2="CODE128_LENGTH2";
        public static final String  CODE128_IGNORE_FNC4="CODE128_IGNORE_FNC4";
        public static final String  CODE128_CHECK_ISBT_TABLE = "CODE128_CHECK_ISBT_TABLE";
        public static final String  CODE128_SECURITY_LEVEL = "CODE128_SECURITY_LEVEL";
        public static final String  CODE128_REDUCED_QUIET_ZONE = "CODE128_REDUCED_QUIET_ZONE";
        public static final String  C128_OUT_OF_SPEC = "C128_OUT_OF_SPEC";

        public static final String  GS1_14_ENABLE="GS1_14_ENABLE";

        public static final String  CODE93_ENABLE="CODE93_ENABLE";
        public static final String  CODE93_LENGTH1="CODE93_LENGTH1";
        public static final String  CODE93_LENGTH2="CODE93_LENGTH2";

        public static final String  UCC_EAN_SUPPLEMENTAL_MODE = "UCC_EAN_SUPPLEMENTAL_MODE";
        public static final String  UCC_EAN_SUPP_Redundancy = "UCC_EAN_SUPP_Redundancy";
        public static final String  UCC_REDUCED_QUIET_ZONE = "UCC_REDUCED_QUIET_ZONE";

        public static final String  COMPOSITE_UPC_MODE = "COMPOSITE_UPC_MODE";
        public static final String  COMPOSITE_CC_AB_ENABLE = "COMPOSITE_CC_AB_ENABLE";
        public static final String  COMPOSITE_CC_C_ENABLE = "COMPOSITE_CC_C_ENABLE";

        public static final String GS1_14_TO_UPC_EAN = "GS1_14_TO_UPC_EAN";

        public static final String GS1_EXP_ENABLE="GS1_EXP_ENABLE";
        public static final String GS1_EXP_LENGTH1="GS1_EXP_LENGTH1";
        public static final String GS1_EXP_LENGTH2="GS1_EXP_LENGTH2";

        public static final String TRIGGERING_SLEEP_WORK = "TRIGGERING_SLEEP_WORK";

        public static final String LABEL_PREFIX = "LABEL_PREFIX";
        public static final String LABEL_SUFFIX = "LABEL_SUFFIX";
        public static final String LABEL_SEPARATOR_ENABLE = "LABEL_SEPARATOR_ENABLE";
        public static final String LABEL_FORMAT_SEPARATOR_CHAR = "LABEL_FORMAT_SEPARATOR_CHAR";
        public static final String  LABEL_MATCHER_TARGETREGEX ="LABEL_MATCHER_TARGETREGEX";
        public static final String  LABEL_MATCHER_PATTERN ="LABEL_MATCHER_PATTERN";
        public static final String  LABEL_MATCHER_REPLACEMENT ="LABEL_MATCHER_REPLACEMENT";
        public static final String LABEL_APPEND_ENTER = "LABEL_APPEND_ENTER";
        public static final String WEBJUMP = "WEBJUMP";
        public static final String   QRCODE_ENABLE="QRCODE_ENABLE";
        public static final String   QR_NON_SQUARE_MODULES="QR_NON_SQUARE_MODULES";
        public static final String QR_WITHOUT_QZ = "QR_WITHOUT_QZ";
        public static final String   DATAMATRIX_ENABLE="DATAMATRIX_ENABLE";
        public static final String   DATAMATRIX_INVERSE="DATAMATRIX_INVERSE";
        public static final String   DATAMATRIX_LENGTH1="DATAMATRIX_LENGTH1";
        public static final String   DATAMATRIX_LENGTH2="DATAMATRIX_LENGTH2";
        public static final String   MAXICODE_ENABLE="MAXICODE_ENABLE";
        public static final String   GS1128__UCCEAN_Composite="GS1128__UCCEAN_Composite";
        public static final String   ADVANCE_FORMAT_ENABLE="ADVANCE_FORMAT_ENABLE";
        public static final String AZTEC_ENABLE = "AZTEC_ENABLE";
        public static final String AZTEC_INVERSE = "AZTEC_INVERSE";
        public static final String AZTEC_SYMBOL_SIZE = "AZTEC_SYMBOL_SIZE";
        public static final String QRCODE_INVERSE = "QRCODE_INVERSE";
        public static final String QRCODE_SYMBOL_SIZE = "QRCODE_SYMBOL_SIZE";
        public static final String DATAMATRIX_SYMBOL_SIZE = "DATAMATRIX_SYMBOL_SIZE";
        public static final String MAXICODE_SYMBOL_SIZE = "MAXICODE_SYMBOL_SIZE";

        public static final String MICROQRCODE_ENABLE = "MICROQRCODE_ENABLE";
        public static final String DOTCODE_ENABLE = "DOTCODE_ENABLE";
        public static final String HANXIN_ENABLE = "HANXIN_ENABLE";
        public static final String HANXIN_INVERSE = "HANXIN_INVERSE";
        public static final String GRIDMATRIX_ENABLED = "GRIDMATRIX_ENABLED";
        public static final String CODE_ISBT_Concatenation_MODE = "CODE_ISBT_Concatenation_MODE";

        public static final String UCC_EAN_ZERO_EXTEND = "UCC_EAN_ZERO_EXTEND";

        public static final String DEC_2D_LIGHTS_MODE = "DEC_2D_LIGHTS_MODE";
        public static final String DEC_2D_WINDOW_UPPER_LY = "DEC_2D_WINDOW_UPPER_LY";
        public static final String DEC_2D_CENTERING_ENABLE = "DEC_2D_CENTERING_ENABLE";
        public static final String DEC_2D_WINDOW_UPPER_LX = "DEC_2D_WINDOW_UPPER_LX";
        public static final String DEC_2D_CENTERING_MODE = "DEC_2D_CENTERING_MODE";
        public static final String DEC_2D_WINDOW_LOWER_RY = "DEC_2D_WINDOW_LOWER_RY";
        public static final String DEC_2D_WINDOW_LOWER_RX = "DEC_2D_WINDOW_LOWER_RX";
        
        public static final String DPM_DECODE_MODE = "DPM_DECODE_MODE";
        public static final String DEC_DECODE_DELAY = "DEC_DECODE_DELAY" ;
        public static final String DEC_DECODE_DEBUG_MODE = "DEC_DECODE_DEBUG_MODE" ;
        public static final String DEC_2D_DEBUG_WINDOW_ENABLE = "DEC_2D_DEBUG_WINDOW_ENABLE" ;

        /**
         * Mixed-case keys such as this are stored exactly as written, and that exact string is
         * what the selection binds when it is read.
         */
        public static final String  DEC_Multiple_Decode_MODE = "DEC_Multiple_Decode_MODE";
        public static final String  DEC_Multiple_Decode_TIMEOUT = "DEC_Multiple_Decode_TIMEOUT";
        public static final String  DEC_Multiple_Decode_INTERVAL = "DEC_Multiple_Decode_INTERVAL";
        public static final String  DEC_MaxMultiRead_COUNT = "DEC_MaxMultiRead_COUNT";
        public static final String  DEC_EachImageAttempt_TIME = "DEC_EachImageAttempt_TIME";
        public static final String  DEC_PICKLIST_AIM_DELAY = "DEC_PICKLIST_AIM_DELAY";
        public static final String  DEC_PICKLIST_AIM_MODE = "DEC_PICKLIST_AIM_MODE";
        public static final String DEC_OCR_MODE = "DEC_OCR_MODE";
        public static final String DEC_OCR_TEMPLATE = "DEC_OCR_TEMPLATE";
        public static final String DEC_OCR_USER_TEMPLATE = "DEC_OCR_USER_TEMPLATE";
        public static final String DEC_ES_EXPOSURE_METHOD = "DEC_ES_EXPOSURE_METHOD";
        public static final String DEC_ES_SPECULAR_LIMIT = "DEC_ES_SPECULAR_LIMIT";
        public static final String DEC_ES_SPECULAR_SAT = "DEC_ES_SPECULAR_SAT";
        public static final String DEC_ES_MAX_EXP = "DEC_ES_MAX_EXP";
        public static final String DEC_ES_MAX_GAIN = "DEC_ES_MAX_GAIN";
        public static final String DEC_ES_FRAME_RATE = "DEC_ES_FRAME_RATE";
        public static final String DEC_ES_TARGET_PERCENTILE = "DEC_ES_TARGET_PERCENTILE";
        public static final String DEC_ES_CONFORM_IMAGE = "DEC_ES_CONFORM_IMAGE";
        public static final String DEC_ES_CONFORM_TRIES = "DEC_ES_CONFORM_TRIES";
        public static final String DEC_ES_FIXED_GAIN = "DEC_ES_FIXED_GAIN";
        public static final String DEC_ES_FIXED_FRAME_RATE = "DEC_ES_FIXED_FRAME_RATE";
        public static final String DEC_ES_TARGET_VALUE = "DEC_ES_TARGET_VALUE";
        public static final String DEC_ES_TARGET_ACCEPT_GAP = "DEC_ES_TARGET_ACCEPT_GAP";
        public static final String DEC_ES_SPECULAR_EXCLUSION = "DEC_ES_SPECULAR_EXCLUSION";
        public static final String SPECIFIC_CODE_GS = "SPECIFIC_CODE_GS";

        public static final String SCANNER_ENABLE = "SCANNER_ENABLE";
        public static final String LINEAR_1D_QUIET_ZONE_LEVEL = "LINEAR_1D_QUIET_ZONE_LEVEL";
        public static final String LINEAR_CODE_TYPE_SECURITY_LEVEL = "LINEAR_CODE_TYPE_SECURITY_LEVEL";

        public static final String CACHE_DATA_ENABLE = "CACHE_DATA_ENABLE";
        public static final String CACHE_DATA_LIMIT_TIME = "CACHE_DATA_LIMIT_TIME";
        public static final String CACHE_DATA_LIMIT_ENABLE = "CACHE_DATA_LIMIT_ENABLE";

        public static final String SEND_CONTROL_CHAR_AS_EVENTS = "SEND_CONTROL_CHAR_AS_EVENTS";

        public static final String UCC_COUPON_EXT_CODE = "UCC_COUPON_EXT_CODE";
        public static final String UCC_COUPON_EXT_REPORT_MODE = "UCC_COUPON_EXT_REPORT_MODE";

        public static final String MULTI_DECODE_MODE = "MULTI_DECODE_MODE";
        public static final String FULL_READ_MODE = "FULL_READ_MODE";

        public static final String LASER_ON_TIME = "LASER_ON_TIME";
        public static final String C25_ENABLE = "C25_ENABLE";

        /**
         * SCANNER_TYPE and SCANNER_SN are ordinary keys with no read-only handling here, so
         * putString overwrites them like any other row.
         */
        public static final String SCANNER_TYPE = "SCANNER_TYPE";
        public static final String POSTAL_GROUP_TYPE_ENABLE = "POSTAL_GROUP_TYPE_ENABLE";
        public static final String SCANNER_SN = "SCANNER_SN";
        public static final String LOW_POWER_SLEEP_MODE = "LOW_POWER_SLEEP_MODE";
        public static final String LOW_POWER_SLEEP_TIMEOUT = "LOW_POWER_SLEEP_TIMEOUT";
        public static final String SUSPENSION_BUTTON = "SUSPENSION_BUTTON";
        public static final String TRANSMIT_CODE_ID = "TRANSMIT_CODE_ID";

        public static final String IMAGE_EXPOSURE_MODE = "IMAGE_EXPOSURE_MODE";
        public static final String IMAGE_FIXED_EXPOSURE = "IMAGE_FIXED_EXPOSURE";
        public static final String CELL_DISPLAY_MODE = "CELL_DISPLAY_MODE";
        public static final String APPEND_ENTER_DELAY = "APPEND_ENTER_DELAY";
        public static final String BAR_CODES_TO_READ = "BAR_CODES_TO_READ";
        public static final String SEND_LABEL_PREFIX_SUFFIX = "SEND_LABEL_PREFIX_SUFFIX";
        public static final String FUZZY_1D_PROCESSING = "FUZZY_1D_PROCESSING";
        public static final String LOW_CONTRAST_IMPROVED = "LOW_CONTRAST_IMPROVED";
        public static final String LOW_CONTRAST_IMPROVED_ALGORITHM = "LOW_CONTRAST_IMPROVED_ALGORITHM";
        public static final String CHARACTER_DATA_DELAY = "CHARACTER_DATA_DELAY";
        public static final String OUTPUT_HEX_STRING_DATA = "OUTPUT_HEX_STRING_DATA";
        public static final String SEND_GOOD_READ_BEEP_ENABLE = "SEND_GOOD_READ_BEEP_ENABLE";
        public static final String SEND_GOOD_READ_VIBRATE_ENABLE = "SEND_GOOD_READ_VIBRATE_ENABLE";
        public static final String ENABLE_FORMAT_UDI_DATE = "ENABLE_FORMAT_UDI_DATE";
        public static final String ENABLE_PARSER_UDICODE = "ENABLE_PARSER_UDICODE";


        public static boolean putString(ContentResolver resolver, String name,
                String value) {
            // Writes one name/value row to CONTENT_URI. The boolean is passed straight through
            // from NameValueTable.putString.
            return android.provider.Settings.NameValueTable.putString(resolver, CONTENT_URI, name, value);
        }

        /**
         * The result comes from one provider query per call, and nothing is cached, so every read
         * of a key makes a round trip to the provider and sees its current content.
         */
        public static String getString(ContentResolver resolver, String name) {
            // The sort order is null, so the provider chooses the row order. That order decides
            // which value wins when a name has several rows.
            final Cursor cursor = resolver.query(CONTENT_URI, sSettingsProjection,
                    sSettingsSelection, new String[] {name}, null);
            // Stays null when the provider gives no cursor, when no row matches, when every
            // matching row holds null, or when the value column is absent. Callers cannot tell
            // these cases apart.
            String value = null;
            // Returning before the try means the close call in finally never runs on a null
            // cursor.
            if (cursor == null) return value;
            try {
                // Throws IllegalArgumentException if the returned cursor has no value column. That
                // case is logged below and null is returned.
                int valueIndex = cursor.getColumnIndexOrThrow("value");
                // Every matching row is read, and the last one with a non-null value wins.
                // Duplicate rows for one name therefore resolve to the latest in cursor order, and
                // a row holding null never overwrites an earlier hit.
                while (cursor.moveToNext()) {
                    // Example: rows "3", null, "7" in that order give "7", while rows "3", null
                    // give "3", because the null row is skipped rather than stored.
                    if (cursor.getString(valueIndex) != null) {
                        value = cursor.getString(valueIndex);
                    }
                }
            } catch (IllegalArgumentException e) {
                // The warning is the only trace of a missing column. The method still returns the
                // null it started with, which callers cannot tell apart from an absent key.
                Log.w(TAG, "Value column not found", e);
            } finally {
                // Runs on every exit from the try, including after the logged exception, so the
                // cursor is released before the value is returned.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Returns either the last non-null match or null. An empty string stored in the table
            // comes back as is and is not turned into null.
            return value;
        }

        /**
         * Yields CONTENT_URI with the name appended as a path segment, e.g.
         * .../settings/SCAN_HANDLE. This per-key URI can be given to a ContentObserver to watch a
         * single setting.
         */
        public static Uri getUriFor(String name) {
            return android.provider.Settings.NameValueTable.getUriFor(CONTENT_URI, name);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            // Stored as a decimal string, e.g. -5 is written as "-5", which either getInt parses
            // back to -5.
            return putString(cr, name, Integer.toString(value));
        }

        /**
         * Never throws for a missing or malformed entry; the caller's def covers both.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            // An exception from the query itself, as opposed to a missing column, is caught
            // neither in getString nor here, so it reaches the caller instead of producing def.
            String value = getString(cr, name);
            // Left unassigned here. The try and the catch both assign it, which the compiler
            // requires before the return.
            int v;
            try {
                // A missing key or an unparsable value falls back to def. For example "15" gives
                // 15, while " 15" (parseInt does not trim), "15ms" and "2147483648" (above
                // Integer.MAX_VALUE) all give def.
                v = value != null ? Integer.parseInt(value) : def;
            } catch (NumberFormatException e) {
                // Reached only for text that parseInt rejects. A null value never gets here,
                // because the ternary short-circuits to def.
                v = def;
            }
            return v;
        }        

        /**
         * Use this overload when absence must be distinguished from a stored value. The other
         * overload cannot tell a stored def apart from a missing key.
         */
        public static int getInt(ContentResolver cr, String name)
                throws android.provider.Settings.SettingNotFoundException {
            // Unlike the defaulting overload, this one makes no null check before parsing and
            // leaves the null case to parseInt.
            String value = getString(cr, name);
            try {
                // Integer.parseInt(null) throws NumberFormatException, so both a missing key and a
                // non-numeric value surface as SettingNotFoundException naming the key.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // The NumberFormatException is not attached, so the thrown exception carries only
                // the key name, and callers cannot tell an absent row from unparsable text.
                throw new android.provider.Settings.SettingNotFoundException(name);
            }
         }

        /**
         * Each ContentValues is handed to bulkInsert unchanged. This method neither checks nor
         * fills the name and value entries, so the contents of the array alone decide which rows
         * are written.
         */
        public static boolean putBulkStrings(ContentResolver resolver, ContentValues[] value) {
            // Stays false only when bulkInsert throws SQLException.
            boolean ret = false;
            try {
                // Success means only that bulkInsert returned without an SQLException. Its
                // returned row count is ignored, so zero rows inserted still yields true. Runtime
                // exceptions other than SQLException propagate to the caller.
                resolver.bulkInsert(CONTENT_URI, value);
                // Set only after bulkInsert returns, so an SQLException skips this line and the
                // method returns false.
                ret = true;
            } catch(SQLException e) {
                // The trace goes to standard error rather than through Log with TAG, and the
                // caller learns of the failure only from the false return.
                e.printStackTrace();
            }
            return ret;
       }

    }

    /**
     * Same access pattern as System but against the properties table. A key written here is
     * invisible to System.getString, and the reverse also holds. This class declares no key
     * constants of its own.
     */
    public static class Properites extends android.provider.Settings.NameValueTable {

        /**
         * Shares the provider authority with System.CONTENT_URI; only the last path segment
         * selects the table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.obrovik.provider.settings/properties");

        /**
         * Writes into the properties table only. The same name in System's table is a separate row
         * and is left untouched.
         */
        public static boolean putString(ContentResolver resolver, String name,
                String value) {
            return android.provider.Settings.NameValueTable.putString(resolver,
                    CONTENT_URI, name, value);
        }

        /**
         * Same rules as System.getString: the last non-null matching value wins, and null is
         * returned when nothing matches or the value column is missing.
         */
        public static String getString(ContentResolver resolver, String name) {
            // Uses the same projection and selection arrays as System.getString, so changing
            // either field changes the queries for both tables.
            final Cursor cursor = resolver.query(CONTENT_URI, sSettingsProjection,
                    sSettingsSelection, new String[] {name}, null);
            String value = null;
            // A null cursor returns null at once, before the try, exactly as in System.getString.
            if (cursor == null) return value;
            try {
                int valueIndex = cursor.getColumnIndexOrThrow("value");
                // With the provider's default row order, rows "a" then "b" for one name return
                // "b".
                while (cursor.moveToNext()) {
                    if (cursor.getString(valueIndex) != null) {
                        value = cursor.getString(valueIndex);
                    }
                }
            } catch (IllegalArgumentException e) {
                // Logged under the same TAG as System, so the warning does not say which table
                // lacked the column.
                Log.w(TAG, "Value column not found", e);
            } finally {
                // Closes the cursor on every path out of the try, including after the logged
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }

        /**
         * Example: getUriFor("KEY") yields the properties URI followed by /KEY. That differs from
         * System.getUriFor for the same name, so an observer on one does not watch the other's
         * row.
         */
        public static Uri getUriFor(String name) {
            return android.provider.Settings.NameValueTable.getUriFor(CONTENT_URI, name);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            // Encodes the int as decimal text, so a stored 42 is read back as 42 by either getInt
            // overload here and as "42" by getString.
            return putString(cr, name, Integer.toString(value));
        }

        /**
         * A null or non-numeric value raises SettingNotFoundException, because parseInt rejects
         * both.
         */
        public static int getInt(ContentResolver cr, String name)
                throws android.provider.Settings.SettingNotFoundException {
            // One provider query per call, as in System.getInt. Exceptions from the query itself
            // are not converted to SettingNotFoundException.
            String value = getString(cr, name);
            try {
                // Example: "42" returns 42. A missing key passes null to parseInt and "4.2" fails
                // to parse, and both cases throw.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // As in System, only the key name is kept in the exception, and the parse failure
                // is dropped.
                throw new android.provider.Settings.SettingNotFoundException(name);
            }
        }

        /**
         * A missing or unparsable value, including one out of int range, returns def instead of
         * throwing.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            // A caller cannot tell a stored def from a missing key: with def 5, a stored "5" and
            // no row at all both return 5.
            String value = getString(cr, name);
            int v;
            try {
                // Example with def 0: "-7" gives -7, "0x10" gives 0 because parseInt reads plain
                // decimal only, and a missing key gives 0 without any parsing.
                v = value != null ? Integer.parseInt(value) : def;
            } catch (NumberFormatException e) {
                v = def;
            }
            return v;
        }

    }

}
