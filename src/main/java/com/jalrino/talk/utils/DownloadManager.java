/*
 * Tracks downloads by id so that each id has at most one live task at a time. getOrCreateTask
 * registers a new task under the manager lock and hands it to the callback only when it was just
 * created. Each task pushes progress and its single final outcome to weakly held listeners.
 * Finishing removes the task from the map, so a later getOrCreateTask with the same id starts a
 * fresh task. Listeners run outside every lock, on whatever thread called setProgress or finished
 * the task.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DownloadManager {
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public synchronized DownloadTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * The callback fires only for a task this call created, and it runs after the manager lock is
     * released. A caller that finds an existing task gets it back with no callback.
     */
    public DownloadTask getOrCreateTask(String taskId, TaskCallback callback) {
        DownloadTask task;
        synchronized (this) {
            task = tasks.get(taskId);
            if (task != null) {
                return task;
            }
            task = new DownloadTask(taskId);
            tasks.put(taskId, task);
        }
        callback.onCreated(task);
        return task;
    }

    public interface TaskCallback {
        void onCreated(DownloadTask task);
    }

    public interface TaskListener {
        void onUpdated(DownloadTask task);
    }

    public final class DownloadTask {
        private final String key;
        /**
         * Weak references let a listener that nothing else holds be collected. Cleared entries are
         * pruned in removeListener and notifyListeners.
         */
        private final List<WeakReference<TaskListener>> listeners = new ArrayList<>();
        /**
         * -1 means nothing has been reported yet, so a first value of 0 is accepted.
         */
        private volatile int progress = -1;
        private volatile String message = "";
        private volatile File file;
        private volatile boolean finished;

        private DownloadTask(String key) {
            this.key = key;
        }

        /**
         * Removing the listener first keeps it from being registered twice. The immediate
         * onUpdated call outside the lock gives it the current state, which may already be
         * finished.
         */
        public void addListener(TaskListener listener) {
            synchronized (this) {
                removeListener(listener);
                listeners.add(new WeakReference<>(listener));
            }
            listener.onUpdated(this);
        }

        public synchronized void removeListener(TaskListener listener) {
            Iterator<WeakReference<TaskListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                TaskListener current = iterator.next().get();
                // Cleared references are dropped here as well.
                if (current == null || current == listener) {
                    iterator.remove();
                }
            }
        }

        public void setProgress(int value) {
            synchronized (this) {
                // Progress only rises and is frozen once the task finishes. For example, after 10
                // a call with 10 or 5 is ignored and sends no notification.
                if (finished || value <= progress) {
                    return;
                }
                progress = value;
            }
            notifyListeners();
        }

        public void finishWithFile(File file) {
            finish(file, "");
        }

        public void finishWithMessage(String message) {
            finish(null, message);
        }

        public int getProgress() {
            return progress;
        }

        public boolean isFinished() {
            return finished;
        }

        public File getFile() {
            return file;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The first finish wins and later calls are ignored. The task lock is released before the
         * manager lock is taken, so the two are never held together.
         */
        private void finish(File file, String message) {
            synchronized (this) {
                if (finished) {
                    return;
                }
                this.file = file;
                this.message = message;
                finished = true;
            }
            synchronized (DownloadManager.this) {
                // The identity check leaves any other task registered under the same key in place.
                if (tasks.get(key) == this) {
                    tasks.remove(key);
                }
            }
            notifyListeners();
        }

        /**
         * Listeners are copied under the lock and called outside it. A listener can therefore add
         * or remove listeners during onUpdated without changing the list being iterated.
         */
        private void notifyListeners() {
            List<TaskListener> targets = new ArrayList<>();
            synchronized (this) {
                Iterator<WeakReference<TaskListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    TaskListener listener = iterator.next().get();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        targets.add(listener);
                    }
                }
            }
            for (TaskListener listener : targets) {
                listener.onUpdated(this);
            }
        }
    }
}
