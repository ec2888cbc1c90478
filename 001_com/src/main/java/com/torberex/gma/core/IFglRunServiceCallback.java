/*
 * Binder IPC contract with a single call, getConnectionId, that returns a long from whichever side
 * hosts the callback. Stub dispatches the call in onTransact and writes the result after the
 * no-exception header. Proxy sends the token, transacts, and reads the header then the long in
 * that same order. asInterface returns the same-process object when available, otherwise a Proxy.
 * A once-settable fallback serves calls the remote side reports as unhandled.
 */
package com.torberex.gma.core;

import android.os.RemoteException;

public interface IFglRunServiceCallback extends android.os.IInterface
{
	long getConnectionId() throws RemoteException;

	/// Default implementation for IFglRunServiceCallback.
	public static class Default implements com.torberex.gma.core.IFglRunServiceCallback
	{
		@Override
		public long getConnectionId() throws android.os.RemoteException
		{
			// The no-op implementation reports 0 as its connection id and has no binder.
			return 0L;
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return null;
		}
	}

	/// Local-side IPC implementation stub class.
	public static abstract class Stub extends android.os.Binder implements com.torberex.gma.core.IFglRunServiceCallback
	{
		private static final String	DESCRIPTOR				= "com.torberex.gma.core.IFglRunServiceCallback";

		/**
		 * The only call code, which Proxy and Stub must share.
		 */
		static final int			TRANSACTION_getConnectionId	= (android.os.IBinder.FIRST_CALL_TRANSACTION);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Lets queryLocalInterface hand back this object, so same-process callers avoid Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.torberex.gma.core.IFglRunServiceCallback
		 * interface,
		 * generating a proxy if needed.
		 */
		public static com.torberex.gma.core.IFglRunServiceCallback asInterface(android.os.IBinder obj)
		{

			if (obj == null)
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.torberex.gma.core.IFglRunServiceCallback)))
			{
				return ((com.torberex.gma.core.IFglRunServiceCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@SuppressWarnings("HiddenAbstractMethod")
		@Override
		public boolean onTransact(final int code, final android.os.Parcel data, final android.os.Parcel reply, final int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{

				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getConnectionId: {
					data.enforceInterface(DESCRIPTOR);
					// The result is computed before writing the no-exception header, so an
					// exception thrown here propagates before anything is written to the reply.
					final long _result = getConnectionId();
					reply.writeNoException();
					// Written after the header; Proxy reads readException first and then readLong,
					// in the same order.
					reply.writeLong(_result);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/// Proxy implementation
		private static class Proxy implements com.torberex.gma.core.IFglRunServiceCallback
		{
			private android.os.IBinder	mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			/**
			 * Shared by every Proxy of this interface in the process, and set through
			 * Stub.setDefaultImpl.
			 */
			public static com.torberex.gma.core.IFglRunServiceCallback sDefaultImpl;

			@Override
			public long getConnectionId() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				long _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getConnectionId, _data, _reply, 0);
					// An unhandled transaction returns the fallback's id when one is set;
					// otherwise readException and readLong run on the reply as received.
					if (!_status && getDefaultImpl() != null)
					{
						return getDefaultImpl().getConnectionId();
					}
					_reply.readException();
					_result = _reply.readLong();
				}
				finally
				{
					// Parcels are recycled even when the fallback path returns early or an
					// exception is thrown.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Returns false if a fallback already exists or impl is null; otherwise stores it.
		 */
		public static boolean setDefaultImpl(IFglRunServiceCallback impl)
		{
			// The default implementation can only be set once.
			if ((Proxy.sDefaultImpl != null) || (impl == null))
			{
				return false;
			}

			Proxy.sDefaultImpl = impl;
			return true;
		}

		public static IFglRunServiceCallback getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}
	}
}
