/*
 * Wraps a DataResult2 response in an exception, so a failed response can travel down an Rx error
 * path while handlers can still read the whole result.
 */
package com.quaviro.sled.rx;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;

public class DataResult2Exception extends CustomException {
    protected DataResult2 dataResult;

    public DataResult2Exception(DataResult2 dataResult) {
        // The exception message is taken from the response's own message.
        super(dataResult.getMessage());
        this.dataResult = dataResult;
    }

    public DataResult2Exception(String detailMessage, DataResult2 dataResult) {
        super(detailMessage);
        this.dataResult = dataResult;
    }

    public DataResult2 getDataResult() {
        return dataResult;
    }
}
