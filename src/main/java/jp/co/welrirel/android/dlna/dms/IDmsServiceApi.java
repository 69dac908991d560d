/*
 * Binder interface with two calls: a profile lookup that takes two strings and returns a string,
 * and a boolean query. Stub is the service side. Its onTransact checks the interface token, reads
 * the arguments in order, calls the implementation, and writes a no-exception header before the
 * result. Proxy is the client side: it writes the token and the arguments in the same order, sends
 * a blocking transaction and reads the reply. asInterface returns the local object for an
 * in-process binder and a Proxy otherwise.
 */
package jp.co.welrirel.android.dlna.dms;

import android.os.IBinder;

public interface IDmsServiceApi extends android.os.IInterface
{
public static abstract class Stub extends android.os.Binder implements jp.co.welrirel.android.dlna.dms.IDmsServiceApi
{
private static final java.lang.String DESCRIPTOR = "jp.co.welrirel.android.dlna.dms.IDmsServiceApi";
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
public static jp.co.welrirel.android.dlna.dms.IDmsServiceApi asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// queryLocalInterface finds the object only when the binder lives in this process, which lets
// those calls skip parceling.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof jp.co.welrirel.android.dlna.dms.IDmsServiceApi))) {
return ((jp.co.welrirel.android.dlna.dms.IDmsServiceApi)iin);
}
return new jp.co.welrirel.android.dlna.dms.IDmsServiceApi.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_SharpDms_GetDLNAProfile:
{
// enforceInterface throws SecurityException when the caller's token differs from DESCRIPTOR, so
// both sides must use the same string.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _result = this.SharpDms_GetDLNAProfile(_arg0, _arg1);
reply.writeNoException();
reply.writeString(_result);
return true;
}
case TRANSACTION_isDmsActivity:
{
data.enforceInterface(DESCRIPTOR);
boolean _result = this.isDmsActivity();
reply.writeNoException();
// Booleans travel as an int, 1 for true and 0 for false; the proxy treats any non-zero value as
// true.
reply.writeInt(((_result)?(1):(0)));
return true;
}
}
// Unknown codes go to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements jp.co.welrirel.android.dlna.dms.IDmsServiceApi
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public java.lang.String SharpDms_GetDLNAProfile(java.lang.String strLocal, java.lang.String dmrModelName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(strLocal);
_data.writeString(dmrModelName);
// Flag 0 makes the call block until the service replies; readException rethrows here any exception
// the service reported.
mRemote.transact(Stub.TRANSACTION_SharpDms_GetDLNAProfile, _data, _reply, 0);
_reply.readException();
_result = _reply.readString();
}
finally {
// Parcels come from a shared pool, and the finally block returns them even when transact or
// readException throws.
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean isDmsActivity() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_isDmsActivity, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION and must match on both sides;
 * swapping these numbers would route each call to the other method.
 */
static final int TRANSACTION_SharpDms_GetDLNAProfile = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_isDmsActivity = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
public java.lang.String SharpDms_GetDLNAProfile(java.lang.String strLocal, java.lang.String dmrModelName) throws android.os.RemoteException;
public boolean isDmsActivity() throws android.os.RemoteException;
}
