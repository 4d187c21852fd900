/*
 * Base for packets meant to keep retrying. The public constructors and every reset set the max try
 * count to Integer.MAX_VALUE. Each instance starts with a random UUID string as its id, which
 * setId may replace.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

import java.io.Serializable;
import java.util.UUID;

public class EnsureSuccessSendPackage extends SendPackage implements Serializable {
    protected EnsureSuccessSendPackage() {}

    public EnsureSuccessSendPackage(byte packageType, byte flag, String dataContent) {
        super(packageType, flag, dataContent);
        setMaxTryCount(Integer.MAX_VALUE);
    }

    public EnsureSuccessSendPackage(byte packageType, byte flag) {
        this(packageType, flag, null);
    }

    private static final long serialVersionUID = 8318976626504336646L;
    protected String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void reset() throws Exception{
        // The limit is set after super.reset, so it overrides whatever the base reset restores.
        super.reset();
        setMaxTryCount(Integer.MAX_VALUE);
    }
}
