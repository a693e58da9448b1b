package cn.m4399.operate;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    SdkInitInfo initInfo;

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * @return null until the SDK is started
     */
    public SdkInitInfo getInitInfo() {
        return initInfo;
    }
}
