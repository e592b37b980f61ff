// Stand-in for the Torsazo streaming SDK's recognizer callbacks (called on the main thread).
package com.torsazo.streaming;

import org.json.JSONObject;

public interface RecognizerListener {

    void onVolumn(double volumn);

    void onSpeechEnd(String text);

    void onResult(JSONObject jsonObject);

    void onError(ErrorCode code);

    void onCancel();

    void onStartRecord();

    void onStopRecord();

    void onPartialResult(String partResult, boolean isFixed, String finalResult);
}
