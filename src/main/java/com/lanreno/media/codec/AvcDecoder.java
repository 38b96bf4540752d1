/*
 * Decodes an H.264 (AVC) stream onto a Surface with MediaCodec. Callers push encoded frames
 * through queueFrame or enqueueFrame into a blocking queue that feeds the codec. Below Lollipop,
 * start launches an input thread that feeds frames from the queue and an output thread that
 * renders decoded buffers and estimates fps; from Lollipop on, a MediaCodec.Callback does this
 * work on codec events, on its own HandlerThread from API 23. The constructor creates the codec,
 * start configures it and stop releases it, so a new instance is needed after stop.
 */
package com.lanreno.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class AvcDecoder
{
	
	
	
	private MediaFormat mMediaFormat 	= null;
	private MediaCodec mMediaCodec 		= null;
	private Surface mSurface 			= null;
	
	/**
	 * Unbounded queue, so put never waits for space and frames pile up if decoding falls behind.
	 */
	private BlockingQueue<TimedFrame> mVideoQueue	= new LinkedBlockingDeque<TimedFrame>();
	
	/**
	 * Set by start and cleared by stop; both threads and the callbacks check it before touching
	 * the codec.
	 */
	private boolean mIsRunning 		= false;


	private int fps = 0;

	private Thread	mInputThread	= null;

	private HandlerThread	mCallbackThread	= null;

	/**
	 * Null before Lollipop, where the synchronous threads do the work instead.
	 */
	private MediaCodec.Callback mCallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : new MediaCodec.Callback()
	{
        public void onInputBufferAvailable(MediaCodec codec, int index)
		{
		
            if (!mIsRunning)
			{
                return;
            }

            try
			{
				ByteBuffer inputBuffer = codec.getInputBuffer(index);

				if ( inputBuffer != null )
				{
					inputBuffer.clear();
				}
   

				// poll does not wait: with no frame queued, the buffer is still handed back with
				// zero length, so the codec keeps cycling its input buffers.
				TimedFrame frame = mVideoQueue.poll();
				int dataLen = 0;
				long timestamp = System.nanoTime() / 1000;
				if ( frame != null && inputBuffer != null )
				{
					inputBuffer.put(frame.data);
					dataLen = frame.data.length;
					timestamp = frame.presentationTimeUs;
				}

				// The presentation time passed is the current clock in microseconds, not the
				// timestamp taken from the frame above.
				codec.queueInputBuffer(index,
						0,
						dataLen,
						System.nanoTime() / 1000,
						0);
            }
			catch ( IllegalStateException e )
			{
				e.printStackTrace();
			}


        }
		
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info)
		{		
		
			if (!mIsRunning)
			{
				return;
			}
			
			try
			{
				// Renders to the surface only when the buffer holds data; empty buffers are just
				// handed back.
				mMediaCodec.releaseOutputBuffer(index, info.size > 0);
			}
			catch ( IllegalStateException e )
			{
				e.printStackTrace();
			}


        }


		public void onOutputFormatChanged(MediaCodec codec, MediaFormat format)
		{
			// Only stores the format; OnOutputFormatChangedListener is notified only from the
			// synchronous output thread.
			mMediaFormat = format;

			format.getInteger(MediaFormat.KEY_WIDTH);
			format.getInteger(MediaFormat.KEY_HEIGHT);

		}

		public void onError(MediaCodec codec, MediaCodec.CodecException e){}



    };
	
	private OnOutputFormatChangedListener	mOnOutputFormatChangedListener = null;

	public interface OnOutputFormatChangedListener {

		void onOutputFormatChanged(AvcDecoder decoder, MediaFormat format);
	}
	
	public AvcDecoder(Surface surface, int frameWidth, int frameHeight) throws IOException
	{		
		mSurface = surface;

		configureDecoder( frameWidth, frameHeight );
	}
	
	public synchronized void  start()
	{		
		// Set before any thread starts, so their loops don't exit at once.
		mIsRunning = true;

		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
		{
			startSync();
		}
		else
		{
			startWithCallback();
		}
	}

	private void startSync()
	{
		if( mMediaCodec != null )
		{
			// Configures only with a valid surface; otherwise the codec stays unconfigured, and
			// the threads started below fail on their first codec call and exit.
			if( mSurface != null && mSurface.isValid() )
			{
				mMediaCodec.configure(mMediaFormat, mSurface, null, 0);
				mMediaCodec.start();
			}
		}

		startInputThread();
		startOutputThread();
	}

	private void startWithCallback()
	{
		if( mMediaCodec != null )
		{
			if( mSurface != null && mSurface.isValid() )
			{
				// setCallback with a Handler exists only from API 23; before that, callbacks run
				// on the codec's default looper.
				if( Build.VERSION.SDK_INT < 23 )
				{
					mMediaCodec.setCallback(mCallback);
				}
				else
				{
					mMediaCodec.setCallback( mCallback, createCallbackHandler() );
				}

				try
				{
					mMediaCodec.configure(mMediaFormat, mSurface, null, 0);
					mMediaCodec.start();
				}
				catch ( MediaCodec.CodecException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void stop()
	{
		mIsRunning = false;

		if( mInputThread != null )
		{
			// Wakes the input thread if it is blocked in take; the resulting exception ends its
			// loop.
			mInputThread.interrupt();
		}

		if( mMediaCodec != null )
		{

			try
			{
				mMediaCodec.stop();
			}
			catch ( IllegalStateException e )
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs even if stop throws, so the codec is always released and nulled and any
				// queued frames are discarded.
				if( mVideoQueue != null )
				{
					mVideoQueue.clear();
				}

				mMediaCodec.release();
				mMediaCodec	= null;

				if( mCallbackThread != null )
				{
					mCallbackThread.quit();
					mCallbackThread = null;
				}
			}
		}
	}
	
	public void queueFrame(byte[] frame)
	{
		enqueueFrame( new TimedFrame(frame) );
	}

	public void enqueueFrame( TimedFrame frame )
	{
		try
		{
			mVideoQueue.put(frame);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	
	
	private void configureDecoder( int frameWidth, int frameHeight ) throws IOException
	{		
		mMediaFormat = MediaFormat.createVideoFormat(
				MediaFormat.MIMETYPE_VIDEO_AVC, frameWidth, frameHeight);

		// mMediaCodec starts out null, so this branch never runs when called from the constructor.
		if (mMediaCodec != null)
		{
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}

		mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
	}

	private Handler createCallbackHandler()
	{
		HandlerThread	thread	= new HandlerThread("AvcDecoder");
		thread.start();
		mCallbackThread = thread;

		return new Handler(thread.getLooper());
	}

	private void startInputThread()
	{
		mInputThread = new Thread()
		{
			@Override
			public void run()
			{
				while( mIsRunning )
				{
					int bufferIndex = -1;

					try
					{
						// Waits with no timeout for a free input buffer; any exception here, such
						// as after stop releases the codec, ends the loop.
						bufferIndex = mMediaCodec.dequeueInputBuffer( -1 ); // -1, never timeout
					}
					catch ( Exception e )
					{
						break;
					}

					try
					{
						if ( bufferIndex >= 0 )
						{
							ByteBuffer inputBuffer = mMediaCodec.getInputBuffers()[ bufferIndex ];

							if ( inputBuffer == null )
							{
								continue;
							}

							// Waits until a frame is queued, so input buffers are only submitted
							// with real data.
							TimedFrame frame = mVideoQueue.take();

							inputBuffer.put( frame.data );
							mMediaCodec.queueInputBuffer(bufferIndex,
									0,
									frame.data.length,
									frame.presentationTimeUs,
									0);
						}
						else
						{
							mMediaCodec.queueInputBuffer(
									bufferIndex,
									0,
									0,
									0,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM
							);
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
						break;
					}
				}
			}
		};

		mInputThread.start();
	}

	private void startOutputThread()
	{
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				long lastTime = System.currentTimeMillis();
				int frameCount = 0;

				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				while ( mIsRunning )
				{
					try
					{
						// Zero timeout, so the loop spins without waiting when no output is ready.
						int bufferIndex = mMediaCodec.dequeueOutputBuffer( info, 0 ); // don't wait

						switch ( bufferIndex )
						{
							case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

								mMediaFormat = mMediaCodec.getOutputFormat();

								if ( mOnOutputFormatChangedListener != null )
								{
									mOnOutputFormatChangedListener.onOutputFormatChanged(AvcDecoder.this, mMediaFormat);
								}

								break;

							case MediaCodec.INFO_TRY_AGAIN_LATER:
								break;


							default:
								break;
						}


						if ( bufferIndex >= 0 )
						{
							mMediaCodec.releaseOutputBuffer(bufferIndex, info.size != 0);

							frameCount++;

							long curTime = System.currentTimeMillis();
							long deltaTime = curTime - lastTime;
							if (deltaTime > 1000)
							{
								// For example, 31 frames over 1033 ms gives 31 / 1033 * 1000 ≈
								// 30.01, stored as 30.
								fps = (int)((float)frameCount / deltaTime * 1000);
								lastTime = curTime;
								frameCount = 0;
							}


						}

						// End of stream stops the decoder, and the cleared mIsRunning then ends
						// this loop.
						if ( ( info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 )
						{
							stop();
						}

					}
					catch ( IllegalStateException | NullPointerException e ) // in case exception when stopping
					{
						// Covers the codec being stopped, released or nulled by stop on another
						// thread while this loop is running.
						stop();

						e.printStackTrace();
						break;
					}
				}

			}
		} ).start();
	}

}
