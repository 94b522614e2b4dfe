/*
 * A plain holder for a code, name, count and label, with public fields and no logic.
 */
package com.xy.common.xysdk;

public class ConfigBean{
    public int code;
    public String  name;
    public int  count;
    public String label;

}
