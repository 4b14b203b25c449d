/*
 * Base view model that publishes a loading flag and dialog messages as LiveData for observers, and
 * starts background work by handing itself, a task id and arguments to a SelfTask run through
 * Tasks.execBG.
 */
package com.pelnonix.android.ypmobile.search;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;

import java.util.concurrent.Future;

public class BaseViewModel extends AndroidViewModel implements SelfTask.Callback {

    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private final MutableLiveData<ViewModelMessage> showDialog = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
    }

    public void setIsLoading(boolean show) {
        // postValue lets background threads set the flag, and the value reaches observers on the
        // main thread, where quick successive posts may collapse into the last one.
        isLoading.postValue(show);
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<ViewModelMessage> getShowDialog() {
        return showDialog;
    }

    public void showDialog(String title, String message) {
        showDialog.postValue(new ViewModelMessage(title, message));
    }

    /**
     * The returned Future lets callers wait for or cancel the work, and the task id lets one
     * runTask override tell tasks apart.
     */
    protected Future<Void> execBG(int taskId, Object... args) {
        return Tasks.execBG(new SelfTask(this, taskId, args));
    }

    // Subclasses override this to do the work started through execBG.
    @Override
    public void runTask(int taskId, Object... args) {

    }
}
