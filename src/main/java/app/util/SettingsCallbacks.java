package app.util;

import android.text.Editable;

import bz.zaa.mibudsm8.ui.activities.SettingsActivity;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import provider.ValueProvider;
import toggle.ToggleListener;
import app.image.pipeline.ItemCallback;
import app.util2.AppUtils;

/**
 * One class serves several callback interfaces. The type value only affects onToggle; the
 * engine also reads it when it sends a command.
 */
public final class SettingsCallbacks implements ValueProvider, ToggleListener, ItemCallback,
        ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter {
   public final int type;


   public SettingsCallbacks(int type) {
      super();
      this.type = type;
   }

   @Override
   public final Object getValue() {
      // Returns null for every type.
      return null;
   }

   @Override
   public final CornerSize apply(CornerSize cornerSize) {
      return cornerSize instanceof AbsoluteCornerSize ? ClampedCornerSize.createFromCornerSize((AbsoluteCornerSize) cornerSize) : cornerSize;
   }

   @Override
   public final void onToggle(boolean enabled) {
      switch(this.type) {
      // Only type 3 writes the alternative-server preference. Every other type, including types
      // used for other interfaces, writes the earbuds-animation preference.
      case 3: {
         int marker = SettingsActivity.DEFAULT_VALUE;
         AppUtils.putBooleanPref("key_alternative_server", enabled);
         return;
      }
      default: {
         int marker = SettingsActivity.DEFAULT_VALUE;
         AppUtils.putBooleanPref("key_show_earbuds_animation", enabled);
         return;
      }
      }
   }

   @Override
   public final int countLength(Editable editable) {
      return editable != null ? editable.length() : 0;
   }
}
