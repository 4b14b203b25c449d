package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * Stand-in for the device's photo gallery (Android's media store, authority "media"; not part of the
 * app): a few JPEG photos in two albums on the device's storage, which the user has allowed the app to
 * read. Queries of the images table answer the asked columns for each photo, newest first.
 */
public class DeviceGallery extends ContentProvider {
  /** Album, file name and colour of each photo, newest first. */
  private static final String[][] PHOTOS = {
    {"Camera", "IMG_0003.jpg", "#c0392b"},
    {"Camera", "IMG_0002.jpg", "#27ae60"},
    {"Camera", "IMG_0001.jpg", "#2980b9"},
    {"Download", "storefront.jpg", "#f39c12"},
  };

  private final List<File> files = new ArrayList<>();

  /** Puts the photos on the device's storage and registers the media store; returns their paths. */
  public static List<File> install(Application app) {
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    return Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY).files;
  }

  @Override
  public boolean onCreate() {
    File root = new File(getContext().getExternalFilesDir(null), "DCIM");
    for (String[] photo : PHOTOS) {
      File file = new File(new File(root, photo[0]), photo[1]);
      file.getParentFile().mkdirs();
      Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.parseColor(photo[2]));
      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      new Canvas(bitmap).drawCircle(320, 240, 120, paint);
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      files.add(file);
    }
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    if (!uri.getPathSegments().contains("images")) return new MatrixCursor(projection == null ? new String[0] : projection);
    if (projection == null) projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
    MatrixCursor cursor = new MatrixCursor(projection);
    // only the device's own storage holds photos; the internal volume is empty
    if (!uri.getPathSegments().contains("external")) return cursor;
    long now = System.currentTimeMillis() / 1000;
    for (int i = 0; i < files.size(); i++) {
      File file = files.get(i);
      Object[] row = new Object[projection.length];
      for (int c = 0; c < projection.length; c++) {
        switch (projection[c]) {
          case MediaStore.MediaColumns._ID: row[c] = files.size() - i; break;
          case MediaStore.MediaColumns.DATA: row[c] = file.getAbsolutePath(); break;
          case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = file.getName(); break;
          case MediaStore.MediaColumns.SIZE: row[c] = file.length(); break;
          case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = file.getParentFile().getName(); break;
          case MediaStore.MediaColumns.DATE_ADDED: row[c] = now - 60 * i; break;
          case MediaStore.Images.Media.DATE_TAKEN: row[c] = (now - 60 * i) * 1000; break;
          default: row[c] = null;
        }
      }
      cursor.addRow(row);
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
