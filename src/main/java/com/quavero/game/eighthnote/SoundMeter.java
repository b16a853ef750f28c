/*
 * Measures microphone loudness by running a MediaRecorder that writes to /dev/null and polling its
 * peak amplitude. One shared instance owns the recorder, and init, release and getAmplitude guard
 * it by locking on that instance. start either just opens the recorder so callers can read
 * getVolume on demand, or, when a listener is set, launches a thread that reports the volume
 * roughly every 100 ms. stop signals and joins that thread, which releases the recorder as it
 * exits, or releases the recorder directly when no thread is running.
 */
package com.quavero.game.eighthnote;

import android.media.MediaRecorder;

import com.crashlytics.android.Crashlytics;

public class SoundMeter {

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SoundMeter getInstance(){
        if(instance==null){
            instance=new SoundMeter();
        }
        return instance;
    }

    private SoundVolumeListener soundVolumeListener;
    private static SoundMeter instance;

    public interface SoundVolumeListener{
        void volumeChanged(double volume);
    }

    private MediaRecorder mRecorder = null;

    class ListenThread extends Thread{
        /**
         * isStop is written by doStop and read by the loop only while holding locker, so the loop
         * sees the flag set from another thread.
         */
        private boolean isStop=false;
        private Object locker=new Object();
        public void doStop(){
            synchronized (locker){
                isStop=true;
            }
        }

        @Override
        public void run() {
            // The loop reports a reading before it checks the flag, so at least one reading is
            // sent per run. Any exception, including an interrupted sleep, ends the loop, and
            // release still runs afterwards.
            init();
            try{
                while(true){
                    if(soundVolumeListener!=null){
                        soundVolumeListener.volumeChanged(getVolume());
                    }
                    synchronized (locker){
                        if(isStop){
                            break;
                        }
                    }
                    Thread.sleep(100);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            release();
        }
    }

    private ListenThread listenThread;

    private void init(){
        synchronized (this){
            // If prepare or start throws, mRecorder is set back to null, so getAmplitude returns 0
            // and a later init can try again.
            if (mRecorder == null) {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile("/dev/null");
                try {
                    mRecorder.prepare();
                    mRecorder.start();
                } catch (Exception ex){
                    ex.printStackTrace();
                    mRecorder=null;
                }
            }
        }
    }

    private void release() {
            synchronized (this){
                if (mRecorder != null) {
                    try{
                        mRecorder.stop();
                        mRecorder.release();
                    }catch (Exception ex){
                        // Failures while stopping are only logged, and the finally block clears
                        // the reference in every case.
                        Crashlytics.logException(ex);
                    } finally {
                        mRecorder = null;
                    }
                }
            }
    }

    private double getAmplitude() {
        synchronized (this){
            if (mRecorder != null){
                // MediaRecorder reports the peak amplitude sampled since its previous call, so
                // each poll covers only the interval since the last one.
                return mRecorder.getMaxAmplitude();
            }
            else{
                return 0;
            }
        }
    }
    /**
     * For example, an amplitude of 1000 gives 20 × log10(1000) = 60 dB, while an amplitude of 1 or
     * less gives 0.
     */
    private double amplitudeToDecibel(double amplitude){
        double dbR=0;
        if(amplitude>1){
            dbR=20 * Math.log10(amplitude);//转换为分贝
            if(dbR<=0){
                dbR=0;
            }
        }
        return dbR;
    }


    public void setSoundVolumeListener(SoundVolumeListener soundVolumeListener) {
        this.soundVolumeListener = soundVolumeListener;
    }

    /**
     * With no listener set, only the recorder is opened and readings come from getVolume. With a
     * listener, a polling thread starts once, and later calls do nothing while that thread
     * reference is still held.
     */
    public void start(){
        if(soundVolumeListener==null) {
            init();
        }else{
            if(listenThread==null){
                listenThread=new ListenThread();
                listenThread.start();
            }
        }
    }


    /**
     * The thread releases the recorder itself; stop() waits for that, so the next start() opens a
     * fresh recorder. Clearing the reference lets the next start() create a new thread.
     */
    public void stop(){
        if(listenThread!=null){
            listenThread.doStop();
            try {
                listenThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            listenThread=null;
        }else {
            release();
        }
    }
    /**
     * Returns the raw peak amplitude from getAmplitude, not a decibel value.
     */
    public double getVolume(){
        return getAmplitude();
    }
}
