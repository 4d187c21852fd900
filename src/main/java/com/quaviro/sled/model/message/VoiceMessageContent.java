/*
 * Models a voice message: a recorded clip kept in the user voice directory, with its duration
 * serialized as time_long, plus in-memory playback, download and speech-to-text state.
 * getVoiceStatus moves INIT to OK once the file exists locally, and convertToText needs that state
 * before it starts a converter job on RxJava's computation scheduler. Converter callbacks forward
 * partial and final text to the caller's listener, and a finished conversion is saved as a
 * DMsgVoiceConvertTextModel keyed by the message id. cancelConvert stops a running job, and
 * encryption support is switched on for this content type.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.IVoiceToTextConverter;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

public class VoiceMessageContent extends FileStorageMessageContent {

    /**
     * Clip duration, serialized under the JSON key time_long.
     */
    @Expose
    @SerializedName("time_long")
    protected int timeLong;

    /**
     * Starts at INIT; getVoiceStatus moves it only to OK, and FAIL is reached only through
     * setVoiceStatus.
     */
    protected VoiceStatus voiceStatus = VoiceStatus.INIT;

    protected boolean isPlaying;

    /**
     * Set when convertToText starts and cleared by onFinish, onError, a scheduling error, a setup
     * failure or cancelConvert.
     */
    protected boolean isConvertingText;

    /**
     * Loaded lazily by message id, or replaced by a fresh record when a conversion starts.
     */
    protected DMsgVoiceConvertTextModel msgVoiceConvertTextModel;

    protected IVoiceToTextConverter converter;

    public VoiceMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public int getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVoiceDirectory();
    }

    @Override
    public String getBrief(){
        return "[" + UITools.getLocaleTextResource(R.string.voice) + "]";
    }

    public VoiceStatus getVoiceStatus() {
        // The disk check runs only while the status is INIT, so a stored OK or FAIL is returned
        // without touching the file, and a file deleted after reaching OK still reports OK.
        if(voiceStatus == VoiceStatus.INIT){
            if(getFile().exists()){
                voiceStatus = VoiceStatus.OK;
            }
        }
        return voiceStatus;
    }

    public void setVoiceStatus(VoiceStatus voiceStatus) {
        this.voiceStatus = voiceStatus;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    public boolean isConvertingText() {
        return isConvertingText;
    }

    public void setConvertingText(boolean converting) {
        this.isConvertingText = converting;
    }

    public DMsgVoiceConvertTextModel getMsgVoiceConvertTextModel() {
        if (msgVoiceConvertTextModel == null) {
            // Cached after the first lookup; a null result leaves the field null, so the next call
            // queries again.
            msgVoiceConvertTextModel = DMsgVoiceConvertTextModel.getById(msgEntity.getMsgId());
        }
        return msgVoiceConvertTextModel;
    }

    @Override
    protected boolean isSupportEncrypt(){
        return true;
    }

    protected IVoiceToTextConverter getConverter() throws Exception{
        if(converter == null){
            // Created once through the factory held by the interface's companion and then reused,
            // so cancelConvert reaches the same instance that is converting.
            converter = IVoiceToTextConverter.Companion.getCreator().invoke();
        }

        return converter;
    }

    public void convertToText(IVoiceToTextConverter.ConvertToTextListener listener) throws Exception{
        // The audio must be present locally, so any status but OK, including INIT with no file
        // yet, is refused before any state changes.
        if(getVoiceStatus() != VoiceStatus.OK){
            throw new CustomException(R.string.please_download_file);
        }

        isConvertingText = true;
        // A new record replaces any cached one, so getMsgVoiceConvertTextModel returns this
        // in-progress record while the job runs.
        msgVoiceConvertTextModel = new DMsgVoiceConvertTextModel();
        msgVoiceConvertTextModel.setMsgId(msgEntity.getMsgId());
        try{
            IVoiceToTextConverter converter = getConverter();
            converter.setListener(new IVoiceToTextConverter.ConvertToTextListener() {
                @Override
                public void onResult(@NotNull String convertedText, boolean fin) {
                    if(listener != null){
                        listener.onResult(convertedText, fin);
                    }
                }

                @Override
                public void onFinish(@NotNull String convertedText) {
                    isConvertingText = false;
                    msgVoiceConvertTextModel.setConvertedText(convertedText);
                    msgVoiceConvertTextModel.setState(DMsgVoiceConvertTextModel.STATE_SUCCESS);
                    // Only a successful result is saved; the failure paths set STATE_FAIL on the
                    // in-memory record without saving it.
                    msgVoiceConvertTextModel.save();

                    if(listener != null){
                        listener.onFinish(convertedText);
                    }
                }

                @Override
                public void onError(@NotNull String error) {
                    isConvertingText = false;
                    msgVoiceConvertTextModel.setState(DMsgVoiceConvertTextModel.STATE_FAIL);
                    if(listener != null){
                        listener.onError(error);
                    }
                }
            });

            // The conversion call runs on the computation scheduler, so convertToText returns at
            // once and the listener callbacks are not moved back to the caller's thread here.
            Observable.just(1).subscribeOn(Schedulers.computation()).
                    subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            converter.convertAmrToText(getFile().getAbsolutePath());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors thrown by convertAmrToText end up here; String.valueOf turns
                            // a null message into the text "null" before it reaches the listener.
                            throwable.printStackTrace();
                            isConvertingText = false;
                            msgVoiceConvertTextModel.setState(DMsgVoiceConvertTextModel.STATE_FAIL);
                            if(listener != null){
                                listener.onError(String.valueOf(throwable.getMessage()));
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            isConvertingText = false;
            // Only failures while getting or setting up the converter reach this catch; the flag
            // is reset and the exception is passed back to the caller.
            throw e;
        }
    }

    public void cancelConvert(){
        // Does nothing unless a conversion is marked running; the flag is cleared before the
        // converter is asked to cancel, and a failure there is only logged.
        if(isConvertingText){
            isConvertingText = false;
            try{
                getConverter().cancelConvert();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public enum VoiceStatus{
        INIT, OK, FAIL
    }
}
