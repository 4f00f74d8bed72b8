package headset.anc;

import android.content.Context;
import android.view.View;

import app.channel.ChannelListener;
import app.channel.GroupState;
import app.channel.IngestionListener;
import app.channel.LogChannel;
import app.dispatch2.ErrorLogger;
import app.factory.LogFactory;
import app.headset.HeadsetBinder;
import app.headset3.HeadsetFragment;
import app.http.BaseClient;
import app.http.CommandProcessor;
import app.http.DatabaseClient;
import app.http.OnlineVersionRequest;
import app.ingestion.IngestionSender;
import app.protocol.CommandCodec;
import app.protocol.CrashHandler;
import app.protocol.SuspendCallback;
import app.protocol.TelemetryCore;
import app.runtime.StartupTasks;
import app.serialize.LogSerializer;
import app.storage.ContextHolder;
import app.storage.DeviceUtils;
import app.support.DeviceSettings;
import app.support.LogDatabase;
import app.util2.HeadsetFeatures;

import bz.zaa.mibudsm8.R;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import bz.zaa.mibudsm8.views.MiuiHeadsetAncAdjustView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

/**
 * The id picks the behaviour. Id 0 treats target as an AncController and applies the auto ANC
 * switch state. Any other id treats target as a TelemetryCore and starts App Center. The target's
 * type must match the id, or the cast fails.
 */
public final class HeadsetStateTask implements Runnable {
    public final int id;

    public final Object target;

    public final boolean flag;

    public HeadsetStateTask(Object target, boolean flag, int id) {
        this.id = id;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.id;
        Object target = this.target;
        boolean flag = this.flag;
        switch (id) {
            case 0:
                // A true flag means auto ANC is on. The ANC button is then disabled and the state
                // is 1; otherwise the button is enabled and the state is 0.
                AncController ancController = (AncController) target;
                ((View) ancController.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).setEnabled(!flag);
                int state = flag ? 1 : 0;
                MiuiHeadsetAncAdjustView miuiHeadsetAncAdjustView = ancController.ancAdjustView;
                if (miuiHeadsetAncAdjustView != null) {
                    miuiHeadsetAncAdjustView.setEnableColor(state != 0);
                }
                MiuiHeadsetActivity miuiHeadsetActivity = (MiuiHeadsetActivity) ((HeadsetFragment) ancController.deviceInfoRef.get()).getActivity();
                if (miuiHeadsetActivity != null) {
                    miuiHeadsetActivity.lastAdapterState = state;
                    if (ancController.autoAncStore != null && ancController.deviceInfoRef != null && ancController.deviceInfoRef.get() != null) {
                        ancController.autoAncStore.putValue(state, "autoanc", miuiHeadsetActivity);
                    }
                }
                try {
                    if (HeadsetFeatures.isListedCode(ancController.productId)) {
                        HeadsetBinder binder = (HeadsetBinder) ancController.deviceManagerRef.get();
                        // Only listed products get the command: state 1 sends "F2|37|01" and state
                        // 0 sends "F2|37|00".
                        String command = "F2|37|".concat(state != 0 ? "01" : "00");
                        binder.handleCommand(132, ancController.device, command);
                    }
                } catch (Exception e) {
                    // A failed send is logged and swallowed, so the button is still invalidated
                    // below.
                    ErrorLogger.logError("error ", e, "M8MiHeadsetAncEros");
                }
                ((View) ancController.rootViewRef.get()).findViewById(R.id.btn_3anc_anc).invalidate();
                return;
            default:
                TelemetryCore core = (TelemetryCore) target;
                boolean useConfiguredStorageSize = this.flag;
                Context context = core.context;
                if (context != null) {
                    try {
                        DeviceUtils.filesDir = context.getFilesDir().getAbsolutePath();
                    } catch (Exception e) {
                        DeviceSettings.error("AppCenter", "Exception thrown when accessing the application filesystem", e);
                    }
                }
                if (context != null && context.getApplicationInfo() != null) {
                    // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE.
                    DeviceUtils.debuggable = (context.getApplicationInfo().flags & 2) > 0;
                }
                Context holderContext = core.context;
                // The first context stored stays; later starts leave it in place.
                synchronized (ContextHolder.class) {
                    if (ContextHolder.context == null) {
                        ContextHolder.context = holderContext;
                    }
                }
                DeviceUtils.initialize(core.context);
                StartupTasks.run();
                boolean enabled = DeviceUtils.preferences.getBoolean("enabled", true);
                Context databaseContext = core.context;
                Class[] processorTypes = CommandProcessor.types;
                Object requestLock = OnlineVersionRequest.lock;
                BaseClient baseClient = new BaseClient();
                LogDatabase logDatabase = LogDatabase.getInstance(databaseContext);
                DatabaseClient databaseClient = new DatabaseClient(baseClient, logDatabase);
                OnlineVersionRequest onlineVersionRequest = new OnlineVersionRequest(databaseClient);
                LogSerializer serializer = core.serializer = new LogSerializer();
                LogFactory startServiceFactory = new LogFactory(4);
                serializer.factories.put("startService", startServiceFactory);
                LogChannel logChannel = new LogChannel(core.context, core.appSecret, core.serializer, onlineVersionRequest, core.handler);
                core.channel = logChannel;
                if (useConfiguredStorageSize) {
                    logChannel.setMaxStorageSize(core.maxStorageSize);
                } else {
                    // 10485760 bytes is 10 MiB, used when the configured size is not requested.
                    logChannel.setMaxStorageSize(10485760L);
                }
                LogChannel channel = core.channel;
                // The channel changes, and listeners are told, only when the stored flag differs
                // from the channel's. Enabling bumps stateVersion, reopens every sender and
                // rechecks pending logs for each group. Disabling suspends the channel.
                if (channel.enabled != enabled) {
                    if (enabled) {
                        channel.enabled = true;
                        channel.paused = false;
                        channel.stateVersion++;
                        for (IngestionSender sender : (HashSet<IngestionSender>) channel.senders) {
                            sender.client.reopen();
                        }
                        for (GroupState groupState : (Collection<GroupState>) channel.groupStates.values()) {
                            channel.checkPendingLogs(groupState);
                        }
                    } else {
                        channel.enabled = false;
                        channel.suspend(true, new SuspendCallback());
                    }
                    Iterator it = channel.listeners.iterator();
                    while (it.hasNext()) {
                        ((ChannelListener) it.next()).onEnabledChanged(enabled);
                    }
                }
                core.channel.addGroup("group_core", 50, 3000L, 3, null, null);
                LogChannel listenerChannel = core.channel;
                LogSerializer listenerSerializer = core.serializer;
                UUID installId = CommandCodec.getInstallId();
                core.channel.listeners.add(new IngestionListener(listenerChannel, listenerSerializer, onlineVersionRequest, installId));
                // With App Center disabled, the log database is closed right after setup.
                if (!enabled) {
                    LogDatabase.getInstance(core.context).close();
                }
                CrashHandler crashHandler = new CrashHandler(core.handler, core.channel);
                // The crash handler is installed only when enabled, and the previous default
                // handler is kept in previousHandler.
                if (enabled) {
                    crashHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                }
                DeviceSettings.info("AppCenter", "App Center initialized.");
                return;
        }
    }
}
