/*
 * Wraps a DataResult response in an exception, so a failed response can flow through an Rx error
 * path while handlers still read the whole result.
 */
package com.quaviro.sled.rx;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;

public class DataResultException extends CustomException {
    protected DataResult dataResult;

    public DataResultException(DataResult dataResult) {
        // The exception message is taken from the result's getM value.
        super(dataResult.getM());
        this.dataResult = dataResult;
    }

    public DataResultException(String detailMessage, DataResult dataResult) {
        super(detailMessage);
        this.dataResult = dataResult;
    }

    public DataResult getDataResult() {
        return dataResult;
    }
}
