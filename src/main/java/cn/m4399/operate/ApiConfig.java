package cn.m4399.operate;

public abstract class ApiConfig {
    /**
     * The pay server's script; requests tell their action with the ac parameter.
     */
    public static final String BASE_URL = "https://api.example/openapiv2/pay.html";
}
