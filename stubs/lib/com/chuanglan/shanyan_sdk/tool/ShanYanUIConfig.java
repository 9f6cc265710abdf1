// Stands in for the ShanYan one-key sign-in SDK's ShanYanUIConfig (com.chuanglan.shanyan_sdk, not served):
// holds the auth page texts; the stand-in shows no auth page.
package com.chuanglan.shanyan_sdk.tool;

/**
 * OneKeyLoginManager here only checks that a config was set and shows none of these texts, unlike
 * the SDK, whose auth page displays the title, button text and privacy links.
 */
public class ShanYanUIConfig {
    public final String navText;
    public final String logBtnText;
    public final String[] privacy;

    private ShanYanUIConfig(Builder b) {
        navText = b.navText;
        logBtnText = b.logBtnText;
        privacy = new String[]{b.privacyOneName, b.privacyOneUrl, b.privacyTwoName, b.privacyTwoUrl,
                b.privacyThreeName, b.privacyThreeUrl};
    }

    public static class Builder {
        private String navText, logBtnText, privacyOneName, privacyOneUrl, privacyTwoName,
                privacyTwoUrl, privacyThreeName, privacyThreeUrl;

        public Builder setNavText(String text) {
            navText = text;
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwoName = name;
            privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyThree(String name, String url) {
            privacyThreeName = name;
            privacyThreeUrl = url;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
