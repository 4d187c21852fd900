package org.cyletra.islab.islabv13.model;

/** Values of each basic type, handed to and read back from the native test entry points. */
public class ParamInfo {
    public boolean boolValue;
    public char charValue;
    public double doubleValue;
    public int intValue;
    public byte[] array;
    public String str;
}
