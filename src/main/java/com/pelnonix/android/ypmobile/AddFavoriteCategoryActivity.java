/*
 * Lets the user create or edit a named collection with an optional cropped photo, then saves it to
 * the server and returns the result to the caller. Lifecycle callbacks restore the category, the
 * preview file and the photo flags, and they fill the name field and the photo area. Clicks and
 * menu items queue numbered tasks through execBG and execUI, and runTask sends each id to its
 * handler. Photo loading ends in notifyPhotoLoaded, which passes the decoded bitmap to every live
 * instance held in a static set. Saving uploads any new photo first, then sends the add or edit
 * request and finishes with RESULT_OK.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.dialog.MyBookDeleteCollectionDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.CropPhotoIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.YPCST;
import com.pelnonix.android.ypmobile.task.PhotoUploadTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsShareTask;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The activity serves as its own click, focus and editor-action listener, so the view ids it
 * handles are all routed through the methods below.
 */
public class AddFavoriteCategoryActivity extends YPContainerActivity implements View.OnClickListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
  
  /**
   * Holds every instance between onCreate and onDestroy. Access is guarded by the class lock, so a
   * photo decoded for one instance can reach its replacement after a configuration change.
   */
  private static Set<AddFavoriteCategoryActivity> m_activeActivities;
  
  private FavoriteCategory m_category;
  
  private MyTextWatcher m_nameWatcher;

  private int m_sharedState; // 1 - public; 0 - private

  /**
   * True when the shown photo is the category's stored icon and not a new pick. Together with
   * m_preview, it decides whether saving sends a new icon, clears the icon or leaves it unchanged.
   */
  private boolean m_existingPhotoFlag;

  /**
   * The decoded bitmap shown in the photo area. It is recycled when replaced, when removed and in
   * onDestroy.
   */
  private Bitmap m_preview;

  private File m_cameraFile;

  /**
   * Path of the preview image. It may be repointed to the picker's returned file or to a path
   * restored from saved state, and it is the file uploaded on save.
   */
  private File m_previewFile;

  private Toolbar mToolBar;
  private TextView mCollectionNameErrorView;
  private TextView mGrayBarErrorView;

  private final YPCST m_ypcst = new YPCST(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    registerActiveActivity();

    // initialize data
    m_category = getIntent().getParcelableExtra("category");
    // Both files live in the external cache dir, and onDestroy deletes them only once the activity
    // is finishing.
    m_cameraFile = new File(getExternalCacheDir(), "camera.jpg");
    m_previewFile = new File(getExternalCacheDir(), "preview.jpg");
    m_existingPhotoFlag = m_category != null && m_category.icon != null; // unless new photo is selected
    m_sharedState = m_category != null && "PUBLIC".equalsIgnoreCase(m_category.scope) ? 1 : 0; //unless changed
    // Saved state takes priority over the intent extra, so edits made before a rotation survive
    // it.
    if (savedInstanceState != null) {
      m_category = savedInstanceState.getParcelable("category");
      m_sharedState = savedInstanceState.getInt("sharedState");
      String previewPath = savedInstanceState.getString("previewPath");
      if (previewPath != null) {
        m_previewFile = new File(previewPath);
      }
    }

    // initialize views
    setContentView(R.layout.activity_addmybookcategory);
    ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
    mGrayBarErrorView = (TextView) findViewById(R.id.add_my_book_error);
    mCollectionNameErrorView = (TextView) findViewById(R.id.collection_name_error_message);
    setupNameField();
    setupAddEditViews();
    setupPhotoViews(savedInstanceState);

	  // check category photo
    if (savedInstanceState != null) {
      boolean previewLoaded = savedInstanceState.getBoolean("previewLoaded");
      boolean existingPhotoFlag = savedInstanceState.getBoolean("existingPhotoFlag");
      m_existingPhotoFlag = existingPhotoFlag; // restore existing photo flag
      if (previewLoaded && m_previewFile.exists()) {
        execBG(TASK_LOAD_PREVIEW, m_previewFile, existingPhotoFlag);
      }
    }

    // check photo preview
    if (savedInstanceState != null) {
      // A restored instance skips both the icon download and the page-view logs, so each of these
      // runs once per fresh screen.
      return;
    }
    if (m_category != null && m_category.icon != null) {
      execBG(TASK_DOWNLOAD_PREVIEW, m_category.icon);
    }

    // log
	  logADMSPageView();
	  logYPCSTPageView();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The title follows whether the launching intent carried a category extra, not the restored
    // m_category.
    String title = getIntent().hasExtra("category") ? "Edit Collection" : "Add a Collection";
    mToolBar = getActionBarToolbar();
    mToolBar.setTitle(title);
    mToolBar.setTag(ToolbarMenuItem.MENU_ITEM_SAVE);
    enableToolbarBackButton();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Preparing the menu recolors the save item to match the current input, so it looks enabled or
    // disabled.
    updateSaveButtonState();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The primary toolbar item is save. Its click is logged after the save has been queued.
    if (item.getItemId() == R.id.menu_item_primary) {
      onClickSave();

      logClick(item.getItemId());

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("category", m_category);
    outState.putInt("sharedState", m_sharedState);
    // Only whether a preview existed is stored, not the bitmap itself. onCreate decodes it again
    // from previewPath.
    outState.putBoolean("previewLoaded", m_preview != null);
    outState.putBoolean("existingPhotoFlag", m_existingPhotoFlag);
    outState.putString("previewPath", m_previewFile.getPath());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering comes first so that notifyPhotoLoaded cannot hand a bitmap to this instance
    // after its preview has been recycled.
    unregisterActiveActivity();
    if (m_preview != null) {
      m_preview.recycle();
      m_preview = null;
    }
    // Files are kept across a configuration change so the new instance can reload the preview.
    // They are deleted only when the screen is really closing.
    if (isFinishing()) {
      if (m_cameraFile.exists()) {
        m_cameraFile.delete();
      }
      if (m_previewFile.exists()) {
        m_previewFile.delete();
      }
    }
  }

  private void registerActiveActivity() {
    synchronized (AddFavoriteCategoryActivity.class) {
      // The set is created lazily on first registration and is shared by all instances.
      if (m_activeActivities == null) {
        m_activeActivities = new HashSet<AddFavoriteCategoryActivity>();
      }
      m_activeActivities.add(this);
    }
  }

  private void unregisterActiveActivity() {
    synchronized (AddFavoriteCategoryActivity.class) {
      if (m_activeActivities != null) {
        m_activeActivities.remove(this);
      }
    }
  }

  private void setupNameField() {
    EditText nameText = (EditText) findViewById(R.id.mybook_add_name);
    TextView countView = (TextView) findViewById(R.id.mybook_add_name_count);
    String oldName = m_category != null ? m_category.name : null;
    if (oldName == null)
      oldName = "";
    // The watcher keeps the starting name, empty for a new collection, so it can report later
    // whether the name changed. The limit of 50 feeds the counter.
    nameText.addTextChangedListener(m_nameWatcher = new MyTextWatcher(nameText, countView, 50, oldName));
    nameText.requestFocus();
    nameText.setOnEditorActionListener(this);
  }

  private void setupAddEditViews() {
    boolean edit = m_category != null;
    if (edit) {
      TextView nameText = (TextView) findViewById(R.id.mybook_add_name);
      nameText.setText(m_category.name);
    }
    // The delete button is hidden in both add and edit mode.
    findViewById(R.id.mybook_add_button_delete).setVisibility(View.GONE);
  }

  private void setupPhotoViews(Bundle savedInstanceState) {
    boolean hasPhoto = m_category != null && m_category.icon != null;
    if (savedInstanceState != null) {
      boolean previewLoaded = savedInstanceState.getBoolean("previewLoaded");
      boolean existingPhotoFlag = savedInstanceState.getBoolean("existingPhotoFlag");
      // After a restore, the photo area is shown if a preview had been decoded or the stored icon
      // was still selected, even before the bitmap has been decoded again.
      hasPhoto = previewLoaded || existingPhotoFlag;
    }
    findViewById(R.id.mybook_add_button_add_photo).setVisibility(!hasPhoto ? View.VISIBLE : View.GONE);
    findViewById(R.id.mybook_add_photo).setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
  }

  private void updateSaveButtonState() {
    EditText nameText = (EditText) findViewById(R.id.mybook_add_name);
    // The save item is drawn white only when the trimmed name is non-empty and either the name or
    // the photo differs from the start. It is only recolored, and onClickSave runs either way.
    boolean nameEntered = nameText.getText().toString().trim().length() > 0;
    boolean nameChanged = m_nameWatcher.isTextChanged();
    boolean edit = m_category != null && m_category.icon != null;
    // When editing a category that has an icon, the photo counts as changed once the stored icon
    // is no longer the selection. Otherwise, any decoded preview counts.
    boolean photoEntered = !edit ? m_preview != null : !m_existingPhotoFlag;

    if (mToolBar != null) {
      if (nameEntered && (nameChanged || photoEntered)) {
        setToolbarMenuItemTextColor(getResources().getColor(android.R.color.white));
        // Once input becomes valid, any empty-name errors shown by an earlier save attempt are
        // cleared.
        if (mGrayBarErrorView.getVisibility() == View.VISIBLE) {
          mGrayBarErrorView.setVisibility(View.GONE);
          mCollectionNameErrorView.setVisibility(View.GONE);
        }
      } else {
        setToolbarMenuItemTextColor(getResources().getColor(R.color.common_hint_text_color));
      }
    }
  }

  private void updatePhotoViews() {
    boolean hasPreview = m_preview != null;
    ImageView previewImg = (ImageView) findViewById(R.id.mybook_add_photo_image);
    // Setting a null bitmap here clears the image before callers recycle the old one.
    previewImg.setImageBitmap(m_preview);
    findViewById(R.id.mybook_add_button_add_photo).setVisibility(!hasPreview ? View.VISIBLE : View.GONE);
    findViewById(R.id.mybook_add_photo).setVisibility(hasPreview ? View.VISIBLE : View.GONE);
  }

  private void choosePhoto() {
    PhotoPickerIntent intent = new PhotoPickerIntent(this, false);
    intent.skipVerify(true);
    intent.setIsMybookCustomCollection(true);
    intent.cropImage(true);
    // The picker's result comes back under the TASK_LOAD_PREVIEW request code and is handled in
    // onActivityResult.
    startActivityForResult(intent, TASK_LOAD_PREVIEW);
  }

  @Override
  public void onClick(View source) {
    int viewId = source.getId();
    switch (viewId) {
      case R.id.mybook_add_button_add_photo:
        onClickAddPhoto(source);
        break;
      case R.id.mybook_add_photo_change:
        onClickChangePhoto(source);
        break;
      case R.id.mybook_add_photo_remove:
        onClickRemovePhoto(source);
        break;
      case R.id.mybook_add_button_delete:
        onClickDeleteCategory(source);
        break;
    }

    // Every click is logged, including views the switch does not handle. logClick ignores ids it
    // has no code for.
    logClick(viewId, source.getTag());
  }

  private void onClickSave() {
    EditText nameText = (EditText) findViewById(R.id.mybook_add_name);
    String name = nameText.getText().toString().trim();
    // A blank or whitespace-only name shows both error views and sends nothing.
    if (name.length() == 0) {
      mGrayBarErrorView.setVisibility(View.VISIBLE);
      mGrayBarErrorView.setText(getResources().getString(R.string.custom_collection_enter_name));
      mCollectionNameErrorView.setVisibility(View.VISIBLE);
      return;
    }

    boolean edit = m_category != null && m_category.icon != null;
    // The photo rule here matches updateSaveButtonState. With no photo change, three parameters
    // are passed, so runTaskAddCategory leaves the icon untouched.
    boolean addPhoto = !edit ? m_preview != null : !m_existingPhotoFlag;
    if (!addPhoto) {
      execBG(TASK_ADD_CATEGORY, name, "", false);
    } else {
      // A fourth parameter means the icon is being set. It is the new preview file, or null to
      // clear the icon. For example, editing a category with an icon and pressing remove leaves
      // m_preview null and the flag false, so null is sent and the icon id becomes empty.
      addPhoto = m_preview != null && !m_existingPhotoFlag;
      File previewFile = addPhoto ? m_previewFile : null;
      execBG(TASK_ADD_CATEGORY, name, "", false, previewFile);
    }

    // Add user action
    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionAddedCustomeCollection, true, false);
  }

  private void onClickAddPhoto(View source) {
    choosePhoto();
  }

  private void onClickChangePhoto(View source) {
    choosePhoto();
  }

  private void onClickRemovePhoto(View source) {
    // Clearing the flag makes a later save, when editing, send an empty icon id so the server icon
    // is cleared.
    m_previewFile.delete();
    Bitmap bitmap = m_preview;
    m_preview = null;
    m_existingPhotoFlag = false;
    updatePhotoViews();
    updateSaveButtonState();
    // The old bitmap is recycled only after updatePhotoViews has removed it from the ImageView.
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  private void onClickDeleteCategory(View source) {
    execBG(TASK_DELETE_CATEGORY);
  }

  @Override
  public boolean onEditorAction(TextView source, int actionId, KeyEvent event) {
    if (source.getId() == R.id.mybook_add_name) {
      AppUtil.hideVirtualKeyboard(this, source);
    }
    // Every editor action is consumed. The keyboard is hidden only for the name field.
    return true;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      logClickDescription();
    }
  }

  /**
   * These ids serve both as runTask task ids and as startActivityForResult request codes. For
   * example, 5 loads the preview and is also the photo picker's request code.
   */
  private static final int TASK_CHOOSE_CAMERA = 1;
  private static final int TASK_CHOOSE_GALLERY = 2;
  private static final int TASK_CROP_PHOTO = 3;
  private static final int TASK_DOWNLOAD_PREVIEW = 4;
  private static final int TASK_LOAD_PREVIEW = 5;
  private static final int TASK_SET_PREVIEW = 6;
  private static final int TASK_ADD_CATEGORY = 7;
  
  private static final int TASK_DELETE_CATEGORY = 12;
  private static final int TASK_FINISH = 13;

  @Override
  public void runTask(int taskID, Object... params) {
    switch (taskID) {
      case TASK_CHOOSE_CAMERA:
        runTaskChooseCamera(params);
        break;
      case TASK_CHOOSE_GALLERY:
        runTaskChooseGallery(params);
        break;
      case TASK_CROP_PHOTO:
        runTaskCropPhoto(params);
        break;
      case TASK_DOWNLOAD_PREVIEW:
        runTaskDownloadPreview(params);
        break;
      case TASK_LOAD_PREVIEW:
        runTaskLoadPreview(params);
        break;
      case TASK_SET_PREVIEW:
        runTaskSetPreview(params);
        break;
      case TASK_ADD_CATEGORY:
        runTaskAddCategory(params);
        break;
      case TASK_DELETE_CATEGORY:
        runTaskDeleteCategory(params);
        break;
      case TASK_FINISH:
        runTaskFinish(params);
        break;
    }
  }

  private void runTaskChooseCamera(Object... params) {
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera is told to write its full image into m_cameraFile. If no camera app exists, the
      // exception is only printed.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_cameraFile));
      startActivityForResult(intent, TASK_CHOOSE_CAMERA);
    }
    catch (android.content.ActivityNotFoundException anfe) {
      anfe.printStackTrace();
    }
  }

  private void runTaskChooseGallery(Object... params) {
    try {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      startActivityForResult(intent, TASK_CHOOSE_GALLERY);
    }
    catch (android.content.ActivityNotFoundException anfe) {
      anfe.printStackTrace();
    }
  }

  private void runTaskCropPhoto(Object... params) {
    String sourcePath = (String) params[0];
    int requestCode = (Integer) params[1];
    CropPhotoIntent intent = new CropPhotoIntent(this);
    intent.setSourcePath(sourcePath);
    // The crop result is always written to the preview file. The request code is supplied by the
    // caller.
    intent.setDestinationPath(m_previewFile.getPath());
    startActivityForResult(intent, requestCode);
  }

  private void runTaskDownloadPreview(Object... params) {
    try {
      String url = (String) params[0];
      StringBuilder sb = new StringBuilder();
      // The sized variant of the icon is requested by appending pixel sizes for 280 by 200 dp. If
      // those convert to 560 and 400, the request ends in _560x400_crop.jpg.
      sb.append(url)
              .append("_")
              .append(ViewUtil.convertDp(280, this))
              .append("x")
              .append(ViewUtil.convertDp(200, this))
              .append("_crop.jpg");
      byte[] data = new HttpTask(sb.toString()).execute();
      DataUtil.writeFile(m_previewFile, data);

      // The downloaded icon is loaded with the flag set to true, so it counts as the stored photo
      // and is not uploaded again on save.
      execBG(TASK_LOAD_PREVIEW, m_previewFile, true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void runTaskLoadPreview(Object... params) {
    try {
      File previewFile = (File) params[0];
      boolean existingPhotoFlag = (Boolean) params[1];
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode reads only the image size, which the scaling below needs.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(previewFile.getPath(), options);
      int width = ViewUtil.convertDp(280, this);
      DisplayMetrics dm = getResources().getDisplayMetrics();
      // The source density is faked so that the decoder scales the image to the target width. For
      // example, at 320 dpi with a 560 px target, an 1120 px wide image gets inDensity 640, and
      // decoding with a target of 320 halves it to 560 px.
      options.inDensity = options.outWidth * dm.densityDpi / width;
      options.inTargetDensity = dm.densityDpi;
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(previewFile.getPath(), options);
      // The bitmap goes to every registered instance, not just this one, so a recreated activity
      // still receives it.
      notifyPhotoLoaded(bitmap, existingPhotoFlag);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void runTaskSetPreview(Object... params) {
    Bitmap bitmap = (Bitmap) params[0];
    boolean existingPhotoFlag = (Boolean) params[1];
    // The old bitmap is recycled only after the views show the new one, so the ImageView never
    // draws a recycled bitmap.
    Bitmap delete = m_preview;
    m_preview = bitmap;
    m_existingPhotoFlag = existingPhotoFlag;
    updatePhotoViews();
    updateSaveButtonState();
    if (delete != null) {
      delete.recycle();
    }
  }

  private void runTaskAddCategory(Object... params) {
    String name = (String) params[0];
    String desc = (String) params[1];
    boolean publicFlag = (Boolean) params[2];
    // The parameter count carries the icon decision. Three parameters leave the icon alone, a File
    // uploads a new one, and null sends an empty icon id.
    boolean iconFlag = params.length > 3;
    String iconId = null;
    File photoFile = params.length > 3 ? (File) params[3] : null;
    try {
      showLoadingDialog();
      MyBookCollectionsAddTask task = new MyBookCollectionsAddTask(this);
      task.setName(name);
      task.setDescription(desc);
      if (m_category != null) {
        // Passing the existing collection code turns the add request into an edit.
        task.setCollection(m_category.code);
      }
      if (iconFlag) {
        if (photoFile != null) {
          byte[] data = DataUtil.readFile(photoFile);

          User user = Data.appSession().getUser();
          PhotoUploadTask photoTask = new PhotoUploadTask(this);
          // The photo is uploaded with the session user's access token, and the returned id
          // becomes the collection's icon id.
          photoTask.setAccessToken(user.accessToken);
          photoTask.setContentType("image/jpeg");
          photoTask.setData(data);
          iconId = photoTask.execute().id;
        }
        else {
          iconId = "";
        }
        task.setIconId(iconId);
      }
      JSONObject result = task.execute();

      Intent intent = new Intent();
      intent.putExtra("name", name);
      intent.putExtra("description", desc);
      intent.putExtra("iconId", iconId);
      try {
        JSONObject categoryJSON = result.getJSONObject("collection");
        FavoriteCategory category = FavoriteCategory.parse(categoryJSON);
        category.type = "USER_DEFINED";
        // When editing, the server's name, description and (only if an icon was sent) icon are
        // copied into the existing object, which is then returned so its other fields are kept.
        if (m_category != null) {
          m_category.name = category.name;
          m_category.description = category.description;
          if (iconFlag) {
            m_category.icon = category.icon;
          }
          category = m_category;
        }
        if (publicFlag) {
          MyBookCollectionsShareTask shareTask = new MyBookCollectionsShareTask(this);
          shareTask.setCollection(category.code);
          shareTask.setVisibility(true);
          shareTask.execute();

          category.scope = "PUBLIC";
          YPBroadcast.myBookScopeChanged(this, category);
        }
        intent.putExtra("category", category);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      YPBroadcast.myBookChanged(this);
      execUI(TASK_FINISH, Activity.RESULT_OK, intent);
    }
    catch (Exception e) {
      showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
      e.printStackTrace();
    }
    finally {
      hideLoadingDialog();
    }
  }

  private void runTaskDeleteCategory(Object... params) {
    // A new collection has nothing to delete.
    if (m_category == null)
      return;
    try {
      DialogTask dialog = new DialogTask(this);
      dialog.setDialog(MyBookDeleteCollectionDialog.class);
      Bundle dialogArgs = new Bundle();
      dialogArgs.putString("category", m_category.name);
      dialogArgs.putString("scope", m_category.scope);
      dialog.setArguments(dialogArgs);
      // execute returns the button the user pressed. Anything but the positive button cancels the
      // delete.
      int which = dialog.execute();
      if (which != DialogInterface.BUTTON_POSITIVE) {
        return;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      showLoadingDialog();
      MyBookCollectionsDeleteTask task = new MyBookCollectionsDeleteTask(this);
      task.setCollection(m_category.code);
      task.execute();
      YPBroadcast.myBookChanged(this);

      logClickDelete();

      // The result carries no data, so the caller only learns that something changed.
      execUI(TASK_FINISH, Activity.RESULT_OK, null);
    }
    catch (Exception e) {
      showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
      e.printStackTrace();
    }
    finally {
      hideLoadingDialog();
    }
  }

  private void runTaskFinish(Object... params) {
    int result = (Integer) params[0];
    Intent intent = (Intent) params[1];
    setResult(result, intent);
    finish();
  }
  
  private void notifyPhotoLoaded(Bitmap bitmap, boolean existingPhotoFlag) {
    // The class lock is held while iterating so the set cannot change during delivery. Each
    // instance re-posts the bitmap with execUI before touching views.
    synchronized (AddFavoriteCategoryActivity.class) {
      if (m_activeActivities != null && !m_activeActivities.isEmpty()) {
        for (AddFavoriteCategoryActivity activity : m_activeActivities) {
          activity.onPhotoLoaded(bitmap, existingPhotoFlag);
        }
      }
    }
  }
  
  private void onPhotoLoaded(Bitmap bitmap, boolean existingPhotoFlag) {
    execUI(TASK_SET_PREVIEW, bitmap, existingPhotoFlag);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The requested code matches choosePhoto. Cancelled results and results without data are
    // ignored.
    if (requestCode == TASK_LOAD_PREVIEW) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String photoPath = data.getStringExtra("photo_path");
          m_previewFile = new File(photoPath);
          // A photo from the picker loads with the flag set to false, so it counts as a new photo
          // to upload.
          execBG(TASK_LOAD_PREVIEW, m_previewFile, false);
        }
      }
    }
  }

  public static class RatioImageView extends AppCompatImageView {
    
    public RatioImageView(Context contexts, AttributeSet attrs) {
      super(contexts, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // Height is fixed at 10/14 of the available width, the same shape as the 280 by 200 dp
      // preview. For example, a width of 700 gives a height of 500.
      int height = width * 10 / 14;
      setMeasuredDimension(width, height);
    }
  }

  private class MyTextWatcher implements TextWatcher {

    private final TextView m_inputText;

    private final TextView m_countText;

    private final String m_initial;

    private final int m_maxLength;

    public MyTextWatcher(TextView inputText, TextView countText, int maxLength, String initial) {
      m_inputText = inputText;
      m_countText = countText;
      m_maxLength = maxLength;
      m_initial = initial;
    }

    public boolean isTextChanged() {
      // The current text is compared with the starting name as given, so only trimming or any
      // other edit that alters the characters counts as a change.
      return !m_initial.contentEquals(m_inputText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // no op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // no op
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The counter shows the characters left over the maximum. For example, 12 typed characters
      // show 38/50.
      int len = m_maxLength - s.length();
      m_countText.setText(len + "/" + m_maxLength);
      // Each edit recolors the save item, so the name and photo rules are checked on every
      // keystroke.
      updateSaveButtonState();
    }
  }

  /*
  LOG
   */

  private String getADMSPageName() {
    return m_category == null ? "add_custom_collection" : "edit_custom_collection";
  }

  private String getYPCSTPageId() {
    // The page id depends on add mode versus edit mode.
    return m_category == null ? "735" : "746";
  }

  private void logADMSPageView() {
    String admsPageName = getADMSPageName();

    Bundle data = new Bundle();
    data.putString("pageName", admsPageName);

    Log.admsPageView(this, data);
  }

  private void logYPCSTPageView() {
    String pageId = getYPCSTPageId();

    // Each page view gets a new random request id before it is sent.
    String requestId = UUID.randomUUID().toString();
    m_ypcst.setRequestId(requestId);

    m_ypcst.request(pageId);
  }

  private void logClick(int viewId, Object... args) {
    String admsPageName = getADMSPageName();

    String ypcstEvar = null;
    String cst2 = null;
    Bundle clickData = null;

    switch (viewId) {
      // back button is only logged to YPCST
      case R.id.toolbar_nav_back_button:
        cst2 = "409";
        break;

      case R.id.mybook_add_button_add_photo:
        cst2 = "1783";
        ypcstEvar = cst2;
        break;

      case R.id.mybook_add_photo_change:
        cst2 = "372";
        ypcstEvar = cst2;
        break;

      case R.id.mybook_add_photo_remove:
        cst2 = "541";
        ypcstEvar = cst2;
        break;

      case R.id.menu_item_primary:
        cst2 = "410";
        ypcstEvar = cst2;
        break;
    }

    // The ADMS bundle is built only for ids that set both codes. The code also goes in the
    // page-name props.
    if (ypcstEvar != null && cst2 != null) {
      clickData = new Bundle();
      clickData.putString("prop6", ypcstEvar);
      clickData.putString("eVar6", ypcstEvar);

      clickData.putString("prop8", admsPageName);
      clickData.putString("eVar8", admsPageName);
    }

    if (cst2 != null) {
      m_ypcst.linkClick(cst2);
    }

    if (clickData != null) {
      Log.admsClick(this, clickData);
    }
  }

  private void logClickDescription() {
    String admsPageName = getADMSPageName();

    String cst2 = "545";

    Bundle clickData = new Bundle();
    clickData.putString("prop6", cst2);
    clickData.putString("eVar6", cst2);

    clickData.putString("prop8", admsPageName);
    clickData.putString("eVar8", admsPageName);

    Log.admsClick(this, clickData);
    // Focusing the name field sends the same code both to ADMS and as a YPCST link click.
    m_ypcst.linkClick(cst2);
  }

  private void logClickDelete() {
    String admsPageName = getADMSPageName();

    String cst2 = "542";

    Bundle clickData = new Bundle();
    clickData.putString("prop6", cst2);
    clickData.putString("eVar6", cst2);

    clickData.putString("prop8", admsPageName);
    clickData.putString("eVar8", admsPageName);

    Log.admsClick(this, clickData);
    // This is logged only after the delete request has succeeded.
    m_ypcst.linkClick(cst2);
  }
}
