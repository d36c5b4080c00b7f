package com.cs.bd.buychannel;

/**
 * Stand-in for the buy-channel SDK's init parameters, which no registry serves. The stand-in SDK
 * reads none of them, so none are kept.
 */
public class BuySdkInitParams {

    /**
     * Uploads the statistics record the SDK asks for.
     */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    public static class Builder {

        public Builder(String channel, int productId, String statisticsChannel, IProtocal19Handler handler,
                       boolean flag, String accessKey, String secretKey) {
        }

        public Builder isOldUserWithoutSdk(boolean oldUserWithoutSdk) {
            return this;
        }

        public Builder oldBuyChannel(String oldBuyChannel) {
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams();
        }
    }
}
