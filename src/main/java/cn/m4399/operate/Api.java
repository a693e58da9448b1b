package cn.m4399.operate;

public abstract class Api {
    /**
     * Reports an abnormal order (ac=display, porder).
     */
    public static final String ORDER_UPLOAD = ApiConfig.BASE_URL;
}
