/*
 * Runs the server side of organizing a business's favorite categories. It fetches the category
 * list, saves the business's chosen categories (or deletes the business from MyBook when none are
 * chosen), and checks sign-in before launching an activity. Public methods queue work with execBG
 * using the integer ids below, runTask routes each id to its handler, and the handlers post UI
 * steps back with execUI. The fetched list goes to the MyBook session, while the spinner, launch
 * and finish steps go to the two callback interfaces.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookOrganizeGetTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.TasksUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Business logic for organizing favorites.
 */
public class FavoriteOrganizeTasks extends TasksUtils {

    /**
     * Ids routed by runTask; each must be distinct, and an id with no matching case is ignored.
     */
    private static final int TASK_CATEGORIES_REQUEST = 0;
    private static final int TASK_CATEGORIES_UPDATE = 1;
    private static final int TASK_SEND_CATEGORIES = 2;
    private static final int TASK_SHOW_SPINNER = 3;
    private static final int TASK_SIGN_IN_BEFORE_LAUNCH = 4;
    private static final int TASK_LAUNCH_ACTIVITY = 5;
    private static final int TASK_FINISH = 6;

    /**
     * Context for the server tasks, broadcasts and analytics.
     */
    private final Context mContext;
    private OnShowProgressListener mShowProgressListener;
    private ActivityInterface activityInterface;

    public FavoriteOrganizeTasks(Context context, OnShowProgressListener showProgressListener, ActivityInterface anActivityInterface) {
        mContext = context;
        mShowProgressListener = showProgressListener;
        activityInterface = anActivityInterface;
    }

    /**
     * Passes each queued id's arguments on unchanged to the matching handler.
     */
    @Override
    public void runTask(int what, Object... args) {
        switch (what) {
            case TASK_CATEGORIES_REQUEST:
                runTaskCategoriesRequest(args);
                break;

            case TASK_CATEGORIES_UPDATE:
                runTaskCategoriesUpdate(args);
                break;

            case TASK_SEND_CATEGORIES:
                runTaskSendCategories(args);
                break;

            case TASK_SHOW_SPINNER:
                runTaskShowSpinner(args);
                break;

            case TASK_SIGN_IN_BEFORE_LAUNCH:
                runTaskSignInBeforeLaunch(args);
                break;

            case TASK_LAUNCH_ACTIVITY:
                runTaskLaunchActivity(args);
                break;

            case TASK_FINISH:
                runTaskFinish(args);
                break;
        }
    }

    /**
     * Implemented by the caller to start activities and to close with a toast and a result.
     */
    public interface ActivityInterface {
        void startMyBookActivity(Intent intent, int requestCode);
        void toastAndFinish(CharSequence toastMessage, Intent data, int resultCode);
    }
    /**
     * Switched on at the start and off at the end of each fetch and send.
     */
    public interface OnShowProgressListener {
        void showProgressBar(boolean showBar);
    }

    /**
     * Takes no arguments; the result lands in the MyBook session through setOrganize.
     */
    public void requestCategories() {
        execBG(TASK_CATEGORIES_REQUEST);
    }

    /**
     * Expects exactly (FavoriteCategory[] categories, Business business, Integer index), in that
     * order, as runTaskSendCategories casts them.
     */
    public void sendCategories(Object... args) {
        execBG(TASK_SEND_CATEGORIES, args);
    }

    /**
     * Expects (Intent, optional Integer request code), which are passed unchanged to the launch
     * step.
     */
    public void signInBeforeLaunch(Object... args) {
        execBG(TASK_SIGN_IN_BEFORE_LAUNCH, args);
    }

    // Run on UI thread

    private void runTaskShowSpinner(Object... args) {
        boolean visible = (Boolean) args[0];
        mShowProgressListener.showProgressBar(visible);
    }

    // Run on background thread

    private void runTaskCategoriesRequest(Object... args) {
        // Stays null if the fetch or parse throws, and the finally block then stores that null in
        // the session.
        FavoriteCategory[] categories = null;
        try {
            execUI(TASK_SHOW_SPINNER, Boolean.TRUE);

            MyBookOrganizeGetTask task = new MyBookOrganizeGetTask(mContext);
            categories = FavoriteCategory.parseArray(task.execute().getJSONArray("collections"));
            List<FavoriteCategory> arrayList = new ArrayList<>();
            // Example: parsed codes [food, coupons, pets] are stored as [food, pets].
            for (FavoriteCategory category : categories){
                // Leave out the coupons category
                if (!"coupons".equals(category.code)){
                    arrayList.add(category);
                }
            }
            categories = new FavoriteCategory[arrayList.size()];
            arrayList.toArray(categories);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Stored in finally so the session is updated on failure too, and the spinner is
            // hidden either way.
            Data.myBookSession().setOrganize(categories);
            execUI(TASK_SHOW_SPINNER, Boolean.FALSE);
        }
    }

    /**
     * No-op; nothing in this class queues this id.
     */
    private void runTaskCategoriesUpdate(Object... args) {
        // Nothing to do in this case
    }

    private void runTaskSendCategories(Object... args) {
        try {
            execUI(TASK_SHOW_SPINNER, Boolean.TRUE);

            FavoriteCategory[] categories = (FavoriteCategory[]) args[0];
            // The server receives only the category codes, in the selection's order.
            String[] ids = new String[categories.length];
            for (int i = 0; i < ids.length; i++){
                ids[i] = categories[i].code;
            }
            Business business = (Business) args[1];
            int index = (Integer) args[2];
            MyBookBusinessesAddTask task;
            MyBookBusinessesDeleteTask deleteTask;

            // A non-empty list adds the business to those collections; an empty one deletes the
            // business from MyBook by its ypId.
            if (categories != null && categories.length > 0) {
                task = new MyBookBusinessesAddTask(mContext);
                task.setBusiness(business);
                task.setCollections(ids);
                task.execute();
                // -1 is Activity.RESULT_OK. The finish step is posted right after the server call
                // returns, ahead of the cache, business.collections and broadcast updates below.
                // If the call throws, none of these run and the caller is never finished.
                execUI(TASK_FINISH, -1, categories, business, index);
                // Cache the business id.
                Data.mipSession().setMyBookBusinessAdded(business.impression.ypId);

                business.collections = categories;
                YPBroadcast.myBookBusinessAdded(mContext, business, index);

            } else {
                deleteTask = new MyBookBusinessesDeleteTask(mContext);
                deleteTask.setYpid(business.impression.ypId);
                deleteTask.execute();
                execUI(TASK_FINISH, -1, categories, business, index);
                // Cache the business id.
                Data.mipSession().setMyBookBusinessDeleted(business.impression.ypId);

                business.collections = categories;
                YPBroadcast.myBookBusinessRemoved(mContext, business, index);

                // The removal is logged with an empty page name.
                logMyBookRemove(business, "");
            }

            YPBroadcast.myBookChanged(mContext);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            execUI(TASK_SHOW_SPINNER, Boolean.FALSE);
        }
    }

    private void runTaskSignInBeforeLaunch(Object... args) {
        try {
            User user = Data.appSession().getUser();
            // A missing or signed-out user is replaced by the user that JoinLandingActivityTask
            // returns. The launch is posted only if that user is signed in; otherwise the request
            // ends without any callback.
            if (user == null || !user.isSignedInToYP()) {
                user = new JoinLandingActivityTask(mContext).execute();
            }
            if (user != null && user.isSignedInToYP()) {
                execUI(TASK_LAUNCH_ACTIVITY, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskLaunchActivity(Object... args) {
        Intent intent = (Intent) args[0];
        // Without a second argument the code stays -1, so the caller starts the activity without a
        // result.
        int requestCode = -1;
        if (args.length > 1) {
            requestCode = (Integer) args[1];
        }
        if (activityInterface!=null){
            activityInterface.startMyBookActivity(intent, requestCode);
        }
    }

    private void runTaskFinish(Object... args) {
        int resultCode = (Integer) args[0];
        FavoriteCategory[] categories = (FavoriteCategory[]) args[1];
        Business business = (Business) args[2];
        int index = (Integer) args[3];

        CharSequence toastMessage;
        // A non-empty list means the business was added, which gives the categories-added toast;
        // otherwise the business-removed toast is used.
        boolean categoriesChanged = categories != null && categories.length > 0;
        if (categoriesChanged) {
            // Show a message confirming the categories
            toastMessage = UIUtil.formatCategoriesAdded(categories);
        } else {
            toastMessage = UIUtil.formatMybookRemoved(business);
        }

        YPBroadcast.myBookBusinessOrganized(mContext, business, index, categories);

        Intent data = new Intent();
        data.putExtra("business", business);
        data.putExtra("categories", categories);
        // True when the business is not yet marked as in MyBook.
        data.putExtra("invokedByAdd2MyBook", !business.inMyBook);
        if (activityInterface!=null){
            activityInterface.toastAndFinish(toastMessage, data, resultCode);
        }
    }

    /**
     * Remove event with a fixed link code and event name, plus the business and its category code.
     */
    private void logMyBookRemove(Business business, String pageName) {
        String linkType = "1774";

        Bundle admsParams = new Bundle();
        admsParams.putString("prop6", linkType);
        admsParams.putString("eVar6", linkType);
        admsParams.putString("prop8", pageName);
        admsParams.putString("eVar8", pageName);
        admsParams.putString("prop65", LogUtil.getCategoryCode(business));
        admsParams.putString("events", "event57");

        Log.admsClick(mContext, admsParams);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", linkType);
        ypcstParams.putParcelable("business", business);

        Log.ypcstClick(mContext, ypcstParams);
    }

}
