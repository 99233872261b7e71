package app.events;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.yc_2;

/**
 * Binder-facing callback, so each event delivery can throw RemoteException.
 */
public interface EventCallback extends IInterface {

  void onEvent(yc_2 event) throws RemoteException;
}
