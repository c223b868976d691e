/*
 * Binds the activity_main layout, whose ConstraintLayout root holds seven required children.
 * inflate builds the views and passes the root to bind. bind checks the children in a fixed order
 * and either keeps five of them with the root or throws a NullPointerException naming the first
 * absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final AppCompatTextView adDiciture;

  @NonNull
  public final ImageButtonView adFreeMain;

  @NonNull
  public final ImageButtonView button;

  @NonNull
  public final ImageButtonView infoMain;

  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adContainer, @NonNull AppCompatTextView adDiciture,
      @NonNull ImageButtonView adFreeMain, @NonNull ScrollView adSpaceLimit,
      @NonNull ConstraintLayout main, @NonNull ImageButtonView button,
      @NonNull ImageButtonView infoMain, @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adDiciture = adDiciture;
    this.adFreeMain = adFreeMain;
    this.button = button;
    this.infoMain = infoMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts; the parent,
    // if given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      id = R.id.adContainer;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adDiciture;
      AppCompatTextView adDiciture = ViewBindings.findChildViewById(rootView, id);
      if (adDiciture == null) {
        break missingId;
      }

      id = R.id.adFreeMain;
      ImageButtonView adFreeMain = ViewBindings.findChildViewById(rootView, id);
      if (adFreeMain == null) {
        break missingId;
      }

      // adSpaceLimit must exist and be a ScrollView. Otherwise bind fails, with a
      // NullPointerException if it is missing or a ClassCastException at this typed assignment if
      // it has another class.
      id = R.id.adSpaceLimit;
      ScrollView adSpaceLimit = ViewBindings.findChildViewById(rootView, id);
      if (adSpaceLimit == null) {
        break missingId;
      }

      // The root cast sits after four lookups, so if adContainer is missing and the root type is
      // also wrong, the NullPointerException for adContainer wins.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.button;
      ImageButtonView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.infoMain;
      ImageButtonView infoMain = ViewBindings.findChildViewById(rootView, id);
      if (infoMain == null) {
        break missingId;
      }

      // Example: if every view but toolbar is present, id ends as R.id.toolbar and the message
      // names toolbar.
      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast repeats the one above on the same object, so it cannot fail by this point.
      return new MainActivityBinding((ConstraintLayout) rootView, adContainer, adDiciture,
          adFreeMain, adSpaceLimit, main, button, infoMain, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
