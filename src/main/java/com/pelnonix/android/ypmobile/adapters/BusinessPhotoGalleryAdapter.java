/*
 * Lays out a list of images as a RecyclerView grid of rows. Every three images form one row, and
 * rows alternate between two mirrored three-image layouts. A two-image or one-image row appears
 * only at the end, once the full count is loaded. createImageBuckets builds arrayOfRows, which
 * drives getItemCount, getItemViewType and binding, and updateArrayOfImages rebuilds it when a
 * larger list arrives. Binding maps row and column back to a list index, picks a URL by media
 * type, loads it with Glide and places 360 or video overlays; binding near the end asks the
 * listener for more images.
 */
package com.pelnonix.android.ypmobile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.listeners.GalleryAdapterListener;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.view.CaptionedImageView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BusinessPhotoGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Count the caller says exists in total; compared with m_currentImgCount to decide whether a
     * partial last row may be shown and whether more images should be requested.
     */
    private int m_totalImages;
    /**
     * Size of m_images at the last build; createImageBuckets takes the remainder from this, not
     * from its argument's size.
     */
    private int m_currentImgCount;
    private boolean m_hasVideoOr360 = false;
    /**
     * Set when onBindViewHolder sends a request for more images and cleared only by
     * updateArrayOfImages, so only one request is outstanding at a time.
     */
    private boolean isDownolading;

    private final Context m_context;

    private GalleryAdapterListener m_listener;
    private ArrayList<Image> m_images;
    private int m_screenWidth;

    /**
     * One entry per adapter item; each inner array holds three images, or two or one for the final
     * row. Null when the list was empty.
     */
    private Image[][] arrayOfRows;

    public BusinessPhotoGalleryAdapter(Context context, ArrayList<Image> images, int totalImages, GalleryAdapterListener listener) {
        this.m_context = context;
        this.m_images = images;
        this.m_totalImages = totalImages;
        this.m_currentImgCount = images.size();
        this.m_listener = listener;
        m_screenWidth = ViewUtil.getScreenWidth();
        // m_images and m_currentImgCount must be assigned before this call, because
        // createImageBuckets and getFullRowArray read them.
        arrayOfRows = createImageBuckets(images);

        // Computed from the initial list; updateArrayOfImages sets it too when a later list holds one.
        for (Image image : images) {
            if ("yp360".equals(image.blobMediaType) || "video_ad".equals(image.blobMediaType)) {
                m_hasVideoOr360 = true;
                break;
            }
        }
    }

    /**
     * Example: 10 loaded of 20 total gives remainder 1 and rows {0,1,2},{3,4,5},{6,7,8}, so image
     * 9 is held back until more arrive. With 20 of 20, remainder 2 yields six full rows plus
     * {18,19}. A null or empty list returns null, which getItemCount reports as zero items.
     */
    private Image[][] createImageBuckets(ArrayList<Image> images) {
        Image[][] tempArrayOfRows = null;
        Image[][] lastRowArray = null;

        if (images != null && images.size() > 0) {
            int remainingImages = m_currentImgCount % 3;
            boolean allRowsFull = (remainingImages == 0);

            // A partial last row is only added once all images have been loaded
            if (!allRowsFull && m_currentImgCount >= m_totalImages) {
                // Index of the first leftover image; with 8 images this is 6, so the last row
                // holds images 6 and 7.
                int firstIndex_LastRowArray = m_currentImgCount - remainingImages;

                Image[] lastRowImageArray = new Image[remainingImages];
                for (int k = 0; k < remainingImages; k++, firstIndex_LastRowArray++) {
                    lastRowImageArray[k] = m_images.get(firstIndex_LastRowArray);
                }
                lastRowArray = new Image[][]{lastRowImageArray};

                Image[][] fullRowArray = getFullRowArray(images);
                if (fullRowArray != null)
                    tempArrayOfRows = appendImageArrays(fullRowArray, lastRowArray);
                else
                    tempArrayOfRows = lastRowArray;
            } else {
                tempArrayOfRows = getFullRowArray(images);
            }
        }
        return tempArrayOfRows;
    }


    /**
     * Builds only complete rows, since integer division drops the remainder; it reads from
     * m_images, so the argument is expected to be that same list. Seven images give two rows,
     * indices 0–2 and 3–5.
     */
    private Image[][] getFullRowArray(ArrayList<Image> images) {
        int darraySize = images.size() / 3;
        Image[][] doubleArray = new Image[darraySize][];
        for (int i = 0; i < darraySize; i++) {
            Image[] array = new Image[3];
            for (int j = 0; j < 3; j++) {
                array[j] = m_images.get(i * 3 + j);
            }
            doubleArray[i] = array;
        }

        return doubleArray;
    }


    /**
     * Replaces the list and rebuilds the rows; the media flag is OR-ed, so once true it stays
     * true. The method sends no change notification to the RecyclerView itself.
     */
    public void updateArrayOfImages(ArrayList<Image> images, int TotalImages) {
        this.m_images = images;
        this.m_currentImgCount = m_images.size();
        this.m_totalImages = TotalImages;
        arrayOfRows = createImageBuckets(images);
        // Clearing the flag lets onBindViewHolder request the next batch again.
        isDownolading = false;
        for (Image image : images) {
            m_hasVideoOr360 |= "yp360".equals(image.blobMediaType) || "video_ad".equals(image.blobMediaType);
        }
    }

    /**
     * Concatenates the row arrays, placing the row references of a first and then those of b.
     */
    private Image[][] appendImageArrays(Image[][] a, Image[][] b) {

        Image[][] ab = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, ab, a.length, b.length);

        return ab;
    }

    /**
     * View types; FIRST_ROW and SECOND_ROW are the two mirrored three-image layouts.
     */
    private final static int FIRST_ROW = 0, SECOND_ROW = 1, DOUBLE_ROW = 2, SINGLE_ROW = 3;

    @Override
    public int getItemViewType(int position) {
        // Three-image rows alternate by position: even positions get FIRST_ROW, odd get
        // SECOND_ROW. A two-image row gets DOUBLE_ROW, and a one-image row or a missing row array
        // falls to SINGLE_ROW.
        if (arrayOfRows != null && arrayOfRows.length > 0) {
            int rowSize = arrayOfRows[position].length;
            if (rowSize == 2) {
                return DOUBLE_ROW;
            } else if (rowSize == 3) {
                int val = position % 2;

                return (val == 0) ? FIRST_ROW : SECOND_ROW;
            } else {
                return SINGLE_ROW;
            }

        } else {
            return SINGLE_ROW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case SINGLE_ROW:
                // Row height here comes from the layout file; RowSingleViewHolder sets the image
                // height instead.
                viewHolder = new RowSingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_single_item, parent, false));
                break;
            case DOUBLE_ROW:
                View viewDouble = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_2_items, parent, false);
                // A two-image row is half the screen width tall, so each half-width image gets a
                // square cell.
                viewDouble.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_screenWidth / 2));
                viewHolder = new RowDoubleViewHolder(viewDouble);
                break;
            case SECOND_ROW:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_2nd_row, parent, false);
                // Three-image rows are two thirds of the screen width tall, matching the 2/3-wide
                // large image so its cell is square.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_screenWidth * 2 / 3));
                viewHolder = new Row2ViewHolder(view);
                break;
            case FIRST_ROW:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_1st_row, parent, false);
                view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_screenWidth * 2 / 3));
                viewHolder = new Row1ViewHolder(view1);
                break;
            default:
                // Not reached for the four types getItemViewType returns.
                viewHolder = null;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // While fewer images are loaded than exist, binding any of the last four rows asks for
        // more. With 10 rows, positions 6 to 9 trigger it; the flag blocks repeat requests until
        // updateArrayOfImages runs.
        if (m_currentImgCount < m_totalImages && position >= (arrayOfRows.length - 4) && !isDownolading) {
            m_listener.getMoreImages();
            isDownolading = true;
        }

        switch (viewType) {
            case FIRST_ROW:
                Row1ViewHolder row1ViewHolder = ((Row1ViewHolder) holder);
                // The last argument is the size asked for when building the URL: 2/3 of the screen
                // width for the large tile and 1/3 for small tiles.
                setImage(row1ViewHolder, row1ViewHolder.image1, viewType, position, 0, m_screenWidth * 2 / 3);
                setImage(row1ViewHolder, row1ViewHolder.image2, viewType, position, 1, m_screenWidth / 3);
                setImage(row1ViewHolder, row1ViewHolder.image3, viewType, position, 2, m_screenWidth / 3);
                break;

            case SECOND_ROW:
                Row2ViewHolder row2ViewHolder = ((Row2ViewHolder) holder);
                setImage(row2ViewHolder, row2ViewHolder.image1, viewType, position, 0, m_screenWidth / 3);
                setImage(row2ViewHolder, row2ViewHolder.image2, viewType, position, 1, m_screenWidth / 3);
                setImage(row2ViewHolder, row2ViewHolder.image3, viewType, position, 2, m_screenWidth * 2 / 3);
                break;

            case DOUBLE_ROW:
                RowDoubleViewHolder rowDoubleViewHolder = (RowDoubleViewHolder) holder;
                setImage(rowDoubleViewHolder, rowDoubleViewHolder.image1, viewType, position, 0, m_screenWidth / 2);
                setImage(rowDoubleViewHolder, rowDoubleViewHolder.image2, viewType, position, 1, m_screenWidth / 2);
                break;

            case SINGLE_ROW:
                RowSingleViewHolder rowSingleViewHolder = (RowSingleViewHolder) holder;
                // A lone image requests the same 2/3-width size used for large tiles.
                setImage(rowSingleViewHolder, rowSingleViewHolder.image1, viewType, position, 0, m_screenWidth * 2 / 3);
                break;
        }
    }

    /**
     * Chooses a URL: 360 items get a sized 360 path, video ads use imagePath unchanged,
     * TripAdvisor items use fullImagePath, and the rest a square CDN URL of imageWidth. The 360
     * and video checks run only when the list holds such an item.
     */
    private void setImage(RecyclerView.ViewHolder holder, ImageView imageView, int viewType, int row, int col, int imageWidth) {
        // Also right for short final rows, because they start at a multiple of three: row 2,
        // column 1 maps to index 7.
        int position = getPositionInDateList(row, col);
        String CDNImageUrl = null;

        if (m_hasVideoOr360) {
            if ("yp360".equals(m_images.get(position).blobMediaType)) {
                CDNImageUrl = PhotoUtil.get360SizedImgPath(m_context, m_images.get(position).imagePath, imageWidth, imageWidth);
            } else if ("video_ad".equals(m_images.get(position).blobMediaType)) {
                CDNImageUrl = m_images.get(position).imagePath;
            }
        }

        if (CDNImageUrl == null) {
            if (m_images.get(position).userType != null && m_images.get(position).userType.equals("TripAdvisor")) {
                CDNImageUrl = m_images.get(position).fullImagePath;
            } else {
                // The smaller of the image's width and height, passed to createCDNImageUrl with
                // the square target size.
                int imgAspect = (m_images.get(position).width < m_images.get(position).height) ? m_images.get(position).width : m_images.get(position).height;
                CDNImageUrl = PhotoUtil.createCDNImageUrl(imageWidth, imageWidth, m_images.get(position).imagePath, imgAspect);
            }
        }
        // For a column-0 image whose URL carries the requested square size, such as "480x480" for
        // 480, Glide fits the image inside the view; other images load with default options.
        if (CDNImageUrl.contains(imageWidth+"x"+ imageWidth) && col == 0) {
            Glide.with(m_context).load(CDNImageUrl).apply(new RequestOptions().centerInside()).into(imageView);
        } else {
            Glide.with(m_context).load(CDNImageUrl).into(imageView);
        }

        // The view is cast to CaptionedImageView, so every image view in these layouts has to be
        // of that type.
        if (!TextUtils.isEmpty(m_images.get(position).caption)) {
            ((CaptionedImageView) imageView).setCaptioned(true);
        } else {
            ((CaptionedImageView) imageView).setCaptioned(false);
        }
        // Stores the list index under the view's own id as tag key, so a click reports the index
        // currently bound even after the view is recycled.
        imageView.setTag(imageView.getId(), position);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_listener.onItemClick((Integer) v.getTag(v.getId()));
            }
        });

        // Overlays exist only for FIRST_ROW columns 0 and 1, both DOUBLE_ROW columns and the
        // single image; SECOND_ROW and column 2 get none. Each overlay is made visible first, and
        // setOverlayBackground hides it again for plain images.
        if(m_hasVideoOr360){
            switch (viewType){
                case FIRST_ROW:
                    if(col == 1){
                        Row1ViewHolder row1ViewHolder = ((Row1ViewHolder) holder);
                        // The margins set next centre the icon on the top small tile: left at 5/6
                        // and top at 1/6 of the screen width, each less 26dp. On a 1080px-wide
                        // screen that is 900px and 180px before the 26dp offset.
                        row1ViewHolder.overlay2.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams)(row1ViewHolder.overlay2.getLayoutParams())).setMargins(m_screenWidth*5/6 - ViewUtil.convertDp(26, m_context),
                                                                                                             m_screenWidth/6 - ViewUtil.convertDp(26, m_context), 0, 0);
                        setOverlayBackground(m_images.get(position).blobMediaType, row1ViewHolder.overlay2);
                    } else if(col == 0) {
                        Row1ViewHolder row1ViewHolder = ((Row1ViewHolder) holder);
                        // The large tile spans 2/3 of the width, so its centre is at 1/3; the
                        // start margin set next is that less 26dp.
                        row1ViewHolder.overlay1.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams)(row1ViewHolder.overlay1.getLayoutParams())).setMarginStart(m_screenWidth / 3 - ViewUtil.convertDp(26, m_context));
                        setOverlayBackground(m_images.get(position).blobMediaType, row1ViewHolder.overlay1);
                    }
                    break;
                case DOUBLE_ROW:
                    if(col == 1){
                        RowDoubleViewHolder rowDoubleViewHolder = ((RowDoubleViewHolder) holder);
                        // The halves are centred at 3/4 and 1/4 of the width; each start margin is
                        // that position less 26dp.
                        rowDoubleViewHolder.overlay2.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams)(rowDoubleViewHolder.overlay2.getLayoutParams())).setMarginStart(m_screenWidth*3/4 - ViewUtil.convertDp(26, m_context));
                        setOverlayBackground(m_images.get(position).blobMediaType, rowDoubleViewHolder.overlay2);
                    } else if(col == 0) {
                        RowDoubleViewHolder rowDoubleViewHolder = ((RowDoubleViewHolder) holder);
                        rowDoubleViewHolder.overlay1.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams)(rowDoubleViewHolder.overlay1.getLayoutParams())).setMarginStart(m_screenWidth / 4 - ViewUtil.convertDp(26, m_context));
                        setOverlayBackground(m_images.get(position).blobMediaType, rowDoubleViewHolder.overlay1);
                    }
                    break;
                case SINGLE_ROW:
                    RowSingleViewHolder rowSingleViewHolder = ((RowSingleViewHolder) holder);
                    // The single-row overlay keeps its layout position; only its visibility and
                    // icon change.
                    rowSingleViewHolder.overlay.setVisibility(View.VISIBLE);

                    setOverlayBackground(m_images.get(position).blobMediaType, rowSingleViewHolder.overlay);
                    break;
            }
        }
    }

    /**
     * Any other media type hides the overlay, so a recycled row shows no icon from its last image.
     */
    private void setOverlayBackground(String blobMediatype, ImageView overlay) {
        if ("yp360".equals(blobMediatype)) {
            overlay.setBackground(ContextCompat.getDrawable(m_context, R.drawable.ic_360_overlay_50x50));
        } else if ("video_ad".equals(blobMediatype)) {
            overlay.setBackground(ContextCompat.getDrawable(m_context, R.drawable.ic_video_play_overlay_54x54));
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (arrayOfRows == null) ? 0 : arrayOfRows.length;
    }

    /**
     * Three images per full row, matching createImageBuckets; valid for every row because only the
     * last row is short.
     */
    private int getPositionInDateList(int row, int col) {
        return (row * 3) + col;
    }

    private class Row1ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image1, image2, image3, overlay1, overlay2;

        /**
         * image1 gets the large 2/3 width, image2 is set 1/3 high, half the row height, and image3
         * keeps its layout size.
         */
        Row1ViewHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.r1_img_1);
            ((RelativeLayout.LayoutParams) (image1.getLayoutParams())).width = m_screenWidth * 2 / 3;

            image2 = itemView.findViewById(R.id.r1_img_2);
            ((RelativeLayout.LayoutParams) (image2.getLayoutParams())).height = m_screenWidth / 3;

            image3 = itemView.findViewById(R.id.r1_img_3);

            overlay1 = itemView.findViewById(R.id.r1_overlay_1);
            overlay2 = itemView.findViewById(R.id.r1_overlay_2);
        }
    }

    private class Row2ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image1, image2, image3;

        /**
         * Mirror of Row1ViewHolder: image3 is the 2/3-wide image and image1 the 1/3-high small
         * one.
         */
        Row2ViewHolder(View itemView) {
            super(itemView);

            image3 = itemView.findViewById(R.id.r2_img_3);
            ((RelativeLayout.LayoutParams) (image3.getLayoutParams())).width = m_screenWidth * 2 / 3;

            image1 = itemView.findViewById(R.id.r2_img_1);
            ((RelativeLayout.LayoutParams) (image1.getLayoutParams())).height = m_screenWidth / 3;

            image2 = itemView.findViewById(R.id.r2_img_2);
        }
    }

    private class RowSingleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image1, overlay;

        /**
         * The image is 2/3 of the screen width tall; its width comes from the layout.
         */
        RowSingleViewHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.rs_img_1);
            overlay = itemView.findViewById(R.id.rs_overlay);
            ((RelativeLayout.LayoutParams) (image1.getLayoutParams())).height = m_screenWidth * 2 / 3;

        }
    }

    private class RowDoubleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image1, image2, overlay1, overlay2;

        /**
         * Sizes come from the layout and from the half-width row height set in onCreateViewHolder.
         */
        RowDoubleViewHolder(View itemView) {
            super(itemView);

            image1 = itemView.findViewById(R.id.rd_img_1);
            image2 = itemView.findViewById(R.id.rd_img_2);
            overlay1 = itemView.findViewById(R.id.rd_overlay_1);
            overlay2 = itemView.findViewById(R.id.rd_overlay_2);
        }
    }
}
