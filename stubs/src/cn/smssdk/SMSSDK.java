// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK: a random 4-digit code per phone
// number, "sent" by writing it to the log (tag SMSSDK); submitting compares it with the code sent
// to that number. Results reach the registered handlers on a new background thread.
package cn.smssdk;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_ERROR = 1;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * The country is ignored, and codes are keyed by phone alone. The real SDK sends the code to
     * that country's number.
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (codes) {
            codes.put(phone, code);
        }
        Log.i("SMSSDK", "verification code for " + phone + ": " + code);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (codes) {
            sent = codes.get(phone);
        }
        boolean ok = sent != null && sent.equals(code);
        afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, ok ? RESULT_COMPLETE : RESULT_ERROR, null);
    }

    private static void afterEvent(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }).start();
    }
}
