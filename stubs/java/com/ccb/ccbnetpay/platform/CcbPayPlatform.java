// Stand-in for the CCB pay SDK's bank channel: pays as Platform does; the pay style has nothing to choose here.
package com.ccb.ccbnetpay.platform;

public class CcbPayPlatform extends Platform {
    CcbPayPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder<Builder> {
        public Builder setPayStyle(PayStyle payStyle) {
            return this;
        }

        public CcbPayPlatform build() {
            return new CcbPayPlatform(this);
        }
    }
}
