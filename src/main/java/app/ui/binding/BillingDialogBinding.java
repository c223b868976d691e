/*
 * Binds the dialog_billing_disconnected layout. inflate turns it into views and hands the root to
 * bind. bind finds the freeVersion and reinstallApp buttons and wraps them with the LinearLayout
 * root, or throws naming the first button it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;

public final class BillingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextButton freeVersion;

  @NonNull
  public final SimpleTextButton reinstallApp;

  private BillingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextButton freeVersion, @NonNull SimpleTextButton reinstallApp) {
    this.rootView = rootView;
    this.freeVersion = freeVersion;
    this.reinstallApp = reinstallApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root, which bind needs, rather than
    // the parent; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_billing_disconnected, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillingDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    // A failed lookup breaks to the throw with id still naming that view. If both buttons are
    // absent, only freeVersion is reported, since it is checked first.
    missingId: {
      id = R.id.freeVersion;
      SimpleTextButton freeVersion = ViewBindings.findChildViewById(rootView, id);
      if (freeVersion == null) {
        break missingId;
      }

      id = R.id.reinstallApp;
      SimpleTextButton reinstallApp = ViewBindings.findChildViewById(rootView, id);
      if (reinstallApp == null) {
        break missingId;
      }

      return new BillingDialogBinding((LinearLayout) rootView, freeVersion, reinstallApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
