/*
 * Holds per-symbology settings for a rule, made of an all-flag, a row id, a rule id and a map of
 * values, and makes the object Parcelable. The constants name a SQLite table and its columns. The
 * create statement gives _all a default of 1 and every symbology column a default of 0.
 * symbologyList repeats those symbology column names, in table order, for code that walks them.
 * Only symAll, symId and ruleID cross a Parcel, so a copy read from one carries an empty symMap.
 */
package com.quariza.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ADFCriteriaSymbology implements Parcelable {
    public static final String TABLE_CRITERIA_SYMBOLOGY = "criteria_symbology";
    public static final String SYM_ID = "_sym_id";
    public static final String SYM_ALL = "_all";
    public static final String SYM_AZTEC = "_aztec";
    public static final String SYM_CHINESE25 = "_chinese25";
    public static final String SYM_CODABAR = "_codabar";
    public static final String SYM_CODABLOCK_A = "_codablock_a";
    public static final String SYM_CODABLOCK_F = "_codablock_f";
    public static final String SYM_CODE11 = "_code11";
    public static final String SYM_CODE128 = "_code128";
    public static final String SYM_CODE32 = "_code32";
    public static final String SYM_CODE39 = "_code39";
    public static final String SYM_CODE49 = "_code49";
    public static final String SYM_CODE93 = "_code93";
    public static final String SYM_COMPOSITE_CC_AB = "_composite_cc_ab";
    public static final String SYM_COMPOSITE_CC_B = "_composite_cc_b";
    public static final String SYM_COMPOSITE_CC_C = "_composite_cc_c";
    public static final String SYM_COMPOSITE_TLC_39 = "_composite_tlc_39";
    public static final String SYM_COUPONCODE = "_couponcode";
    public static final String SYM_DATAMATRIX = "_datamatrix";
    public static final String SYM_DISCRETE25 = "_discrete_2_of_5";
    public static final String SYM_DOTCODE = "_dotcode";
    public static final String SYM_EAN13 = "_ean13";
    public static final String SYM_EAN8 = "_ean8";
    public static final String SYM_GRIDMATRIX = "_gridmatrix";
    public static final String SYM_GS1_128 = "_gs1_128";
    public static final String SYM_GS1_DB_14 = "_gs1_databar_14";
    public static final String SYM_GS1_DB_EXP = "_gs1_databar_expanded";
    public static final String SYM_GS1_DB_LIMIT = "_gs1_databar_limited";
    public static final String SYM_HANXIN = "_hanxin";
    public static final String SYM_INTERLEAVED25 = "_interleaved_2_of_5";
    public static final String SYM_ISBT128 = "_isbt128";
    public static final String SYM_MATRIX25 = "_matrix_2_of_5";
    public static final String SYM_MAXICODE = "_maxicode";
    public static final String SYM_MICROPDF417 = "_micropdf417";
    public static final String SYM_MICRO_QR = "_micro_qr_code";
    public static final String SYM_MSI = "_msi";
    public static final String SYM_NEC25 = "_nec25";
    public static final String SYM_PDF417 = "_pdf417";
    public static final String SYM_QR = "_qr_code";
    public static final String SYM_TELEPEN = "_telepen";
    public static final String SYM_TRIOPTIC = "_trioptic";
    public static final String SYM_UPCA = "_upc_a";
    public static final String SYM_UPCE = "_upc_e";
    public static final String SYM_UPCE1 = "_upc_e1";
    public static final String SYM_CANADA_POST = "_canada_post";
    public static final String SYM_KOREA_POST = "_korea_post";
    public static final String SYM_POSTAL_4STATE = "_postal_4state";
    public static final String SYM_POSTAL_AUSTRALIAN = "_postal_australian";
    public static final String SYM_POSTAL_JAPAN = "_postal_japan";
    public static final String SYM_POSTAL_KIX = "_postal_kix";
    public static final String SYM_POSTAL_PLANET = "_postal_planet";
    public static final String SYM_POSTAL_POSTNET = "_postal_postnet";
    public static final String SYM_POSTAL_ROYALMAIL = "_postal_royalmail";
    public static final String SYM_POSTAL_UK = "_postal_uk";
    public static final String SYM_POSTAL_UPUFICS = "_postal_upufics";
    /**
     * _id is UNIQUE, so the table holds at most one row per non-null _id. A row inserted with only
     * _id set gets _all=1 and every named symbology 0.
     */
    public static final String sql_create_symbology_tb = "CREATE TABLE criteria_symbology (" +
            "_sym_id INTEGER PRIMARY KEY," +
            "_id INTEGER UNIQUE," +
            "_all INTEGER DEFAULT 1," +
            "_aztec INTEGER DEFAULT 0," +
            "_chinese25 INTEGER DEFAULT 0," +
            "_codabar INTEGER DEFAULT 0," +
            "_codablock_a INTEGER DEFAULT 0," +
            "_codablock_f INTEGER DEFAULT 0," +
            "_code11 INTEGER DEFAULT 0," +
            "_code128 INTEGER DEFAULT 0," +
            "_code32 INTEGER DEFAULT 0," +
            "_code39 INTEGER DEFAULT 0," +
            "_code49 INTEGER DEFAULT 0," +
            "_code93 INTEGER DEFAULT 0," +
            "_composite_cc_ab INTEGER DEFAULT 0," +
            "_composite_cc_b INTEGER DEFAULT 0," +
            "_composite_cc_c INTEGER DEFAULT 0," +
            "_composite_tlc_39 INTEGER DEFAULT 0," +
            "_couponcode INTEGER DEFAULT 0," +
            "_datamatrix INTEGER DEFAULT 0," +
            "_discrete_2_of_5 INTEGER DEFAULT 0," +
            "_dotcode INTEGER DEFAULT 0," +
            "_ean13 INTEGER DEFAULT 0," +
            "_ean8 INTEGER DEFAULT 0," +
            "_gridmatrix INTEGER DEFAULT 0," +
            "_gs1_128 INTEGER DEFAULT 0," +
            "_gs1_databar_14 INTEGER DEFAULT 0," +
            "_gs1_databar_expanded INTEGER DEFAULT 0," +
            "_gs1_databar_limited INTEGER DEFAULT 0," +
            "_hanxin INTEGER DEFAULT 0," +
            "_interleaved_2_of_5 INTEGER DEFAULT 0," +
            "_isbt128 INTEGER DEFAULT 0," +
            "_matrix_2_of_5 INTEGER DEFAULT 0," +
            "_maxicode INTEGER DEFAULT 0," +
            "_micropdf417 INTEGER DEFAULT 0," +
            "_micro_qr_code INTEGER DEFAULT 0," +
            "_msi INTEGER DEFAULT 0," +
            "_nec25 INTEGER DEFAULT 0," +
            "_pdf417 INTEGER DEFAULT 0," +
            "_qr_code INTEGER DEFAULT 0," +
            "_telepen INTEGER DEFAULT 0," +
            "_trioptic INTEGER DEFAULT 0," +
            "_upc_a INTEGER DEFAULT 0," +
            "_upc_e INTEGER DEFAULT 0," +
            "_upc_e1 INTEGER DEFAULT 0," +
            "_canada_post INTEGER DEFAULT 0," +
            "_korea_post INTEGER DEFAULT 0," +
            "_postal_4state INTEGER DEFAULT 0," +
            "_postal_australian INTEGER DEFAULT 0," +
            "_postal_japan INTEGER DEFAULT 0," +
            "_postal_kix INTEGER DEFAULT 0," +
            "_postal_planet INTEGER DEFAULT 0," +
            "_postal_postnet INTEGER DEFAULT 0," +
            "_postal_royalmail INTEGER DEFAULT 0," +
            "_postal_uk INTEGER DEFAULT 0," +
            "_postal_upufics INTEGER DEFAULT 0 )";

    //all symbologies that a rule can include
    public static final ArrayList<String> symbologyList = new ArrayList<String>(Arrays.asList("_aztec", "_chinese25", "_codabar", "_codablock_a",
            "_codablock_f", "_code11", "_code128", "_code32", "_code39", "_code49", "_code93", "_composite_cc_ab", "_composite_cc_b", "_composite_cc_c",
            "_composite_tlc_39", "_couponcode", "_datamatrix", "_discrete_2_of_5", "_dotcode", "_ean13", "_ean8", "_gridmatrix", "_gs1_128",
            "_gs1_databar_14", "_gs1_databar_expanded", "_gs1_databar_limited", "_hanxin", "_interleaved_2_of_5", "_isbt128", "_matrix_2_of_5",
            "_maxicode", "_micropdf417", "_micro_qr_code", "_msi", "_nec25", "_pdf417", "_qr_code", "_telepen", "_trioptic", "_upc_a", "_upc_e",
            "_upc_e1", "_canada_post", "_korea_post", "_postal_4state", "_postal_australian", "_postal_japan", "_postal_kix", "_postal_planet",
            "_postal_postnet", "_postal_royalmail", "_postal_uk", "_postal_upufics"));

    /**
     * -1 until set; unlike symId and symAll it has package access.
     */
    int ruleID = -1;
    private int symId;
    private int symAll;

    /**
     * Per-symbology values. It starts empty and is never parcelled, so it holds values only when
     * filled through getSymMap or replaced through setSymMap.
     */
    private HashMap<String, Integer> symMap = new HashMap<String, Integer>();

    /**
     * Reads symAll, symId and ruleID in the order writeToParcel writes them. symMap keeps its
     * empty initializer, because field initializers run before this body and nothing here reads a
     * map.
     */
    protected ADFCriteriaSymbology(Parcel in) {
        symAll = in.readInt();
        symId = in.readInt();
        ruleID = in.readInt();
    }

    public static final Creator<ADFCriteriaSymbology> CREATOR = new Creator<ADFCriteriaSymbology>() {
        @Override
        public ADFCriteriaSymbology createFromParcel(Parcel in) {
            return new ADFCriteriaSymbology(in);
        }

        @Override
        public ADFCriteriaSymbology[] newArray(int size) {
            return new ADFCriteriaSymbology[size];
        }
    };

    /**
     * Leaves symId and symAll at 0, ruleID at -1 and the map empty. The table default for _all is
     * 1, so an object built here differs from a freshly inserted row until setSymAll is called.
     */
    public ADFCriteriaSymbology() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. The symbology map is not written, so
        // per-symbology values do not survive a Parcel round trip.
        dest.writeInt(symAll);
        dest.writeInt(symId);
        dest.writeInt(ruleID);
    }

    @Override
    public String toString() {
        // Returns "" when symMap has been set to null. Otherwise it lists symAll, then each map
        // entry, each followed by ", "; symId and ruleID are not printed. With symAll 1 and a map
        // holding _qr_code=1, the result is "symAll='1', _qr_code='1', ". HashMap iteration order
        // is unspecified, so entries may appear in any order.
        String output = "";
        if (symMap != null) {
            output = "symAll='" + symAll + "', ";
            for (Map.Entry<String, Integer> item : symMap.entrySet()) {
                output += item.getKey() + "='" + item.getValue() + "', ";
            }
        }
        return output;

    }

    public int getRuleID() {
        return ruleID;
    }

    public int getSymAll() {
        return symAll;
    }

    public int getSymId() {
        return symId;
    }

    /**
     * Returns the held map itself, so changes the caller makes to it show up in this object and in
     * toString.
     */
    public HashMap<String, Integer> getSymMap() {
        return symMap;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    public void setSymAll(int symAll) {
        this.symAll = symAll;
    }

    public void setSymId(int symId) {
        this.symId = symId;
    }

    /**
     * Replaces the map reference without copying; passing null makes toString return an empty
     * string.
     */
    public void setSymMap(HashMap<String, Integer> symMap) {
        this.symMap = symMap;
    }
}
