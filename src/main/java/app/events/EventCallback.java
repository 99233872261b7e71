/*
 * Binder interface that delivers each zzaw event to onEvent, which may throw RemoteException.
 */
package app.events;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzaw;

public interface EventCallback extends IInterface {

  void onEvent(zzaw event) throws RemoteException;
}
