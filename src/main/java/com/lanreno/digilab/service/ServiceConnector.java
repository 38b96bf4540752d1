/*
 * Base class for clients that bind to a local service. connect binds with BIND_AUTO_CREATE, and a
 * shared ServiceConnection reports binding and unbinding to subclasses through onServiceBound and
 * onServiceUnbound, tracking the state in mIsConnected. When the service's binder dies, a death
 * recipient binds again.
 */
package com.lanreno.digilab.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanreno.common.toast.LogUtils;

public abstract class ServiceConnector {

	private Context mContext = null;
	private Class mServiceCls = null;
	private boolean mIsConnected = false;

	public ServiceConnector(Context context, Class cls) {
		mContext = context;
		mServiceCls = cls;
	}

	public void connect() {
		Intent intent = new Intent(mContext, mServiceCls);
		// The result of bindService is ignored; the state changes only when the connection
		// callback arrives later.
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect() {
		if (mServiceConnection != null) {
			try {
				// Android does not call onServiceDisconnected for an explicit unbind, so the
				// subclass's onServiceUnbound is not run here. An IllegalArgumentException from an
				// unbound connection is printed and leaves the flag unchanged.
				mContext.unbindService(mServiceConnection);
				mIsConnected = false;
			} catch (IllegalArgumentException iex) {
				iex.printStackTrace();
			}
		}
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	protected abstract void onServiceUnbound();
	protected abstract void onServiceBound(IBinder service);

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, final IBinder serviceBinder) {
			try {
				serviceBinder.linkToDeath(new IBinder.DeathRecipient() {
					@Override
					public void binderDied() {
						// The recipient removes itself before binding again, so each binder gets
						// at most one rebind from this recipient.
						serviceBinder.unlinkToDeath(this, 0);
						connect();
					}
				}, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Set even when linkToDeath failed, in which case a later binder death will not
			// trigger a rebind.
			mIsConnected = true;
			LogUtils.info(this, "service connected");
			onServiceBound(serviceBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mIsConnected = false;
			LogUtils.error(this, "service disconnected");
			onServiceUnbound();
		}
	};
}
