// Stand-in for the Torsazo streaming SDK's microphone + recognition server: it records nothing; the utterance is
// the text handed to setUtterance(String), and the answer comes from POST http://<server>/search/qa.
package com.torsazo.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class TorsazoOneboxRecognizer {

    private static final String TAG = "TorsazoOneboxRecognizer";
    /**
     * When set (e.g. "http://127.0.0.1:8080"), replaces scheme, host and port of the answer URL.
     */
    private static final String SERVER_PROPERTY = "wenwen.server";
    private static final String QA_PATH = "/search/qa";
    private static final String QUERY_TYPE = "voice";
    private static final int TIMEOUT = 20000;
    /**
     * The one volume reported after recording starts; loud enough for the UI's "listening" state.
     */
    private static final double SPEAKING_VOLUMN = 40;

    /**
     * What the next stopSpeech "hears". Set by a test or a try; empty means silence.
     */
    private static volatile String utterance = "";

    private final RecognizerListener listener;
    private final String appKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String version = "";
    private String output = "";
    private String server = "";
    private String userId = "";
    private Location deviceLocation;
    private boolean recommend;
    private boolean silenceDetection;
    private boolean partialResult;

    private boolean recording;
    /**
     * Bumped by start and cancel, so an answer that arrives for an older session is dropped.
     */
    private int session;

    public TorsazoOneboxRecognizer(Context context, String appKey, RecognizerListener listener, String partner) {
        this.appKey = appKey;
        this.listener = listener;
    }

    /**
     * Test/try hook: the text the stand-in "recognizes" on the next stopSpeech.
     */
    public static void setUtterance(String text) {
        utterance = text == null ? "" : text;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * Kept for the SDK's interface; nothing is recorded, so recording ends only on stopSpeech.
     */
    public void setSilenceDetection(boolean silenceDetection) {
        this.silenceDetection = silenceDetection;
    }

    public void setPartialResult(boolean partialResult) {
        this.partialResult = partialResult;
    }

    /**
     * host[:port][/path], without a scheme.
     */
    public void setServer(String server) {
        this.server = server;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceLocation(Location deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public void startSpeech() {
        session++;
        recording = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartRecord();
                listener.onVolumn(SPEAKING_VOLUMN);
            }
        });
    }

    public void stopSpeech() {
        if (!recording) {
            return;
        }
        recording = false;
        final String text = utterance;
        if (text.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStopRecord();
                    listener.onError(ErrorCode.NO_SPEECH);
                }
            });
            return;
        }
        final int requestSession = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (partialResult) {
                    listener.onPartialResult(text, false, text);
                }
                listener.onSpeechEnd(text);
                listener.onStopRecord();
            }
        });
        final String body = createRequest(text).toString();
        final String url = createUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestAnswer(url, body, requestSession);
            }
        }, TAG).start();
    }

    public void cancelSpeech() {
        session++;
        recording = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    private JSONObject createRequest(String text) {
        JSONObject request = new JSONObject();
        try {
            request.put("query", text);
            request.put("user_id", userId);
            request.put("address", deviceLocation != null ? deviceLocation.getFormAddress() : "");
            request.put("output", output);
            request.put("version", version);
            request.put("appkey", appKey);
            request.put("query_type", QUERY_TYPE);
            request.put("need_recommend", recommend);
            request.put("msg_id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return request;
    }

    private String createUrl() {
        String url = "http://" + server + QA_PATH;
        String replacement = System.getProperty(SERVER_PROPERTY);
        if (replacement != null && replacement.length() > 0) {
            try {
                String file = new URL(url).getFile();
                if (replacement.endsWith("/")) {
                    replacement = replacement.substring(0, replacement.length() - 1);
                }
                url = replacement + file;
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return url;
    }

    /**
     * Runs off the main thread; the outcome is delivered on the main thread.
     */
    private void requestAnswer(String url, String body, final int requestSession) {
        ErrorCode errorCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=\"UTF-8\"");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                String text = readAll(connection.getInputStream());
                connection.disconnect();
                final JSONObject answer = new JSONObject(text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestSession == session) {
                            listener.onResult(answer);
                        }
                    }
                });
                return;
            }
            LogUtil.w(TAG, "answer status " + status + " from " + url);
            connection.disconnect();
            errorCode = ErrorCode.SERVER_ERROR;
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            errorCode = ErrorCode.SERVER_ERROR;
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            errorCode = ErrorCode.NETWORK_ERROR;
        }
        final ErrorCode code = errorCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestSession == session) {
                    listener.onError(code);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
