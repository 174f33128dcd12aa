// Stand-in for the one-tap phone sign-in SDK's client (a carrier sign-in service, not served). The carrier's
// gateway is not rebuilt: the number is the one the phone reports for its SIM (TelephonyManager), and the
// one-tap token is issued for it by the app's server stand-in (api/quick/token), which then accepts it in a
// "mobile" sign-in. Codes as the SDK's: 1022 number found, 1000 token issued, 1023 failure.
package quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import todo.hbtyapp.plan.AppHolder;

public final class TokenClient {
    public interface Callback {
        void onResult(int code, String result);
    }

    private static final TokenClient INSTANCE = new TokenClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String number;

    public static TokenClient getInstance() {
        return INSTANCE;
    }

    /** Finds this phone's number; answers 1022 with {number (masked), protocolName, protocolUrl}. */
    public void getPhoneInfo(Context context, Callback callback) {
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null || !number.matches("1\\d{10}")) {
            number = null;
            callback.onResult(1023, "未检测到本机号码");
            return;
        }
        try {
            callback.onResult(1022, new JSONObject().put("number", number.substring(0, 3) + "****" + number.substring(7))
                    .put("protocolName", "《认证服务条款》").put("protocolUrl", AppHolder.INSTANCE.getPagesUrl() + "quick-login").toString());
        } catch (Exception e) {
            callback.onResult(1023, e.toString());
        }
    }

    /** Asks for the one-tap token of the number found last; answers on the main thread, 1000 with {token}. */
    public void requestToken(Callback callback) {
        final String mobile = number;
        new Thread(() -> {
            int code = 1023;
            String result = "未检测到本机号码";
            if (mobile != null) {
                try {
                    RequestBody body = RequestBody.create(new JSONObject().put("mobile", mobile).toString(),
                            MediaType.get("application/json; charset=utf-8"));
                    Request request = new Request.Builder().url(AppHolder.INSTANCE.getServerUrl() + "api/quick/token").post(body).build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        JSONObject answer = new JSONObject(response.body().string());
                        JSONObject data = answer.optJSONObject("data");
                        if (data != null) {
                            code = 1000;
                            result = new JSONObject().put("token", data.getString("token")).toString();
                        } else result = answer.optString("message");
                    }
                } catch (Exception e) {
                    result = "一键登录失败：" + e.getMessage();
                }
            }
            final int answerCode = code;
            final String answer = result;
            main.post(() -> callback.onResult(answerCode, answer));
        }).start();
    }
}
