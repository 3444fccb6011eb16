package no.talrebex.bysykkel.binding.callback;

import android.view.View;

/**
 * Click listener the data binding compiler generates for an android:onClick expression: it forwards
 * the click with the expression's source id to the binding that owns it.
 */
public final class ClickCallbackImpl implements View.OnClickListener {
  final ClickCallback mListener;
  final int mSourceId;

  public ClickCallbackImpl(ClickCallback listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener.onClick(mSourceId, callbackArg_0);
  }

  public interface ClickCallback {
    void onClick(int sourceId, View callbackArg_0);
  }
}
