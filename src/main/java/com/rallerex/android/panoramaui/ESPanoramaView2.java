/*
 * Shows panoramas in a GLSurfaceView through an OpenGL ES 2 renderer and turns touch gestures into
 * camera yaw, pitch and field-of-view changes on a shared view model, and taps into slink or world
 * tag actions. jumpToPanorama and transitionToPanorama either fetch panorama metadata through
 * ESDataManager or start a preview download directly, and each request carries a userData
 * "context" of "jump" or "morph". The download and API callbacks read that context to decide what
 * to do: a jump loads the preview and then full-resolution tiles, while a morph loads the
 * destination preview and starts the transition. A local broadcast with the did-morph action ends
 * a morph by making the destination current. Renderer and model work is queued onto the GL thread
 * with queueEvent, and outstanding downloads are tracked in a list guarded by the view's lock so a
 * new navigation can cancel them.
 */
package com.rallerex.android.panoramaui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallerex.android.base.ESError;
import com.rallerex.android.base.datatype.ESVector3f;
import com.rallerex.android.download.ESDownloadManager;
import com.rallerex.android.download.ESDownloadManagerTextureListener;
import com.rallerex.android.download.ESDownloadRequest;
import com.rallerex.android.download.ESHttpClientProvider;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESPanoramaInternal;
import com.rallerex.android.entity.ESWorldTag;
import com.rallerex.android.graphics.ESInteractiveElement;
import com.rallerex.android.graphics.ESPanoramaOpenGL2Renderer;
import com.rallerex.android.graphics.ESSceneObject;
import com.rallerex.android.xmlapi.ESAPIRequestDataListener;
import com.rallerex.android.xmlapi.ESDataManager;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ESPanoramaView2 extends GLSurfaceView implements
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener,
        ESDownloadManagerTextureListener,
        ESAPIRequestDataListener {

    /**
     * Defers a runnable until the renderer's surface exists: while it does not, this re-posts
     * itself on the UI thread every RETRY_DELAY_MS, with no limit on retries, and once it does it
     * queues the wrapped runnable onto the GL thread.
     */
    public class RetriableRunnable implements Runnable {
        private Runnable _originalRunnable;

        public RetriableRunnable(Runnable originalRunnable) {
            _originalRunnable = originalRunnable;
        }

        public void run() {
            ESPanoramaView2 view = ESPanoramaView2.this;
            if (view.mRenderer.isSurfaceCreated()) {
                view.queueEvent(_originalRunnable);
            }
            else {
                view.postDelayed(this, RETRY_DELAY_MS);
            }
        }
    }

    /**
     * Carries a panorama id so _requestFullPanoramaTextures can be run later from the UI thread's
     * message queue through post.
     */
    private class RequestFullResPanoTexturesRunnable implements Runnable {
        private long _panoId;

        public RequestFullResPanoTexturesRunnable(long panoId) {
            _panoId = panoId;
        }

        @Override
        public void run() {
            _requestFullPanoramaTextures(_panoId);
        }
    }

    /**
     * Set by onPause and cleared by onResume; most methods that queue GL work or start downloads
     * check it first, so nothing new is started while the surface is paused.
     */
    private boolean _paused;

    /**
     * Synchronized on the view, so a value written on one thread is seen by reads on another.
     */
    protected synchronized boolean isPaused() {
        return _paused;
    }

    protected synchronized void setPaused(boolean paused) {
        _paused = paused;
    }

    /**
     * Delay in milliseconds between surface checks made by RetriableRunnable.
     */
    private static long RETRY_DELAY_MS = 50;

    private ESPanoramaViewModel mModel;
    private ESPanoramaOpenGL2Renderer mRenderer;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mTapDetector;
    /**
     * Finger span from the previous scale event; onScale zooms by the difference from it rather
     * than by the absolute span.
     */
    private float mLastSpan = 0;
    /**
     * System.nanoTime of the last scroll or scale event; onSingleTapUp ignores taps that come too
     * soon after it.
     */
    private long mLastNonTapTouchEventTimeNS = 0;
    private boolean mTapDetectionEnabled = true;
    /**
     * Multiplier from scroll distance to yaw and pitch change: a 10-pixel scroll moves the camera
     * by 2 at the default 0.2.
     */
    private float mPanningSensitivity = 0.2f;

    /**
     * Downloads still in flight; each is added when started, removed when the cancelled, failed or
     * finished callback arrives, and cancelled in bulk by cancelDownloadRequests.
     */
    private List<ESDownloadRequest> mDownloadRequests;

    public ESPanoramaView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ESPanoramaView2(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * setEGLContextClientVersion has to come before setRenderer, and the overridden setRenderer is
     * what fills mRenderer, so setModel can only follow it. In edit mode no model is created;
     * initializeScene then skips the gesture detectors too.
     */
    protected void initialize(Context context) {
        ESHttpClientProvider.setApplicationContext(context.getApplicationContext());

        setEGLContextClientVersion(2);

        ESPanoramaOpenGL2Renderer renderer = new ESPanoramaOpenGL2Renderer();
        setRenderer(renderer);

        if (!isInEditMode()) {
            mModel = new ESPanoramaViewModel(context);
            mRenderer.setModel(mModel);
        }

        mRenderer.setTileQuality(32);
        initializeScene();

        mDownloadRequests = new ArrayList<ESDownloadRequest>();

        // Static field, so the resources are shared by every renderer instance and the last view
        // initialized sets them.
        ESPanoramaOpenGL2Renderer.mResources = context.getResources();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view with a model (one outside edit mode) registers, matching the same check in
        // onDetachedFromWindow.
        if (mModel != null) {
            registerReceivers(getModel().getLocalBroadcastManager());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mModel != null) {
            unregisterReceivers(getModel().getLocalBroadcastManager());
        }
    }

    public void onPause() {
        // The flag is raised before super.onPause so callbacks that arrive from then on stop
        // queueing GL work.
        setPaused(true);

        super.onPause();
    }

    public void onResume() {
        // The flag is cleared first because jumpToPanorama and the helpers it calls do nothing
        // while paused.
        setPaused(false);
        super.onResume();

        ESPanoramaViewModel model = this.getModel();
        if (model != null) {
            long panoId = model.getCurrentPanoramaId();
            // An id of 0 or less means no panorama was shown, so there is nothing to reload;
            // otherwise the same panorama is reloaded at the saved yaw and pitch.
            if (panoId > 0) {
                jumpToPanorama(panoId, model.getCameraYaw(), model.getCameraPitch());
            }

            model.setState(ESPanoramaViewModel.ViewState.PANNING);
        }
    }

    protected void initializeScene() {
        if (!isInEditMode()) {
            mTapDetector = new GestureDetector(this.getContext(), this);
            // Long press is off, so a held finger still ends in onSingleTapUp rather than
            // onLongPress.
            mTapDetector.setIsLongpressEnabled(false);
            mScaleDetector = new ScaleGestureDetector(getContext(), this);
        }
    }

    /**
     * Every event goes to both detectors; returning true keeps the rest of the gesture coming to
     * this view whatever the detectors return.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Change in span since the last event, in pixels: spreading the fingers by 100 pixels
        // lowers the field of view by 100 / 20 = 5, which zooms in.
        final float amount = (detector.getCurrentSpan() - mLastSpan);
        // The model is changed on the GL thread, the same thread that runs the renderer.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ESPanoramaViewModel model = getModel();
                if (model != null) {
                    model.setCameraFov(model.getCameraFov() - amount / 20.0f);
                }
            }
        });
        // Stored after queueing so the next event again measures only its own increment.
        mLastSpan = detector.getCurrentSpan();
        mLastNonTapTouchEventTimeNS = System.nanoTime();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Seeds the span so the first onScale of a gesture measures from where it began rather
        // than from the end of an earlier gesture.
        mLastSpan = detector.getCurrentSpan();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2,
                            float dx, float dy) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ESPanoramaViewModel model = getModel();
                if (model != null) {
                    float newYaw = model.getCameraYaw() + dx * mPanningSensitivity;
                    float newPitch = model.getCameraPitch() - dy * mPanningSensitivity;

                    model.setCameraYaw(newYaw);
                    model.setCameraPitch(newPitch);
                }
            }
        });
        // Marks this as a non-tap touch so a tap right after a drag is not taken as a selection.
        mLastNonTapTouchEventTimeNS = System.nanoTime();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        // The value is not used, since onTouchEvent always returns true.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2,
                           float v, float v2) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Picks the scene object under the finger on the GL thread and dispatches on its type; taps
     * while detection is off return false and do nothing.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        if (!isTapDetectionEnabled()) {
            return false;
        }

        // Elapsed time since the last scroll or scale; for example a tap 0.2 seconds after a drag
        // is under the 0.3-second limit and is swallowed.
        long touchSinceLastNS = System.nanoTime() - mLastNonTapTouchEventTimeNS;
        float touchSinceLastSeconds = touchSinceLastNS / 1000000000.0f;
        float minimumSecondsSinceLastScroll = 0.3f;

        if (touchSinceLastSeconds < minimumSecondsSinceLastScroll) {
            return true;
        }

        // The touch position is rounded to whole pixels before being passed to the renderer's hit
        // test.
        final float[] point = new float[]{Math.round(motionEvent.getX()), Math.round(motionEvent.getY())};

        queueEvent(new Runnable() {
            public void run() {
                ESSceneObject object = mRenderer.getSelectedObject(point);

                if (object != null && object instanceof ESInteractiveElement) {
                    ESInteractiveElement element = (ESInteractiveElement) object;
                    ESInteractiveElement.Type type = element.getType();

                    switch (type) {
                        case Slink:
                            onSlinkTapped(element);
                            break;

                        case WorldTag_Photo:
                        case WorldTag_Video:
                            onWorldTagTapped(element, point);
                            break;

                        // Any other element type is ignored.
                        default:

                            break;
                    }
                }
            }
        });

        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }


    /**
     * Called on the GL thread from the tap handler. From the slink's data row, entries 0 to 2 give
     * the destination location and entry 4 its relative heading; the selection is set first and
     * the destination id is then read from the model. The state becomes WAITING_TO_MORPH, which
     * the failure callbacks later turn back into PANNING if the transition cannot load.
     */
    private void onSlinkTapped(ESInteractiveElement element) {

        int slinkID = element.getElementId();
        float[] slinkData = mModel.slinkDataAtIndex(slinkID);
        mModel.setSelectedSlinkIndex(slinkID);
        mModel.setMorphDstId(mModel.getSelectedDstId());
        mModel.setMorphDstRelativeHeading(slinkData[4]);
        mModel.setMorphDstLocation(new ESVector3f(slinkData[0], slinkData[1], slinkData[2]));
        mModel.setState(ESPanoramaViewModel.ViewState.WAITING_TO_MORPH);

        transitionToPanorama(mModel.getMorphDstId());
    }

    protected void showToastMessage(String msg) {
        showToastMessage(msg, Toast.LENGTH_LONG);
    }

    /**
     * Shows the toast immediately; code running off the UI thread posts a ShowToastMessageRunnable
     * instead.
     */
    protected void showToastMessage(String msg, int duration) {
        Toast toast = Toast.makeText(getContext(), msg, duration);
        toast.show();
    }

    /**
     * Called on the GL thread; the element id indexes the model's world tag list. With no media
     * URL a toast is posted to the UI thread; otherwise photo and video tags are sent as a local
     * broadcast carrying the URL, title, category and id.
     */
    private void onWorldTagTapped(ESInteractiveElement element, float[] point) {
        ESWorldTag tag = (ESWorldTag) mModel.getWorldTags().get(element.getElementId());

        String category = tag.getCategory();
        // If no title is specified, fall back to the tag name
        String name = tag.getTitle();
        URL url = tag.getMediaUrl();
        String msg = null;
        String intentSender = null;


        // An empty title is treated the same as a missing one.
        if (name == null || name.length() == 0) {
            name = tag.getName();
        }

        if (element.getType() == ESInteractiveElement.Type.WorldTag_Photo) {
            intentSender = "com.rallerex.uscapeit.espanoramaview2.ACTION_WORLDTAG_PHOTO";
        }
        else if (element.getType() == ESInteractiveElement.Type.WorldTag_Video) {
            intentSender = "com.rallerex.uscapeit.espanoramaview2.ACTION_WORLDTAG_VIDEO";
        }

        // A missing URL is checked before the type, so a tag with no media gets the toast whatever
        // its type.
        if (url == null) {
            msg = String.format("No media to display for hotspot: %s", name);
            ShowToastMessageRunnable showToast = new ShowToastMessageRunnable(msg);
            post(showToast);
        }
        else if (intentSender == null) {
            String str = String.format("Unsupported world tag type: %s", tag.getTagType().name());
            Log.w("ESPanoramaView2", str);
        }
        else {
            Intent intent = new Intent(intentSender);
            intent.putExtra("worldtag_url", url.toString());
            intent.putExtra("worldtag_title", name);
            intent.putExtra("worldtag_category", category);
            // The tag id is sent as a string rather than as a number.
            intent.putExtra("worldtag_id", String.valueOf(tag.getId()));

            // sendBroadcastSync runs the matching receivers before this call returns.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(intent);
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // The typed reference is kept only for ESPanoramaOpenGL2Renderer; for any other renderer
        // mRenderer keeps its old value.
        super.setRenderer(renderer);
        if (renderer instanceof ESPanoramaOpenGL2Renderer) {
            mRenderer = (ESPanoramaOpenGL2Renderer) renderer;
        }
    }

    public ESPanoramaOpenGL2Renderer getRenderer() {
        return mRenderer;
    }

    public ESPanoramaViewModel getModel() {
        return mModel;
    }

    /**
     * Runs from the UI thread's queue. Tagging the requests with "jump" makes
     * finishedLoadingTexture treat their results as tiles of the current panorama; while paused
     * nothing is requested.
     */
    private void _requestFullPanoramaTextures(long panoid) {
        Dictionary<String, Object> userData = new Hashtable<String, Object>();
        userData.put("context", "jump");

        if (!isPaused()) {
            ESDownloadManager manager = ESDownloadManager.sharedManager();
            List<ESDownloadRequest> requests = manager.downloadFullResolutionPanorama(panoid, this, userData);
            addAllDownloadRequests(requests);
        }
    }

    /**
     * Posting defers the work to the UI thread, so this can be called from any thread, including
     * the download callbacks.
     */
    public void requestFullPanoramaTextures(long panoid) {
        RequestFullResPanoTexturesRunnable request = new RequestFullResPanoTexturesRunnable(panoid);
        post(request);
    }

    /**
     * Created once and reused across attach and detach cycles; it ends a morph by calling
     * _viewStoppedMorphing.
     */
    protected BroadcastReceiver _viewDidMorphReceiver;

    protected void registerReceivers(LocalBroadcastManager manager) {
        if (_viewDidMorphReceiver == null) {
            _viewDidMorphReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    _viewStoppedMorphing();
                }
            };
        }

        manager.registerReceiver(_viewDidMorphReceiver,
                new IntentFilter("com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_MORPH"));
    }

    /**
     * Only reached when onAttachedToWindow registered the receiver, since both are guarded by the
     * same model check.
     */
    protected void unregisterReceivers(LocalBroadcastManager manager) {
        manager.unregisterReceiver(_viewDidMorphReceiver);
    }

    /**
     * Starts a morph to panoid. Resetting _showedFailure allows one failure toast for this
     * transition; old downloads are cancelled, the previous destination is cleared and slinks are
     * removed. A cached panorama counts as ready only when it is an ESPanoramaInternal that
     * reports itself fully defined; then its preview is downloaded at once, otherwise its metadata
     * is fetched first and handleRequestMethod_GetPanorama starts the preview.
     */
    public void transitionToPanorama(long panoid) {
        boolean hasSlinks = false;
        _showedFailure = false;

        ESDownloadManager downloadManager = ESDownloadManager.sharedManager();

        cancelDownloadRequests();

        mRenderer.clearLoadedDstPanorama();

        removeSlinks();

        Dictionary<String, Object> userData = new Hashtable<String, Object>();

        userData.put("context", "morph");

        ESDataManager dataManager = ESDataManager.sharedDataManager();
        ESPanorama pano = dataManager.networkForPanorama(panoid);
        if(pano instanceof ESPanoramaInternal) {
            hasSlinks = ((ESPanoramaInternal) pano).isFullyDefined();
        }

        // While paused the old state is still cleared, but no request is started.
        if (!isPaused()) {
            userData.put("view", ESPanoramaView2.this);

            if (pano == null || !hasSlinks) {
                dataManager.startGetPanoramaById(panoid, userData, this);
            }
            else {
                ESDownloadRequest request = downloadManager.downloadPreviewForPanorama(
                        panoid, ESPanoramaView2.this, userData);

                addDownloadRequest(request);
                mModel.setSlinksForPanorama(pano);
                mModel.setWorldTagsForPanorama(pano);
            }
        }
    }

    /**
     * Called when the did-morph broadcast arrives: the destination becomes the current panorama,
     * the camera yaw takes the destination's relative heading, and -1 clears the slink selection.
     * Then full-resolution tiles are requested and slinks and world tags are reloaded from the
     * cached panorama.
     */
    public void _viewStoppedMorphing() {
        ESPanoramaViewModel model = getModel();
        model.setCameraYaw(model.getMorphDstRelativeHeading());

        mModel.setCurrentPanoramaId(this.mModel.getMorphDstId());
        mModel.setSelectedSlinkIndex(-1);
        long panoid = this.mModel.getCurrentPanoramaId();

        if (!isPaused()) {
            requestFullPanoramaTextures(panoid);

            ESPanorama pano = ESDataManager.sharedDataManager().networkForPanorama(panoid);
            this.mModel.setSlinksForPanorama(pano);
            this.mModel.setWorldTagsForPanorama(pano);
            updateSlinks();
        }
    }

    /*implementing ESDownloadManagerTextureListener*/
    @Override
    public void downloadManagerCancelled(ESDownloadManager downloadManager, Dictionary<String, Object> data) {
        // The download manager hands back the request under "downloadRequest", which is the key
        // used to drop it from the tracking list.
        ESDownloadRequest request = (ESDownloadRequest) data.get("downloadRequest");
        removeDownloadRequest(request);
    }

    /**
     * Limits failure toasts to one per jump or transition; jumpToPanorama and transitionToPanorama
     * reset it, and the two failure paths set it.
     */
    protected boolean _showedFailure;

    @Override
    public void downloadManagerFailed(ESDownloadManager downloadManager, Dictionary<String, Object> data, ESError error) {
        if (!_showedFailure) {
            showToastMessage("Picture download Failed", Toast.LENGTH_SHORT);
            _showedFailure = true;
        }
        // A failed download during a pending morph abandons it: the view goes back to panning and
        // the slinks removed by transitionToPanorama are restored.
        if (mModel.getViewState() == ESPanoramaViewModel.ViewState.WAITING_TO_MORPH) {
            mModel.setState(ESPanoramaViewModel.ViewState.PANNING);
            updateSlinks();
        }

        ESDownloadRequest request = (ESDownloadRequest) data.get("downloadRequest");
        removeDownloadRequest(request);
    }

    /**
     * data holds the original "request" (type, panoramaId and, for tiles, x and y) and the
     * "userData" given when it started. For "jump", results for any panorama but the current one
     * are dropped as stale; a preview is loaded, processed on the GL thread and followed by full
     * tiles, while a full tile is placed at its grid position. For any other context only a
     * preview is handled, as the morph destination. The request is removed from tracking in every
     * case.
     */
    @Override
    public void finishedLoadingTexture(ESDownloadManager manager, String filePath, Dictionary<String, Object> data) {

        Dictionary<String, Object> request = (Dictionary<String, Object>) data.get("request");
        String requestType = (String) request.get("type");

        Dictionary<String, Object> userData = (Dictionary<String, Object>) data.get("userData");
        String context = (String) userData.get("context");

        long panoramaId = (Long) request.get("panoramaId");

        if (context.equalsIgnoreCase("jump")) {
            if (panoramaId == mModel.getCurrentPanoramaId()) {
                if (requestType.equalsIgnoreCase("preview")) {
                    mRenderer.loadPreviewTexture(filePath);
                    // Just after a resume the surface may not exist yet, so this waits for it
                    // rather than queueing straight away; loading runs on the calling thread and
                    // only processing is queued.
                    maybeQueueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.processPreviewTexture();
                            mRenderer.updateSlinks();
                        }
                    });
                    requestFullPanoramaTextures(panoramaId);
                }
                else if (requestType.equalsIgnoreCase("full")) {
                    // Tile positions in the request start at 1 and the renderer's start at 0: x =
                    // 1, y = 2 becomes 0, 1.
                    int x = (Integer) request.get("x") - 1;
                    int y = (Integer) request.get("y") - 1;
                    mRenderer.updateFullTileTexture(filePath, x, y);
                    queueProcessFullTileTexture();
                }
            }
        }
        else {
            if (requestType.equalsIgnoreCase("preview")) {
                mRenderer.loadPreviewTexture(filePath);
                queueProcessDestPreviewTextureAndStartTransition();
            }
        }

        ESDownloadRequest downloadRequest = (ESDownloadRequest) data.get("downloadRequest");
        removeDownloadRequest(downloadRequest);
    }

    /**
     * Queues the renderer's full-tile processing onto the GL thread, unless paused.
     */
    private void queueProcessFullTileTexture() {
        if (!isPaused()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.processFullTileTexture();
                }
            });
        }
    }

    /**
     * Processing the destination preview, starting the transition and resetting the source sphere
     * run in one GL-thread event, so no frame is drawn between them.
     */
    private void queueProcessDestPreviewTextureAndStartTransition() {
        if (!isPaused()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.processDstPreviewTexture();
                    mRenderer.startTransition();
                    mRenderer.resetSrcPanoSphereAsDest();
                }
            });
        }
    }

    /*implementing ESAPIRequestDataListener*/
    protected Map<String, Object> getRequestMap(Map<String, Object> requestDetails) {
        Map<String, Object> request = null;

        if (requestDetails != null) {
            Object requestValue = requestDetails.get("request");

            if (requestValue instanceof Map) {
                request = (Map<String, Object>) requestValue;
            }
        }

        return request;
    }

    /**
     * Reads "method" from a request map, giving null for a null map.
     */
    protected String getRequestMethod(Map<String, Object> requestDetails) {
        String method = null;

        if (requestDetails != null) {
            method = (String) requestDetails.get("method");
        }

        return method;
    }

    /**
     * Uses "panoramaId", or when that key is absent the first entry of "panoramaIds"; the result
     * is 0 when neither gives a Long, for example an empty list or an Integer value.
     */
    private long getRequestPanoramaId(Map<String, Object> requestDetails) {
        long panoramaId = 0;

        if (requestDetails != null) {
            Object panoramaIdValue = requestDetails.get("panoramaId");

            if (panoramaIdValue == null) {
                Object panoramaIdsValue = requestDetails.get("panoramaIds");

                if (panoramaIdsValue instanceof List) {
                    List<Object> panoramaIds = (List<Object>) panoramaIdsValue;

                    if (panoramaIds.size() > 0) {
                        panoramaIdValue = panoramaIds.get(0);
                    }
                }
            }

            if (panoramaIdValue instanceof Long) {
                panoramaId = ((Long) panoramaIdValue).longValue();
            }
        }

        return panoramaId;
    }

    protected Map<String, Object> getResponseMap(Map<String, Object> requestDetails) {
        Map<String, Object> response = null;

        if (requestDetails != null) {
            Object responseValue = requestDetails.get("response");

            if (responseValue instanceof Map) {
                response = (Map<String, Object>) responseValue;
            }
        }

        return response;
    }

    /**
     * Reads the "panoramas" map, keyed by panorama id, from a response map.
     */
    protected Map<Long, ESPanorama> getResponsePanoramas(Map<String, Object> requestDetails) {
        Map<Long, ESPanorama> panoramas = null;

        if (requestDetails != null) {
            Object panoramasValue = requestDetails.get("panoramas");

            if (panoramasValue instanceof Map) {
                panoramas = (Map<Long, ESPanorama>) panoramasValue;
            }
        }

        return panoramas;
    }

    /**
     * Returns the userData only when it is a Dictionary, as the Hashtable built by jumpToPanorama
     * and transitionToPanorama is.
     */
    private Dictionary<String, Object> getUserData(Map<String, Object> requestDetails) {
        Dictionary<String, Object> userData = null;

        if (requestDetails != null) {
            Object userDataValue = requestDetails.get("userData");

            if (userDataValue instanceof Dictionary) {
                userData = (Dictionary<String, Object>) userDataValue;
            }
        }

        return userData;
    }

    /**
     * Finishes the metadata path of a jump or morph. When the context is "jump" or "morph" and the
     * id is positive, the preview download starts here with the same userData, so
     * finishedLoadingTexture sees the same context. For a jump only, the current panorama's slinks
     * and world tags are also taken from the response.
     */
    protected void handleRequestMethod_GetPanorama(Map<String, Object> requestDetails) {
        final String CONTEXT_JUMP = "jump";
        final String CONTEXT_MORPH = "morph";

        Map<String, Object> request = getRequestMap(requestDetails);
        Dictionary<String, Object> userData = getUserData(requestDetails);

        String context = null;
        boolean forJump = false;
        boolean forMorph = false;

        if (userData != null) {
            context = (String) userData.get("context");
        }

        if (context != null) {
            if (context.equals(CONTEXT_JUMP)) {
                forJump = true;
            }
            else if (context.equals(CONTEXT_MORPH)) {
                forMorph = true;
            }
        }

        long requestPanoramaId = getRequestPanoramaId(request);

        // Requests with an unknown context or no usable id start no download.
        if ((forJump==true || forMorph==true) && requestPanoramaId>0) {
            ESDownloadManager downloadManager = ESDownloadManager.sharedManager();

            if (!isPaused()) {
                userData.put("view", ESPanoramaView2.this);
                ESDownloadRequest downloadRequest = downloadManager.downloadPreviewForPanorama(
                        requestPanoramaId, ESPanoramaView2.this, userData);
                addDownloadRequest(downloadRequest);
            }
        }

        if (forJump) {
            Map<String, Object> response = getResponseMap(requestDetails);
            Map<Long, ESPanorama> panoramas = getResponsePanoramas(response);
            Set<Long> panoramaIds = panoramas.keySet();

            // Only the entry matching the current panorama id is used; others in the response are
            // ignored.
            for (Long panoId : panoramaIds) {
                if (panoId.longValue() == mModel.getCurrentPanoramaId()) {
                    ESPanorama panorama = panoramas.get(panoId);
                    mModel.setSlinksForPanorama(panorama);
                    mModel.setWorldTagsForPanorama(panorama);
                    break;
                }
            }
        }
    }

    /**
     * Only "GetPanorama" completions are handled; the method name comes from the nested request
     * map, and all other methods are ignored.
     */
    @Override
    public void requestCompleted(Map<String, Object> requestDetails) {
        if (requestDetails != null) {
            Map<String, Object> request = getRequestMap(requestDetails);
            String requestMethod = getRequestMethod(request);

            if (requestMethod != null && requestMethod.equals("GetPanorama")) {
                handleRequestMethod_GetPanorama(requestDetails);
            }
        }
    }

    /**
     * Starts from the exception's localized message. An UnknownHostException is rewritten: with no
     * active network, or when the check throws SecurityException, it becomes the no-connection
     * text; when connected it is prefixed with the class name, as in "UnknownHostException:
     * message".
     */
    protected String getExceptionMessage(Exception error) {
        String msg = error.getLocalizedMessage();

        if (error instanceof UnknownHostException) {
            boolean isNetworkConnected = false;

            try {
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetworkConnected = networkInfo.isConnectedOrConnecting();
                }
            }
            catch (SecurityException se) {
                Log.w("View", "Failed to determine if internet connection is available", se);
            }

            if (!isNetworkConnected) {
                msg = "No internet connection available";
            }
            else {
                msg = String.format(Locale.ENGLISH, "%s: %s", error.getClass().getSimpleName(), msg);
            }
        }

        return msg;
    }

    /**
     * Carries a message so the toast can be shown on the UI thread through post.
     */
    protected class ShowToastMessageRunnable implements Runnable {

        private String _msg;

        public ShowToastMessageRunnable(String msg) {
            _msg = msg;
        }

        @Override
        public void run() {
            ESPanoramaView2 view = ESPanoramaView2.this;
            view.showToastMessage(_msg);
        }
    }

    /**
     * Shows at most one toast until _showedFailure is reset. The message is built from the first
     * exception in status.errors when there is one, else the caller's fallback text is used. This
     * always returns true, because the flag is either already set or set here.
     */
    protected boolean maybeShowFailureFromAPIRequest(Map<String, Object> requestDetails, String msg) {
        if (!_showedFailure) {
            ShowToastMessageRunnable toastMsg = null;

            Object statusValue = requestDetails.get("status");
            if (statusValue instanceof Map) {
                Map<String, Object> status = (Map<String, Object>) statusValue;

                Object errorsValue = status.get("errors");
                if (errorsValue instanceof List) {

                    List<Exception> errors = (List<Exception>) errorsValue;
                    if (errors != null) {
                        if (errors.size() > 0) {
                            Exception error = errors.get(0);
                            msg = getExceptionMessage(error);
                        }
                    }
                }
            }

            toastMsg = new ShowToastMessageRunnable(msg);
            post(toastMsg);
            _showedFailure = true;
        }

        return _showedFailure;
    }

    /**
     * A failed metadata fetch during a pending morph drops back to panning, restores slinks and
     * shows one failure toast.
     */
    @Override
    public void requestFailed(Map<String, Object> requestDetails) {
        if (requestDetails != null) {
            Map<String, Object> request = getRequestMap(requestDetails);
            String requestMethod = getRequestMethod(request);

            if (requestMethod != null && requestMethod.equals("GetPanorama")) {
                if (mModel.getViewState() == ESPanoramaViewModel.ViewState.WAITING_TO_MORPH) {
                    mModel.setState(ESPanoramaViewModel.ViewState.PANNING);
                    updateSlinks();
                }

                maybeShowFailureFromAPIRequest(requestDetails, "Failed to obtain panorama meta data");
            }
        }
    }

    /**
     * Removal runs on the GL thread and is skipped while paused.
     */
    public void removeSlinks() {
        if (!isPaused()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.removeInteractiveElements();
                }
            });
        }
    }

    /**
     * The renderer rebuilds its slinks on the GL thread; skipped while paused.
     */
    public void updateSlinks() {
        if (!isPaused()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.updateSlinks();
                }
            });
        }
    }

    /**
     * These three mutators lock the view, the same lock cancelDownloadRequests holds while
     * copying.
     */
    private synchronized void addDownloadRequest(ESDownloadRequest request) {
        mDownloadRequests.add(request);
    }

    private synchronized void addAllDownloadRequests(List<ESDownloadRequest> requests) {
        mDownloadRequests.addAll(requests);
    }

    private synchronized void removeDownloadRequest(ESDownloadRequest request) {
        mDownloadRequests.remove(request);
    }

    /**
     * Copies the list under the lock and cancels outside it, so callbacks such as
     * removeDownloadRequest can change the list during the loop. The list is not cleared here;
     * entries leave through those callbacks.
     */
    private void cancelDownloadRequests() {
        List<ESDownloadRequest> requests = null;

        if (mDownloadRequests instanceof ArrayList) {
            // We know that we are using an ArrayList which is cloneable
            synchronized (this) {
                requests = (List<ESDownloadRequest>) ((ArrayList<ESDownloadRequest>) mDownloadRequests).clone();
            }
        }

        if (requests != null) {
            for (ESDownloadRequest request : requests) {
                request.cancelRequest();
            }
        }
    }

    /**
     * Switches to panoid without a morph. The current id is set before any download starts, so
     * finishedLoadingTexture accepts the results as current; the camera is set to the given
     * heading and pitch with a third value of 70. As in transitionToPanorama, a fully defined
     * cached panorama gets its preview at once, and any other panorama has its metadata fetched
     * first.
     */
    public void jumpToPanorama(long panoid, float heading, float pitch) {
        boolean hasSlinks = false;
        _showedFailure = false;
        ESDownloadManager downloadManager = ESDownloadManager.sharedManager();

        mRenderer.clearLoadedSrcPanorama();

        mModel.setCurrentPanoramaId(panoid);
        mModel.setCameraYaw(heading, pitch, 70.0f);
        cancelDownloadRequests();

        Dictionary<String, Object> userData = new Hashtable<String, Object>();

        userData.put("context", "jump");

        ESDataManager dataManager = ESDataManager.sharedDataManager();
        ESPanorama pano = dataManager.networkForPanorama(panoid);
        if(pano instanceof  ESPanoramaInternal) {
            hasSlinks = ((ESPanoramaInternal) pano).isFullyDefined();
        }

        removeSlinks();

        if (!isPaused()) {
            userData.put("view", this);
            if (pano == null || !hasSlinks) {
                dataManager.startGetPanoramaById(panoid, userData, this);
            }
            else {
                ESDownloadRequest request = downloadManager.downloadPreviewForPanorama(
                        panoid, this, userData);

                addDownloadRequest(request);
                mModel.setSlinksForPanorama(pano);
                mModel.setWorldTagsForPanorama(pano);
            }
        }
    }

    /**
     * When the surface already exists the runnable is queued now; otherwise RetriableRunnable
     * checks again on this thread and then re-posts itself on the UI thread until the surface is
     * ready.
     */
    public void maybeQueueEvent(Runnable r) {
        if (mRenderer.isSurfaceCreated()) {
            queueEvent(r);
        }
        else {
            new RetriableRunnable(r).run();
        }
    }

    public boolean isTapDetectionEnabled() {
        return mTapDetectionEnabled;
    }

    /**
     * When false, onSingleTapUp returns false without picking anything.
     */
    public void setTapDetectionEnabled(boolean enable) {
        mTapDetectionEnabled = enable;
    }

    /**
     * The value scales both yaw and pitch; a negative value reverses the panning direction.
     */
    public void setPanningSensitivity(float s) {
        mPanningSensitivity = s;
    }

}
