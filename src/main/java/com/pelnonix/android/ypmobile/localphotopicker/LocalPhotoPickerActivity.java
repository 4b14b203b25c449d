/*
 * Lets the user pick photos from the device's media store, grouped by album, and hands the choice
 * on to cropping, to the caller, or to an add-photo screen. Loading runs as a chain: the loader
 * with id 1 queries internal images, and when it finishes it starts the loader with id 0 for
 * external images. The result of loader 0 builds the album map, which is then sorted by size and
 * used to fill the toolbar spinner and send the "All Albums" list to the gallery fragment. The
 * selection lives in mSelectedImagesMap, keyed by file path; gallery clicks and camera captures
 * add to it, and the toolbar's Next button reads it to choose one of three exits based on the crop
 * and review flags.
 */
package com.pelnonix.android.ypmobile.localphotopicker;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.intent.AddPhotoIntent;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.listeners.GalleryAdapterListener;
import com.pelnonix.android.ypmobile.task.login.CropPhotoTask;
import com.pelnonix.android.ypmobile.util.CustomSpinner;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class LocalPhotoPickerActivity extends YPContainerActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, CustomSpinner.CustomSpinnerEventListener, GalleryAdapterListener,
        View.OnClickListener

{
    private LocalPhotoGalleryFragment mPhonePhotoGalleryPicker;

    /**
     * Album name to its images. Because it is a LinkedHashMap, iteration follows insertion order,
     * and after sortAlbumsPositionsBySize that order is largest album first.
     */
    public Map<String,ArrayList<LocalImage>> mLocalAlbumsMap = new LinkedHashMap<String, ArrayList<LocalImage>>();
    /**
     * Selected images keyed by localImagePath, so selecting the same file twice keeps one entry.
     * Its size drives the Next label, the ten-photo limit and the crop branch.
     */
    public HashMap<String, LocalImage> mSelectedImagesMap = new HashMap<String, LocalImage>();
    /**
     * Album names in the same order as the spinner labels, so a spinner position indexes straight
     * into this list.
     */
    public ArrayList<String> keyList;


    private CustomSpinner mSpinner = null;

    private boolean mAddingMorePhoto;

    private boolean mIsProfilePicture;
    private boolean mCropImage;
    private boolean mFromReview;
    //when set, the add photo activity launches the bpp activity after a successful upload.
    private boolean mLaunchBPPAfter;
    private boolean mIsSingleSelection;

    /**
     * One path-less LocalImage that is reused on every load as the first entry of "All Albums".
     */
    private LocalImage emptyLocalCameraImage;

    /**
     * Wall-clock milliseconds recorded just before the camera is launched.
     * deleteLastFromDefaultFolder compares it against DATE_TAKEN.
     */
    private long mImageTakenTime;

    private Business m_business;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder_with_toolbar);
        mIsProfilePicture = getIntent().getBooleanExtra("profile_picture", false);

        mCropImage = getIntent().getBooleanExtra("crop_image", false);

        boolean isCustomCollection= getIntent().getBooleanExtra("mybook_custom_collection", false);

        // Profile pictures and custom collections allow only one photo, and this flag makes clicks
        // and camera matches replace the selection instead of adding to it.
        if (mIsProfilePicture || isCustomCollection) mIsSingleSelection = true;

        mFromReview = getIntent().getBooleanExtra("from_review", false);

        mLaunchBPPAfter = getIntent().getBooleanExtra("bpp", false);

        initializeValues(getIntent());

        // Without read permission no loader starts here; the loader chain starts later, from the
        // request code 5 branch of onRequestPermissionsResult.
        if (AndroidPermissionManager.isReadExternalStorageEnabled(this))
        getLoaderManager().initLoader(1, null, this);

        emptyLocalCameraImage = new LocalImage();

        mPhonePhotoGalleryPicker = new LocalPhotoGalleryFragment();

        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.activity_fragment_holder, mPhonePhotoGalleryPicker);
        // The fragment is on the back stack, which is why onBackPressed also calls finish.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        initializeValues(intent);
        // initLoader reuses an existing loader that has the same id. Both are destroyed first so
        // the chain re-queries with the new intent's values.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        getLoaderManager().initLoader(1, null, this);


    }

    /**
     * Re-reads the per-launch extras. The business is only overwritten when the intent carries
     * one, but the selection is always replaced by the intent's "LocalPhotos" list, or left empty
     * if that list is absent.
     */
    private void initializeValues(Intent intent) {

        mAddingMorePhoto = intent.getBooleanExtra("addMore", false);

        if ((Business) intent.getParcelableExtra("business") != null)
            m_business = (Business) intent.getParcelableExtra("business");

        mSelectedImagesMap.clear();
        if (intent.<LocalImage>getParcelableArrayListExtra("LocalPhotos") != null){

            for (LocalImage lm : intent.<LocalImage>getParcelableArrayListExtra("LocalPhotos"))
                mSelectedImagesMap.put(lm.localImagePath, lm);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the toolbar's own title and icon so that the album spinner and back button set up
        // by the next two calls take their place.
        getActionBarToolbar().setTitle(null);
        getActionBarToolbar().setNavigationIcon(null);

        enableToolbarBackButtonSpinner();
        hideDefaultToolbarTitle();
        updateNextButton();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // super only pops the gallery fragment off the back stack, so finish is needed to close
        // the activity on a single back press.
        finish();

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onSpinnerOpened() {
        // do nothing here
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {

            // Request 100 is the camera capture; PhotoUtil.mCurrentImageFile holds the file the
            // camera wrote to.
            if (requestCode == 100) {

                Uri uri  = Uri.parse(PhotoUtil.mCurrentImageFile.getAbsolutePath());

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                    // On Android 9 and lower, the newest media-store row taken since the camera
                    // launch is deleted.
                    deleteLastFromDefaultFolder();
                }
                else {
                    // On newer versions the loaders are rebuilt instead. Nulling mSpinner lets
                    // addGalleryFragment treat the spinner as new.
                    mSpinner=null;
                    // initializeValues resets the selection to the intent's list, so the current
                    // selection is copied first and put back afterwards, keeping photos the user
                    // already picked.
                    HashMap<String, LocalImage> selectedImages = new HashMap<String, LocalImage>(mSelectedImagesMap);
                    initializeValues(getIntent());
                    mSelectedImagesMap.clear();
                    mSelectedImagesMap.putAll(selectedImages);
                    getLoaderManager().destroyLoader(0);
                    getLoaderManager().destroyLoader(1);
                    getLoaderManager().initLoader(1, null, this);
                }

                // Asks the media scanner to index the captured file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, new String[] { uri.getPath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

            }else if(requestCode == 2) {
                if(data != null && data.getBooleanExtra("success", false)) {
                    BPPIntent intent = new BPPIntent(this, BPPUtil.getBPPActivity());
                    intent.setBusiness(m_business);
                    startActivity(intent);
                }
                setResult(resultCode);
                finish();
            }
        }
    }



    @Override
    public void runTask(int id, Object... args) {
        // Ids 100 and 0 match the execBG calls in onClick and runTaskCropPhoto; any other id is
        // ignored.
        if (id == 100)                 runTaskCropPhoto(args);
        else if (id == 0)              runTaskFinishActivity(args);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri uri2 = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        String order = MediaStore.MediaColumns.DATE_ADDED + " DESC";

        // Id 1 queries internal storage and every other id queries external storage, both newest
        // first by DATE_ADDED.
        if(id == 1)      return new CursorLoader(this, uri2, projection, null, null, order);
        else   return new CursorLoader(this, uri1, projection, null, null, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The map is emptied on each finished load, so the albums shown after loader 0 are built
        // from the external cursor alone.
        mLocalAlbumsMap.clear();

        switch(loader.getId())
        {
            case 0:
                    getAlbumFromCursor(cursor);
                    addGalleryFragment();
                    break;
            case 1:
                    getAlbumFromCursor(cursor);
                    // Loader 1 only starts loader 0; the gallery is filled once loader 0 finishes.
                    getLoaderManager().initLoader(0, null, this);
                    break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Rebuilds mLocalAlbumsMap in descending album size. "All Albums" holds the placeholder plus
     * every image, so it always comes first. For example, with Camera 5 and Screenshots 2, the
     * order is All Albums (8), Camera (5), Screenshots (2).
     */
    public void sortAlbumsPositionsBySize(){

        SizeComparator sizeComparator = new SizeComparator(mLocalAlbumsMap);

        // A TreeMap with a comparator orders keys only by that comparator, so this map's iteration
        // order is the size order.
        Map<String, ArrayList<LocalImage>> sortedMapNames = new TreeMap<String, ArrayList<LocalImage>>(sizeComparator);

        sortedMapNames.putAll(mLocalAlbumsMap);

        // The map is cleared and refilled rather than replaced, so the field keeps its
        // LinkedHashMap instance and now holds the sorted order.
        mLocalAlbumsMap.clear();

        mLocalAlbumsMap.putAll(sortedMapNames);

        sortedMapNames.clear();

    }
    /**
     * Orders album names by list size, largest first.
     */
    private class SizeComparator implements Comparator<String> {
        Map<String, ArrayList<LocalImage>> base;

        public SizeComparator(Map<String, ArrayList<LocalImage>> base) {
            // Takes its own copy of the sizes, so comparisons do not depend on mLocalAlbumsMap,
            // which is cleared right after the sort.
            this.base = new HashMap<String, ArrayList<LocalImage>>();
            this.base.putAll(base);
        }


        @Override
        public int compare(String key1, String key2) {
            long l1 = (long)base.get(key1).size();
            long l2 = base.get(key2).size();

            // Never returns 0, so two albums of equal size are not treated as the same TreeMap key
            // and both survive. Ties are ordered by insertion sequence.
            if (l1 < l2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void addGalleryFragment()
    {
                sortAlbumsPositionsBySize();

        // Taken after sorting, so keyList positions match the labels built below and the spinner
        // rows.
        keyList = new ArrayList<String>(mLocalAlbumsMap.keySet());

        String[] Namelist = new String[keyList.size()];
        for (int i = 0; i < Namelist.length; i++) {
            // Label is the name plus the image count, e.g. "Camera (5)".
            Namelist[i] = keyList.get(i)+" "+"("+ mLocalAlbumsMap.get(keyList.get(i)).size() + ")" + "";
        }

        if(mLocalAlbumsMap.size() > 0) {
            // The spinner is set up with the current labels on every load. For an existing
            // spinner, mAddingMorePhoto also resets it to "All Albums".
            if(mSpinner == null)
                setUpSpinner(Namelist);
            else {
                setUpSpinner(Namelist);
                // Position 0 is "All Albums" after the size sort, so adding more photos returns
                // the spinner to the full list.
                if (mAddingMorePhoto && mSpinner != null)
                    mSpinner.setSelection(0);
            }
        }

        if (mLocalAlbumsMap.size()>0 && mLocalAlbumsMap.containsKey("All Albums"))
        {
            ArrayList<LocalImage> list = mLocalAlbumsMap.get("All Albums");

            // The list always holds at least the placeholder, so the fragment is updated whenever
            // the "All Albums" key exists.
            if (list.size()>0 && mPhonePhotoGalleryPicker != null)
            {
                if (mIsSingleSelection)
                    mPhonePhotoGalleryPicker.setSingleSelection(true);

                mPhonePhotoGalleryPicker.updateGallery(list);
                mPhonePhotoGalleryPicker.updateSelectedImageCount(mSelectedImagesMap.size());
            }
        }
    }

    public void getAlbumFromCursor(Cursor media)
    {
        // The placeholder is put in first, so it heads "All Albums" and counts toward its size.
        if (! mLocalAlbumsMap.containsKey("All Albums"))
        {
            ArrayList<LocalImage> row = new ArrayList<>();
            emptyLocalCameraImage.albumName = "All Albums";
            row.add(emptyLocalCameraImage);

            mLocalAlbumsMap.put("All Albums", row);
        }

        // Builds albums from the cursor rows in query order (newest first). Rows with an empty
        // path are skipped entirely.
        if (media!= null && media.getCount() > 0)
        {
            int data = media.getColumnIndex(MediaStore.MediaColumns.DATA);
            int album = media.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            while (media.moveToNext())
            {
                String photoPathStr = media.getString(data);
                String album_name = media.getString(album);

                LocalImage localImage = new LocalImage();
                localImage.localImagePath = photoPathStr;
                localImage.albumName = album_name;

                if (!TextUtils.isEmpty(photoPathStr))
                {
                    // Matches the row against the photo just taken by the camera; the first match
                    // is selected and also updates the Next button.
                    if(PhotoUtil.mCurrentImageFile != null) {
                        Uri uri = Uri.parse(PhotoUtil.mCurrentImageFile.getAbsolutePath());
                        if(localImage.localImagePath.equals(uri.getPath())) {
                            localImage.selected = true;
                            if (mIsSingleSelection) mSelectedImagesMap.clear();
                            mSelectedImagesMap.put(localImage.localImagePath, localImage);
                            updateNextButton();
                            // Cleared after the first match, so later loads do not select the same
                            // file again.
                            PhotoUtil.mCurrentImageFile = null;
                        }
                    }

                    // Marks images that were already selected, for example those passed in through
                    // "LocalPhotos", so the gallery shows them as checked.
                    if (mSelectedImagesMap.containsKey(localImage.localImagePath))
                        localImage.selected = true;

                    // Each image goes into "All Albums" and also into its own bucket list, so the
                    // same LocalImage object appears in two lists.
                    mLocalAlbumsMap.get("All Albums").add(localImage);

                    if (mLocalAlbumsMap.containsKey(album_name))
                    {
                        mLocalAlbumsMap.get(album_name).add(localImage);
                    }
                    else
                    {
                        ArrayList<LocalImage> row = new ArrayList<>();
                        row.add(localImage);
                        mLocalAlbumsMap.put(album_name, row);
                    }
                }
            }
        }
    }
    /**
     * The listener reads keyList and mLocalAlbumsMap at click time, so it always sees the latest
     * load.
     */
    private void setUpSpinner(String[] namelist) {
        mSpinner = getToolbarSpinner(this, namelist);
        if(mSpinner != null) {
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    String itemSelected="";
                    // Guards positions beyond keyList; only the row styling below runs for them.
                    if (position  < keyList.size())
                    {
                        itemSelected=keyList.get(position);

                        if (mPhonePhotoGalleryPicker != null)
                        mPhonePhotoGalleryPicker.updateGallery(mLocalAlbumsMap.get(itemSelected));

                    }
                    ((TextView) view.findViewById(R.id.spinner_row_title)).setTextColor(Color.WHITE);
                    // Pads the selected title by 38dp on the left and 10dp on the right, converted
                    // to pixels for the current display.
                    view.findViewById(R.id.spinner_row_title).setPadding(
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                    view.findViewById(R.id.spinner_drop_down).setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void getMoreImages() {}

    /**
     * Single selection shows the plain label. Otherwise the count is formatted into the next_count
     * string; for example, three selected photos give that string with 3. The button is enabled
     * only when at least one photo is selected.
     */
    private void updateNextButton(){
        String next_button_label = getResources().getString(R.string.next);

        showDualActionToolBarItem(R.id.toolbar_right_menu_item,
                mIsSingleSelection ? next_button_label : String.format(getResources().getString(R.string.next_count), mSelectedImagesMap.size()), this);
        if (mSelectedImagesMap.size()<1){
            setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, false);
        }
        else{
            setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
        }
    }

    // Removes the newest image taken since the camera was launched from the default media folder.
    private void deleteLastFromDefaultFolder()
    {

        String[] projection = { MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED };

        // DATE_TAKEN and mImageTakenTime are both in milliseconds, so only images taken after the
        // camera launch qualify.
        String selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " > " + mImageTakenTime;

        // Highest _ID first, so moveToFirst lands on the most recently inserted matching row.
        String sortOrder = MediaStore.Images.ImageColumns._ID + " DESC";

        Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);

        if (imagecursor != null && imagecursor.moveToFirst()){
            // Index 3 is _ID in the projection above.
            String photoId = imagecursor.getString(3);

            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + "=" + photoId, null);
        }
    }

    @Override
    public void onCameraButtonClicked() {
        // The camera opens only while fewer than ten photos are selected. The time is recorded
        // first so the cleanup query can find the new image.
        if (mSelectedImagesMap.size() < 10) {
            mImageTakenTime = System.currentTimeMillis();
            PhotoUtil.launchCamera(this);
        } else {
            showMessageDialog(getResources().getString(R.string.photo_upload_only_10));
        }
    }

    @Override
    public void onLocalImageClicked(LocalImage localImage) {
        // Clicking a selected image deselects it. Otherwise it is added unless ten are already
        // selected, e.g. with ten selected a new click shows the limit dialog and leaves the
        // selection unchanged.
        if (mSelectedImagesMap.containsKey(localImage.localImagePath))
        {
            mSelectedImagesMap.remove(localImage.localImagePath);
        }
        else
        {
            if(mSelectedImagesMap.size() > 9)
                showMessageDialog(getResources().getString(R.string.photo_upload_only_10));
            else {
                // In single-selection mode the previous choice is dropped before the new one is
                // stored.
                if(mIsSingleSelection) mSelectedImagesMap.clear();
                mSelectedImagesMap.put(localImage.localImagePath, localImage);
            }

        }
        if (mPhonePhotoGalleryPicker!=null)
            mPhonePhotoGalleryPicker.updateSelectedImageCount(mSelectedImagesMap.size());

        updateNextButton();

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.toolbar_right_menu_item) {

            if(mSelectedImagesMap.size() > 0) {
                ArrayList<LocalImage> photos = new ArrayList<LocalImage>(mSelectedImagesMap.values());

                // Cropping applies only when exactly one photo is selected. With more, the review
                // or add-photo branch is used even if the crop flag is set.
                if(mCropImage && photos.size() == 1) {
                    execBG(100, photos.get(0).localImagePath);
                } else if(mFromReview) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("LocalPhotos", photos);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AddPhotoIntent intent = new AddPhotoIntent(this);
                    intent.setPhotos(photos);
                    intent.setBusiness(m_business);
                    intent.launchBPPOnSuccess(mLaunchBPPAfter);
                    // Request code 2 comes back to onActivityResult, which finishes this activity
                    // when the upload screen returns OK.
                    startActivityForResult(intent, 2);
                }
            }

        }
    }

    private void runTaskCropPhoto(Object... args) {
        try {

            String photoPath = (String)args[0];

            // Crops the photo to 150 by 150, passing the profile-picture flag along.
            CropPhotoTask task = new CropPhotoTask(this, photoPath, 150, 150, mIsProfilePicture);

            String croppedPhotoPath = task.execute();

            ArrayList<LocalImage> photos = new ArrayList<LocalImage>(mSelectedImagesMap.values());

            // A result is set, and the activity finished through task 0, only when cropping
            // produced a path and the selection still holds exactly one photo; otherwise the
            // picker stays open.
            if(!TextUtils.isEmpty(croppedPhotoPath) && photos.size() == 1) {
                Intent intent = new Intent();
                intent.putExtra("photo_path", croppedPhotoPath);
                setResult(RESULT_OK, intent);
                execBG(0);
            }

        } catch(Exception e) {
            // Any failure while cropping is only logged, and the activity stays open with no
            // result set.
            e.printStackTrace();
        }
    }

    private void runTaskFinishActivity(Object... args) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Clears the shared flag that marks a permission dialog as showing, before any branch
        // runs.
        AndroidPermissionManager.isPermissionDialogInForeground=false;
        switch (requestCode) {
            // Request 1 is the camera permission; when granted, the camera is launched straight
            // away.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    PhotoUtil.launchCamera(this);
                } else {

                    Toast.makeText(this, getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            return;
            // Request 5 is the storage read permission. Granting it starts the loader chain that
            // onCreate skipped, and denying it closes the picker.
            case 5:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getLoaderManager().initLoader(1, null, LocalPhotoPickerActivity.this);
                } else {
                    Toast.makeText(this, getString(R.string.gallery_permission_denied), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }

    }

}
