/*
 * Holds one criterion record of a rule: a specific string, a position, a length, a criterion id
 * and a rule id. It can be sent across process boundaries as a Parcelable. The string constants
 * name a SQLite table and its columns, and sql_create_format_criteria_tb is the statement that
 * creates that table.
 */
package com.quariza.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ADFCriteria implements Parcelable {
    public static final String TABLE_FORMAT_CRITERIA = "format_criteria";
    public static final String CRITERIA_ID = "_criteria_id";
    public static final String CRITERIA_SPECIFIC_STRING = "_criteria_specific_string";
    public static final String CRITERIA_STRING_POSTION = "_criteria_string_postion";
    public static final String CRITERIA_STRING_LENGTH = "_criteria_string_length";
    public static final String sql_create_format_criteria_tb = "CREATE TABLE format_criteria (" +
            "_criteria_id INTEGER PRIMARY KEY," +
            "_id INTEGER NOT NULL," +
            "_criteria_specific_string VERCHAR(50)," +
            "_criteria_string_postion INTEGER NOT NULL," +
            "_criteria_string_length INTEGER NOT NULL )";

    /**
     * -1 until setRuleID is called or a value is read from a Parcel; unlike the other fields it
     * has package access.
     */
    int ruleID = -1;
    private int criteriaId;
    private String specificString;
    private int stringLength;
    private int stringPostion;

    /**
     * Reads fields in exactly the order writeToParcel writes them: criteriaId, specificString,
     * stringLength, stringPostion, ruleID. Changing one side without the other shifts every later
     * value.
     */
    protected ADFCriteria(Parcel in) {
        criteriaId = in.readInt();
        specificString = in.readString();
        stringLength = in.readInt();
        stringPostion = in.readInt();
        ruleID = in.readInt();
    }

    public static final Creator<ADFCriteria> CREATOR = new Creator<ADFCriteria>() {
        @Override
        public ADFCriteria createFromParcel(Parcel in) {
            return new ADFCriteria(in);
        }

        @Override
        public ADFCriteria[] newArray(int size) {
            return new ADFCriteria[size];
        }
    };

    /**
     * Fields start at 0 and null, with ruleID at -1, until the setters fill them.
     */
    public ADFCriteria() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; specificString may be null, which writeString
        // and readString carry through.
        dest.writeInt(criteriaId);
        dest.writeString(specificString);
        dest.writeInt(stringLength);
        dest.writeInt(stringPostion);
        dest.writeInt(ruleID);
    }

    @Override
    public String toString() {
        // Every value is quoted except stringPostion. For example, ruleID 3 and stringPostion 5
        // appear as ruleID='3' and stringPostion=5.
        return "ADFCriteria{" +
                "ruleID='" + ruleID + '\'' +
                ", specificString='" + specificString + '\'' +
                ", stringLength='" + stringLength + '\'' +
                ", stringPostion=" + stringPostion +
                ", criteriaId='" + criteriaId + '\'' +
                '}';
    }

    public int getCriteriaId() {
        return criteriaId;
    }

    public int getRuleID() {
        return ruleID;
    }

    public String getSpecificString() {
        return specificString;
    }

    public int getStringLength() {
        return stringLength;
    }

    public int getStringPostion() {
        return stringPostion;
    }

    public void setCriteriaId(int criteriaId) {
        this.criteriaId = criteriaId;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    public void setSpecificString(String specificString) {
        this.specificString = specificString;
    }

    public void setStringLength(int stringLength) {
        this.stringLength = stringLength;
    }

    public void setStringPostion(int stringPostion) {
        this.stringPostion = stringPostion;
    }
}
