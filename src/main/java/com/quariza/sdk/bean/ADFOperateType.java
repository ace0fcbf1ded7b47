/*
 * Holds one step of a formatting rule as a Parcelable bean that also maps to a row of the
 * operate_type table. The kind of step is an integer code kept in operateName, taken from the
 * fifteen OPERATETYPE_ constants, and intValue1/2 and strValue1/2 carry its parameters. ruleID
 * links the step to a rule, and operateSort gives the step's place among its siblings. The Parcel
 * constructor and writeToParcel must handle the fields in the same order for an object to come
 * back intact after being parcelled.
 */
package com.quariza.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 格式化规则中的单个操作步骤
 * <p>
 * 跳转类：跳到起始、向后跳转、向前跳转
 * 移动类：移动到某个点之前、跳过某个点
 * 操作类：删除空格、替换字符、删除字符
 * 发送类：发送下一个、发送剩余、发送字符串、发送到某个点、发送字符、发送键值事件、暂停
 */

public class ADFOperateType implements Parcelable {

    /**
     * Stays -1 until setRuleID is called, including on objects made with the no-argument
     * constructor; a parcel carries it as its last int.
     */
    int ruleID = -1;

    /*	操作类型 */
    public static final int OPERATETYPE_SKIP_TO_START = 1;        //跳到起始
    /**
     * The codes run from 1 to 15 with no gaps, so 0, the default value of operateName, matches
     * none of them.
     */
    public static final int OPERATETYPE_SKIP_AHEAD = 2;           //向后跳转
    public static final int OPERATETYPE_SKIP_BACK = 3;            //向前跳转
    public static final int OPERATETYPE_MOVE_TO = 4;              //移动到后面 跳到某个点之前
    public static final int OPERATETYPE_MOVE_PAST = 5;            //移动到后面 跳过某个点
    public static final int OPERATETYPE_OPERATE_REMOVE_SPACE = 6;     //操作类型 移动结束后 就删除某个点之后的空格
    public static final int OPERATETYPE_OPERATE_REPLACE = 7;         //操作类型 移动结束后 替换指定点的字符
    public static final int OPERATETYPE_OPERATE_REMOVE_CHARACTER = 8; //操作类型 移动结束后 删除指定点的字符
    public static final int OPERATETYPE_SEND_NEXT = 9;                //到达指定点瞬间 发送一个字符
    public static final int OPERATETYPE_SEND_REMAINS = 10;            //到达指定点瞬间 发送一个字符串剩余的字符
    public static final int OPERATETYPE_SEND_STRING = 11;             //到达指定点瞬间 发送一个字符串
    public static final int OPERATETYPE_SEND_UP_TO = 12;              //到达指定点瞬间 发送一个指定的最终字符串 无论目标位置在哪里
    public static final int OPERATETYPE_SEND_CHAR = 13;               //到达指定点瞬间 发送一个指定的字符
    public static final int OPERATETYPE_SEND_KEYEVENT = 14;            //到达指定点瞬间 发送一个指定的键值事件
    public static final int OPERATETYPE_SEND_PAUSE = 15;             //到达指定点瞬间 发送一个暂停时间片

/*	数据库表 */
    public static final String TABLE_OPERATE_TYPE = "operate_type";
    public static final String OPERATE_TYPE_ID = "_operate_id";
    public static final String OPERATE_TYPE_SORT = "_operate_sort";
    public static final String OPERATE_TYPE_NAME = "_operate_name";
    public static final String OPERATE_TYPE_INT_VALUE1 = "_operate_int_value1";
    public static final String OPERATE_TYPE_INT_VALUE2 = "_operate_int_value2";
    public static  final String OPERATE_TYPE_STRING_VALUE1 = "_operate_string_value1";
    public static final String OPERATE_TYPE_STRING_VALUE2 = "_operate_string_value2";


	/**
	 * Besides the _operate_id primary key, the table has a second integer column named by
	 * ADFRules.ID, so changing that constant also renames a column here. The four other integer
	 * columns are NOT NULL, so an insert must give intValue1 and intValue2 even for a step that
	 * uses no number, while both string columns accept null.
	 */
	public static final String sql_create_operate_type_tb ="CREATE TABLE " +
			TABLE_OPERATE_TYPE +" (" +
			OPERATE_TYPE_ID +	" INTEGER PRIMARY KEY," +
			ADFRules.ID +" INTEGER NOT NULL," +
			OPERATE_TYPE_SORT + " INTEGER NOT NULL," +
			OPERATE_TYPE_NAME + " INTEGER NOT NULL," +
			OPERATE_TYPE_INT_VALUE1 + " INTEGER NOT NULL," +
			OPERATE_TYPE_INT_VALUE2 + " INTEGER NOT NULL," +
			OPERATE_TYPE_STRING_VALUE1 + " VERCHAR(50)," +
			OPERATE_TYPE_STRING_VALUE2 + " VERCHAR(50) )";

    private int operateId;
    private int operateSort;
    /**
     * Read and written through getOperateTypeName and setOperateTypeName, and stored in the
     * _operate_name column.
     */
    private int operateName;
    private int intValue1;
    private int intValue2;
    private String strValue1;
    private String strValue2;

    public int getIntValue1() {
        return intValue1;
    }

    public int getIntValue2() {
        return intValue2;
    }

    public int getOperateId() {
        return operateId;
    }

    public int getOperateTypeName() {
        return operateName;
    }

    public int getOperateTypeSort() {
        return operateSort;
    }

    public String getStringValue1() {
        return strValue1;
    }

    public String getStringValue2() {
        return strValue2;
    }

    public void setIntValue1(int intValue1) {
        this.intValue1 = intValue1;
    }

    public void setIntValue2(int intValue2) {
        this.intValue2 = intValue2;
    }

    public void setOperateId(int operateId) {
        this.operateId = operateId;
    }

    public void setOperateTypeName(int operateTypeName) {
        this.operateName = operateTypeName;
    }

    public void setOperateTypeSort(int operateTypeSort) {
        this.operateSort = operateTypeSort;
    }

    public void setStringValue1(String strValue1) {
        this.strValue1 = strValue1;
    }

    public void setStringValue2(String strValue2) {
        this.strValue2 = strValue2;
    }

    /**
     * Parcel uses this to rebuild instances; createFromParcel passes the work to the protected
     * constructor, so both rely on the same field order.
     */
    public static final Creator<ADFOperateType> CREATOR = new Creator<ADFOperateType>() {
        @Override
        public ADFOperateType createFromParcel(Parcel in) {
            return new ADFOperateType(in);
        }

        @Override
        public ADFOperateType[] newArray(int size) {
            return new ADFOperateType[size];
        }
    };

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    /**
     * Reads five ints, two strings, then ruleID, in exactly the order writeToParcel writes them;
     * adding a field to one side and not the other shifts every later value. A null string written
     * by writeString is read back as null.
     */
    protected ADFOperateType(Parcel in) {
        intValue1 = in.readInt();
        intValue2 = in.readInt();
        operateId = in.readInt();
        operateName = in.readInt();
        operateSort = in.readInt();
        strValue1 = in.readString();
        strValue2 = in.readString();
        ruleID = in.readInt();
    }


    /**
     * Leaves the ints at 0, the strings null and ruleID at -1; callers fill the fields through the
     * setters.
     */
    public ADFOperateType(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: intValue1, intValue2, operateId, operateName,
        // operateSort, strValue1, strValue2, ruleID.
        dest.writeInt(intValue1);
        dest.writeInt(intValue2);
        dest.writeInt(operateId);
        dest.writeInt(operateName);
        dest.writeInt(operateSort);
        dest.writeString(strValue1);
        dest.writeString(strValue2);
        dest.writeInt(ruleID);
    }

    @Override
    public String toString() {
        return "OperateType{" +
                "ruleID="+ruleID +
                "intValue1=" + intValue1 +
                ", intValue2=" + intValue2 +
                ", operateId=" + operateId +
                ", operateName=" + operateName +
                ", operateSort=" + operateSort +
                ", strValue1='" + strValue1 + '\'' +
                ", strValue2='" + strValue2 + '\'' +
                '}';
    }
}
