/*
 * Restarts the app's UI. It kills the first running process named after the package, waits one
 * second, launches MiuiHeadsetActivity in a new task, then stops itself and kills its own process.
 */
package bz.zaa.mibudsm8.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import bz.zaa.mibudsm8.ui.activities.MiuiHeadsetActivity;

import java.util.List;

public class RestartService extends IntentService
{
    public RestartService()
    {
        super("M8RestartService");
    }

    @Override
    public final void onHandleIntent(Intent intent)
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        // Only the first matching process is killed.
        for (int i = 0; i < tasks.size(); i++)
        {
            if (tasks.get(i).processName.equals(getPackageName()))
            {
                Process.killProcess(tasks.get(i).pid);
                break;
            }
        }

        try
        {
            // Gives the killed process time to exit. An interrupt only prints a trace, and the
            // restart continues.
            Thread.sleep(1000);
        }
        
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        getPackageName();

        Intent mStartActivity = new Intent(this, MiuiHeadsetActivity.class);

        // Needed because the activity is started from a service context, not from an activity.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);

        stopSelf();

        // Ends this process as well once the activity start has been requested.
        Process.killProcess(Process.myPid());
    }
    
}
