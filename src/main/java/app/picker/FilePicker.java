package app.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;

import java.lang.ref.WeakReference;

import app.image.fetch.ImageFetcher;
import app.image.load.ImageLoader;
import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The main activity's file picker. A click sets {@link #request} (what to do with the picked
 * file) and starts {@link #launcher} with a GET_CONTENT intent; the picked file is then read off
 * the main thread by the request.
 */
public final class FilePicker {
    public final WeakReference<MiuiHeadsetActivity> activityRef;
    /** The ImageFetcher of the current pick. */
    public Object request;
    /** Lazily made ImageLoader that reads picked files. */
    public final Lazy<ImageLoader> loaderLazy;
    /** ActivityResultLauncher of the picker intent. */
    public final ActivityResultLauncher<Intent> launcher;

    public FilePicker(WeakReference<MiuiHeadsetActivity> activityRef) {
        this.activityRef = activityRef;
        MiuiHeadsetActivity activity = activityRef.get();
        this.loaderLazy = LazyKt.lazy(() -> new ImageLoader(activity));
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
    }

    private void onResult(ActivityResult result) {
        MiuiHeadsetActivity activity = activityRef.get();
        Intent data = result.getData();
        if (activity == null || result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null
                || !(request instanceof ImageFetcher)) {
            return;
        }
        Uri uri = data.getData();
        ImageFetcher fetcher = (ImageFetcher) request;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> fetcher.fetch(uri, continuation));
    }
}
