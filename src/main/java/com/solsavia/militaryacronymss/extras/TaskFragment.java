package com.solsavia.militaryacronymss.extras;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Retained headless fragment that runs one background task at a time for its TaskListener and
 * keeps the result and data across configuration changes. A result of 2 means success.
 */
public class TaskFragment extends Fragment {
    private static final String ARG_TAG = "tag";
    private static final int RESULT_SUCCESS = 2;
    private static final int RESULT_NONE = -1;

    public interface TaskListener {
        void onPreExecute(String tag);

        int doInBackground(String tag);

        void onProgressUpdate(String tag, Object data);

        void onCancel(String tag, int result);

        void onPostExecute(String tag, int result);
    }

    private TaskListener listener;
    private HashMap<Integer, Object> data = new HashMap<>();
    private boolean running;
    private int result = RESULT_NONE;
    private boolean calledPostExecute;

    public static TaskFragment newInstance(String tag) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Starts the task unless one is already running. The previous result stays until this one ends.
     */
    public void doTask() {
        if (!running) {
            running = true;
            new Task(getArguments().getString(ARG_TAG), listener).execute();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSuccessful() {
        return result == RESULT_SUCCESS;
    }

    public HashMap<Integer, Object> getData() {
        return data;
    }

    public void setData(HashMap<Integer, Object> data) {
        this.data = data;
    }

    /**
     * Forgets the last result.
     */
    public void resetTask() {
        result = RESULT_NONE;
    }

    public void resetData() {
        data = new HashMap<>();
    }

    public boolean hasCalledPostExecute() {
        return calledPostExecute;
    }

    public void setHasCalledPostExecute(boolean calledPostExecute) {
        this.calledPostExecute = calledPostExecute;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * The work runs for the listener that started it; the main thread callbacks go to the listener
     * set at that time, if any.
     */
    private class Task extends AsyncTask<Void, Void, Integer> {
        private final String tag;
        private final TaskListener worker;

        Task(String tag, TaskListener worker) {
            this.tag = tag;
            this.worker = worker;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPreExecute(tag);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return worker.doInBackground(tag);
        }

        @Override
        protected void onPostExecute(Integer taskResult) {
            result = taskResult;
            running = false;

            if (listener != null) {
                calledPostExecute = true;
                listener.onPostExecute(tag, taskResult);
            } else {
                // Applied by the listener's onStart instead
                calledPostExecute = false;
            }
        }

        @Override
        protected void onCancelled(Integer taskResult) {
            running = false;

            if (listener != null) {
                listener.onCancel(tag, taskResult);
            }
        }
    }
}
