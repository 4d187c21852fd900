/*
 * Registers the microblog API on setup and reinitializes both blog HTTP services whenever server
 * configuration changes; logout does nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.BlogService;
import com.quaviro.sled.http.BlogServiceV1;

public class MicroblogModule implements IModule{
    @Override
    public void setup() {
        ModuleApiManager.setMicroblogApi(new MicroblogApi());
    }

    @Override
    public void onServerConfigChanged() {
        BlogService.init();
        BlogServiceV1.init();
    }

    @Override
    public void logout() {

    }
}
