/*
 * Press-and-hold microphone button that records AMR audio into the file set by setSavePath and
 * shows a centred dialog whose mic image follows the input level. Touch down opens the dialog and
 * starts MediaRecorder together with a sampling thread. Lifting or a cancel event stops both and
 * keeps the file if it lasted 5 seconds; dragging farther than the view's own width or height
 * cancels the recording and deletes the file. The sampling thread posts level indexes through a
 * Handler that swaps the dialog image, and stopRecording, called from finish and from dialog
 * dismissal, ends the thread and the recorder under this object's lock. Callers learn of each step
 * through five listener interfaces.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import social.ibananas.cn.R;

public class RecordVoiceView extends ImageView {
    private MediaRecorder recorder;
    private Dialog recordIndicator;
    private Handler volumeHandler;
    private ObtainDecibelThread thread;
    /**
     * Static so the static handler can reach it; it always points at the image in the most recent
     * dialog.
     */
    private static ImageView indicatorImage;

    private long startTime;
    private long intervalTime;

    /**
     * Recordings shorter than this many milliseconds are deleted instead of reported.
     */
    private static final int MIN_INTERVAL_TIME = 5000;// 5s
    private String mFileName = null;

    //储存录音状态
    private boolean recordState = false;

    //按下时的坐标
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Five level images; the what value of the sampling thread's message, 0 to 4, indexes this
     * array.
     */
    private static int[] res = {
            R.mipmap.mic_1, R.mipmap.mic_2, R.mipmap.mic_3,
            R.mipmap.mic_4, R.mipmap.mic_5};

    private OnFinishedRecordListener finishedListener;
    private OnMoveCancelRecordListener moveCancelRecordListener;
    private OnCancelRecordListener cancelRecordListener;
    private OnPressListener pressListener;
    private OnLiftUpListener liftUpListener;

    public RecordVoiceView(Context context) {
        super(context);
        init();
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSavePath(String recordPath, String saveAs) {

        //创建文件夹
        File file = new File(recordPath);
        // mkdirs also creates any missing parent folders, e.g. both levels of a/b/.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The path is plain string concatenation, so recordPath has to end with a separator.
        mFileName = recordPath + saveAs;
    }

    public void setOnFinishedRecordListener(
            OnFinishedRecordListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public void setOnMoveCancelRecordListener(OnMoveCancelRecordListener listener) {
        this.moveCancelRecordListener = listener;
    }

    public void setOnCancelRecordListener(OnCancelRecordListener listener) {
        this.cancelRecordListener = listener;
    }

    public void setOnPressListener(OnPressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void setOnLiftUpListener(OnLiftUpListener liftUpListener) {
        this.liftUpListener = liftUpListener;
    }

    private void init() {
        volumeHandler = new ShowVolumeHandler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a save path is set, the view returns false, so the down event is not consumed and
        // no later events of that gesture reach it.
        if (mFileName == null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化
                initDialogAndStartRecord();
                //记录第一次历史坐标
                lastX = event.getX();
                lastY = event.getY();

                //点击状态
                recordState = true;

                if (pressListener != null)
                    pressListener.onPress();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // onLiftUp fires on every up or cancel event, even after a drag has already
                // cancelled the recording.
                if (liftUpListener != null)
                    liftUpListener.onLiftUp();
                //抬起时储存音频
                if (recordState)
                    finishRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured in view pixels from the down point, with the sign
                // flipped; only their absolute size is used below.
                float distanceX = -(event.getX() - lastX);
                float distanceY = -(event.getY() - lastY);
                //上下左右范围
                if (Math.abs(distanceX) > getWidth() || Math.abs(distanceY) > getHeight()) {

                    //如果在点击状态 执行取消录音
                    if (recordState) {
                        //取消
                        cancelRecord();
                        //当前是取消状态
                        recordState = false;
                        // Because recordState is now false, the following up or cancel event skips
                        // finishRecord, so the deleted file is never reported.
                        if (cancelRecordListener != null)
                            cancelRecordListener.onCancelRecord();
                    }
                } else if (Math.abs(distanceX) > getWidth() * 0.65 || Math.abs(distanceY) > getHeight() * 0.65) {
                    // The 65% zone is a warning band: on a view 100px wide, a drag of 70px fires
                    // onMoveCancelRecord, while 110px cancels instead; the warning can fire on
                    // every move event inside the band.
                    if (moveCancelRecordListener != null)
                        moveCancelRecordListener.onMoveCancelRecord();
                }
                break;
        }
        // Once a path is set, every touch is consumed, so the view receives the whole gesture.
        return true;
    }

    //录音框消失时停止录音
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // stopRecording clears the thread and recorder it stops, so after finishRecord this
            // call finds nothing left; after cancelRecord this call is what stops the recorder.
            stopRecording();
        }
    };

    //初始化录音框,开始录音
    private void initDialogAndStartRecord() {
        startTime = System.currentTimeMillis();

        //新建自定义Dialog
        recordIndicator = new Dialog(getContext(), R.style.like_toast_dialog_style);
        // A new dialog and image are made on every press, and the static image field switches to
        // this new one for the handler.
        indicatorImage = new ImageView(getContext());
        //设置图片
        indicatorImage.setImageResource(R.mipmap.mic_2);
        //加载图片
        recordIndicator.setContentView(indicatorImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recordIndicator.setOnDismissListener(onDismissListener);
        // Gravity is set through the window attributes before show(), which centres the indicator
        // on screen.
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
        //开始录音
        startRecording();
        //显示录音框
        recordIndicator.show();
    }

    //完成录音
    private void finishRecord() {
        //关闭录音框
        recordIndicator.dismiss();
        // The dismiss listener runs later, so the recorder is stopped here, before the file is
        // handed on. No recorder means it never started (prepare failed).
        boolean recorded = recorder != null;
        stopRecording();
        //计算当前时长
        intervalTime = System.currentTimeMillis() - startTime;
        //判断当前时长是不是小于5秒
        if (intervalTime < MIN_INTERVAL_TIME) {
            // The length is measured from touch down; a 4,200 ms hold is under 5,000, so its file
            // is deleted and nothing is reported.
            Toast.makeText(getContext(), "至少录制5秒!", Toast.LENGTH_SHORT).show();
            File file = new File(mFileName);
            file.delete();
        } else {
            // The listener receives the file path and the length in milliseconds, e.g. 7300 for a
            // 7.3 s hold.
            if (finishedListener != null && recorded)
                finishedListener.onFinishedRecord(mFileName, intervalTime);
            recordState = false;
        }
    }

    //取消录音
    private void cancelRecord() {
        //关闭录音框
        recordIndicator.dismiss();
        Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
        // The file is deleted here however long the hold lasted.
        File file = new File(mFileName);
        file.delete();
    }

    //开始录音
    private void startRecording() {

        recorder = new MediaRecorder();

        // MediaRecorder requires this call order: source, then format, then output file, then
        // encoder, and only after that prepare and start. A failure in prepare releases the
        // recorder, and no sampling thread starts.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        recorder.setOutputFile(mFileName);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }

        // The sampling thread starts only after start() succeeds, so it is never started against
        // an unprepared recorder.
        thread = new ObtainDecibelThread();
        thread.start();
    }

    //停止录音
    private synchronized void stopRecording() {
        // The thread is told to exit before the recorder is released; because this method holds
        // the same lock, a thread that is inside its synchronized read finishes before release.
        if (thread != null) {
            thread.exit();
            thread = null;
        }
        if (recorder != null) {
            // stop throws if recording never started properly. That exception is swallowed, and
            // the recorder is still released.
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            recorder.release();
            recorder = null;
        }
    }

    static class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that constructed the view, because the handler was created there,
            // so changing the image here is allowed; msg.what is an index into res.
            indicatorImage.setImageResource(res[msg.what]);
        }
    }

    private class ObtainDecibelThread extends Thread {

        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Polls every 200 ms, which gives about five level updates a second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // running is checked again after the sleep, so a thread that was stopped while it
                // slept will not read the recorder; the lock keeps stopRecording from releasing it
                // between the check and the read.
                int amplitude;
                synchronized (RecordVoiceView.this) {
                    if (recorder == null || !running)
                        break;
                    amplitude = recorder.getMaxAmplitude();
                }
                if (amplitude != 0) {
                    // This computes 10·log10 of the peak amplitude since the last call. For
                    // example, 1000 gives 30, which falls in the decibel<32 band and shows index 2. A
                    // reading of 0 means no new peak, so the image is left as it is.
                    int decibel = (int) (10 * Math.log(amplitude) / Math.log(10));
                    if (decibel < 21) {
                        volumeHandler.sendEmptyMessage(0);
                    } else if (decibel < 26) {
                        volumeHandler.sendEmptyMessage(1);
                    } else if (decibel < 32) {
                        volumeHandler.sendEmptyMessage(2);
                    } else if (decibel < 38) {
                        volumeHandler.sendEmptyMessage(3);
                    } else {
                        volumeHandler.sendEmptyMessage(4);
                    }
                }
            }
        }
    }

    public interface OnFinishedRecordListener {
        public void onFinishedRecord(String audioPath, long second);
    }

    /**
     * 移动取消录音(如果左右滑动 消失按钮)
     */
    public interface OnMoveCancelRecordListener {
        void onMoveCancelRecord();
    }

    /**
     * 取消录音
     */
    public interface OnCancelRecordListener {
        void onCancelRecord();
    }

    /**
     * 按下事件
     */
    public interface OnPressListener {
        void onPress();
    }

    /**
     * 抬起事件
     */
    public interface OnLiftUpListener {
        void onLiftUp();
    }
}
