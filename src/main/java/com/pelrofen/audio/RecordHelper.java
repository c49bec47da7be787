/*
 * Records audio in segments and plays audio files back. Each start or resume writes a new temp
 * file in the target's directory, and stop ends a segment and pauses. Finish hands the segments to
 * a background CombineTask, which appends them to the target and deletes them. Playback uses one
 * reusable MediaPlayer. A ProgressTask polls both activities and reports to the listener, and
 * CompletionListener cleans up when playback ends. player, progressTask and listener are
 * package-visible state shared with those helpers.
 */
package com.pelrofen.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 录音工具类
 */
@SuppressWarnings("deprecation")
public class RecordHelper {

    /**
     * Created lazily for each segment, then released and set to null when the segment ends, so
     * each segment gets a fresh recorder.
     */
    private MediaRecorder recorder;
    private int audioSource;
    private File fileDir;
    private String filePath;
    /**
     * May be null; each caller in this package checks it before use.
     */
    ProgressListener listener;

    /**
     * Set to null by stopPlaying and by CompletionListener once playback ends; isPlayerActive
     * tests it.
     */
    MediaPlayer player;
    /**
     * One task per recording session or playback start. It is stopped by clearing its running flag
     * and then dropped.
     */
    ProgressTask progressTask;
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

    private boolean recording = false;
    private boolean playing = false;
    private boolean paused = false;
    /**
     * Segment files in recording order; mergeTempFiles concatenates them in this order.
     */
    private ArrayList<File> tempFiles = new ArrayList<File>();

    /**
     * 初始化音频来源
     */
    public RecordHelper(int audioSource) {
        this.audioSource = audioSource;
    }

    /**
     * 构造函数
     */
    public RecordHelper() {
        this(MediaRecorder.AudioSource.MIC);
    }

    /**
     * 启动录音
     */
    public boolean startRecording(String filePath) {
        // Starts the progress counter at zero.
        return startRecording(filePath, 0);
    }

    /**
     * 启动录音
     */
    public boolean startRecording(String filePath, int recordDuration) {
        // A start while a segment is already recording is refused.
        if (recording) {
            return false;
        }
        recording = true;
        // The directory is everything before the last slash, e.g. "/sdcard/rec/a.amr" gives
        // "/sdcard/rec". The path must contain a slash, because with none lastIndexOf returns -1
        // and substring throws.
        int splitIndex = filePath.lastIndexOf("/");
        fileDir = new File(filePath.substring(0, splitIndex));
        this.filePath = filePath;
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        File tempFile = null;
        try {
            // Each segment gets its own temp file beside the target so the merge can read the
            // segments in order; with a null suffix the name ends in ".tmp".
            tempFile = File.createTempFile("temp", null, fileDir);
            tempFiles.add(tempFile);
            // MediaRecorder needs the source, then the format, then the encoder, then the output
            // file before prepare, and these calls keep that order.
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(tempFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failure undoes the session state so isRecording is false. The failed temp file
            // leaves the list, so the merge never sees it.
            CommonUtil.logWarn("RecordHelper", e.getMessage());
            recording = false;
            fileDir = null;
            this.filePath = null;
            if (tempFile != null) {
                tempFiles.remove(tempFile);
                tempFile.delete();
            }
            // The recorder is released and dropped, so the next start builds a fresh one.
            recorder.release();
            recorder = null;
            return false;
        }
        // recordDuration seeds the counter that ProgressTask raises by 200 per update, e.g. 5000
        // makes the first reported value 5200.
        progressTask = new ProgressTask(this);
        progressTask.elapsedMillis = recordDuration;
        progressTask.execute();
        return true;
    }

    /**
     * 停止当前录音段，进入暂停状态
     */
    public void stopRecording() {
        // Ends only the current segment. The progress task keeps running but stops counting,
        // because paused is set and isRecording is false.
        if (recording) {
            recording = false;
            recorder.stop();
            recorder.release();
            recorder = null;
            paused = true;
            progressTask.paused = paused;
        }
    }

    /**
     * 继续录音
     */
    public void resumeRecording() {
        // Works only from the paused state that stopRecording sets. A new temp file is added, so
        // earlier segments stay untouched.
        if (!recording && paused) {
            recording = true;
            paused = false;
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            File tempFile = null;
            try {
                // On failure here the session returns to the paused state and the exception is
                // printed.
                tempFile = File.createTempFile("temp", null, fileDir);
                tempFiles.add(tempFile);
                recorder.setAudioSource(audioSource);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(tempFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                // Counting resumes only after the recorder has actually started.
                progressTask.paused = paused;
            } catch (IOException e) {
                e.printStackTrace();
                if (tempFile != null) {
                    tempFiles.remove(tempFile);
                    tempFile.delete();
                }
                recorder.release();
                recorder = null;
                recording = false;
                paused = true;
            }
        }
    }

    /**
     * 结束录音
     */
    public int finishRecording() {
        // Returns the counted duration in milliseconds, or 0 when the session is neither recording
        // nor paused.
        int elapsedMillis = 0;
        if (recording) {
            recording = false;
            paused = false;
            // The live segment must be stopped first so its temp file is complete before the merge
            // reads it.
            recorder.stop();
            recorder.release();
            recorder = null;
            elapsedMillis = progressTask.elapsedMillis;
            progressTask.running = false;
            progressTask = null;
            combineFiles();
        } else if (isPaused()) {
            // In the paused state stopRecording has already released the recorder.
            recorder = null;
            paused = false;
            elapsedMillis = progressTask.elapsedMillis;
            progressTask.running = false;
            progressTask = null;
            combineFiles();
        }
        return elapsedMillis;
    }

    /**
     * Merging runs on its own thread, so the target file may still be incomplete when
     * finishRecording returns.
     */
    private void combineFiles() {
        new Thread(new CombineTask(this), "CombineFile").start();
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 是否播放中
     */
    public boolean isPlayPaused() {
        // True when a player exists but is not playing, e.g. after pausePlaying.
        return isPlayerActive() && !isPlaying();
    }

    public boolean isPlayerActive() {
        return player != null;
    }

    /**
     * 获取录音文件的时长
     */
    public int getFileDuration(String filePath) {
        // Uses a throwaway player and returns the duration in milliseconds, or 0 when the file
        // can't be set or prepared.
        MediaPlayer player = new MediaPlayer();
        try {
            player.reset();
            player.setDataSource(filePath);
            player.prepare();
            return player.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block releases this local player even on success; the playback player is
            // not touched.
            player.release();
        }
        return 0;
    }

    /**
     * 开始播放，返回值是声音文件的时长，失败时为-1
     */
    public int startPlaying(String filePath) {
        // The player is reused while it exists; reset clears the previous source before the new
        // one is set.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
        }
        try {
            player.reset();
            player.setDataSource(filePath);
            player.prepare();
            // The task is created before playback starts and executed after playing is true, so
            // its first poll sees the player running.
            progressTask = new ProgressTask(this);
            player.start();
            playing = true;
            progressTask.execute();
            return player.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            CommonUtil.logWarn("RecordHelper", e.getMessage());
        }
        // On any caught failure this returns -1, and the player remains assigned.
        return -1;
    }

    /**
     * 暂停播放
     */
    public void pausePlaying() {
        // These methods assume startPlaying succeeded and playback has not ended, since they
        // dereference player and progressTask.
        player.pause();
        playing = false;
        progressTask.paused = true;
    }

    /**
     * 继续播放
     */
    public void resumePlaying() {
        player.start();
        playing = true;
        progressTask.paused = false;
    }

    /**
     * 退出播放
     */
    public int stopPlaying() {
        // The duration is read before release, because a released player can't be queried.
        player.stop();
        playing = false;
        int duration = player.getDuration();
        player.release();
        player.setOnPreparedListener(null);
        player = null;
        progressTask.running = false;
        progressTask = null;
        return duration;
    }

    /**
     * 正在播放中
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Appends every segment to filePath. The first segment's 6-byte header is written only when
     * the target is empty, so an existing file is extended. The byte after that header becomes the
     * frame marker and decides how many bytes follow each marker. Later segments contribute frames
     * only.
     */
    final void mergeTempFiles() {
        try {
            File file = new File(filePath);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file.getPath(), "rw");
            boolean firstTime = true;
            byte[] sample = new byte[1];
            byte[] amr = new byte[1];
            byte[] bs = new byte[12];
            byte[] bl = new byte[31];
            byte[] fileHeader = new byte[6];
            byte[] head = bl;
            long randomAccessFileLength = randomAccessFile.length();
            // Writing starts at the end of any existing content.
            randomAccessFile.seek(randomAccessFileLength);
            boolean isEmpty = randomAccessFileLength > 0 ? false : true;
            for (int i = 0; i < tempFiles.size(); i++) {
                FileInputStream f = new FileInputStream(tempFiles.get(i));
                BufferedInputStream in = new BufferedInputStream(f);
                // Every segment's 6-byte header is consumed; only the first may be written, and
                // later ones are dropped.
                in.read(fileHeader);
                if (firstTime) {
                    if (isEmpty) {
                        randomAccessFile.write(fileHeader);
                    }
                    in.read(sample);
                    // The marker picks the frame body size: 0x04 gives 12 bytes, 0x3c gives 31,
                    // and any other value keeps 31.
                    if (sample[0] == 0x04) {
                        head = bs;
                    } else if (sample[0] == 0x3c) {
                        head = bl;
                    }
                    randomAccessFile.write(sample);
                    in.read(head);
                    randomAccessFile.write(head);
                    firstTime = false;
                }
                // Each byte equal to the marker is copied along with the body bytes after it. Any
                // other byte is skipped until the next matching byte.
                while (in.read(amr) != -1) {
                    if (amr[0] == sample[0]) {
                        randomAccessFile.write(amr);
                        in.read(head);
                        randomAccessFile.write(head);
                    } else {
                        while (in.read(amr) != -1) {
                            if (amr[0] == sample[0]) {
                                randomAccessFile.write(amr);
                                in.read(head);
                                randomAccessFile.write(head);
                                break;
                            }
                        }
                    }
                }
                in.close();
                f.close();
            }
            randomAccessFile.close();
        } catch (IOException e) {
            CommonUtil.logWarn("RecordHelper", e.getMessage());
        }
    }

    /**
     * Clearing the list lets the next recording start with no segments.
     */
    final void deleteTempFiles() {
        for (File tmpFile : tempFiles) {
            tmpFile.delete();
        }
        tempFiles.clear();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

}
