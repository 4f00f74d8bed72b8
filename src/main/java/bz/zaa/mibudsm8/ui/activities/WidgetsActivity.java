/*
 * Lists every widget instance placed from this app's own widget providers. onCreate asks
 * AppWidgetManager for all installed providers, keeps those whose package matches this app, and
 * adds one WidgetItem per placed widget id to widgetItems. The adapter is handed widgetItems
 * before the list is filled, so a range notification over the final size is sent at the end to
 * make it rebind.
 */
package bz.zaa.mibudsm8.ui.activities;

import app.headset.ui2.BaseActivity;
import app.headset.ui2.ClickDispatcher;
import support.WidgetClickListener;

import widgets.WidgetsAdapter;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

import model.WidgetItem;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import bz.zaa.lib.view.EmptyViewRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class WidgetsActivity
extends BaseActivity {
    public static final int DEFAULT_INT = 0;
    public final ArrayList<WidgetItem> widgetItems = new ArrayList<>();
    public WidgetsAdapter widgetsAdapter;

    @Override
    public final int getLayoutId() {
        return 2131558432;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Toolbar toolbar = (Toolbar)this.findViewById(2131362637);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ClickDispatcher(1, this));
            toolbar.setTitle(2131952016);
        }
        ArrayList<WidgetItem> items = this.widgetItems;
        this.widgetsAdapter = new WidgetsAdapter(this, items);
        TextView emptyView = (TextView)this.findViewById(2131362058);
        EmptyViewRecyclerView recyclerView = (EmptyViewRecyclerView)this.findViewById(2131362492);
        // If the recycler view is absent from the layout, the adapter is still built and filled
        // but is attached to nothing.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setEmptyView(emptyView);
            WidgetsAdapter adapter = this.widgetsAdapter;
            // widgetsAdapter was assigned just above, so this check and the two later ones do not
            // throw in this method.
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("widgetsAdapter");
                throw null;
            }
            recyclerView.setAdapter(adapter);
        }
        WidgetsAdapter adapter = this.widgetsAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("widgetsAdapter");
            throw null;
        }
        adapter.clickListener = new WidgetClickListener(2, this);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Iterator<AppWidgetProviderInfo> iterator = appWidgetManager.getInstalledProviders().iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            AppWidgetProviderInfo info = iterator.next();
            // Providers from other packages are skipped. A matching provider with no placed
            // widgets returns an empty id array and adds nothing.
            if (!Intrinsics.areEqual(info.provider.getPackageName(), this.getPackageName())) continue;
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(info.provider);
            Objects.requireNonNull(appWidgetIds);
            int length = appWidgetIds.length;
            for (int i = DEFAULT_INT; i < length; ++i) {
                int appWidgetId = appWidgetIds[i];
                // For example, two placed widgets of one provider give two items that share the
                // same provider info.
                items.add(new WidgetItem(Integer.valueOf(appWidgetId), info));
            }
        }
        WidgetsAdapter itemsAdapter = this.widgetsAdapter;
        if (itemsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("widgetsAdapter");
            throw null;
        }
        // A start of 0 and a count equal to the list size cover every item added above. With no
        // widgets the count is 0.
        itemsAdapter.notifyItemRangeChanged(DEFAULT_INT, items.size());
    }
}
