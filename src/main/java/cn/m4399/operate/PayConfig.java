/*
 * Builds the pay-config endpoint by appending an ac=payconfig query to the API base URL.
 */
package cn.m4399.operate;

/**
 * 支付配置文件相关
 */
public class PayConfig {

    private static final String payConfigUrl = ApiConfig.BASE_URL + "?ac=payconfig";

}
