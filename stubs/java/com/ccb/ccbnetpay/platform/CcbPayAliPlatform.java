// Stand-in for the CCB pay SDK's Alipay channel: pays as Platform does.
package com.ccb.ccbnetpay.platform;

public class CcbPayAliPlatform extends Platform {
    CcbPayAliPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder<Builder> {
        public CcbPayAliPlatform build() {
            return new CcbPayAliPlatform(this);
        }
    }
}
