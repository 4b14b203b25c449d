/*
 * Shows a user's uploaded photos in a paged grid and switches to an empty-state message when there
 * are none. Lifecycle callbacks read the profile, id, privacy flag and photo total from the
 * arguments, then queue a background fetch. Each fetch asks for ten rows of images from the
 * current offset and hands the result to a UI step that appends it to the adapter and marks the
 * grid ready or ended. Scrolling and loadNewItems queue further fetches. Local broadcasts about
 * uploads, deletions, unlinks and caption edits adjust the shared total and offset, then reload or
 * prune the grid. The host activity hears count changes through OnProfileGalleryFragmentListener.
 */
package com.pelnonix.android.ypmobile.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserImage;
import com.pelnonix.android.ypmobile.data.UserImagesResult;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.fragments.YPFragment;
import com.pelnonix.android.ypmobile.intent.PhotoDetailIntent;
import com.pelnonix.android.ypmobile.intent.UGCSearchIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.UserImagesTask;
import com.pelnonix.android.ypmobile.util.PhotoList;
import com.pelnonix.android.ypmobile.view.InfiniteGridView;
import com.pelnonix.android.ypmobile.view.PhotoGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserImageGalleryFragment extends YPFragment implements InfiniteGridView.OnInfiniteScrollListener,
        AdapterView.OnItemClickListener, android.view.View.OnClickListener {

    /**
     * The ids passed to execBG and execUI are the cases handled in runTask.
     */
    private static final int FRAGMENT_HEADER_USER_IMAGES = 0;
    private static final int FRAGMENT_HEADER_UPDATE_UI_WITH_USER_IMAGES = 1;
    private static final int FRAGMENT_HEADER_UPDATE_EMPTY_VIEW = 2;

    private Context mContext;
    private OnProfileGalleryFragmentListener mCallback;
    private InfiniteGridView mPhotoGridView;

    /**
     * Set once the offset reaches a known total; after that loadNewItems does nothing.
     */
    private boolean mEnd;
    /**
     * Set after each page is shown and cleared when loadNewItems queues a fetch, so one scroll-end
     * cannot queue two loads.
     */
    private boolean mReady;

    /**
     * Offset for the next fetch. It grows by a full page size whatever the server returned, and
     * goes back to 0 before each reload.
     */
    private int m_imagesOffset = 0;
    private int m_itemSize;
    /**
     * Total photo count, with -1 or 0 meaning unknown. While it is unknown the offset guards never
     * stop paging.
     */
    private int m_imagesTotal = -1;
    private int m_columns;
    private UserPhotoGridAdapter m_photoGridAdapter;

    private boolean mIsMyprofile;
    private ImageFragmentBroadCastReceiver mBroadcastReceiver;

    private Button mAddUGCButton;

    private View mView;
    private TextView mEmptyMessageHdrTextView;
    private LinearLayout mEmptyMessageLayout;
    private UserProfile mUserProfile;
    private String mUserId;

    public interface OnProfileGalleryFragmentListener {
        void onGalleryCountChanged(int count);
    }

    /**
     * Starts with an empty Bundle, so updateBundleData and getArguments have a bundle before a
     * caller supplies one.
     */
    public UserImageGalleryFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Needs mContext set on the line above. It must also run before onCreateView, which sizes
        // the grid from the column count and item width it computes.
        calculateLayout();
        mBroadcastReceiver = new ImageFragmentBroadCastReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED");
        filters.addAction("com.pelnonix.android.PHOTO_CAPTION_UPDATED");
        filters.addAction("com.pelnonix.android.PHOTO_DELETED");
        filters.addAction("com.pelnonix.android.PHOTO_REVIEW_UNLINK");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance, not its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filters);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The callback is the hosting activity. A host that does not implement the interface
            // fails at attach time with a clearer message.
            mCallback = (OnProfileGalleryFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnProfileGalleryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_grid_view, container, false);
        ViewUtil.addOnClickListeners(mView, LogClickListener.get(this));
        mEmptyMessageHdrTextView = (TextView) mView.findViewById(R.id.empty_ugc_msg_header);
        mEmptyMessageLayout = (LinearLayout) mView.findViewById(R.id.empty_ugc_msg_private_profile_layout);
        mAddUGCButton = (Button) mView.findViewById(R.id.user_profile_add_ugc);

        mPhotoGridView = (InfiniteGridView) mView.findViewById(R.id.usergridview);
        mPhotoGridView.setNumColumns(m_columns);
        mPhotoGridView.setColumnWidth(m_itemSize);

        m_photoGridAdapter = new UserPhotoGridAdapter(mContext, m_columns, m_itemSize);
        mPhotoGridView.setAdapter(m_photoGridAdapter);
        mPhotoGridView.setOnItemClickListener(this);

        // The grid starts in its end state, so it requests no pages before the first one arrives.
        // updatePhotos later calls ready() or end().
        mPhotoGridView.end();

        m_columns = m_photoGridAdapter.getNumColumns();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setTag("USERIMAGE");

        Bundle args = getArguments();
        if (args != null) {
            mIsMyprofile = args.getBoolean("is_private_profile");
            mUserProfile = args.getParcelable("user_profile");
            mUserId = args.getString("user_profile_id");
            // Bundle.getInt returns 0 when the key is missing, which the paging guards treat as an
            // unknown total.
            m_imagesTotal = args.getInt("total_photos");
        }

        // Without a profile nothing is fetched, and the empty message is shown instead.
        if ( mUserProfile != null) {
            execBG(FRAGMENT_HEADER_USER_IMAGES);
        }else {
            execUI(FRAGMENT_HEADER_UPDATE_EMPTY_VIEW);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mAddUGCButton.getId()) {
            openAddPhoto(view);
        }
    }

    public void openAddPhoto(View view) {
        Intent search = new UGCSearchIntent(mContext);
        ((UGCSearchIntent) search).isUgcFlowAddPhoto(true);
        startActivity(search);
        Data.appSession().setCurrentBottomNavId(R.id.action_mystuff);

        Bundle admsEvents = new Bundle();
        admsEvents.putString("prop6", "1783");
        admsEvents.putString("eVar6", "1783");
        admsEvents.putString("prop8", "account_profile_photo");
        admsEvents.putString("eVar8", "account_profile_photo");

        Log.admsClick(mContext, admsEvents);
    }

    /**
     * Swaps in new arguments and loads again. The offset and the adapter's current images are
     * kept, so call resetData first to reload from the start.
     */
    public void updateBundleData(Bundle args) {
        setArguments(args);

        mIsMyprofile = args.getBoolean("is_private_profile");
        mUserProfile = args.getParcelable("user_profile");
        mUserId = args.getString("user_profile_id");
        m_imagesTotal = args.getInt("total_photos");

        if ( mUserProfile != null) {
            execBG(FRAGMENT_HEADER_USER_IMAGES);
        }else {
            execUI(FRAGMENT_HEADER_UPDATE_EMPTY_VIEW);
        }
    }

    public void resetData() {
        m_imagesOffset = 0;
        if (m_photoGridAdapter != null) {
            m_photoGridAdapter.clearAll();
        }
    }

    private void setImagesCount(int count){
        // The host is told only once the fragment is attached and the callback has been cast.
        if ( mCallback != null) {
            mCallback.onGalleryCountChanged(count);
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void runTask(int task_id, Object... params) {
        try {
            switch (task_id) {
                case FRAGMENT_HEADER_USER_IMAGES:
                    runTaskUserImages();
                    break;
                case FRAGMENT_HEADER_UPDATE_UI_WITH_USER_IMAGES:
                    // The single parameter is the image list built in runTaskUserImages.
                    runTaskUpdateProfileUIWithImages((List<UserImage>)params[0]) ;
                    break;
                case FRAGMENT_HEADER_UPDATE_EMPTY_VIEW:
                    runTaskUpdateEmptyView() ;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void calculateLayout() {
        // Fits as many 84dp cells as the width allows after 20dp of padding, then shares the
        // leftover pixels among the columns. Example, if convertDp gives 60 and 252 pixels on a
        // 1080-pixel screen: 1020 / 252 = 4 columns, 1020 % 252 = 12, 12 / 4 = 3, so each item is
        // 255 pixels.
        int deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int paddingX = ViewUtil.convertDp(20, mContext);
        int itemWidth = ViewUtil.convertDp(84, mContext);
        int remainingSpace = deviceWidth - paddingX;
        m_columns = remainingSpace / itemWidth;
        m_itemSize = (remainingSpace % itemWidth) / m_columns + itemWidth;

    }

    private void runTaskUserImages() {
        // Stops paging only when the total is known and already reached. Example: total 40 and
        // offset 40 means no request is made.
        if (m_imagesTotal > 0 && m_imagesOffset >= m_imagesTotal) {
            return;
        }

        UserImagesTask task = new UserImagesTask(mContext);
        task.setUserId(mUserId);
        task.setOffset(m_imagesOffset);
        // Page size is ten rows. With 4 columns, 40 images are asked for and the offset then moves
        // by 40.
        task.setLimit(m_columns * 10);
        if (mIsMyprofile) {
            // The access token is sent only for the signed-in user's own profile.
            task.setAccessToken(Data.appSession().getUser().accessToken);
        }

        try {
            UserImagesResult result = task.execute();
            m_imagesOffset += m_columns * 10;

            // An empty or missing page goes to the empty-view step, which changes the screen only
            // if the grid has no images yet.
            if (result != null && result.images != null && result.images.length > 0) {
                execUI(FRAGMENT_HEADER_UPDATE_UI_WITH_USER_IMAGES, Arrays.asList(result.images));
            }else {
                execUI(FRAGMENT_HEADER_UPDATE_EMPTY_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
            execUI(FRAGMENT_HEADER_UPDATE_EMPTY_VIEW);
        }
    }

    private void runTaskUpdateProfileUIWithImages(List<UserImage> images) {
        updatePhotos(images);
    }

    public View getGridView() {
        return mPhotoGridView;
    }

    private void runTaskUpdateEmptyView(){

        // Runs only when nothing is loaded or there is no profile, so a later empty page does not
        // hide images already shown.
        if (m_photoGridAdapter.getCount() < 1 || mUserProfile == null ) {
            mPhotoGridView.setVisibility(View.GONE);
            mEmptyMessageHdrTextView.setVisibility(View.VISIBLE);

            // The owner sees a header plus three bullet lines, each with a 40-pixel gap. Other
            // viewers see only the header text.
            if(mIsMyprofile) {
                mEmptyMessageHdrTextView.setText(getResources().getString(R.string.profile_no_photos_updated));
                mEmptyMessageLayout.setVisibility(View.VISIBLE);
                BulletSpan span = new BulletSpan(40, Color.BLACK);
                SpannableString ss1 = new SpannableString(getString(R.string.profile_no_photos_updated1));
                ss1.setSpan(span, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mView.findViewById(R.id.empty_ugc_msg_line1)).setText(ss1);
                SpannableString ss2 = new SpannableString(getString(R.string.profile_no_photos_updated2));
                ss2.setSpan(span, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mView.findViewById(R.id.empty_ugc_msg_line2)).setText(ss2);

                SpannableString ss3 = new SpannableString(getString(R.string.profile_no_photos_updated3));
                ss3.setSpan(span, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mView.findViewById(R.id.empty_ugc_msg_line3)).setText(ss3);
            }else {
                mEmptyMessageHdrTextView.setText(getResources().getString(R.string.public_profile_no_photos_updated));
            }
        }
    }

    private void updatePhotos(List<UserImage> images) {
        mPhotoGridView.setVisibility(View.VISIBLE);
        mEmptyMessageHdrTextView.setVisibility(View.GONE);
        mEmptyMessageLayout.setVisibility(View.GONE);
        // Arrays.asList returns a fixed-size view, so a separate ArrayList is handed to the
        // adapter.
        m_photoGridAdapter.addImageList(new ArrayList<>(images));
        m_photoGridAdapter.notifyDataSetChanged();
        mPhotoGridView.invalidate();
        // Same test as in runTaskUserImages. If the total is unknown, the grid is always marked
        // ready for more.
        if (m_imagesTotal > 0 && m_imagesOffset >= m_imagesTotal) {
            mEnd = true;
            mPhotoGridView.end();
        } else {
            mReady = true;
            mPhotoGridView.ready();
        }
    }

    private void onClickPhoto(View view) {
        Intent intent = new PhotoDetailIntent(getActivity(), true);
        ((PhotoDetailIntent) intent).setFromProfile(true);
        ((PhotoDetailIntent) intent).setIsPrivate(mIsMyprofile);
        ((PhotoDetailIntent) intent).setUserProfile(mUserProfile);

        // The detail screen gets the adapter's list through the shared PhotoList holder rather
        // than through the intent.
        PhotoList.getInstance().images = m_photoGridAdapter.getImageList();
        ((PhotoDetailIntent) intent).setImagesTotal(m_photoGridAdapter.getImageList().size());
        ((PhotoDetailIntent) intent).setImagePosition((Integer) view.getTag());
        startActivityForResult(intent, 1);

        Bundle admsEvents = new Bundle();
        admsEvents.putString("prop6", "1518");
        admsEvents.putString("eVar6", "1518");
        admsEvents.putString("prop8", "account_profile_photo");
        admsEvents.putString("eVar8", "account_profile_photo");

        Log.admsClick(getActivity(), admsEvents);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == mPhotoGridView) {
            // Only photo cells open the detail screen; other item views are ignored.
            if (view instanceof PhotoGridItem) {
                onClickPhoto(view);
            }
        }
    }

    public void loadNewItems() {
        if (mEnd) {
            return;
        }

        if (mReady) {
            // mReady is cleared right after queuing, so repeated calls wait until updatePhotos
            // sets it again.
            execBG(FRAGMENT_HEADER_USER_IMAGES);
            mReady = false;
        }
    }

    @Override
    public void onInfiniteScrolled(InfiniteGridView infiniteGridView) {
        // Queues a fetch without checking mReady. The offset-versus-total guard in
        // runTaskUserImages is the only stop here.
        execBG(FRAGMENT_HEADER_USER_IMAGES);
    }


    private class ImageFragmentBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED".equals(action)) {
                ArrayList<?> multipleMediaPhotos =
                        (ArrayList<?>) intent.getSerializableExtra("multiple_photos_array");

                if (multipleMediaPhotos != null && multipleMediaPhotos.size() > 0) {
                    Business business = intent.getParcelableExtra("business");
                    // Adds the uploaded count to the total, then removes one if the profile has an
                    // avatar. Example: total 5 plus 3 uploads with an avatar set gives 7.
                    m_imagesTotal += multipleMediaPhotos.size();
                    if (mUserProfile != null) {
                        if (mUserProfile.avatarUrl != null && m_imagesTotal > 0) {
                            m_imagesTotal--;
                        }
                        mUserProfile.imagesCount = m_imagesTotal;
                    }
                    setImagesCount(m_imagesTotal);

                }

                // Whatever the extra held, the grid is cleared and reloaded from offset 0 so it
                // shows the server's current list.
                m_imagesOffset = 0;
                m_photoGridAdapter.clearAll();
                execBG(FRAGMENT_HEADER_USER_IMAGES);

            } else if ("com.pelnonix.android.PHOTO_DELETED".equals(action) || "com.pelnonix.android.PHOTO_REVIEW_UNLINK".equals(action) ) {
                String photoId = intent.getStringExtra("photoId");
                m_photoGridAdapter.removePhoto(photoId);
                // Decremented once per broadcast, even if no image with that id was loaded.
                m_imagesTotal--;
                if (mUserProfile != null) {
                    mUserProfile.imagesCount = m_imagesTotal;
                }

                // The host is given the number of images now loaded, not m_imagesTotal.
                setImagesCount(m_photoGridAdapter.getImageList().size());
                m_photoGridAdapter.removePhoto(photoId);
                m_photoGridAdapter.notifyDataSetChanged();
                // The empty view is requested when either count drops to zero. It changes the
                // screen only if the adapter is empty.
                if (m_imagesTotal == 0 || m_photoGridAdapter.getImageList().size() == 0) {
                    execUI(FRAGMENT_HEADER_UPDATE_EMPTY_VIEW);
                }

            } else if ("com.pelnonix.android.PHOTO_CAPTION_UPDATED".equals(action)) {
                // A caption change reloads every page from offset 0 so edited captions appear.
                m_imagesOffset = 0;
                m_photoGridAdapter.clearAll();
                execBG(FRAGMENT_HEADER_USER_IMAGES);
            }
        }

    }
}
