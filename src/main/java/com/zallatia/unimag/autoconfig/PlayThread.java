package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

/**
 * Play Audio Reference Thread
 * 
 */
public abstract class PlayThread implements Runnable
{
	/**
	 * Log Tag
	 */
    static final String LOG_TAG = "AutoConfig";
    
    /**
     * Mutex Reference
     */
    Object mutex;
    
    /**
     * Config Helper Reference
     */
    ConfigHelper configHelper;
    
    /**
     * Refer to CommUtil.PowerUpFrequency
     */
    int waveFrequency = CommUtil.PowerUpFrequency.PowerupWith2_4K;
    
    /**
     * Set true to loop the audio infinitely
     */
    boolean playInfiniteLoop = true;
    
    /**
     * Play static audio
     * @param samplingRate the sampling rate
     * @param buffer the buffer to play
     * @throws ConfigRetryException 
     */
    public void playStaticAudio(final int samplingRate, final byte[] buffer) throws ConfigRetryException
    {
        // In static mode the whole clip must fit in the buffer, so its size is the clip length.
        AudioTrack audioTrack = new AudioTrack(  
                                                 // Stream type
                                                 AudioManager.STREAM_MUSIC,   
                                                 
                                                 // The sample rate determines how often samples are played per second.
	                                             samplingRate,  
	                                             
	                                             // Audio output channel mask
	                                             AudioFormat.CHANNEL_OUT_STEREO,  
	                                             
	                                             // the format in which your audio data is represented
	                                             AudioFormat.ENCODING_PCM_8BIT,  
	                                             
	                                             // The buffer size is the size in bytes, of the sample buffer in which you load the data to play.
	                                             buffer.length,  
	                                             
	                                             // The whole buffer is written once before playing
	                                             AudioTrack.MODE_STATIC);
        
        int state = audioTrack.getState();
        if(state == AudioTrack.STATE_UNINITIALIZED)
        {
            Log.w(LOG_TAG, "PlayThread was not initialized properly. State = [" + state + "]");
            // Waiters are still woken so they do not block forever; nothing is played in this
            // case.
            if (mutex != null)
            {
                synchronized (mutex)
                {
                    Log.d(LOG_TAG, "Invalid AudioTrack state. Notify others");
                    mutex.notifyAll(); 
                }
            }
        }
        else
        {
            if (playInfiniteLoop)
            {
	            // Loop points are in frames; an 8-bit stereo frame is 2 bytes, e.g. 4000 bytes
	            // loop frames 0 to 1999. A count of -1 loops until stopped.
	            int result = audioTrack.setLoopPoints(0, buffer.length/2 - 1, -1);
	            if (result != AudioTrack.SUCCESS)
	            {
	            	throw new ConfigRetryException("Unable to set the loop point at " + (buffer.length/2) + ". Error Code = " + result);
	            }
            }
            
            audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            
            // In static mode the data must be written before play().
            audioTrack.write(buffer, 0, buffer.length);
            
            // The mutex is held from the ready signal until wait(), so a stop signal cannot be missed.
            final Object lock = (mutex != null) ? mutex : new Object();
            synchronized (lock)
            {
            if (mutex != null)
            {
                synchronized (mutex)
                {
                    Log.d(LOG_TAG, "PlayThread is ready. Notify others");
                    // Waiters are notified once the track is loaded but before playback starts.
                    mutex.notifyAll();
                }
            }
            
            try
            {
                // Playback starts at least 200 ms after the waiters were notified.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                
            }
           
            audioTrack.getState();
            // The flag is set just before play() and cleared only after release.
            AudioControl.setStillPlayingAudio(true);
            Log.d(LOG_TAG, "PlayThread starts playing audio");
            audioTrack.play();
    
            if (mutex != null)
            {
                synchronized (mutex)
                {
                    // Wait for notify signal
                    try
                    {           	
                        // Playback continues until another thread notifies on the mutex or this
                        // thread is interrupted.
                        mutex.wait();
                    }
                    catch (InterruptedException e)
                    {
                        
                    }
                }
            }
            else
            {
                // Without a mutex, the audio plays for a fixed 3 seconds.
                try
                {
                    // Go to sleep for 3 seconds
                    Thread.sleep(3000);
                }
                catch (InterruptedException e)
                {
                    
                }
            }
            }
            audioTrack.stop();
            audioTrack.flush();
            // After release the track cannot be used again.
            audioTrack.release();
            Log.d(LOG_TAG, "PlayThread completed!");
            AudioControl.setStillPlayingAudio(false);
        }
    }
    
}
