/*
 * Describes one formatting rule as a Parcelable bean that mirrors a row of the format_rule table:
 * its id, the profile it belongs to, a sort position, a name and an integer value. Its ID constant
 * is also used as a column name in ADFOperateType's operate_type table. Parcel reading and writing
 * follow one fixed field order.
 */
package com.quariza.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ADFRules implements Parcelable {

/*	数据库表 */
	public static final String TABLE_FORMAT_RULE = "format_rule";
	public static final String ID = "_id";
	public static final String RULE_PROFILE_ID = "_profile_id";
	public static final String RULE_SORT = "_rule_sort";
	public static final String RULE_NAME = "_rule_name";
	public static final String RULE_VALUE = "_rule_value";

	/**
	 * rule_value defaults to 1 only when an insert leaves that column out; an object made with the
	 * no-argument constructor still holds 0 until setRuleValue is called. rule_name is NOT NULL,
	 * so ruleName must be set before an insert.
	 */
	public static final String sql_create_format_rule_tb ="CREATE TABLE " +
			TABLE_FORMAT_RULE +" (" +
			ID +	" INTEGER PRIMARY KEY," +
			RULE_PROFILE_ID +" INTEGER NOT NULL," +
			RULE_SORT + " INTEGER NOT NULL," +
			RULE_NAME + " VERCHAR(50) NOT NULL," +
			RULE_VALUE + " INTEGER DEFAULT 1 )";

    private int id;
    private int profile_id;
    private String ruleName;
    private int ruleSort;
    private int ruleValue;

    /**
     * Rebuilds instances through the protected Parcel constructor below.
     */
    public static final Creator<ADFRules> CREATOR = new Creator<ADFRules>() {
        @Override
        public ADFRules createFromParcel(Parcel in) {
            return new ADFRules(in);
        }

        @Override
        public ADFRules[] newArray(int size) {
            return new ADFRules[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getProfileId() {
        return profile_id;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleSort() {
        return ruleSort;
    }

    public int getRuleValue() {
        return ruleValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfileId(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleSort(int ruleSort) {
        this.ruleSort = ruleSort;
    }

    public void setRuleValue(int ruleValue) {
        this.ruleValue = ruleValue;
    }

    /**
     * Reads id, profile_id, ruleName, ruleSort and ruleValue in the order writeToParcel writes
     * them; changing one order without the other mixes up the values.
     */
    protected ADFRules(Parcel in) {
        id = in.readInt();
        profile_id = in.readInt();
        ruleName = in.readString();
        ruleSort = in.readInt();
        ruleValue = in.readInt();
    }

    public ADFRules(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(profile_id);
        dest.writeString(ruleName);
        dest.writeInt(ruleSort);
        dest.writeInt(ruleValue);
    }

    @Override
    public String toString() {
        return "ADFRules{" +
                "id='" + id + '\'' +
                ", profile_id='" + profile_id + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", ruleSort=" + ruleSort +
                ", ruleValue='" + ruleValue + '\'' +
                '}';
    }
}
