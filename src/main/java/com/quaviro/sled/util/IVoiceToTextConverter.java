package com.quaviro.sled.util;

/**
 * Turns a voice message (AMR) into text, reporting through its listener. Companion.getCreator() makes the
 * converter the app uses; it is a speech service set up at start, and without one each conversion reports an
 * error.
 */
public interface IVoiceToTextConverter {
    void setListener(ConvertToTextListener listener);

    void convertAmrToText(String path);

    void cancelConvert();

    interface ConvertToTextListener {
        /** Text so far; fin is true for the last part. */
        void onResult(String convertedText, boolean fin);

        void onFinish(String convertedText);

        void onError(String error);
    }

    final class Companion {
        private static Method.Func<IVoiceToTextConverter> creator = new Method.Func<IVoiceToTextConverter>() {
            @Override
            public IVoiceToTextConverter invoke() {
                return new IVoiceToTextConverter() {
                    ConvertToTextListener listener;

                    @Override
                    public void setListener(ConvertToTextListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void convertAmrToText(String path) {
                        if (listener != null)
                            listener.onError("Voice to text is not available");
                    }

                    @Override
                    public void cancelConvert() {
                    }
                };
            }
        };

        public static Method.Func<IVoiceToTextConverter> getCreator() {
            return creator;
        }
    }
}
