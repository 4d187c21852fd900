// Stand-in for Universal Image Loader's QueueProcessingType (com.nostra13.universalimageloader.core.assist): order in which queued loads run.
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO, LIFO
}
