/*
 * Runs a Task's execute off the main thread through AsyncTask, then runs its callback on the main
 * thread once execute returns. Task carries a Bundle that both steps can read.
 */
package jp.obtator.lib.util;

import android.os.AsyncTask;
import android.os.Bundle;

public class Background extends AsyncTask<Void, Void, Void>{

    private Task task;

    public static void execute(Task task){
        // Each call makes a new AsyncTask, since one AsyncTask instance can be executed only once.
        new Background(task).execute();
    }

    public Background(Task task) {
        this.task = task;
    }

    @Override
    protected Void doInBackground(Void... params) {
        task.execute();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        task.callback();
    }

    public static abstract class Task{

        private Bundle data;

        public Task() {
            data = new Bundle();
        }

        public Task(Bundle data) {
            this.data = data;
        }

        public Bundle getTaskData(){
            return data;
        }

        public abstract void execute();

        public void callback(){

        }

    }
}
