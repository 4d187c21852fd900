/*
 * Result codes that the document, field and page wrappers compare native long return values
 * against, with E_OK as success. The codes are not declared in numeric order and some numbers are
 * skipped, so always refer to a code by its name.
 */
package com.sydanor.pdf.core;

public class SPConstant {
    /**
     * SPDocument.close() also starts from this value, so close() reports false when there was no
     * open handle to close.
     */
    public static final long E_FAILED = -1;// failed
    public static final long E_OK = 0;// Succeed
    public static final long E_OPENFILE = 1;// File open failed
    public static final long E_NEEDSPASS = 2;// Authentication failed
    public static final long E_DAMAGED = 3;// File broken
    public static final long E_OVERFLOWINDEX = 4;// Index overflow
    public static final long E_LOADPAGE = 5;// LoadPage() failed
    public static final long E_ENTRY_NOTEXIST = 6;// There is no field inside the field
    public static final long E_NO_ENOUGH_MEMORY = 7;
    public static final long E_NO_OBJ_DIRTY = 10;
    public static final long E_CREATE_CRYPT_ERROR = 11;
    public static final long E_CERT_ENCRYPTED = 17;
    public static final long E_ENCRYPTED = 12;
    public static final long E_FILE_OPEN_FAIL = 13;
    public static final long E_HANDLE_ERROR = 14;
    public static final long E_NOT_SIGNATURE_FIELD = 15;
    public static final long E_TOKEN_ERROR = 16;
    public static final long E_EXCEPTION = 18;
    public static final long E_NO_PRINT_MODULE = 20;
    public static final long E_ENCRYPT_OVERDUE = 21;
    public static final long E_ONLY_ONE_PAGE = 22;
    public static final long E_USE_CERT_ERROR = 19;
}
