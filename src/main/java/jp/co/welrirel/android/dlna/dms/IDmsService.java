/*
 * Declares a small Binder control interface of four void calls and one int status query, with both
 * ends of its transport. A service subclasses Stub and implements the calls; a client passes the
 * IBinder it received to asInterface, which returns the local object itself when the binder lives
 * in the same process and otherwise wraps it in Proxy. Proxy writes the interface token into a
 * Parcel and sends it under a transaction code. Stub.onTransact checks that token, runs the
 * matching method and writes a reply holding an exception header and, for getstatus only, one int.
 * Both sides must agree on DESCRIPTOR and on the numbering of the codes.
 */
package jp.co.welrirel.android.dlna.dms;

import android.os.IBinder;

public interface IDmsService extends android.os.IInterface
{
public static abstract class Stub extends android.os.Binder implements jp.co.welrirel.android.dlna.dms.IDmsService
{
/**
 * Both sides write and check this token, and queryLocalInterface looks it up; if it differs on one
 * side only, enforceInterface throws SecurityException and every call fails.
 */
private static final java.lang.String DESCRIPTOR = "jp.co.welrirel.android.dlna.dms.IDmsService";
public Stub()
{
// Registers this object under DESCRIPTOR so that queryLocalInterface on this binder returns it,
// which enables the in-process path in asInterface.
this.attachInterface(this, DESCRIPTOR);
}
public static jp.co.welrirel.android.dlna.dms.IDmsService asInterface(android.os.IBinder obj)
{
// A null binder yields null rather than a Proxy, so callers must check the result before calling
// through it.
if ((obj==null)) {
return null;
}
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof jp.co.welrirel.android.dlna.dms.IDmsService))) {
return ((jp.co.welrirel.android.dlna.dms.IDmsService)iin);
}
// Any binder that has no matching local object, usually one from another process, gets a Proxy
// that forwards each call.
return new jp.co.welrirel.android.dlna.dms.IDmsService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// The descriptor query carries no token, so it is answered without enforceInterface.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_open:
{
// Rejects a parcel whose token is not DESCRIPTOR before the method runs.
data.enforceInterface(DESCRIPTOR);
this.open();
// The exception header must come first, because Proxy reads it with readException before it reads
// any result.
reply.writeNoException();
return true;
}
case TRANSACTION_close:
{
data.enforceInterface(DESCRIPTOR);
this.close();
reply.writeNoException();
return true;
}
case TRANSACTION_cancel:
{
data.enforceInterface(DESCRIPTOR);
this.cancel();
reply.writeNoException();
return true;
}
case TRANSACTION_kill:
{
data.enforceInterface(DESCRIPTOR);
this.kill();
reply.writeNoException();
return true;
}
case TRANSACTION_getstatus:
{
data.enforceInterface(DESCRIPTOR);
int _result = this.getstatus();
reply.writeNoException();
// The int follows the header, matching the order in which Proxy.getstatus reads it.
reply.writeInt(_result);
return true;
}
}
// Codes not handled above go to Binder, which deals with its own system codes and reports unknown
// ones as not handled.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements jp.co.welrirel.android.dlna.dms.IDmsService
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
@Override public void open() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Flags 0 makes this a two-way call that blocks until the remote side has written its reply.
mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
// Rethrows here any exception the remote side wrote into the reply header.
_reply.readException();
}
finally {
// Recycling in finally hands both parcels back to the pool even when transact or readException
// throws.
_reply.recycle();
_data.recycle();
}
}
@Override public void close() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void cancel() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void kill() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_kill, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public int getstatus() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_getstatus, _data, _reply, 0);
_reply.readException();
// Read only after readException has consumed the header, in the order Stub wrote them.
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Codes are numbered upward from FIRST_CALL_TRANSACTION; reordering them on one side only makes
 * the other side run a different method.
 */
static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_kill = (IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_getstatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
}
public void open() throws android.os.RemoteException;
public void close() throws android.os.RemoteException;
public void cancel() throws android.os.RemoteException;
public void kill() throws android.os.RemoteException;
public int getstatus() throws android.os.RemoteException;
}
