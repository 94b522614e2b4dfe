/*
 * Plain holder with no Gson annotations: icon and tag are ints, and icName and name are strings.
 */
package com.xy.common.xysdk.data;

public class FloatBean {
    public int icon;
    public String icName;
    public int tag;
    public String name;
}
