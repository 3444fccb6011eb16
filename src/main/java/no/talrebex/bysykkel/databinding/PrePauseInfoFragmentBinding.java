/*
 * Gives typed access to the pre-pause info screen: a pause-trip button and three text views inside
 * a ConstraintLayout. inflate() creates pre_pause_info_fragment and passes its root to bind().
 * bind() resolves the four ids in order and throws NullPointerException for the first one it
 * cannot find.
 */
package no.talrebex.bysykkel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.trondheim.R;

public final class PrePauseInfoFragmentBinding {
  private final ConstraintLayout rootView;

  public final Button pauseTripButton;

  public final TextView prePauseIntro;

  public final TextView prePauseStillResponsibleBullet;

  public final TextView prePauseTimeLimitBullet;

  private PrePauseInfoFragmentBinding(ConstraintLayout rootView,
      Button pauseTripButton, TextView prePauseIntro,
      TextView prePauseStillResponsibleBullet,
      TextView prePauseTimeLimitBullet) {
    this.rootView = rootView;
    this.pauseTripButton = pauseTripButton;
    this.prePauseIntro = prePauseIntro;
    this.prePauseStillResponsibleBullet = prePauseStillResponsibleBullet;
    this.prePauseTimeLimitBullet = prePauseTimeLimitBullet;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PrePauseInfoFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView() below, so the value returned is always the inflated root. A
    // null parent with attachToParent true makes addView() throw NullPointerException.
    View root = inflater.inflate(R.layout.pre_pause_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrePauseInfoFragmentBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out with id still naming that view, so the constructor runs only when
    // all four views exist.
    missingId: {
      id = R.id.pause_trip_btn;
      Button pauseTripButton = rootView.findViewById(id);
      if (pauseTripButton == null) {
        break missingId;
      }

      id = R.id.pre_pause_intro;
      TextView prePauseIntro = rootView.findViewById(id);
      if (prePauseIntro == null) {
        break missingId;
      }

      id = R.id.pre_pause_still_responsible_bullet;
      TextView prePauseStillResponsibleBullet = rootView.findViewById(id);
      if (prePauseStillResponsibleBullet == null) {
        break missingId;
      }

      id = R.id.pre_pause_time_limit_bullet;
      TextView prePauseTimeLimitBullet = rootView.findViewById(id);
      if (prePauseTimeLimitBullet == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new PrePauseInfoFragmentBinding((ConstraintLayout) rootView, pauseTripButton,
          prePauseIntro, prePauseStillResponsibleBullet, prePauseTimeLimitBullet);
    }
    // For example, if pause_trip_btn is absent, none of the later lookups run and the message
    // names that id, whatever else is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
