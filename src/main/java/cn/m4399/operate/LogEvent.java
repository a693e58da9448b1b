/*
 * Appends key=value pairs to one text line in the order the setters are called, then logs that
 * line at info level.
 */
package cn.m4399.operate;

/**
 * A log record built field by field; send() writes it to the log.
 */
public class LogEvent {
    private final StringBuilder text = new StringBuilder("LogEvent:");

    private LogEvent put(String key, Object value) {
        // The value is appended in its string form, so null prints as null. A repeated key is
        // appended again, not replaced; for example, setEvent("open").setCode(2) gives "LogEvent:
        // event=open code=2".
        text.append(' ').append(key).append('=').append(value);
        return this;
    }

    public LogEvent setEvent(String event) {
        return put("event", event);
    }

    public LogEvent setUrl(String url) {
        return put("url", url);
    }

    public LogEvent setCode(int code) {
        return put("code", code);
    }

    public LogEvent setMessage(String message) {
        return put("message", message);
    }

    public LogEvent setUserAgent(String userAgent) {
        return put("ua", userAgent);
    }

    public void send() {
        // The text is passed as an argument, not as the format, so a % inside a value is not read
        // as a format specifier.
        Logger.info("%s", text);
    }
}
