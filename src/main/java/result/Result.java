package result;

import cn.m4399.operate.ResUtils;

/**
 * The outcome of an SDK operation: a code, whether it succeeded, a message and optional data.
 */
public class Result {
    public static final Result CANCELED = new Result(1, false, "canceled");

    private final int code;
    private final boolean success;
    private final String message;
    private final Object data;

    public Result(int code, boolean success, String message, Object data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /**
     * The message is the text of the given string resource.
     */
    public Result(int code, boolean success, int messageResId) {
        this(code, success, ResUtils.getString(messageResId));
    }

    public int getCode() {
        return code;
    }

    public int code() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String message() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", success=" + success + ", message=" + message + ", data=" + data + "}";
    }
}
