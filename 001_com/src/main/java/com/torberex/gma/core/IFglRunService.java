/*
 * Binder IPC contract through which a caller registers or unregisters an IFglRunServiceCallback
 * with a service. Stub is the receiving side: onTransact checks the interface token, turns the
 * incoming binder into a callback with IFglRunServiceCallback.Stub.asInterface, and calls the
 * abstract method. Proxy is the sending side: it writes the token and the callback's binder,
 * transacts with the matching code, then rethrows any exception the remote side reported.
 * asInterface returns the same-process object when the binder carries one, and otherwise wraps the
 * binder in a Proxy. A process-wide fallback implementation, settable once, serves calls that the
 * remote side reports as unhandled.
 */
package com.torberex.gma.core;

import android.os.RemoteException;

public interface IFglRunService extends android.os.IInterface
{
	void registerCallback(final IFglRunServiceCallback cb) throws RemoteException;

	void unregisterCallback(final IFglRunServiceCallback cb) throws RemoteException;

	/// Default implementation for IFglRunService.
	public static class Default implements com.torberex.gma.core.IFglRunService
	{
		@Override
		public void registerCallback(final com.torberex.gma.core.IFglRunServiceCallback cb) throws android.os.RemoteException
		{
		}

		@Override
		public void unregisterCallback(final com.torberex.gma.core.IFglRunServiceCallback cb) throws android.os.RemoteException
		{
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return null;
		}
	}

	/// Local-side IPC implementation stub class.
	public static abstract class Stub extends android.os.Binder implements com.torberex.gma.core.IFglRunService
	{
		private static final String	DESCRIPTOR		= "com.torberex.gma.core.IFglRunService";

		/**
		 * Proxy and Stub must agree on these codes; registerCallback is the first call code and
		 * unregisterCallback the next.
		 */
		static final int			TRANSACTION_registerCallback	= (android.os.IBinder.FIRST_CALL_TRANSACTION);
		static final int			TRANSACTION_unregisterCallback	= (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Attaching makes queryLocalInterface on this binder return this object, so
			// asInterface in the same process skips Proxy and calls it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.torberex.gma.core.IFglRunService interface,
		 * generating a proxy if needed.
		 */
		public static com.torberex.gma.core.IFglRunService asInterface(android.os.IBinder obj)
		{
			// A null binder maps to a null interface rather than a Proxy around null.
			if (obj == null)
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.torberex.gma.core.IFglRunService)))
			{
				return ((com.torberex.gma.core.IFglRunService) iin);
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

				// Answers a descriptor query with DESCRIPTOR, without running any method.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					// enforceInterface rejects a parcel whose leading token is not DESCRIPTOR, so
					// Proxy must write the token first.
					data.enforceInterface(DESCRIPTOR);
					// If the caller sent a null binder, asInterface yields null, so the
					// implementation can receive a null callback.
					registerCallback(IFglRunServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					unregisterCallback(IFglRunServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/// Proxy implementation
		private static class Proxy implements com.torberex.gma.core.IFglRunService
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

			@Override
			public void registerCallback(final com.torberex.gma.core.IFglRunServiceCallback cb) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the stub turns back into
					// null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// A false status means the remote side did not handle the code. The call then
					// goes to the default implementation if one is set; otherwise it falls through
					// to readException.
					if (!_status && getDefaultImpl() != null)
					{
						getDefaultImpl().registerCallback(cb);
						return;
					}
					// Rethrows an exception the stub recorded in the reply; after writeNoException
					// it returns normally.
					_reply.readException();
				}
				finally
				{
					// Both parcels go back to the pool in every case, including when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Static, so one fallback is shared by every Proxy of this interface in the process.
			 */
			public static com.torberex.gma.core.IFglRunService sDefaultImpl;

			@Override
			public void unregisterCallback(final com.torberex.gma.core.IFglRunServiceCallback cb) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						getDefaultImpl().unregisterCallback(cb);
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Returns false and keeps the current value if a fallback is already set or impl is null.
		 */
		public static boolean setDefaultImpl(IFglRunService impl)
		{
			// The default implementation can only be set once.
			if ((Proxy.sDefaultImpl != null) || (impl == null))
			{
				return false;
			}

			Proxy.sDefaultImpl = impl;
			return true;
		}

		public static IFglRunService getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}
	}
}
