/*
 * Base Binder that acts as its own interface. On each incoming user transaction it checks the
 * interface token before handing the call to onCustomTransact, which subclasses override.
 */
package dont.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

  protected BinderStub(String interfaceName) {
    attachInterface(this, interfaceName);
  }

  /**
   * By default no code is handled, and false is returned.
   */
  protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
    return false;
  }

  @Override public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean handled;
    // Codes above the last user transaction are left to Binder's default handling.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      // enforceInterface throws a SecurityException when the caller wrote a different descriptor,
      // so mismatched calls never reach onCustomTransact.
      data.enforceInterface(getInterfaceDescriptor());
      handled = false;
    }
    if (handled) {
      return true;
    }
    // Also reached for system codes that Binder's default handling did not accept.
    return onCustomTransact(code, data, reply, flags);
  }
}
