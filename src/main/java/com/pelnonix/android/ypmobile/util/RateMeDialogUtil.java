/*
 * Decides whether the app should prompt the user to rate it, from the user's recorded actions in
 * Data.ypUserAction(). The user must not have rated the app or refused to rate it, and the last
 * "rate later" choice must be over a week old. After that, any one of four trigger rules allows
 * the prompt: a recent call, a recent directions check, three or more businesses in My Book, or an
 * instant-prompt action. A trigger rule that matches also calls updateUserAction on the shared
 * YPUserAction before it returns true.
 */
package com.pelnonix.android.ypmobile.util;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;

/**
 * Utility method to help to rate me dialog when the rating rule allow to
 * Prompt user to rate app.
 * Usage: Call this static method to determine if app prompt user rate it
 * <code>
 *     RateMeDialogUtil.showRateMeDialog();
 * </code>
 */
public class RateMeDialogUtil {

    /**
     * Returns true only when every gate passes and a trigger rule matches. The triggers are joined
     * with ||, so evaluation stops at the first match and only that rule's updateUserAction call
     * runs. Reordering the triggers changes which action gets updated.
     */
    public static boolean showRateMeDialog() {
        YPUserAction ypUserAction = Data.ypUserAction();

        if (ypUserAction.isUserRatedTheApp()) {
            return false;
        } else if (ypUserAction.isUserRefusedToRate()) {
            return false;
        } else if (!checkLastMayRateLaterRule(ypUserAction)) {
            return false;
        } else if (checkLastCallRule(ypUserAction) || checkLastDirectionRule(ypUserAction)
                || checkThreeBusinessAddedToMybookRule(ypUserAction) || checkInstantPropmtRule(ypUserAction)) {
            return true;
        }

        return false;
    }

    private static boolean checkLastMayRateLaterRule(YPUserAction ypUserAction) {
        long lastActionTime = ypUserAction.getLastActionTime(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false);
        long currentTime = System.currentTimeMillis();
        // 3,600,000 ms per hour times 24 times 7 gives 604,800,000 ms. The L suffix makes the
        // arithmetic long, so it cannot overflow int.
        final long ONE_WEEK_IN_MILLISECOND = (1 * 60 * 60 *1000L) * 24 * 7;
        // The comparison is strictly greater, so a rate-later choice exactly one week old still
        // blocks the prompt.
        return (currentTime - lastActionTime) > ONE_WEEK_IN_MILLISECOND;
    }

    private static boolean checkLastCallRule(YPUserAction ypUserAction) {
        long lastActionTime = ypUserAction.getLastActionTime(YPUserAction.ACTION_ID.YPUserActionCalledBusiness);
        long currentTime = System.currentTimeMillis();
        // 60,000 ms times 15 gives 900,000 ms. A call made 10 minutes ago (600,000 ms) passes this
        // rule, while one made 20 minutes ago does not.
        final long FIFTEEN_MINUTES_IN_MILLISECOND = 1 * 60 * 1000L * 15;
        if ((currentTime - lastActionTime) < FIFTEEN_MINUTES_IN_MILLISECOND) {
            ypUserAction.updateUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, false, false);
            return true;
        }
        return false;
    }

    private static boolean checkLastDirectionRule(YPUserAction ypUserAction) {
        long lastActionTime = ypUserAction.getLastActionTime(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection);
        long currentTime = System.currentTimeMillis();
        final long FIFTEEN_MINUTES_IN_MILLISECOND = 1 * 60 * 1000L * 15;
        if ((currentTime - lastActionTime) < FIFTEEN_MINUTES_IN_MILLISECOND) {
            ypUserAction.updateUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, false, false);
            return true;
        }
        return false;
    }

    private static boolean checkThreeBusinessAddedToMybookRule(YPUserAction ypUserAction) {
        int numberOfBusinessAdded = ypUserAction.getNumberOfBusinessAddedInMybook();
        // Three is the threshold: with 2 businesses in My Book this rule fails, and with 3 or more
        // it passes.
        if (numberOfBusinessAdded >= 3) {
            ypUserAction.updateUserAction(YPUserAction.ACTION_ID.YPUserActionAddedBusinessToMyBook, false, false);
            return true;
        }
        return false;
    }

    /**
     * check for instant prompt case (immediate prompt case user rated app
     * right after one of actions below:
     *  1. user booked a table
     *  2. user create note to business
     *  3. user rate business
     *  4. user post photo
     *  5. user complete ITL
     *  6. user add business to customize collection
     */
    private static boolean checkInstantPropmtRule(YPUserAction ypUserAction) {
        YPUserAction.ACTION_ID[] instantPromptActions = {
                YPUserAction.ACTION_ID.YPUserActionBookedTable,
                YPUserAction.ACTION_ID.YPUserActionAddedNotes,
                YPUserAction.ACTION_ID.YPUserActionRatedBusiness,
                YPUserAction.ACTION_ID.YPUserActionPostPhotos,
                YPUserAction.ACTION_ID.YPUserActionCompletedITL,
                YPUserAction.ACTION_ID.YPUserActionAddedBusinessToCustomizeCollection
        };

        // A non-null result is the action id handed to updateUserAction. Null means no
        // instant-prompt action matched, and the rule fails.
        YPUserAction.ACTION_ID instantPromptActionId =
                ypUserAction.isUserActionsRegistered(instantPromptActions);

        if (instantPromptActionId != null) {
            ypUserAction.updateUserAction(instantPromptActionId, false, false);
            return true;
        }

        return false;
    }
}
