package com.quaviro.sled.speechassistant;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.speechassistant.action.SpeechAssistantBaseAction;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The speech assistant: the user speaks a command, the platform speech recognizer turns it into
 * text, the action bridge finds the actions that match it (call, chat, user card, an app, ...),
 * and the best match (the one whose keyword comes first) runs. Actions show their choices and
 * tips here.
 */
public class SpeechAssistantFragment extends CMBaseFragment {
    protected SpeechAssistantActionBridge actionBridge;
    protected SpeechRecognizer speechRecognizer;

    protected TextView recognizerTextView;
    protected TextView tipView;
    protected View loadingLayout;
    protected TextView loadingTextView;
    protected LinearLayout resultLayout;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.speech_assistant_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recognizerTextView = findViewById(R.id.recognizer_text_view);
        tipView = findViewById(R.id.tip_view);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingTextView = findViewById(R.id.loading_text_view);
        resultLayout = findViewById(R.id.result_layout);
        headBarTitleView.setText(UITools.getLocaleTextResource(R.string.speech_assistant));
        actionBridge = new SpeechAssistantActionBridge(this);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(recognitionListener);
        initDefaultStatus();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        findViewById(R.id.speak_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDefaultStatus();
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                speechRecognizer.startListening(intent);
            }
        });
    }

    protected RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty() || TextUtils.isEmpty(texts.get(0))) {
                printPrepareTip(UITools.getLocaleTextResource(R.string.speech_assistant_not_understood));
                return;
            }
            recognize(texts.get(0));
        }

        @Override
        public void onError(int error) {
            printPrepareTip(UITools.getLocaleTextResource(R.string.speech_assistant_not_understood));
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    /** Shows what was said and runs the action that matches it best. */
    protected void recognize(String text) {
        recognizerTextView.setText(text);
        actionBridge.recognizer(text, new ArrayList<String>(), new Method.Action1<List<SpeechAssistantBaseAction>>() {
            @Override
            public void invoke(final List<SpeechAssistantBaseAction> actions) {
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeLoading(false, null);
                        if (actions.isEmpty()) {
                            printPrepareTip(UITools.getLocaleTextResource(R.string.speech_assistant_not_understood));
                            return;
                        }
                        List<SpeechAssistantBaseAction> sorted = new ArrayList<>(actions);
                        Collections.sort(sorted, new Comparator<SpeechAssistantBaseAction>() {
                            @Override
                            public int compare(SpeechAssistantBaseAction a, SpeechAssistantBaseAction b) {
                                return Integer.compare(a.getPriority(), b.getPriority());
                            }
                        });
                        try {
                            sorted.get(0).invoke();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            printPrepareTip(UITools.getLocaleTextResource(R.string.speech_assistant_not_understood));
                        }
                    }
                });
            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeLoading(false, null);
                        printPrepareTip(UITools.getLocaleTextResource(R.string.speech_assistant_not_understood));
                    }
                });
            }
        });
    }

    /** Back to waiting for a command: no results, the default tip. */
    public void initDefaultStatus() {
        resultLayout.removeAllViews();
        loadingLayout.setVisibility(View.GONE);
        tipView.setText(UITools.getLocaleTextResource(R.string.speech_assistant_tip));
    }

    /** May be called from a worker thread. */
    public void changeLoading(final boolean isLoading, final String loadingMessage) {
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                loadingTextView.setText(loadingMessage);
            }
        });
    }

    public void printPrepareTip(String tip) {
        tipView.setText(tip);
    }

    public void printGroupTitleView(String title) {
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setPadding(32, 24, 32, 8);
        resultLayout.addView(titleView);
    }

    public void printResultView(View view) {
        resultLayout.addView(view);
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }
}
