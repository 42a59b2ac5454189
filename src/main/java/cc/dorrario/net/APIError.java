/*
 * Holds an API error code and message, and picks the message shown to users. A static table,
 * loaded once from the app's errors string array when the class first loads, maps codes to local
 * text. getMessage prefers that local text over the server's message. Instances come from Gson
 * reading an error body, or are built directly by the exception helpers.
 */
package cc.dorrario.net;

import cc.dorrario.R;
import cc.dorrario.base.AppContext;

import java.util.HashMap;
import java.util.Map;

public class APIError {
    public static final int SNS_HAS_BIND_TO_OTHER = 2005;       // 此微信或qq已绑定过其他账号，请更换
    public static final int MUST_BIND_PHONE = 2006;             // 请先绑定手机号
    public static final int NICK_HAS_EXIST = 2002;              // 该昵称已存在，请更换
    public static final int INVALID_CODE = -1;                  // 无效的code
    public static final int UNKNOW = 0;                         // 未知异常

    public static final int NO_TRAIN = 2033;  // 没有训练
    public static final int BASIC_INFO_ALREADY_EXISTED = 2044; // 基础信息已存在

    private int code;
    private String message;
    private static Map<Integer, String> errorMap = new HashMap<>();

    static {
        // AppContext must already be set up when this class is first touched. Each entry has the
        // form "code#text", so "2002#abc" maps 2002 to "abc"; anything after a second '#' is
        // dropped.
        String[] errors = AppContext.getInstance().getResources().getStringArray(R.array.errors);
        for (String error : errors) {
            String[] fields = error.split("#");
            errorMap.put(Integer.parseInt(fields[0]), fields[1]);
        }
    }

    public APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Leaves code at 0 (UNKNOW) and message null; parseError uses this when the error body cannot
     * be read.
     */
    public APIError() {
    }

    public int getCode() {
        return code;
    }

    public boolean isSame(int type) {
        return code == type;
    }

    public String getMessage() {
        if (errorMap.containsKey(code)) {
            return errorMap.get(code);
        }
        return message;
    }

    @Override
    public String toString() {
        return "APIError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
