// Stand-in for the CCB pay SDK's WeChat channel: pays as Platform does.
package com.ccb.ccbnetpay.platform;

public class CcbPayWechatPlatform extends Platform {
    CcbPayWechatPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder<Builder> {
        public CcbPayWechatPlatform build() {
            return new CcbPayWechatPlatform(this);
        }
    }
}
