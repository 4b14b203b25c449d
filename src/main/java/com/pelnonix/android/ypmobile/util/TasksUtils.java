/*
 * Base for helpers that run numbered steps: execUI and execBG wrap this object, a code and
 * arguments in a SelfTask for Tasks, and subclasses override runTask to act on the code. MyTask
 * shows and dismisses loading and message dialogs. It uses the support fragment manager of the
 * activity that holds the fragment tagged "tracker". setFragmentManager must be called before any
 * dialog is shown or hidden.
 */
package com.pelnonix.android.ypmobile.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.dialog.LoadingDialog;
import com.pelnonix.android.ypmobile.dialog.MessageDialog;

import java.util.concurrent.Future;

public class TasksUtils implements SelfTask.Callback {

    private FragmentManager mFragmentManager;

    private LoadingDialog m_loadingDialog;


    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Returns null when the set manager has no fragment tagged "tracker", and the dialog steps
     * then do nothing.
     */
    private FragmentManager getActiveFragmentManager() {
        Fragment activeFragment = mFragmentManager.findFragmentByTag("tracker");

        if (activeFragment == null) {
            return null;
        } else {
            return activeFragment.getActivity().getSupportFragmentManager();
        }
    }


    protected void showMessageDialog(String message) {

        MessageDialog dialog = new MessageDialog();
        dialog.setMessage(message);

        Tasks.execUI(new MyTask(0, dialog, "message"));

    }

    protected void showLoadingDialog() {
        // One LoadingDialog instance is reused until a hide clears it, and the isAdded check in
        // runTaskShowDialog keeps a repeated show from adding it twice.
        if (m_loadingDialog == null) {
            m_loadingDialog = new LoadingDialog();
        }
        Tasks.execUI(new MyTask(0, m_loadingDialog, "loading"));
    }

    protected void hideLoadingDialog() {
        // Passes the instance rather than the tag, so the hide skips the "tracker" lookup. A null
        // field matches neither branch, and nothing is dismissed.
        Tasks.execUI(new MyTask(1, m_loadingDialog));
    }

    protected void execUI(int what, Object... args) {
        Tasks.execUI(new SelfTask(this, what, args));
    }

    protected Future<Void> execBG(int what, Object... args) {
        return Tasks.execBG(new SelfTask(this, what, args));
    }

    @Override
    public void runTask(int what, Object... args) {

    }

    /**
     * Code 0 shows args (dialog, tag); code 1 hides args[0], either a tag or a fragment.
     * Exceptions are printed and swallowed.
     */
    private class MyTask extends Task<Void> {
        private final int m_id;
        private final Object[] m_args;

        MyTask(int id, Object... args) {
            m_id = id;
            m_args = args;
        }

        public Void execute() throws Exception {
            try {
                switch (m_id) {
                    case 0: {
                        runTaskShowDialog(m_args);
                        break;
                    }
                    case 1: {
                        runTaskHideDialog(m_args);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void runTaskShowDialog(Object... args) {
            Fragment dialog = (Fragment) args[0];
            String tag = (String) args[1];
            FragmentManager fm = getActiveFragmentManager();
            if (fm == null) {
                return;
            }

            if (dialog.isAdded() == false) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, tag);
                ft.commitAllowingStateLoss();
            }
        }

        private void runTaskHideDialog(Object... args) {
            Object target = args[0];
            Fragment dialog = null;
            if (target instanceof String) {

                FragmentManager fm = getActiveFragmentManager();
                if (fm == null) {
                    // Already destroyed.
                    return;
                }
                dialog = fm.findFragmentByTag((String) target);
            } else if (target instanceof Fragment) {
                dialog = (Fragment) target;
            }
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
                // Clearing the field makes the next showLoadingDialog create a fresh dialog.
                if ("loading".equals(dialog.getTag())) {
                    m_loadingDialog = null;
                }
            }
        }
    }
}
