// Stand-in for Google Play services tasks: com.google.android.gms.tasks.Task.
// A task here is already complete when it is handed out; its listeners run on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        // The real task throws RuntimeExecutionException wrapping the failure; this stub throws
        // IllegalStateException instead.
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Like the real one, the listener is dropped when the activity is gone by then. */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                // The real activity-scoped listener is removed at onStop; here it is dropped only
                // once the activity is destroyed.
                if (!activity.isDestroyed()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    // This has the same onStop difference as the complete listener above.
                    if (!activity.isDestroyed()) {
                        listener.onSuccess(mResult);
                    }
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        if (!isSuccessful()) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        listener.onFailure(mException);
                    }
                }
            });
        }
        return this;
    }
}
