/*
 * Posts a Task to a Handler on the main looper, so its execute runs later on the UI thread even
 * when called from a background thread.
 */
package jp.obtator.lib.util;

import android.os.Handler;
import android.os.Looper;

public class Foreground {

    private Task task;

    public static void execute(Task task){
        new Foreground(task).execute();
    }

    public Foreground(Task task) {
        this.task = task;
    }

    private void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    public interface Task{
        void execute();
    }
}
