/*
 * Shows photos as a vertical list of views and lets the user remove them one at a time.
 * addPhotoViews builds one AddPhotoView per Image and stores each image in a map keyed by its
 * local or full path, which also becomes the view's tag. A remove tap passes the view's original
 * index to a confirmation dialog task and then to a local removal task. That task turns the
 * original index into the current child position using the indices already removed. The host reads
 * back the remaining photos, with edited captions, and the removed photos that have an id.
 */
package com.pelnonix.android.ypmobile.localphotopicker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.dialog.DeletePhotosOnReviewDialog;
import com.pelnonix.android.ypmobile.fragments.YPFragment;
import com.pelnonix.android.ypmobile.task.DeleteUserImageTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.view.AddPhotoView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddRemovePhotoFragment extends YPFragment implements AddPhotoView.RemovePhotoListener {

    /**
     * Its children are AddPhotoView instances in the same order as mPhotosList, and each removal
     * takes one entry from both, so they stay in step.
     */
    private LinearLayout mPhotoListContainer;
    private DialogTask m_dialogTask;
    private ArrayList<Image> mPhotosList;
    private OnPhotoRemovedListener onPhotoRemovedListener;
    /**
     * Keyed by the tag each view carries, and entries are never removed, so getPhotoList depends
     * on which views are still in the container. A duplicate path overwrites the earlier entry.
     */
    private Map<String, Image> mImageListMap = new HashMap<String, Image>();
    /**
     * Holds only removed images whose id is non-empty, and is handed out by reference through
     * getRemovePhotoList.
     */
    private ArrayList<Image> mRemovePhotosList = new ArrayList<Image>();
    /**
     * Original indices, as passed to setData, of the views removed since the last clearAllViews.
     */
    private ArrayList<Integer> mDeletedPositions = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_photo, container, false);
        mPhotoListContainer = (LinearLayout) view.findViewById(R.id.photo_list_container);
        return view;
    }

    /**
     * Resets the removal history because the next addPhotoViews numbers its views from 0 again;
     * the image map and the removed-photo list are kept.
     */
    public void clearAllViews() {
        if (mPhotoListContainer.getChildCount() > 0) {
            mPhotoListContainer.removeAllViews();
        }
        mDeletedPositions.clear();
    }

    /**
     * A null or empty list changes nothing. The list is kept by reference, so later removals also
     * shrink the caller's list.
     */
    public void addPhotoViews(ArrayList<Image> list, AddPhotoView.OnPhotoCaptionChanged onPhotoCaptionChanged) {
        if (list != null && !list.isEmpty()) {
            mPhotosList = list;
            for (int i = 0; i < list.size(); i++) {
                Image item = list.get(i);
                AddPhotoView photoView = new AddPhotoView(getActivity(), false);
                // The view reports this index back through onRemovePhoto, so it stays the original
                // index even after earlier siblings are gone.
                photoView.setData(item, i, this);
                photoView.setPhotoCaptionChangeListener(onPhotoCaptionChanged);
                if (item instanceof LocalImage) {
                    LocalImage localImage = (LocalImage) item;
                    photoView.setTag(localImage.localImagePath);
                    mImageListMap.put(localImage.localImagePath, item);
                } else {
                    photoView.setTag(item.fullImagePath);
                    mImageListMap.put(item.fullImagePath, item);
                }

                mPhotoListContainer.addView(photoView);
            }
        }
    }

    public void setOnPhotoRemovedListener(OnPhotoRemovedListener onPhotoRemovedListener) {
        this.onPhotoRemovedListener = onPhotoRemovedListener;
    }

    public interface OnPhotoRemovedListener {
        void onPhotoRemovedLocally();
    }

    @Override
    public void onRemovePhoto(int position) {
        // Task 2 in runTask shows the confirmation dialog before anything is removed.
        execBG(2, position);
    }

    @Override
    public void runTask(int nTaskId, Object... params) {
        switch (nTaskId) {
            case 2:
                runTaskDeletePhotoDialog((Integer)params[0]);
                break;
            case 3:
                runTaskDeletePhotoLocal((Integer)params[0]);
                break;
            case 4:
                runTaskDeletePhotoUploaded((String) params[0], (String) params[1], (String) params[2]);
                break;
        }
    }

    private void runTaskDeletePhotoDialog(int position) {
        m_dialogTask = new DialogTask(getActivity());
        // Ask for confirmation before removing the photo
        if (!m_dialogTask.isDialogInForeground()) {
            m_dialogTask.setDialog(DeletePhotosOnReviewDialog.class);
            try {
                // Only a dialog result of -1 queues task 3; any other result or an exception
                // leaves the photo in place.
                if ( -1 == m_dialogTask.execute().intValue() ) {
                    execUI(3, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runTaskDeletePhotoLocal(int position) {
        // Shift the original position by the number of earlier removals
        int postionCount = position;
        // Example: views start at original indices 0 to 4 and index 1 was removed earlier.
        // Removing original index 3 finds one smaller entry, so child 2 is removed.
        if (mDeletedPositions.size() > 0) {
            for (int removedpostion : mDeletedPositions) {
                if (removedpostion < position) {
                    postionCount = postionCount - 1;
                }
            }
        }
        // If the adjusted index is past the last child, nothing changes, the listener is not
        // called, and the index is not recorded.
        if (postionCount < mPhotoListContainer.getChildCount() &&  mPhotoListContainer.getChildAt(postionCount) != null) {
            if ( onPhotoRemovedListener != null ) {
                onPhotoRemovedListener.onPhotoRemovedLocally();
            }
            mPhotoListContainer.removeViewAt(postionCount);
            Image item = mPhotosList.get(postionCount);
            if (!TextUtils.isEmpty(item.id)) {
                mRemovePhotosList.add(item);
            }
            // Records the original index, not postionCount, because later calls compare against
            // original indices.
            mDeletedPositions.add(position);
            mPhotosList.remove(postionCount);
        }
    }

    /**
     * Deletes an uploaded image on the server with the session user's access token, then
     * broadcasts the deletion. The last flag tells receivers whether a caption was set. For an
     * unverified user, the stored local photo for that ypid is also deleted. A failure is printed
     * and the rest is skipped, so no broadcast follows it.
     */
    private void runTaskDeletePhotoUploaded(String photoId, String ypid,String photoCaption) {
        DeleteUserImageTask deleteUserImageTask = new DeleteUserImageTask(getActivity());
        deleteUserImageTask.setImageIdAndYpid(photoId, ypid);
        deleteUserImageTask.setAccessToken(Data.appSession(false).getUser().accessToken);
        deleteUserImageTask.setReason("6",
                Data.appSession(false).getUser().accessToken);
        try { // Network task
            deleteUserImageTask.execute();
            YPBroadcast.photoDeleted(getActivity(), photoId, false,
                    ypid, (!TextUtils.isEmpty(photoCaption)));
            final User user =
                    Data.appSession().getUser();
            if (user != null && !user.profile.verified) {
                LocalStorageUtil.getInstance().deleteUnverifiedUserPhoto(ypid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the children in on-screen order and copies each view's current caption into its Image
     * before adding it. Views without a tag, or with a tag missing from the map, are skipped.
     */
    public ArrayList<Image> getPhotoList() {
        ArrayList<Image>  photoList = new ArrayList<>(mImageListMap.size());
        if(mPhotoListContainer!=null && mPhotoListContainer.getChildCount()>0){
            for (int i = 0; i < mPhotoListContainer.getChildCount(); i++) {
                AddPhotoView addPhotoView = (AddPhotoView) mPhotoListContainer.getChildAt(i);
                if(addPhotoView!=null && addPhotoView.getTag()!=null){
                    String key = (String) addPhotoView.getTag();
                    if(mImageListMap.containsKey(key)) {
                        mImageListMap.get(key).caption=addPhotoView.getImageCaption();
                        photoList.add(mImageListMap.get(key));
                    }
                }
            }
        }
        return photoList;
    }

    public ArrayList<Image> getRemovePhotoList(){
        return mRemovePhotosList;
    }

}
